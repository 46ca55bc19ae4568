/*
 * Compares the running version with the latest published one and offers a download with the
 * changelog when that one is newer. The constructor starts the check on a new thread at once.
 * checkVersion skips automatic checks already done today and records the check date once the
 * version has been read. Only checks the user started report errors or an up-to-date version.
 */
package mp3tag.versionhandler;

import java.io.IOException;
import java.lang.module.ModuleDescriptor.Version;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.concurrent.Task;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;

import mp3tag.AbstractJsonHandler;
import mp3tag.Controller;
import mp3tag.IController;
import mp3tag.dialogHandler.StaticAlertHandler;
import mp3tag.property.IPropertyHandler;
import mp3tag.property.PropertyFileHandler;

import org.apache.log4j.Logger;

/**
 * Checks on a worker thread whether a newer version exists and shows its changelog.
 */
public class VersionHandler extends AbstractJsonHandler {
    private static final Logger logger = Logger.getLogger(VersionHandler.class);

    public VersionHandler(ResourceBundle bundle, String currentVersion, boolean userAction) {
        Task<Void> versionCheck = new Task<>() {
            @Override
            protected Void call() {
                try {
                    // Any exception, from the network or from parsing, is caught here so the
                    // thread ends quietly; only a check the user started shows it.
                    checkVersion(bundle, currentVersion, userAction);
                } catch (Exception e) {
                    logger.error("Cannot check for a new version", e);
                    if (userAction) {
                        StaticAlertHandler.createAlert(bundle.getString("update.error"), e.getMessage(), e);
                    }
                }
                return null;
            }
        };
        new Thread(versionCheck).start();
    }

    private void checkVersion(ResourceBundle bundle, String currentVersion, boolean userAction) throws IOException {
        PropertyFileHandler properties = PropertyFileHandler.getInstance();
        LocalDate lastCheck = LocalDate.parse(properties.getProperty(IPropertyHandler.LAST_UPDATE_CHECK_PROPERTY, "DEFAULT_LAST_UPDATE_CHECK"));
        // Automatic checks run at most once per day: a stored date of today returns here, and an
        // earlier date goes on. A check the user started always goes on.
        if (!userAction && !lastCheck.isBefore(LocalDate.now())) {
            return;
        }
        String version = readJsonObjectFromUrl(IController.MP3_TAGS_FOR_TRACKS_VERSION_URL).getString("version");
        // Stored only after the version request succeeded, so a failed request keeps the old date
        // and the next start tries again.
        properties.setProperty(IPropertyHandler.LAST_UPDATE_CHECK_PROPERTY, LocalDate.now().toString());
        logger.info("Current version " + currentVersion + ", latest version " + version);
        // Version compares numeric parts as numbers, so 2.10 is newer than 2.9. An equal version
        // is not newer.
        if (Version.parse(version).compareTo(Version.parse(currentVersion)) > 0) {
            String changelog = readJsonObjectFromUrl(IController.MP3_TAGS_FOR_TRACKS_CHANGELOG_URL + version).getString("notes");
            StaticAlertHandler.createAlertWithButtons(bundle, AlertType.INFORMATION, bundle.getString("update.title") + " " + version, changelog,
                    new ButtonType(bundle.getString("update.download"), ButtonData.OK_DONE),
                    () -> Controller.openExternalWebsite(IController.MP3_TAGS_FOR_TRACKS_DOWNLOAD_URL), ButtonType.CLOSE, () -> {
                    }, false);
        } else if (userAction) {
            StaticAlertHandler.createAlert(AlertType.INFORMATION, bundle.getString("update.upToDate"), currentVersion);
        }
    }
}

package mp3tag.dialogHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.TextArea;
import javafx.scene.web.WebView;

import mp3tag.property.PropertyFileHandler;

import org.apache.log4j.Logger;

/**
 * Alerts that may be requested from any thread; they are shown on the FX thread.
 */
public class StaticAlertHandler {

    private static final Logger logger = Logger.getLogger(StaticAlertHandler.class);

    public static void createAlert(AlertType type, String header, String content) {
        show(() -> {
            Alert alert = createStyledAlert(type, header, content);
            alert.showAndWait();
        }, false);
    }

    public static void createAlert(String title, String header, String content, Throwable throwable) {
        show(() -> {
            Alert alert = createStyledAlert(AlertType.ERROR, header, content);
            alert.setTitle(title);
            StringWriter stackTrace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stackTrace));
            alert.getDialogPane().setExpandableContent(new TextArea(stackTrace.toString()));
            alert.showAndWait();
        }, false);
    }

    public static void createAlert(String title, String content, Exception exception) {
        createAlert(title, title, content, exception);
    }

    /**
     * Runs r1 or r2 for the button the user chose. Unless doNotWait, it returns only after that.
     */
    public static void createAlertWithButtons(ResourceBundle bundle, AlertType type, String title, String content,
                                              ButtonType b1, Runnable r1, ButtonType b2, Runnable r2, boolean doNotWait) {
        show(() -> {
            Alert alert = createStyledAlert(type, title, content);
            alert.setTitle(title);
            alert.getButtonTypes().setAll(b1, b2);
            alert.setOnHidden(event -> {
                if (alert.getResult() == b1) {
                    r1.run();
                } else if (alert.getResult() == b2) {
                    r2.run();
                }
            });
            if (doNotWait) {
                alert.show();
            } else {
                alert.showAndWait();
            }
        }, !doNotWait);
    }

    public static void createWebViewAlert(AlertType type, String title, String header, String html) {
        show(() -> {
            Alert alert = createStyledAlert(type, header, null);
            alert.setTitle(title);
            WebView webView = new WebView();
            webView.setPrefSize(500, 300);
            webView.getEngine().loadContent(html);
            alert.getDialogPane().setContent(webView);
            alert.showAndWait();
        }, false);
    }

    /**
     * Adds the current theme's sheet and the style class myDialog.
     */
    public static void styleDialog(Dialog<?> dialog) {
        dialog.getDialogPane().getStylesheets().add(StaticAlertHandler.class.getClassLoader().getResource("fxml/" +
                PropertyFileHandler.getInstance().getProperty("Theme", "DEFAULT_THEME_PROPERTY")).toString());
        dialog.getDialogPane().getStyleClass().add("myDialog");
    }

    private static Alert createStyledAlert(AlertType type, String header, String content) {
        Alert alert = new Alert(type, content);
        alert.setHeaderText(header);
        styleDialog(alert);
        return alert;
    }

    /**
     * On the FX thread the action runs at once; otherwise it is handed to the FX thread, and with
     * wait the calling thread blocks until it has finished.
     */
    private static void show(Runnable action, boolean wait) {
        if (Platform.isFxApplicationThread()) {
            action.run();
        } else if (!wait) {
            Platform.runLater(action);
        } else {
            FutureTask<Void> task = new FutureTask<>(action, null);
            Platform.runLater(task);
            try {
                task.get();
            } catch (InterruptedException | ExecutionException e) {
                logger.error("Cannot show alert", e);
            }
        }
    }
}

package mp3tag.connectionHandler;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Arrays;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import mp3tag.Controller;
import mp3tag.dialogHandler.StaticAlertHandler;
import mp3tag.property.IPropertyHandler;
import mp3tag.property.PropertyFileHandler;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Applies the proxy settings to the JVM, stores them and edits them in a dialog.
 */
public class ProxyHandler {
    private static final Logger logger = Logger.getLogger(ProxyHandler.class);
    private static final String[] KEYS = {IPropertyHandler.PROXY_HTTP_URL, IPropertyHandler.PROXY_HTTP_PORT,
            IPropertyHandler.PROXY_HTTPS_URL, IPropertyHandler.PROXY_HTTPS_PORT, IPropertyHandler.PROXY_USER,
            IPropertyHandler.PROXY_PASSWORD};
    private final PropertyFileHandler properties = PropertyFileHandler.getInstance();

    /**
     * Proxy host and port for http and https, user and password; values in the order of KEYS.
     */
    public static class ProxySettings {
        private final String[] values;

        private ProxySettings(String[] values) {
            this.values = values;
        }
    }

    public ProxySettings getProxySettingsFromPropertyFile() {
        return new ProxySettings(Arrays.stream(KEYS).map(properties::getProperty).toArray(String[]::new));
    }

    public void setProxySetting(ProxySettings settings) {
        String[] v = settings.values;
        logger.info("Set proxy http " + v[0] + ":" + v[1] + ", https " + v[2] + ":" + v[3]);
        setSystemProxy("http", v[0], v[1]);
        setSystemProxy("https", v[2], v[3]);
        System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
        if (StringUtils.isNotEmpty(v[4])) {
            Authenticator.setDefault(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(v[4], StringUtils.defaultString(v[5]).toCharArray());
                }
            });
        }
        for (int i = 0; i < KEYS.length; i++) {
            properties.setProperty(KEYS[i], v[i]);
        }
    }

    private void setSystemProxy(String protocol, String host, String port) {
        if (StringUtils.isNotEmpty(host)) {
            System.setProperty(protocol + ".proxyHost", host);
            System.setProperty(protocol + ".proxyPort", StringUtils.defaultString(port));
        } else {
            System.clearProperty(protocol + ".proxyHost");
            System.clearProperty(protocol + ".proxyPort");
        }
    }

    public Optional<ProxySettings> openProxyDialog() {
        ResourceBundle bundle = Controller.resourceBundle;
        Dialog<ProxySettings> dialog = new Dialog<>();
        dialog.setTitle(bundle.getString("proxy.title"));
        DialogPane dialogPane = dialog.getDialogPane();
        StaticAlertHandler.styleDialog(dialog);
        dialogPane.getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        TextField[] fields = new TextField[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            fields[i] = KEYS[i].equals(IPropertyHandler.PROXY_PASSWORD) ? new PasswordField() : new TextField();
            fields[i].setText(properties.getProperty(KEYS[i]));
            grid.addRow(i, new Label(bundle.getString("proxy." + KEYS[i])), fields[i]);
        }
        dialogPane.setContent(grid);
        dialog.setResultConverter(button -> button == ButtonType.OK
                ? new ProxySettings(Arrays.stream(fields).map(TextField::getText).toArray(String[]::new)) : null);
        return dialog.showAndWait();
    }
}

/*
 * Queues a tray notification onto the JavaFX application thread, so callers on any thread may use
 * it; it closes itself after three seconds.
 */
package mp3tag.dialogHandler;

import javafx.application.Platform;
import javafx.util.Duration;

import tray.notification.NotificationType;
import tray.notification.TrayNotification;

/**
 * Shows short tray notifications on the FX thread.
 */
public class StaticNotificationHandler {

    public static void createNotification(NotificationType type, String title, String content) {
        Platform.runLater(() -> new TrayNotification(title, content, type).showAndDismiss(Duration.seconds(3)));
    }
}

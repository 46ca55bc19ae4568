// Stands in for the outside tray-notification library, which Maven Central does not serve.
package tray.notification;

/**
 * The kind of a notification; it picks the accent colour.
 */
public enum NotificationType {
    INFORMATION, SUCCESS, WARNING, ERROR, NOTICE
}

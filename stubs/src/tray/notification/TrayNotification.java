// Stands in for the outside tray-notification library, which Maven Central does not serve.
package tray.notification;

import javafx.animation.PauseTransition;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;
import javafx.stage.Window;
import javafx.util.Duration;

/**
 * A transient popup at the bottom right of the first showing window.
 */
public class TrayNotification {

    private static final double WIDTH = 300;
    private static final double HEIGHT = 70;
    private final Popup popup = new Popup();

    public TrayNotification(String title, String message, NotificationType type) {
        Label titleLabel = new Label(title);
        titleLabel.setStyle("-fx-font-weight: bold;");
        Label messageLabel = new Label(message);
        messageLabel.setWrapText(true);
        VBox box = new VBox(4, titleLabel, messageLabel);
        box.setPrefSize(WIDTH, HEIGHT);
        box.setStyle("-fx-padding: 8; -fx-background-color: -fx-background; -fx-border-width: 0 0 0 6; -fx-border-color: "
                + switch (type) {
                    case SUCCESS -> "green";
                    case WARNING -> "orange";
                    case ERROR -> "red";
                    default -> "steelblue";
                } + ";");
        popup.getContent().add(box);
    }

    public void showAndDismiss(Duration duration) {
        Window owner = Window.getWindows().stream().filter(Window::isShowing).findFirst().orElseThrow();
        popup.show(owner, owner.getX() + owner.getWidth() - WIDTH - 20, owner.getY() + owner.getHeight() - HEIGHT - 20);
        PauseTransition pause = new PauseTransition(duration);
        pause.setOnFinished(event -> popup.hide());
        pause.play();
    }
}

package mp3tag.dialogHandler;

import java.util.Optional;
import java.util.ResourceBundle;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import mp3tag.Controller;

/**
 * Dialogs for the lyric text, the about text and the contact form.
 */
public class StaticDialogHandler {

    /**
     * OK returns the text of the text area, which starts with the given lyric.
     */
    public static Optional<String> createSongtextDialog(String title, String header, String content, String lyric) {
        Dialog<String> dialog = new Dialog<>();
        dialog.setTitle(title);
        dialog.setHeaderText(header);
        TextArea textArea = new TextArea(lyric == null ? "" : lyric);
        dialog.getDialogPane().setContent(new VBox(5, new Label(content), textArea));
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        dialog.setResultConverter(button -> button == ButtonType.OK ? textArea.getText() : null);
        StaticAlertHandler.styleDialog(dialog);
        return dialog.showAndWait();
    }

    public static void createAboutDialog(String title, String text) {
        Alert alert = new Alert(Alert.AlertType.INFORMATION, text);
        alert.setTitle(title);
        alert.setHeaderText(title);
        StaticAlertHandler.styleDialog(alert);
        alert.showAndWait();
    }

    public static Optional<ContactUsFormData> createContactUsDialog() {
        ResourceBundle bundle = Controller.resourceBundle;
        Dialog<ContactUsFormData> dialog = new Dialog<>();
        dialog.setTitle(bundle.getString("contact.title"));
        dialog.setHeaderText(bundle.getString("contact.title"));
        TextField name = new TextField();
        TextField mail = new TextField();
        TextField question = new TextField();
        TextArea detailQuestion = new TextArea();
        GridPane grid = new GridPane();
        grid.setHgap(5);
        grid.setVgap(5);
        grid.addRow(0, new Label(bundle.getString("contact.name")), name);
        grid.addRow(1, new Label(bundle.getString("contact.mail")), mail);
        grid.addRow(2, new Label(bundle.getString("contact.question")), question);
        grid.addRow(3, new Label(bundle.getString("contact.detailQuestion")), detailQuestion);
        dialog.getDialogPane().setContent(grid);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        dialog.setResultConverter(button -> button == ButtonType.OK ? new ContactUsFormData(name.getText(), mail.getText(),
                question.getText(), detailQuestion.getText()) : null);
        StaticAlertHandler.styleDialog(dialog);
        return dialog.showAndWait();
    }

    /**
     * The filled contact form; no field is null.
     */
    public static class ContactUsFormData {
        private final String name;
        private final String mail;
        private final String question;
        private final String detailQuestion;

        ContactUsFormData(String name, String mail, String question, String detailQuestion) {
            this.name = name;
            this.mail = mail;
            this.question = question;
            this.detailQuestion = detailQuestion;
        }

        public String getName() {
            return name;
        }

        public String getMail() {
            return mail;
        }

        public String getQuestion() {
            return question;
        }

        public String getDetailQuestion() {
            return detailQuestion;
        }
    }
}

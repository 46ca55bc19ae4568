/*
 * Builds and shows a modal dialog with a language choice box and a show-next-time check box, waits
 * until it closes, and returns both values as a DialogResponse. Texts come from
 * Controller.resourceBundle, so the dialog appears in the language currently loaded.
 */
package mp3tag.wizard;

import java.util.ResourceBundle;

import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

import mp3tag.Controller;
import mp3tag.dialogHandler.StaticAlertHandler;
import mp3tag.property.PropertyFileHandler;

/**
 * Dialog shown on the first start: picks a shipped language and whether to show it again.
 */
public class FirstStartWizard {

    public DialogResponse showWizard() {
        ResourceBundle bundle = Controller.resourceBundle;
        ChoiceBox<String> language = new ChoiceBox<>();
        language.getItems().setAll("en", "de");
        // The choice box holds language codes and shows the bundle text of language.<code>, for
        // example language.de for "de". A code without such a key makes getString throw.
        language.setConverter(new StringConverter<>() {
            @Override
            public String toString(String code) {
                return bundle.getString("language." + code);
            }

            @Override
            public String fromString(String name) {
                return null;
            }
        });
        language.setValue(PropertyFileHandler.getInstance().getProperty("Language", "DEFAULT_LANGUAGE_PROPERTY"));
        CheckBox showNextTime = new CheckBox(bundle.getString("wizard.showNextTime"));

        Dialog<ButtonType> dialog = new Dialog<>();
        dialog.setTitle(bundle.getString("wizard.title"));
        dialog.setHeaderText(bundle.getString("wizard.title"));
        dialog.getDialogPane().setContent(new VBox(10, new Label(bundle.getString("wizard.language")), language, showNextTime));
        dialog.getDialogPane().getButtonTypes().add(ButtonType.OK);
        StaticAlertHandler.styleDialog(dialog);
        // showAndWait blocks until the dialog closes and must run on the JavaFX thread. The
        // response reads the controls' state however the dialog was closed.
        dialog.showAndWait();
        return new DialogResponse(language.getValue(), showNextTime.isSelected());
    }

    /**
     * The chosen language code and whether the wizard shows again on the next start.
     */
    public static class DialogResponse {
        private final String language;
        private final boolean showNextTime;

        /**
         * Package-private, so only this package creates responses.
         */
        DialogResponse(String language, boolean showNextTime) {
            this.language = language;
            this.showNextTime = showNextTime;
        }

        public String getLanguage() {
            return language;
        }

        public boolean isShowNextTime() {
            return showNextTime;
        }
    }
}

package mp3tag;

import java.io.File;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.DirectoryChooser;

import mp3tag.property.IPropertyHandler;
import mp3tag.property.PropertyFileHandler;

/**
 * Fills the settings tab from config.properties and saves each change back.
 */
public class SettingsController {

    private static final List<String> SAVE_FORMATS = List.of("$artist - $song", "$song - $artist",
            "$track - $artist - $song", "$track - $song", "$album - $track - $song");
    private final IPropertyHandler propertyHandler = PropertyFileHandler.getInstance();
    private final TextArea log;
    private final TabPane tabPane;
    private final Button settingsDefaultFolderButton;
    private final TextField settingsDefaultFolder;
    private final CheckBox sendErrorDataToServer;
    private final TextField settingReplacementCharacter;
    private final ResourceBundle bundle;
    private final ComboBox<String> settingsSaveFormat;
    private final ComboBox<String> saveFormat;
    private final TextArea settingsFilteredWords;
    private final CheckBox showAllAlbumCover;
    private final CheckBox setVolume;
    private final TextField volume;
    private final Slider donateSlider;
    private final Label donateAmount;

    public SettingsController(TextArea log, TabPane tabPane, Button settingsDefaultFolderButton, TextField settingsDefaultFolder,
                              CheckBox sendErrorDataToServer, TextField settingReplacementCharacter, ResourceBundle bundle,
                              ComboBox<String> settingsSaveFormat, ComboBox<String> saveFormat, TextArea settingsFilteredWords,
                              CheckBox showAllAlbumCover, CheckBox setVolume, TextField volume, Slider donateSlider, Label donateAmount) {
        this.log = log;
        this.tabPane = tabPane;
        this.settingsDefaultFolderButton = settingsDefaultFolderButton;
        this.settingsDefaultFolder = settingsDefaultFolder;
        this.sendErrorDataToServer = sendErrorDataToServer;
        this.settingReplacementCharacter = settingReplacementCharacter;
        this.bundle = bundle;
        this.settingsSaveFormat = settingsSaveFormat;
        this.saveFormat = saveFormat;
        this.settingsFilteredWords = settingsFilteredWords;
        this.showAllAlbumCover = showAllAlbumCover;
        this.setVolume = setVolume;
        this.volume = volume;
        this.donateSlider = donateSlider;
        this.donateAmount = donateAmount;
    }

    /**
     * The default folder is saved when chosen with the button or when its field loses focus, since
     * Controller also writes the folder it reads into that field.
     */
    public void initSettings() {
        settingsDefaultFolder.setText(propertyHandler.getProperty(IPropertyHandler.DEFAULT_FOLDER_PROPERTY));
        settingsDefaultFolder.focusedProperty().addListener((observable, oldValue, focused) -> {
            if (!focused) {
                propertyHandler.setProperty(IPropertyHandler.DEFAULT_FOLDER_PROPERTY, settingsDefaultFolder.getText());
            }
        });
        settingsDefaultFolderButton.setOnAction(event -> {
            File dir = new DirectoryChooser().showDialog(settingsDefaultFolderButton.getScene().getWindow());
            if (dir != null) {
                settingsDefaultFolder.setText(dir.getAbsolutePath());
                propertyHandler.setProperty(IPropertyHandler.DEFAULT_FOLDER_PROPERTY, dir.getAbsolutePath());
            }
        });

        initTextField(settingReplacementCharacter, IPropertyHandler.REPLACEMENT_CHARACTER_FILENAME_PROPERTY, "DEFAULT_REPLACEMENT_CHARACTER");
        initTextField(volume, IPropertyHandler.VOLUME_PROPERTY, "DEFAULT_VOLUMNE");
        initCheckBox(sendErrorDataToServer, IPropertyHandler.SEND_ERROR_MESSAGES_FOR_ANALYZING);
        initCheckBox(showAllAlbumCover, IPropertyHandler.SHOW_ALL_ALBUM_COVER_PROPERTY);
        initCheckBox(setVolume, IPropertyHandler.SET_VOLUME_PROPERTY);

        settingsSaveFormat.getItems().setAll(SAVE_FORMATS);
        saveFormat.getItems().setAll(SAVE_FORMATS);
        settingsSaveFormat.setValue(propertyHandler.getProperty(IPropertyHandler.SAVE_FORMAT_PROPERTY, "DEFAULT_PROPERTY_SAVE_FORMAT"));
        saveFormat.setValue(Controller.SAVE_FORMAT_TMP != null ? Controller.SAVE_FORMAT_TMP : settingsSaveFormat.getValue());
        settingsSaveFormat.valueProperty().addListener((observable, oldValue, newValue) ->
                propertyHandler.setProperty(IPropertyHandler.SAVE_FORMAT_PROPERTY, newValue));

        settingsFilteredWords.setText(propertyHandler.getProperty(IPropertyHandler.FILTERED_WORD_LIST_PROPERTY, "DEFAULT_FILTERED_WORDS")
                .replace("||", "\n"));
        settingsFilteredWords.textProperty().addListener((observable, oldValue, newValue) ->
                propertyHandler.setProperty(IPropertyHandler.FILTERED_WORD_LIST_PROPERTY, newValue.replace("\n", "||")));

        donateAmount.textProperty().bind(Bindings.createStringBinding(() -> (int) donateSlider.getValue() + " \u20ac",
                donateSlider.valueProperty()));

        if (propertyHandler.isDeveloper()) {
            tabPane.getTabs().add(new Tab(bundle.getString("settings.logTab"), log));
        }
    }

    private void initTextField(TextField field, String key, String defaultFieldName) {
        field.setText(propertyHandler.getProperty(key, defaultFieldName));
        field.textProperty().addListener((observable, oldValue, newValue) -> propertyHandler.setProperty(key, newValue));
    }

    private void initCheckBox(CheckBox checkBox, String key) {
        checkBox.setSelected(Boolean.parseBoolean(propertyHandler.getProperty(key, "DEFAULT_PROPERTY_TRUE")));
        checkBox.selectedProperty().addListener((observable, oldValue, newValue) -> propertyHandler.setProperty(key, newValue.toString()));
    }
}

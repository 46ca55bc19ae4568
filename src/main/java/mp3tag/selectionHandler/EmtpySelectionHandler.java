/*
 * Handler for an empty selection. The tag-writing methods do nothing because there is no file to
 * write into. fillMP3FileToForm resets the tag and search fields, the genre and the cover, and
 * disables all five buttons that setButtonsDisableStatus controls. getSingleSelectedFile returns
 * null, so a double click plays nothing.
 */
package mp3tag.selectionHandler;

import java.util.List;
import java.util.ResourceBundle;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import mp3tag.LoadingHandler;
import mp3tag.MediaController;
import mp3tag.items.Genre;
import mp3tag.items.Mp3TableFile.Mp3TableFile;
import mp3tag.items.Mp3TagObject;

/**
 * No file selected: the form is cleared and the buttons are disabled.
 */
public class EmtpySelectionHandler extends AbstractSelectionHandler {

    public EmtpySelectionHandler(Mp3TableFile selectedMp3File, TextField artistSearchField, TextField songSearchField,
            TextField artistFin, TextField songFin, TextField trackFin, TextField albumFin, TextField yearFin,
            TextField albumArtistFin, ComboBox<Genre> genre, Button saveMp3TagsBtn, Button customizeButton, Button searchBtn,
            Button searchLyricBtn, Button saveAllBtn, Button extendedTagEditorBtn, TableView<Mp3TableFile> dragndroparea,
            LoadingHandler loadingHandler, MediaController mediaController) {
        super(artistSearchField, songSearchField, artistFin, songFin, trackFin, albumFin, yearFin, albumArtistFin,
                genre, saveMp3TagsBtn, customizeButton, searchBtn, searchLyricBtn, saveAllBtn, extendedTagEditorBtn,
                dragndroparea, loadingHandler, mediaController);
    }

    /**
     * With nothing selected there is nothing to compare; the same holds for the next two
     * overrides.
     */
    @Override
    public void checkFinFieldsAndID3Wrapper(boolean runInThread) {
    }

    @Override
    public void addMp3TagObjectsToSong(List<Mp3TagObject> mp3TagObjects, ResourceBundle resourceBundle) {
    }

    @Override
    public void openExtendedTagEditor() {
    }

    @Override
    public void fillMP3FileToForm() {
        // Both search fields are emptied along with the six tag fields, so no text from an earlier
        // selection remains.
        for (TextField field : List.of(artistSearchField, songSearchField, artistFin, songFin, trackFin, albumFin, yearFin,
                albumArtistFin)) {
            field.setText("");
        }
        genre.setValue(null);
        getCoverImageHandler().setCoverImage(null);
        setButtonsDisableStatus(true, true, true, true, true);
    }

    @Override
    public Mp3TableFile getSingleSelectedFile() {
        return null;
    }
}

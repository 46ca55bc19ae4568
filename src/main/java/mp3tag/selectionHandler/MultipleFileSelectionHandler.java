/*
 * Handler for a selection of several rows; it keeps its own copy of the selected files.
 * fillMP3FileToForm shows a tag field only when all the files share its value, and the placeholder
 * otherwise. Form changes, search results and extended tag edits are applied to every file in the
 * copy, and fields still showing the placeholder leave each file's own value alone.
 */
package mp3tag.selectionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import mp3tag.Controller;
import mp3tag.LoadingHandler;
import mp3tag.MediaController;
import mp3tag.items.Genre;
import mp3tag.items.Mp3TableFile.Mp3TableFile;
import mp3tag.items.Mp3TagObject;

import org.apache.commons.lang.StringUtils;

/**
 * Several files selected: the form shows the values they share and writes changes into all of them.
 */
public class MultipleFileSelectionHandler extends AbstractSelectionHandler {
    private final List<Mp3TableFile> selectedFiles;

    public MultipleFileSelectionHandler(ObservableList<Mp3TableFile> selectedFiles, TextField artistSearchField,
            TextField songSearchField, TextField artistFin, TextField songFin, TextField trackFin, TextField albumFin,
            TextField yearFin, TextField albumArtistFin, ComboBox<Genre> genre, Button saveMp3TagsBtn, Button customizeButton,
            Button searchBtn, Button searchLyricBtn, Button saveAllBtn, Button extendedTagEditorBtn,
            TableView<Mp3TableFile> dragndroparea, LoadingHandler loadingHandler, MediaController mediaController) {
        super(artistSearchField, songSearchField, artistFin, songFin, trackFin, albumFin, yearFin, albumArtistFin,
                genre, saveMp3TagsBtn, customizeButton, searchBtn, searchLyricBtn, saveAllBtn, extendedTagEditorBtn,
                dragndroparea, loadingHandler, mediaController);
        // Copied so that later selection changes in the table do not alter the set of files this
        // handler edits.
        this.selectedFiles = new ArrayList<>(selectedFiles);
    }

    @Override
    public synchronized void checkFinFieldsAndID3Wrapper(boolean runInThread) {
        selectedFiles.forEach(file -> compareFinFieldsWithID3Wrapper(file, runInThread));
    }

    /**
     * Each file gets the track named like its title, else contained in its file name.
     */
    @Override
    public void addMp3TagObjectsToSong(List<Mp3TagObject> mp3TagObjects, ResourceBundle resourceBundle) {
        for (Mp3TableFile file : selectedFiles) {
            String title = file.getTitle();
            // For example, title "intro" matches a result titled "Intro", and a file with no title
            // named "01 Intro.mp3" matches it through the file name. Only the first match in list
            // order is used; files without a match are left unchanged.
            mp3TagObjects.stream().filter(tagObject -> StringUtils.isNotEmpty(title) ? title.equalsIgnoreCase(tagObject.getTitle())
                    : StringUtils.containsIgnoreCase(file.getFilename(), tagObject.getTitle())).findFirst().ifPresent(tagObject -> {
                writeMp3ObjectToId3Wrapper(file, tagObject);
                file.setChanged();
            });
        }
        refreshDragAndDropArea();
        // Save all is enabled even when no file matched, and the form is then refilled from the
        // updated tags.
        getSaveAllBtn().setDisable(false);
        fillMP3FileToForm();
    }

    @Override
    public void openExtendedTagEditor() {
        openExtendedTagEditor(selectedFiles);
    }

    @Override
    public void fillMP3FileToForm() {
        artistFin.setText(sharedValue(Mp3TableFile::getTrackArtist));
        songFin.setText(sharedValue(Mp3TableFile::getTitle));
        trackFin.setText(sharedValue(Mp3TableFile::getTrack));
        albumFin.setText(sharedValue(Mp3TableFile::getAlbum));
        yearFin.setText(sharedValue(Mp3TableFile::getYear));
        albumArtistFin.setText(sharedValue(Mp3TableFile::getAlbumArtist));
        genre.setValue(Genre.getGenreByName(sharedValue(Mp3TableFile::getGenre)));

        String artist = artistFin.getText();
        String album = albumFin.getText();
        // The artist search field gets the shared artist without filtered words, and the song
        // search field gets the shared album; each stays empty when the files differ.
        getArtistSearchField().setText(artist.equals(Controller.PLACEHOLDER_FOR_DIFFERENT_TAGS) ? ""
                : replaceFeaturingAndFilteredWordsInString(artist));
        getSongSearchField().setText(album.equals(Controller.PLACEHOLDER_FOR_DIFFERENT_TAGS) ? "" : album);
        setButtonsDisableStatus(false, true, false, true, false);
        getCoverImageHandler().setCoverImage(selectedFiles);
    }

    @Override
    public Mp3TableFile getSingleSelectedFile() {
        // Returns the first file of the selection, which is the one played on a double click.
        return selectedFiles.get(0);
    }

    private String sharedValue(Function<Mp3TableFile, String> getter) {
        // null and "" count as the same value. For example, artists "A", null, "A" give the two
        // distinct values "A" and "", so the placeholder is returned.
        List<String> values = selectedFiles.stream().map(file -> StringUtils.defaultString(getter.apply(file)))
                .distinct().collect(Collectors.toList());
        return values.size() == 1 ? values.get(0) : Controller.PLACEHOLDER_FOR_DIFFERENT_TAGS;
    }
}

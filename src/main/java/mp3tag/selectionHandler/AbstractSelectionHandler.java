/*
 * Base of the handlers for no, one or several selected table rows. Each subclass decides which
 * files the form shows and edits, while this class holds the form fields, buttons, table and
 * player and does the shared work. Form edits reach a file's in-memory tags through
 * compareFinFieldsWithID3Wrapper and writeIfChanged, search results through
 * writeMp3ObjectToId3Wrapper, and the extra ID3v2 fields through the extended tag editor dialog.
 * Each path creates a missing ID3v2 tag first. The form and editor paths then mark files changed,
 * refresh the table and enable save all. Nothing is written to disk here.
 */
package mp3tag.selectionHandler;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v23Tag;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import mp3tag.Controller;
import mp3tag.CoverImageHandler;
import mp3tag.IController;
import mp3tag.LoadingHandler;
import mp3tag.MediaController;
import mp3tag.dialogHandler.StaticAlertHandler;
import mp3tag.items.Genre;
import mp3tag.items.Mp3TableFile.Mp3TableFile;
import mp3tag.items.Mp3TagObject;
import mp3tag.property.PropertyFileHandler;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Keeps the form, buttons and table in step with the selected file(s).
 */
public abstract class AbstractSelectionHandler {
    private static final Logger logger = Logger.getLogger(AbstractSelectionHandler.class);
    /**
     * The four extended tables are parallel: index i in each names the same field. For example,
     * index 0 is composer, frame TCOM, getComposer and setComposer, and the name also forms the
     * label key "extendedTagEditor.<name>". A new field must be added at the same position in all
     * four.
     */
    private static final String[] EXTENDED_FIELDS = {"composer", "publisher", "originalArtist", "copyright", "url", "comment"};
    private static final String[] EXTENDED_FRAME_IDS = {"TCOM", "TPUB", "TOPE", "TCOP", "WXXX", "COMM"};
    private static final List<Function<ID3v2, String>> EXTENDED_GETTERS = List.of(ID3v2::getComposer, ID3v2::getPublisher,
            ID3v2::getOriginalArtist, ID3v2::getCopyright, ID3v2::getUrl, ID3v2::getComment);
    private static final List<BiConsumer<ID3v2, String>> EXTENDED_SETTERS = List.of(ID3v2::setComposer, ID3v2::setPublisher,
            ID3v2::setOriginalArtist, ID3v2::setCopyright, ID3v2::setUrl, ID3v2::setComment);

    protected final TextField artistSearchField, songSearchField, artistFin, songFin, trackFin, albumFin, yearFin, albumArtistFin;
    protected final ComboBox<Genre> genre;
    private final Button saveMp3TagsBtn, customizeButton, searchBtn, searchLyricBtn, saveAllBtn, extendedTagEditorBtn;
    private final TableView<Mp3TableFile> dragndroparea;
    private final LoadingHandler loadingHandler;
    private final MediaController mediaController;

    public AbstractSelectionHandler(TextField artistSearchField, TextField songSearchField, TextField artistFin, TextField songFin,
            TextField trackFin, TextField albumFin, TextField yearFin, TextField albumArtistFin, ComboBox<Genre> genre,
            Button saveMp3TagsBtn, Button customizeButton, Button searchBtn, Button searchLyricBtn, Button saveAllBtn,
            Button extendedTagEditorBtn, TableView<Mp3TableFile> dragndroparea, LoadingHandler loadingHandler, MediaController mediaController) {
        this.artistSearchField = artistSearchField;
        this.songSearchField = songSearchField;
        this.artistFin = artistFin;
        this.songFin = songFin;
        this.trackFin = trackFin;
        this.albumFin = albumFin;
        this.yearFin = yearFin;
        this.albumArtistFin = albumArtistFin;
        this.genre = genre;
        this.saveMp3TagsBtn = saveMp3TagsBtn;
        this.customizeButton = customizeButton;
        this.searchBtn = searchBtn;
        this.searchLyricBtn = searchLyricBtn;
        this.saveAllBtn = saveAllBtn;
        this.extendedTagEditorBtn = extendedTagEditorBtn;
        this.dragndroparea = dragndroparea;
        this.loadingHandler = loadingHandler;
        this.mediaController = mediaController;
    }

    public abstract void checkFinFieldsAndID3Wrapper(boolean runInThread);

    public abstract void addMp3TagObjectsToSong(List<Mp3TagObject> mp3TagObjects, ResourceBundle resourceBundle);

    public abstract void openExtendedTagEditor();

    public abstract void fillMP3FileToForm();

    public abstract Mp3TableFile getSingleSelectedFile();

    public void checkFinFieldsAndID3Wrapper() {
        checkFinFieldsAndID3Wrapper(false);
    }

    /**
     * Form fields that differ from the file go into its tags; with runInThread the caller is a worker thread.
     */
    public void compareFinFieldsWithID3Wrapper(Mp3TableFile file, boolean runInThread) {
        // Uses |= rather than || so every field is still compared and written after an earlier one
        // has changed.
        boolean changed = writeIfChanged(file, artistFin.getText(), file.getTrackArtist(), ID3v1::setArtist, "TPE1");
        changed |= writeIfChanged(file, songFin.getText(), file.getTitle(), ID3v1::setTitle, "TIT2");
        changed |= writeIfChanged(file, trackFin.getText(), file.getTrack(), ID3v1::setTrack, "TRCK");
        changed |= writeIfChanged(file, albumFin.getText(), file.getAlbum(), ID3v1::setAlbum, "TALB");
        // The year can live in either frame depending on the ID3v2 version, so clearing it removes
        // both.
        changed |= writeIfChanged(file, yearFin.getText(), file.getYear(), ID3v1::setYear, "TYER", "TDRC");
        // ID3v1 has no album artist, so this setter acts only on the ID3v2 tag and does nothing
        // for the ID3v1 call.
        changed |= writeIfChanged(file, albumArtistFin.getText(), file.getAlbumArtist(), (tag, value) -> {
            if (tag instanceof ID3v2) {
                ((ID3v2) tag).setAlbumArtist(value);
            }
        }, "TPE2");
        Genre selectedGenre = genre.getValue();
        // An empty genre selection never clears the genre; the setter ignores the text and stores
        // the selected genre's id.
        if (selectedGenre != null) {
            changed |= writeIfChanged(file, selectedGenre.getName(), file.getGenre(),
                    (tag, value) -> tag.setGenre(selectedGenre.getId()), "TCON");
        }
        if (changed) {
            file.setChanged();
            // Save all stays disabled only while no row in the table is changed. The button must
            // be touched on the FX thread, hence runLater when called from a worker thread.
            Runnable enableSaveAll = () -> saveAllBtn.setDisable(dragndroparea.getItems().stream().noneMatch(Mp3TableFile::isChanged));
            if (runInThread) {
                Platform.runLater(enableSaveAll);
            } else {
                enableSaveAll.run();
            }
            refreshDragAndDropArea();
        }
    }

    /**
     * An empty text clears the given ID3v2 frames.
     */
    private boolean writeIfChanged(Mp3TableFile file, String text, String value, BiConsumer<ID3v1, String> setter, String... frameIds) {
        // Null text counts as empty.
        text = StringUtils.defaultString(text);
        // The placeholder marks a field in which the selected files differ, so it leaves them
        // untouched. A value equal to the file's current one, with null read as "", writes
        // nothing; for example, an empty field over a missing artist returns false.
        if (text.equals(Controller.PLACEHOLDER_FOR_DIFFERENT_TAGS) || text.equals(StringUtils.defaultString(value))) {
            return false;
        }
        ID3v2 v2 = getOrCreateId3v2Tag(file);
        // Empty text removes the given frames from the ID3v2 tag, while the ID3v1 tag, if present,
        // gets the empty string.
        if (text.isEmpty()) {
            for (String frameId : frameIds) {
                v2.clearFrameSet(frameId);
            }
        } else {
            setter.accept(v2, text);
        }
        ID3v1 v1 = file.getId3Wrapper().getId3v1Tag();
        if (v1 != null) {
            setter.accept(v1, text);
        }
        return true;
    }

    /**
     * A missing ID3v2 tag is created from the ID3v1 tag, which is kept.
     */
    private ID3v2 getOrCreateId3v2Tag(Mp3TableFile file) {
        // After this call the file holds both tags. A new ID3v2.3 tag copies the ID3v1 text fields
        // and genre number, so the getters keep returning the same values.
        if (file.getId3Wrapper().getId3v2Tag() == null) {
            ID3v1 v1 = file.getId3Wrapper().getId3v1Tag();
            ID3v23Tag v2 = new ID3v23Tag();
            if (v1 != null) {
                v2.setArtist(v1.getArtist());
                v2.setTitle(v1.getTitle());
                v2.setAlbum(v1.getAlbum());
                v2.setTrack(v1.getTrack());
                v2.setYear(v1.getYear());
                v2.setGenre(v1.getGenre());
            }
            // setID3Wrapper takes an ID3v1Tag, so a missing ID3v1 tag, or one of another ID3v1
            // type, is replaced by a new empty ID3v1Tag.
            file.setID3Wrapper(v1 instanceof ID3v1Tag ? (ID3v1Tag) v1 : new ID3v1Tag(), v2);
        }
        return file.getId3Wrapper().getId3v2Tag();
    }

    public void fillFinFieldsFromIDWrapper(Mp3TableFile file) {
        artistFin.setText(file.getTrackArtist());
        songFin.setText(file.getTitle());
        trackFin.setText(file.getTrack());
        albumFin.setText(file.getAlbum());
        yearFin.setText(file.getYear());
        albumArtistFin.setText(file.getAlbumArtist());
        // A genre name that is not in the ID3v1 list leaves the combo box empty.
        genre.setValue(Genre.getGenreByName(file.getGenre()));
    }

    /**
     * Overwrites the ID3v2 text fields with the search result but leaves the ID3v1 tag and the
     * changed flag to the caller; the cover is fetched over the network on the calling thread.
     */
    public void writeMp3ObjectToId3Wrapper(Mp3TableFile file, Mp3TagObject mp3TagObject) {
        ID3v2 v2 = getOrCreateId3v2Tag(file);
        v2.setArtist(mp3TagObject.getArtist());
        v2.setTitle(mp3TagObject.getTitle());
        v2.setAlbum(mp3TagObject.getAlbum());
        v2.setAlbumArtist(mp3TagObject.getAlbumArtist());
        v2.setTrack(mp3TagObject.getTrack());
        v2.setYear(mp3TagObject.getYear());
        Genre foundGenre = Genre.getGenreByName(mp3TagObject.getGenre());
        // The genre is set only when its name exactly matches an ID3v1 genre, so an unknown genre
        // keeps the old value.
        if (foundGenre != null) {
            v2.setGenre(foundGenre.getId());
        }
        // Only a file without a cover gets one, and the flag is cleared on success so later
        // results keep that cover. On failure the error is logged and the flag stays set for the
        // next try.
        if (file.hasPlaceholderAlbumCover()) {
            try {
                URLConnection connection = new URL(mp3TagObject.getCoverUrl()).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    v2.setAlbumImage(in.readAllBytes(), connection.getContentType());
                }
                file.setHasPlaceholderAlbumCover(false);
            } catch (IOException e) {
                logger.error("Cannot load cover " + mp3TagObject.getCoverUrl(), e);
            }
        }
    }

    /**
     * Removes each "||"-separated word of the FilteredWords property, case-insensitively and as
     * literal text. It then replaces matches of REPLACE_REGEX_FOR_SONG_N_ARTIST with a space,
     * collapses runs of whitespace and trims. For example, with the filter word "live", "Band
     * LIVE " becomes "Band", provided the regex matches nothing in it.
     */
    public String replaceFeaturingAndFilteredWordsInString(String text) {
        for (String word : PropertyFileHandler.getInstance().getProperty("FilteredWords", "DEFAULT_FILTERED_WORDS").split("\\|\\|")) {
            text = text.replaceAll("(?i)" + Pattern.quote(word), "");
        }
        return text.replaceAll(IController.REPLACE_REGEX_FOR_SONG_N_ARTIST, " ").replaceAll("\\s+", " ").trim();
    }

    /**
     * true disables a button; the save-all button is handled separately.
     */
    public void setButtonsDisableStatus(boolean save, boolean customize, boolean search, boolean searchLyric, boolean extendedTagEditor) {
        saveMp3TagsBtn.setDisable(save);
        customizeButton.setDisable(customize);
        searchBtn.setDisable(search);
        searchLyricBtn.setDisable(searchLyric);
        extendedTagEditorBtn.setDisable(extendedTagEditor);
    }

    public void refreshDragAndDropArea() {
        Platform.runLater(dragndroparea::refresh);
    }

    public ContextMenu createRightClickMenu(ResourceBundle bundle, ObservableList<Mp3TableFile> backingList) {
        MenuItem remove = new MenuItem(bundle.getString("contextMenu.remove"));
        remove.setOnAction(event -> {
            // The selection list is live and clearSelection empties it, so it is copied first. The
            // rows are then removed from both the backing list and the table's items.
            List<Mp3TableFile> selected = new ArrayList<>(dragndroparea.getSelectionModel().getSelectedItems());
            dragndroparea.getSelectionModel().clearSelection();
            backingList.removeAll(selected);
            dragndroparea.getItems().removeAll(selected);
        });
        return new ContextMenu(remove);
    }

    public void createDoubleClickEvent() {
        // Plays the file the subclass reports as the single selection; when there is none, nothing
        // happens.
        Mp3TableFile file = getSingleSelectedFile();
        if (file != null) {
            mediaController.setCurrentFile(file.getFile());
            mediaController.play();
        }
    }

    /**
     * The ID3v2 fields the main form lacks, prefilled from the first file; changed ones go into every file.
     */
    public void openExtendedTagEditor(List<Mp3TableFile> files) {
        ResourceBundle bundle = Controller.resourceBundle;
        // files must not be empty. The dialog is prefilled from the first file only, or left blank
        // when that file has no ID3v2 tag.
        ID3v2 firstTag = files.get(0).getId3Wrapper().getId3v2Tag();
        Dialog<ButtonType> dialog = new Dialog<>();
        dialog.setTitle(bundle.getString("extendedTagEditor.title"));
        GridPane grid = new GridPane();
        TextField[] fields = new TextField[EXTENDED_FIELDS.length];
        String[] initialValues = new String[EXTENDED_FIELDS.length];
        for (int i = 0; i < EXTENDED_FIELDS.length; i++) {
            initialValues[i] = firstTag == null ? "" : StringUtils.defaultString(EXTENDED_GETTERS.get(i).apply(firstTag));
            fields[i] = new TextField(initialValues[i]);
            grid.addRow(i, new Label(bundle.getString("extendedTagEditor." + EXTENDED_FIELDS[i])), fields[i]);
        }
        DialogPane dialogPane = dialog.getDialogPane();
        dialogPane.setContent(grid);
        dialogPane.getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        StaticAlertHandler.styleDialog(dialog);
        // Cancel, or closing the dialog, returns without touching any tag.
        if (dialog.showAndWait().orElse(ButtonType.CANCEL) != ButtonType.OK) {
            return;
        }
        boolean changed = false;
        for (int i = 0; i < EXTENDED_FIELDS.length; i++) {
            String text = fields[i].getText();
            // Only fields edited in the dialog are written, and into every file, so files that
            // differ from the first keep their own values in untouched fields; empty text removes
            // the frame.
            if (!text.equals(initialValues[i])) {
                for (Mp3TableFile file : files) {
                    ID3v2 tag = getOrCreateId3v2Tag(file);
                    if (text.isEmpty()) {
                        tag.clearFrameSet(EXTENDED_FRAME_IDS[i]);
                    } else {
                        EXTENDED_SETTERS.get(i).accept(tag, text);
                    }
                }
                changed = true;
            }
        }
        if (changed) {
            files.forEach(Mp3TableFile::setChanged);
            // Every file was just marked changed, so save all can be enabled without checking the
            // table.
            saveAllBtn.setDisable(false);
            refreshDragAndDropArea();
        }
    }

    public TextField getArtistSearchField() {
        return artistSearchField;
    }

    public TextField getSongSearchField() {
        return songSearchField;
    }

    public Button getSaveAllBtn() {
        return saveAllBtn;
    }

    public LoadingHandler getLoadingHandler() {
        return loadingHandler;
    }

    public MediaController getMediaController() {
        return mediaController;
    }

    public CoverImageHandler getCoverImageHandler() {
        return CoverImageHandler.getInstance();
    }
}

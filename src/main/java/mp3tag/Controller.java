/*
 * Drives the main window of an MP3 tag editor: it loads .mp3 files from a folder, a drop or a file
 * chooser into an observable master list shown in the table. The current table selection goes to a
 * selection handler that fills the tag form. Each selection change replaces that handler with a
 * single, multiple or empty variant, and the search, save, editor and context-menu actions all go
 * through whichever one is current. Slow work such as saving, album searches and message checks
 * runs in Task threads whose success and failure handlers update the UI. Column order is kept in
 * the property file, and the directory and save format are kept in static fields so a later
 * initialize can restore them after a language change.
 */
package mp3tag;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Slider;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.ImageView;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.GridPane;
import javafx.scene.shape.Rectangle;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import mp3tag.appender.TextAreaAppender;
import mp3tag.connectionHandler.PostHandler;
import mp3tag.connectionHandler.ProxyHandler;
import mp3tag.controls.BlockingRectangle;
import mp3tag.dialogHandler.StaticAlertHandler;
import mp3tag.dialogHandler.StaticDialogHandler;
import mp3tag.dialogHandler.StaticNotificationHandler;
import mp3tag.items.Genre;
import mp3tag.items.Mp3TableFile.Mp3TableFile;
import mp3tag.items.Mp3TagObject;
import mp3tag.items.SongInformationObject;
import mp3tag.items.TemporaryFileHandler;
import mp3tag.jsonMessages.MessageHandler;
import mp3tag.manipulateAudio.ManipulateAudio;
import mp3tag.property.IPropertyHandler;
import mp3tag.property.PropertyFileHandler;
import mp3tag.selectionHandler.AbstractSelectionHandler;
import mp3tag.selectionHandler.EmtpySelectionHandler;
import mp3tag.selectionHandler.MultipleFileSelectionHandler;
import mp3tag.selectionHandler.SingleFileSelectionHandler;
import mp3tag.tagManager.AbstractTagManager;
import mp3tag.tagManager.AlbumListObject;
import mp3tag.tagManager.AppleTagManager;
import mp3tag.tagManager.DeezerTagManager;
import mp3tag.tagManager.SpotifyTagManager;
import mp3tag.userAnalyzer.PostUserAnalyzer;
import mp3tag.versionhandler.VersionHandler;
import mp3tag.wizard.FirstStartWizard;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.controlsfx.control.MaskerPane;
import org.json.JSONObject;

import tray.notification.NotificationType;

public class Controller implements IController {

    /**
     * Text taken from the differentTagPlaceholder resource in initialize; it stays null until the
     * first initialize has run, and each later initialize overwrites it with the current bundle's
     * text.
     */
    public static String PLACEHOLDER_FOR_DIFFERENT_TAGS;
    /**
     * Replaced by each initialize, so static readers see the bundle of the most recently
     * initialized controller.
     */
    public static ResourceBundle resourceBundle;
    private static final Logger logger = Logger.getLogger(Controller.class);
    private static final String MP3_FILE_ENDING = ".mp3";
    /**
     * Directory captured by changeLanguage before the view is reloaded; initialize prefers it over
     * the DefaultFolder property, and being static it outlives the controller instance that wrote
     * it.
     */
    private static String CURRENT_DIRECTORY_TMP;
    /**
     * Save format captured alongside the directory in changeLanguage, kept static for the same
     * reason.
     */
    protected static String SAVE_FORMAT_TMP;
    /**
     * Installed as the default uncaught exception handler, so exceptions escaping any thread are
     * only logged and no dialog is shown.
     */
    private static void showError(final Thread t, final Throwable e) {
        logger.error("An error occurred", e);
    }
    private final CoverImageHandler coverImageHandler = CoverImageHandler.getInstance();
    @FXML
    MaskerPane masker;
    private IPropertyHandler propertyFileHandler;
    /**
     * Master list of every loaded file; the filter swaps the table to a separate filtered list and
     * swaps back to this one when the filter text is empty.
     */
    private ObservableList<Mp3TableFile> mp3TableFiles = FXCollections.observableArrayList();
    private MediaController mediaController;
    private AlbumSearchController albumSearchController;
    /**
     * Read-only snapshot of the columns in markup order, taken in createDragAndDropArea;
     * applySortOrder rebuilds the visible columns from it and the column listener compares sizes
     * against it.
     */
    private List<TableColumn<Mp3TableFile, ?>> unchangedColumns;

    /**
     * Null until the table selection first changes; after that it is replaced on each selection
     * change by a single, multiple or empty variant matching the number of selected rows.
     */
    private AbstractSelectionHandler selectionHandler;
    private LoadingHandler loadingHandler;
    private ProxyHandler proxyHandler = new ProxyHandler();
    private BlockingRectangle blockingRectangle;

    /**
     * Case-insensitive suffix check: Song.MP3 gives true, song.mp3.bak gives false.
     */
    public static boolean isMp3File(String name) {
        return name.toLowerCase().endsWith(MP3_FILE_ENDING);
    }
    @FXML
    private TextField artist, song, volume, settingsDefaultFolder, settingReplacementCharacter, filterSongInput;
    @FXML
    private ComboBox<String> settingsSaveFormat, saveFormat;
    @FXML
    private TextField artistFin, songFin, trackFin, albumFin, yearFin, albumArtistFin, currentDirectory;
    @FXML
    private ImageView albumCoverImage;
    @FXML
    private TextArea settingsFilteredWords;
    /**
     * These defaults are replaced by FXML injection when the markup has matching ids; otherwise
     * the fields still refer to detached controls rather than null.
     */
    @FXML
    private CheckBox showAllAlbumCover = new CheckBox(), setVolume = new CheckBox(),
            sendErrorDataToServer = new CheckBox(), expressMode = new CheckBox();
    @FXML
    private Slider musicPlayerPosition, donateSlider;
    @FXML
    private Button saveMp3TagsBtn, searchBtn, searchLyricBtn, musicPlayerPlay, musicPlayerStop,
            musicPlayerPause, musicPlayerForward, musicPlayerBackward,
            settingsDefaultFolderButton, customizeButton, saveAllBtn, refreshMp3Table, extendedTagEditor,
            changeDirectoryButton;
    @FXML
    private TableView<Mp3TableFile> dragndroparea;
    @FXML
    private ComboBox<Genre> genre;
    @FXML
    private Label musicPlayerPlayTime, donateAmount, searchSongLabel, searchAlbumLabel, expressModeInfoIcon;
    @FXML
    private GridPane imageGridPane;
    @FXML
    private TabPane tabPane;
    @FXML
    private Rectangle blockRectangle;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        logger.info("Start Controller with fxml " + location);
        // Set first so that failures in the startup steps below, including the background threads
        // they start, are logged.
        Thread.setDefaultUncaughtExceptionHandler(Controller::showError);
        // Proxy settings are applied before the user data, update and message requests further
        // down go out.
        proxyHandler.setProxySetting(proxyHandler.getProxySettingsFromPropertyFile());
        TemporaryFileHandler.deleteTempDirectory();
        // Assigned before any code below reads resource strings, including the placeholder label
        // set in createDragAndDropArea.
        resourceBundle = resources;
        propertyFileHandler = PropertyFileHandler.getInstance();
        loadingHandler = new LoadingHandler(masker);
        blockingRectangle = BlockingRectangle.getInstance().init(blockRectangle);
        coverImageHandler.init(resourceBundle, imageGridPane, albumCoverImage);
        PLACEHOLDER_FOR_DIFFERENT_TAGS = resourceBundle.getString("differentTagPlaceholder");

        // The user data request runs on its own thread so startup does not wait for it, and it is
        // skipped entirely when the developer flag is set.
        if (!propertyFileHandler.isDeveloper()) {
            Task<Void> userLogger = new Task<Void>() {
                @Override
                protected Void call() throws Exception {
                    PostUserAnalyzer.sendUserData();
                    return null;
                }
            };
            new Thread(userLogger).start();
        }
        // Maps a null genre to an empty string and converts text back to a genre by name, so the
        // combo box can both show and parse genres.
        genre.setConverter(new StringConverter<Genre>() {
            @Override
            public String toString(Genre genre) {
                if (genre != null) {
                    return genre.getName();
                }
                return "";
            }

            @Override
            public Genre fromString(String string) {
                return Genre.getGenreByName(string);
            }
        });

        // The list is emptied and refilled with the sorted genres, so any items declared in the
        // markup are discarded.
        genre.getItems().removeAll(genre.getItems());
        genre.getItems().setAll(Genre.getSortedGenres());
        mediaController = new MediaController(musicPlayerPlay, musicPlayerPause, musicPlayerStop, musicPlayerForward,
                musicPlayerBackward, musicPlayerPosition, musicPlayerPlayTime);

        // createDragAndDropArea must come first because it takes the unchangedColumns snapshot
        // that applySortOrder rebuilds the column order from.
        createDragAndDropArea();
        applySortOrder();
        // Files are read on the FX thread once initialize has returned, as the table is filled
        // while reading. If the directory field names no existing path, the DefaultFolder property
        // is used instead.
        Task<Void> readFileFromDirectory = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                File file = new File(currentDirectory.getText());
                if (file.exists()) {
                    readFilesFromFolder(currentDirectory.getText());
                } else {
                    readFilesFromFolder();
                }
                return null;
            }
        };
        // If nothing is selected after the first load, row 0 is selected so the form gets filled;
        // on an empty table this selects nothing.
        readFileFromDirectory.setOnSucceeded(event -> {
            if (dragndroparea.getSelectionModel().getSelectedItems().size() == 0) {
                dragndroparea.getSelectionModel().select(0);
            }
        });
        readFileFromDirectory.setOnFailed(event -> logger.error("Can not read files", readFileFromDirectory.getException()));

        // The text is set before the queued task runs, so the task reads either the directory kept
        // across a language change or the DefaultFolder property.
        if (CURRENT_DIRECTORY_TMP != null) {
            currentDirectory.setText(CURRENT_DIRECTORY_TMP);
        } else {
            currentDirectory.setText(propertyFileHandler.getProperty("DefaultFolder"));
        }
        Platform.runLater(readFileFromDirectory);

        // Offers a folder picker that starts in the current directory when it exists; cancelling
        // leaves directory and table unchanged, otherwise the table is reloaded from the chosen
        // folder and row 0 is selected if nothing is.
        changeDirectoryButton.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            DirectoryChooser directoryChooser = new DirectoryChooser();
            File currentDirectoryFile = new File(currentDirectory.getText());
            if (currentDirectoryFile.exists()) {
                directoryChooser.setInitialDirectory(new File(currentDirectory.getText()));
            }
            File dir = directoryChooser.showDialog(new Stage());
            if (dir == null) {
                return;
            }
            currentDirectory.setText(dir.getAbsolutePath());
            readFilesFromFolder(dir.getAbsolutePath());
            if (dragndroparea.getSelectionModel().getSelectedItems().size() == 0) {
                dragndroparea.getSelectionModel().select(0);
            }
        });
        // Reloading discards unsaved tag edits, so when any row is changed the user confirms
        // first; the No button only logs.
        refreshMp3Table.setOnAction(event -> {
            if (dragndroparea.getItems().stream().filter(Mp3TableFile::isChanged).count() > 0) {
                StaticAlertHandler.createAlertWithButtons(resourceBundle, Alert.AlertType.INFORMATION, resourceBundle.getString("information.refreshFiles.title"),
                        resourceBundle.getString("information.refreshFiles.content"),
                        new ButtonType(resourceBundle.getString("information.refreshFiles.button.yes"), ButtonBar.ButtonData.YES),
                        () -> readFilesFromFolder(currentDirectory.getText()),
                        new ButtonType(resourceBundle.getString("information.refreshFiles.button.no"), ButtonBar.ButtonData.NO),
                        () -> logger.info("User has aborted the reloading of the files."), false);
            } else {
                readFilesFromFolder(currentDirectory.getText());
            }
        });

        // The blocking rectangle is shown around the editor call and hidden after it returns.
        extendedTagEditor.setOnAction(event -> {
            blockingRectangle.showBlockingRectangle(true);
            selectionHandler.openExtendedTagEditor();
            blockingRectangle.showBlockingRectangle(false);
        });
        // Passing null makes saveMP3File save the single selected file and show the single-file
        // notification.
        saveMp3TagsBtn.setOnAction(event -> saveMP3File(null));
        artist.addEventHandler(KeyEvent.KEY_RELEASED, ke -> {
            if (ke.getCode().equals(KeyCode.ENTER)) {
                searchSongInformation(null);
            }
        });
        // enable/disable search button if text fields for search are empty or not
        artist.textProperty().addListener((observable, oldValue, newValue) -> {
            // Only the single-file handler has its search buttons driven by the text fields; both
            // buttons stay enabled while either field has text and are disabled only when both are
            // empty.
            if (selectionHandler instanceof SingleFileSelectionHandler) {
                boolean searchFieldAreEmpty = StringUtils.isEmpty(song.getText()) && StringUtils.isEmpty(artist.getText());
                searchLyricBtn.setDisable(searchFieldAreEmpty);
                searchBtn.setDisable(searchFieldAreEmpty);
            }
        });
        song.addEventHandler(KeyEvent.KEY_RELEASED, ke -> {
            if (ke.getCode().equals(KeyCode.ENTER)) {
                searchSongInformation(null);
            }
        });
        song.textProperty().addListener((observable, oldValue, newValue) -> {
            // Express mode, which accepts the first album found, can only be toggled while the
            // song field has text.
            expressMode.setDisable(StringUtils.isEmpty(song.getText()));
            if (selectionHandler instanceof SingleFileSelectionHandler) {
                boolean searchFieldAreEmpty = StringUtils.isEmpty(song.getText()) && StringUtils.isEmpty(artist.getText());
                searchLyricBtn.setDisable(searchFieldAreEmpty);
                searchBtn.setDisable(searchFieldAreEmpty);
            }
        });
        Tooltip tooltip = new Tooltip(resourceBundle.getString("expressMode.description"));
        Tooltip.install(expressModeInfoIcon, tooltip);

        // false marks the automatic check at startup; the menu action passes true.
        checkForUpdates(false);
        checkForMessages();
        initFilter();

        logger.info("Mp3TagForTracks successful started");

        // The settings controller is given saveFormat among its controls, and saveMP3File later
        // reads that box's value when writing files.
        SettingsController settingsController = new SettingsController(TextAreaAppender.getTextArea(), tabPane, settingsDefaultFolderButton,
                settingsDefaultFolder, sendErrorDataToServer, settingReplacementCharacter, resourceBundle,
                settingsSaveFormat, saveFormat, settingsFilteredWords, showAllAlbumCover, setVolume, volume, donateSlider, donateAmount);
        settingsController.initSettings();

        // When the firstStart property reads as true, the wizard is queued to run after
        // initialize; firstStart becomes false only if the user turns off showing it again, and
        // the chosen language is then applied, which reloads the view when it differs from the
        // stored one.
        if (Boolean.parseBoolean(propertyFileHandler.getProperty("firstStart", "DEFAULT_PROPERTY_TRUE"))) {
            Platform.runLater(() -> {
                FirstStartWizard firstStartWizard = new FirstStartWizard();
                FirstStartWizard.DialogResponse dialogResponse = firstStartWizard.showWizard();
                if (!dialogResponse.isShowNextTime()) {
                    propertyFileHandler.setProperty("firstStart", "false");
                }
                changeLanguage(dialogResponse.getLanguage());
            });
        }
    }
    /**
     * Loads the folder named by the DefaultFolder property; initialize uses it when the directory
     * field names no existing path.
     */
    private synchronized void readFilesFromFolder() {
        readFilesFromFolder(propertyFileHandler.getProperty("DefaultFolder"));
    }
    /**
     * Shares the controller's monitor with addFileToDragAndDropArea and saveSortOrder. The list is
     * cleared and re-attached to the table even when the path is null or empty, so the table then
     * ends up empty and any filtered view is replaced by the master list.
     */
    private synchronized void readFilesFromFolder(String folderPath) {
        logger.info("Read file from directory " + folderPath);
        mp3TableFiles.clear();
        dragndroparea.setItems(mp3TableFiles);
        if (folderPath != null && !folderPath.isEmpty()) {
            // A non-empty path is also written into the settings default-folder field.
            settingsDefaultFolder.setText(folderPath);
            File folder = new File(folderPath);
            // listFiles returns null when the path is not a readable directory; then nothing is
            // added and no alert is shown.
            File[] listOfFiles = folder.listFiles((dir, name) -> isMp3File(name));
            if (listOfFiles != null) {
                StringBuilder errorFiles = new StringBuilder();
                for (File file : listOfFiles) {
                    // sortTable is true here, so the sort policy is installed again after each
                    // file.
                    errorFiles.append(addFileToDragAndDropArea(file, true));
                }
                // Unreadable files are collected into a single alert, which is shown once the
                // current FX event has finished.
                Platform.runLater(() -> showUnreadableFiles(errorFiles));
            }
        }
    }

    /**
     * Shows the paths collected from addFileToDragAndDropArea in one alert, if there are any.
     */
    private void showUnreadableFiles(CharSequence errorFiles) {
        if (errorFiles.length() > 0) {
            StaticAlertHandler.createAlert(Alert.AlertType.INFORMATION, resourceBundle.getString("error.cannotReadFiles.title"),
                    resourceBundle.getString("error.cannotReadFiles.content") + errorFiles);
        }
    }

    /**
     * Returns an empty string on success, or a newline followed by the absolute path when building
     * the row throws any exception, so callers can append the results for many files and test the
     * total length.
     */
    private synchronized String addFileToDragAndDropArea(File file, boolean sortTable) {
        logger.info("Add a single file to drag and drop area " + file.getAbsolutePath());
        StringBuilder notReadedFiles = new StringBuilder();
        try {
            mp3TableFiles.add(new Mp3TableFile(file));
            dragndroparea.setItems(mp3TableFiles);
            if (sortTable) {
                setTableSortPolicy();
            }
        } catch (Exception e) {
            notReadedFiles.append("\n").append(file.getAbsolutePath());
        }
        return notReadedFiles.toString();
    }

    /**
     * Adds without installing the sort policy again; used for dropped and chosen files, which are
     * appended at the end.
     */
    private String addFileToDragAndDropArea(File file) {
        return addFileToDragAndDropArea(file, false);
    }

    /**
     * A null argument means the single selected file is saved; save-all passes each changed row
     * instead. The loading indicator is shown at once and hidden in both the success and the
     * failure handler.
     */
    void saveMP3File(Mp3TableFile currentFile) {
        loadingHandler.showLoadingIndicator(true, resourceBundle.getString("loading.saveFile"));
        boolean isSingleFile = currentFile == null;
        Mp3TableFile fileToSave = isSingleFile ? selectionHandler.getSingleSelectedFile() :  currentFile;
        logger.info("Save file " + fileToSave.getFilename());
        Task<Void> saveFile = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                boolean sameFileInMediaPlayer = false;
                // If the media player holds this file, playback is stopped before writing, and
                // after a successful save the file is loaded into the player again.
                if (mediaController.getCurrentFilePath() != null && mediaController.getCurrentFilePath()
                        .equals(fileToSave.getMp3File().getFilename())) {
                    mediaController.stopPlaying();
                    sameFileInMediaPlayer = true;
                }

                // Called with true on the worker thread before writing; the handler used is
                // whichever one is current then, which during save-all is the empty-selection
                // handler.
                selectionHandler.checkFinFieldsAndID3Wrapper(true);

                // saveMp3File receives the format chosen in the saveFormat box; a false result
                // gives a warning but the task still succeeds, so setOnFailed handles only thrown
                // exceptions.
                if (fileToSave.saveMp3File(saveFormat.getValue())) {
                    if (sameFileInMediaPlayer) {
                        mediaController.setCurrentFile(new File(fileToSave.getMp3File().getFilename()));
                    }
                    logger.info("Datei wurde gespeichert in " + fileToSave.getMp3File().getFilename());
                } else {
                    StaticAlertHandler.createAlert(Alert.AlertType.WARNING, resourceBundle.getString("error.savingFile"), resourceBundle.getString("error.savingFile" +
                            ".message"));
                }
                // Button state is changed through runLater because this code runs on the worker
                // thread.
                if (dragndroparea.getItems().stream().filter(Mp3TableFile::isChanged).count() == 0) {
                    Platform.runLater(() -> saveAllBtn.setDisable(true));
                }
                return null;
            }
        };

        new Thread(saveFile).start();
        saveFile.setOnSucceeded(event -> {
            loadingHandler.showLoadingIndicator(false, "");
            selectionHandler.refreshDragAndDropArea();
            // During save-all each task checks on completion. Only a task that finishes when no
            // changed row remains shows the combined notification. A failed save leaves the file
            // changed and shows no notification.
            if (isSingleFile && !fileToSave.isChanged()) {
                StaticNotificationHandler.createNotification(NotificationType.SUCCESS, resourceBundle.getString("notification" +
                        ".saveSong.title"), resourceBundle.getString("notification.saveSong.content") + fileToSave.getMp3File().getFilename());
            } else if (dragndroparea.getItems().stream().filter(Mp3TableFile::isChanged).count() == 0) {
                // we save all files at once
                StaticNotificationHandler.createNotification(NotificationType.SUCCESS, resourceBundle.getString("notification" +
                        ".saveSongs.title"), resourceBundle.getString("notification.saveSongs.content"));
            }
        });
        saveFile.setOnFailed(event -> {
            loadingHandler.showLoadingIndicator(false, "");
            logger.error("Datei " + fileToSave.getFile().getAbsolutePath() + " konnte nicht gespeichert werden", saveFile.getException());
            StaticAlertHandler.createAlert(resourceBundle.getString("error.savingFile"),
                    resourceBundle.getString("error.savingFile") + ": " + fileToSave.getFile().getAbsolutePath(),
                    resourceBundle.getString("error.savingFile.message"), saveFile.getException());
        });
    }

    /**
     * Sets up the table: multiple selection, file drag and drop, the selection listener that swaps
     * handlers, row mouse actions and the column order listener. It also takes the
     * unchangedColumns snapshot, so it must run before applySortOrder.
     */
    private void createDragAndDropArea() {
        dragndroparea.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        dragndroparea.setPlaceholder(new Label(resourceBundle.getString("AddFilesToDragField")));
        // Only drags carrying files are accepted, as copies; the shadow marks the table as a drop
        // target and is removed on exit or drop.
        dragndroparea.setOnDragOver(event -> {
            Dragboard db = event.getDragboard();
            dragndroparea.setEffect(new DropShadow());
            if (db.hasFiles()) {
                event.acceptTransferModes(TransferMode.COPY);
            } else {
                event.consume();
            }
        });
        dragndroparea.setOnDragExited(event -> dragndroparea.setEffect(null));
        dragndroparea.setOnDragDropped(event -> {
            dragndroparea.setEffect(null);
            Dragboard db = event.getDragboard();
            boolean success = false;
            if (db.hasFiles()) {
                logger.info("Add " + db.getFiles().size() + " to MP3 Table by Drop Event.");
                success = true;
                // The size before adding is the index of the first dropped row, since dropped
                // files are appended; that row then becomes the only selected and focused one.
                // Example: with 4 rows loaded and 2 files dropped, row 4 is selected.
                int newIndex = mp3TableFiles.size();
                StringBuilder errorFiles = new StringBuilder();
                db.getFiles().forEach(file -> errorFiles.append(addFileToDragAndDropArea(file)));
                showUnreadableFiles(errorFiles);

                // Deferred so the selection change runs after the drop event has been completed.
                Platform.runLater(() -> {
                    dragndroparea.requestFocus();
                    dragndroparea.getSelectionModel().clearSelection();
                    dragndroparea.getSelectionModel().select(newIndex);
                    dragndroparea.getFocusModel().focus(newIndex);
                });

            }

            event.setDropCompleted(success);
            event.consume();
        });

        //noinspection rawtypes
        dragndroparea.getSelectionModel().getSelectedItems().addListener((ListChangeListener) c -> {
            ObservableList<Mp3TableFile> selectedItems = dragndroparea.getSelectionModel().getSelectedItems();
            // Called on the outgoing handler before it is replaced; it is null only on the very
            // first selection change.
            if (selectionHandler != null) {
                selectionHandler.checkFinFieldsAndID3Wrapper();
            }
            // The handler is chosen by the new selection size: one row, several rows, or none.
            // Only the single-row handler gets the resource bundle, and the two labels show
            // whether a search will look for a song or for an album.
            if (selectedItems.size() == 1) {
                searchSongLabel.setVisible(true);
                searchAlbumLabel.setVisible(false);
                selectionHandler = new SingleFileSelectionHandler(selectedItems.get(0), artist, song,
                        artistFin, songFin, trackFin, albumFin, yearFin, albumArtistFin, genre, saveMp3TagsBtn, customizeButton,
                        searchBtn, searchLyricBtn, saveAllBtn, extendedTagEditor, dragndroparea, mediaController, loadingHandler,
                        resourceBundle);
            } else if (selectedItems.size() > 1) {
                searchSongLabel.setVisible(false);
                searchAlbumLabel.setVisible(true);
                selectionHandler = new MultipleFileSelectionHandler(selectedItems, artist, song, artistFin,
                        songFin, trackFin, albumFin, yearFin, albumArtistFin, genre, saveMp3TagsBtn, customizeButton, searchBtn,
                        searchLyricBtn, saveAllBtn, extendedTagEditor, dragndroparea, loadingHandler, mediaController);
            } else {
                selectionHandler = new EmtpySelectionHandler(null, artist, song, artistFin,
                        songFin, trackFin, albumFin, yearFin, albumArtistFin, genre, saveMp3TagsBtn, customizeButton, searchBtn,
                        searchLyricBtn, saveAllBtn, extendedTagEditor, dragndroparea, loadingHandler, mediaController);
            }

            // The new handler fills the form from its own selection each time the selection
            // changes.
            selectionHandler.fillMP3FileToForm();
        });

        // Each row builds its context menu from the current handler on every secondary press, so
        // the menu matches the selection at that moment; a primary double click also goes to the
        // handler. Empty filler rows ignore both.
        dragndroparea.setRowFactory(tv -> {
            TableRow<Mp3TableFile> row = new TableRow<>();
            row.setOnMousePressed(event -> {
                if (!row.isEmpty()) {
                    if (event.getButton().equals(MouseButton.SECONDARY)) {
                        row.setContextMenu(selectionHandler.createRightClickMenu(resourceBundle, mp3TableFiles));
                    }
                    if (event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() == 2) {
                        selectionHandler.createDoubleClickEvent();
                    }
                }
            });
            return row;
        });

        ObservableList<TableColumn<Mp3TableFile, ?>> columns = dragndroparea.getColumns();
        // Saving only when the column count equals the snapshot size skips intermediate states
        // where columns have been removed but not yet added back, such as while applySortOrder
        // refills the list.
        columns.addListener((ListChangeListener.Change<? extends TableColumn<Mp3TableFile, ?>> change) -> {
            if (columns.size() == unchangedColumns.size()) {
                saveSortOrder();
            }
        });
        // Taken once, before any reordering, so it holds the columns in markup order.
        unchangedColumns = Collections.unmodifiableList(new ArrayList<>(dragndroparea.getColumns()));
        setTableSortPolicy();
    }

    /**
     * Installs a sort policy that sorts the items with a natural-order comparator; a new
     * comparator is created on each sort, so it reads the current primary sort column and
     * direction every time.
     */
    private void setTableSortPolicy() {
        dragndroparea.sortPolicyProperty().set(param -> {
            Comparator<Mp3TableFile> comparator = new Comparator<Mp3TableFile>() {
                // Matches runs of digits, single dots and single whitespace characters; these
                // pieces and the text between them are compared one by one.
                Pattern splitPattern = Pattern.compile("\\d+|\\.|\\s");
                // Only the first column of the sort order counts; null means no column is sorted
                // and file names are compared.
                TableColumn<Mp3TableFile, ?> sortColumn = dragndroparea.getSortOrder().size() > 0 ? dragndroparea.getSortOrder().get(0) : null;

                @Override
                public int compare(Mp3TableFile file1, Mp3TableFile file2) {
                    Iterator<String> i1 = splitStringPreserveDelimiter(file1.getFilename()).iterator();
                    Iterator<String> i2 = splitStringPreserveDelimiter(file2.getFilename()).iterator();
                    // Descending order is achieved by swapping the two rows before reading their
                    // values, which reverses every result.
                    if (sortColumn != null) {
                        if (sortColumn.getSortType() == TableColumn.SortType.DESCENDING) {
                            Mp3TableFile tmp = file1;
                            file1 = file2;
                            file2 = tmp;
                        }
                        try {
                            // The getter is found by column id: an id of artist calls getArtist. A
                            // null value compares as an empty string; if the getter cannot be
                            // found or called, the stack trace is printed and the file-name pieces
                            // taken above are compared instead.
                            Method fieldGetter = Mp3TableFile.class.getMethod("get" + StringUtils
                                    .capitalize(sortColumn.getId()));
                            String value1 = fieldGetter.invoke(file1) == null ? "" : fieldGetter.invoke(file1).toString();
                            String value2 = fieldGetter.invoke(file2) == null ? "" : fieldGetter.invoke(file2).toString();
                            i1 = splitStringPreserveDelimiter(value1).iterator();
                            i2 = splitStringPreserveDelimiter(value2).iterator();
                        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }

                    // Pieces are compared pairwise until a pair differs; a value that runs out of
                    // pieces first sorts before the other, and two equal lists give 0.
                    int result;
                    do {
                        if (!i1.hasNext() && !i2.hasNext()) {
                            return 0;
                        }
                        if (!i1.hasNext() && i2.hasNext()) {
                            return -1;
                        }
                        if (i1.hasNext() && !i2.hasNext()) {
                            return 1;
                        }
                        String data1 = i1.next();
                        String data2 = i2.next();

                        try {
                            // Two numeric pieces compare by value, so 2 sorts before 10. Example:
                            // Track 2.mp3 splits into Track, space, empty, 2, empty, dot, mp, 3,
                            // empty, and Track 10.mp3 splits the same way with 10; the first three
                            // pairs are equal text, then 2 against 10 gives -1.
                            result = Long.compare(Long.valueOf(data1), Long.valueOf(data2));
                            if (result == 0) {
                                // With equal values the longer piece sorts first: 007 comes before
                                // 7 because lengths 3 and 1 compare as 1, which is negated to -1.
                                result = -Integer.compare(data1.length(), data2.length());
                            }
                        } catch (NumberFormatException ex) {
                            // Anything not parseable as a long, including empty pieces, spaces,
                            // dots and a number paired with text, compares as text ignoring case.
                            result = data1.compareToIgnoreCase(data2);
                        }
                    } while (result == 0);
                    return result;
                }

                // split on numbers, dots and spaces, keeping the delimiters as own parts
                private List<String> splitStringPreserveDelimiter(String str) {
                    // Adjacent matches leave empty pieces between them, and a final piece is
                    // always added after the last match, even when it is empty.
                    Matcher matcher = splitPattern.matcher(str);
                    List<String> list = new ArrayList<>();
                    int pos = 0;
                    while (matcher.find()) {
                        list.add(str.substring(pos, matcher.start()));
                        list.add(matcher.group());
                        pos = matcher.end();
                    }
                    list.add(str.substring(pos));
                    return list;
                }
            };
            // Sorts the table's current items in place and reports success to the table.
            FXCollections.sort(dragndroparea.getItems(), comparator);
            return true;
        });
    }
    /**
     * Stores the current column ids joined by a vertical bar under columnOrder; ids a, b and c
     * become a|b|c.
     */
    private synchronized void saveSortOrder() {
        ArrayList<String> sortCols = new ArrayList<>();
        for (TableColumn<Mp3TableFile, ?> c : dragndroparea.getColumns()) {
            sortCols.add(c.getId());
        }
        propertyFileHandler.setProperty("columnOrder", String.join("|", sortCols));
    }
    /**
     * Rebuilds the visible columns in the order stored under columnOrder, using the markup columns
     * from unchangedColumns. Stored ids matching no column are skipped, and columns whose id is
     * not stored are left out of the table; with no stored value the markup order stays.
     */
    private void applySortOrder() {
        String sortColsString = propertyFileHandler.getProperty("columnOrder");
        if (StringUtils.isNotEmpty(sortColsString)) {
            List<String> sortCols = List.of(sortColsString.split("\\|"));
            List<TableColumn<Mp3TableFile, ?>> sortOrder = dragndroparea.getColumns();
            sortOrder.clear();
            // Walks the stored ids in order so columns are appended in that order; the inner loop
            // finds the markup column with each id.
            for (int ix = 0; ix < sortCols.size(); ix++) {
                for (TableColumn<Mp3TableFile, ?> c : unchangedColumns) {
                    if (c.getId().equals(sortCols.get(ix))) {
                        sortOrder.add(c);
                    }
                }
            }
        }
    }

    /**
     * Lets the user pick several .mp3 files and appends them unsorted, reporting unreadable ones
     * in one alert; cancelling adds nothing.
     */
    @FXML
    protected void handleOpenAction() {

        FileChooser chooser = new FileChooser();

        // The dialog starts in the user's Desktop folder, falls back to c:/ when that folder is
        // not readable, and gets no initial folder if the chosen one does not exist.
        String userDirectoryString = System.getProperty("user.home") + "/Desktop";
        File userDirectory = new File(userDirectoryString);
        if (!userDirectory.canRead()) {
            userDirectory = new File("c:/");
        }
        if (userDirectory.exists()) {
            chooser.setInitialDirectory(userDirectory);
        }
        FileChooser.ExtensionFilter extensionFilter = new FileChooser.ExtensionFilter("Mp3 files (*.mp3)", "*.mp3");
        chooser.getExtensionFilters().add(extensionFilter);

        chooser.setTitle(resourceBundle.getString("SelectMP3Files"));

        List<File> chosenFiles = chooser.showOpenMultipleDialog(new Stage());
        if (chosenFiles == null) {
            return;
        }

        StringBuilder errorFiles = new StringBuilder();
        for (File file : chosenFiles) {
            errorFiles.append(addFileToDragAndDropArea(file));
        }
        showUnreadableFiles(errorFiles);
    }

    @FXML
    private void openWebsite() {
        logger.info("Open Website");
        // The Language property is appended to the site path for every language except en, which
        // gets the root page.
        openExternalWebsite("http://mp3tags.example/" + ((!propertyFileHandler.getProperty("Language").equals("en")) ? propertyFileHandler.getProperty("Language") : ""));
    }

    @FXML
    private void openAbout() {
        // The blocking rectangle covers the window while the about dialog is open.
        blockingRectangle.showBlockingRectangle(true);
        logger.info("Open About dialog");

        StaticDialogHandler.createAboutDialog(resourceBundle.getString("about.title"), "Mp3TagsForTracks v" + Main.getInstance().getVersionNumber() +
                "\n© 2016-2017 Alex & Sam Example\n");
        blockingRectangle.showBlockingRectangle(false);
    }

    /**
     * Collects the contact form in a dialog and posts its four fields as one JSON object on the
     * calling thread; nothing is sent when the dialog returns no data, and a failed send is logged
     * and shown in an alert.
     */
    @FXML
    public void contactUsDialog(ActionEvent actionEvent) {
        blockingRectangle.showBlockingRectangle(true);
        Optional<StaticDialogHandler.ContactUsFormData> formData = StaticDialogHandler.createContactUsDialog();
        blockingRectangle.showBlockingRectangle(false);
        formData.ifPresent(filledFormData -> {
            PostHandler postHandler = new PostHandler("https://api.example/mp3tagsfortracks/api/v1/support/contact");
            // Map.of rejects null keys and values, so each form getter must return a non-null
            // value here.
            Map<String, String> postData = Map.of( "name", filledFormData.getName(), "email", filledFormData.getMail(),
                    "subject", filledFormData.getQuestion(), "text", filledFormData.getDetailQuestion());
            JSONObject jsonObject = new JSONObject(postData);
            try {
                postHandler.sendJSONPost(jsonObject);
            } catch (Exception e) {
                logger.error("Cannot send contact form " + filledFormData, e);
                StaticAlertHandler.createAlert("Cannot send contact form", "You contact form cannot be sended", e);
            }
        });
    }
    /**
     * Menu action; passes true so the version check knows it was asked for by the user.
     */
    @FXML
    private void checkForUpdates() {
        logger.info("Check für new update");
        checkForUpdates(true);
    }

    /**
     * Opens the proxy dialog behind the blocking rectangle; only confirmed settings are applied,
     * followed by a notification.
     */
    @FXML
    public void handleProxySettings(final ActionEvent actionEvent) {
        blockingRectangle.showBlockingRectangle(true);
        Optional<ProxyHandler.ProxySettings> proxySettings = proxyHandler.openProxyDialog();
        blockingRectangle.showBlockingRectangle(false);
        proxySettings.ifPresent(proxySettings1 -> {
            proxyHandler.setProxySetting(proxySettings1);
            StaticNotificationHandler.createNotification(NotificationType.INFORMATION, resourceBundle.getString("notification" +
                    ".proxy.title"), resourceBundle.getString("notification.proxy.content"));
        });
    }

    /**
     * The VersionHandler is created only for its constructor's work; no reference to it is kept.
     */
    private void checkForUpdates(boolean userAction) {
        new VersionHandler(resourceBundle, Main.getInstance().getVersionNumber(), userAction);
    }

    /**
     * Fetches messages on a background thread; a non-null result is shown in a web view alert, a
     * null result shows nothing and a failure is only logged.
     */
    private void checkForMessages() {
        logger.info("Check for new messages");
        MessageHandler messageHandler = new MessageHandler();
        Task<String> messageChecker = new Task<String>() {
            @Override
            protected String call() throws IOException, ParseException {
                return messageHandler.sendGet();
            }
        };
        // Task success and failure handlers run on the FX thread, so the alert can be created
        // here.
        messageChecker.setOnSucceeded(event -> {
            if (messageChecker.getValue() != null) {
                StaticAlertHandler.createWebViewAlert(Alert.AlertType.INFORMATION, "Mp3TagsForTracks - " + resourceBundle.getString("messageHandler.title"),
                        resourceBundle.getString("messageHandler.header"), messageChecker.getValue());
            }
        });
        messageChecker.setOnFailed(event -> logger.error("Cannot check new messages", messageChecker.getException()));
        new Thread(messageChecker).start();
    }

    @FXML
    private void handleDonateButton() {
        logger.info("Donate button was clicked - goto paypal");
        // The slider value is truncated to a whole number for the path: 7.9 becomes 7.
        openExternalWebsite("https://www.paypal.me/example/" + (int) donateSlider.getValue());
    }

    /**
     * Opens the link in the system browser; a malformed link or a browse failure is shown in an
     * alert instead of being thrown.
     */
    public static void openExternalWebsite(String link) {
        logger.info("Open external website " + link);
        try {
            Desktop.getDesktop().browse(new URI(link));
        } catch (IOException | URISyntaxException e) {
            StaticAlertHandler.createAlert("Cannot open Link", "The requested link " + link + "cannot be opened", e);
        }
    }

    /**
     * Clearing the selection first installs the empty-selection handler through the selection
     * listener; then each changed row is saved by its own save task, and the button is disabled at
     * once without waiting for the tasks.
     */
    @FXML
    private void saveAllUnsavedFiles() {
        logger.info("Save all unsaved files");
        dragndroparea.getSelectionModel().clearSelection();
        dragndroparea.getItems().stream().filter(Mp3TableFile::isChanged).forEach(this::saveMP3File);
        saveAllBtn.setDisable(true);
    }

    /**
     * Exits at once when no row is changed; otherwise exit happens only if the user confirms, and
     * No just logs. System.exit follows Platform.exit so the process ends even while other threads
     * are still running.
     */
    @FXML
    protected void handleQuitAction() {
        logger.info("Close MP3TagsForTracks");

        if (dragndroparea.getItems().stream().anyMatch(Mp3TableFile::isChanged)) {
            StaticAlertHandler.createAlertWithButtons(resourceBundle, Alert.AlertType.INFORMATION, resourceBundle.getString("information.unsaveFiles" +
                            ".title"), resourceBundle.getString("information.unsaveFiles.content"),
                    new ButtonType(resourceBundle.getString("information.unsaveFiles.button.yes"), ButtonBar.ButtonData.YES), () -> {
                        Platform.exit();
                        System.exit(0);
                    },
                    new ButtonType(resourceBundle.getString("information.unsaveFiles.button.no"), ButtonBar.ButtonData.NO),
                    () -> logger.info("Benutzer hat das Beenden abgebrochen."), false);
        } else {
            Platform.exit();
            System.exit(0);
        }

    }

    @FXML
    protected void changeLanguage(ActionEvent actionEvent) {
        // The menu item's id is used as the language code, such as de.
        String language = ((MenuItem) actionEvent.getSource()).getId();
        changeLanguage(language);
        StaticNotificationHandler.createNotification(NotificationType.INFORMATION, resourceBundle.getString("notification.language.title")
                , resourceBundle.getString("notification.language.content"));
    }

    /**
     * Directory and save format are stored in static fields first so a reloaded view can restore
     * them; the view is reloaded only when the code differs from the stored Language property.
     */
    private void changeLanguage(String languageShortCode) {
        logger.info("Change language to " + languageShortCode);
        CURRENT_DIRECTORY_TMP = currentDirectory.getText();
        SAVE_FORMAT_TMP = saveFormat.getValue();
        if (!languageShortCode.equals(propertyFileHandler.getProperty("Language"))) {
            propertyFileHandler.setProperty("Language", languageShortCode);
            try {
                // The country is the language code in upper case, so de gives the locale de_DE.
                Main.getInstance().loadView(new Locale(languageShortCode, languageShortCode.toUpperCase()));
            } catch (IOException e) {
                logger.error("Cannot change language", e);
                StaticAlertHandler.createAlert(Alert.AlertType.INFORMATION, resourceBundle.getString("error.changeLanguage.title"), resourceBundle.getString("error.changeLanguage" +
                        ".text"));
            }
        }
    }

    /**
     * Wraps the selected file in a TemporaryFileHandler for ManipulateAudio and opens the
     * customize window with the audio byte rate; the blocking rectangle is hidden again both on
     * success and on IOException.
     */
    @FXML
    public void openManipulateAudioDialog(ActionEvent actionEvent) {
        logger.info("Open manipulate audio dialog");
        try {
            blockingRectangle.showBlockingRectangle(true);
            ManipulateAudio manipulateAudio = new ManipulateAudio(new TemporaryFileHandler( new File(selectionHandler.getSingleSelectedFile()
                    .getMp3File().getFilename())));
            // Integer division of the audio byte length by the track length: 4,800,000 bytes over
            // 240,000 ms gives 20 bytes per millisecond, and any remainder is dropped.
            long bytesPerMilliseconds = manipulateAudio.getAudioBytesLength() / selectionHandler.getSingleSelectedFile()
                    .getMp3File()
                    .getLengthInMilliseconds();
            Main.getInstance().createCustomizeWindow(manipulateAudio, bytesPerMilliseconds);
            blockingRectangle.showBlockingRectangle(false);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            blockingRectangle.showBlockingRectangle(false);
        }

    }

    /**
     * Searches album data for the artist and song fields on a background thread, then lets the
     * user pick an album, or takes the first one in express mode, and applies the matching tags
     * through the current selection handler.
     */
    public void searchSongInformation(ActionEvent actionEvent) {
        Task<AlbumListObject> loadAlbumImagesTask = new Task<AlbumListObject>() {
            @Override
            protected AlbumListObject call() {
                logger.info("Search for " + artist.getText() + " - " + song.getText());
                // Three tag managers, one per service, all get the same artist and song text.
                List<AbstractTagManager> tagManagers = new ArrayList<AbstractTagManager>() {{
                    add(new DeezerTagManager(artist.getText(), song.getText(), resourceBundle));
                    add(new AppleTagManager(artist.getText(), song.getText(), resourceBundle));
                    add(new SpotifyTagManager(artist.getText(), song.getText(), resourceBundle));
                }};
                // Kept in a field because the success handler below asks this controller for its
                // current tag manager.
                albumSearchController = new AlbumSearchController(resourceBundle, tagManagers);
                return albumSearchController.getAlbumListObject();
            }
        };
        loadingHandler.showLoadingIndicator(true, resourceBundle.getString("loading.searchSong"));
        new Thread(loadAlbumImagesTask).start();
        //noinspection unchecked
        loadAlbumImagesTask.setOnSucceeded(event -> {
            loadingHandler.showLoadingIndicator(false, "");
            AlbumListObject albumListObject = loadAlbumImagesTask.getValue();
            // The listener runs when the album window or acceptAlbum changes this property; since
            // a fresh property is made per search, any first non-null value triggers it.
            StringProperty dialogResult = new SimpleStringProperty();
            dialogResult.addListener((observable, oldValue, newValue) -> {
                List<Mp3TagObject> mp3TagObjects;
                try {
                    SongInformationObject songInformationObject = new SongInformationObject(newValue);
                    // A single file gets the tags matching that song, with a warning when none
                    // match; a multiple selection gets every song of the album. An IOException
                    // shows a search error and leaves the buttons unchanged.
                    if (selectionHandler instanceof SingleFileSelectionHandler) {
                        mp3TagObjects = albumSearchController.getCurrentTagManager().searchMatchingMp3Objects(songInformationObject);
                        if (mp3TagObjects.isEmpty()) {
                            StaticAlertHandler.createAlert(Alert.AlertType.WARNING, resourceBundle.getString("error.noSearchResult.title"),
                                    resourceBundle.getString("error.noSearchResult.content"));
                        } else {
                            selectionHandler.addMp3TagObjectsToSong(mp3TagObjects, resourceBundle);
                        }
                    } else {
                        mp3TagObjects = albumSearchController.getCurrentTagManager().findAllSongsOfAnAlbum(songInformationObject);
                        selectionHandler.addMp3TagObjectsToSong(mp3TagObjects, resourceBundle);
                    }
                } catch (IOException e) {
                    StaticAlertHandler.createAlert(Alert.AlertType.WARNING, resourceBundle.getString("error.searchError"),
                            resourceBundle.getString("error.searchError.message"));
                    return;
                }
                // Saving and customizing are enabled only after tags have been applied.
                saveMp3TagsBtn.setDisable(false);
                customizeButton.setDisable(false);
                logger.info("Set successfully Mp3-Tags for " + mp3TagObjects.stream().map(Object :: toString)
                        .collect(Collectors.joining(", ")));
            });
            // A null result or zero total results gives a warning naming the searched artist and
            // song.
            if (albumListObject == null || albumListObject.getTotalResults() == 0) {
                logger.info("No Album found for " + artist.getText() + " - " + song.getText());
                StaticAlertHandler.createAlert(Alert.AlertType.WARNING, resourceBundle.getString("error.noalbumfound") + ":\n" + artist.getText() + " - " +
                                song.getText(), resourceBundle.getString("error.noalbumfound" +
                        ".message"));
            } else {
                // Express mode accepts the first album of the list without showing the album
                // window.
                if (expressMode.isSelected()) {
                    albumSearchController.acceptAlbum(dialogResult, new String[]{albumListObject.getAlbumList().get(0).getAlbumId()}, null);
                } else {
                    albumSearchController.createAlbumWindow(dialogResult);
                }
            }

        });

        // The failure is logged at info level and the user gets the generic search error.
        loadAlbumImagesTask.setOnFailed(event -> {
            loadingHandler.showLoadingIndicator(false, "");
            logger.info("Fehler bei der Suche nach " + artist.getText() + " - " + song.getText(), new Exception(loadAlbumImagesTask
                    .getException()));
            StaticAlertHandler.createAlert(Alert.AlertType.WARNING, resourceBundle.getString("error.searchError"),
                    resourceBundle.getString("error.searchError.message"));
        });
    }

    /**
     * True for any non-null string of length one or more; a single space counts as non-empty.
     */
    public static boolean isStringNotNullOrEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    /**
     * The menu item's user data holds the stylesheet name; darkTheme.css picks the dark message
     * and any other name the light one, and the notification is shown before the theme is
     * switched.
     */
    public void changeTheme(ActionEvent actionEvent) {
        MenuItem node = (MenuItem) actionEvent.getSource();
        String themeName = (String) node.getUserData();
        logger.info("Change theme to " + themeName);
        StaticNotificationHandler.createNotification(NotificationType.INFORMATION, resourceBundle.getString("notification.theme" +
                ".title"), resourceBundle.getString(themeName.equals("darkTheme.css") ? "notification.theme.contentDark" :  "notification" +
                ".theme.contentLight"));
        Main.getInstance().switchTheme(themeName);
    }

    /**
     * Filters on every text change: a file is kept when any column's cell text contains the filter
     * text, ignoring case, so filter ab keeps a row whose artist is Abba. An empty filter shows
     * the master list again.
     */
    private void initFilter() {
        filterSongInput.textProperty().addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable o) {
                if (filterSongInput.textProperty().get().isEmpty()) {
                    dragndroparea.setItems(mp3TableFiles);
                    return;
                }
                ObservableList<Mp3TableFile> tableItems = FXCollections.observableArrayList();
                ObservableList<TableColumn<Mp3TableFile, ?>> cols = dragndroparea.getColumns();
                // The inner loop stops at the first matching column, so each file is added at most
                // once.
                for (Mp3TableFile mp3TableFile : mp3TableFiles) {
                    for (int j = 0; j < cols.size(); j++) {
                        TableColumn<Mp3TableFile, ?> col = cols.get(j);
                        Object field = col.getCellData(mp3TableFile);
                        // Cells with no data are skipped.
                        if (field != null) {
                            String cellValue = field.toString();
                            cellValue = cellValue.toLowerCase();
                            if (cellValue.contains(filterSongInput.textProperty().get().toLowerCase())) {
                                tableItems.add(mp3TableFile);
                                break;
                            }
                        }
                    }
                }
                // The table gets a new list on each change; the filter never modifies the master
                // list.
                dragndroparea.setItems(tableItems);
            }
        });
    }
}

/*
 * Binds the tag editing form to one selected MP3 table file and runs the lyric workflow for it.
 * The constructor wires the lyric button: the user confirms an online search, a background task
 * asks the onotes manager for candidates, and the succeeded handler lets the user pick one and
 * load its text. Every path then ends in a songtext dialog, and addLyricToFile writes any accepted
 * text to the ID3v2 tag. The remaining overrides pass the held file to base-class helpers, fill
 * the form and search fields from its tags or file name, and apply a chosen search result. The
 * blocking rectangle stays up from the button press until either task handler finishes.
 */
package mp3tag.selectionHandler;

import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v23Tag;

import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.concurrent.Task;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import mp3tag.LoadingHandler;
import mp3tag.MediaController;
import mp3tag.controls.BlockingRectangle;
import mp3tag.dialogHandler.StaticAlertHandler;
import mp3tag.dialogHandler.StaticDialogHandler;
import mp3tag.dialogHandler.StaticNotificationHandler;
import mp3tag.items.Genre;
import mp3tag.items.Mp3TableFile.Mp3TableFile;
import mp3tag.items.Mp3TagObject;
import mp3tag.lyricManager.AbstractLyricManager;
import mp3tag.lyricManager.ChartlyricManager;
import mp3tag.lyricManager.LyricResult;
import mp3tag.lyricManager.OnotesLyricManager;
import mp3tag.property.PropertyFileHandler;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import tray.notification.NotificationType;

/**
 * Erbt von der abstrakten Klasse AbstractSelectionHandler
 */
public class SingleFileSelectionHandler extends AbstractSelectionHandler {
  /**
   * The one file that every operation of this handler reads and writes; it is final, so it stays
   * fixed for the handler's lifetime.
   */
  private final Mp3TableFile selectedMp3File;
  private final ResourceBundle bundle;
  /**
   * Both lyric managers are recreated on every press of the lyric button.
   */
  private AbstractLyricManager chartLyricManager;
  private AbstractLyricManager onotesLyricManager;
  private final Logger LOGGER = Logger.getLogger(SingleFileSelectionHandler.class);
  /**
   * Shared instance from getInstance; it is shown when a lyric search starts and hidden at the end
   * of both task handlers.
   */
  private BlockingRectangle blockingRectangle;

  public SingleFileSelectionHandler(Mp3TableFile selectedMp3File, TextField artistSearchField, TextField songSearchField,
                                    TextField artistFin, TextField songFin, TextField trackFin, TextField albumFin,
                                    TextField yearFin, TextField albumArtistFin, ComboBox<Genre> genre, Button saveMp3TagsBtn,
                                    Button customizeButton, Button searchBtn, Button searchLyricBtn, Button saveAllBtn,
                                    Button extendedTagEditorBtn, TableView<Mp3TableFile> dragndroparea, MediaController mediaController,
                                    LoadingHandler loadingHandler, ResourceBundle bundle) {
    super(artistSearchField, songSearchField, artistFin, songFin, trackFin, albumFin, yearFin, albumArtistFin,
        genre, saveMp3TagsBtn, customizeButton, searchBtn, searchLyricBtn, saveAllBtn, extendedTagEditorBtn, dragndroparea,
        loadingHandler, mediaController);
    this.selectedMp3File = selectedMp3File;
    this.bundle = bundle;
    blockingRectangle = BlockingRectangle.getInstance();

    searchLyricBtn.setOnAction(event -> {
      blockingRectangle.showBlockingRectangle(true);
      chartLyricManager = new ChartlyricManager(bundle);
      onotesLyricManager = new OnotesLyricManager(bundle);

      // One-element array so that the alert callbacks, which are lambdas, can write a flag the
      // code below reads; a plain local would have to be effectively final.
      final boolean[] searchOnline = {false};

      // The flag is read right after this call, so the YES/NO answer only counts if a callback has
      // run before the call returns; NO and any path that runs neither callback leave it false.
      StaticAlertHandler.createAlertWithButtons(bundle, Alert.AlertType.INFORMATION,
          bundle.getString("lyricManager.searchOnline.title"),
          bundle.getString("lyricManager.searchOnline.content"), ButtonType.YES, () -> searchOnline[0] = true, ButtonType.NO, () -> searchOnline[0] = false,
          false);

      if (searchOnline[0]) {
        getLoadingHandler().showLoadingIndicator(true, bundle.getString("loading.searchLyric"));
      }

      // The lookup runs off the JavaFX application thread; returning null when the user declined
      // sends the succeeded handler straight to the manual songtext dialog.
      Task<List<LyricResult>> searchLyric = new Task<>() {

        @Override
        protected List<LyricResult> call() throws Exception {
          if (searchOnline[0]) {
            // Searches with the current search field text, not the file's tags, so edits the user
            // made to those fields are used.
            return onotesLyricManager.findSongs(artistSearchField.getText(),
                songSearchField.getText());
          } else {
            return null;
          }
        }
      };

      // JavaFX runs this handler on the application thread, so dialogs can be opened here. Each
      // branch ends in a songtext dialog: the loaded lyric for approval, or the file's existing
      // lyric when nothing was searched, nothing was picked, or loading threw.
      searchLyric.setOnSucceeded(workerEvent -> {
        getLoadingHandler().showLoadingIndicator(false, "");
        try {
          if (searchLyric.getValue() != null) {
            LyricResult lyricResult = onotesLyricManager.createChooseWindow(searchLyric.getValue());
            if (lyricResult != null) {
              // The full text is loaded through the manager stored in the chosen result.
              String lyric = lyricResult.getLyricManager().loadLyric(lyricResult);
              //window with found lyric for user approval
              addCustomSongText(selectedMp3File, lyric, bundle.getString("lyricManager.checkResult.title"),
                  bundle.getString("lyricManager.checkResult.header") + " " + selectedMp3File.getTrackArtist() + " - " + selectedMp3File.getTitle(),
                  bundle.getString("lyricManager.checkResult.text"), !lyricResult.getTableSource().equals("b"));
            } else {
              addCustomSongText(selectedMp3File);
            }
          } else {
            addCustomSongText(selectedMp3File);
          }
        } catch (Exception e) {
          // Any exception while choosing or loading is logged and falls back to manual entry, so
          // the rectangle below is still hidden.
          LOGGER.error("Exception when searching lyric", e);
          addCustomSongText(selectedMp3File);
        }
        blockingRectangle.showBlockingRectangle(false);
      });

      // Reached when findSongs throws; the user sees an error alert, can still enter a lyric by
      // hand, and the rectangle is released.
      searchLyric.setOnFailed(workerEvent -> {
        getLoadingHandler().showLoadingIndicator(false, "");
        StaticAlertHandler.createAlert(Alert.AlertType.ERROR,
            bundle.getString("lyricManager.noLyricFound.header"), bundle.getString("lyricManager.noLyricFound.content") + " " +
                selectedMp3File.getTrackArtist() + " - " + selectedMp3File.getTitle());
        LOGGER.error("Fehler bei der Lyric Suche", searchLyric.getException());
        addCustomSongText(selectedMp3File);
        blockingRectangle.showBlockingRectangle(false);
      });
      // Starts the search on a new thread; the button handler returns at once and the outcome
      // arrives through the handlers above.
      new Thread(searchLyric).start();
    });
  }

  /**
   * The lyric is never null here because it comes from Optional.ifPresent, so isEmpty below cannot
   * fail.
   */
  private void addLyricToFile(Mp3TableFile selectedMp3File, String lyric, boolean addLyricToDatabase) {
    if (selectedMp3File.getId3Wrapper().getId3v2Tag() == null) {
      // A file without an ID3v2 tag gets fresh v1 and v2.3 tags so that setLyrics below has a
      // target.
      selectedMp3File.setID3Wrapper(new ID3v1Tag(), new ID3v23Tag());
    }
    if (lyric.isEmpty()) {
      selectedMp3File.getId3Wrapper().getId3v2Tag().setLyrics(" ");
    } else {
      selectedMp3File.getId3Wrapper().getId3v2Tag().setLyrics(lyric);

      // Only non-empty lyrics are uploaded, keyed by the trimmed search field text rather than the
      // file's tags; for example, artist "  Foo " is sent as "Foo".
      if (addLyricToDatabase) {
        Task<Void> sendLyricToDatabase = new Task<Void>() {
          @Override
          protected Void call() throws Exception {
            AbstractLyricManager.addLyricsToDatabase(getArtistSearchField().getText().trim(), getSongSearchField().getText().trim(), lyric);
            return null;
          }
        };
        // A failed upload is only logged; the lyric is already in the tag and the success
        // notification below is still shown.
        sendLyricToDatabase.setOnFailed(event -> {
          LOGGER.error("Error when sending lyric to database", sendLyricToDatabase.getException());
        });
        new Thread(sendLyricToDatabase).start();
      }

    }
    //when update was successful
    StaticNotificationHandler.createNotification(NotificationType.SUCCESS, bundle.getString("notification.lyric.title"), bundle.getString("notification.lyric.content"));
    // Runs for both empty and non-empty text; setChanged plus enabling Save All lets the change be
    // written later, and the table is refreshed.
    selectedMp3File.setChanged();
    getSaveAllBtn().setDisable(false);
    refreshDragAndDropArea();
  }

  /**
   * Prefills the dialog with the lyric already in the file's ID3v2 tag, or with null when the file
   * has no such tag.
   */
  private void addCustomSongText(Mp3TableFile selectedMp3File, String title, String header, String content, boolean addLyricToDatabase) {
    addCustomSongText(selectedMp3File, selectedMp3File.getId3Wrapper().getId3v2Tag() == null ? null : selectedMp3File.getId3Wrapper().getId3v2Tag().getLyrics(),
        title, header, content, addLyricToDatabase);
  }

  /**
   * Manual-entry variant used when no lyric was found or chosen; a non-empty text entered here is
   * uploaded, since addLyricToDatabase is true.
   */
  private void addCustomSongText(Mp3TableFile selectedMp3File) {
    addCustomSongText(selectedMp3File, bundle.getString("lyricManager.addCustomLyric.title"),
        bundle.getString("lyricManager.addCustomLyric.header") + " " + selectedMp3File.getTrackArtist() + " - " + selectedMp3File.getTitle(),
        bundle.getString("lyricManager.addCustomLyric.content"), true);
  }

  private void addCustomSongText(Mp3TableFile selectedMp3File, String lyric, String title, String header, String content, boolean addLyricToDatabase) {
    // Null is passed through untrimmed so the dialog gets no prefill instead of failing on trim;
    // an empty Optional leaves the file untouched.
    Optional<String> songtext = StaticDialogHandler.createSongtextDialog(title, header, content, lyric == null ? lyric : lyric.trim());
    //wenn der Benutzer auf ok gedrückt hat, wird der übergebene String als Songtext gesetzt
    //wenn der string leer ist, wird ein " " gesetzt, damit man erkennt das bereits einmal gesucht wurde
    songtext.ifPresent(s -> addLyricToFile(selectedMp3File, s, addLyricToDatabase));
  }

  /**
   * Synchronized on this handler, so concurrent calls compare the fin fields one at a time.
   */
  @Override
  public synchronized void checkFinFieldsAndID3Wrapper(boolean runInThread) {
    super.compareFinFieldsWithID3Wrapper(selectedMp3File, runInThread);
  }

  /**
   * Applies one online search result. With several results, a choice dialog preselects the first;
   * a single result is taken directly. An empty list makes get(0) throw IndexOutOfBoundsException.
   */
  @Override
  public void addMp3TagObjectsToSong(List<Mp3TagObject> mp3TagObjects, ResourceBundle resourceBundle) {
    Mp3TagObject mp3TagObject;
    //check for multiple results
    if (mp3TagObjects.size() > 1) { //if there are multiple search results, the user can choose one
      ChoiceDialog<Mp3TagObject> dialog = new ChoiceDialog<>(mp3TagObjects.get(0), mp3TagObjects);
      DialogPane dialogPane = dialog.getDialogPane();
      // Loads the stylesheet named by the Theme property from the fxml resource folder onto the
      // dialog.
      dialogPane.getStylesheets().add(getClass().getClassLoader().getResource("fxml/" +
          PropertyFileHandler.getInstance().getProperty("Theme", "DEFAULT_THEME_PROPERTY")).toString());
      dialogPane.getStyleClass().add("myDialog");
      dialog.setTitle(resourceBundle.getString("chooseDialogTitle"));
      dialog.setHeaderText(resourceBundle.getString("chooseDialogTitle"));
      dialog.setContentText(resourceBundle.getString("chooseDialogText"));
      Optional<Mp3TagObject> result = dialog.showAndWait();
      // Holder array because the ifPresent lambda cannot assign the local mp3TagObject; if the
      // dialog returns empty, it stays null.
      Mp3TagObject[] mp3TagObjectTmp = new Mp3TagObject[1];
      result.ifPresent(tagObject -> mp3TagObjectTmp[0] = tagObject);
      mp3TagObject = mp3TagObjectTmp[0];
    } else {
      mp3TagObject = mp3TagObjects.get(0);
    }
    // Null means no choice was made, so nothing is written and Save All is left as it was.
    if (mp3TagObject != null) {
      // Tags are written to the wrapper first, then the table and the fin fields are refreshed
      // from it, and only then is the file flagged for saving.
      writeMp3ObjectToId3Wrapper(selectedMp3File, mp3TagObject);
      refreshDragAndDropArea();
      fillFinFieldsFromIDWrapper(selectedMp3File);
      selectedMp3File.setChanged();
      getSaveAllBtn().setDisable(false);
    }
  }

  @Override
  public void openExtendedTagEditor() {
    // Hands the single file to the base-class editor as a one-element immutable list.
    super.openExtendedTagEditor(List.of(selectedMp3File));
  }

  @Override
  public void fillMP3FileToForm() {
    // Stores the cover handler's return value as the file's placeholder-cover flag.
    selectedMp3File.setHasPlaceholderAlbumCover(getCoverImageHandler().setCoverImage(List.of(selectedMp3File)));
    //enable the buttons, because a file got selected
    setButtonsDisableStatus(false, false, false, StringUtils.isEmpty(getArtistSearchField().getText()) ||
        StringUtils.isEmpty(getSongSearchField().getText()), false);

    // Points the media controller at this file's underlying File.
    getMediaController().setCurrentFile(selectedMp3File.getFile()); //File to use for media controller
    fillFinFieldsFromIDWrapper(selectedMp3File);
    //fill search fields with track information or filename if track information is empty
    //searchButton is disabled when there is no value in the search field
    fillSongSearchFields(selectedMp3File);
  }

  @Override
  public Mp3TableFile getSingleSelectedFile() {
    return selectedMp3File;
  }

  /**
   * Tries to read the mp3tag information if those exist, if not try to get them from the filename. Makes a check first to
   * use the tag information to fill the search fields.
   *
   * @param selectedTableFile file
   */
  private void fillSongSearchFields(Mp3TableFile selectedTableFile) {
    //patterns for the filename scanning to get mp3tag info
    Pattern trackArtistSongnamePattern = Pattern.compile("(\\d+\\s+)(?<artist>.*) (-) (?<title>.*)\\.mp3");
    // The numbered pattern is tried first: for "03 Foo - Bar.mp3" it yields artist "Foo" and title
    // "Bar", while this pattern alone would give artist "03 Foo". Both patterns need " - " and a
    // lowercase ".mp3" ending. The greedy artist group takes everything up to the last " - ", so
    // "A - B - C.mp3" gives artist "A - B" and title "C".
    Pattern artistSongnamePattern = Pattern.compile("(?<artist>.*) (-) (?<title>.*)\\.mp3");

    String filename = selectedTableFile.getFile().getName();

    //flags to set the search fields with the values from the tag or filenames
    boolean artistSetted = false;
    boolean titleSetted = false;

    //check if there are values in track artist field, then set the values in the input
    if (StringUtils.isNotEmpty(selectedTableFile.getTrackArtist())) {
      // Tag values win over the file name; each value passes through
      // replaceFeaturingAndFilteredWordsInString before reaching the search field.
      getArtistSearchField().setText(replaceFeaturingAndFilteredWordsInString(selectedTableFile.getTrackArtist()));
      artistSetted = true;
    }
    //check if there are values in title field, then set the values in the input
    if (StringUtils.isNotEmpty(selectedTableFile.getTitle())) {
      getSongSearchField().setText(replaceFeaturingAndFilteredWordsInString(selectedTableFile.getTitle()));
      titleSetted = true;
    }

    // The file name is parsed only when at least one tag value was empty, and its values fill only
    // the fields still unset.
    if (!artistSetted || !titleSetted) {
      Matcher trackArtistSongnameMatcher = trackArtistSongnamePattern.matcher(filename);

      String regexArtist = null;
      String regexTitle = null;

      //check if filename contains pattern to separate artist and title and get groups values
      if (trackArtistSongnameMatcher.matches()) {
        regexArtist = trackArtistSongnameMatcher.group("artist");
        regexTitle = trackArtistSongnameMatcher.group("title");
      } else {
        Matcher artistSongnameMatcher = artistSongnamePattern.matcher(filename);
        if (artistSongnameMatcher.matches()) {
          regexArtist = artistSongnameMatcher.group("artist");
          regexTitle = artistSongnameMatcher.group("title");
        }
      }

      //check if regex values are getting used
      if (!artistSetted && StringUtils.isNotEmpty(regexArtist)) {
        getArtistSearchField().setText(replaceFeaturingAndFilteredWordsInString(regexArtist));
        artistSetted = true;
      }
      if (!titleSetted && StringUtils.isNotEmpty(regexTitle)) {
        getSongSearchField().setText(replaceFeaturingAndFilteredWordsInString(regexTitle));
        titleSetted = true;
      }
    }

    if (!artistSetted || !titleSetted) {
      //fall back to the filename for the artist search field
      if (!artistSetted) {
        // Last resort: the artist field gets the whole file name with every ".mp3" removed, so
        // "track01.mp3" becomes "track01".
        getArtistSearchField().setText(filename.replace(".mp3", ""));
      }
      if (!titleSetted) {
        // The search fields are shared controls, so clearing the title keeps a previously selected
        // file's title from remaining.
        getSongSearchField().setText("");
      }
    }
  }
}

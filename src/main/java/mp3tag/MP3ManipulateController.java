/*
 * JavaFX controller for the dialog that trims seconds from the start and end of the track held by
 * the shared ManipulateAudio, which it reads from Main during initialize. When either seconds
 * field loses focus, the controller checks that the two values together do not exceed the track
 * length. It then converts them to byte offsets and has ManipulateAudio rebuild its temporary
 * file. After that it refreshes the size and length labels and rebuilds the media player on the
 * new file. The preview buttons toggle playback of the first or last ten seconds, OK reapplies the
 * current offsets and saves, and Cancel only closes the window.
 */
package mp3tag;

import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.stage.Stage;
import javafx.util.Duration;

import mp3tag.manipulateAudio.ManipulateAudio;
import mp3tag.property.IPropertyHandler;
import mp3tag.property.PropertyFileHandler;

public class MP3ManipulateController implements Initializable {

    @FXML
    private Button okButton;
    @FXML
    private Button cancelButton;
    @FXML
    private Button playButtonBegin;
    @FXML
    private Button playButtonEnd;

    @FXML
    private TextField removeFromBegin;
    @FXML
    private TextField removeFromEnd;

    @FXML
    private Label kilobytes;
    @FXML
    private Label time;
    @FXML
    private Label secondWarning;

    private ManipulateAudio manipulateAudio;
    private IPropertyHandler propertyHandler;
    private MediaPlayer mediaPlayer;
    private Mp3File mp3File;

    /**
     * Byte offsets handed to makeManipulation. They start as the fields' initial integer text and,
     * after an accepted edit, hold seconds times bytesPerSeconds.
     */
    private float start;
    private float end;

    /**
     * Per-button toggle state: true while that button's preview is playing, when the button shows
     * the stop symbol.
     */
    private boolean playBegin = false;
    private boolean playEnd = false;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        this.manipulateAudio     = Main.getInstance().getManipulateAudio();
        // Integer.parseInt throws NumberFormatException unless the fields' initial text is a plain
        // integer.
        this.start               = Integer.parseInt(removeFromBegin.getText());
        this.end                 = Integer.parseInt(removeFromEnd.getText());
        this.mp3File             = this.manipulateAudio.getMp3File();
        // Computed once here and captured by both focus listeners, so later edits always scale
        // with this rate.
        long bytesPerSeconds     = this.manipulateAudio.calculateBytesPerSeconds();
        this.time.setText(this.manipulateAudio.getLengthFormatted());
        this.propertyHandler = PropertyFileHandler.getInstance();
        this.initMediaPlayer(this.manipulateAudio.getTemporaryFileHandler().getTemporaryFile());
        // The Language property picks the locale, so the decimal separator the formatter accepts
        // follows the configured language.
        Locale locale = new Locale(propertyHandler.getProperty("Language"));
        DecimalFormat format = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(locale));
        // Only accept input that parses completely as a decimal number
        TextFormatter<String> textFormatter = new TextFormatter<>(c -> {
            // An empty field is allowed so the user can clear it; stringToFloat later reads it as
            // 0.
            if ( c.getControlNewText().isEmpty() ) {
                return c;
            }

            ParsePosition parsePosition = new ParsePosition( 0 );
            Object object = format.parse( c.getControlNewText(), parsePosition );

            // Returning null vetoes the edit. A partial parse such as "2.5x" stops at index 3,
            // which is less than 4, so that text is rejected.
            if ( object == null || parsePosition.getIndex() < c.getControlNewText().length() ) {
                return null;
            }
            else {
                return c;
            }

        });
        removeFromBegin.setTextFormatter(textFormatter);
        // A second TextFormatter shares the same filter, because JavaFX refuses to attach one
        // formatter instance to two controls.
        removeFromEnd.setTextFormatter(new TextFormatter<>(textFormatter.getFilter()));
        // Fires on focus loss (newValue false). For example, at 16000 bytes per second a begin
        // value of "2,5" gives start = 40000.
        removeFromBegin.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if(!newValue) {
                if(this.validateStartEnd(removeFromBegin.getText(), removeFromEnd.getText())) {
                     this.start = bytesPerSeconds * this.stringToFloat(removeFromBegin.getText());
                    this.end = bytesPerSeconds * this.stringToFloat(removeFromEnd.getText());
                    // makeManipulation must run before the labels are read, since kilobytes and
                    // the formatted length come from the rebuilt result.
                    this.manipulateAudio.makeManipulation(this.start, this.end);
                    this.kilobytes.setText(String.valueOf(this.manipulateAudio.getKilobytes()) + " KB");
                    this.time.setText(this.manipulateAudio.getLengthFormatted());
                    // The player is rebuilt because the temporary file's contents have just
                    // changed.
                    this.initMediaPlayer(this.manipulateAudio.getTemporaryFileHandler().getTemporaryFile());
                }
            }
        });
        removeFromEnd.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if(!newValue) {
                if(this.validateStartEnd(removeFromBegin.getText(), removeFromEnd.getText())) {
                    this.start = bytesPerSeconds * this.stringToFloat(removeFromBegin.getText());
                    this.end = bytesPerSeconds * this.stringToFloat(removeFromEnd.getText());
                    this.manipulateAudio.makeManipulation(this.start, this.end);
                    this.kilobytes.setText(String.valueOf(this.manipulateAudio.getKilobytes()) + " KB");
                    this.time.setText(this.manipulateAudio.getLengthFormatted());
                    this.initMediaPlayer(this.manipulateAudio.getTemporaryFileHandler().getTemporaryFile());
                }
            }
        });
    }

    /**
     * Shows the warning label and returns false when the two trims exceed the track. For a 180 s
     * track, 100 + 90 = 190 is rejected, while 100 + 80 passes and hides the label again.
     */
    private boolean validateStartEnd(String start, String end) {
        if( (this.stringToFloat(start) + this.stringToFloat(end)) > this.mp3File.getLengthInSeconds() ) {
            this.secondWarning.setVisible(true);
            return false;
        }

        this.secondWarning.setVisible(false);
        return true;
    }

    /**
     * Accepts either a comma or a dot as the separator, so "2,5" becomes 2.5. An emptied field
     * counts as 0.
     */
    private Float stringToFloat(String string) {
        String valueStr = string.isEmpty() ? "0" : string.replace(',', '.');
        return Float.parseFloat(valueStr);
    }

    /**
     * Stops playback, then applies the last accepted start/end before saving. If no edit was ever
     * accepted, those are still the initial field values.
     */
    public void customizeOkAction(ActionEvent actionEvent) {
        this.mediaPlayer.stop();
        this.manipulateAudio.makeManipulation(this.start, this.end);
        this.manipulateAudio.saveFile();

        Stage stage = (Stage) okButton.getScene().getWindow();
        stage.close();
    }

    public void customizeCancelAction(ActionEvent actionEvent) {
        this.mediaPlayer.stop();

        Stage stage = (Stage) cancelButton.getScene().getWindow();
        stage.close();
    }

    /**
     * Previews the first 10000 ms of the current temporary file; a second press stops it and
     * restores the play symbol.
     */
    public void playFromBegin(ActionEvent actionEvent) {
        if(!this.playBegin) {
            this.playBegin = true;
            this.playButtonBegin.setText("\u25A0");
            this.mediaPlayer.setStartTime(Duration.millis(0));
            this.mediaPlayer.setStopTime(Duration.millis(10000));

            this.mediaPlayer.play();
        } else {
            this.playButtonBegin.setText("\u25B6");
            this.playBegin = false;

            this.mediaPlayer.stop();
        }
    }

    public void playFromEnd(ActionEvent actionEvent) {
        if(!this.playEnd) {
            this.playEnd = true;
            this.playButtonEnd.setText("\u25A0");
            // The end preview plays the last 10 seconds of the trimmed length.
            this.mediaPlayer.setStartTime(Duration.seconds(manipulateAudio.getMp3FileLengthSeconds()-10));
            this.mediaPlayer.setStopTime(Duration.seconds(manipulateAudio.getMp3FileLengthSeconds()));

            this.mediaPlayer.play();
        } else {
            this.playButtonEnd.setText("\u25B6");
            this.playEnd = false;

            this.mediaPlayer.stop();
        }
    }

    public void setSecondsAutomatically(ActionEvent actionEvent) {
        System.out.println("setSecondsAutomatically");
    }

    /**
     * Builds a new player on every call, since each Media is bound to one file URI, and disposes the
     * previous one. End of media resets only the end-preview button.
     */
    private void initMediaPlayer(File currentFile) {
        // The previous player is disposed to release its native media resources before it is
        // replaced.
        if(this.mediaPlayer != null) {
            this.mediaPlayer.dispose();
        }
        Media media = new Media(currentFile.toURI().toASCIIString());
        this.mediaPlayer = new MediaPlayer(media);
        this.mediaPlayer.setOnEndOfMedia(() -> {
            this.playButtonEnd.setText("\u25B6");
            this.playEnd = false;
        });
    }
}

/*
 * Lets the user pick one lyric from a list of search results in a modal JavaFX dialog, and defines
 * the search and load steps that each lyric source subclass must supply. A caller first gets
 * results from findSongs, passes them to createChooseWindow, and can then fetch the full text with
 * loadLyric on the chosen result. The JSON and XML readers inherited from AbstractJsonHandler are
 * used by the subclasses for their requests. New lyrics are posted through PostLyric.
 */
package mp3tag.lyricManager;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Dialog;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;

import mp3tag.AbstractJsonHandler;
import mp3tag.dialogHandler.StaticAlertHandler;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractLyricManager extends AbstractJsonHandler{
    /**
     * Supplies every dialog title, header, button label and error text, so all the keys used below
     * must exist in it.
     */
    private ResourceBundle bundle;
    private Logger logger = Logger.getLogger(AbstractLyricManager.class);

    public AbstractLyricManager(ResourceBundle bundle){
        this.bundle = bundle;
    }

    /**
     * May return null instead of an empty list when there is nothing to search for or nothing was
     * found.
     */
    public abstract List<LyricResult> findSongs(String artist, String song) throws IOException, NoSuchAlgorithmException;

    /**
     * Blocks until the dialog closes and returns the selected result only when the OK button was
     * pressed. The other button, closing the window and an empty list all give null. An empty list
     * shows an error alert instead of the dialog. A null list is not handled.
     */
    public LyricResult createChooseWindow(List<LyricResult> lyricResults) {
        if(!lyricResults.isEmpty()) {
            logger.info("Show lyric choose windows");
            // Create the custom dialog.
            Dialog<LyricResult> dialog = new Dialog<>();
            dialog.setTitle(bundle.getString("lyrics.select"));
            dialog.setHeaderText(bundle.getString("lyrics.choose"));
            ImageView imageView = new ImageView(
                    this.getClass().getResource("/images/icon_logo.png").toString());
            imageView.setFitHeight(50);
            imageView.setPreserveRatio(true);
            dialog.setGraphic(imageView);

            VBox vBox = new VBox();
            // The choice box is built from the same list in the same order, so a selected index
            // also indexes lyricResults in the listener below.
            final ChoiceBox<LyricResult> lyricsChoose = new ChoiceBox<>(FXCollections.observableArrayList(lyricResults));
            lyricsChoose.setPrefWidth(280);
            // Preselects the first result and shows its preview, so OK without any change returns
            // element 0.
            lyricsChoose.setValue(lyricResults.get(0));
            TextFlow songSnippet = new TextFlow(getText(lyricResults.get(0).getLyric()));
            songSnippet.setTextAlignment(TextAlignment.CENTER);
            songSnippet.setLineSpacing(2.0);
            lyricsChoose.getSelectionModel().selectedIndexProperty()
                    .addListener((observable, oldValue, newValue) -> {
                        // Clears the old preview before adding the new one, so only one snippet is
                        // shown at a time.
                        songSnippet.getChildren().clear();
                        songSnippet.getChildren().add(getText(lyricResults.get(newValue.intValue()).getLyric()));
                    });
            vBox.getChildren().addAll(lyricsChoose, songSnippet);
            dialog.getDialogPane().setContent(vBox);

            // Set the button types.
            ButtonType ok = new ButtonType(bundle.getString("lyricManager.lyrics.okButton"), ButtonBar.ButtonData.OK_DONE);
            ButtonType newLyric = new ButtonType(bundle.getString("lyricManager.lyrics.newLyric"), ButtonBar.ButtonData.CANCEL_CLOSE);
            List<ButtonType> buttonTypes = new ArrayList<>();
            buttonTypes.add(ok);
            buttonTypes.add(newLyric);
            // Removes any button types already on the pane, so only these two buttons remain.
            dialog.getDialogPane().getButtonTypes().clear();
            dialog.getDialogPane().getButtonTypes().addAll(buttonTypes);

            // Return the chosen lyric when the ok button is clicked.
            dialog.setResultConverter(dialogButton -> {
                if (dialogButton == ok) {
                    return lyricsChoose.getValue();
                }
                return null;
            });

            Optional<LyricResult> result = dialog.showAndWait();
            logger.info("User choose lyric " + result);
            return result.orElse(null);
        }else{
            logger.info("No lyric found. Show custom edit windows");
            StaticAlertHandler.createAlert(Alert.AlertType.ERROR,bundle.getString("lyricManager.noLyricFound.header"),
                    bundle.getString("lyricManager.noLyricFound.content"));
            return null;
        }
    }

    @NotNull
    private Text getText(String lyric) {
        Text songText = new Text(lyric+"...");
        songText.setFill(Color.GRAY);
        songText.setFont(Font.font("Helvetica"));
        return songText;
    }

    public abstract String loadLyric(LyricResult lyricResult) throws IOException;

    /**
     * Posts the lyric straight away and passes any failure on to the caller.
     */
    public static void addLyricsToDatabase(String artist, String song, String lyric) throws Exception {
        PostLyric.sendLyricData(artist,song, lyric);
    }

}

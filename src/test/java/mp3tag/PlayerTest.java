/*
 * Covers the playback controls, removing a row through its context menu, playing on double click
 * and cutting seconds off a file. Most checks wait on the time label, which reads played / total,
 * e.g. "0:06 / 0:12" for the 12-second file.
 */
package mp3tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.nio.file.Files;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaPlayer.Status;

import org.junit.jupiter.api.Test;

/** The player, the row context menu and double click, and cutting audio. */
class PlayerTest extends AppTestBase {
    private static final String SONG = "Another - Song.mp3";

    @Override
    protected void prepare() throws Exception {
        super.prepare();
        mp3(SONG, "Another", "Song");
        // Volume 40 with SetVolume on gives players a volume of 0.4; with SetVolume off, as in
        // doubleClickPlays, the volume stays 1.0.
        setProperties("Volume", "40", "SetVolume", "true");
    }

    private String time() {
        return lookup("#musicPlayerPlayTime").<Label>query().getText();
    }

    @Test
    void playerButtonsSliderAndTimeLabel() throws Exception {
        MediaPlayer player = player();
        assertEquals(0.4, player.getVolume(), 0.001);
        assertEquals("0:00 / 0:12", time());
        Button pause = lookup("#musicPlayerPause").query();
        // Pausing as soon as playback starts keeps the positions shown after the following buttons
        // from moving on.
        interact(() -> player.statusProperty().addListener((o, old, status) -> {
            if (status == Status.PLAYING) {
                pause.fire();
            }
        }));
        clickOn("#musicPlayerPlay");
        waitUntil(() -> player.getStatus() == Status.PAUSED);
        clickOn("#musicPlayerForward");
        waitUntil(() -> time().startsWith("0:1"));
        clickOn("#musicPlayerBackward");
        waitUntil(() -> time().startsWith("0:0"));
        // The click lands in the middle of the slider, which seeks to half of 12 seconds.
        clickOn("#musicPlayerPosition");
        waitUntil(() -> time().equals("0:06 / 0:12"));
        clickOn("#musicPlayerStop");
        waitUntil(() -> player.getStatus() == Status.STOPPED && time().equals("0:00 / 0:12"));
    }

    @Test
    void rowContextMenuRemovesTheRowAndSaveThenTouchesNoRemovedFile() throws Exception {
        rightClickOn(SONG).clickOn(text("contextMenu.remove"));
        waitUntil(() -> table().getItems().size() == 1);
        clickOn(NEON).clickOn("#songFin").push(KeyCode.CONTROL, KeyCode.A).write("Kept").clickOn("#saveMp3TagsBtn");
        waitUntil(() -> new File(MUSIC, "The Examples - Kept.mp3").exists());
        assertTrue(new File(MUSIC, SONG).exists());
    }

    @Test
    void doubleClickPlays() throws Exception {
        setProperties("SetVolume", "false");
        doubleClickOn(NEON);
        waitUntil(() -> !time().startsWith("0:00"));
        assertEquals(1.0, player().getVolume());
    }

    @Test
    void cutAudioRemovesTheCorrectedSecondsAndTheTagsSaveIntoTheShorterFile() throws Exception {
        File file = new File(MUSIC, NEON);
        long size = file.length();
        clickOn(NEON).clickOn("#customizeButton");
        clickOn("#removeFromBegin").push(KeyCode.CONTROL, KeyCode.A).write("2").push(KeyCode.TAB);
        assertEquals("0:10", lookup("#time").<Label>query().getText());
        // One second is size / 12 bytes, and the label shows two seconds in KB to one decimal. For
        // example, size 120000 gives 20000 bytes; 20000 / 102.4 = 195.3, rounded to 195, so the
        // label reads 19.5 KB.
        assertEquals(Math.round(2 * (size / 12) / 102.4) / 10f + " KB", lookup("#kilobytes").<Label>query().getText());
        // 2 + 11 seconds exceed the 12-second length, so the warning shows.
        clickOn("#removeFromEnd").push(KeyCode.CONTROL, KeyCode.A).write("11").push(KeyCode.TAB);
        assertTrue(lookup("#secondWarning").query().isVisible());
        clickOn("#removeFromBegin").push(KeyCode.CONTROL, KeyCode.A).write("3").push(KeyCode.TAB);
        // With "1x" the time is 0:08, that is 12 - 3 - 1, so the letter is ignored.
        clickOn("#removeFromEnd").push(KeyCode.CONTROL, KeyCode.A).write("1x").push(KeyCode.TAB);
        assertEquals("0:08", lookup("#time").<Label>query().getText());
        // An emptied field counts as zero: 12 - 3 = 9 seconds.
        clickOn("#removeFromEnd").push(KeyCode.CONTROL, KeyCode.A).push(KeyCode.BACK_SPACE).push(KeyCode.TAB);
        assertEquals("0:09", lookup("#time").<Label>query().getText());
        clickOn("#okButton");
        // The file loses exactly three seconds of bytes, e.g. 120000 - 3 × 10000 = 90000.
        waitUntil(() -> file.length() == size - 3 * (size / 12));
        clickOn("#songFin").push(KeyCode.CONTROL, KeyCode.A).write("Short").clickOn("#saveMp3TagsBtn");
        File saved = new File(MUSIC, "The Examples - Short.mp3");
        waitUntil(() -> saved.exists() && !table().getSelectionModel().getSelectedItem().isChanged());
        assertEquals("Short", new Mp3File(saved).getId3v2Tag().getTitle());
        // Staying more than one second short of the original shows that the tags were saved into
        // the cut audio, not onto the old length.
        assertTrue(saved.length() < size - size / 12);
    }

    @Test
    void cutAudioOfAFileNoLongerReadableLeavesTheWindowUsable() throws Exception {
        clickOn(SONG);
        // The file turns unreadable after it is selected, so the cut dialog opens on bad audio;
        // the blocking rectangle must not be left showing.
        Files.writeString(new File(MUSIC, SONG).toPath(), "no audio ".repeat(100));
        clickOn("#customizeButton");
        assertFalse(lookup("#blockRectangle").query().isVisible());
    }
}

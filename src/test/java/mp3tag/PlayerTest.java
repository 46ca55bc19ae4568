package mp3tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaPlayer.Status;

import org.apache.commons.lang.reflect.FieldUtils;
import org.junit.jupiter.api.Test;

/** The player, the row context menu and double click, and cutting audio. */
class PlayerTest extends AppTestBase {
    private static final String NEON = "The Examples - Neon Lights.mp3", SONG = "Another - Song.mp3";

    @Override
    protected void prepare() throws Exception {
        super.prepare();
        mp3(SONG, "Another", "Song");
        setProperties("Volume", "40", "SetVolume", "true");
    }

    private static MediaPlayer player() throws Exception {
        Object controller = FieldUtils.readField(Main.getInstance(), "ctrl", true);
        return (MediaPlayer) FieldUtils.readField(FieldUtils.readField(controller, "mediaController", true), "mediaPlayer", true);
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
        clickOn("#musicPlayerPosition");
        waitUntil(() -> time().equals("0:06 / 0:12"));
        clickOn("#musicPlayerStop");
        waitUntil(() -> player.getStatus() == Status.STOPPED && time().equals("0:00 / 0:12"));
    }

    @Test
    void rowContextMenuRemovesAndDoubleClickPlays() throws Exception {
        rightClickOn(SONG).clickOn(text("contextMenu.remove"));
        waitUntil(() -> table().getItems().size() == 1);
        setProperties("SetVolume", "false");
        doubleClickOn(NEON);
        waitUntil(() -> !time().startsWith("0:00"));
        assertEquals(1.0, player().getVolume());
    }

    @Test
    void savingReleasesAndReloadsThePlayedFile() throws Exception {
        clickOn(NEON).clickOn("#musicPlayerPlay");
        MediaPlayer played = player();
        clickOn("#songFin").push(KeyCode.CONTROL, KeyCode.A).write("Reloaded").push(KeyCode.CONTROL, KeyCode.S);
        waitUntil(() -> player() != null && player() != played);
        assertEquals(Status.DISPOSED, played.getStatus());
        assertTrue(player().getMedia().getSource().endsWith("Reloaded.mp3"));
    }

    @Test
    void cutAudioRemovesTheSecondsFromTheStart() throws Exception {
        File file = new File(MUSIC, NEON);
        long size = file.length();
        clickOn(NEON).clickOn("#customizeButton");
        clickOn("#removeFromBegin").push(KeyCode.CONTROL, KeyCode.A).write("2").push(KeyCode.TAB);
        assertEquals("0:10", lookup("#time").<Label>query().getText());
        assertEquals(Math.round(2 * (size / 12) / 102.4) / 10f + " KB", lookup("#kilobytes").<Label>query().getText());
        clickOn("#removeFromEnd").push(KeyCode.CONTROL, KeyCode.A).write("11").push(KeyCode.TAB);
        assertTrue(lookup("#secondWarning").query().isVisible());
        clickOn("#okButton");
        waitUntil(() -> file.length() == size - 2 * (size / 12));
    }
}

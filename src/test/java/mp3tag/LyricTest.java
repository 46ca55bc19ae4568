/*
 * Drives the lyric dialog through the search button. Answering Yes fetches an online lyric that is
 * confirmed in the lyric manager, and answering No opens an empty text area. The server log, read
 * from an offset noted before each action, shows whether an upload happened.
 */
package mp3tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

/** Lyrics searched online or typed in, approved, written into the ID3v2 tag and uploaded. */
class LyricTest extends AppTestBase {
    private static final String UPLOAD = "POST http://www.tagservice.example/mp3tagsfortracks/lyricsHandler/ -> 200";

    /**
     * Both answers end in the same dialog with a text area, so callers can wait for it and then
     * type or just press OK.
     */
    private void answerAndConfirm(String button) throws Exception {
        clickOn("#searchLyricBtn").clickOn(button);
        if (button.equals("Yes")) {
            waitUntil(() -> lookup(text("lyricManager.lyrics.okButton")).tryQuery().isPresent());
            clickOn(text("lyricManager.lyrics.okButton"));
        }
        waitUntil(() -> lookup(".dialog-pane .text-area").tryQuery().isPresent());
    }

    /**
     * Read from the first row's in-memory tag wrapper, so it reflects the approval before anything
     * is saved to disk.
     */
    private String lyric() {
        return table().getItems().get(0).getId3Wrapper().getId3v2Tag().getLyrics();
    }

    @Test
    void onlineLyricIsChosenApprovedWrittenAndUploaded() throws Exception {
        int start = serverLog().length();
        answerAndConfirm("Yes");
        clickOn("OK");
        assertEquals("Neon lights on an empty street\nwe drive until the morning comes\nneon lights, neon lights", lyric());
        assertTrue(table().getItems().get(0).isChanged());
        waitUntil(() -> serverLog().substring(start).contains(UPLOAD));
    }

    @Test
    void typedLyricIsUploadedAndLaterFoundWithoutUploadingAgain() throws Exception {
        // A unique title keeps lyrics uploaded by earlier tests from being found for this song.
        String song = "Typed " + System.nanoTime();
        interact(() -> lookup("#song").queryAs(TextField.class).setText(song));
        int start = serverLog().length();
        answerAndConfirm("No");
        clickOn(".dialog-pane .text-area").write("la la").clickOn("OK");
        assertEquals("la la", lyric());
        waitUntil(() -> serverLog().substring(start).contains(UPLOAD));
        answerAndConfirm("Yes");
        assertEquals("la la", lookup(".dialog-pane .text-area").queryAs(TextArea.class).getText());
        clickOn("OK");
        // The pause lets a late duplicate reach the log; equal first and last positions then mean
        // exactly one upload after start.
        sleep(1000);
        assertEquals(serverLog().indexOf(UPLOAD, start), serverLog().lastIndexOf(UPLOAD));
    }

    @Test
    void emptyLyricIsStoredAsSpaceAndNotUploaded() throws Exception {
        int start = serverLog().length();
        answerAndConfirm("No");
        clickOn("OK");
        assertEquals(" ", lyric());
        sleep(1000);
        assertFalse(serverLog().substring(start).contains(UPLOAD));
    }
}

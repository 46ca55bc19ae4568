/*
 * Checks the calls made at start and from the Help menu against the server log. prepare notes the
 * log length so that log() shows only this test's requests, and the prefix of the test name picks
 * the settings. Old dates make the start check for an update and fetch a message, and developer
 * mode turns off usage data.
 */
package mp3tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import javafx.scene.control.DialogPane;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;

/** Contact form, update check, messages and usage data through the replacement server. */
class OnlineStartTest extends AppTestBase {
    private int logStart;

    @Override
    protected void prepare() throws Exception {
        super.prepare();
        logStart = serverLog().length();
        if (test.startsWith("oldDates")) {
            setProperties("LastUpdateCheck", "2000-01-01", "lastMessageDate", "2000-01-01 00:00:00");
        }
        if (test.startsWith("developerMode")) {
            setProperties("DeveloperMode", "true");
        }
    }

    private String log() throws Exception {
        return serverLog().substring(logStart);
    }

    @Test
    void oldDatesShowUpdateAndMessageAtStartAndUsageDataIsPosted() throws Exception {
        waitUntil(() -> lookup(".web-view").tryQuery().isPresent() && lookup(text("update.download")).tryQuery().isPresent());
        // String.valueOf turns a dialog without content text into "null" instead of failing on
        // contains.
        assertTrue(lookup(node -> node instanceof DialogPane pane && String.valueOf(pane.getContentText()).contains("Faster lyric search"))
                .tryQuery().isPresent());
        assertEquals(LocalDate.now().toString(), PROPERTIES.getProperty("LastUpdateCheck"));
        // The message date moves away from the old value once the message has been fetched.
        assertNotEquals("2000-01-01 00:00:00", PROPERTIES.getProperty("lastMessageDate"));
        waitUntil(() -> log().contains("POST http://www.apihost.example/tagapp/userAnalyzer/ -> 200"));
    }

    @Test
    void developerModeSendsNoUsageDataAndMenuChecksForUpdates() throws Exception {
        clickOn(text("menu.help")).clickOn(text("menu.update"));
        waitUntil(() -> lookup(text("update.download")).tryQuery().isPresent());
        assertFalse(log().contains("userAnalyzer"));
    }

    @Test
    void contactFormIsPosted() throws Exception {
        clickOn(text("menu.help")).clickOn(text("menu.contact"));
        // Name, email, subject and text are filled in tab order; the post is logged with status
        // 200 only when all four arrive.
        clickOn(".dialog-pane .text-field").write("A").type(KeyCode.TAB).write("a@b.c").type(KeyCode.TAB).write("S")
                .type(KeyCode.TAB).write("T").clickOn("OK");
        waitUntil(() -> log().contains("POST https://api.example/mp3tagsfortracks/api/v1/support/contact -> 200"));
    }
}

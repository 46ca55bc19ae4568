/*
 * Checks folder loading end to end: files that cannot be read as MP3 stay out of the table and are
 * named together in one dialog. A refresh with nothing unsaved reloads at once, and a refresh
 * after an unsaved edit asks first, keeping the rows and the edit when the answer is no.
 */
package mp3tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javafx.scene.Node;
import javafx.scene.control.DialogPane;

import org.junit.jupiter.api.Test;

class FolderTest extends AppTestBase {
    @Override
    protected void prepare() throws Exception {
        mp3("A One.mp3", "A", "One");
        mp3("B Two.mp3", "B", "Two");
        // The test expects both upper-case .MP3 files in the error dialog: one holds 1200 bytes of
        // text, the other seven.
        Files.writeString(new File(MUSIC, "broken.MP3").toPath(), "no mp3 here ".repeat(100));
        Files.writeString(new File(MUSIC, "bad.MP3").toPath(), "garbage");
    }

    @Test
    void folderFillsTableListsUnreadableFilesAndRefreshAsksFirst() throws Exception {
        waitUntil(() -> lookup(".dialog-pane").tryQuery().isPresent());
        assertEquals(1, lookup(".dialog-pane").queryAll().size());
        String content = lookup(".dialog-pane").queryAs(DialogPane.class).getContentText();
        assertTrue(content.contains("broken.MP3") && content.contains("bad.MP3"));
        assertEquals(2, table().getItems().size());
        clickOn("OK");
        new File(MUSIC, "broken.MP3").delete();
        new File(MUSIC, "bad.MP3").delete();
        mp3("C Three.mp3", "C", "Three");
        clickOn("#refreshMp3Table");
        assertEquals(3, table().getItems().size());
        // Selecting another row after typing leaves the first row with an unsaved change, and that
        // change is what makes the next refresh ask.
        clickOn("A One.mp3").clickOn("#songFin").write("X").clickOn("B Two.mp3");
        mp3("D Four.mp3", "D", "Four");
        clickOn("#refreshMp3Table").clickOn(text("information.refreshFiles.button.no"));
        assertEquals(3, table().getItems().size());
        assertTrue(table().getItems().get(0).isChanged());
        clickOn("#refreshMp3Table").clickOn(lookup(".dialog-pane").lookup(text("information.refreshFiles.button.yes")).<Node>query());
        assertEquals(4, table().getItems().size());
    }
}

/*
 * Tests saving by reading the results back from disk with tag(). tag() gives null while a file is
 * missing or unreadable, so waitUntil can poll through a rename. The replacement character is set
 * to "+" so that a slash in an artist shows up as that character in the new file name.
 */
package mp3tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.util.function.Function;

import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaPlayer.Status;

import org.junit.jupiter.api.Test;

/** Saving edited tags: one file (released from and reloaded into the player), save all, several selected files and the extended tag editor. */
class SaveTest extends AppTestBase {
    private static final String SONG = "Another - Song.mp3";

    @Override
    protected void prepare() throws Exception {
        super.prepare();
        mp3(SONG, "Another", "Song");
        setProperties("filenameReplacementCharacter", "+");
    }

    /**
     * Ctrl+A comes first so that typing replaces the field's text instead of adding to it.
     */
    private void edit(String field, String text) {
        clickOn(field).push(KeyCode.CONTROL, KeyCode.A).write(text);
    }

    private static String tag(String name, Function<ID3v2, String> field) {
        try {
            // Any exception gives null, including the failure of field.apply on a file without an
            // ID3v2 tag.
            return field.apply(new Mp3File(new File(MUSIC, name)).getId3v2Tag());
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    void saveWritesTheTagsRenamesByTheSaveFormatAndReloadsThePlayedFile() throws Exception {
        clickOn(NEON).clickOn("#musicPlayerPlay");
        MediaPlayer played = player();
        edit("#artistFin", "AC/DC");
        edit("#songFin", "Back");
        clickOn("#saveMp3TagsBtn");
        // AC/DC gives AC+DC - Back.mp3. The wait also needs a new player, meaning the played file
        // was released and the renamed one reloaded.
        waitUntil(() -> "Back".equals(tag("AC+DC - Back.mp3", ID3v2::getTitle)) && player() != null && player() != played);
        assertEquals("AC/DC", tag("AC+DC - Back.mp3", ID3v2::getArtist));
        assertFalse(new File(MUSIC, NEON).exists());
        // The old player is disposed, not just stopped.
        assertEquals(Status.DISPOSED, played.getStatus());
        assertTrue(player().getMedia().getSource().endsWith("Back.mp3"));
    }

    @Test
    void aSaveOntoAnotherFilesNameWarnsAndReportsNoSuccess() throws Exception {
        clickOn(NEON);
        // Artist and title now name the existing Another - Song.mp3, so the save must stop with a
        // warning instead of overwriting that file.
        edit("#artistFin", "Another");
        edit("#songFin", "Song");
        clickOn("#saveMp3TagsBtn");
        waitUntil(() -> lookup(".dialog-pane.warning").tryQuery().isPresent());
        // No success notification appears, and the original file keeps its name.
        assertTrue(lookup(text("notification.saveSong.title")).tryQuery().isEmpty());
        assertTrue(new File(MUSIC, NEON).exists());
    }

    @Test
    void saveAllSavesEveryEditedFile() throws Exception {
        clickOn(SONG);
        edit("#albumFin", "First");
        clickOn(NEON);
        edit("#albumFin", "Second");
        clickOn("#saveAllBtn");
        waitUntil(() -> "First".equals(tag(SONG, ID3v2::getAlbum)) && "Second".equals(tag(NEON, ID3v2::getAlbum)));
    }

    @Test
    void severalSelectedFilesGetTheFieldsTheyShareButNotThePlaceholder() throws Exception {
        clickOn(SONG).press(KeyCode.CONTROL).clickOn(NEON).release(KeyCode.CONTROL);
        // The two titles differ, so the title field shows the placeholder for mixed values.
        assertEquals(Controller.PLACEHOLDER_FOR_DIFFERENT_TAGS, lookup("#songFin").<TextField>query().getText());
        edit("#albumFin", "Shared");
        // Scoped to menu items so that the menu entry, not another node with the same label, is
        // clicked.
        clickOn(text("menu.file")).clickOn(lookup(".menu-item").lookup(text("menu.saveAll")).<Node>query());
        waitUntil(() -> "Shared".equals(tag(SONG, ID3v2::getAlbum)) && "Shared".equals(tag(NEON, ID3v2::getAlbum)));
        // The untouched placeholder title is not written: each file keeps its own title.
        assertEquals("Song", tag(SONG, ID3v2::getTitle));
        assertEquals("Neon Lights", tag(NEON, ID3v2::getTitle));
    }

    @Test
    void extendedTagEditorSetsAndClearsAValueInTheRowAndTheSavedFile() throws Exception {
        clickOn(NEON).clickOn("#extendedTagEditor");
        // The first text field of the dialog holds the composer, as the assertions below show.
        clickOn(lookup(".dialog-pane .text-field").<Node>query()).write("Bach").clickOn("OK");
        assertTrue(table().getSelectionModel().getSelectedItem().isChanged());
        clickOn("#saveMp3TagsBtn");
        waitUntil(() -> "Bach".equals(tag(NEON, ID3v2::getComposer)) && !table().getSelectionModel().getSelectedItem().isChanged());
        clickOn("#extendedTagEditor").clickOn(lookup(".dialog-pane .text-field").<Node>query())
                .push(KeyCode.CONTROL, KeyCode.A).push(KeyCode.BACK_SPACE).clickOn("OK");
        assertTrue(table().getSelectionModel().getSelectedItem().isChanged());
        clickOn("#saveMp3TagsBtn");
        waitUntil(() -> !table().getSelectionModel().getSelectedItem().isChanged());
        // Clearing the field removes the composer from the saved tag instead of storing an empty
        // text.
        assertNull(tag(NEON, ID3v2::getComposer));
    }
}

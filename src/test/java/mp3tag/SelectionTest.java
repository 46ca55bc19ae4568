/*
 * Checks how the form follows the table selection. An untagged file gets its artist and title from
 * its cleaned file name, and a tagged file fills the tag fields. Two files show their shared
 * values and the placeholder for differing ones, and no selection empties the form and disables
 * saving and searching.
 */
package mp3tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;

class SelectionTest extends AppTestBase {
    @Override
    protected void prepare() throws Exception {
        // Filtered words are separated by ||.
        setProperties("FilteredWords", "(Official Video)||Lyrics");
        // The file has no tags, so artist and title come from its name: the track number, "feat."
        // and the filtered "(Official Video)" drop out, leaving Singer Guest and Song.
        mp3("01 Singer feat. Guest - Song (Official Video).mp3", null, null);
        mp3(NEON, "The Examples", "Neon Lights");
        mp3("The Examples - Other.mp3", "The Examples", "Other");
    }

    @Test
    void selectionFillsOrClearsTheForm() throws Exception {
        clickOn("01 Singer feat. Guest - Song (Official Video).mp3");
        assertEquals("Singer Guest", lookup("#artist").queryTextInputControl().getText());
        assertEquals("Song", lookup("#song").queryTextInputControl().getText());
        clickOn(NEON);
        assertEquals("The Examples", lookup("#artist").queryTextInputControl().getText());
        assertEquals("Neon Lights", lookup("#songFin").queryTextInputControl().getText());
        press(KeyCode.CONTROL).clickOn("The Examples - Other.mp3").release(KeyCode.CONTROL);
        assertEquals("The Examples", lookup("#artistFin").queryTextInputControl().getText());
        assertEquals(Controller.PLACEHOLDER_FOR_DIFFERENT_TAGS, lookup("#songFin").queryTextInputControl().getText());
        interact(() -> table().getSelectionModel().clearSelection());
        assertEquals("", lookup("#artist").queryTextInputControl().getText());
        assertEquals("", lookup("#artistFin").queryTextInputControl().getText());
        assertTrue(lookup("#saveMp3TagsBtn").query().isDisabled() && lookup("#searchBtn").query().isDisabled());
    }
}

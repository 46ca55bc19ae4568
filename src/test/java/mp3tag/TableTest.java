/*
 * Checks that the table's column order is read from and saved to the properties, plus natural
 * sorting by title and the filter field.
 */
package mp3tag;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import javafx.scene.Node;

import javafx.scene.control.TableColumn;
import javafx.scene.input.KeyCode;

import mp3tag.items.Mp3TableFile.Mp3TableFile;

import org.junit.jupiter.api.Test;

class TableTest extends AppTestBase {
    private static final String ORDER = "title|filename|trackArtist|album|albumArtist|track|year|genre";

    @Override
    protected void prepare() throws Exception {
        setProperties("columnOrder", ORDER);
        // The titles are chosen for natural sorting: 007 and 7 tie as numbers, and Track 9 must
        // come before Track 10 even though "1" sorts before "9" as text.
        mp3("a.mp3", "X", "Track 9");
        mp3("b.mp3", "X", "7");
        mp3("c.mp3", "X", "Track 10");
        mp3("d.mp3", "X", "007");
    }

    @Test
    void columnOrderRestoredAndSavedNaturalSortAndFilter() throws Exception {
        assertEquals(ORDER, String.join("|", table().getColumns().stream().map(TableColumn::getId).toList()));
        Node header = from(table()).lookup(text("column.title")).query();
        clickOn(header);
        assertEquals(List.of("007", "7", "Track 9", "Track 10"), table().getItems().stream().map(Mp3TableFile::getTitle).toList());
        clickOn(header);
        assertEquals(List.of("Track 10", "Track 9", "7", "007"), table().getItems().stream().map(Mp3TableFile::getTitle).toList());
        interact(() -> table().getColumns().add(table().getColumns().remove(0)));
        // Moving the first column to the end saves ORDER without its leading "title|" (six
        // characters), followed by "|title".
        assertEquals(ORDER.substring(6) + "|title", PROPERTIES.getProperty("columnOrder"));
        clickOn("#filterSongInput").write("track");
        // The lower-case filter matches Track 9 and Track 10; a set ignores the row order.
        assertEquals(Set.of("c.mp3", "a.mp3"), Set.copyOf(table().getItems().stream().map(Mp3TableFile::getFilename).toList()));
        push(KeyCode.CONTROL, KeyCode.A).type(KeyCode.BACK_SPACE);
        assertEquals(4, table().getItems().size());
    }
}

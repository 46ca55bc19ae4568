/*
 * UI tests of the online tag search against the stub server that AppTestBase sets up. They pick a
 * service tab and an album in the result window, choose among several matching tracks, run express
 * mode, tag two files from one album, and check the alerts for an empty result and for unreachable
 * services.
 */
package mp3tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

import mp3tag.items.Mp3TableFile.Mp3TableFile;

import org.junit.jupiter.api.Test;

/** Online tag search with album window, choice dialog, express mode and its alerts. */
class AlbumSearchTest extends AppTestBase {

    @Override
    protected void prepare() throws Exception {
        super.prepare();
        // Setup depends on the prefix of the test's method name: twoFiles adds a second tagged
        // file, and unreachable moves the HTTPS proxy from the stub port 8089 to port 1 so the
        // service requests cannot reach the stubs.
        if (test.startsWith("twoFiles")) {
            mp3("The Examples - Midnight Road.mp3", "The Examples", "Midnight Road");
        }
        if (test.startsWith("unreachable")) {
            setProperties("httpsProxyPort", "1");
        }
    }

    private void choose(String album) throws Exception {
        // Waits because results arrive after the click; clicking before the node exists would
        // fail.
        waitUntil(() -> lookup(album).tryQuery().isPresent());
        clickOn(album);
    }

    private void search(String artist, String song) {
        // The text fields are changed inside interact so the change runs on the JavaFX thread.
        interact(() -> {
            lookup("#artist").queryAs(TextField.class).setText(artist);
            lookup("#song").queryAs(TextField.class).setText(song);
        });
        clickOn("#searchBtn");
    }

    private String alertHeader() throws Exception {
        waitUntil(() -> lookup(".dialog-pane").tryQuery().isPresent());
        return lookup(".dialog-pane").queryAs(DialogPane.class).getHeaderText();
    }

    @Test
    void albumChosenInTheWindowTagsTheFile() throws Exception {
        // The log length before the click makes the later indexOf skip requests from earlier
        // tests.
        int start = serverLog().length();
        clickOn("#searchBtn");
        choose("Spotify");
        assertTrue(lookup("Deezer").tryQuery().isPresent() && lookup("iTunes").tryQuery().isPresent());
        choose("Night Drive");
        Mp3TableFile file = table().getItems().get(0);
        waitUntil(() -> "Night Drive".equals(file.getAlbum()));
        // List.of with mixed types compares the year, the track number and the changed flag in one
        // assertion.
        assertEquals(List.of("2019", "1", true), List.of(file.getYear(), file.getTrack(), file.isChanged()));
        assertTrue(serverLog().indexOf("GET https://api.spotify.com/v1/albums/302127 -> 200", start) > 0);
    }

    @Test
    void severalMatchingTracksAskWhichOne() throws Exception {
        search("Mira Test", "Harbour Paper Boats");
        choose("Paper Boats");
        waitUntil(() -> lookup(".dialog-pane .combo-box").tryQuery().isPresent());
        // Entries read as track number, artist, title and then the album in parentheses.
        clickOn(".dialog-pane .combo-box").clickOn("2. Mira Test - Paper Boats (Paper Boats)").clickOn("OK");
        Mp3TableFile file = table().getItems().get(0);
        assertEquals(List.of("Paper Boats", "2"), List.of(file.getTitle(), file.getTrack()));
    }

    @Test
    void expressModeTakesTheFirstAlbumWithoutWindow() throws Exception {
        clickOn("#expressMode").clickOn("#searchBtn");
        waitUntil(() -> "Night Drive".equals(table().getItems().get(0).getAlbum()));
        // The absence of a Spotify tab shows that the album window never opened.
        assertFalse(lookup("Spotify").tryQuery().isPresent());
    }

    @Test
    void twoFilesGetTheirTracksOfTheAlbum() throws Exception {
        // Clicking the first row and then pressing Ctrl+A selects both files for one search.
        clickOn(NEON).push(KeyCode.CONTROL, KeyCode.A).clickOn("#searchBtn");
        choose("iTunes");
        choose("Night Drive");
        waitUntil(() -> table().getItems().stream().allMatch(file -> "Night Drive".equals(file.getAlbum())));
        // Each file gets its own track of the album, listed in table order.
        assertEquals(List.of("Midnight Road 2", "Neon Lights 1"),
                table().getItems().stream().map(file -> file.getTitle() + " " + file.getTrack()).toList());
    }

    @Test
    void searchWithoutResultShowsNoAlbumAlert() throws Exception {
        search("Nobody Known", "Silence");
        assertTrue(alertHeader().startsWith(text("error.noalbumfound")));
    }

    @Test
    void unreachableServicesShowSearchErrorAlert() throws Exception {
        clickOn("#searchBtn");
        assertEquals(text("error.searchError"), alertHeader());
    }
}

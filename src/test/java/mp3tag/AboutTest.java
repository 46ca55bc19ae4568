/*
 * Opens Help and then About through the localized menu texts, and expects a dialog whose label
 * shows the version with a leading v.
 */
package mp3tag;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AboutTest extends AppTestBase {
    @Test
    void aboutDialogShowsTheVersion() throws Exception {
        clickOn(text("menu.help")).clickOn(text("menu.about"));
        waitUntil(() -> lookup(node -> node instanceof javafx.scene.control.Label
                && ((javafx.scene.control.Label) node).getText().contains("v" + Main.VERSION_NUMBER)).tryQuery().isPresent());
        assertTrue(lookup(".dialog-pane").tryQuery().isPresent());
    }
}

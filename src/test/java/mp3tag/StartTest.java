/*
 * Starts with German, the dark theme and the first-start wizard set, then checks the window title,
 * theme and language. It also checks how the wizard's choice is applied: English rebuilds the view
 * and clears firstStart, while ticking the box keeps firstStart and the same language keeps the
 * German view.
 */
package mp3tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends AppTestBase {
    @Override
    protected void prepare() throws Exception {
        // Set before super.prepare(), unlike in the other tests, because the checks below expect
        // the start to have used these values.
        setProperties("Language", "de", "Theme", "darkTheme.css", "firstStart", "true");
        super.prepare();
    }

    @Test
    void startsInSavedLanguageAndThemeAndWizardAppliesTheChoice() throws Exception {
        assertTrue(Main.getStage().getTitle().contains("v" + Main.VERSION_NUMBER));
        assertTrue(Main.getStage().getScene().getStylesheets().contains("fxml/darkTheme.css"));
        assertTrue(lookup("Sprache").tryQuery().isPresent());
        waitUntil(() -> lookup(".dialog-pane .choice-box").tryQuery().isPresent());
        clickOn(".dialog-pane .choice-box").clickOn("English").clickOn("OK");
        waitUntil(() -> lookup(text("menu.language")).tryQuery().isPresent());
        assertEquals("Language", text("menu.language"));
        assertEquals("en", PROPERTIES.getProperty("Language"));
        assertEquals("false", PROPERTIES.getProperty("firstStart"));
    }

    @Test
    void wizardTickedKeepsFirstStartAndSameLanguageKeepsTheView() throws Exception {
        waitUntil(() -> lookup(".dialog-pane .check-box").tryQuery().isPresent());
        clickOn(".dialog-pane .check-box").clickOn("OK");
        assertEquals("true", PROPERTIES.getProperty("firstStart"));
        assertEquals("de", PROPERTIES.getProperty("Language"));
        assertTrue(lookup("Sprache").tryQuery().isPresent());
    }
}

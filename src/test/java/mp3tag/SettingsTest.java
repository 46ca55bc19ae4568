/*
 * Checks that the settings tab's controls write their properties at once, along with the proxy
 * dialog's effect and the browser links. Developer mode is on only for the test whose name starts
 * with "settings", and in that mode the log tab shows as the third tab. The other tests run
 * without developer mode and expect two tabs.
 */
package mp3tag;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

import mp3tag.appender.TextAreaAppender;
import mp3tag.property.IPropertyHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The settings tab, the proxy dialog and the website and donate links. */
class SettingsTest extends AppTestBase {

    @Override
    protected void prepare() throws Exception {
        super.prepare();
        setProperties("DeveloperMode", String.valueOf(test.startsWith("settings")), "FilteredWords", "Live||Remix");
    }

    /**
     * Settings persist between tests, so the values changed here are reset after each test,
     * including the JVM proxy port.
     */
    @AfterEach
    void restoreSettings() {
        setProperties("filenameReplacementCharacter", "_", "Volume", "98", "ShowAllAlbumCover", "true", "sendErrorData", "true",
                "FilteredWords", IPropertyHandler.DEFAULT_FILTERED_WORDS, "httpProxyPort", "8089", "proxyPassword", "");
        System.setProperty("http.proxyPort", "8089");
    }

    @Test
    void settingsAreShownAndSaved() throws Exception {
        assertEquals(text("settings.logTab"), lookup("#tabPane").<TabPane>query().getTabs().get(2).getText());
        clickOn(text("tab.settings"));
        // Each row holds a control id, a property key and the value to enter. Null marks a check
        // box whose expected value is the opposite of its current state.
        String[][] fields = {{"#settingReplacementCharacter", "filenameReplacementCharacter", "~"}, {"#volume", "Volume", "55"},
                {"#settingsDefaultFolder", "DefaultFolder", MUSIC.getParent()}, {"#showAllAlbumCover", "ShowAllAlbumCover", null},
                {"#sendErrorDataToServer", "sendErrorData", null}};
        for (String[] field : fields) {
            if (field[2] == null) {
                // The expected value is taken before the click flips the box.
                field[2] = String.valueOf(!lookup(field[0]).<CheckBox>query().isSelected());
                clickOn(field[0]);
            } else {
                // Tab leaves the field, which commits the typed value.
                clickOn(field[0]).push(KeyCode.CONTROL, KeyCode.A).write(field[2]).push(KeyCode.TAB);
            }
            assertEquals(field[2], PROPERTIES.getProperty(field[1]));
        }
        clickOn("#settingsSaveFormat").clickOn("$song - $artist");
        assertEquals("$song - $artist", PROPERTIES.getProperty("SaveFormat"));
        TextArea words = lookup("#settingsFilteredWords").query();
        // The stored Live||Remix shows one word per line.
        assertEquals("Live\nRemix", words.getText());
        // Ctrl+End followed by Enter starts a new line, so Demo is appended with || as the
        // separator.
        clickOn(words).push(KeyCode.CONTROL, KeyCode.END).type(KeyCode.ENTER).write("Demo");
        assertEquals("Live||Remix||Demo", PROPERTIES.getProperty("FilteredWords"));
        interact(() -> lookup("#donateSlider").<Slider>query().setValue(12.7));
        // 12.7 shows as 12, so the amount is cut off, not rounded.
        assertEquals("12 \u20ac", lookup("#donateAmount").<Label>query().getText());
    }

    @Test
    void proxyDialogAppliesAndSavesTheSettings() throws Exception {
        clickOn(text("menu.file")).clickOn(text("menu.proxy"));
        // The second text field holds the port, and the first holds the host.
        TextField port = lookup(".dialog-pane .text-field").nth(1).query();
        assertEquals("localhost:8089", lookup(".dialog-pane .text-field").<TextField>query().getText() + ":" + port.getText());
        // The comma checks that the password comes back whole from the properties.
        clickOn(port).push(KeyCode.CONTROL, KeyCode.A).write("8090").clickOn(".dialog-pane .password-field").write("ge,heim").clickOn("OK");
        assertEquals("8090", PROPERTIES.getProperty("httpProxyPort"));
        assertEquals("ge,heim", PROPERTIES.getProperty("proxyPassword"));
        // The port is also applied to the http.proxyPort system property.
        assertEquals("8090", System.getProperty("http.proxyPort"));
    }

    @Test
    void websiteAndDonateOpenTheBrowserAndNoLogTabOutsideDeveloperMode() throws Exception {
        assertEquals(2, lookup("#tabPane").<TabPane>query().getTabs().size());
        clickOn(text("tab.settings")).clickOn(lookup(".button").lookup(text("menu.donate")).<Node>query());
        clickOn(text("menu.help")).clickOn(text("menu.website"));
        // \R matches any line break; both links must be logged, the donate link first.
        waitUntil(() -> TextAreaAppender.getTextArea().getText().matches("(?s).*Open external website "
                + "https://www.paypal.me/example/5\\R.*Open external website http://mp3tags.example/\\R.*"));
    }
}

/*
 * Exercises the main window: a file dropped on the table, switching language and theme, and the
 * guard against closing with unsaved rows. The language tests check that the rebuilt view keeps
 * the chosen folder and save format, and that Ctrl+S and the close request act on the new view.
 * The shared check at the end fires a close request and expects No to keep the window open.
 */
package mp3tag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.TKClipboard;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.TransferMode;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.Test;

class MainWindowTest extends AppTestBase {
    /**
     * The menu is looked up inside the menu bar only, so a node elsewhere with the same label is
     * not clicked.
     */
    private void menu(String menu, String item) {
        clickOn(lookup(".menu-bar").lookup(menu).<Node>query()).clickOn(item);
    }

    @Test
    void droppedFileBecomesARow() throws Exception {
        File dropped = mp3("Dropped.mp3", "Drop", "Zone");
        // A dynamic proxy of the JavaFX-internal clipboard interface lets a Dragboard carry the
        // file without a real drag. It offers only the FILES format with a one-file list, and
        // every other method returns false or null.
        TKClipboard clipboard = (TKClipboard) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{TKClipboard.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "hasContent" -> DataFormat.FILES.equals(args[0]);
                    case "getContent" -> List.of(dropped);
                    case "getContentTypes" -> Set.of(DataFormat.FILES);
                    default -> method.getReturnType() == boolean.class ? false : null;
                });
        // The table's own drop handler is called on the FX thread with a synthetic DRAG_DROPPED
        // event at (10, 10).
        interact(() -> table().getOnDragDropped().handle(new DragEvent(table(), table(), DragEvent.DRAG_DROPPED,
                DragboardHelper.createDragboard(clipboard), 10, 10, 10, 10, TransferMode.COPY, null, table(), null)));
        assertEquals(2, table().getItems().size());
        assertEquals(dropped, table().getSelectionModel().getSelectedItem().getFile());
    }

    @Test
    void languageSwitchKeepsDirectoryAndSaveFormat() throws Exception {
        File other = new File(MUSIC.getParentFile(), "music2");
        other.mkdirs();
        // Made in MUSIC and then moved, so the new folder holds a single MP3 and the one row
        // waited for below must come from it.
        mp3("Elsewhere.mp3", "E", "W").renameTo(new File(other, "Elsewhere.mp3"));
        interact(() -> lookup("#currentDirectory").queryAs(TextField.class).setText(other.getPath()));
        clickOn("#saveFormat").clickOn("$song - $artist");
        menu(text("menu.language"), text("language.de"));
        waitUntil(() -> lookup("Sprache").tryQuery().isPresent() && table().getItems().size() == 1);
        // Captured while the German view shows; the assertion after switching back compares them
        // with the folder and format chosen before the switch.
        List<Object> kept = List.of(lookup("#currentDirectory").queryTextInputControl().getText(),
                lookup("#saveFormat").queryAs(ComboBox.class).getValue(), table().getItems().get(0).getFile().getParentFile());
        menu("Sprache", "English");
        waitUntil(() -> lookup("Language").tryQuery().isPresent());
        assertEquals("en", PROPERTIES.getProperty("Language"));
        assertEquals(List.of(other.getPath(), "$song - $artist", other), kept);
    }

    @Test
    void afterLanguageSwitchCtrlSAndCloseRequestUseTheNewView() throws Exception {
        mp3("Mira Test - Harbour.mp3", "Mira Test", "Harbour");
        menu(text("menu.language"), text("language.de"));
        waitUntil(() -> lookup("Sprache").tryQuery().isPresent() && table().getItems().size() == 2);
        // Ctrl+A plus typing replaces the title, and Ctrl+S in the rebuilt view must save the file
        // and rename it to Mira Test - Paper.mp3.
        clickOn("Mira Test - Harbour.mp3").clickOn("#songFin").push(KeyCode.CONTROL, KeyCode.A).write("Paper").push(KeyCode.CONTROL, KeyCode.S);
        waitUntil(() -> new File(MUSIC, "Mira Test - Paper.mp3").exists());
        clickOn("#songFin").write("X");
        press(KeyCode.CONTROL).clickOn("Mira Test - Paper.mp3").release(KeyCode.CONTROL);
        closeRequestAsksAndNoKeepsTheWindow();
    }

    @Test
    void themeSwitchIsAppliedAndSaved() {
        menu(text("menu.theme"), text("menu.theme.dark"));
        assertTrue(Main.getStage().getScene().getStylesheets().contains("fxml/darkTheme.css"));
        assertEquals("darkTheme.css", PROPERTIES.getProperty("Theme"));
        menu(text("menu.theme"), text("menu.theme.light"));
        // Only the light sheet is left, so the dark one is removed rather than stacked under it.
        assertEquals(List.of("fxml/theme.css"), Main.getStage().getScene().getStylesheets());
        assertEquals("theme.css", PROPERTIES.getProperty("Theme"));
    }

    @Test
    void quitWithUnsavedRowsAsksFirst() throws Exception {
        clickOn("#songFin").write("X");
        press(KeyCode.CONTROL).clickOn(NEON).release(KeyCode.CONTROL);
        assertTrue(table().getItems().get(0).isChanged());
        menu(text("menu.file"), text("menu.quit"));
        clickOn(text("information.unsaveFiles.button.no"));
        closeRequestAsksAndNoKeepsTheWindow();
    }

    /**
     * Posted with runLater so that the test thread is not held while the close handler's dialog is
     * open, and it can then click No.
     */
    private void closeRequestAsksAndNoKeepsTheWindow() throws Exception {
        Platform.runLater(() -> Main.getStage().fireEvent(new WindowEvent(Main.getStage(), WindowEvent.WINDOW_CLOSE_REQUEST)));
        waitUntil(() -> lookup(".dialog-pane").tryQuery().isPresent());
        clickOn(text("information.unsaveFiles.button.no"));
        assertFalse(lookup(".dialog-pane").tryQuery().isPresent());
        assertTrue(Main.getStage().isShowing());
    }
}

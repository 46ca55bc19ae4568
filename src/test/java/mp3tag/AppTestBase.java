/*
 * Base of the UI tests. Before each test it empties the music folder, writes a fixed set of
 * properties, runs the prepare hook, clears static Controller state and starts Main through
 * TestFX, then waits until the table lists every MP3 in the folder. After each test it tears down
 * the program and all stages. Helpers create tagged MP3 files, read the stub server log, reach the
 * table and media player, and wait on conditions.
 */
package mp3tag;

import com.mpatric.mp3agic.ID3v23Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javafx.application.Application;
import javafx.scene.control.TableView;
import javafx.scene.media.MediaPlayer;
import javafx.stage.Stage;
import javafx.stage.Window;

import mp3tag.items.Mp3TableFile.Mp3TableFile;
import mp3tag.property.PropertyFileHandler;

import org.apache.commons.lang.reflect.FieldUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts the program as Main does, on a folder of real MP3 files and a config.properties of the test run's own
 * (surefire's working directory), with the proxy settings pointing at the replacement server of stubs/.
 */
public abstract class AppTestBase extends FxRobot {
    protected static final File MUSIC = new File("music").getAbsoluteFile();
    protected static final PropertyFileHandler PROPERTIES = PropertyFileHandler.getInstance();
    protected static final String NEON = "The Examples - Neon Lights.mp3";
    private Application application;
    /** The running test's method name, for prepare(). */
    protected String test;
    @RegisterExtension
    final BeforeEachCallback testName = context -> test = context.getRequiredTestMethod().getName();

    @BeforeEach
    void startProgram() throws Exception {
        MUSIC.mkdirs();
        // Files left by the previous test are removed, so each test sees only its own MP3s.
        for (File file : MUSIC.listFiles()) {
            file.delete();
        }
        // A LastUpdateCheck of today makes VersionHandler skip its automatic check. The proxy
        // settings point HTTP and HTTPS at localhost:8089, and non-empty Spotify credentials let
        // SpotifyTagManager search instead of returning no albums.
        setProperties("DefaultFolder", MUSIC.getPath(), "firstStart", "false", "Language", "en", "Theme", "theme.css",
                "DeveloperMode", "false", "LastUpdateCheck", java.time.LocalDate.now().toString(),
                "lastMessageDate", "2999-01-01 00:00:00", "SaveFormat", "$artist - $song", "columnOrder", "",
                "httpProxyUrl", "localhost", "httpProxyPort", "8089", "httpsProxyUrl", "localhost", "httpsProxyPort", "8089",
                "spotifyClientId", "test-client", "spotifyClientSecret", "test-secret");
        // Runs after the defaults, so a subclass can override them and add files before the
        // program starts.
        prepare();
        // A language switch in an earlier test leaves its directory and save format for the next view.
        Controller.SAVE_FORMAT_TMP = null;
        FieldUtils.writeStaticField(Controller.class, "CURRENT_DIRECTORY_TMP", null, true);
        FxToolkit.registerPrimaryStage();
        application = FxToolkit.setupApplication(Main.class);
        // Startup counts as done once the table shows as many rows as the folder has .mp3 files.
        waitUntil(() -> table().getItems().size() == MUSIC.list((dir, name) -> name.endsWith(".mp3")).length);
    }

    /** Runs before the program starts: files and settings of the test. */
    protected void prepare() throws Exception {
        mp3(NEON, "The Examples", "Neon Lights");
    }

    @AfterEach
    void stopProgram() throws Exception {
        FxToolkit.cleanupApplication(application);
        FxToolkit.cleanupStages();
        // toList copies the window list first, because closing a stage removes it from
        // Window.getWindows() during the loop.
        interact(() -> Window.getWindows().stream().filter(w -> w instanceof Stage).toList().forEach(w -> ((Stage) w).close()));
    }

    protected static String serverLog() throws IOException {
        return Files.readString(Path.of(System.getProperty("basedir"), "stubs/server.log"));
    }

    protected static void setProperties(String... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Arguments come as key, value pairs: ("a", "1", "b", "2") sets two properties, and an
            // odd count throws on the last key.
            PROPERTIES.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    /** A copy of the test tone with an ID3v2 tag holding artist and title (none where artist is null). */
    protected static File mp3(String name, String artist, String title) throws Exception {
        File file = new File(MUSIC, name);
        Path tone = Path.of(AppTestBase.class.getResource("/tone.mp3").toURI());
        if (artist == null) {
            // Files.copy fails if the target already exists, which the emptying of the folder in
            // startProgram prevents.
            Files.copy(tone, file.toPath());
            return file;
        }
        Mp3File mp3File = new Mp3File(tone.toFile());
        ID3v23Tag tag = new ID3v23Tag();
        tag.setArtist(artist);
        tag.setTitle(title);
        mp3File.setId3v2Tag(tag);
        mp3File.save(file.getPath());
        return file;
    }

    @SuppressWarnings("unchecked")
    protected TableView<Mp3TableFile> table() {
        return lookup("#dragndroparea").query();
    }

    protected static MediaPlayer player() throws Exception {
        // Reads the private fields ctrl, mediaController and mediaPlayer by reflection with forced
        // access. A renamed field makes this throw.
        Object controller = FieldUtils.readField(Main.getInstance(), "ctrl", true);
        return (MediaPlayer) FieldUtils.readField(FieldUtils.readField(controller, "mediaController", true), "mediaPlayer", true);
    }

    protected static String text(String key) {
        // Uses the program's own bundle, so expected texts follow the loaded language.
        return Controller.resourceBundle.getString(key);
    }

    protected static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws TimeoutException {
        // Polls the condition for up to 15 seconds and throws TimeoutException after that, then
        // lets pending JavaFX events finish before the caller asserts.
        WaitForAsyncUtils.waitFor(15, TimeUnit.SECONDS, condition);
        WaitForAsyncUtils.waitForFxEvents();
    }
}

/*
 * Copies a file into a shared "mp3tag-temp" folder under the system temp directory and lets
 * callers overwrite that copy with new bytes. renameFile then moves the copy over the original,
 * and deleteTempDirectory removes the folder's files and then the folder itself.
 */
package mp3tag.items;

import org.apache.log4j.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A working copy of one file in this program's temp folder; renameFile puts it in place of the original.
 */
public class TemporaryFileHandler {

    private static final Logger logger = Logger.getLogger(TemporaryFileHandler.class);
    private static final File TEMP_DIRECTORY = new File(System.getProperty("java.io.tmpdir"), "mp3tag-temp");

    private final File originalFile;
    private final File temporaryFile;

    public TemporaryFileHandler(File original) throws IOException {
        originalFile = original;
        Files.createDirectories(TEMP_DIRECTORY.toPath());
        // The copy is named only after the original's file name, so two originals with the same
        // name share one copy and the later constructor replaces it.
        temporaryFile = new File(TEMP_DIRECTORY, original.getName());
        Files.copy(original.toPath(), temporaryFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        logger.info("Temporary file " + temporaryFile.getAbsolutePath());
    }

    public File getOriginalFile() {
        return originalFile;
    }

    public File getTemporaryFile() {
        return temporaryFile;
    }

    public void writeContentToTemporaryFile(byte[] content) throws IOException {
        Files.write(temporaryFile.toPath(), content);
    }

    public void renameFile() throws IOException {
        // Replaces the original; afterwards the temporary path no longer exists.
        Files.move(temporaryFile.toPath(), originalFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void deleteTempDirectory() {
        File[] files = TEMP_DIRECTORY.listFiles();
        // listFiles returns null when the folder does not exist, and then no files are deleted.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        TEMP_DIRECTORY.delete();
        logger.info("Deleted temp directory " + TEMP_DIRECTORY.getAbsolutePath());
    }
}

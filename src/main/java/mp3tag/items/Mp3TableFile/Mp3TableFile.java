/*
 * Wraps one MP3 file for the table. load reads the file with mp3agic and keeps its ID3v1 and ID3v2
 * tags in an ID3Wrapper, which the selection handlers edit in memory or replace through
 * setID3Wrapper. The text getters read the ID3v2 tag when there is one, else the ID3v1 tag.
 * saveMp3File writes the wrapper's tags into a fresh read of the file, names the result after the
 * save format and calls load on it, so the file, tags and cover flag match the disk again and the
 * changed flag is cleared.
 */
package mp3tag.items.Mp3TableFile;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v23Tag;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;
import mp3tag.property.IPropertyHandler;
import mp3tag.property.PropertyFileHandler;
import org.apache.log4j.Logger;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;
import java.util.regex.Matcher;

/**
 * One row of the file table: an MP3 file and its tags.
 */
public class Mp3TableFile {

    private static final Logger logger = Logger.getLogger(Mp3TableFile.class);

    private File file;
    private Mp3File mp3File;
    private ID3Wrapper id3Wrapper;
    /**
     * Set by editors through setChanged; cleared only after a successful save.
     */
    private boolean changed;
    /**
     * True when the loaded file had no ID3v2 album image; writeMp3ObjectToId3Wrapper downloads a
     * cover only while this is set.
     */
    private boolean hasPlaceholderAlbumCover;

    public Mp3TableFile(File file) throws Exception {
        load(file);
    }

    private void load(File file) throws Exception {
        this.file = file;
        mp3File = new Mp3File(file);
        id3Wrapper = new ID3Wrapper(mp3File.getId3v1Tag(), mp3File.getId3v2Tag());
        hasPlaceholderAlbumCover = mp3File.getId3v2Tag() == null || mp3File.getId3v2Tag().getAlbumImage() == null;
    }

    public File getFile() {
        return file;
    }

    public String getFilename() {
        return file.getName();
    }

    public Mp3File getMp3File() {
        return mp3File;
    }

    public ID3Wrapper getId3Wrapper() {
        return id3Wrapper;
    }

    public void setID3Wrapper(ID3v1Tag id3v1Tag, ID3v23Tag id3v2Tag) {
        id3Wrapper = new ID3Wrapper(id3v1Tag, id3v2Tag);
    }

    private String readTag(Function<ID3v1, String> getter) {
        // ID3v2 extends ID3v1, so one getter serves both tags; ID3v2 wins whenever it exists, even
        // if its field is empty.
        ID3v1 tag = id3Wrapper.getId3v2Tag() != null ? id3Wrapper.getId3v2Tag() : id3Wrapper.getId3v1Tag();
        return tag == null ? null : getter.apply(tag);
    }

    public String getTrackArtist() {
        return readTag(ID3v1::getArtist);
    }

    public String getTitle() {
        return readTag(ID3v1::getTitle);
    }

    public String getAlbum() {
        return readTag(ID3v1::getAlbum);
    }

    public String getAlbumArtist() {
        // ID3v1 has no album-artist field, so only the ID3v2 tag can supply one.
        return id3Wrapper.getId3v2Tag() == null ? null : id3Wrapper.getId3v2Tag().getAlbumArtist();
    }

    public String getTrack() {
        return readTag(ID3v1::getTrack);
    }

    public String getYear() {
        return readTag(ID3v1::getYear);
    }

    public String getGenre() {
        return readTag(ID3v1::getGenreDescription);
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged() {
        changed = true;
    }

    public void setHasPlaceholderAlbumCover(boolean hasPlaceholderAlbumCover) {
        this.hasPlaceholderAlbumCover = hasPlaceholderAlbumCover;
    }

    public boolean hasPlaceholderAlbumCover() {
        return hasPlaceholderAlbumCover;
    }

    /**
     * Writes the tags and names the file after the save format; false when that fails.
     */
    public boolean saveMp3File(String saveFormat) {
        File directory = file.getAbsoluteFile().getParentFile();
        File temporaryFile = new File(directory, file.getName() + ".tmp");
        try {
            mp3File = new Mp3File(file);
            ID3v1 id3v1Tag = id3Wrapper.getId3v1Tag();
            ID3v2 id3v2Tag = id3Wrapper.getId3v2Tag();
            if (id3v1Tag == null) {
                mp3File.removeId3v1Tag();
            } else {
                mp3File.setId3v1Tag(id3v1Tag);
            }
            if (id3v2Tag == null) {
                mp3File.removeId3v2Tag();
            } else {
                mp3File.setId3v2Tag(id3v2Tag);
            }
            // The result goes to a sibling .tmp file first, so the original stays intact if
            // writing fails.
            mp3File.save(temporaryFile.getPath());
            File newFile = new File(directory, createFilename(saveFormat));
            Path target = newFile.toPath();
            // When the target name resolves to the original file itself, the original is deleted
            // before the move, because Files.move without REPLACE_EXISTING fails on an existing
            // target. Otherwise the move comes first, so a failed move leaves the original in
            // place.
            if (Files.exists(target) && Files.isSameFile(target, file.toPath())) {
                Files.delete(file.toPath());
                Files.move(temporaryFile.toPath(), target);
            } else {
                Files.move(temporaryFile.toPath(), target);
                Files.delete(file.toPath());
            }
            load(newFile);
            changed = false;
            return true;
        } catch (Exception e) {
            logger.error("Cannot save " + file.getAbsolutePath(), e);
            if (file.exists()) {
                temporaryFile.delete();
            }
            return false;
        }
    }

    private String createFilename(String saveFormat) {
        String name = saveFormat == null ? IPropertyHandler.DEFAULT_PROPERTY_SAVE_FORMAT : saveFormat;
        String emptyName = name;
        // $albumArtist must be replaced before $album, which is its prefix and would otherwise
        // leave "Artist" behind.
        String[][] tags = {{"$albumArtist", getAlbumArtist()}, {"$artist", getTrackArtist()}, {"$song", getTitle()},
                {"$album", getAlbum()}, {"$track", getTrack()}, {"$year", getYear()}};
        for (String[] tag : tags) {
            name = name.replace(tag[0], tag[1] == null ? "" : tag[1]);
            emptyName = emptyName.replace(tag[0], "");
        }
        // emptyName is the format with every placeholder removed, so equality means no placeholder
        // produced any text. For example, "$artist - $song" with both tags missing gives " - "
        // both ways, and the current file name is kept.
        if (name.equals(emptyName)) {
            return file.getName();
        }
        String replacement = PropertyFileHandler.getInstance().getProperty(IPropertyHandler.REPLACEMENT_CHARACTER_FILENAME_PROPERTY,
                "DEFAULT_REPLACEMENT_CHARACTER");
        // Characters not allowed in Windows file names become the configured replacement, which is
        // quoted so a "$" or "\" in it stays literal. For example, artist "AC/DC" and title "T"
        // with "$artist - $song" and replacement "_" give "AC_DC - T.mp3".
        return name.replaceAll("[\\\\/:*?\"<>|]", Matcher.quoteReplacement(replacement)) + ".mp3";
    }
}

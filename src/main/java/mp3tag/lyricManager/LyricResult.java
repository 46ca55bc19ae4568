/*
 * Holds one search hit: what to display, the keys the lyric source needs to load it, an optional
 * preview, and the manager that produced it. loadLyric therefore has to be called on that same
 * manager.
 */
package mp3tag.lyricManager;

public class LyricResult {
    private final String artist;
    private final String song;
    private final String lyricId;
    /**
     * Used only by the second lyric source; the other one stores an empty string here.
     */
    private final String tableSource;
    private final String lyricChecksum;
    /**
     * A preview shown in the choose dialog, not necessarily the full lyric.
     */
    private final String lyric;
    private final AbstractLyricManager lyricManager;

    public LyricResult(String artist, String song, String lyricId, String tableSource, String lyricChecksum, String lyric, AbstractLyricManager lyricManager) {
        this.artist = artist;
        this.song = song;
        this.lyricId = lyricId;
        this.tableSource = tableSource;
        this.lyricChecksum = lyricChecksum;
        this.lyric = lyric;
        this.lyricManager = lyricManager;
    }

    public String getArtist() {
        return artist;
    }

    public String getSong() {
        return song;
    }

    public String getLyricId() {
        return lyricId;
    }

    public String getTableSource() {
        return tableSource;
    }

    public String getLyric() {
        return lyric;
    }

    public String getLyricChecksum() {
        return lyricChecksum;
    }

    @Override
    public String toString() {
        // Used as the label for each entry in the choose dialog, e.g. "Artist - Song".
        return artist+" - "+song;
    }

    public AbstractLyricManager getLyricManager() {
        return lyricManager;
    }
}

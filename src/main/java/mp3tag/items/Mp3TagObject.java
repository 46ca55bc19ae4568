/*
 * Immutable holder for the fields of one track returned by an online search.
 * writeMp3ObjectToId3Wrapper copies these fields into a file's tags and downloads the cover from
 * the cover URL.
 */
package mp3tag.items;

/**
 * One track found online.
 */
public class Mp3TagObject {

    private final String artist;
    private final String title;
    private final String album;
    private final String albumArtist;
    private final String track;
    private final String year;
    private final String genre;
    private final String coverUrl;

    /**
     * Every parameter is a String, so their order matters: artist comes before title, and
     * albumArtist comes after album.
     */
    public Mp3TagObject(String artist, String title, String album, String albumArtist, String track, String year,
                        String genre, String coverUrl) {
        this.artist = artist;
        this.title = title;
        this.album = album;
        this.albumArtist = albumArtist;
        this.track = track;
        this.year = year;
        this.genre = genre;
        this.coverUrl = coverUrl;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public String getTrack() {
        return track;
    }

    public String getYear() {
        return year;
    }

    public String getGenre() {
        return genre;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    public String toString() {
        // Produces, for example, "3. Artist - Title (Album)"; a null field appears as "null".
        return track + ". " + artist + " - " + title + " (" + album + ")";
    }
}

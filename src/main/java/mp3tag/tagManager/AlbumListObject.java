/*
 * Holds the album hits of one tag manager's search. Each hit carries the service's own album id
 * with name, artist and cover URL, as read from the response.
 */
package mp3tag.tagManager;

import java.util.List;

/**
 * The albums one tag manager found.
 */
public class AlbumListObject {
    /**
     * Stored by reference, so later changes to the caller's list show up here and in
     * getTotalResults.
     */
    private final List<AlbumObject> albumList;

    public AlbumListObject(List<AlbumObject> albumList) {
        this.albumList = albumList;
    }

    /**
     * This is 0 for an empty list, which SpotifyTagManager returns when no credentials are set.
     */
    public int getTotalResults() {
        return albumList.size();
    }

    public List<AlbumObject> getAlbumList() {
        return albumList;
    }

    /**
     * One album of a search result.
     */
    public static class AlbumObject {
        private final String albumId;
        private final String name;
        private final String artist;
        private final String coverUrl;

        public AlbumObject(String albumId, String name, String artist, String coverUrl) {
            this.albumId = albumId;
            this.name = name;
            this.artist = artist;
            this.coverUrl = coverUrl;
        }

        public String getAlbumId() {
            return albumId;
        }

        public String getName() {
            return name;
        }

        public String getArtist() {
            return artist;
        }

        public String getCoverUrl() {
            return coverUrl;
        }
    }
}

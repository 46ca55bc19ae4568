/*
 * Shared base for the online tag services: a subclass turns the artist and song into album hits in
 * searchAlbums and one album id into tracks in readAlbum. The methods here run readAlbum over the
 * chosen albums and then filter the tracks by title.
 */
package mp3tag.tagManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import mp3tag.AbstractJsonHandler;
import mp3tag.items.Mp3TagObject;
import mp3tag.items.SongInformationObject;

/**
 * Searches albums of one online service for an artist and song and reads their tracks.
 */
public abstract class AbstractTagManager extends AbstractJsonHandler {
    protected final String artist;
    protected final String song;

    public AbstractTagManager(String artist, String song, ResourceBundle bundle) {
        this.artist = artist;
        this.song = song;
    }

    public abstract String getName();

    public abstract AlbumListObject searchAlbums() throws IOException;

    protected abstract List<Mp3TagObject> readAlbum(String albumId) throws IOException;

    /**
     * Tracks follow the order of the album ids. An IOException from any album ends the call
     * without a partial list.
     */
    public List<Mp3TagObject> findAllSongsOfAnAlbum(SongInformationObject songInformationObject) throws IOException {
        List<Mp3TagObject> songs = new ArrayList<>();
        for (String albumId : songInformationObject.getAlbumIds()) {
            songs.addAll(readAlbum(albumId));
        }
        return songs;
    }

    public List<Mp3TagObject> searchMatchingMp3Objects(SongInformationObject songInformationObject) throws IOException {
        String searched = song.toLowerCase();
        return findAllSongsOfAnAlbum(songInformationObject).stream().filter(mp3TagObject -> {
            String title = mp3TagObject.getTitle().toLowerCase();
            // The match ignores case and works both ways: for the song "Neon Lights", the titles
            // "Neon Lights (Remix)" and "Neon" both pass.
            return title.contains(searched) || searched.contains(title);
        }).collect(Collectors.toList());
    }

    protected String getSearchQuery() {
        // Spaces encode as +, so the artist "The Examples" and the song "Neon Lights" give
        // The+Examples+Neon+Lights.
        return URLEncoder.encode(artist + " " + song, StandardCharsets.UTF_8);
    }
}

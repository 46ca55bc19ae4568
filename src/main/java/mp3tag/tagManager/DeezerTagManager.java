/*
 * Talks to the Deezer API: searchAlbums maps the data array of an album search to AlbumObjects,
 * and readAlbum fetches one album and builds an Mp3TagObject for each entry of its tracks list.
 * Album title, album artist, year, genre and cover come from the album; only artist, title and
 * number come from the track.
 */
package mp3tag.tagManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import mp3tag.items.Mp3TagObject;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Album search and album tracks of the public Deezer API.
 */
public class DeezerTagManager extends AbstractTagManager {
    private static final Logger logger = Logger.getLogger(DeezerTagManager.class);
    private static final String API_URL = "https://api.deezer.com";

    public DeezerTagManager(String artist, String song, ResourceBundle bundle) {
        super(artist, song, bundle);
    }

    @Override
    public String getName() {
        return "Deezer";
    }

    @Override
    public AlbumListObject searchAlbums() throws IOException {
        String url = API_URL + "/search/album?q=" + getSearchQuery();
        logger.info("Search albums with " + url);
        JSONArray data = readJsonObjectFromUrl(url).getJSONArray("data");
        List<AlbumListObject.AlbumObject> albums = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject album = data.getJSONObject(i);
            // query follows a JSON pointer into the nested artist object, and its result is cast
            // to String.
            albums.add(new AlbumListObject.AlbumObject(String.valueOf(album.get("id")), album.getString("title"),
                    (String) album.query("/artist/name"), album.getString("cover_medium")));
        }
        return new AlbumListObject(albums);
    }

    @Override
    protected List<Mp3TagObject> readAlbum(String albumId) throws IOException {
        JSONObject album = readJsonObjectFromUrl(API_URL + "/album/" + albumId);
        JSONArray tracks = album.getJSONObject("tracks").getJSONArray("data");
        List<Mp3TagObject> songs = new ArrayList<>();
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            // A track without track_position gets its list position, so the first entry becomes
            // "1". optQuery gives null when the album has no genre, and that null goes into the
            // tag.
            songs.add(new Mp3TagObject((String) track.query("/artist/name"), track.getString("title"), album.getString("title"),
                    (String) album.query("/artist/name"), String.valueOf(track.optInt("track_position", i + 1)),
                    album.getString("release_date").substring(0, 4), (String) album.optQuery("/genres/data/0/name"),
                    album.getString("cover_medium")));
        }
        return songs;
    }
}

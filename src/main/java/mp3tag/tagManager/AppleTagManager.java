/*
 * Talks to the iTunes Search API: searchAlbums queries album entities for the artist and song and
 * maps each result to an AlbumObject, and readAlbum looks up one collection id with its songs and
 * maps each track to an Mp3TagObject. A missing key makes org.json throw, which ends the whole
 * call.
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
 * Album search and album tracks of the iTunes Search API.
 */
public class AppleTagManager extends AbstractTagManager {
    private static final Logger logger = Logger.getLogger(AppleTagManager.class);
    private static final String API_URL = "https://itunes.apple.com";

    public AppleTagManager(String artist, String song, ResourceBundle bundle) {
        super(artist, song, bundle);
    }

    @Override
    public String getName() {
        return "iTunes";
    }

    @Override
    public AlbumListObject searchAlbums() throws IOException {
        String url = API_URL + "/search?term=" + getSearchQuery() + "&entity=album";
        logger.info("Search albums with " + url);
        JSONArray results = readJsonObjectFromUrl(url).getJSONArray("results");
        List<AlbumListObject.AlbumObject> albums = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) {
            JSONObject album = results.getJSONObject(i);
            // collectionId is read with get and String.valueOf, so a numeric id becomes its
            // decimal text.
            albums.add(new AlbumListObject.AlbumObject(String.valueOf(album.get("collectionId")), album.getString("collectionName"),
                    album.getString("artistName"), album.getString("artworkUrl100")));
        }
        return new AlbumListObject(albums);
    }

    /**
     * The lookup answers the album first, then its tracks.
     */
    @Override
    protected List<Mp3TagObject> readAlbum(String albumId) throws IOException {
        JSONArray results = readJsonObjectFromUrl(API_URL + "/lookup?id=" + albumId + "&entity=song").getJSONArray("results");
        // Entry 0 is the album itself, so its artist becomes the album artist of every track and
        // the loop starts at 1. An empty result throws here.
        String albumArtist = results.getJSONObject(0).getString("artistName");
        List<Mp3TagObject> songs = new ArrayList<>();
        for (int i = 1; i < results.length(); i++) {
            JSONObject track = results.getJSONObject(i);
            // The year is the first four characters of releaseDate, and the track number is turned
            // into text.
            songs.add(new Mp3TagObject(track.getString("artistName"), track.getString("trackName"), track.getString("collectionName"),
                    albumArtist, String.valueOf(track.getInt("trackNumber")), track.getString("releaseDate").substring(0, 4),
                    track.getString("primaryGenreName"), track.getString("artworkUrl100")));
        }
        return songs;
    }
}

/*
 * Talks to the Spotify Web API: searchAlbums reads a client id and secret from the property file,
 * trades them for a bearer token at the token endpoint, stores it in authorization and runs an
 * album search. readAlbum reuses that stored token for one album's tracks. So searchAlbums has to
 * run first on the same instance, and each search fetches a new token.
 */
package mp3tag.tagManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import mp3tag.connectionHandler.PostHandler;
import mp3tag.items.Mp3TagObject;
import mp3tag.property.IPropertyHandler;
import mp3tag.property.PropertyFileHandler;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Album search and album tracks of the Spotify Web API with a client-credentials token.
 */
public class SpotifyTagManager extends AbstractTagManager {
    private static final Logger logger = Logger.getLogger(SpotifyTagManager.class);
    private static final String API_URL = "https://api.spotify.com/v1";
    private static final String TOKEN_URL = "https://accounts.spotify.com/api/token";
    /**
     * Set only by searchAlbums after a successful token request. It holds the full header value
     * "Bearer <token>".
     */
    private String authorization;

    public SpotifyTagManager(String artist, String song, ResourceBundle bundle) {
        super(artist, song, bundle);
    }

    @Override
    public String getName() {
        return "Spotify";
    }

    /**
     * Finds nothing without a client id and secret in the property file.
     */
    @Override
    public AlbumListObject searchAlbums() throws IOException {
        List<AlbumListObject.AlbumObject> albums = new ArrayList<>();
        PropertyFileHandler properties = PropertyFileHandler.getInstance();
        String clientId = properties.getProperty(IPropertyHandler.SPOTIFY_CLIENT_ID);
        String clientSecret = properties.getProperty(IPropertyHandler.SPOTIFY_CLIENT_SECRET);
        // StringUtils.isEmpty is true for both null and "", so either missing value returns the
        // empty list before any network call.
        if (StringUtils.isEmpty(clientId) || StringUtils.isEmpty(clientSecret)) {
            logger.info("No Spotify client id and secret set");
            return new AlbumListObject(albums);
        }
        // The client-credentials grant sends the id and secret as post parameters. The JSON reply
        // must contain access_token, or getString throws.
        JSONObject params = new JSONObject().put("grant_type", "client_credentials").put("client_id", clientId)
                .put("client_secret", clientSecret);
        authorization = "Bearer " + new JSONObject(new PostHandler(TOKEN_URL).sendPost(params)).getString("access_token");
        String url = API_URL + "/search?type=album&q=" + getSearchQuery();
        logger.info("Search albums with " + url);
        JSONArray items = readJsonObjectFromUrl(url, authorization).getJSONObject("albums").getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject album = items.getJSONObject(i);
            // Artist and cover come from the first entry of artists and images. The album id is
            // already a string here.
            albums.add(new AlbumListObject.AlbumObject(album.getString("id"), album.getString("name"),
                    (String) album.query("/artists/0/name"), (String) album.query("/images/0/url")));
        }
        return new AlbumListObject(albums);
    }

    @Override
    protected List<Mp3TagObject> readAlbum(String albumId) throws IOException {
        JSONObject album = readJsonObjectFromUrl(API_URL + "/albums/" + albumId, authorization);
        JSONArray tracks = album.getJSONObject("tracks").getJSONArray("items");
        List<Mp3TagObject> songs = new ArrayList<>();
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            // The release year is the first four characters of release_date. optQuery gives null
            // when the genres array is empty.
            songs.add(new Mp3TagObject((String) track.query("/artists/0/name"), track.getString("name"), album.getString("name"),
                    (String) album.query("/artists/0/name"), String.valueOf(track.getInt("track_number")),
                    album.getString("release_date").substring(0, 4), (String) album.optQuery("/genres/0"),
                    (String) album.query("/images/0/url")));
        }
        return songs;
    }
}

package mp3tag.items;

import org.json.JSONObject;

import java.util.List;

/**
 * The album chosen in the album search, read from the text that acceptAlbum writes.
 */
public class SongInformationObject {

    private final List<String> albumIds;

    public SongInformationObject(String text) {
        albumIds = new JSONObject(text).getJSONArray("albumIds").toList().stream().map(String::valueOf).toList();
    }

    public List<String> getAlbumIds() {
        return albumIds;
    }
}

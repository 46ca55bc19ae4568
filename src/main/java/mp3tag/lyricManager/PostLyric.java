/*
 * Sends a new lyric for an artist and song to the lyric service as a JSON POST, tagged with the
 * value from getMacAddress.
 */
package mp3tag.lyricManager;

import mp3tag.connectionHandler.PostHandler;
import mp3tag.userAnalyzer.AbstractMacAnalyzer;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class PostLyric extends AbstractMacAnalyzer {

    private static Logger logger = Logger.getLogger(PostLyric.class);

    /**
     * Puts the user, lyric, artist and song into one JSON object and posts it. Any failure from
     * the POST reaches the caller.
     */
    public static void sendLyricData(String artist, String song, String lyric) throws Exception {
        JSONObject params = new JSONObject();
        params.put("user", getMacAddress());
        params.put("lyric", lyric);
        params.put("artist", artist);
        params.put("song", song);
        PostHandler postHandler = new PostHandler("http://www.tagservice.example/mp3tagsfortracks/lyricsHandler/");
        logger.info("Save new lyric " + params.toString() + " to url http://www.tagservice.example/mp3tagsfortracks/lyricsHandler/");
        postHandler.sendPost(params);
    }
}

/*
 * Searches a public lyric web service by artist and song and turns its XML reply into LyricResult
 * entries. A later loadLyric call fetches the full text using the id and checksum stored in each
 * entry. Both requests go through readXMLFromUrl, which gives the reply as a JSONObject.
 */
package mp3tag.lyricManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChartlyricManager extends AbstractLyricManager {

    private static final String API_URL = "http://api.chartlyrics.com/apiv1.asmx";
    private static final String SEARCH_LYRIC = "/SearchLyric?artist=%s&song=%s";
    private static final String GET_LYRIC = "/GetLyric?lyricId=%s&lyricCheckSum=%s";
    private Logger logger = Logger.getLogger(ChartlyricManager.class);

    public ChartlyricManager(ResourceBundle bundle){
        super(bundle);
    }

    @Override
    public List<LyricResult> findSongs(String artist, String song) throws IOException{
        // Searches only when both artist and song are non-empty; otherwise the method returns
        // null.
        if(!StringUtils.isEmpty(artist) && !StringUtils.isEmpty(song)) {
            // Caps the artist at 70 characters and the song at 120 before encoding. For example, a
            // 100-character artist keeps only its first 70.
            String artistShort = artist.substring(0, artist.length() > 70 ? 70 : artist.length());
            String songShort = song.substring(0, song.length() > 120 ? 120 : song.length());
            String url = API_URL + String.format(SEARCH_LYRIC, URLEncoder.encode(artistShort, "UTF-8"), URLEncoder.encode(songShort, "UTF-8"));
            logger.info("Find lyric with url:" + url);
            List<LyricResult> lyricResults = new ArrayList<>();
            JSONObject allSongs = readXMLFromUrl(url);
            JSONObject searchResult = allSongs.getJSONObject("ArrayOfSearchLyricResult");
            Object obj = searchResult.get("SearchLyricResult");
            // Only an array of results is read. A single object or any other value is logged as
            // not found and gives null.
            if(obj instanceof JSONArray) {
                JSONArray songs = searchResult.getJSONArray("SearchLyricResult");
                for (int i = 0; i < songs.length(); i++) {
                    JSONObject songObject = songs.optJSONObject(i);
                    // Entries without an Artist key are skipped.
                    if (songObject.has("Artist")) {
                        lyricResults.add(new LyricResult(
                                songObject.getString("Artist"),
                                songObject.getString("Song"),
                                songObject.getString(songObject.getString("LyricId").equals("0") ? "TrackId" : "LyricId"),
                                "",
                                songObject.getString(songObject.has("TrackChecksum") ? "TrackChecksum" : "LyricChecksum"),
                                "",this
                        ));
                    }
                }
                return lyricResults;
            }else{
                logger.info("Cannot find any song in chartlyric");
                return null;
            }
        }
        return null;
    }

    @Override
    public String loadLyric(LyricResult lyricResult) throws IOException {
        // Uses the id and checksum chosen in findSongs. The reply's GetLyricResult holds the text.
        String url = API_URL + String.format(GET_LYRIC,lyricResult.getLyricId(),lyricResult.getLyricChecksum());
        logger.info("Load lyric from chartlyric:"+url);
        JSONObject lyricObject = readXMLFromUrl(url);
        return lyricObject.getJSONObject("GetLyricResult").getString("Lyric");
    }
}

/*
 * Searches a lyric web service that answers with JSON arrays, tagging each request with the value
 * from getMacAddress. Each hit becomes a LyricResult that carries a preview, an id, a source table
 * and a SHA-512 hash of its artist and song. loadLyric sends the id, hash and source back to fetch
 * the full text.
 */
package mp3tag.lyricManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import mp3tag.userAnalyzer.AbstractMacAnalyzer;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class OnotesLyricManager extends AbstractLyricManager {

    private static final String API_URL = "http://www.tagservice.example/mp3tagsfortracks/lyricsHandler/lyricGet.php";
    private static final String SEARCH_LYRIC = "?searchArtistSong&artist=%s&song=%s&user=%s";
    private static final String GET_LYRIC = "?getLyric&id=%s&hash=%s&user=%s&src=%s";
    private Logger logger = Logger.getLogger(OnotesLyricManager.class);

    public OnotesLyricManager(ResourceBundle bundle) {
        super(bundle);
    }

    @Override
    public List<LyricResult> findSongs(String artist, String song) throws IOException, NoSuchAlgorithmException {
        // Searches unless both artist and song are empty, so one empty field is still sent.
        if (!(StringUtils.isEmpty(artist) && StringUtils.isEmpty(song))) {
            String url = API_URL + String.format(SEARCH_LYRIC, URLEncoder.encode(artist, "UTF-8"), URLEncoder.encode(song, "UTF-8"), URLEncoder.encode(AbstractMacAnalyzer.getMacAddress(), "UTF-8"));
            logger.info("Read onotes lyrics from " + url);
            List<LyricResult> lyricResults = new ArrayList<>();
            JSONArray allSongs = readJsonArrayFromUrl(url);
            for (int i = 0; i < allSongs.length(); i++) {
                JSONObject songObject = allSongs.optJSONObject(i);
                lyricResults.add(new LyricResult(
                        songObject.getString("artist"),
                        songObject.getString("song"),
                        songObject.getString("id"),
                        songObject.getString("src"),
                        SHA512(songObject.getString("artist") + " " + songObject.getString("song")),
                        songObject.getString("lyric"), this));
            }
            return lyricResults;
        }
        return null;
    }

    @Override
    public String loadLyric(LyricResult lyricResult) throws IOException {
        String url = API_URL + String.format(GET_LYRIC, lyricResult.getLyricId(), lyricResult.getLyricChecksum(), URLEncoder.encode(AbstractMacAnalyzer.getMacAddress(), "UTF-8"), lyricResult.getTableSource());
        logger.info("Load chosen lyric from " + url);
        JSONArray lyricObject = readJsonArrayFromUrl(url);
        // Takes the lyric from the first element of the returned array.
        return lyricObject.getJSONObject(0).getString("lyric");
    }

    /**
     * Returns the SHA-512 of the UTF-8 text as 128 lowercase hex characters.
     */
    private static String SHA512(String text) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-512");
        md.update(text.getBytes(StandardCharsets.UTF_8));
        byte[] byteData = md.digest();
        //convert the byte to hex format method
        StringBuilder hashCodeBuffer = new StringBuilder();
        for (byte aByteData : byteData) {
            // Adding 0x100 forces three hex digits so substring(1) keeps a leading zero. For byte
            // 0x0a this gives 10+256=266, "10a", then "0a".
            hashCodeBuffer.append(Integer.toString((aByteData & 0xff) + 0x100, 16).substring(1));
        }
        return hashCodeBuffer.toString();
    }
}

/*
 * An interface that extends JavaFX Initializable, so any implementer must also provide initialize.
 * It holds shared string constants: inline CSS styles for marking an input field invalid or
 * normal, a regex for featured-artist separators, and the addresses of the web pages and remote
 * endpoints the program uses.
 */
package mp3tag;

import javafx.fxml.Initializable;

/**
 * <h1>IController</h1>
 * To collect shared constants in one interface file.
 */
public interface IController extends Initializable
{
	/**
	 * Inline JavaFX CSS applied to a field's style; the alpha of 0.35 tints the field red but
	 * leaves its text readable.
	 */
	String INVALID_FIELD_COLOR = "-fx-background-color: rgba(255,0,0,0.35);";
	String DEFAULT_FIELD_COLOR = "-fx-background-color: white;";

	/**
	 * Case-insensitive; it matches " ft ", " ft. " or " feat " / " feat. " between words, so in
	 * "Song FEAT. Artist" it matches " FEAT. ".
	 */
	String REPLACE_REGEX_FOR_SONG_N_ARTIST = "(?i)\\sft\\s|\\s+ft\\.\\s+|\\s+feat\\.?\\s+";
	String MP3_TAGS_FOR_TRACKS_URL         = "http://tagsite.example/";
	String PAYPAL_URL                      = "https://www.paypal.me/ExampleDonations/";

	String MP3_TAGS_FOR_TRACKS_VERSION_URL   = "https://apihost.example/tagapp/api/v1/release/current";
	String MP3_TAGS_FOR_TRACKS_CHANGELOG_URL = "http://apihost.example/tagapp/api/v1/release/notes/";
	String MP3_TAGS_FOR_TRACKS_DOWNLOAD_URL  = "http://tagsite.example/de/download";

	String MP3_TAGS_FOR_TRACKS_DOWNLOAD_LINK     = "/download";
	String MP3_TAGS_FOR_TRACKS_USER_ANALYZE_URL  = "http://www.apihost.example/tagapp/userAnalyzer/";
	String MP3_TAGS_FOR_TRACKS_LYRIC_URL         = "http://www.apihost.example/tagapp/lyricsHandler/";
	String MP3_TAGS_FOR_TRACKS_CONTACT_URL       = "https://apihost.example/tagapp/api/v1/support/contact";
}

/*
 * Names the keys of the settings file, their default values, and the operations a settings store
 * offers; PropertyFileHandler implements it over config.properties. Default constants are also
 * looked up by field name through reflection, so renaming one stops that default from being
 * applied, with no error raised.
 */
package mp3tag.property;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public interface IPropertyHandler {

	String PROPERTIES_FILE_NAME = "config.properties";
	String SHOW_ALL_ALBUM_COVER_PROPERTY = "ShowAllAlbumCover";
	String SAVE_FORMAT_PROPERTY = "SaveFormat";
	String SET_VOLUME_PROPERTY = "SetVolume";
	String VOLUME_PROPERTY = "Volume";
	String LANGUAGE_PROPERTY = "Language";
	String DEFAULT_FOLDER_PROPERTY = "DefaultFolder";
	String LAST_UPDATE_CHECK_PROPERTY = "LastUpdateCheck";
	String DEVELOPER_MODE = "DeveloperMode";

	String DEFAULT_PROPERTY_FALSE = "false";
	String DEFAULT_PROPERTY_TRUE = "true";
	String DEFAULT_PROPERTY_SAVE_FORMAT = "$artist - $song";
	String DEFAULT_VOLUMNE = "98";
	String DEFAULT_LANGUAGE_PROPERTY = "en";

	String FILTERED_WORD_LIST_PROPERTY = "FilteredWords";
	/**
	 * Entries are separated by a double bar.
	 */
	String DEFAULT_FILTERED_WORDS = "(Official Video)||Lyrics||[Official Video]||(Official Music Video)||(Official Audio)||(Offizielles Video)||[HQ]||(HQ)";
	/**
	 * Evaluated once when the interface is initialized, giving the day before that moment as
	 * yyyy-MM-dd; the value does not change while the program runs.
	 */
	String DEFAULT_LAST_UPDATE_CHECK = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
	
	String LAST_MESSAGE_DATE = "lastMessageDate";
	String DEFAULT_LAST_MESSAGE_DATE = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

	String REPLACEMENT_CHARACTER_FILENAME_PROPERTY = "filenameReplacementCharacter";
	String DEFAULT_REPLACEMENT_CHARACTER = "_";
	
	String SEND_ERROR_MESSAGES_FOR_ANALYZING = "sendErrorData";
	String LATEST_RUNNED_VERSION = "latestVersion";
	String DEFAULT_LATEST_RUNNED_VERSION = "0";
	
	String THEME_PROPERTY = "Theme";
	String DEFAULT_THEME_PROPERTY = "theme.css";
	
	String PROXY_HTTP_URL = "httpProxyUrl";
	String PROXY_HTTP_PORT = "httpProxyPort";
	String PROXY_HTTPS_URL = "httpsProxyUrl";
	String PROXY_HTTPS_PORT = "httpsProxyPort";
	String PROXY_USER = "proxyUsername";
	String PROXY_PASSWORD = "proxyPassword";

	String SPOTIFY_CLIENT_ID = "spotifyClientId";
	String SPOTIFY_CLIENT_SECRET = "spotifyClientSecret";
	
	String TABLE_COLUMN_ORDER = "columnOrder";
	String IS_FIRST_START = "firstStart";

	/**
	 * In PropertyFileHandler, a missing file triggers a save of the current settings and a return
	 * of false, while a null file counts as present.
	 */
	boolean PropertyFileExist(File f);

	void setProperty(String key, String value);
	
	boolean isDeveloper();

	String getProperty(String key);
	
	/**
	 * The second argument is the name of a constant in this interface, such as
	 * DEFAULT_THEME_PROPERTY, not a value; PropertyFileHandler reads that constant when the key is
	 * absent and stores it.
	 */
	String getProperty(String key, String defaultFieldName);

}

/*
 * Sends one JSON post with the machine id, the program version, the OS name and the configured
 * language to the user-analysis endpoint. The reply is not read, and a failed post throws
 * IOException to the caller.
 */
package mp3tag.userAnalyzer;

import java.io.IOException;

import mp3tag.IController;
import mp3tag.Main;
import mp3tag.connectionHandler.PostHandler;
import mp3tag.property.IPropertyHandler;
import mp3tag.property.PropertyFileHandler;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Posts this machine's id, the version, the OS and the language.
 */
public class PostUserAnalyzer extends AbstractMacAnalyzer {
    private static final Logger logger = Logger.getLogger(PostUserAnalyzer.class);

    public static void sendUserData() throws IOException {
        JSONObject params = new JSONObject();
        // The user key carries the id chosen by AbstractMacAnalyzer: the MAC hex, the host name or
        // "unknown".
        params.put("user", getMacAddress());
        params.put("version", Main.VERSION_NUMBER);
        params.put("os", System.getProperty("os.name"));
        params.put("language", PropertyFileHandler.getInstance().getProperty(IPropertyHandler.LANGUAGE_PROPERTY, "DEFAULT_LANGUAGE_PROPERTY"));
        logger.info("Send user data " + params);
        new PostHandler(IController.MP3_TAGS_FOR_TRACKS_USER_ANALYZE_URL).sendPost(params);
    }
}

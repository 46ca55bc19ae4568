/*
 * Fetches the latest message as JSON with "date" and "html" fields and compares its date with the
 * one stored under LAST_MESSAGE_DATE. Only a strictly newer message is stored and its HTML
 * returned, so each message is shown once; null means nothing new.
 */
package mp3tag.jsonMessages;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import mp3tag.AbstractJsonHandler;
import mp3tag.property.IPropertyHandler;
import mp3tag.property.PropertyFileHandler;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Reads the latest message of the project's API and returns it once, when it is newer than the last one.
 */
public class MessageHandler extends AbstractJsonHandler {
    private static final Logger logger = Logger.getLogger(MessageHandler.class);
    private static final String MESSAGE_URL = "http://apihost.example/tagapp/api/v1/message/latest";

    public String sendGet() throws IOException, ParseException {
        JSONObject message = readJsonObjectFromUrl(MESSAGE_URL);
        // Both dates must follow this pattern; otherwise parse throws ParseException before the
        // stored date changes.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        PropertyFileHandler properties = PropertyFileHandler.getInstance();
        String date = message.getString("date");
        String lastDate = properties.getProperty(IPropertyHandler.LAST_MESSAGE_DATE, "DEFAULT_LAST_MESSAGE_DATE");
        logger.info("Latest message from " + date + ", last shown " + lastDate);
        if (format.parse(date).after(format.parse(lastDate))) {
            properties.setProperty(IPropertyHandler.LAST_MESSAGE_DATE, date);
            return message.getString("html");
        }
        return null;
    }
}

package mp3tag;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

/**
 * Reads JSON and XML over a plain URLConnection, so the JVM proxy settings apply.
 */
public abstract class AbstractJsonHandler {

    protected JSONArray readJsonArrayFromUrl(String url) throws IOException {
        return new JSONArray(read(url, null));
    }

    protected JSONObject readJsonObjectFromUrl(String url) throws IOException {
        return readJsonObjectFromUrl(url, null);
    }

    /**
     * Sends the given Authorization header value when it is not null.
     */
    protected JSONObject readJsonObjectFromUrl(String url, String authorization) throws IOException {
        return new JSONObject(read(url, authorization));
    }

    protected JSONObject readXMLFromUrl(String url) throws IOException {
        return XML.toJSONObject(read(url, null));
    }

    private String read(String url, String authorization) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

// Stand-in for the web services the program calls: an HTTP(S) proxy that answers them from data.txt.
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BiFunction;
import java.util.stream.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public class StubServer {
    record J(String s) { public String toString() { return s; } }
    record Reply(int status, String type, byte[] body) { }

    static final Map<String, String[]> albums = new LinkedHashMap<>();
    static final Map<String, List<String[]>> tracks = new HashMap<>();
    static final List<String[]> lyrics = new CopyOnWriteArrayList<>();
    static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    static String notes, message, version, started, last;
    static SSLSocketFactory tls;

    public static void main(String[] args) throws Exception {
        version = System.getProperty("stub.version", args.length > 1 ? args[1] : "2.3.0");
        started = String.format("%tF %<tT", new Date());
        for (String line : Files.readAllLines(Path.of("stubs/server/data.txt"))) {
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "album" -> { albums.put(last = f[1], f); tracks.put(last, new ArrayList<>()); }
                case "track" -> tracks.get(last).add(new String[]{f[1], f.length > 2 ? f[2] : albums.get(last)[3]});
                case "lyric" -> lyrics.add(new String[]{f[1], f[2], f[3].replace("\\n", "\n"), "a"});
                case "notes" -> notes = f[1].replace("\\n", "\n");
                case "message" -> message = f[1];
            }
        }
        char[] pass = System.getenv().getOrDefault("STUB_PASS", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream("stubs/stub-keystore.p12"), pass);
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        tls = context.getSocketFactory();
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("Stub server on port " + args[0] + ", version " + version);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> handle(socket)).start();
        }
    }

    static void handle(Socket plain) {
        try (Socket socket = plain) {
            Socket s = socket;
            InputStream in = s.getInputStream();
            String[] request = line(in).split(" ");
            if (request.length < 3) return;
            Map<String, String> headers = headers(in);
            String url = request[1];
            if (request[0].equals("CONNECT")) {
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                s = tls.createSocket(s, null, true);
                in = s.getInputStream();
                request = line(in).split(" ");
                headers = headers(in);
                url = "https://" + url.split(":")[0] + request[1];
            }
            String body = new String(in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0"))), StandardCharsets.UTF_8);
            URI uri = URI.create(url);
            Reply reply = answer(uri.getHost() + uri.getPath(), params(uri.getRawQuery()), body, headers);
            System.out.printf("%tT %s %s -> %d%n", new Date(), request[0], url, reply.status());
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + reply.status() + " -\r\nContent-Type: " + reply.type() + "\r\nContent-Length: " + reply.body().length
                    + "\r\nConnection: close\r\n\r\n").getBytes());
            out.write(reply.body());
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Reply answer(String path, Map<String, String> q, String body, Map<String, String> headers) throws IOException {
        String[] p = path.split("/");
        Map<String, String> form = headers.getOrDefault("content-type", "").contains("form") ? params(body) : Map.of();
        switch (p[0]) {
            case "api.deezer.com":
                // Only data is returned; Deezer's search replies also carry a total count.
                if (path.endsWith("/search/album")) return json(o("data", arr(find(q.get("q")).map(a -> deezer(a, false)))));
                if (path.matches(".+/album/\\d+") && albums.containsKey(p[2])) return json(deezer(albums.get(p[2]), true));
                break;
            case "itunes.apple.com":
                Stream<J> results = path.endsWith("/search") ? find(q.get("term")).map(StubServer::itunes) : Stream.of();
                if (path.endsWith("/lookup") && albums.containsKey(q.get("id"))) {
                    String[] a = albums.get(q.get("id"));
                    results = Stream.concat(Stream.of(itunes(a)), each(a, (t, i) -> o("wrapperType", "track", "trackName", t[0], "trackNumber", i, "artistName", t[1],
                            "collectionName", a[2], "releaseDate", a[4] + "-01-01T08:00:00Z", "primaryGenreName", a[5], "artworkUrl100", itunesCover(a))));
                }
                // No resultCount field is sent, unlike the iTunes Search API, whose replies carry
                // one next to the results.
                return json(o("results", arr(results)));
            case "accounts.spotify.com":
                // Client credentials are taken only from form fields here. Spotify's token
                // endpoint also accepts them in an HTTP Basic Authorization header, which this
                // check rejects with 400.
                if (!"client_credentials".equals(form.get("grant_type")) || form.getOrDefault("client_id", "").isEmpty() || form.getOrDefault("client_secret", "").isEmpty())
                    return error(400, "invalid_client");
                String token = UUID.randomUUID().toString();
                // Tokens here never expire, although expires_in says 3600 seconds; Spotify refuses
                // them after that time.
                tokens.add(token);
                return json(o("access_token", token, "token_type", "Bearer", "expires_in", 3600));
            case "api.spotify.com":
                if (!tokens.contains(headers.getOrDefault("authorization", "").replace("Bearer ", ""))) return error(401, "Invalid access token");
                // The type parameter is ignored and albums are always returned; Spotify answers a
                // search without a type with status 400.
                if (path.endsWith("/search")) return json(o("albums", o("items", arr(find(q.get("q")).map(a -> spotify(a, false))))));
                if (path.matches(".+/albums/\\d+") && albums.containsKey(p[3])) return json(spotify(albums.get(p[3]), true));
                break;
            case "cdn-images.dzcdn.net", "is1-ssl.mzstatic.com", "i.scdn.co":
                // Any path gives a 250 by 250 PNG of one color, even where the path asks for a
                // 100x100 JPEG, whereas the services' image hosts send the picture the path names.
                BufferedImage image = new BufferedImage(250, 250, BufferedImage.TYPE_INT_RGB);
                Graphics g = image.getGraphics();
                g.setColor(new Color(path.hashCode() & 0xFFFFFF));
                g.fillRect(0, 0, 250, 250);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                return new Reply(200, "image/png", png.toByteArray());
            case "www.tagservice.example":
                if (q.containsKey("searchArtistSong")) {
                    return json(arr(IntStream.range(0, lyrics.size()).filter(i -> match(lyrics.get(i)[0], q.get("artist")) && match(lyrics.get(i)[1], q.get("song")))
                            .mapToObj(i -> o("id", "" + i, "artist", lyrics.get(i)[0], "song", lyrics.get(i)[1], "src", lyrics.get(i)[3],
                                    "lyric", lyrics.get(i)[2].substring(0, Math.min(80, lyrics.get(i)[2].length()))))));
                }
                if (q.containsKey("getLyric") && q.getOrDefault("id", "").matches("\\d+") && Integer.parseInt(q.get("id")) < lyrics.size()) {
                    return json(arr(Stream.of(o("lyric", lyrics.get(Integer.parseInt(q.get("id")))[2]))));
                }
                if (path.endsWith("/lyricsHandler/") && Stream.of("artist", "song", "lyric", "user").allMatch(form::containsKey)) {
                    lyrics.add(new String[]{form.get("artist"), form.get("song"), form.get("lyric"), "b"});
                    return json(o("id", "" + (lyrics.size() - 1)));
                }
                break;
            case "www.apihost.example", "apihost.example", "api.example":
                if (path.endsWith("/userAnalyzer/") && Stream.of("user", "version", "os", "language").allMatch(form::containsKey)) return json(o("status", "saved"));
                if (path.endsWith("/release/current")) return json(o("version", version));
                if (path.endsWith("/release/notes/" + version)) return json(o("version", version, "notes", "Version " + version + ":\n" + notes));
                if (path.endsWith("/message/latest")) return json(o("date", started, "html", message));
                if (path.endsWith("/support/contact")) {
                    return Stream.of("name", "email", "subject", "text").allMatch(k -> body.contains("\"" + k + "\"")) ? json(o("status", "sent")) : error(400, "missing fields");
                }
                break;
        }
        return error(404, "not found");
    }

    static Stream<String[]> find(String query) {
        String[] words = query == null ? new String[0] : query.toLowerCase().split("\\s+");
        return albums.values().stream().filter(a -> {
            String text = (a[2] + " " + a[3] + " " + tracks.get(a[1]).stream().map(t -> t[0] + " " + t[1]).collect(Collectors.joining(" "))).toLowerCase();
            return Arrays.stream(words).allMatch(text::contains);
        });
    }

    static Stream<J> each(String[] a, BiFunction<String[], Integer, J> track) {
        List<String[]> list = tracks.get(a[1]);
        return IntStream.range(0, list.size()).mapToObj(i -> track.apply(list.get(i), i + 1));
    }

    static J deezer(String[] a, boolean full) {
        List<Object> kv = new ArrayList<>(List.of("id", Long.parseLong(a[1]), "title", a[2], "artist", o("name", a[3]),
                "cover_medium", "https://cdn-images.dzcdn.net/images/cover/" + a[1] + "/250x250.jpg"));
        if (full) kv.addAll(List.of("release_date", a[4] + "-01-01", "genres", o("data", arr(Stream.of(o("name", a[5])))),
                "tracks", o("data", arr(each(a, (t, i) -> o("title", t[0], "track_position", i, "artist", o("name", t[1])))))));
        return o(kv.toArray());
    }

    static String itunesCover(String[] a) {
        return "https://is1-ssl.mzstatic.com/image/thumb/" + a[1] + "/100x100bb.jpg";
    }

    static J itunes(String[] a) {
        return o("wrapperType", "collection", "collectionId", Long.parseLong(a[1]), "collectionName", a[2], "artistName", a[3], "artworkUrl100", itunesCover(a));
    }

    static J spotify(String[] a, boolean full) {
        List<Object> kv = new ArrayList<>(List.of("id", a[1], "name", a[2], "artists", arr(Stream.of(o("name", a[3]))),
                "images", arr(Stream.of(o("url", "https://i.scdn.co/image/" + a[1])))));
        if (full) kv.addAll(List.of("release_date", a[4], "genres", arr(Stream.of(a[5])),
                "tracks", o("items", arr(each(a, (t, i) -> o("name", t[0], "track_number", i, "artists", arr(Stream.of(o("name", t[1])))))))));
        return o(kv.toArray());
    }

    static boolean match(String stored, String searched) {
        String b = searched == null ? "" : searched.toLowerCase();
        return stored.toLowerCase().contains(b) || b.contains(stored.toLowerCase());
    }

    static Reply json(J json) {
        return new Reply(200, "application/json; charset=utf-8", json.s().getBytes(StandardCharsets.UTF_8));
    }

    static Reply error(int status, String message) {
        return new Reply(status, "application/json", o("error", o("status", status, "message", message)).s().getBytes());
    }

    static J o(Object... kv) {
        StringJoiner joiner = new StringJoiner(",", "{", "}");
        for (int i = 0; i < kv.length; i += 2) joiner.add(value(kv[i]) + ":" + value(kv[i + 1]));
        return new J(joiner.toString());
    }

    static J arr(Stream<?> values) {
        return new J(values.map(StubServer::value).collect(Collectors.joining(",", "[", "]")));
    }

    static String value(Object v) {
        return v instanceof String s ? "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\t", "\\t") + "\"" : v.toString();
    }

    static Map<String, String> params(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) if (c != '\r') line.append((char) c);
        return line.toString();
    }

    static Map<String, String> headers(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String h = line(in); !h.isEmpty(); h = line(in)) headers.put(h.substring(0, h.indexOf(':')).toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
        return headers;
    }
}

// Stand-in for the app's own HTTP API server, which can't be had here. It serves the same
// endpoints on localhost from the JSON files in stubs/api/data and the images in stubs/api/images.
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ApiServer {

    private static final String PREFIX = "/bibleverseart/api";

    // Reads the data files including the server-only "updated" fields, which are transient.
    private static final Gson READER = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();
    // Writes responses without the transient fields.
    private static final Gson WRITER = new Gson();

    static class Category {
        int id;
        int bible_language_id;
        String category;
        transient long updated;
    }

    static class Verse {
        int id;
        String content;
        String verse;
        int category_id;
        int bible_language_id;
        String bible_version;
        long created;
        long favorited;
        int is_favorite;
        transient long updated;
    }

    static class VerseData {
        List<Category> categories;
        List<Verse> verses;
    }

    static class Background {
        int id;
        String title;
        String image;
        String thumb;
    }

    static class UpdateInfo {
        String version;
        int version_code;
        String download_path;
        String note;
        String banner_ad_unit;
        String interstitial_ad_unit;
    }

    private final File dir;
    private final List<Category> categories;
    private final List<Verse> verses;
    private final List<Verse> votd;
    private final List<Background> backgrounds;
    private final UpdateInfo updateInfo;
    private volatile String serverVersion;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private HttpServer server;
    private ExecutorService executor;

    private ApiServer(File dir) throws IOException {
        this.dir = dir;
        VerseData data = read("verses.json", VerseData.class);
        categories = data.categories;
        verses = data.verses;
        for (Verse v : verses) {
            v.created = v.updated * 1000;
        }
        votd = new ArrayList<Verse>(Arrays.asList(read("votd.json", Verse[].class)));
        backgrounds = new ArrayList<Background>(Arrays.asList(read("backgrounds.json", Background[].class)));
        updateInfo = read("check_update.json", UpdateInfo.class);
        serverVersion = updateInfo.version != null ? updateInfo.version : "3.2.1";
    }

    public static ApiServer start(int port) throws IOException {
        String path = System.getProperty("stubs.api.dir");
        File dir = new File(path != null ? path : "stubs/api");
        final ApiServer api = new ApiServer(dir);

        api.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        api.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "api-stub");
                t.setDaemon(true);
                return t;
            }
        });
        api.server.setExecutor(api.executor);
        api.server.createContext("/", exchange -> api.handle(exchange));

        // The server's dispatcher thread copies the daemon flag of the thread that starts it,
        // so start it from a daemon thread to never keep the JVM alive.
        Thread starter = new Thread(() -> api.server.start());
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return api;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + PREFIX;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public synchronized void addVerse(int languageId, int categoryId, String verse, String bibleVersion, String content) {
        long now = System.currentTimeMillis();
        int maxId = 0;
        for (Verse v : verses) {
            maxId = Math.max(maxId, v.id);
        }
        Verse v = new Verse();
        v.id = maxId + 1;
        v.bible_language_id = languageId;
        v.category_id = categoryId;
        v.verse = verse;
        v.bible_version = bibleVersion;
        v.content = content;
        v.created = now;
        v.updated = now / 1000;
        verses.add(v);

        // The verse's category counts as changed too; it is made up if it doesn't exist yet.
        Category category = null;
        for (Category c : categories) {
            if (c.id == categoryId) {
                category = c;
            }
        }
        if (category == null) {
            category = new Category();
            category.id = categoryId;
            category.bible_language_id = languageId;
            category.category = "Category " + categoryId;
            categories.add(category);
        }
        category.updated = now / 1000;
    }

    public void setServerVersion(String version) {
        serverVersion = version;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String rawPath = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            requests.add(rawQuery == null ? rawPath : rawPath + "?" + rawQuery);
            Map<String, String> query = parseQuery(rawQuery);

            if (!"GET".equals(exchange.getRequestMethod())) {
                sendText(exchange, 405, "Method not allowed");
                return;
            }
            if (!rawPath.startsWith(PREFIX + "/")) {
                sendText(exchange, 404, "Not found");
                return;
            }
            String route = rawPath.substring(PREFIX.length());

            if (route.equals("/verses")) {
                int language = toInt(query.get("bible_language_id"), 0);
                sendJson(exchange, versesJson(language, Long.MIN_VALUE, Long.MAX_VALUE));
            } else if (route.equals("/verses_update")) {
                int language = toInt(query.get("bible_language_id"), 0);
                long from = toLong(query.get("timestamp_from"), 0);
                long to = toLong(query.get("timestamp_to"), Long.MAX_VALUE);
                sendJson(exchange, versesJson(language, from, to));
            } else if (route.equals("/votd_list")) {
                int language = toInt(query.get("bible_language_id"), 0);
                sendJson(exchange, votdJson(language));
            } else if (route.equals("/image_background_list")) {
                String keyword = query.containsKey("keyword") ? query.get("keyword") : "";
                int page = toInt(query.get("page"), 1);
                int limit = toInt(query.get("limit"), 30);
                sendJson(exchange, backgroundsJson(keyword, page < 1 ? 1 : page, limit < 1 ? 30 : limit));
            } else if (route.equals("/check_update_android")) {
                sendText(exchange, 200, checkUpdateLine());
            } else if (route.startsWith("/images/")) {
                sendImage(exchange, route.substring("/images/".length()));
            } else {
                sendText(exchange, 404, "Not found");
            }
        } catch (RuntimeException e) {
            sendText(exchange, 500, "Server error: " + e);
        } finally {
            exchange.close();
        }
    }

    private synchronized String versesJson(int language, long from, long to) {
        List<Category> foundCategories = new ArrayList<Category>();
        for (Category c : categories) {
            if (c.bible_language_id == language && c.updated >= from && c.updated <= to) {
                foundCategories.add(c);
            }
        }
        List<Verse> foundVerses = new ArrayList<Verse>();
        for (Verse v : verses) {
            if (v.bible_language_id == language && v.updated >= from && v.updated <= to) {
                foundVerses.add(v);
            }
        }
        VerseData result = new VerseData();
        result.categories = foundCategories;
        result.verses = foundVerses;
        return WRITER.toJson(result);
    }

    private String votdJson(int language) {
        List<Verse> found = new ArrayList<Verse>();
        for (Verse v : votd) {
            if (v.bible_language_id == language) {
                found.add(v);
            }
        }
        return WRITER.toJson(found);
    }

    private String backgroundsJson(String keyword, int page, int limit) {
        String word = keyword.toLowerCase();
        List<Background> matches = new ArrayList<Background>();
        for (Background b : backgrounds) {
            if (b.title.toLowerCase().contains(word)) {
                matches.add(b);
            }
        }
        String imageUrl = baseUrl() + "/images/";
        JsonArray data = new JsonArray();
        long start = (long) (page - 1) * limit;
        for (long i = start; i < start + limit && i < matches.size(); i++) {
            Background b = matches.get((int) i);
            JsonObject item = new JsonObject();
            item.addProperty("id", b.id);
            item.addProperty("image_url", imageUrl + b.image);
            item.addProperty("title", b.title);
            item.addProperty("thumb", imageUrl + b.thumb);
            data.add(item);
        }
        JsonObject result = new JsonObject();
        result.addProperty("count", matches.size());
        result.add("data", data);
        return WRITER.toJson(result);
    }

    private String checkUpdateLine() {
        return serverVersion
                + "|" + updateInfo.version_code
                + "|" + baseUrl() + updateInfo.download_path
                + "|" + updateInfo.note
                + "|" + updateInfo.banner_ad_unit
                + "|" + updateInfo.interstitial_ad_unit;
    }

    private void sendImage(HttpExchange exchange, String name) throws IOException {
        String type = null;
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            type = "image/jpeg";
        } else if (name.endsWith(".png")) {
            type = "image/png";
        }
        File file = new File(new File(dir, "images"), name);
        // Plain file names only, so nothing outside the images folder can be reached.
        if (type == null || !name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") || !file.isFile()) {
            sendText(exchange, 404, "Not found");
            return;
        }
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // Lenient: the app appends the keyword without encoding it, so bad escapes are kept as sent.
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> result = new HashMap<String, String>();
        if (rawQuery == null) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(decode(name), decode(value));
        }
        return result;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static long toLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private <T> T read(String name, Class<T> type) throws IOException {
        File file = new File(new File(dir, "data"), name);
        InputStream in = new FileInputStream(file);
        try {
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            return READER.fromJson(reader, type);
        } finally {
            in.close();
        }
    }
}

// Stand-in for the remote servers the app talks to, none of which can be reached here: the CMS's
// REST API (categories, contents, map overlays, device registration, preview settings, the files
// its data names), Google's Directions API, the push provider's open tracking and the beacon
// proximity server. One local HTTP server on JDK's com.sun.net.httpserver, answering from the data
// folder beside it (stubs/cms/data): projects/<api key>/*.json, preview/<code>.json, files/*.
// Data conventions: an "i18n" object {"<lang>": {field: value}} overrides fields for that locale;
// a string "@day+N HH:mm" or "@month+N/DD HH:mm" is a date relative to today, served as
// yyyy-MM-dd'T'HH:mm:ssZ; a content's "category" and a notification's "link_content" name their
// records by {"id": n} and are served as those records; a category's num_contents is counted.
package cmsstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CmsServer {

    public static final int DEFAULT_PORT = 8089;

    private static final Pattern API = Pattern.compile(
            "/api/v\\d+/([^/]+)/(categories|contents|mapoverlays|devices/register|proximity/notifications)");
    private static final Pattern PREVIEW = Pattern.compile("/api/v\\d+/preview/settings");
    private static final Pattern PUSH_OPENED = Pattern.compile("/push/opened/?(.*)");
    private static final Pattern RELATIVE_DATE = Pattern.compile(
            "@(day|month)([+-]\\d+)(?:/(\\d{1,2}))? (\\d{2}):(\\d{2})");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path data;
    private final Map<String, Map<String, Object>> devices = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<String> openedPushIds = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** Serves the data folder named by the system property cms.data, else stubs/cms/data. */
    public static CmsServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("cms.data", "stubs/cms/data")));
    }

    public static CmsServer start(int port, File dataDir) throws IOException {
        return new CmsServer(port, dataDir.toPath());
    }

    private CmsServer(int port, Path data) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cms-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The registered devices by device_id, each the record last POSTed for it. */
    public Map<String, Map<String, Object>> getDevices() {
        synchronized (devices) {
            return new LinkedHashMap<>(devices);
        }
    }

    /** The notification ids whose opening was tracked, in order of arrival. */
    public List<String> getOpenedPushIds() {
        synchronized (openedPushIds) {
            return new ArrayList<>(openedPushIds);
        }
    }

    /** Every request received, as "METHOD /path?query", in order of arrival. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        CmsServer cms = start(port);
        System.out.println("CMS stand-in on http://127.0.0.1:" + cms.getPort() + " serving " + cms.data);
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            requests.add(method + " " + ex.getRequestURI());
            Matcher m;
            if ((m = PREVIEW.matcher(path)).matches() && method.equals("GET")) {
                previewSettings(ex, query.get("previewCode"));
            } else if ((m = API.matcher(path)).matches()) {
                api(ex, method, m.group(1), m.group(2), query);
            } else if (path.equals("/maps/api/directions/json") && method.equals("GET")) {
                directions(ex, query);
            } else if ((m = PUSH_OPENED.matcher(path)).matches() && method.equals("PUT")) {
                pushOpened(ex, m.group(1));
            } else if (path.startsWith("/files/") && method.equals("GET")) {
                file(ex, path.substring("/files/".length()));
            } else {
                error(ex, 404, "no such endpoint: " + method + " " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            error(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String method, String key, String what, Map<String, String> query) throws IOException {
        Path project = data.resolve("projects").resolve(key).normalize();
        if (!project.startsWith(data.resolve("projects")) || !Files.isDirectory(project)) {
            error(ex, 404, "unknown api key: " + key);
            return;
        }
        String locale = query.get("locale");
        boolean post = what.equals("devices/register");
        if (!method.equals(post ? "POST" : "GET")) {
            error(ex, 405, method + " not allowed on " + what);
            return;
        }
        switch (what) {
            case "categories":
                json(ex, 200, categories(project, locale));
                break;
            case "contents":
                json(ex, 200, filter(project, contents(project, locale), query.get("category"), query.get("type")));
                break;
            case "mapoverlays":
                json(ex, 200, prepare(read(project.resolve("mapoverlays.json")), locale));
                break;
            case "devices/register":
                registerDevice(ex);
                break;
            case "proximity/notifications":
                proximityNotifications(ex, project, locale);
                break;
        }
    }

    // ---- categories and contents ----

    @SuppressWarnings("unchecked")
    private List<Object> categories(Path project, String locale) throws IOException {
        List<Object> categories = (List<Object>) prepare(read(project.resolve("categories.json")), locale);
        List<Object> contents = (List<Object>) prepare(read(project.resolve("contents.json")), locale);
        countContents(categories, contents);
        return categories;
    }

    /** Sets each category's num_contents: the contents in it or in one of its descendants. */
    @SuppressWarnings("unchecked")
    private static void countContents(List<Object> categories, List<Object> contents) {
        for (Object o : categories) {
            Map<String, Object> category = (Map<String, Object>) o;
            List<Object> ids = new ArrayList<>();
            collectIds(category, ids);
            int count = 0;
            for (Object c : contents) {
                for (Object ref : (List<Object>) ((Map<String, Object>) c).getOrDefault("category", List.of())) {
                    if (ids.contains(((Map<String, Object>) ref).get("id"))) {
                        count++;
                        break;
                    }
                }
            }
            category.put("num_contents", (long) count);
            countContents((List<Object>) category.getOrDefault("children", List.of()), contents);
        }
    }

    @SuppressWarnings("unchecked")
    private static void collectIds(Map<String, Object> category, List<Object> ids) {
        ids.add(category.get("id"));
        for (Object child : (List<Object>) category.getOrDefault("children", List.of()))
            collectIds((Map<String, Object>) child, ids);
    }

    @SuppressWarnings("unchecked")
    private static void flatten(List<Object> categories, Map<Object, Map<String, Object>> byId) {
        for (Object o : categories) {
            Map<String, Object> category = (Map<String, Object>) o;
            byId.put(category.get("id"), category);
            flatten((List<Object>) category.getOrDefault("children", List.of()), byId);
        }
    }

    /** The contents with each {"id": n} of their "category" replaced by that category, without its children. */
    @SuppressWarnings("unchecked")
    private List<Object> contents(Path project, String locale) throws IOException {
        List<Object> contents = (List<Object>) prepare(read(project.resolve("contents.json")), locale);
        Map<Object, Map<String, Object>> categoryById = new HashMap<>();
        flatten(categories(project, locale), categoryById);
        for (Object o : contents) {
            Map<String, Object> content = (Map<String, Object>) o;
            List<Object> expanded = new ArrayList<>();
            for (Object ref : (List<Object>) content.getOrDefault("category", List.of())) {
                Map<String, Object> category = new LinkedHashMap<>(categoryById.get(((Map<String, Object>) ref).get("id")));
                category.remove("children");
                expanded.add(category);
            }
            content.put("category", expanded);
        }
        return contents;
    }

    /** Keeps the contents of a category (or of its descendants), and of a type or subtype, when asked. */
    @SuppressWarnings("unchecked")
    private List<Object> filter(Path project, List<Object> contents, String category, String type) throws IOException {
        List<Object> ids = new ArrayList<>();
        if (category != null) {
            Map<Object, Map<String, Object>> categoryById = new HashMap<>();
            flatten(categories(project, null), categoryById);
            for (Map.Entry<Object, Map<String, Object>> e : categoryById.entrySet())
                if (String.valueOf(e.getKey()).equals(category))
                    collectIds(e.getValue(), ids);
        }
        List<Object> kept = new ArrayList<>();
        for (Object o : contents) {
            Map<String, Object> content = (Map<String, Object>) o;
            boolean inCategory = category == null;
            for (Object c : (List<Object>) content.get("category"))
                inCategory |= ids.contains(((Map<String, Object>) c).get("id"));
            boolean ofType = type == null || type.equalsIgnoreCase(String.valueOf(content.get("type")))
                    || type.equalsIgnoreCase(String.valueOf(content.get("subtype")));
            if (inCategory && ofType)
                kept.add(content);
        }
        return kept;
    }

    // ---- devices, preview settings, proximity ----

    @SuppressWarnings("unchecked")
    private void registerDevice(HttpExchange ex) throws IOException {
        Object body = Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!(body instanceof Map) || ((Map<String, Object>) body).get("device_id") == null) {
            error(ex, 400, "device_id missing");
            return;
        }
        Map<String, Object> device = (Map<String, Object>) body;
        devices.put(String.valueOf(device.get("device_id")), device);
        json(ex, 200, device);
    }

    private void previewSettings(HttpExchange ex, String code) throws IOException {
        Path file = code == null || !code.matches("[A-Za-z0-9_-]+") ? null : data.resolve("preview").resolve(code + ".json");
        if (file == null || !Files.isRegularFile(file)) {
            error(ex, 404, "unknown preview code: " + code);
            return;
        }
        json(ex, 200, prepare(read(file), null));
    }

    /** The notifications with each link_content {"id": n} replaced by that content. */
    @SuppressWarnings("unchecked")
    private void proximityNotifications(HttpExchange ex, Path project, String locale) throws IOException {
        Path file = project.resolve("proximity.json");
        if (!Files.isRegularFile(file)) {
            error(ex, 404, "no proximity notifications for this app id");
            return;
        }
        List<Object> notifications = (List<Object>) prepare(read(file), locale);
        Map<Object, Object> contentById = new HashMap<>();
        for (Object c : contents(project, locale))
            contentById.put(((Map<String, Object>) c).get("id"), c);
        for (Object o : notifications) {
            Map<String, Object> notification = (Map<String, Object>) o;
            Object link = notification.get("link_content");
            if (link instanceof Map)
                notification.put("link_content", contentById.get(((Map<String, Object>) link).get("id")));
        }
        json(ex, 200, notifications);
    }

    // ---- Directions, push tracking, files ----

    private void directions(HttpExchange ex, Map<String, String> query) throws IOException {
        List<double[]> points = new ArrayList<>();
        try {
            // Origin, destination and each waypoint must be "lat,lng" here. The public Directions
            // API also takes addresses and place IDs, which this stub answers with
            // INVALID_REQUEST.
            points.add(latLng(query.get("origin")));
            // A waypoints value with an optimize:true or via: prefix, which the public API
            // accepts, fails to parse here and gives INVALID_REQUEST.
            String waypoints = query.getOrDefault("waypoints", query.get("waypoint"));
            if (waypoints != null && !waypoints.isEmpty())
                for (String w : waypoints.split("\\|"))
                    points.add(latLng(w));
            points.add(latLng(query.get("destination")));
        } catch (RuntimeException e) {
            Map<String, Object> invalid = new LinkedHashMap<>();
            invalid.put("status", "INVALID_REQUEST");
            invalid.put("routes", List.of());
            json(ex, 200, invalid);
            return;
        }
        // The route runs in straight lines through the given points and holds only a summary and
        // an overview polyline. The public API follows roads and also returns legs, steps and
        // bounds.
        Map<String, Object> polyline = new LinkedHashMap<>();
        polyline.put("points", encodePolyline(points));
        Map<String, Object> route = new LinkedHashMap<>();
        route.put("summary", "straight path");
        route.put("overview_polyline", polyline);
        Map<String, Object> answer = new LinkedHashMap<>();
        // No API key is checked, and any request that parses gets OK. The public API answers
        // REQUEST_DENIED when the key is missing or invalid.
        answer.put("status", "OK");
        answer.put("routes", List.of(route));
        json(ex, 200, answer);
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2)
            throw new IllegalArgumentException("not lat,lng: " + text);
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** The encoded polyline format: each coordinate in 1e-5 degrees, as the delta from the previous one. */
    static String encodePolyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    /** The id is the path's last segment, or else the body's request.hash (the other body shape the app sends). */
    @SuppressWarnings("unchecked")
    private void pushOpened(HttpExchange ex, String id) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (id.isEmpty() && !body.isEmpty()) {
            Object parsed = Json.parse(body);
            if (parsed instanceof Map && ((Map<String, Object>) parsed).get("request") instanceof Map)
                id = String.valueOf(((Map<String, Object>) ((Map<String, Object>) parsed).get("request")).get("hash"));
        }
        if (id.isEmpty()) {
            error(ex, 400, "notification id missing");
            return;
        }
        openedPushIds.add(id);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        json(ex, 200, answer);
    }

    private void file(HttpExchange ex, String name) throws IOException {
        Path files = data.resolve("files");
        Path file = files.resolve(name).normalize();
        if (!file.startsWith(files) || !Files.isRegularFile(file)) {
            error(ex, 404, "no such file: " + name);
            return;
        }
        String type = "application/octet-stream";
        String lower = name.toLowerCase();
        if (lower.endsWith(".png"))
            type = "image/png";
        else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
            type = "image/jpeg";
        else if (lower.endsWith(".kml"))
            type = "application/vnd.google-earth.kml+xml";
        else if (lower.endsWith(".html"))
            type = "text/html; charset=utf-8";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    // ---- data preparation ----

    private static Object read(Path file) throws IOException {
        return Json.parse(Files.readString(file, StandardCharsets.UTF_8));
    }

    /** Applies the locale's i18n overrides (dropping every i18n object) and resolves relative dates. */
    @SuppressWarnings("unchecked")
    private static Object prepare(Object value, String locale) {
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            Object i18n = map.remove("i18n");
            if (i18n instanceof Map && locale != null) {
                Object own = ((Map<String, Object>) i18n).get(locale);
                if (own == null && locale.length() > 2)
                    own = ((Map<String, Object>) i18n).get(locale.substring(0, 2));
                if (own instanceof Map)
                    map.putAll((Map<String, Object>) own);
            }
            for (Map.Entry<String, Object> e : map.entrySet())
                e.setValue(prepare(e.getValue(), locale));
        } else if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++)
                list.set(i, prepare(list.get(i), locale));
        } else if (value instanceof String) {
            Matcher m = RELATIVE_DATE.matcher((String) value);
            if (m.matches()) {
                Calendar c = Calendar.getInstance();
                int offset = Integer.parseInt(m.group(2).replace("+", ""));
                if (m.group(1).equals("day")) {
                    c.add(Calendar.DAY_OF_MONTH, offset);
                } else {
                    c.set(Calendar.DAY_OF_MONTH, 1);
                    c.add(Calendar.MONTH, offset);
                    c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(3)));
                }
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(4)));
                c.set(Calendar.MINUTE, Integer.parseInt(m.group(5)));
                c.set(Calendar.SECOND, 0);
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(c.getTime());
            }
        }
        return value;
    }

    // ---- HTTP helpers ----

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null)
            return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void json(HttpExchange ex, int code, Object value) throws IOException {
        send(ex, code, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", message);
        json(ex, code, answer);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

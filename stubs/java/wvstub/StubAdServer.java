// Stand-in for the ad server, used by the tests and the README example. It answers from
// stubs/data (ads.json, files/, res/) and is not the real server.
package wvstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubAdServer {

    /** One report request (modes 1, 3 and 5); absent packet fields are "". */
    public static class Report {
        public final int mode;
        public final String tag;
        public final String extra1;
        public final String extra2;

        Report(int mode, String tag, String extra1, String extra2) {
            this.mode = mode;
            this.tag = tag;
            this.extra1 = extra1;
            this.extra2 = extra2;
        }
    }

    private static final int PAGE = 3;

    private final Path dataDir;
    private final List<Report> reports = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ExecutorService pool;
    private int port;
    private List<Map<String, String>> ads;
    private List<Map<String, String>> apps;
    private Map<String, String> related;

    public StubAdServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    public static StubAdServer startDefault() {
        StubAdServer s = new StubAdServer(Paths.get(System.getProperty("user.dir"), "stubs", "data"));
        s.start();
        return s;
    }

    /**
     * Binds 127.0.0.1 on the port of the previous start (a free one the first time); does nothing
     * while running.
     */
    public synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            Map<String, String> data = members(Files.readString(dataDir.resolve("ads.json")));
            ads = objects(data.get("ads"));
            apps = objects(data.get("apps"));
            related = members(data.get("related"));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
        port = server.getAddress().getPort();
    }

    public synchronized void stop() {
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    public int port() {
        return port;
    }

    public List<Report> reports() {
        return reports;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int eq = kv.indexOf('=');
                    query.put(eq < 0 ? kv : kv.substring(0, eq), eq < 0 ? "" : kv.substring(eq + 1));
                }
            }
            if (path.equals("/ad") && ex.getRequestMethod().equals("POST")) {
                answerAd(ex, query);
            } else if (path.startsWith("/files/") && Files.isRegularFile(dataDir.resolve("files").resolve(path.substring(7)))) {
                String type = URLConnection.guessContentTypeFromName(path);
                send(ex, Files.readAllBytes(dataDir.resolve("files").resolve(path.substring(7))),
                        type == null ? "application/octet-stream" : type);
            } else if (path.startsWith("/res/") && path.endsWith(".zip")) {
                sendZip(ex, path.substring(5, path.length() - 4));
            } else if (path.equals("/detail") && find(query.get("id")) != null) {
                sendDetail(ex, find(query.get("id")));
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } finally {
            ex.close();
        }
    }

    private void answerAd(HttpExchange ex, Map<String, String> query) throws IOException {
        boolean gzip = "1".equals(query.get("g"));
        byte[] body = ex.getRequestBody().readAllBytes();
        if (gzip) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        // byte 17, 2-byte length, then entries: tag byte, 2-byte big-endian length, value
        Map<Integer, byte[]> fields = new HashMap<>();
        for (int i = 3; i + 3 <= body.length; ) {
            int len = ((body[i + 1] & 0xff) << 8) | (body[i + 2] & 0xff);
            fields.put(body[i] & 0xff, java.util.Arrays.copyOfRange(body, i + 3, i + 3 + len));
            i += 3 + len;
        }
        int mode = ByteBuffer.wrap(fields.get(10)).getInt();
        String tag = text(fields.get(7));
        String extra1 = text(fields.get(16));
        String extra2 = text(fields.get(17));

        List<Map<String, String>> answer = new ArrayList<>();
        if (mode == 1 || mode == 3 || mode == 5) {
            reports.add(new Report(mode, tag, extra1, extra2));
            System.out.println("stub ad server: report mode=" + mode + " tag=" + tag
                    + " extra1=" + extra1 + " extra2=" + extra2);
            ex.sendResponseHeaders(200, -1);
            return;
        } else if (mode == 0) {
            if (find(query.get("testAid")) != null) {
                answer.add(find(query.get("testAid")));
            }
        } else if (mode == 2) {
            if (related.containsKey(extra2)) {
                for (String id : parts(related.get(extra2))) {
                    answer.add(find(id));
                }
            }
        } else if (mode == 4) {
            int from = Math.min(Integer.parseInt(query.getOrDefault("count", "0")), apps.size());
            int to = Math.min(from + PAGE, apps.size());
            for (Map<String, String> app : apps.subList(from, to)) {
                Map<String, String> copy = new LinkedHashMap<>(app);
                copy.put("state", to < apps.size() ? "1" : "0");
                answer.add(copy);
            }
        } else {
            for (Map<String, String> ad : ads) {
                if (String.valueOf(mode).equals(ad.get("mode"))) {
                    answer.add(ad);
                    break;
                }
            }
        }

        StringJoiner array = new StringJoiner(",", "[", "]");
        for (Map<String, String> obj : answer) {
            StringJoiner o = new StringJoiner(",", "{", "}");
            obj.forEach((k, v) -> o.add("\"" + k + "\":" + v));
            array.add(o.toString());
        }
        byte[] out = array.toString().replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
        if (gzip) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(b)) {
                z.write(out);
            }
            out = b.toByteArray();
        }
        send(ex, out, "application/json; charset=utf-8");
    }

    /**
     * Zips res/ID/ and res/common/ so that both unpack into the storage root: the ad's files as
     * ID/..., named relative to res/, the shared files named relative to res/common/.
     */
    private void sendZip(HttpExchange ex, String adId) throws IOException {
        Path res = dataDir.resolve("res");
        if (!Files.isDirectory(res.resolve(adId))) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(b)) {
            for (String dir : new String[] {adId, "common"}) {
                List<Path> files;
                try (Stream<Path> walk = Files.walk(res.resolve(dir))) {
                    files = walk.filter(Files::isRegularFile).sorted().toList();
                }
                Path names = dir.equals("common") ? res.resolve(dir) : res;
                for (Path f : files) {
                    zip.putNextEntry(new ZipEntry(names.relativize(f).toString()));
                    Files.copy(f, zip);
                    zip.closeEntry();
                }
            }
        }
        send(ex, b.toByteArray(), "application/zip");
    }

    private void sendDetail(HttpExchange ex, Map<String, String> app) throws IOException {
        Map<String, String> other = apps.get(0) == app ? apps.get(1) : apps.get(0);
        String html = "<html><head><title>" + unquote(app.get("name")) + "</title></head><body>"
                + "<h1>" + unquote(app.get("title")) + "</h1>"
                + "<p>" + unquote(app.get("description")) + "</p>"
                + "<p><a href=\"" + baseUrl() + "/detail?id=" + other.get("id") + "\">"
                + unquote(other.get("name")) + "</a></p>"
                + "<p><a href=\"http://example.invalid/x\">Outside link</a></p>"
                + "</body></html>";
        send(ex, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static void send(HttpExchange ex, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    /** The ad or app (ads first) whose id is the given text, or null. */
    private Map<String, String> find(String id) {
        for (List<Map<String, String>> list : List.of(ads, apps)) {
            for (Map<String, String> obj : list) {
                if (obj.get("id").equals(id)) {
                    return obj;
                }
            }
        }
        return null;
    }

    private static String text(byte[] value) {
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    private static String unquote(String jsonString) {
        return jsonString.substring(1, jsonString.length() - 1);
    }

    // Light JSON handling: values are kept as their JSON text.

    /** The top-level parts of an object or array text: values, or "key": value pairs. */
    private static List<String> parts(String json) {
        List<String> out = new ArrayList<>();
        int depth = 0;
        int start = 0;
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                if (++depth == 1) {
                    start = i + 1;
                }
            } else if ((c == '}' || c == ']') && --depth == 0 || c == ',' && depth == 1) {
                String part = json.substring(start, i).trim();
                if (!part.isEmpty()) {
                    out.add(part);
                }
                start = i + 1;
                if (depth == 0) {
                    break;
                }
            }
        }
        return out;
    }

    /** Object text to key -> value text, in file order. */
    private static Map<String, String> members(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String part : parts(json)) {
            int end = part.indexOf('"', 1);
            map.put(part.substring(1, end), part.substring(part.indexOf(':', end) + 1).trim());
        }
        return map;
    }

    private static List<Map<String, String>> objects(String jsonArray) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String part : parts(jsonArray)) {
            list.add(members(part));
        }
        return list;
    }

    public static void main(String[] args) {
        StubAdServer s = new StubAdServer(Paths.get(System.getProperty("user.dir"), "stubs", "data"));
        s.port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        s.start();
        System.out.println(s.baseUrl());
    }
}

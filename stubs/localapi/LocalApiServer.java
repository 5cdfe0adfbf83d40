/*
 * Stand-in: a local replacement for the outside news, jokes and image APIs.
 *
 * The app fetches three outside servers that a run can't reach:
 *   - news    http://v.juhe.cn/toutiao/index?type=...&key=...            (sport.News_Activity, NewsList_Activity)
 *   - jokes   http://m2.qiushibaike.com/article/list/text?page=...&count=30   (more.Jokes_Activity)
 *   - images  http://image.baidu.com/wisebrowse/data?tag1=...&tag2=...&pn=...&rn=...  (more.Goddess_Activity)
 * This small HTTP server (the JDK's com.sun.net.httpserver, run in the JVM of the tests and of the
 * Robolectric start runner, not on a phone) answers those requests in the JSON shapes the code
 * parses, built by the query from three data files shipped beside this class (news.json,
 * jokes.json, images.json, read from the classpath). It also answers any *.png / *.jpg / *.jpeg /
 * *.gif / *.webp path with a plain placeholder image (placeholder.png), and a news item's url
 * (http://news.local/<uniquekey>.html) with a small HTML page made from that item.
 *
 * The URLs in the app's code stay as they are: start() points the JVM's http.proxyHost and
 * http.proxyPort at this server, OkHttp (and HttpURLConnection, used by Glide) follow them, and a
 * proxied request arrives with its absolute URL ("GET http://v.juhe.cn/toutiao/index?type=tiyu").
 * Requests in origin form ("GET /toutiao/index?type=tiyu", sent to the server directly) are
 * answered the same way: the route is chosen by the path.
 *
 *   LocalApiServer api = LocalApiServer.start();   // free port on 127.0.0.1, proxy properties set
 *   ...
 *   api.stop();                                    // server closed, proxy properties restored
 *
 * Or on its own: java -cp <classes> localapi.LocalApiServer [port]
 */
package localapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class LocalApiServer {

    private static final String PROXY_HOST = "http.proxyHost";
    private static final String PROXY_PORT = "http.proxyPort";

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Map<String, Object>> news;
    private final List<Map<String, Object>> jokes;
    private final List<Map<String, Object>> images;
    private final byte[] placeholderPng;

    private boolean proxySet;
    private boolean stopped;
    private String previousProxyHost;
    private String previousProxyPort;

    /** Starts the server on 127.0.0.1 on a free port and points the JVM's HTTP proxy at it. */
    public static LocalApiServer start() {
        return start(0);
    }

    /**
     * Starts the server on 127.0.0.1 on the given port (0 for a free one) and points the JVM's
     * HTTP proxy (http.proxyHost / http.proxyPort) at it.
     */
    public static LocalApiServer start(int port) {
        LocalApiServer api;
        try {
            api = new LocalApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("LocalApiServer could not start on port " + port, e);
        }
        api.useAsProxy();
        return api;
    }

    private LocalApiServer(int port) throws IOException {
        news = readList("news.json");
        jokes = readList("jokes.json");
        images = readList("images.json");
        placeholderPng = readResource("placeholder.png");

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final AtomicInteger threadNumber = new AtomicInteger();
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "LocalApiServer-" + threadNumber.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", new Handler());
        server.start();
    }

    /** The port the server listens on (127.0.0.1). */
    public int port() {
        return server.getAddress().getPort();
    }

    /** Sets http.proxyHost=127.0.0.1 and http.proxyPort=port(); start() already calls it. */
    public synchronized void useAsProxy() {
        if (!proxySet) {
            previousProxyHost = System.getProperty(PROXY_HOST);
            previousProxyPort = System.getProperty(PROXY_PORT);
            proxySet = true;
        }
        System.setProperty(PROXY_HOST, "127.0.0.1");
        System.setProperty(PROXY_PORT, String.valueOf(port()));
    }

    /** Stops the server and puts back the proxy properties as they were before start(). */
    public synchronized void stop() {
        if (proxySet) {
            restore(PROXY_HOST, previousProxyHost);
            restore(PROXY_PORT, previousProxyPort);
            proxySet = false;
        }
        if (!stopped) {
            stopped = true;
            server.stop(0);
            executor.shutdownNow();
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        LocalApiServer api = start(port);
        System.out.println("LocalApiServer listening on 127.0.0.1:" + api.port()
                + " (use it as the HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + api.port() + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------------------------------
    // Routing

    private final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String method = exchange.getRequestMethod();
                if (!"GET".equals(method) && !"HEAD".equals(method)) {
                    send(exchange, 405, "text/plain; charset=utf-8", bytes("method not allowed: " + method));
                    return;
                }
                URI uri = exchange.getRequestURI();
                // Absolute form when proxied (the path of http://v.juhe.cn/toutiao/index), origin
                // form when asked directly; either way the path decides.
                String path = uri.getPath() == null ? "/" : uri.getPath();
                Map<String, String> query = parseQuery(uri.getRawQuery());
                String lower = path.toLowerCase();

                // Routes are matched on the path alone and the host is ignored. Any host asked for
                // /toutiao/index, /article/list/text or /wisebrowse/data gets the same answer,
                // unlike the real services, which each answer only their own paths.
                if (path.equals("/toutiao/index")) {
                    sendJson(exchange, newsResponse(query));
                } else if (path.equals("/article/list/text")) {
                    sendJson(exchange, jokesResponse(query));
                } else if (path.equals("/wisebrowse/data")) {
                    sendJson(exchange, imagesResponse(query));
                } else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                        || lower.endsWith(".gif") || lower.endsWith(".webp")) {
                    // Every image path, whatever its host, name or extension, gets the same
                    // placeholder bytes labelled image/png. A real image host would return the
                    // requested picture in its own format.
                    send(exchange, 200, "image/png", placeholderPng);
                } else if (lower.endsWith(".html")) {
                    String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".html".length());
                    Map<String, Object> item = findNews(name);
                    if (item == null) {
                        send(exchange, 404, "text/plain; charset=utf-8", bytes("no article " + name));
                    } else {
                        // The page holds only the item's title (shown twice), its date, author,
                        // category and thumbnail. It has no article body, unlike a real news page.
                        send(exchange, 200, "text/html; charset=utf-8", bytes(articleHtml(item)));
                    }
                } else {
                    send(exchange, 404, "text/plain; charset=utf-8", bytes("LocalApiServer: nothing at " + uri));
                }
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain; charset=utf-8", bytes("LocalApiServer error: " + e));
            } finally {
                exchange.close();
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // news: {"reason", "result": {"stat", "data": [...]}, "error_code"}

    private Map<String, Object> newsResponse(Map<String, String> query) {
        Map<String, Object> out = new LinkedHashMap<>();
        String key = query.get("key");
        // The key is only checked for being present and non-empty. Any such value is accepted,
        // whereas a real keyed API would reject a key it does not know.
        if (key == null || key.isEmpty()) {
            out.put("reason", "错误的请求KEY");
            out.put("result", null);
            out.put("error_code", 10001);
            return out;
        }
        String type = query.get("type");
        if (type == null || type.isEmpty()) {
            type = "top";
        }
        Set<String> known = new LinkedHashSet<>();
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> item : news) {
            known.add(String.valueOf(item.get("type")));
            if (type.equals(item.get("type"))) {
                data.add(item);
            }
        }
        if (!known.contains(type)) {
            out.put("reason", "不支持的新闻类型: " + type);
            out.put("result", null);
            out.put("error_code", 10012);
            return out;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("stat", "1");
        result.put("data", data);
        out.put("reason", "成功的返回");
        out.put("result", result);
        out.put("error_code", 0);
        return out;
    }

    private Map<String, Object> findNews(String uniquekey) {
        for (Map<String, Object> item : news) {
            if (uniquekey.equals(item.get("uniquekey"))) {
                return item;
            }
        }
        return null;
    }

    private static String articleHtml(Map<String, Object> item) {
        String title = escapeHtml(str(item.get("title")));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title></head><body>"
                + "<h2>" + title + "</h2>"
                + "<p>" + escapeHtml(str(item.get("date"))) + " · " + escapeHtml(str(item.get("author_name")))
                + " · " + escapeHtml(str(item.get("category"))) + "</p>"
                + "<img src=\"" + escapeHtml(str(item.get("thumbnail_pic_s"))) + "\" alt=\"\" width=\"100%\">"
                + "<p>" + title + "</p>"
                + "</body></html>";
    }

    // ------------------------------------------------------------------------------------------
    // jokes: {"err", "err_msg", "count", "page", "total", "items": [...]}, page starts at 1

    private Map<String, Object> jokesResponse(Map<String, String> query) {
        Map<String, Object> out = new LinkedHashMap<>();
        Integer page = intParam(query, "page", 1);
        Integer count = intParam(query, "count", 30);
        if (page == null || count == null || page < 1 || count < 1) {
            out.put("err", 1);
            out.put("err_msg", "参数错误: page 从 1 开始, count 至少为 1");
            out.put("items", new ArrayList<>());
            return out;
        }
        List<Object> items = slice(jokes, (long) (page - 1) * count, count);
        out.put("err", 0);
        out.put("err_msg", "");
        out.put("count", items.size());
        out.put("page", page);
        out.put("total", jokes.size());
        out.put("items", items);
        return out;
    }

    // ------------------------------------------------------------------------------------------
    // images: {"errno", "reason", "tag1", "tag2", "totalNum", "startIndex", "returnNumber", "imgs"}
    // pn is the offset of the first item, rn the number of items; tag2 "全部" (or none) means all.

    private Map<String, Object> imagesResponse(Map<String, String> query) {
        Map<String, Object> out = new LinkedHashMap<>();
        String tag1 = query.get("tag1");
        String tag2 = query.get("tag2");
        Integer pn = intParam(query, "pn", 0);
        Integer rn = intParam(query, "rn", 30);
        if (tag1 == null || tag1.isEmpty()) {
            out.put("errno", 1);
            out.put("reason", "缺少参数 tag1");
            return out;
        }
        if (pn == null || rn == null || pn < 0 || rn < 1) {
            out.put("errno", 2);
            out.put("reason", "参数错误: pn 至少为 0, rn 至少为 1");
            return out;
        }
        boolean allOfTag1 = tag2 == null || tag2.isEmpty() || "全部".equals(tag2);
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Map<String, Object> img : images) {
            Object tags = img.get("tags");
            if (!(tags instanceof List)) {
                // Data items without a tags list match every tag1 and tag2, so they appear in
                // every image query.
                matching.add(img); // an item without tags is in every tag
            } else if (((List<?>) tags).contains(tag1) && (allOfTag1 || ((List<?>) tags).contains(tag2))) {
                matching.add(img);
            }
        }
        List<Object> imgs = slice(matching, pn, rn);
        out.put("errno", 0);
        out.put("reason", "");
        out.put("tag1", tag1);
        out.put("tag2", tag2 == null ? "全部" : tag2);
        out.put("totalNum", matching.size());
        out.put("startIndex", pn);
        out.put("returnNumber", imgs.size());
        out.put("imgs", imgs);
        return out;
    }

    // ------------------------------------------------------------------------------------------
    // helpers

    private static List<Object> slice(List<Map<String, Object>> list, long from, int count) {
        List<Object> out = new ArrayList<>();
        for (long i = from; i < list.size() && i < from + count; i++) {
            out.add(list.get((int) i));
        }
        return out;
    }

    /** The parameter as an int, the default when absent, null when present but not a number. */
    private static Integer intParam(Map<String, String> query, String name, int dflt) {
        String v = query.get(name);
        if (v == null || v.isEmpty()) {
            return dflt;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> out = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return out;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(k), decode(v));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            return s; // a stray '%': keep the text as sent
        }
    }

    private static void sendJson(HttpExchange exchange, Object value) throws IOException {
        StringBuilder sb = new StringBuilder();
        Json.write(value, sb);
        send(exchange, 200, "application/json; charset=utf-8", bytes(sb.toString()));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readResource(String name) throws IOException {
        try (InputStream in = LocalApiServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("resource localapi/" + name + " is not on the classpath");
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> readList(String name) throws IOException {
        Object parsed = Json.parse(new String(readResource(name), StandardCharsets.UTF_8));
        if (!(parsed instanceof List)) {
            throw new IOException("localapi/" + name + " must hold a JSON array of objects");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : (List<Object>) parsed) {
            if (!(o instanceof Map)) {
                throw new IOException("localapi/" + name + " must hold a JSON array of objects");
            }
            out.add((Map<String, Object>) o);
        }
        return Collections.unmodifiableList(out);
    }

    /** Just enough JSON for the data files and the answers: objects, arrays, strings, numbers, booleans, null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            p.skipWs();
            Object v = p.value();
            p.skipWs();
            if (p.i != p.s.length()) {
                throw p.error("trailing text");
            }
            return v;
        }

        private Object value() {
            skipWs();
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            switch (c) {
                case '{': return object();
                case '[': return array();
                case '"': return string();
                case 't': literal("true"); return Boolean.TRUE;
                case 'f': literal("false"); return Boolean.FALSE;
                case 'n': literal("null"); return null;
                default: return number();
            }
        }

        private Map<String, Object> object() {
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            skipWs();
            if (peek() == '}') {
                i++;
                return m;
            }
            while (true) {
                skipWs();
                if (peek() != '"') {
                    throw error("expected a key");
                }
                String k = string();
                skipWs();
                expect(':');
                m.put(k, value());
                skipWs();
                char c = next();
                if (c == '}') {
                    return m;
                }
                if (c != ',') {
                    throw error("expected , or }");
                }
            }
        }

        private List<Object> array() {
            List<Object> l = new ArrayList<>();
            i++;
            skipWs();
            if (peek() == ']') {
                i++;
                return l;
            }
            while (true) {
                l.add(value());
                skipWs();
                char c = next();
                if (c == ']') {
                    return l;
                }
                if (c != ',') {
                    throw error("expected , or ]");
                }
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = next();
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = next();
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (i + 4 > s.length()) {
                            throw error("bad \\u escape");
                        }
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: sb.append(e);
                }
            }
        }

        private Number number() {
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw error("unexpected character");
            }
            if (n.contains(".") || n.contains("e") || n.contains("E")) {
                return Double.parseDouble(n);
            }
            long l = Long.parseLong(n);
            return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (Number) (int) l : (Number) l;
        }

        private void literal(String word) {
            if (!s.startsWith(word, i)) {
                throw error("expected " + word);
            }
            i += word.length();
        }

        private void skipWs() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private char peek() {
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            return s.charAt(i);
        }

        private char next() {
            char c = peek();
            i++;
            return c;
        }

        private void expect(char c) {
            if (next() != c) {
                throw error("expected " + c);
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("JSON: " + what + " at " + i);
        }

        static void write(Object v, StringBuilder sb) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof String) {
                quote((String) v, sb);
            } else if (v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    quote(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(o, sb);
                }
                sb.append(']');
            } else {
                quote(String.valueOf(v), sb);
            }
        }

        private static void quote(String str, StringBuilder sb) {
            sb.append('"');
            for (int k = 0; k < str.length(); k++) {
                char c = str.charAt(k);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}

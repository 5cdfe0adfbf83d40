// Stand-in replacement for the LeanCloud SDK and server (own code, written from the app's calls).
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * The "server": the tables kept in memory per class, the folder that holds saved files, and the
 * seed data read from avoscloud_data.json. Work is done at once; callbacks go to the main thread.
 *
 * Seed shape: {"ClassName": [ {row}, ... ], ...}. A row may give "objectId" and "createdAt"
 * (ISO-8601 UTC text); other values are JSON values or typed objects:
 * {"__type":"GeoPoint","latitude":..,"longitude":..}, {"__type":"Date","iso":"2016-05-01T08:00:00.000Z"},
 * {"__type":"File","name":"logo.png","resource":"placeholder.png","metaData":{..}} where resource
 * is a file shipped next to the JSON.
 */
final class LocalServer {
    /**
     * Keeps each class's rows as an in-memory map from objectId to row in insertion order, and
     * serves saved files from a daemon thread on a localhost socket. The SDK classes call it
     * synchronously and hand their callbacks to post. Unlike the LeanCloud service, the tables do
     * not outlast a start: each initialize clears them and reloads the seed, and the rows are
     * never shared with another device.
     */
    private static final String SEED = "avoscloud_data.json";

    private static final Map<String, LinkedHashMap<String, AVObject>> tables =
            new HashMap<String, LinkedHashMap<String, AVObject>>();
    private static final Random random = new Random();
    private static int idCounter = random.nextInt();
    private static File filesDir;
    private static boolean started;
    private static ServerSocket fileHost;

    private LocalServer() {
    }

    /** Empties the tables and loads the seed data again. */
    static synchronized void start(Context context) {
        File base = context != null ? context.getFilesDir() : null;
        if (base == null) base = new File(System.getProperty("java.io.tmpdir"));
        filesDir = new File(base, "avoscloud_files");
        filesDir.mkdirs();
        tables.clear();
        loadSeed();
        started = true;
    }

    private static void ensureStarted() {
        if (!started) start(null);
    }

    /** Answers a save on the main thread: error is null when it was saved. */
    static void post(final SaveCallback callback, final AVException error) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.done(error);
            }
        });
    }

    static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            r.run();
        } else {
            new Handler(main).post(r);
        }
    }

    static synchronized File filesDir() {
        ensureStarted();
        return filesDir;
    }

    /** 24 hex characters: seconds, random bits and a counter. */
    static synchronized String newObjectId() {
        long seconds = System.currentTimeMillis() / 1000L;
        long rand = random.nextLong() & 0xffffffffffL;
        idCounter++;
        return String.format(Locale.US, "%08x%010x%06x", seconds & 0xffffffffL, rand, idCounter & 0xffffff);
    }

    /** The files are served over http on this phone, as the file host would, for loaders that open only http. */
    static synchronized String fileUrl(File f) {
        if (fileHost == null) {
            try {
                fileHost = new ServerSocket(0, 50, InetAddress.getByName("localhost"));
            } catch (IOException e) {
                throw new IllegalStateException("file host could not start", e);
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    serveFiles(fileHost);
                }
            }, "avoscloud-files");
            thread.setDaemon(true);
            thread.start();
        }
        // The port is chosen by the system when the socket opens, so a URL made in one process run
        // does not work in the next, unlike LeanCloud file URLs, which stay valid on its file
        // host.
        return "http://localhost:" + fileHost.getLocalPort() + "/" + f.getName();
    }

    private static void serveFiles(ServerSocket host) {
        while (true) {
            try (Socket socket = host.accept()) {
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
                String[] parts = line == null ? new String[0] : line.split(" ");
                File file = parts.length > 1 ? new File(filesDir, new File(parts[1]).getName()) : null;
                OutputStream out = socket.getOutputStream();
                if (file == null || !file.isFile()) {
                    out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
                } else {
                    out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + file.length() + "\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                    } finally {
                        in.close();
                    }
                }
                out.flush();
            } catch (IOException e) {
                if (host.isClosed()) return;
            }
        }
    }

    static void write(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    // ---- tables ----

    private static LinkedHashMap<String, AVObject> table(String className) {
        LinkedHashMap<String, AVObject> t = tables.get(className);
        if (t == null) {
            t = new LinkedHashMap<String, AVObject>();
            tables.put(className, t);
        }
        return t;
    }

    /** The stored rows of a class, oldest first (not copies: callers copy what they hand out). */
    static synchronized List<AVObject> rows(String className) {
        ensureStarted();
        return new ArrayList<AVObject>(table(className).values());
    }

    static synchronized AVObject fetch(String className, String objectId) {
        ensureStarted();
        return objectId == null ? null : table(className).get(objectId);
    }

    static synchronized void delete(String className, Collection<String> objectIds) {
        ensureStarted();
        LinkedHashMap<String, AVObject> t = table(className);
        for (String id : objectIds) {
            t.remove(id);
        }
    }

    /** Inserts a new object or writes its changed keys to the stored row, then refreshes it. */
    static synchronized void save(AVObject o) throws AVException {
        ensureStarted();
        for (String key : o.changed) {
            Object v = o.data.get(key);
            if (v instanceof AVFile) {
                ((AVFile) v).saveNow();
            } else if (v instanceof List) {
                for (Object item : (List<?>) v) {
                    if (item instanceof AVFile) ((AVFile) item).saveNow();
                }
            }
        }
        LinkedHashMap<String, AVObject> t = table(o.className);
        Date now = new Date();
        AVObject stored;
        if (o.objectId == null) {
            stored = new AVObject(o.className);
            stored.objectId = newObjectId();
            stored.createdAt = now;
            for (Map.Entry<String, Object> e : o.data.entrySet()) {
                stored.data.put(e.getKey(), AVObject.copyValue(e.getValue()));
            }
            t.put(stored.objectId, stored);
        } else {
            stored = t.get(o.objectId);
            if (stored == null) {
                throw new AVException(AVException.OBJECT_NOT_FOUND, "Object is not found.");
            }
            for (String key : o.changed) {
                stored.data.put(key, AVObject.copyValue(o.data.get(key)));
            }
            for (Map.Entry<String, Number> e : o.increments.entrySet()) {
                stored.data.put(e.getKey(), AVObject.add(stored.data.get(e.getKey()), e.getValue()));
            }
        }
        stored.updatedAt = now;
        AVObject fresh = stored.copy();
        o.objectId = fresh.objectId;
        o.createdAt = fresh.createdAt;
        o.updatedAt = fresh.updatedAt;
        o.data.clear();
        o.data.putAll(fresh.data);
        o.changed.clear();
        o.increments.clear();
    }

    // ---- seed data ----

    private static void loadSeed() {
        InputStream in = AVOSCloud.class.getResourceAsStream(SEED);
        if (in == null) {
            throw new IllegalStateException(SEED + " is not on the classpath next to com.avos.avoscloud");
        }
        try {
            JSONObject root;
            try {
                root = new JSONObject(new String(AVFile.readAll(in), "UTF-8"));
            } finally {
                in.close();
            }
            Map<String, String> resourceUrls = new HashMap<String, String>();
            Iterator<String> classes = root.keys();
            while (classes.hasNext()) {
                String className = classes.next();
                LinkedHashMap<String, AVObject> t = table(className);
                JSONArray rows = root.getJSONArray(className);
                for (int i = 0; i < rows.length(); i++) {
                    AVObject o = decodeRow(className, rows.getJSONObject(i), resourceUrls);
                    t.put(o.objectId, o);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + SEED, e);
        } catch (JSONException e) {
            throw new IllegalStateException("Bad " + SEED, e);
        } catch (ParseException e) {
            throw new IllegalStateException("Bad date in " + SEED, e);
        }
    }

    private static AVObject decodeRow(String className, JSONObject row, Map<String, String> resourceUrls)
            throws JSONException, IOException, ParseException {
        AVObject o = new AVObject(className);
        Iterator<String> keys = row.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object raw = row.get(key);
            if ("objectId".equals(key)) {
                o.objectId = (String) raw;
            } else if ("createdAt".equals(key) || "updatedAt".equals(key)) {
                Object v = raw instanceof String ? parseDate((String) raw) : decode(raw, resourceUrls);
                if ("createdAt".equals(key)) o.createdAt = (Date) v;
                else o.updatedAt = (Date) v;
            } else {
                Object v = decode(raw, resourceUrls);
                if (v != null) o.data.put(key, v);
            }
        }
        if (o.objectId == null) o.objectId = newObjectId();
        if (o.createdAt == null) o.createdAt = new Date();
        if (o.updatedAt == null) o.updatedAt = o.createdAt;
        return o;
    }

    private static Object decode(Object raw, Map<String, String> resourceUrls)
            throws JSONException, IOException, ParseException {
        if (raw == JSONObject.NULL) return null;
        if (raw instanceof JSONArray) {
            JSONArray a = (JSONArray) raw;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < a.length(); i++) {
                list.add(decode(a.get(i), resourceUrls));
            }
            return list;
        }
        if (!(raw instanceof JSONObject)) return raw;
        JSONObject j = (JSONObject) raw;
        String type = j.optString("__type", null);
        if ("GeoPoint".equals(type)) {
            return new AVGeoPoint(j.getDouble("latitude"), j.getDouble("longitude"));
        }
        if ("Date".equals(type)) {
            return parseDate(j.getString("iso"));
        }
        if ("File".equals(type)) {
            AVFile file = new AVFile(j.getString("name"), resourceUrl(j.getString("resource"), resourceUrls));
            JSONObject meta = j.optJSONObject("metaData");
            if (meta != null) {
                Iterator<String> keys = meta.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    file.addMetaData(key, decode(meta.get(key), resourceUrls));
                }
            }
            return file;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = j.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, decode(j.get(key), resourceUrls));
        }
        return map;
    }

    /** Copies a shipped resource into the files folder once per start and gives its URL. */
    private static String resourceUrl(String resource, Map<String, String> resourceUrls) throws IOException {
        String url = resourceUrls.get(resource);
        if (url == null) {
            InputStream in = AVOSCloud.class.getResourceAsStream(resource);
            if (in == null) throw new IOException("missing seed resource " + resource);
            File target = new File(filesDir, "seed-" + resource);
            try {
                write(in, target);
            } finally {
                in.close();
            }
            url = fileUrl(target);
            resourceUrls.put(resource, url);
        }
        return url;
    }

    private static Date parseDate(String iso) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.parse(iso);
    }
}

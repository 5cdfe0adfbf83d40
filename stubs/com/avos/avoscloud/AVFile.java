// Stand-in replacement for the LeanCloud SDK and server (own code, written from the app's calls).
package com.avos.avoscloud;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A stored file. Saving copies the bytes into the local server's file folder; the URL is a
 * http URL of that copy, which image loaders and getDataInBackground open like any URL.
 */
public class AVFile {
    private final String name;
    private final Map<String, Object> metaData = new HashMap<String, Object>();
    /** The file to upload, for a file made from a local path and not yet saved. */
    private String localPath;
    private String url;

    AVFile(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalPath)
            throws FileNotFoundException {
        File source = new File(absoluteLocalPath);
        if (!source.isFile()) {
            throw new FileNotFoundException(absoluteLocalPath);
        }
        AVFile file = new AVFile(name, null);
        file.localPath = source.getAbsolutePath();
        return file;
    }

    public void addMetaData(String key, Object value) {
        metaData.put(key, value);
    }

    public Object getMetaData(String key) {
        return metaData.get(key);
    }

    /** Null until the file is saved. */
    public String getUrl() {
        return url;
    }

    /** The stored copy is the whole image; the image loaders scale it to the view. */
    public String getThumbnailUrl(boolean scaleToFit, int width, int height) {
        return url;
    }

    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        try {
            saveNow();
        } catch (AVException e) {
            error = e;
        }
        LocalServer.post(callback, error);
    }

    public void getDataInBackground(final GetDataCallback dataCallback,
                                    final ProgressCallback progressCallback) {
        byte[] bytes = null;
        AVException error = null;
        try {
            InputStream in = url != null ? new URL(url).openStream() : new FileInputStream(localPath);
            try {
                bytes = readAll(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            error = new AVException(AVException.OTHER_CAUSE, "Could not read file " + name + ": " + e);
        }
        final byte[] data = bytes;
        final AVException result = error;
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                if (progressCallback != null && result == null) progressCallback.done(100);
                if (dataCallback != null) dataCallback.done(data, result);
            }
        });
    }

    /** Uploads (copies) the bytes if not done yet. Also used when an object holding the file is saved. */
    void saveNow() throws AVException {
        if (url != null) return;
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot) : "";
        if (!extension.matches("\\.[A-Za-z0-9]{1,5}")) extension = "";
        File target = new File(LocalServer.filesDir(), LocalServer.newObjectId() + extension);
        try {
            InputStream in = new FileInputStream(localPath);
            try {
                LocalServer.write(in, target);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new AVException(AVException.OTHER_CAUSE, "Could not save file " + name + ": " + e);
        }
        url = LocalServer.fileUrl(target);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return "AVFile(" + name + ", " + url + ")";
    }
}

// Stand-in replacement for the LeanCloud SDK and server (own code, written from the app's calls).
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A row of a class (table). Objects handed out by queries are copies of the stored rows;
 * saveInBackground writes the keys that were put or incremented back to the store.
 */
public class AVObject {
    final String className;
    String objectId;
    Date createdAt;
    Date updatedAt;
    final Map<String, Object> data = new HashMap<String, Object>();

    /** Keys set with put since the last save. */
    final Set<String> changed = new HashSet<String>();
    /** Amounts added with increment since the last save (applied to the stored value). */
    final Map<String, Number> increments = new HashMap<String, Number>();

    public AVObject(String className) {
        this.className = className;
    }

    public void put(String key, Object value) {
        data.put(key, value);
        changed.add(key);
        increments.remove(key);
    }

    public Object get(String key) {
        if ("objectId".equals(key)) return objectId;
        if ("createdAt".equals(key)) return createdAt;
        if ("updatedAt".equals(key)) return updatedAt;
        return data.get(key);
    }

    public String getString(String key) {
        Object v = get(key);
        return v == null ? null : v.toString();
    }

    public int getInt(String key) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public long getLong(String key) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    public double getDouble(String key) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0.0;
    }

    public boolean getBoolean(String key) {
        Object v = get(key);
        return v instanceof Boolean && (Boolean) v;
    }

    public Date getDate(String key) {
        Object v = get(key);
        return v instanceof Date ? (Date) v : null;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key) {
        Object v = get(key);
        return v instanceof List ? (List<T>) v : null;
    }

    public AVFile getAVFile(String key) {
        Object v = get(key);
        return v instanceof AVFile ? (AVFile) v : null;
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void increment(String key) {
        increment(key, 1);
    }

    public void increment(String key, Number amount) {
        data.put(key, add(data.get(key), amount));
        if (!changed.contains(key)) {
            increments.put(key, add(increments.get(key), amount));
        }
    }

    /** A save here always hands the stored row back to this object, so there is nothing to set. */
    public void setFetchWhenSave(boolean fetchWhenSave) {
    }

    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        try {
            LocalServer.save(this);
        } catch (AVException e) {
            error = e;
        }
        LocalServer.post(callback, error);
    }

    /**
     * Saves as saveInBackground does. The SDK keeps the object on the phone while the server can't
     * be reached and saves it later; the local server is always reached, so it is saved at once.
     */
    public void saveEventually(SaveCallback callback) {
        saveInBackground(callback);
    }

    /** Sum of two numbers; a missing value counts as 0. Whole numbers stay whole. */
    static Number add(Object a, Number b) {
        Number x = a instanceof Number ? (Number) a : Integer.valueOf(0);
        if (isWhole(x) && isWhole(b)) {
            long sum = x.longValue() + b.longValue();
            if (sum == (int) sum) return Integer.valueOf((int) sum);
            return Long.valueOf(sum);
        }
        return Double.valueOf(x.doubleValue() + b.doubleValue());
    }

    static boolean isWhole(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    /** A detached copy, as a client receives it from the server. */
    AVObject copy() {
        AVObject o = new AVObject(className);
        o.objectId = objectId;
        o.createdAt = createdAt;
        o.updatedAt = updatedAt;
        for (Map.Entry<String, Object> e : data.entrySet()) {
            o.data.put(e.getKey(), copyValue(e.getValue()));
        }
        return o;
    }

    static Object copyValue(Object v) {
        if (v instanceof List) return new ArrayList<Object>((List<?>) v);
        if (v instanceof Map) return new HashMap<Object, Object>((Map<?, ?>) v);
        if (v instanceof Date) return new Date(((Date) v).getTime());
        return v;
    }

    @Override
    public String toString() {
        return className + "(" + objectId + ") " + data;
    }
}

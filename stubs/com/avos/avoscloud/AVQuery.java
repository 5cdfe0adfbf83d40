// Stand-in replacement for the LeanCloud SDK and server (own code, written from the app's calls).
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A query on one class: the conditions are ANDed (an or-query matches a row that any of its
 * sub-queries matches), then the rows are sorted, skipped and limited as the server would.
 */
public class AVQuery<T extends AVObject> {
    /** The server's limit when none is set. */
    static final int DEFAULT_LIMIT = 100;

    /**
     * Keeps the conditions, order, skip and limit set on it and applies them to the in-memory rows
     * at once on the calling thread, so that only the callbacks are posted to the main thread,
     * whereas the LeanCloud SDK sends the query to its server off the calling thread.
     */
    private final String className;
    private final Map<String, Object> equalTo = new LinkedHashMap<String, Object>();
    private final Map<String, String> contains = new LinkedHashMap<String, String>();
    private final List<AVQuery<T>> orQueries = new ArrayList<AVQuery<T>>();
    private String nearKey;
    private AVGeoPoint nearPoint;
    private String orderKey;
    private boolean descending;
    private int limit = DEFAULT_LIMIT;
    private int skip;

    public AVQuery(String className) {
        this.className = className;
    }

    public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
        if (queries == null || queries.isEmpty()) {
            throw new IllegalArgumentException("or() needs at least one query");
        }
        AVQuery<T> q = new AVQuery<T>(queries.get(0).className);
        for (AVQuery<T> sub : queries) {
            if (!q.className.equals(sub.className)) {
                throw new IllegalArgumentException("or() queries must be on one class");
            }
            q.orQueries.add(sub);
        }
        return q;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    public AVQuery<T> whereContains(String key, String substring) {
        contains.put(key, substring);
        return this;
    }

    /** Only rows that have a point under key, nearest to the given point first. */
    public AVQuery<T> whereNear(String key, AVGeoPoint point) {
        nearKey = key;
        nearPoint = point;
        return this;
    }

    public AVQuery<T> orderByAscending(String key) {
        orderKey = key;
        descending = false;
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        orderKey = key;
        descending = true;
        return this;
    }

    public AVQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    /** Pointed-to files are kept inside the rows, so there is nothing to fetch. */
    public AVQuery<T> include(String key) {
        // The key is ignored here, unlike LeanCloud, where include makes the server return the
        // whole object behind a pointer key instead of only its reference.
        return this;
    }

    public void findInBackground(final FindCallback<T> callback) {
        final List<T> result = find();
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                // The error is always null here, while the SDK can report a failed request.
                if (callback != null) callback.done(result, null);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void getInBackground(String objectId, final GetCallback<T> callback) {
        AVObject row = LocalServer.fetch(className, objectId);
        final T result = row == null ? null : (T) row.copy();
        final AVException error = row == null
                ? new AVException(AVException.OBJECT_NOT_FOUND, "Object is not found.") : null;
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.done(result, error);
            }
        });
    }

    /** Deletes the rows this query finds (after skip and limit, as a find would return them). */
    public void deleteAllInBackground(final DeleteCallback callback) {
        List<String> ids = new ArrayList<String>();
        for (T row : find()) {
            ids.add(row.getObjectId());
        }
        LocalServer.delete(className, ids);
        LocalServer.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.done(null);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private List<T> find() {
        List<AVObject> rows = new ArrayList<AVObject>();
        for (AVObject row : LocalServer.rows(className)) {
            if (matches(row)) rows.add(row);
        }
        if (orderKey != null) {
            Collections.sort(rows, new Comparator<AVObject>() {
                @Override
                public int compare(AVObject a, AVObject b) {
                    int c = compareValues(a.get(orderKey), b.get(orderKey));
                    return descending ? -c : c;
                }
            });
        } else if (nearPoint != null) {
            Collections.sort(rows, new Comparator<AVObject>() {
                @Override
                public int compare(AVObject a, AVObject b) {
                    return Double.compare(nearPoint.kilometresTo((AVGeoPoint) a.get(nearKey)),
                            nearPoint.kilometresTo((AVGeoPoint) b.get(nearKey)));
                }
            });
        }
        List<T> page = new ArrayList<T>();
        int from = Math.max(0, skip);
        int to = limit < 0 ? rows.size() : Math.min(rows.size(), from + limit);
        for (int i = from; i < to; i++) {
            page.add((T) rows.get(i).copy());
        }
        return page;
    }

    private boolean matches(AVObject row) {
        for (Map.Entry<String, Object> e : equalTo.entrySet()) {
            if (!valuesEqual(row.get(e.getKey()), e.getValue())) return false;
        }
        for (Map.Entry<String, String> e : contains.entrySet()) {
            Object v = row.get(e.getKey());
            if (!(v instanceof String) || !((String) v).contains(e.getValue())) return false;
        }
        if (nearKey != null && !(row.get(nearKey) instanceof AVGeoPoint)) return false;
        if (orQueries.isEmpty()) return true;
        for (AVQuery<T> sub : orQueries) {
            if (sub.matches(row)) return true;
        }
        return false;
    }

    /** Numbers compare by value whatever their Java type (JSON may give Integer, Long or Double). */
    static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            if (AVObject.isWhole(x) && AVObject.isWhole(y)) return x.longValue() == y.longValue();
            return x.doubleValue() == y.doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    /** Missing values sort first; numbers by value, dates by time, strings and booleans naturally. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) return ((Date) a).compareTo((Date) b);
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return 0;
    }
}

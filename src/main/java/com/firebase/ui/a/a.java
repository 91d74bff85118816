package com.firebase.ui.a;

import android.util.LruCache;

/**
 * Transforms data with a LRU caching mechanism
 *
 * @param <S> original type
 * @param <T> type the data is transformed to
 */
public abstract class a<S, T> implements d<S, T> {
    /**
     * Holds at most 100 transformed items; LruCache evicts the least recently used entries beyond
     * that.
     */
    private final LruCache<String, T> a = new LruCache<>(100);
    private final d<S, T> b;

    public a(d<S, T> source) {
        this.b = source;
    }

    // returns the cache key for the given data
    public abstract String a(S data);

    // returns the cached transformation, transforming through the source on a miss
    @Override
    public T b(S data) {
        T result;
        String key = a(data);
        result = a.get(key);
        // A null from get means a miss; the source must not return null, since LruCache.put
        // rejects null values.
        if (result == null) {
            result = b.b(data);
            a.put(key, result);
        }
        return result;
    }

    // clears the whole cache
    public void a() {
        a.evictAll();
    }

    // evicts the cached entry of the given data
    public void c(S data) {
        String key = a(data);
        a.remove(key);
    }
}

// Stand-in for OkGo 3.x (com.lzy.okgo, not served): only the members this app calls.
package com.lzy.okgo.model;

/**
 * A converted body and whether it came from the cache.
 */
public final class Response<T> {

    private final T body;
    private final boolean fromCache;

    private Response(T body, boolean fromCache) {
        this.body = body;
        this.fromCache = fromCache;
    }

    public static <T> Response<T> success(boolean isFromCache, T body) {
        return new Response<>(body, isFromCache);
    }

    public T body() {
        return body;
    }

    public boolean isFromCache() {
        return fromCache;
    }
}

// Stand-in for OkGo 3.x (com.lzy.okgo, not served): only the members this app calls.
package com.lzy.okgo.cache;

/**
 * Only two of OkGo's cache modes are in this stub; OkGo itself also has DEFAULT,
 * REQUEST_FAILED_READ_CACHE and IF_NONE_CACHE_REQUEST.
 */
public enum CacheMode {
    /** Only the network; nothing is read from or written to the cache. */
    NO_CACHE,
    /** The cached body first (if any), then the network one, which replaces the cache entry. */
    FIRST_CACHE_THEN_REQUEST
}

/*
 * Rewrites the data field of an OkGo cache entry in place and stores the entry back, keeping the
 * rest of the cached response.
 */
package com.zalnetia.milktea.util.helper;

import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheManager;
import com.zalnetia.milktea.net.response.LzyResponse;

public class AppUtils {

    /**
     * Puts data into the cached response under cacheKey, so the next cached read shows it. Does
     * nothing when nothing is cached under that key.
     */
    @SuppressWarnings("unchecked")
    public static void updateCache(Object data, String cacheKey) {
        // The entry is expected to hold a LzyResponse; any other payload makes the cast below
        // throw ClassCastException.
        CacheEntity<?> entity = CacheManager.getInstance().get(cacheKey);
        if (entity == null) {
            return;
        }
        ((LzyResponse<Object>) entity.getData()).data = data;
        CacheManager.getInstance().replace(cacheKey, entity);
    }
}

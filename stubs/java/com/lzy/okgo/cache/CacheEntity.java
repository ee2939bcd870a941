// Stand-in for OkGo 3.x (com.lzy.okgo, not served): only the members this app calls.
package com.lzy.okgo.cache;

import java.io.Serializable;

/**
 * One cache entry: its key, the converted body (Serializable) and when it was stored (ms).
 */
public class CacheEntity<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private T data;
    private long localExpire;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public long getLocalExpire() {
        return localExpire;
    }

    public void setLocalExpire(long localExpire) {
        this.localExpire = localExpire;
    }
}

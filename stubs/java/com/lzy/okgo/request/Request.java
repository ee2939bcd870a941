// Stand-in for OkGo 3.x (com.lzy.okgo, not served): only the members this app calls.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheManager;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;

/**
 * Fluent base of every request: params, cache key and mode, converter, and {@link #adapt} which hands
 * the request to a call adapter (OkRx2's Observables). The request runs on the thread that executes
 * the call: a cached converted body first when the mode is FIRST_CACHE_THEN_REQUEST, then the network
 * one, which is stored under the cache key unless the mode is NO_CACHE.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class Request<T, R extends Request> {

    private final String url;
    private final String method;
    private final HttpParams params = new HttpParams();
    private String cacheKey;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private Converter<T> converter;

    // Unlike OkGo, this constructor adds none of OkGo's common params or headers and takes no
    // cache mode or cache time from the OkGo instance.
    protected Request(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, float value, boolean... isReplace) {
        params.put(key, String.valueOf(value), isReplace);
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    public <E> E adapt(CallAdapter<T, E> adapter) {
        return adapter.adapt(this::execute);
    }

    private void execute(Call.Receiver<T> receiver) throws Throwable {
        // With no cache key set, OkGo keys the cache by the URL with its params appended, while
        // this stub uses the bare URL.
        String key = cacheKey != null ? cacheKey : url;
        if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
            CacheEntity<?> cached = CacheManager.getInstance().get(key);
            if (cached != null && cached.getData() != null) {
                receiver.onResponse(Response.success(true, (T) cached.getData()));
            }
        }
        try (okhttp3.Response raw = OkGo.getInstance().getOkHttpClient().newCall(build()).execute()) {
            // Here any code outside 2xx fails, while OkGo fails only on 404 and on codes from 500
            // up and hands the rest to the converter.
            if (!raw.isSuccessful()) {
                throw new IOException("HTTP " + raw.code() + " " + raw.message() + " from " + raw.request().url());
            }
            T body = converter.convertResponse(raw);
            if (cacheMode != CacheMode.NO_CACHE && body != null) {
                CacheEntity<T> entity = new CacheEntity<>();
                entity.setData(body);
                entity.setLocalExpire(System.currentTimeMillis());
                CacheManager.getInstance().replace(key, entity);
            }
            receiver.onResponse(Response.success(false, body));
        }
    }

    private okhttp3.Request build() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        if ("GET".equals(method)) {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
                for (String value : entry.getValue()) {
                    urlBuilder.addQueryParameter(entry.getKey(), value);
                }
            }
            return builder.url(urlBuilder.build()).get().build();
        }
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
            for (String value : entry.getValue()) {
                body.add(entry.getKey(), value);
            }
        }
        return builder.url(url).method(method, body.build()).build();
    }
}

// Stand-in for OkGo 3.x (com.lzy.okgo, not served): only the members this app calls.
package com.lzy.okgo.adapter;

import com.lzy.okgo.model.Response;

/**
 * A prepared request as a call adapter sees it.
 */
public interface Call<T> {

    /**
     * Runs the request on the calling thread and gives each response to the receiver (with
     * FIRST_CACHE_THEN_REQUEST a cached one first, marked isFromCache()). Failures (I/O errors,
     * HTTP errors, converter exceptions) are thrown.
     */
    void execute(Receiver<T> receiver) throws Throwable;

    interface Receiver<T> {
        void onResponse(Response<T> response);
    }
}

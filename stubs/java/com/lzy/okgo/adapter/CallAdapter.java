// Stand-in for OkGo 3.x (com.lzy.okgo, not served): only the members this app calls.
package com.lzy.okgo.adapter;

/**
 * Turns a call into what the caller subscribes to (see com.lzy.okrx2.adapter).
 */
public interface CallAdapter<T, R> {

    R adapt(Call<T> call);
}

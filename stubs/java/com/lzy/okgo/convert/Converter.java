// Stand-in for OkGo 3.x (com.lzy.okgo, not served): only the members this app calls.
package com.lzy.okgo.convert;

/**
 * Reads the network response into the body type T.
 */
public interface Converter<T> {

    T convertResponse(okhttp3.Response response) throws Throwable;
}

/*
 * OkGo converter that parses the whole body stream with Gson into the Type given at construction,
 * such as a TypeToken's type for a generic response.
 */
package com.zalnetia.milktea.util.net.converter;

import com.google.gson.Gson;
import com.lzy.okgo.convert.Converter;

import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads the JSON body of a response into the given type.
 */
public class GsonConverter<T> implements Converter<T> {

    private final Type type;

    public GsonConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        // try-with-resources closes the body after parsing, also when Gson throws.
        try (ResponseBody body = response.body()) {
            return new Gson().fromJson(body.charStream(), type);
        }
    }
}

/*
 * Process-wide holder that ImageRequestBuilder reaches through getInstance, so init must run
 * before any request starts; until then getInstance returns null. Calling init again replaces the
 * whole engine, loader and placeholder included. The context and loader stay fixed for an engine,
 * and only the placeholder can change.
 */
package com.hss01248.image.core;

import android.content.Context;

import com.hss01248.image.callback.ImageCallback;
import com.hss01248.image.core.request.ImageRequestBuilder;

/**
 * Holds the loader and the placeholder given to ImageLoader.init, and passes the requests on.
 */
public class ImageEngine {

    private static ImageEngine instance;

    private final Context context;
    private final ImageCallback imageCallback;
    private int placeholderRes;

    private ImageEngine(Context context, int placeholderRes, ImageCallback imageCallback) {
        this.context = context;
        this.placeholderRes = placeholderRes;
        this.imageCallback = imageCallback;
    }

    public static void init(Context context, int placeholderRes, ImageCallback imageCallback) {
        instance = new ImageEngine(context, placeholderRes, imageCallback);
    }

    public static ImageEngine getInstance() {
        return instance;
    }

    public void setPlaceholder(int placeholderRes) {
        this.placeholderRes = placeholderRes;
    }

    /**
     * The placeholder is read at call time, so setPlaceholder affects only requests displayed
     * after it.
     */
    public void display(ImageRequestBuilder request) {
        imageCallback.display(request, placeholderRes);
    }

    public void loadBitmap(ImageRequestBuilder request, ImageRequestBuilder.BitmapListener listener) {
        imageCallback.loadBitmap(request, listener);
    }

    /**
     * Only the memory cache is cleared, using the context given to init.
     */
    public void clearCache() {
        imageCallback.clearMemoryCache(context);
    }

    public void trimMemory(int level) {
        imageCallback.trimMemory(context, level);
    }
}

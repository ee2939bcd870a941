/*
 * Contract between the request classes and the real image loader: ImageEngine holds one
 * implementation and forwards display, bitmap, cache-clearing and trimming calls to it, adding its
 * stored context or placeholder.
 */
package com.hss01248.image.callback;

import android.content.Context;

import com.hss01248.image.core.request.ImageRequestBuilder;

/**
 * The loader that does the work for ImageLoader (GlideLoader is one).
 */
public interface ImageCallback {

    /**
     * Loads the request's image into its target view, showing the placeholder meanwhile.
     */
    void display(ImageRequestBuilder request, int placeholderRes);

    /**
     * Loads the request's image as a bitmap and hands it (or the failure) to the listener.
     */
    void loadBitmap(ImageRequestBuilder request, ImageRequestBuilder.BitmapListener listener);

    void clearMemoryCache(Context context);

    /**
     * level is passed through unchanged from ImageEngine.trimMemory.
     */
    void trimMemory(Context context, int level);
}

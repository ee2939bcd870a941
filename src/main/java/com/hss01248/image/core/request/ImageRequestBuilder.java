/*
 * Collects the options of one image load in mutable fields, then hands itself to the engine
 * singleton, which forwards it to the loader; the loader reads the options back through the
 * getters. url, file and content all overwrite the same source field, so the last one called wins.
 * Width, height and the cache flag keep their defaults of 0 and false unless set, and nothing here
 * checks their values.
 */
package com.hss01248.image.core.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.hss01248.image.core.ImageEngine;

import java.io.File;

/**
 * One image request: where the image comes from (url, file or content uri), its size and cache
 * options; into(View) or asBitmap(..) starts it.
 */
public class ImageRequestBuilder {

    /**
     * Callback for asBitmap: the loader reports either onSuccess with the bitmap or onFail with
     * the cause.
     */
    public interface BitmapListener {
        void onSuccess(Bitmap bitmap);

        void onFail(Throwable error);
    }

    private final Context context;
    private Object source;
    private int width;
    private int height;
    private boolean skipMemoryCache;
    /**
     * Set only by into; it stays null for requests started by asBitmap.
     */
    private View target;

    public ImageRequestBuilder(Context context) {
        this.context = context;
    }

    public ImageRequestBuilder url(String url) {
        this.source = url;
        return this;
    }

    public ImageRequestBuilder file(String path) {
        // The path is wrapped in a File without checking that it exists.
        this.source = new File(path);
        return this;
    }

    public ImageRequestBuilder content(String contentUri) {
        // Uri.parse does not check the string.
        this.source = Uri.parse(contentUri);
        return this;
    }

    /**
     * 0 (the default) keeps the size of the target.
     */
    public ImageRequestBuilder widthHeight(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ImageRequestBuilder skipMemoryCache(boolean skipMemoryCache) {
        this.skipMemoryCache = skipMemoryCache;
        return this;
    }

    /**
     * The target must be stored before display, because the loader reads it back through
     * getTarget.
     */
    public void into(View target) {
        this.target = target;
        ImageEngine.getInstance().display(this);
    }

    public void asBitmap(BitmapListener listener) {
        ImageEngine.getInstance().loadBitmap(this, listener);
    }

    public Context getContext() {
        return context;
    }

    /**
     * A String url, a File or a content Uri.
     */
    public Object getSource() {
        return source;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    public View getTarget() {
        return target;
    }
}

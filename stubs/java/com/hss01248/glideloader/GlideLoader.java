/*
 * Stand-in for hss01248's glideloader GlideLoader (not served): the loader behind the in-tree
 * com.hss01248.image.ImageLoader, written on Glide 3.8.0 with only what ImageCallback asks for.
 */
package com.hss01248.glideloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.hss01248.image.callback.ImageCallback;
import com.hss01248.image.core.request.ImageRequestBuilder;

public class GlideLoader implements ImageCallback {

    @Override
    public void display(ImageRequestBuilder request, int placeholderRes) {
        DrawableRequestBuilder<Object> builder = Glide.with(request.getContext())
                .load(request.getSource())
                .placeholder(placeholderRes)
                .skipMemoryCache(request.isSkipMemoryCache());
        // a size of 0 means none was asked for
        if (request.getWidth() > 0 && request.getHeight() > 0) {
            builder.override(request.getWidth(), request.getHeight());
        }
        builder.into((ImageView) request.getTarget());
    }

    @Override
    public void loadBitmap(ImageRequestBuilder request, final ImageRequestBuilder.BitmapListener listener) {
        BitmapRequestBuilder<Object, Bitmap> builder = Glide.with(request.getContext())
                .load(request.getSource())
                .asBitmap()
                .skipMemoryCache(request.isSkipMemoryCache());
        if (request.getWidth() > 0 && request.getHeight() > 0) {
            builder.override(request.getWidth(), request.getHeight());
        }
        builder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                listener.onSuccess(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                listener.onFail(e);
            }
        });
    }

    @Override
    public void clearMemoryCache(Context context) {
        Glide.get(context).clearMemory();
    }

    @Override
    public void trimMemory(Context context, int level) {
        Glide.get(context).trimMemory(level);
    }
}

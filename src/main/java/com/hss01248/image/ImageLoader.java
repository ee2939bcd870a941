/*
 * Static entry point for loading images into views. The init method must run first: it stores the
 * application context, sets up the engine with a placeholder and a callback, and creates a
 * main-thread Handler. The display method builds its request from that stored context, so calling
 * it before init passes a null context to the builder. The with method instead builds from the
 * context the caller passes. The clearCache, setPlaceholder and trimMemory methods all forward to
 * the engine singleton.
 */
package com.hss01248.image;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.hss01248.image.core.ImageEngine;
import com.hss01248.image.core.request.ImageRequestBuilder;
import com.hss01248.image.callback.ImageCallback;

/**
 * 用法：ImageLoader.with(context).url(url).into(view);
 */

public class ImageLoader {


    public static Context appContext;
    /**
     * Bound to the main looper and assigned only in init, so it stays null until init runs.
     */
    static Handler mainHandler;

    /**
     * 用法：with(context).url(url).into(view);
     * @param context 用于创建请求的上下文
     * @return 新的图片请求
     */
    public static ImageRequestBuilder with(Context context){

        return new ImageRequestBuilder(context);
    }


    /**
     *  用法：ImageLoader.clearCache();
     */
    public static void clearCache(){
        ImageEngine.getInstance().clearCache();
    }


    /**
     *  用法：ImageLoader.setPlaceholder(placeholderRes);
     * @param placeholderRes 占位图资源id
     */
    public static void setPlaceholder(int placeholderRes){
        ImageEngine.getInstance().setPlaceholder(placeholderRes);
    }


    /**
     * 初始化图片加载引擎，并创建主线程Handler。
     * @param context 上下文
     * @param placeholderRes 占位图资源id
     * @param imageCallback 图片回调
     */
    public static void init(Context context, int placeholderRes, ImageCallback imageCallback){
        // Stored before the engine is initialised, because display reads this field rather than
        // taking a context from its caller.
        appContext = context;
        ImageEngine.init(context,placeholderRes,imageCallback);
        mainHandler = new Handler(Looper.getMainLooper());
    }



    /**
     * 按前缀区分 content: 地址、http 地址和本地路径，加载到给定的控件中。
     * @param imageView 目标控件
     * @param urlOrFileOrPath 地址或路径
     */
    public static void display(View imageView, String urlOrFileOrPath) {
        ImageRequestBuilder builder = null;
        if (urlOrFileOrPath.startsWith("content:")) {
            builder = new ImageRequestBuilder(appContext).content(urlOrFileOrPath);
        } else if (urlOrFileOrPath.startsWith("http") ) {
            builder = new ImageRequestBuilder(appContext).url(urlOrFileOrPath);
        }else {
            builder = new ImageRequestBuilder(appContext).file(urlOrFileOrPath);
        }
        // Every branch above assigns builder, so it is never null at this point.
        builder.into(imageView);
    }


    /**
     *  用法：ImageLoader.trimMemory(level); 系统要求释放内存时调用
     * @param level onTrimMemory 的级别
     */
    public static void trimMemory(int level){
        ImageEngine.getInstance().trimMemory(level);
    }
}

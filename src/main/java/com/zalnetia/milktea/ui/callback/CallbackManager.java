/*
 * Static map from string keys to callbacks: register keeps the first callback stored for a key,
 * unregister removes it, and trigger runs the stored callback or does nothing if there is none.
 */
package com.zalnetia.milktea.ui.callback;

import java.util.HashMap;

/**
 * 简单的回调管理器
 */
public class CallbackManager {
    private static HashMap<String, Callback> callbacks = new HashMap<>();

    // 取消注册
    public static void unregister(String key) {
        if (callbacks.containsKey(key)) {
            callbacks.remove(key);
        }
    }

    // 注册
    public static void register(String key, Callback callback) {
        if (!callbacks.containsKey(key)) {
            callbacks.put(key, callback);
        }
    }

    // 触发
    public static void trigger(String key) {
        Callback callback = callbacks.get(key);
        if (callback != null) {
            callback.call();
        }
    }
}

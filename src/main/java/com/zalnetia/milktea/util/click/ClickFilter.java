/*
 * The state is static and shared by all callers: every check records its view and time, so a click
 * on another view resets the window.
 */
package com.zalnetia.milktea.util.click;

/**
 * Drops a second click on the same view when it comes within INTERVAL ms of the first.
 */
public class ClickFilter {

    private static final long INTERVAL = 500;

    private static int lastViewId;
    private static long lastClickTime;

    public static boolean isFastClick(int viewId) {
        long now = System.currentTimeMillis();
        // Clicks at 1000 and 1400 ms on one view: the second is fast (400 < 500).
        boolean fast = viewId == lastViewId && now - lastClickTime < INTERVAL;
        lastViewId = viewId;
        lastClickTime = now;
        return fast;
    }
}

// Stand-in for Alibaba feedback (a cloud service, not served): only the members this app calls.
// It counts the openings of the feedback screen (readable through the getter) instead of showing
// the service's screen.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

public class FeedbackAPI {

    private static volatile int openCount;

    /**
     * The key and secret are ignored here; the real SDK initialises its feedback service with
     * them.
     */
    public static void init(Application application, String appKey, String appSecret) {
    }

    public static void setDefaultUserContactInfo(String contactInfo) {
    }

    public static synchronized void openFeedbackActivity() {
        openCount++;
    }

    public static int getOpenCount() {
        return openCount;
    }
}

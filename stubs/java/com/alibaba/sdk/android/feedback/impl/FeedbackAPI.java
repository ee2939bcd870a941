// Stand-in for Alibaba feedback (a cloud service, not served): only the members this app calls.
// It keeps what it is given and counts the openings of the feedback screen (readable through the
// getters) instead of showing the service's screen.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

public class FeedbackAPI {

    private static volatile Application application;
    private static volatile String appKey;
    private static volatile String appSecret;
    private static volatile String defaultUserContactInfo;
    private static volatile int openCount;
    private static volatile String openedContactInfo;

    public static void init(Application application, String appKey, String appSecret) {
        FeedbackAPI.application = application;
        FeedbackAPI.appKey = appKey;
        FeedbackAPI.appSecret = appSecret;
    }

    public static void setDefaultUserContactInfo(String contactInfo) {
        defaultUserContactInfo = contactInfo;
    }

    /** Records an opening of the feedback screen, with the contact info it would be given. */
    public static synchronized void openFeedbackActivity() {
        openCount++;
        openedContactInfo = defaultUserContactInfo;
    }

    public static Application getApplication() {
        return application;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static String getDefaultUserContactInfo() {
        return defaultUserContactInfo;
    }

    public static int getOpenCount() {
        return openCount;
    }

    public static String getOpenedContactInfo() {
        return openedContactInfo;
    }
}

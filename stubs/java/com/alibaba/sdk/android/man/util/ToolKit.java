// Stand-in for Alibaba mobile analytics' ToolKit (MAN, not served): only the members this app calls.
package com.alibaba.sdk.android.man.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the Alibaba app key and secret from the application's manifest meta-data
 * (com.alibaba.app.appkey, com.alibaba.app.appsecret); null when absent.
 */
public class ToolKit {

    public static String getMetaDataAppKey(Context context) {
        return getMetaData(context, "com.alibaba.app.appkey");
    }

    public static String getMetaDataAppSecret(Context context) {
        return getMetaData(context, "com.alibaba.app.appsecret");
    }

    @SuppressWarnings("deprecation") // Bundle.get: the value may be a number as well as a string
    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

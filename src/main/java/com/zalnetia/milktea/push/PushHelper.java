/*
 * Wraps the cloud push service in two static calls: init initialises the push factory and
 * registers the device's channel, and bindAccount ties the device to a phone-number account. Both
 * calls complete asynchronously and only log the outcome, so a failure shows up nowhere but the
 * debug log.
 */
package com.zalnetia.milktea.push;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

/**
 * <p/>
 * 阿里推送
 */
public class PushHelper {
    private static final String TAG = PushHelper.class.getSimpleName();

    /**
     * 初始化推送服务
     */
    public static void init(Context context) {
        // bindAccount uses the service obtained from PushServiceFactory, so this is expected to
        // have run first.
        PushServiceFactory.init(context);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Registration finishes asynchronously, so init returns before either callback has run.
        pushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    public static void bindAccount(String phone) {
        //绑定用户手机号码账号
        PushServiceFactory.getCloudPushService().bindAccount(phone, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "bind account success.");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // Unlike the failure handler in init, this one does not log the error code or
                // message.
                Log.d(TAG, "bind account failed.");
            }
        });
    }
}

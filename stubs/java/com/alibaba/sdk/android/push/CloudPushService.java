// Stand-in for Alibaba push (a cloud service, not served): only the members this app calls.
// It registers this device under a generated id and keeps the bound account (readable through the
// getter); the callbacks answer at once with onSuccess.
package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.UUID;

public class CloudPushService {

    private volatile String deviceId;
    private volatile String account;

    /** Registers the device; onSuccess gets its device id. */
    public synchronized void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(deviceId);
    }

    /** Binds the account to this device; onSuccess gets the account. */
    public void bindAccount(String account, CommonCallback callback) {
        this.account = account;
        callback.onSuccess(account);
    }

    public String getAccount() {
        return account;
    }
}

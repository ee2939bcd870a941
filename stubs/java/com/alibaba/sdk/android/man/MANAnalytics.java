// Stand-in for Alibaba mobile analytics (MAN, a cloud service, not served): only the members this
// app calls. It keeps the account it is told (readable through the getters) instead of sending it.
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;

public class MANAnalytics {

    private volatile String userNick;
    private volatile String userId;

    public void init(Application application, Context context) {
    }

    /** The signed-in account; ("", "") when signed out. */
    public void updateUserAccount(String userNick, String userId) {
        this.userNick = userNick;
        this.userId = userId;
    }

    /**
     * Records nothing here; the real SDK reports a registration event.
     */
    public void userRegister(String userNick) {
    }

    public String getUserNick() {
        return userNick;
    }

    public String getUserId() {
        return userId;
    }
}

// Stand-in for Alibaba mobile analytics (MAN, a cloud service, not served): only the members this
// app calls.
package com.alibaba.sdk.android.man;

/**
 * Gives the one analytics service of the process.
 */
public class MANServiceProvider {

    private static final MANService SERVICE = new MANService();

    public static MANService getService() {
        return SERVICE;
    }
}

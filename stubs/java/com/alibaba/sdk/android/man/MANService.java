// Stand-in for Alibaba mobile analytics (MAN, a cloud service, not served): only the members this
// app calls.
package com.alibaba.sdk.android.man;

public class MANService {

    private final MANAnalytics analytics = new MANAnalytics();

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }
}

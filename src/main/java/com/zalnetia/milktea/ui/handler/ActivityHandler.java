/*
 * Android Handler that holds its activity only through a weak reference, so the handler itself
 * does not keep that activity alive.
 */
package com.zalnetia.milktea.ui.handler;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class ActivityHandler extends Handler {
    private final WeakReference<? extends Activity> activityRef;

    public ActivityHandler(Activity activity) {
        this.activityRef = new WeakReference(activity);
    }
}

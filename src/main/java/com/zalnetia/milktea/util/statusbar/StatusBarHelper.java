/*
 * Sets or clears the light-status-bar bit in the decor view's system UI flags, reading the current
 * flags first and writing them back with only that bit changed.
 */
package com.zalnetia.milktea.util.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class StatusBarHelper {

    /**
     * Dark status bar icons on a light status bar (light = true), or light icons again. Before
     * Android 6.0 the icons cannot be changed, and nothing happens.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // Starting from the current flags keeps every other bit already set; only the
        // light-status-bar bit changes.
        int flags = decorView.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}

// Stand-in for the update-check library's callback (com.update.check, not served): only the
// members this app calls.
package com.update.check.callback;

import com.update.check.model.VersionInfo;

/**
 * Told about a version check: it started, the remote version code, that it finished, and its result
 * (null when no version could be had).
 */
public interface CheckCallback {

    void onStart();

    void onVersionCode(int versionCode);

    void onFinish();

    void onResult(VersionInfo versionInfo);
}

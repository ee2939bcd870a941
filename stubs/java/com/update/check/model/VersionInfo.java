// Stand-in for the update-check library's model (com.update.check, not served): only the members
// this app calls. A plain field, so Gson reads it from JSON such as {"versionCode":"3"}.
package com.update.check.model;

import java.io.Serializable;

/**
 * The latest published version of the app.
 */
public class VersionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String versionCode;

    public String getVersionCode() {
        return versionCode;
    }
}

// Stand-in for the update-check library's model (com.update.check, not served): only the members
// this app calls. Plain fields, so Gson reads it from JSON such as
// {"versionCode":"3","versionName":"1.2","url":"http://...apk","description":"..."}.
package com.update.check.model;

import java.io.Serializable;

/**
 * The latest published version of the app.
 */
public class VersionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String versionCode;
    private String versionName;
    private String url;
    private String description;

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}

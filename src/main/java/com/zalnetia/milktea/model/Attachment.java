/*
 * Serializable bean for an attachment record: a numeric id and status, a key, a remark, and both a
 * local and a remote URL. Each field has a plain getter and setter with no checks, and string
 * fields that were never set stay null.
 */
package com.zalnetia.milktea.model;

import java.io.Serializable;

public class Attachment implements Serializable {

    private int id;

    private String key;

    private String localUrl;

    private String remark;

    private String remoteUrl;

    private int status;

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemark() {
        return remark;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}

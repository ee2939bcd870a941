/*
 * Serializable bean for a token: its content string, an id, and creation and expiry times kept as
 * unparsed strings, so nothing here checks whether it has expired. User holds one through
 * getToken.
 */
package com.zalnetia.milktea.model;

import java.io.Serializable;

public class Token implements Serializable {

    private String content;

    private String createDatetime;

    private String expireDatetime;

    private int id;

    public String getContent() {
        return content;
    }

    public String getCreateDatetime() {
        return createDatetime;
    }

    public String getExpireDatetime() {
        return expireDatetime;
    }

    public int getId() {
        return id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public void setExpireDatetime(String expireDatetime) {
        this.expireDatetime = expireDatetime;
    }

    public void setId(int id) {
        this.id = id;
    }

}

/*
 * Serializable data of one wall message. It carries both the author object and the author's id,
 * and the two are set independently, so nothing keeps userId equal to user.getId().
 */
package com.zalnetia.milktea.model;

import java.io.Serializable;

/**
 * A message on the wall, with the user who left it.
 */
public class WallItem implements Serializable {

    /**
     * May be null or empty; nothing here checks it.
     */
    private String content;

    /**
     * Kept as text; nothing here parses it.
     */
    private String createDatetime;

    private int id;

    private User user;

    private int userId;

    public String getContent() {
        return content;
    }

    public String getCreateDatetime() {
        return createDatetime;
    }

    public int getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public int getUserId() {
        return userId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

}

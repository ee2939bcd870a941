/*
 * Serializable bean for a comment on a milk tea entry, linked to it by milkTeaId: text content,
 * id, status, a creation time kept as an unparsed string, and the author both as userId and as an
 * embedded User. The accessors only store and return fields, so nothing keeps userId equal to the
 * embedded user's id.
 */
package com.zalnetia.milktea.model;

import java.io.Serializable;

public class Comment implements Serializable {

    private String content;

    private String createDatetime;

    private int id;

    private int milkTeaId;

    private int status;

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

    public int getMilkTeaId() {
        return milkTeaId;
    }

    public int getStatus() {
        return status;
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

    public void setMilkTeaId(int milkTeaId) {
        this.milkTeaId = milkTeaId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

}

/*
 * Serializable bean tying a user to a milk tea entry by their integer ids, with its own id, a
 * status code and a creation time kept as an unparsed string. The accessors only read and write
 * the fields.
 */
package com.zalnetia.milktea.model;

import java.io.Serializable;

public class Favorite implements Serializable {

    private String createDatetime;

    private int id;

    private int milkTeaId;

    private int status;

    private int userId;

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

    public int getUserId() {
        return userId;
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

    public void setUserId(int userId) {
        this.userId = userId;
    }

}

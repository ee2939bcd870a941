/*
 * Serializable bean for one user's rating of a milk tea entry, linked by milkTeaId and userId. It
 * holds three float scores for difficulty, quality and taste, plus an id, a status and a creation
 * time string. The setters accept any float, so no score range is enforced here.
 */
package com.zalnetia.milktea.model;

import java.io.Serializable;

public class Rating implements Serializable {

    private String createDatetime;

    /**
     * Float scores default to 0.0f, so a score that was never set reads as zero, not as missing.
     */
    private float difficulty;

    private int id;

    private int milkTeaId;

    private float quality;

    private int status;

    private float taste;

    private int userId;

    public String getCreateDatetime() {
        return createDatetime;
    }

    public float getDifficulty() {
        return difficulty;
    }

    public int getId() {
        return id;
    }

    public int getMilkTeaId() {
        return milkTeaId;
    }

    public float getQuality() {
        return quality;
    }

    public int getStatus() {
        return status;
    }

    public float getTaste() {
        return taste;
    }

    public int getUserId() {
        return userId;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public void setDifficulty(float difficulty) {
        this.difficulty = difficulty;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMilkTeaId(int milkTeaId) {
        this.milkTeaId = milkTeaId;
    }

    public void setQuality(float quality) {
        this.quality = quality;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaste(float taste) {
        this.taste = taste;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

}

/*
 * Serializable bean for a milk tea entry: name, method and attention text, a photo1 reference,
 * status, a deleted flag held as an int, a creation time string, and the author as both userId and
 * an embedded User. It also nests a Favorite, a Rating and a List of Material, all Serializable,
 * so the whole graph can be serialized together. The accessors store and return references as
 * given, so the list and the nested objects are shared with the caller rather than copied.
 */
package com.zalnetia.milktea.model;

import java.io.Serializable;
import java.util.List;

public class MilkTea implements Serializable {

    private String attention;

    private String createDatetime;

    private int deleted;

    private Favorite favorite;

    private int id;

    /**
     * Null until setMaterials is called; getMaterials returns that same list, so changes made
     * through it show up here.
     */
    private List<Material> materials;

    private String method;

    private String name;

    private String photo1;

    private Rating rating;

    private int status;

    private User user;

    private int userId;

    public String getAttention() {
        return attention;
    }

    public String getCreateDatetime() {
        return createDatetime;
    }

    public int getDeleted() {
        return deleted;
    }

    public Favorite getFavorite() {
        return favorite;
    }

    public int getId() {
        return id;
    }

    public List<Material> getMaterials() {
        return materials;
    }

    public String getMethod() {
        return method;
    }

    public String getName() {
        return name;
    }

    public String getPhoto1() {
        return photo1;
    }

    public Rating getRating() {
        return rating;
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

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setFavorite(Favorite favorite) {
        this.favorite = favorite;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMaterials(List<Material> materials) {
        this.materials = materials;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto1(String photo1) {
        this.photo1 = photo1;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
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

/*
 * Serializable bean for a user account: mobile number, password, nickname, avatar and sex, counts
 * of milk teas and of accumulated points, a register time string and a nested Token. The accessors
 * only store and return values. App passes the session user's mobile number to the feedback
 * service, and ResultObserver posts a fresh User, with every field at its default, when the token
 * is rejected.
 */
package com.zalnetia.milktea.model;

import java.io.Serializable;

public class User implements Serializable {

    private String avatar;

    private int id;

    private int milkteaCount;

    private String mobileNumber;

    private String nickName;

    private String password;

    // 积分累计
    private int pointsSum;

    private String registerDatetime;

    private int sex;

    /**
     * Null until setToken is called; getToken returns the same Token instance, not a copy.
     */
    private Token token;

    public String getAvatar() {
        return avatar;
    }

    public int getId() {
        return id;
    }

    public int getMilkteaCount() {
        return milkteaCount;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPassword() {
        return password;
    }

    public int getPointsSum() {
        return pointsSum;
    }

    public String getRegisterDatetime() {
        return registerDatetime;
    }

    public int getSex() {
        return sex;
    }

    public Token getToken() {
        return token;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMilkteaCount(int milkteaCount) {
        this.milkteaCount = milkteaCount;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPointsSum(int pointsSum) {
        this.pointsSum = pointsSum;
    }

    public void setRegisterDatetime(String registerDatetime) {
        this.registerDatetime = registerDatetime;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setToken(Token token) {
        this.token = token;
    }

}

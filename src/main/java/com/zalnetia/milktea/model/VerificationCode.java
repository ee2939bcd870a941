/*
 * Serializable bean for a verification code tied to a mobile number, with a type, an id, and
 * creation and expiry times kept as unparsed strings.
 */
package com.zalnetia.milktea.model;

import java.io.Serializable;

public class VerificationCode implements Serializable {

    /**
     * Held as an int, so leading zeros are lost: a numeric code 012345 is stored as 12345.
     */
    private int code;

    private String createDatetime;

    private String expireDatetime;

    private int id;

    private String mobileNumber;

    private int type;

    public int getCode() {
        return code;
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

    public String getMobileNumber() {
        return mobileNumber;
    }

    public int getType() {
        return type;
    }

    public void setCode(int code) {
        this.code = code;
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

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setType(int type) {
        this.type = type;
    }

}

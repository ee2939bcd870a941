/*
 * Serializable bean for one named material tied to a milk tea entry by milkTeaId; MilkTea holds a
 * list of these.
 */
package com.zalnetia.milktea.model;

import java.io.Serializable;

public class Material implements Serializable {

    private int id;

    private int milkTeaId;

    private String name;

    public int getId() {
        return id;
    }

    public int getMilkTeaId() {
        return milkTeaId;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMilkTeaId(int milkTeaId) {
        this.milkTeaId = milkTeaId;
    }

    public void setName(String name) {
        this.name = name;
    }

}

/*
 * Serializable holder for one gift, collected into lists by PropGroupBean; every accessor just
 * stores or returns its field.
 */
package com.meldetor.danmu.app.entity;

import java.io.Serializable;

/**
 * A gift. bone and dogFood are its prices ("0" = not sold for that); color is a hex colour or null.
 */
public class PropBean implements Serializable {
    /**
     * propid is a boxed Integer, so it reads null until set.
     */
    private Integer propid;
    private String name;
    private String image;
    private String color;
    /**
     * Both prices are held as strings, so a caller doing arithmetic or checking the "0" marker has
     * to parse or compare the text itself.
     */
    private String bone;
    private String dogFood;

    public Integer getPropid() {
        return propid;
    }

    public void setPropid(Integer propid) {
        this.propid = propid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getBone() {
        return bone;
    }

    public void setBone(String bone) {
        this.bone = bone;
    }

    public String getDogFood() {
        return dogFood;
    }

    public void setDogFood(String dogFood) {
        this.dogFood = dogFood;
    }
}

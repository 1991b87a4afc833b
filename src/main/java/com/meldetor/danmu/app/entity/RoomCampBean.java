/*
 * Serializable holder for one camp of a room, as listed in RoomBean.camps: an id, a score, a name,
 * an image and two colour strings, each returned as set.
 */
package com.meldetor.danmu.app.entity;

import java.io.Serializable;

public class RoomCampBean implements Serializable {
    private Integer rcid;
    /**
     * score is a boxed Integer, so it can be null; unboxing it for arithmetic without a check
     * would throw NullPointerException.
     */
    private Integer score;
    private String name;
    private String image;
    private String gbColor;
    private String fontColor;

    public Integer getRcid() {
        return rcid;
    }

    public void setRcid(Integer rcid) {
        this.rcid = rcid;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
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

    public String getGbColor() {
        return gbColor;
    }

    public void setGbColor(String gbColor) {
        this.gbColor = gbColor;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }
}

/*
 * Room row with id, name, image and two counts, hotNum and stopSpeakNum. All numbers are boxed
 * Integers, so a count the data leaves out is null rather than 0 and must be checked before
 * unboxing into an int.
 */
package com.meldetor.danmu.app.entity;

public class ManageRoomBean {
    private Integer rid;
    private String name;
    private String image;
    private Integer hotNum;
    private Integer stopSpeakNum;

    public Integer getRid() {
        return rid;
    }

    public void setRid(Integer rid) {
        this.rid = rid;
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

    public Integer getHotNum() {
        return hotNum;
    }

    public void setHotNum(Integer hotNum) {
        this.hotNum = hotNum;
    }

    public Integer getStopSpeakNum() {
        return stopSpeakNum;
    }

    public void setStopSpeakNum(Integer stopSpeakNum) {
        this.stopSpeakNum = stopSpeakNum;
    }
}

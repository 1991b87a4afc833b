/*
 * Plain holder for one hot barrage line: its bid, an int bone value, the text and the
 * SimpleUserBean attached to it.
 */
package com.meldetor.danmu.app.entity;

public class RoomHotBarrageBean {
    private Integer bid;
    /**
     * bone is a primitive int here, while PropBean keeps bone as a String, so values move between
     * the two only by parsing.
     */
    private int bone;
    private String content;
    private SimpleUserBean userBean;

    public Integer getBid() {
        return bid;
    }

    public void setBid(Integer bid) {
        this.bid = bid;
    }

    public int getBone() {
        return bone;
    }

    public void setBone(int bone) {
        this.bone = bone;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public SimpleUserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(SimpleUserBean userBean) {
        this.userBean = userBean;
    }
}

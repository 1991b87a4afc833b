/*
 * Hot comment record holding the text, the creation time, the viewer's like and dislike flags, and
 * the room and user it belongs to. Because it is Serializable, every field, including roomBean and
 * userBean, goes into its serialized form.
 */
package com.meldetor.danmu.app.entity;

import java.io.Serializable;

/**
 * A hot comment. Sent to HotCommentDetailActivity as a Serializable extra, so what it holds is Serializable too.
 */
public class GPointBean implements Serializable {
    private Integer gid;
    private String content;
    private String createtime;
    /**
     * like and dislike are separate flags; nothing here stops both from being true at once.
     */
    private boolean like;
    private boolean dislike;
    private RoomBean roomBean;
    private SimpleUserBean userBean;

    public Integer getGid() {
        return gid;
    }

    public void setGid(Integer gid) {
        this.gid = gid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    /**
     * Named getLike rather than isLike; by JavaBeans rules the property is still called like.
     */
    public boolean getLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public boolean getDislike() {
        return dislike;
    }

    public void setDislike(boolean dislike) {
        this.dislike = dislike;
    }

    public RoomBean getRoomBean() {
        return roomBean;
    }

    public void setRoomBean(RoomBean roomBean) {
        this.roomBean = roomBean;
    }

    public SimpleUserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(SimpleUserBean userBean) {
        this.userBean = userBean;
    }
}

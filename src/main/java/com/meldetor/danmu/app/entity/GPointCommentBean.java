/*
 * Comment record for a hot comment: id, text, creation time, the writer in userBean and a second
 * user in targetUser.
 */
package com.meldetor.danmu.app.entity;

public class GPointCommentBean {
    private Integer commid;
    private String content;
    private String createtime;
    private SimpleUserBean userBean;
    private SimpleUserBean targetUser;

    public Integer getCommid() {
        return commid;
    }

    public void setCommid(Integer commid) {
        this.commid = commid;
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

    public SimpleUserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(SimpleUserBean userBean) {
        this.userBean = userBean;
    }

    public SimpleUserBean getTargetUser() {
        return targetUser;
    }

    public void setTargetUser(SimpleUserBean targetUser) {
        this.targetUser = targetUser;
    }

    @Override
    public String toString() {
        // Lists only commid, content and createtime and leaves out both users. Example: commid 5,
        // content "hi" and no createtime print GPointCommentBean{commid=5, content='hi',
        // createtime='null'}.
        return "GPointCommentBean{" +
                "commid=" + commid +
                ", content='" + content + '\'' +
                ", createtime='" + createtime + '\'' +
                '}';
    }
}

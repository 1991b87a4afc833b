/*
 * Channel record with id, name and image, the program held in playProgrep, and a concern flag.
 */
package com.meldetor.danmu.app.entity;

public class ChannelBean {
    /**
     * Boxed, so a channel without an id has null here, not 0.
     */
    private Integer cid;
    private String cname;
    private String image;
    private ProgramBean playProgrep;
    /**
     * Primitive, so a missing value reads as false.
     */
    private boolean concern;
    private String ctime;

    public Integer getCid() {
        return cid;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ProgramBean getPlayProgrep() {
        return playProgrep;
    }

    public void setPlayProgrep(ProgramBean playProgrep) {
        this.playProgrep = playProgrep;
    }

    public boolean isConcern() {
        return concern;
    }

    public void setConcern(boolean concern) {
        this.concern = concern;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }
}

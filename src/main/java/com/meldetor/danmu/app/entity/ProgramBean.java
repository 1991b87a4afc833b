/*
 * Plain mutable holder for one program entry: eight private fields, each exposed through a getter
 * and a setter that store or return the value unchanged, with no validation, defaults or copying.
 */
package com.meldetor.danmu.app.entity;

/**
 * This class does not implement Serializable, unlike PropBean and RoomBean, so it cannot be passed
 * where a Serializable is required.
 */
public class ProgramBean {
    private Integer pid;
    private Integer rid;
    private String pname;
    private String rname;
    private String image;
    /**
     * stime, etime and ctime stay as strings exactly as set; nothing here parses or compares them.
     */
    private String stime;
    private String etime;
    private String ctime;

    public Integer getPid() {
        return pid;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public Integer getRid() {
        return rid;
    }

    public void setRid(Integer rid) {
        this.rid = rid;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public String getEtime() {
        return etime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }
}

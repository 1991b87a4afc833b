/*
 * Plain holder for version data: an int vercode plus vername and url strings, each returned as
 * set.
 */
package com.meldetor.danmu.app.entity;

public class VersionInfoBean {
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int vercode;
    private String vername;
    private String url;

    public int getVercode() {
        return vercode;
    }

    public void setVercode(int vercode) {
        this.vercode = vercode;
    }

    public String getVername() {
        return vername;
    }

    public void setVername(String vername) {
        this.vername = vername;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Plain holder for a shared item: an AccountBean plus url, title, content and icon strings, each
 * returned exactly as set.
 */
package com.meldetor.danmu.app.entity;

/**
 * Not Serializable, unlike PropBean or RoomBean, so it cannot be put where a Serializable is
 * required.
 */
public class RetweetInfoBean {
    private AccountBean user;
    private String url;
    private String title;
    private String content;
    private String icon;

    public AccountBean getUser() {
        return user;
    }

    public void setUser(AccountBean user) {
        this.user = user;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}

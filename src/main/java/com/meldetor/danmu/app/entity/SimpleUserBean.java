/*
 * Serializable minimal user record with uid, name, icon and level, all strings that are stored and
 * returned unchanged.
 */
package com.meldetor.danmu.app.entity;

import java.io.Serializable;

public class SimpleUserBean implements Serializable {
    private String uid;
    private String name;
    private String icon;
    /**
     * level is text, not a number, so ordering users by level needs parsing first; uid is a String
     * here as well.
     */
    private String level;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}

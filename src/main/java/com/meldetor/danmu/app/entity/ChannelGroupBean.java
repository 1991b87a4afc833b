/*
 * Named group of channels with a selected flag. channels holds the list given to setChannels by
 * reference and stays null until it is set.
 */
package com.meldetor.danmu.app.entity;

import java.util.List;

public class ChannelGroupBean {
    private String name;
    private List<ChannelBean> channels;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ChannelBean> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelBean> channels) {
        this.channels = channels;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

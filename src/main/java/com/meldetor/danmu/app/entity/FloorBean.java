/*
 * A named floor that holds its items in list order. items holds the list given to setItems by
 * reference and is null until it is set.
 */
package com.meldetor.danmu.app.entity;

import java.util.List;

public class FloorBean {
    private String fkey;
    private String name;
    private List<FloorItemBean> items;

    public String getFkey() {
        return fkey;
    }

    public void setFkey(String fkey) {
        this.fkey = fkey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<FloorItemBean> getItems() {
        return items;
    }

    public void setItems(List<FloorItemBean> items) {
        this.items = items;
    }
}

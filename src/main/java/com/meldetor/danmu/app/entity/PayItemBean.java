/*
 * Payment option row holding an item id, a display name, the amount as a string and a selected
 * flag. money stays a string, so any sum or comparison needs parsing first, and selected starts
 * out false.
 */
package com.meldetor.danmu.app.entity;

public class PayItemBean {
    private String itemid;
    private String itemName;
    private String money;
    private boolean selected;

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

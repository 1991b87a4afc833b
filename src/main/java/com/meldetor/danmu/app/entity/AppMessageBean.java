/*
 * System message record with a read flag and a jump target. A tap goes through onAction2MsgItem,
 * which hands type and data to FloorItemBean.onAction2Target without any checks of its own.
 */
package com.meldetor.danmu.app.entity;

import android.app.Activity;

/**
 * A system message. type and data point into the app like a FloorItemBean (1 channel,
 * 2 program, 3 room, 4 floor); a message without a target opens nothing.
 */
public class AppMessageBean {
    private Integer id;
    private String title;
    private String content;
    private String ctime;
    private boolean isRead;
    private int type;
    private String data;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    /**
     * Named getIsRead rather than isIsRead, so by JavaBeans rules the property is named isRead,
     * matching the field.
     */
    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public static void onAction2MsgItem(Activity activity, AppMessageBean bean) {
        // Type 3 with a room id still needs a login inside the target method, and type 0, the
        // default, matches no case.
        FloorItemBean.onAction2Target(activity, bean.getType(), bean.getData());
    }
}

/*
 * Floor item record plus the app's shared tap routing. onAction2Target maps a type constant and
 * its data string to the channel, program list, room or floor screen, and the advert and message
 * beans call into it too. Live values sit in a string map read through DynamicDataBean.
 * DynamicDataBean wraps the item's own map, so setIsSubscribe writes land in the item.
 */
package com.meldetor.danmu.app.entity;

import android.app.Activity;

import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.module.account.LoginActivity;
import com.meldetor.danmu.app.module.allchannel.activity.ChannelActivity;
import com.meldetor.danmu.app.module.allchannel.activity.FloorActivity;
import com.meldetor.danmu.app.module.room.activity.Room2ContentActivity;
import com.meldetor.danmu.app.module.room.activity.Room2ListActivity;
import com.meldetor.danmu.app.util.StringUtil;
import com.meldetor.danmu.app.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An item of a floor. type tells what data points to: 1 channel (cid), 2 program (pid), 3 room
 * (rid), 4 floor (floor key). dataType 1 marks an advert row the lists insert themselves.
 * dynamicData holds live values (roomDynamicHot, programDynamicStartTime, isSubscribe).
 */
public class FloorItemBean {
    /**
     * onAction2Target switches on these values, and adverts and messages reuse them for their type
     * field.
     */
    public static final int TYPE_CHANNEL = 1;
    public static final int TYPE_PROGRAM = 2;
    public static final int TYPE_ROOM = 3;
    public static final int TYPE_FLOOR = 4;

    private String title;
    private String subTitle;
    private String image;
    private String data;
    private int type;
    private int dataType;
    /**
     * May be null until getDynamicDataBean creates it. A map passed to setDynamicData is kept, not
     * copied, so writes through setIsSubscribe also show up in the caller's map.
     */
    private Map<String, String> dynamicData;
    private List<AdvertBean> advertData;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setDynamicData(Map<String, String> dynamicData) {
        this.dynamicData = dynamicData;
    }

    public void setAdvertData(List<AdvertBean> advertData) {
        this.advertData = advertData;
    }

    /**
     * The subscribe flag lives in dynamicData, so this and getDynamicDataBean().isSubscribe()
     * are one state.
     */
    public boolean getIsSubscribe() {
        return getDynamicDataBean().isSubscribe();
    }

    public void setIsSubscribe(boolean isSubscribe) {
        // Stores "true" or "false", which isSubscribe parses back.
        getDynamicDataBean().data.put("isSubscribe", String.valueOf(isSubscribe));
    }

    /**
     * Never null: an item without dynamicData gets an empty map.
     */
    public DynamicDataBean getDynamicDataBean() {
        if (dynamicData == null) {
            // Stored in the field, not just returned, so a later setIsSubscribe on an item that
            // had no dynamicData still sticks.
            dynamicData = new HashMap<>();
        }
        // A new wrapper on each call, but always over the same map, so an older wrapper still sees
        // later writes.
        return new DynamicDataBean(dynamicData);
    }

    public static class DynamicDataBean {
        private Map<String, String> data;

        DynamicDataBean(Map<String, String> data) {
            this.data = data;
        }

        public String roomDynamicHot() {
            return data.get("roomDynamicHot");
        }

        public String programDynamicStartTime() {
            return data.get("programDynamicStartTime");
        }

        /**
         * A missing key gives false, and the parse ignores case, so "TRUE" also counts.
         */
        public boolean isSubscribe() {
            return Boolean.parseBoolean(data.get("isSubscribe"));
        }
    }

    /**
     * Floor item taps and banner taps both route through the item's type and data in the same way.
     */
    public static void onAction2FloorItem(Activity activity, FloorItemBean item) {
        onAction2Target(activity, item.getType(), item.getData());
    }

    public static void onAction2Banner(Activity activity, FloorItemBean item) {
        onAction2Target(activity, item.getType(), item.getData());
    }

    /**
     * Opens what (type, data) points to. Blank filler items (empty data) and the "更多" cell
     * ("-1") open nothing; a room needs a login, like the other room entries.
     */
    public static void onAction2Target(Activity activity, int type, String data) {
        // Checked before the switch, so even a room item with empty data asks for no login.
        if (StringUtil.isEmpty(data) || "-1".equals(data)) {
            return;
        }
        // A type outside 1 to 4 matches no case and opens nothing.
        switch (type) {
            case TYPE_CHANNEL:
                ChannelActivity.toActivity(activity, data);
                break;
            case TYPE_PROGRAM:
                Room2ListActivity.toActivity(activity, data);
                break;
            case TYPE_ROOM:
                // Example: type 3 with data "42" while signed out opens LoginActivity and shows a
                // toast instead of the room. Once an account is set, the same tap opens room "42".
                if (DanmuApp.instance.account == null) {
                    LoginActivity.toActivity(activity);
                    ToastUtil.toast(activity, "请登录");
                    return;
                }
                Room2ContentActivity.toActivity(activity, data);
                break;
            case TYPE_FLOOR:
                FloorActivity.toActivity(activity, data);
                break;
        }
    }
}

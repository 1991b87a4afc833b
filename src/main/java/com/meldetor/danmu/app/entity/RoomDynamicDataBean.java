/*
 * A plain holder for three room statistics kept as strings, filled from a string map by
 * parse2Json.
 */
package com.meldetor.danmu.app.entity;

import java.util.Map;

public class RoomDynamicDataBean {
    public String roomDynamicOnlineCount;
    public String roomDynamicMsgCount;
    public String roomDynamicHot;

    public String getRoomDynamicOnlineCount() {
        return roomDynamicOnlineCount;
    }

    public void setRoomDynamicOnlineCount(String roomDynamicOnlineCount) {
        this.roomDynamicOnlineCount = roomDynamicOnlineCount;
    }

    public String getRoomDynamicMsgCount() {
        return roomDynamicMsgCount;
    }

    public void setRoomDynamicMsgCount(String roomDynamicMsgCount) {
        this.roomDynamicMsgCount = roomDynamicMsgCount;
    }

    public String getRoomDynamicHot() {
        return roomDynamicHot;
    }

    public void setRoomDynamicHot(String roomDynamicHot) {
        this.roomDynamicHot = roomDynamicHot;
    }

    /**
     * Copies the three values by key from the map. A null map gives null. A missing key leaves
     * that field null rather than failing.
     */
    public static RoomDynamicDataBean parse2Json(Map<String,String> jsonObject){
        if(jsonObject == null){
            return null;
        }
        RoomDynamicDataBean bean = new RoomDynamicDataBean();
        bean.setRoomDynamicOnlineCount(jsonObject.get("roomDynamicOnlineCount"));
        bean.setRoomDynamicMsgCount(jsonObject.get("roomDynamicMsgCount"));
        bean.setRoomDynamicHot(jsonObject.get("roomDynamicHot"));
        return bean;
    }
}

/*
 * Describes one subscribed entry: its id, name, numeric dataType, subscription flag, time and a
 * list of room ids. getDataTypeEnum turns the raw integer into DataTypeEnum. onAction2Item uses
 * that enum and the size of rids to choose which screen to open. The same enum values are used by
 * SubscribeBean to filter raw records.
 */
package com.meldetor.danmu.app.entity;

import android.app.Activity;

import com.meldetor.danmu.app.module.allchannel.activity.ChannelActivity;
import com.meldetor.danmu.app.module.room.activity.Room2ContentActivity;
import com.meldetor.danmu.app.module.room.activity.Room2ListActivity;

import java.util.List;

public class SubscribeItemBean {
    private Integer itemId;
    private String name;
    private Integer dataType;
    private Boolean isSubscribe;
    private String time;
    private List<Integer> rids;

    public Integer getItemId() {
        return itemId;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public Boolean getSubscribe() {
        return isSubscribe;
    }

    public void setSubscribe(Boolean subscribe) {
        isSubscribe = subscribe;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<Integer> getRids() {
        return rids;
    }

    public void setRids(List<Integer> rids) {
        this.rids = rids;
    }

    /**
     * Maps 2, 3 and 4 to channel, program and room. A null dataType or any other value, such as 0
     * or 1, gives DATA_TYPE_NOKNOWE.
     */
    public DataTypeEnum getDataTypeEnum(){
        if(dataType == null){
            return DataTypeEnum.DATA_TYPE_NOKNOWE;
        }
        if(dataType.intValue() == DataTypeEnum.DATA_TYPE_CHANNEL.getValue()){
            return DataTypeEnum.DATA_TYPE_CHANNEL;
        } else if(dataType.intValue() == DataTypeEnum.DATA_TYPE_PROGRAM.getValue()){
            return DataTypeEnum.DATA_TYPE_PROGRAM;
        } else if (dataType.intValue() == DataTypeEnum.DATA_TYPE_ROOM.getValue()){
            return DataTypeEnum.DATA_TYPE_ROOM;
        } else{
            return DataTypeEnum.DATA_TYPE_NOKNOWE;
        }
    }

    /**
     * An unknown type opens nothing. A channel always opens by itemId.
     */
    public static void onAction2Item(Activity activity , SubscribeItemBean subscribeItemBean){
        if(subscribeItemBean.getDataTypeEnum() == DataTypeEnum.DATA_TYPE_CHANNEL){
            ChannelActivity.toActivity(activity, String.valueOf(subscribeItemBean.getItemId()));
        } else if(subscribeItemBean.getDataTypeEnum() == DataTypeEnum.DATA_TYPE_PROGRAM){
            // A program with no room ids has nowhere to go, so the tap is ignored.
            if(subscribeItemBean.getRids() == null || subscribeItemBean.getRids().isEmpty()){
                return;
            }
            // With exactly one room, that room's content opens directly. With two or more, the
            // list screen opens by itemId instead.
            if(subscribeItemBean.getRids().size() == 1){
                Room2ContentActivity.toActivity(activity,String.valueOf(subscribeItemBean.getRids().get(0)));
            } else {
                Room2ListActivity.toActivity(activity,String.valueOf(subscribeItemBean.getItemId()));
            }
        } else if(subscribeItemBean.getDataTypeEnum() == DataTypeEnum.DATA_TYPE_ROOM){
            // Unlike a program, a room with no rids falls back to opening content by its own
            // itemId.
            if(subscribeItemBean.getRids() == null || subscribeItemBean.getRids().isEmpty()){
                Room2ContentActivity.toActivity(activity,String.valueOf(subscribeItemBean.getItemId()));
                return;
            }
            if(subscribeItemBean.getRids().size() == 1){
                Room2ContentActivity.toActivity(activity,String.valueOf(subscribeItemBean.getRids().get(0)));
            } else {
                Room2ListActivity.toActivity(activity,String.valueOf(subscribeItemBean.getItemId()));
            }
        }
    }

    /**
     * The int values are the wire codes compared against raw dataType fields. Value 0 is also the
     * fallback for unrecognised codes.
     */
    public enum DataTypeEnum{
        DATA_TYPE_NOKNOWE(0),DATA_TYPE_CHANNEL(2),DATA_TYPE_PROGRAM(3),DATA_TYPE_ROOM(4);

        private int value;

        DataTypeEnum(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}

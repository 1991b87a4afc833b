/*
 * Turns a fastjson array of subscription records into typed lists. Each record holds a dataType, a
 * ctime and a nested item. parse2Channel and parse2Program share the same filter but take a
 * different dataType value from SubscribeItemBean.DataTypeEnum. The outer ctime is copied onto
 * each bean that is built.
 */
package com.meldetor.danmu.app.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SubscribeBean {
    /**
     * These keys name the fields of each raw record that the static parsers read.
     */
    private static final  String KEY_DATATYPE = "dataType";
    private static final  String KEY_CTIME = "ctime";
    private static final  String KEY_ITEM = "item";

    private Integer dataType;
    private String ctime;
    private Object item;

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public Object getItem() {
        return item;
    }

    public void setItem(Object item) {
        this.item = item;
    }

    /**
     * Keeps only records whose dataType equals DATA_TYPE_CHANNEL (2) and whose item is a non-null
     * object. For example, [{dataType:2, ctime:"t", item:{...}}, {dataType:3, ...}] yields one
     * ChannelBean with ctime "t". An array with no matching records gives an empty list, not null.
     */
    public static List<ChannelBean> parse2Channel(JSONArray array){
        List<ChannelBean> list = new ArrayList<>();
        for(int i=0 ; i<array.size(); i++){
            JSONObject  jo = array.getJSONObject(i);
            if(jo != null
                    && jo.containsKey(KEY_DATATYPE)
                    && jo.getInteger(KEY_DATATYPE) != null
                    && jo.getInteger(KEY_DATATYPE).intValue() == SubscribeItemBean.DataTypeEnum.DATA_TYPE_CHANNEL.getValue()
                    ){
                if(jo.containsKey(KEY_ITEM) && jo.getJSONObject(KEY_ITEM) != null){
                    ChannelBean bean = jo.getObject(KEY_ITEM,ChannelBean.class);
                    // The timestamp sits on the wrapper record, not inside the item, so it must be
                    // copied across here.
                    bean.setCtime(jo.getString(KEY_CTIME));
                    list.add(bean);
                }
            }
        }
        return list;
    }

    /**
     * Same filter as parse2Channel, except it matches DATA_TYPE_PROGRAM (3). Records of any other
     * type, or with a missing or null item, are skipped.
     */
    public static List<ProgramBean> parse2Program(JSONArray array){
        List<ProgramBean> list = new ArrayList<>();
        for(int i=0 ; i<array.size(); i++){
            JSONObject  jo = array.getJSONObject(i);
            if(jo != null
                    && jo.containsKey(KEY_DATATYPE)
                    && jo.getInteger(KEY_DATATYPE) != null
                    && jo.getInteger(KEY_DATATYPE).intValue() == SubscribeItemBean.DataTypeEnum.DATA_TYPE_PROGRAM.getValue()
                    ){
                if(jo.containsKey(KEY_ITEM) && jo.getJSONObject(KEY_ITEM) != null){
                    ProgramBean bean = jo.getObject(KEY_ITEM,ProgramBean.class);
                    bean.setCtime(jo.getString(KEY_CTIME));
                    list.add(bean);
                }
            }
        }
        return list;
    }


    @Override
    public String toString() {
        return "SubscribeBean{" +
                "dataType=" + dataType +
                ", ctime='" + ctime + '\'' +
                ", item=" + item +
                '}';
    }
}

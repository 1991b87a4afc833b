/*
 * Serializable description of one room plus per-user state such as the subscription and manager
 * flags, along with its camps, gift groups and a free-form dynamicData map. DynamicDataBean wraps
 * that map so callers can read named entries without null checks of their own. advertData is
 * transient, so Java serialization drops it and it comes back null after deserialization, while
 * the other fields are written out.
 */
package com.meldetor.danmu.app.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A room. barrageLastid is the id of the last barrage seen (0 before any pull); manager tells
 * whether the current user manages it. dataType 1 marks an advert row the room list inserts.
 */
public class RoomBean implements Serializable {
    private Integer rid;
    private Integer pid;
    private String rname;
    private String pname;
    private String image;
    private String background;
    /**
     * A primitive long, so it is 0 rather than null until set.
     */
    private long barrageLastid;
    private boolean subscribe;
    /**
     * Both flags are primitives and read false when never set.
     */
    private boolean manager;
    private List<String> colors;
    private List<RoomCampBean> camps;
    private List<PropGroupBean> propGroups;
    private Map<String, String> dynamicData;
    /**
     * A primitive int, so a room built without it reads 0, not the advert marker 1.
     */
    private int dataType;
    /**
     * Marked transient, so a RoomBean passed as a Serializable extra arrives with this field null.
     */
    private transient List<AdvertBean> advertData;

    public Integer getRid() {
        return rid;
    }

    public void setRid(Integer rid) {
        this.rid = rid;
    }

    public Integer getPid() {
        return pid;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public long getBarrageLastid() {
        return barrageLastid;
    }

    public void setBarrageLastid(long barrageLastid) {
        this.barrageLastid = barrageLastid;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public boolean getManager() {
        return manager;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public List<String> getColors() {
        return colors;
    }

    public void setColors(List<String> colors) {
        this.colors = colors;
    }

    public List<RoomCampBean> getCamps() {
        return camps;
    }

    public void setCamps(List<RoomCampBean> camps) {
        this.camps = camps;
    }

    public List<PropGroupBean> getPropGroups() {
        return propGroups;
    }

    public void setPropGroups(List<PropGroupBean> propGroups) {
        this.propGroups = propGroups;
    }

    public Map<String, String> getDynamicData() {
        return dynamicData;
    }

    public void setDynamicData(Map<String, String> dynamicData) {
        this.dynamicData = dynamicData;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setAdvertData(List<AdvertBean> advertData) {
        this.advertData = advertData;
    }

    /**
     * Never null, also for a room without dynamicData.
     */
    public DynamicDataBean getDynamicDataBean() {
        // Builds a new wrapper on every call around the current map reference. Edits to that same
        // map show through the wrapper, but a later setDynamicData is not seen by a wrapper made
        // before it.
        return new DynamicDataBean(dynamicData);
    }

    /**
     * A read-only view over the dynamicData map. Its constructor is package-private, so outside
     * the entity package it is obtained only through getDynamicDataBean.
     */
    public static class DynamicDataBean {
        private Map<String, String> data;

        DynamicDataBean(Map<String, String> data) {
            this.data = data;
        }

        public String roomDynamicHot() {
            // Returns null both when the map is missing and when the key is absent; for example,
            // new DynamicDataBean(null).roomDynamicHot() gives null instead of throwing.
            return data == null ? null : data.get("roomDynamicHot");
        }
    }
}

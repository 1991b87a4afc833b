/*
 * Barrage message record plus helpers that turn its JSON strings into typed objects. The static
 * parsers take a raw string, so they work on a content or extend value without a message.
 * getExtendBean applies parseExtendBean to this message's own extend. MsgType numbers the kinds of
 * message that the type field holds.
 */
package com.meldetor.danmu.app.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

/**
 * A barrage message. content is plain text for TYPE_TXT and a JSON string for the others: a
 * PropBean (gift), a RoomCampBean (camp), {content, icon} (broadcast), {content} (welcome).
 * extend is a JSON string: {color} for text, {level} for welcome.
 */
public class MessageBean {
    private Long msgid;
    /**
     * Holds a MsgType number; for example, 2 is TYPE_GIFT. No method here maps the number back to
     * the enum.
     */
    private Integer type;
    private Integer status;
    private String uid;
    private String content;
    private String extend;
    private boolean sensitiveWord;
    private Long ctime;
    private SimpleUserBean userBean;

    public Long getMsgid() {
        return msgid;
    }

    public void setMsgid(Long msgid) {
        this.msgid = msgid;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public boolean getSensitiveWord() {
        return sensitiveWord;
    }

    public void setSensitiveWord(boolean sensitiveWord) {
        this.sensitiveWord = sensitiveWord;
    }

    public Long getCtime() {
        return ctime;
    }

    public void setCtime(Long ctime) {
        this.ctime = ctime;
    }

    public SimpleUserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(SimpleUserBean userBean) {
        this.userBean = userBean;
    }

    /**
     * The parsed extend; null when there is none.
     */
    public ExtendBean getExtendBean() {
        // Parses on every call and keeps no copy, so changing the returned object does not change
        // extend.
        return parseExtendBean(extend);
    }

    /**
     * Null when extend is empty or not JSON.
     */
    public static ExtendBean parseExtendBean(String extend) {
        try {
            // fastjson returns null for null or empty text, and malformed text throws
            // JSONException, which the catch turns into null.
            return JSON.parseObject(extend, ExtendBean.class);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Null when content is empty or not JSON.
     */
    public static SysBroadcastBean parseContent2SysBroadcast(String content) {
        try {
            return JSON.parseObject(content, SysBroadcastBean.class);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Numbered 1 to 6 in declaration order, and only value is read back, through getValue.
     */
    public enum MsgType {
        TYPE_TXT(1), TYPE_GIFT(2), TYPE_LIKE(3), TYPE_CAMP(4), TYPE_SYS_BROADCAST(5), TYPE_WELCOME(6);

        private int value;

        MsgType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * A static nested class, so fastjson can build it without a MessageBean instance; the same
     * shape serves both the text and welcome extends.
     */
    public static class ExtendBean {
        private String color;
        /**
         * An int, so a welcome extend without a level, or a text extend holding only a color,
         * gives 0.
         */
        private int level;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }

    public static class SysBroadcastBean {
        private String content;
        private String icon;

        /**
         * Public no-arg constructor that fastjson uses to create the object before filling it
         * through the setters.
         */
        public SysBroadcastBean() {
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}

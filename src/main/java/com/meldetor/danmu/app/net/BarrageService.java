/*
 * Wraps the message endpoints of a room: sending, fetching earlier and later messages, moderation,
 * reporting, muting, pinned hot messages and rewards. Every request method follows one path. It
 * checks required arguments in order and throws ServiceException, whose code is the position of
 * the failed check. Then it builds a string-to-string form map, calls preRequest on the callback,
 * and posts the map to its fixed address through NetManager with the caller's tag. No state is
 * shared beyond the single lazily created instance, so the methods can be called in any order.
 */
package com.meldetor.danmu.app.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.net.base.NetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 留言信息
 */
public class BarrageService {

    /** 聊天信息类型 */
    public enum BarrageType {
        /**
         * send puts each type's number, not its name, in the "type" field, so BARRAGE_LIKE goes
         * out as "3".
         */
        BARRAGE_TXT(1),
        BARRAGE_ANIM(2),
        BARRAGE_LIKE(3);

        private int value = 0;
        private BarrageType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    // 弹幕扩展属性
    public static class  BarrageExtendBean{
        private String color;

        /**
         * fastjson serializes through getters, so this getter is what puts a "color" property into
         * the JSON that send writes to the extend field.
         */
        public String getColor() {
            return color;
        }

        /**
         * Returns this so calls chain, as in Build().bSetColor(c), instead of following the void
         * setter convention.
         */
        public BarrageExtendBean bSetColor(String color) {
            this.color = color;
            return this;
        }

        public static BarrageExtendBean Build(){
           return new BarrageExtendBean();
        }
    }


    private static BarrageService instance = null;
    final String Url_Send = "https://api.sample.example/barrage/send";
    final String Url_Up_Pull = "https://api.sample.example/barrage/upPull";
    // 拉取接口
    final String Url_Pull = "https://api.sample.example/barrage/pull";
    // 管理员审核留言
    final String Url_CommentBarrage = "https://api.sample.example/barrage/commentBarrage";
    // 用户举报留言
    final String Url_ReportBarrage = "https://api.sample.example/barrage/reportBarrage";
    /**禁言 roomid:房间号 uid:用户ID time:禁言时间*/
    final String Url_StopSpeak = "https://api.sample.example/barrage/stopSpeak";
    // 热点消息列表
    final String Url_GetRoomHotMsg = "https://api.sample.example/barrage/getRoomHotMsg";
    /**置顶信息*/
    final String Url_SetRoomHotMsg = "https://api.sample.example/barrage/setRoomHotMsg";
    /**删除置顶消息*/
    final String Url_DelRoomHotMsg = "https://api.sample.example/barrage/delRoomHotMsg";
    /**打赏*/
    final String Url_Reward = "https://api.sample.example/barrage/reward";

    private BarrageService() {
    }

    /**
     * synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized BarrageService getInstance() {
        if(instance == null){
            instance = new BarrageService();
        }
        return instance;
    }

    /**发送*/
    public void send(Context context, String tag, String roomId, BarrageType type,
                             String content, BarrageExtendBean extend, NetCallback requestListener)
            throws ServiceException {
        // Checks run in order and stop at the first failure, so with both roomId and type null the
        // caller gets code 1 only.
        if (roomId == null) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_format_is_error, "房间ID"));
        }else if(type == null){
            throw new ServiceException(2, context.getResources().getString(R.string.msg_param_is_empty, "弹幕类型"));
        }else if(StringUtil.isEmpty(content)){
            throw new ServiceException(3, context.getResources().getString(R.string.msg_param_format_is_error, "内容"));
        }

        Map<String, String> data = new HashMap<String, String>();
        data.put("roomid", roomId);
        data.put("type", String.valueOf(type.getValue()));
        data.put("content", content);
        // extend is optional: when it is null the extend key is left out of the form entirely
        // rather than sent as an empty value.
        if(extend != null){
            data.put("extend", JSON.toJSONString(extend));
        }
        // preRequest is reached only after every check has passed, so a thrown ServiceException
        // never triggers the callback.
        requestListener.preRequest();
        NetManager.getInstance().post(tag, Url_Send, data, requestListener);
    }
    
    /**
     * Posts roomid, minid and size to the upPull address. minid and size are boxed types, so each
     * gets its own null check, with codes 2 and 3.
     */
    public void upPull(Context context, String tag, String roomId, Long minid, Integer size, NetCallback requestListener)
            throws ServiceException {
        if (roomId == null) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_format_is_error, "房间ID"));
        }else if(minid == null){
            throw new ServiceException(2, context.getResources().getString(R.string.msg_param_is_empty, "最小ID"));
        }else if(size == null){
            throw new ServiceException(3, context.getResources().getString(R.string.msg_param_format_is_error, "拉取数量"));
        }

        Map<String, String> data = new HashMap<String, String>();
        data.put("roomid", roomId);
        data.put("minid", minid.toString());
        data.put("size", size.toString());
        requestListener.preRequest();
        NetManager.getInstance().post(tag, Url_Up_Pull, data, requestListener);
    }
    
    /**
     * lastId is a primitive long, so it cannot be null and has no check. That makes size the
     * second check here, with code 2, where upPull gives it code 3.
     */
    public void pull(Context context, String tag, String roomId, long lastId, Integer size,
                      NetCallback requestListener)
            throws ServiceException {

        if (roomId == null) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_format_is_error, "房间ID"));
        } else if(size == null){
            throw new ServiceException(2, context.getResources().getString(R.string.msg_param_format_is_error, "拉取数量"));
        } 

        Map<String, String> data = new HashMap<String, String>();
        data.put("roomid", roomId);
        data.put("lastid", String.valueOf(lastId));
        data.put("size", size.toString());
        requestListener.preRequest();
        NetManager.getInstance().post(tag, Url_Pull, data, requestListener);
    }

    // 管理员审核留言
    public void commentBarrage(Context context, String tag, String roomid, Long msgid, Integer status,
                                      NetCallback requestListener)
            throws ServiceException {

        if (roomid == null) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_format_is_error, "房间ID"));
        } else if(msgid == null){
            throw new ServiceException(2, context.getResources().getString(R.string.msg_param_format_is_error, "消息ID"));
        } else if(status == null){
            throw new ServiceException(3, context.getResources().getString(R.string.msg_param_format_is_error, "操作类型"));
        }

        Map<String, String> data = new HashMap<String, String>();
        data.put("roomid", roomid);
        data.put("msgid", String.valueOf(msgid));
        data.put("status", String.valueOf(status));
        requestListener.preRequest();
        NetManager.getInstance().post(tag, Url_CommentBarrage, data, requestListener);
    }

    /**
     * reason has no check and is put into the map as given, even when it is null or empty.
     */
    public void reportBarrage(Context context, String tag, String roomid, Long msgid, String reason,
                                      NetCallback requestListener)
            throws ServiceException {

        if (roomid == null) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_format_is_error, "房间ID"));
        } else if(msgid == null){
            throw new ServiceException(2, context.getResources().getString(R.string.msg_param_format_is_error, "消息ID"));
        }

        Map<String, String> data = new HashMap<String, String>();
        data.put("roomid", roomid);
        data.put("msgid", String.valueOf(msgid));
        data.put("reason", reason);
        requestListener.preRequest();
        NetManager.getInstance().post(tag, Url_ReportBarrage, data, requestListener);
    }

    /**
     * roomid here is an Integer and is sent as its decimal string, so 1024 becomes "1024". uid
     * only needs to be non-null, so an empty string passes.
     */
    public void stopSpeak(Context context, String tag, Integer roomid, String uid, Integer time,
                              NetCallback requestListener) 
            throws ServiceException {

        if(roomid == null){
            throw new ServiceException(1, context.getResources().getString(
                    R.string.msg_param_format_is_error, "房间ID"));
        }else if(uid == null){
            throw new ServiceException(2, context.getResources().getString(
                    R.string.msg_param_format_is_error, "用户id"));
        } else if(time == null){
            throw new ServiceException(3, context.getResources().getString(
                    R.string.msg_param_format_is_error, "禁止时间"));
        }
        
        Map<String, String> data = new HashMap<String, String>();
        data.put("roomid", String.valueOf(roomid));
        data.put("uid", uid);
        data.put("time", String.valueOf(time));
        requestListener.preRequest();
        NetManager.getInstance().post(tag, Url_StopSpeak, data, requestListener);
    }
    
    /**
     * Sends roomid alone; a null roomid gives code 1 before preRequest runs.
     */
    public void getRoomHotMsg(Context context, String tag, Integer roomid,
                              NetCallback requestListener)
            throws ServiceException {

        if(roomid == null){
            throw new ServiceException(1, context.getResources().getString(
                    R.string.msg_param_format_is_error, "房间ID"));
        }

        Map<String, String> data = new HashMap<String, String>();
        data.put("roomid", String.valueOf(roomid));
        requestListener.preRequest();
        NetManager.getInstance().post(tag, Url_GetRoomHotMsg, data, requestListener);
    }

    /**
     * Both IDs go out as decimal strings through String.valueOf. A Long msgid keeps values above
     * the int range, so 9000000000L becomes "9000000000".
     */
    public void setRoomHotMsg(Context context, String tag, Integer roomid, Long msgid,
                                        NetCallback requestListener)
            throws ServiceException {

        if(roomid == null){
            throw new ServiceException(1, context.getResources().getString(
                    R.string.msg_param_format_is_error, "房间ID"));

        }else if(msgid == null){
            throw new ServiceException(2, context.getResources().getString(
                    R.string.msg_param_format_is_error, "消息ID"));

        }

        Map<String, String> data = new HashMap<String, String>();
        data.put("roomid", String.valueOf(roomid));
        data.put("msgid", String.valueOf(msgid));
        requestListener.preRequest();
        NetManager.getInstance().post(tag, Url_SetRoomHotMsg, data, requestListener);
    }

    /**
     * Removes a pinned message by its bid alone, without the room number that setRoomHotMsg needs.
     */
    public void delRoomHotMsg(Context context, String tag, Integer bid,
                                NetCallback requestListener)
            throws ServiceException {
        if (bid == null) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_format_is_error, "热门弹幕ID"));
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("bid", String.valueOf(bid));
        requestListener.preRequest();
        NetManager.getInstance().post(tag, Url_DelRoomHotMsg, data, requestListener);
    }
    /*
    bid	置顶消息ID
     */
    public void reward(Context context, String tag, Integer bid,
                            NetCallback requestListener)
            throws ServiceException {
        if (bid == null) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_format_is_error, "热门弹幕ID"));
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("bid", String.valueOf(bid));
        requestListener.preRequest();
        NetManager.getInstance().post(tag, Url_Reward, data, requestListener);
    }

}

// 应用后端的替代品（测试和启动示例用，不是真正的后端）：内存中的全部状态。
// 目录（频道、节目、房间、楼层、礼物、充值项……）来自同目录的 seed.json；
// 账号、token、验证码、弹幕、订阅、记录、订单等在运行中产生。调用方都持有本对象的锁。
package com.meldetor.danmu.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

class Store {

    static class User {
        String uid, phone, pwd, name, icon, birth, sign, platformKey;
        Integer sex;
        int level = 1;
        long bone, dogFood;
        final List<JSONObject> subs = new ArrayList<>();     // {dataType, id, ctime}
        final List<JSONObject> records = new ArrayList<>();  // 观看记录 {pid, rid, ctime}，新的在前
        final Set<Integer> readMsgs = new HashSet<>();
        final Set<Integer> likes = new HashSet<>(), dislikes = new HashSet<>();

        JSONObject account() {
            JSONObject o = new JSONObject(true);
            o.put("userid", uid);
            o.put("phone", phone);
            o.put("name", name);
            o.put("icon", icon);
            o.put("sex", sex);
            o.put("birth", birth);
            o.put("personalitySignature", sign);
            o.put("bone", String.valueOf(bone));
            o.put("dogFood", String.valueOf(dogFood));
            o.put("level", level);
            return o;
        }

        JSONObject simple() {
            JSONObject o = new JSONObject(true);
            o.put("uid", uid);
            o.put("name", name);
            o.put("icon", icon);
            o.put("level", String.valueOf(level));
            return o;
        }
    }

    /**
     * 一个房间的运行状态
     */
    static class Room {
        JSONObject info;
        JSONArray camps;
        final List<JSONObject> msgs = new ArrayList<>();
        final Map<Long, Set<String>> likes = new HashMap<>();
        final Map<String, Long> mutedUntil = new HashMap<>();
        final Map<String, Integer> campOf = new HashMap<>();
        long nextMsgId = 1;
        int online;
    }

    final JSONObject seed;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<Integer, JSONObject> channels = new LinkedHashMap<>();
    final Map<Integer, JSONObject> programs = new LinkedHashMap<>();
    final Map<Integer, Room> rooms = new LinkedHashMap<>();
    final Map<Integer, JSONObject> props = new HashMap<>();
    final Map<Integer, JSONObject> appMsgs = new LinkedHashMap<>();
    final Map<Integer, JSONObject> gpoints = new LinkedHashMap<>();
    final List<JSONObject> comments = new ArrayList<>();
    final List<JSONObject> hotMsgs = new ArrayList<>();   // 精选弹幕 {bid, rid, msgid, uid, content, bone}
    final List<JSONObject> reports = new ArrayList<>();
    final List<JSONObject> orders = new ArrayList<>();
    final Random random = new Random();
    int nextUid = 20001, nextCommid = 1, nextBid = 1, nextOrder = 1;

    Store() {
        try {
            seed = JSON.parseObject(new String(DanmuServer.readAll(Store.class.getResourceAsStream("seed.json")), "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Object o : seed.getJSONArray("users")) {
            JSONObject j = (JSONObject) o;
            User u = new User();
            u.uid = j.getString("uid");
            u.phone = j.getString("phone");
            u.pwd = j.getString("pwd");
            u.name = j.getString("name");
            u.icon = j.getString("icon");
            u.sex = j.getInteger("sex");
            u.birth = j.getString("birth");
            u.sign = j.getString("personalitySignature");
            u.level = j.getIntValue("level");
            u.bone = j.getLongValue("bone");
            u.dogFood = j.getLongValue("dogFood");
            users.put(u.uid, u);
        }
        for (Object g : seed.getJSONArray("channelGroups")) {
            for (Object c : ((JSONObject) g).getJSONArray("channels")) {
                JSONObject ch = (JSONObject) c;
                channels.put(ch.getInteger("cid"), ch);
                for (Object p : ch.getJSONArray("programs")) {
                    JSONObject pr = (JSONObject) p;
                    pr.put("cid", ch.getInteger("cid"));
                    programs.put(pr.getInteger("pid"), pr);
                    for (Object r : pr.getJSONArray("rooms")) {
                        Room room = new Room();
                        room.info = (JSONObject) r;
                        room.info.put("pid", pr.getInteger("pid"));
                        // 每个房间一份自己的阵营（分数各自累计）
                        JSONArray camps = room.info.containsKey("camps") ? room.info.getJSONArray("camps") : seed.getJSONArray("roomCamps");
                        room.camps = JSON.parseArray(camps.toJSONString());
                        rooms.put(room.info.getInteger("rid"), room);
                    }
                }
            }
        }
        for (Object g : seed.getJSONArray("propGroups")) {
            for (Object p : ((JSONObject) g).getJSONArray("props")) {
                props.put(((JSONObject) p).getInteger("propid"), (JSONObject) p);
            }
        }
        for (Object o : seed.getJSONArray("appMsgs")) {
            appMsgs.put(((JSONObject) o).getInteger("id"), (JSONObject) o);
        }
        for (Object o : seed.getJSONArray("gpoints")) {
            gpoints.put(((JSONObject) o).getInteger("gid"), (JSONObject) o);
        }
        for (Object o : seed.getJSONArray("gpointComments")) {
            JSONObject c = (JSONObject) o;
            c.put("commid", nextCommid++);
            comments.add(c);
        }
        for (Object o : seed.getJSONArray("barrages")) {
            JSONObject b = (JSONObject) o;
            JSONObject ext = new JSONObject();
            ext.put("color", "#FFFFFF");
            addMsg(rooms.get(b.getInteger("rid")), 1, users.get(b.getString("uid")), b.getString("content"), ext.toJSONString());
        }
    }

    User userOfToken(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    User userOfPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(u.phone)) return u;
        }
        return null;
    }

    String newToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.uid);
        return token;
    }

    User newUser(String name) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.name = name;
        users.put(u.uid, u);
        return u;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static <T> List<T> page(List<T> all, int page, int pageSize) {
        int from = Math.min(all.size(), (page - 1) * pageSize);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    /**
     * 追加一条弹幕，返回它；id 在房间内递增
     */
    JSONObject addMsg(Room room, int type, User u, String content, String extend) {
        JSONObject m = new JSONObject(true);
        m.put("msgid", room.nextMsgId++);
        m.put("type", type);
        m.put("status", 1);
        m.put("content", content);
        m.put("extend", extend);
        m.put("ctime", System.currentTimeMillis());
        if (u != null) {
            m.put("uid", u.uid);
            m.put("userBean", u.simple());
        }
        boolean sensitive = false;
        for (Object w : seed.getJSONArray("sensitiveWords")) {
            sensitive |= type == 1 && content.contains((String) w);
        }
        m.put("sensitiveWord", sensitive);
        room.msgs.add(m);
        return m;
    }

    /**
     * 节目的当前信息（ProgramBean 的键）
     */
    JSONObject program(JSONObject p) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"pid", "pname", "stime", "etime", "image"}) {
            o.put(k, p.get(k));
        }
        return o;
    }

    JSONObject channel(JSONObject c, User u) {
        JSONObject o = new JSONObject(true);
        o.put("cid", c.get("cid"));
        o.put("cname", c.get("cname"));
        o.put("image", c.get("image"));
        o.put("playProgrep", program(programs.get(c.getInteger("playPid"))));
        o.put("concern", subOf(u, 2, c.getIntValue("cid")) != null);
        return o;
    }

    Map<String, String> roomDynamic(Room r) {
        Map<String, String> d = new LinkedHashMap<>();
        d.put("roomDynamicOnlineCount", String.valueOf(r.online));
        d.put("roomDynamicMsgCount", String.valueOf(r.msgs.size()));
        d.put("roomDynamicHot", String.valueOf(hot(r)));
        return d;
    }

    long hot(Room r) {
        return r.info.getLongValue("hot") + r.online * 10L + r.msgs.size();
    }

    /**
     * 房间列表项（RoomBean 的键，不含详情）
     */
    JSONObject room(Room r) {
        JSONObject o = new JSONObject(true);
        JSONObject p = programs.get(r.info.getInteger("pid"));
        o.put("rid", r.info.get("rid"));
        o.put("rname", r.info.get("rname"));
        o.put("pid", p.get("pid"));
        o.put("pname", p.get("pname"));
        o.put("image", r.info.get("image"));
        o.put("background", r.info.get("background"));
        o.put("dynamicData", roomDynamic(r));
        return o;
    }

    boolean isManager(User u, Room r) {
        return u != null && r.info.getJSONArray("managers") != null && r.info.getJSONArray("managers").contains(u.uid);
    }

    JSONObject subOf(User u, int dataType, int id) {
        if (u == null) return null;
        for (JSONObject s : u.subs) {
            if (s.getIntValue("dataType") == dataType && s.getIntValue("id") == id) return s;
        }
        return null;
    }

    /**
     * 订阅（2 频道 / 3 节目 / 4 房间）；已订阅也算成功
     */
    boolean subscribe(User u, int dataType, int id) {
        if (subOf(u, dataType, id) == null) {
            JSONObject s = new JSONObject(true);
            s.put("dataType", dataType);
            s.put("id", id);
            s.put("ctime", now());
            u.subs.add(0, s);
        }
        return true;
    }

    boolean unsubscribe(User u, int dataType, int id) {
        return u.subs.remove(subOf(u, dataType, id));
    }
}

// 应用后端的替代品（测试和启动示例用，不是真正的后端）：房间、弹幕和热评接口
// （/room/*、/barrage/*、/gpoint/*）。弹幕类型：1 文字 2 礼物 3 点赞 4 阵营 5 系统广播 6 欢迎。
package com.meldetor.danmu.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static com.meldetor.danmu.server.DanmuServer.fail;
import static com.meldetor.danmu.server.DanmuServer.ok;

class RoomApi {
    private final Store st;

    RoomApi(Store st) {
        this.st = st;
    }

    JSONObject handle(String path, DanmuServer.Req r) {
        Store.User u = r.user;
        if (path.startsWith("/gpoint/")) return gpoint(path, r);
        Integer rid = r.i(path.startsWith("/room/") ? "rid" : "roomid");
        Store.Room room = rid == null ? null : st.rooms.get(rid);
        switch (path) {
            case "/room/getRooms": {
                JSONArray list = new JSONArray();
                JSONObject p = st.programs.get(r.i("pid"));
                if (p != null) {
                    for (Object o : p.getJSONArray("rooms")) list.add(st.room(st.rooms.get(((JSONObject) o).getInteger("rid"))));
                }
                return ok(list);
            }
            case "/room/getAllRooms": {
                List<JSONObject> list = new ArrayList<>();
                for (Store.Room x : Store.page(new ArrayList<>(st.rooms.values()), r.page(), r.pageSize())) list.add(st.room(x));
                return ok(list);
            }
            case "/barrage/getRoomHotMsg": {
                if (room == null) return fail(1, "房间不存在");
                JSONArray list = new JSONArray();
                for (JSONObject h : st.hotMsgs) {
                    if (h.getIntValue("rid") != rid) continue;
                    JSONObject o = new JSONObject(true);
                    o.put("bid", h.get("bid"));
                    o.put("content", h.get("content"));
                    o.put("bone", h.get("bone"));
                    o.put("userBean", st.users.get(h.getString("uid")).simple());
                    list.add(o);
                }
                return ok(list);
            }
            case "/barrage/delRoomHotMsg": {
                JSONObject h = hotMsg(r.i("bid"));
                if (h == null) return fail(1, "精选弹幕不存在");
                if (!st.isManager(u, st.rooms.get(h.getInteger("rid")))) return fail(2, "只有房管可以删除精选弹幕");
                return ok(st.hotMsgs.remove(h));
            }
            case "/barrage/reward": {
                JSONObject h = hotMsg(r.i("bid"));
                if (h == null) return fail(1, "精选弹幕不存在");
                Store.User author = st.users.get(h.getString("uid"));
                long price = st.seed.getLongValue("rewardBone");
                if (author == u) return fail(2, "自己不能打赏自己");
                if (u.bone < price) return fail(3, "骨头不足，请先充值");
                u.bone -= price;
                author.bone += price;
                h.put("bone", h.getIntValue("bone") + price);
                return ok(u.account());
            }
        }
        if (room == null) return path.startsWith("/room/") || path.startsWith("/barrage/") ? fail(1, "房间不存在") : null;
        switch (path) {
            case "/room/getRoomDetail": {
                JSONObject o = st.room(room);
                o.put("colors", room.info.containsKey("colors") ? room.info.get("colors") : st.seed.get("roomColors"));
                o.put("camps", room.camps);
                o.put("propGroups", st.seed.get("propGroups"));
                o.put("subscribe", st.subOf(u, 4, rid) != null);
                o.put("manager", st.isManager(u, room));
                return ok(o);
            }
            case "/room/enterRoom":
                room.online++;
                if (u != null) {
                    // 观看记录按节目记，同一节目只留最新一条
                    for (JSONObject rec : new ArrayList<>(u.records)) {
                        if (rec.getIntValue("pid") == room.info.getIntValue("pid")) u.records.remove(rec);
                    }
                    JSONObject rec = new JSONObject(true);
                    rec.put("pid", room.info.get("pid"));
                    rec.put("rid", rid);
                    rec.put("ctime", Store.now());
                    u.records.add(0, rec);
                    JSONObject ext = new JSONObject();
                    ext.put("level", u.level);
                    st.addMsg(room, 6, u, text("欢迎 " + u.name + " 进入房间", null), ext.toJSONString());
                }
                return ok(true);
            case "/room/exitRoom":
                room.online = Math.max(0, room.online - 1);
                return ok(true);
            case "/room/buyProp": {
                JSONObject prop = st.props.get(r.i("propid"));
                if (prop == null) return fail(2, "道具不存在");
                long bone = prop.getLongValue("bone"), dogFood = prop.getLongValue("dogFood");
                if (u.bone < bone) return fail(3, "骨头不足，请先充值");
                if (u.dogFood < dogFood) return fail(4, "狗粮不足，分享可得狗粮");
                u.bone -= bone;
                u.dogFood -= dogFood;
                st.addMsg(room, 2, u, prop.toJSONString(), null);
                // 礼物的价值记到送礼人所在阵营（没加入的先加入人数最少的阵营）
                JSONObject camp = campOf(room, u, null);
                camp.put("score", camp.getLongValue("score") + bone + dogFood);
                st.addMsg(room, 4, u, camp.toJSONString(), null);
                return ok(u.account());
            }
            case "/room/joinCamp": {
                JSONObject camp = campOf(room, u, r.i("campid"));
                return camp == null ? fail(2, "阵营不存在") : ok(true);
            }
            case "/room/share":
                return ok(share(r, room.info.getString("rname"), "我在“" + room.info.getString("rname") + "”看弹幕，快来一起吐槽！",
                        room.info.getString("image"), "/share/room/" + rid));
            case "/barrage/send": {
                Long until = room.mutedUntil.get(u.uid);
                if (until != null && until > System.currentTimeMillis()) {
                    return fail(3, "你已被禁言，" + ((until - System.currentTimeMillis()) / 60000 + 1) + "分钟后才能发言");
                }
                String type = r.s("type");
                if (!"1".equals(type) && !"3".equals(type)) return fail(2, "弹幕类型错误");
                String color = r.s("extend") == null ? null : JSON.parseObject(r.s("extend")).getString("color");
                JSONObject ext = new JSONObject();
                ext.put("color", color == null ? "#FFFFFF" : color);
                return ok(st.addMsg(room, Integer.parseInt(type), u, r.s("content"), ext.toJSONString()).get("msgid"));
            }
            case "/barrage/pull": {
                // lastid 之后的弹幕，升序；第一次（lastid=0）只给最新的 size 条
                long lastid = r.l("lastid", 0);
                int size = r.i("size");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject m : room.msgs) {
                    if (m.getLongValue("msgid") > lastid) list.add(m);
                }
                int from = lastid <= 0 ? Math.max(0, list.size() - size) : 0;
                return ok(new ArrayList<>(list.subList(from, Math.min(list.size(), from + size))));
            }
            case "/barrage/upPull": {
                // minid 之前最近的 size 条，升序
                long minid = r.l("minid", 0);
                int size = r.i("size");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject m : room.msgs) {
                    if (m.getLongValue("msgid") < minid) list.add(m);
                }
                return ok(new ArrayList<>(list.subList(Math.max(0, list.size() - size), list.size())));
            }
            case "/barrage/commentBarrage": {
                JSONObject m = msg(room, r.l("msgid", 0));
                if (m == null) return fail(2, "弹幕不存在");
                room.likes.putIfAbsent(m.getLong("msgid"), new HashSet<String>());
                if (!room.likes.get(m.getLong("msgid")).add(u.uid)) return fail(3, "已经赞过了");
                return ok(true);
            }
            case "/barrage/reportBarrage": {
                JSONObject m = msg(room, r.l("msgid", 0));
                if (m == null) return fail(2, "弹幕不存在");
                JSONObject rep = new JSONObject(true);
                rep.put("rid", rid);
                rep.put("msgid", m.get("msgid"));
                rep.put("uid", u.uid);
                rep.put("reason", r.s("reason"));
                st.reports.add(rep);
                return ok(true);
            }
            case "/barrage/stopSpeak": {
                if (!st.isManager(u, room)) return fail(2, "只有房管可以禁言");
                Store.User target = st.users.get(r.s("uid"));
                Integer minutes = r.i("time");
                if (target == null || minutes == null) return fail(3, "禁言用户或时间错误");
                room.mutedUntil.put(target.uid, System.currentTimeMillis() + minutes * 60000L);
                st.addMsg(room, 5, null, text(target.name + " 被房管禁言 " + minutes + " 分钟", "{base}/img/sys.png"), null);
                return ok(true);
            }
            case "/barrage/setRoomHotMsg": {
                if (!st.isManager(u, room)) return fail(2, "只有房管可以设置精选");
                JSONObject m = msg(room, r.l("msgid", 0));
                if (m == null || m.getIntValue("type") != 1) return fail(3, "弹幕不存在");
                for (JSONObject h : st.hotMsgs) {
                    if (h.getIntValue("rid") == rid && h.getLongValue("msgid") == m.getLongValue("msgid")) return fail(4, "已经是精选弹幕");
                }
                JSONObject h = new JSONObject(true);
                h.put("bid", st.nextBid++);
                h.put("rid", rid);
                h.put("msgid", m.get("msgid"));
                h.put("uid", m.get("uid"));
                h.put("content", m.get("content"));
                h.put("bone", 0);
                st.hotMsgs.add(h);
                st.addMsg(room, 5, null, text(st.users.get(m.getString("uid")).name + " 的弹幕被提至精选", "{base}/img/sys.png"), null);
                return ok(true);
            }
            default:
                return null;
        }
    }

    private JSONObject gpoint(String path, DanmuServer.Req r) {
        Store.User u = r.user;
        Integer gid = r.i(path.equals("/gpoint/retweet") ? "gid" : "gpid");
        JSONObject g = gid == null ? null : st.gpoints.get(gid);
        switch (path) {
            case "/gpoint/queryGPoints": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject x : Store.page(new ArrayList<>(st.gpoints.values()), r.page(), r.pageSize())) {
                    JSONObject o = new JSONObject(true);
                    o.put("gid", x.get("gid"));
                    o.put("content", x.get("content"));
                    o.put("createtime", x.get("createtime"));
                    o.put("like", u != null && u.likes.contains(x.getInteger("gid")));
                    o.put("dislike", u != null && u.dislikes.contains(x.getInteger("gid")));
                    o.put("roomBean", st.room(st.rooms.get(x.getInteger("rid"))));
                    o.put("userBean", st.users.get(x.getString("uid")).simple());
                    list.add(o);
                }
                return ok(list);
            }
            case "/gpoint/report": {
                JSONObject c = null;
                for (JSONObject x : st.comments) {
                    if (x.getString("commid").equals(r.s("commid"))) c = x;
                }
                if (c == null) return fail(1, "评论不存在");
                JSONObject rep = new JSONObject(true);
                rep.put("commid", c.get("commid"));
                rep.put("uid", u.uid);
                st.reports.add(rep);
                return ok(true);
            }
        }
        if (g == null) return fail(1, "热评不存在");
        switch (path) {
            case "/gpoint/queryGPointComments": {
                // 新的在前
                List<JSONObject> list = new ArrayList<>();
                for (int i = st.comments.size() - 1; i >= 0; i--) {
                    JSONObject c = st.comments.get(i);
                    if (c.getIntValue("gid") != gid) continue;
                    JSONObject o = new JSONObject(true);
                    o.put("commid", c.get("commid"));
                    o.put("content", c.get("content"));
                    o.put("createtime", c.get("createtime"));
                    o.put("userBean", st.users.get(c.getString("uid")).simple());
                    Store.User target = c.getString("targetUid") == null ? null : st.users.get(c.getString("targetUid"));
                    o.put("targetUser", target == null ? null : target.simple());
                    list.add(o);
                }
                return ok(Store.page(list, r.page(), r.pageSize()));
            }
            case "/gpoint/comment": {
                JSONObject c = new JSONObject(true);
                c.put("commid", st.nextCommid++);
                c.put("gid", gid);
                c.put("uid", u.uid);
                c.put("content", r.s("content"));
                c.put("createtime", Store.now());
                c.put("targetUid", r.s("targetUid") == null || r.s("targetUid").isEmpty() ? null : r.s("targetUid"));
                st.comments.add(c);
                return ok(true);
            }
            case "/gpoint/like":
                return ok(u.likes.add(gid));
            case "/gpoint/cancelLike":
                return ok(u.likes.remove(gid));
            case "/gpoint/dislike":
                return ok(u.dislikes.add(gid));
            case "/gpoint/cancelDislike":
                return ok(u.dislikes.remove(gid));
            case "/gpoint/retweet": {
                JSONObject room = st.rooms.get(g.getInteger("rid")).info;
                return ok(share(r, "来自“" + room.getString("rname") + "”的精彩评论", g.getString("content"), room.getString("image"), "/share/gpoint/" + gid));
            }
            default:
                return null;
        }
    }

    /**
     * 分享信息；登录了就送狗粮并带上账号（未登录的客户端读不了账号）
     */
    private JSONObject share(DanmuServer.Req r, String title, String content, String icon, String path) {
        JSONObject o = new JSONObject(true);
        o.put("url", r.base + path);
        o.put("title", title);
        o.put("content", content);
        o.put("icon", icon);
        if (r.user != null) {
            r.user.dogFood += st.seed.getLongValue("shareDogFood");
            o.put("user", r.user.account());
        }
        return o;
    }

    /**
     * 用户在房间的阵营：campid 给了就加入它，否则沿用已加入的，再否则加入人数最少的
     */
    private JSONObject campOf(Store.Room room, Store.User u, Integer campid) {
        Integer id = campid != null ? campid : room.campOf.get(u.uid);
        if (id == null) {
            int best = Integer.MAX_VALUE;
            for (Object o : room.camps) {
                int n = 0;
                for (Integer c : room.campOf.values()) {
                    if (c.equals(((JSONObject) o).getInteger("rcid"))) n++;
                }
                if (n < best) {
                    best = n;
                    id = ((JSONObject) o).getInteger("rcid");
                }
            }
        }
        for (Object o : room.camps) {
            if (((JSONObject) o).getInteger("rcid").equals(id)) {
                room.campOf.put(u.uid, id);
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static String text(String content, String icon) {
        JSONObject o = new JSONObject(true);
        o.put("content", content);
        o.put("icon", icon);
        return o.toJSONString();
    }

    private static JSONObject msg(Store.Room room, long msgid) {
        for (JSONObject m : room.msgs) {
            if (m.getLongValue("msgid") == msgid) return m;
        }
        return null;
    }

    private JSONObject hotMsg(Integer bid) {
        for (JSONObject h : st.hotMsgs) {
            if (bid != null && h.getIntValue("bid") == bid) return h;
        }
        return null;
    }
}

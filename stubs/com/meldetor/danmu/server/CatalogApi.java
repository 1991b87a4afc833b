// 应用后端的替代品（测试和启动示例用，不是真正的后端）：频道、节目、楼层、搜索、广告和订阅接口
// （/channel/*、/floor/*、/advert/query、/subscribe/*）。
// 楼层：seed.json 的 floors 按 key 取；频道（主题也是频道）的楼层按 cid 由目录算出：
// 横幅 = 该频道的节目，活动 = 正在播出的节目，楼中楼 = “房间”“节目”两个子楼层（rooms_<cid>、programs_<cid>）。
package com.meldetor.danmu.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.meldetor.danmu.server.DanmuServer.fail;
import static com.meldetor.danmu.server.DanmuServer.ok;

/**
 * Answers the catalog, floor, search, advert and subscription paths from the shared Store; handle
 * switches on the path and returns null for any other, so the caller can pass the request on. It
 * locks nothing itself: DanmuServer calls it inside synchronized (store). Entries are built
 * through st.channel and st.program; each floor page is cut with Store.page and each item on it is
 * cloned before dynamic sums st.hot over the rooms it points to; rows in u.subs are told apart by
 * dataType: 2 channel, 3 program, 4 room.
 */
class CatalogApi {
    private final Store st;

    CatalogApi(Store st) {
        this.st = st;
    }

    JSONObject handle(String path, DanmuServer.Req r) {
        Store.User u = r.user;
        switch (path) {
            case "/channel/getAllChannelGroup": {
                JSONArray list = new JSONArray();
                for (Object o : st.seed.getJSONArray("channelGroups")) {
                    JSONObject g = new JSONObject(true);
                    JSONArray chs = new JSONArray();
                    // 不带关注状态：全部节目页把 concern 当作“选中的频道”
                    for (Object c : ((JSONObject) o).getJSONArray("channels")) {
                        chs.add(st.channel((JSONObject) c, null));
                    }
                    g.put("name", ((JSONObject) o).get("name"));
                    g.put("channels", chs);
                    list.add(g);
                }
                return ok(list);
            }
            case "/channel/getAllChannels": {
                JSONArray list = new JSONArray();
                for (JSONObject c : st.channels.values()) list.add(st.channel(c, u));
                return ok(list);
            }
            case "/channel/getChannelInfo": {
                JSONObject c = st.channels.get(r.i("cid"));
                return c == null ? fail(1, "频道不存在") : ok(st.channel(c, u));
            }
            case "/channel/getProgramList": {
                JSONObject c = st.channels.get(r.i("cid"));
                if (c == null) return fail(1, "频道不存在");
                JSONArray list = new JSONArray();
                for (Object p : c.getJSONArray("programs")) list.add(st.program((JSONObject) p));
                return ok(list);
            }
            case "/floor/getThemes": {
                JSONArray list = new JSONArray();
                for (Object cid : st.seed.getJSONArray("themes")) {
                    list.add(st.channel(st.channels.get(cid), u));
                }
                return ok(list);
            }
            case "/floor/getFloor":
            case "/floor/getChannelFloor": {
                JSONObject f = floor(r.s("key"), r.i("cid"), u, r.page(), r.pageSize());
                return f == null ? fail(1, "楼层不存在") : ok(f);
            }
            case "/floor/getFloors":
            case "/floor/getChannelFloors": {
                JSONArray list = new JSONArray();
                for (String key : JSON.parseArray(r.s("keys"), String.class)) {
                    JSONObject f = floor(key, r.i("cid"), u, r.page(), r.pageSize());
                    if (f != null) list.add(f);
                }
                return ok(list);
            }
            case "/floor/search":
                return ok(search(r.s("key")));
            case "/advert/query": {
                JSONArray list = new JSONArray();
                for (Object o : st.seed.getJSONArray("adverts")) {
                    JSONObject a = (JSONObject) o;
                    if (a.getString("akey").equals(r.s("akey")) && a.getString("dataid").equals(r.s("dataid"))) {
                        JSONObject b = a.clone();
                        b.remove("akey");
                        b.remove("dataid");
                        list.add(b);
                    }
                }
                return ok(list);
            }
            case "/subscribe/subscribeChannel":
                return st.channels.containsKey(r.i("cid")) ? ok(st.subscribe(u, 2, r.i("cid"))) : fail(1, "频道不存在");
            case "/subscribe/cancelSubscribeChannel":
                return r.i("cid") == null ? fail(1, "频道ID错误") : ok(st.unsubscribe(u, 2, r.i("cid")));
            case "/subscribe/subscribeProgram":
                return st.programs.containsKey(r.i("pid")) ? ok(st.subscribe(u, 3, r.i("pid"))) : fail(1, "节目不存在");
            case "/subscribe/cancelSubscribeProgram":
                return r.i("pid") == null ? fail(1, "节目ID错误") : ok(st.unsubscribe(u, 3, r.i("pid")));
            case "/subscribe/subscribeRoom":
                return st.rooms.containsKey(r.i("roomid")) ? ok(st.subscribe(u, 4, r.i("roomid"))) : fail(1, "房间不存在");
            case "/subscribe/cancelSubscribeRoom": {
                // roomid 是“我的订阅”里任一行的 itemId，不论是房间、节目还是频道
                Integer id = r.i("roomid");
                if (id == null) return fail(1, "房间ID错误");
                return ok(st.unsubscribe(u, 4, id) || st.unsubscribe(u, 3, id) || st.unsubscribe(u, 2, id));
            }
            case "/subscribe/getMyConcerns": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject s : subs(u, 2)) {
                    JSONObject o = new JSONObject(true);
                    o.put("dataType", 2);
                    o.put("ctime", s.get("ctime"));
                    o.put("item", st.channel(st.channels.get(s.getInteger("id")), u));
                    list.add(o);
                }
                return ok(Store.page(list, r.page(), r.pageSize()));
            }
            case "/subscribe/getMySubscribePrograms": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject s : u.subs) {
                    int type = s.getIntValue("dataType");
                    if (type == 2) continue;
                    JSONObject o = new JSONObject(true);
                    List<Integer> rids = new ArrayList<>();
                    if (type == 3) {
                        JSONObject p = st.programs.get(s.getInteger("id"));
                        o.put("name", p.get("pname"));
                        for (Object room : p.getJSONArray("rooms")) rids.add(((JSONObject) room).getInteger("rid"));
                    } else {
                        o.put("name", st.rooms.get(s.getInteger("id")).info.get("rname"));
                    }
                    o.put("itemId", s.get("id"));
                    o.put("dataType", type);
                    o.put("subscribe", true);
                    o.put("time", s.get("ctime"));
                    o.put("rids", rids);
                    list.add(o);
                }
                return ok(Store.page(list, r.page(), r.pageSize()));
            }
            case "/subscribe/getMyRecords": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject rec : u.records) {
                    JSONObject o = st.program(st.programs.get(rec.getInteger("pid")));
                    o.put("rid", rec.get("rid"));
                    o.put("rname", st.rooms.get(rec.getInteger("rid")).info.get("rname"));
                    o.put("ctime", rec.get("ctime"));
                    list.add(o);
                }
                return ok(Store.page(list, r.page(), r.pageSize()));
            }
            default:
                return null;
        }
    }

    private List<JSONObject> subs(Store.User u, int dataType) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : u.subs) {
            if (s.getIntValue("dataType") == dataType) list.add(s);
        }
        return list;
    }

    private JSONArray search(String key) {
        JSONArray list = new JSONArray();
        for (JSONObject c : st.channels.values()) {
            if (c.getString("cname").contains(key)) list.add(result(1, st.channel(c, null)));
        }
        for (JSONObject p : st.programs.values()) {
            if (p.getString("pname").contains(key)) list.add(result(2, st.program(p)));
        }
        for (Store.Room room : st.rooms.values()) {
            if (room.info.getString("rname").contains(key)) {
                JSONObject o = new JSONObject(true);
                o.put("rid", room.info.get("rid"));
                o.put("rname", room.info.get("rname"));
                o.put("image", room.info.get("image"));
                o.put("pid", room.info.get("pid"));
                list.add(result(3, o));
            }
        }
        return list;
    }

    private static JSONObject result(int type, JSONObject item) {
        JSONObject o = new JSONObject(true);
        o.put("type", type);
        o.put("item", item);
        return o;
    }

    /**
     * 按 key（和 cid）取一个楼层并分页；条目带上算出的动态数据
     */
    private JSONObject floor(String key, Integer cid, Store.User u, int page, int pageSize) {
        JSONObject seedFloor = st.seed.getJSONObject("floors").getJSONObject(key);
        String name = seedFloor == null ? null : seedFloor.getString("name");
        List<JSONObject> items = new ArrayList<>();
        if (seedFloor != null) {
            for (Object o : seedFloor.getJSONArray("items")) items.add((JSONObject) o);
        } else {
            if (key.matches("(rooms|programs)_\\d+")) cid = Integer.valueOf(key.substring(key.indexOf('_') + 1));
            JSONObject c = cid == null ? null : st.channels.get(cid);
            if (c == null) return null;
            JSONObject playing = st.programs.get(c.getInteger("playPid"));
            name = c.getString("cname");
            if (key.equals("channerBanner") || key.equals("indexThemeBannerFloor")) {
                for (Object p : c.getJSONArray("programs")) items.add(item(2, ((JSONObject) p).getString("pid"), ((JSONObject) p).getString("pname"), null, ((JSONObject) p).getString("image")));
            } else if (key.equals("channelActivity") || key.equals("indexThemeActivityFloor")) {
                items.add(item(2, playing.getString("pid"), "正在播出：" + playing.getString("pname"), playing.getString("stime") + "-" + playing.getString("etime"), playing.getString("image")));
            } else if (key.equals("channerFloor") || key.equals("indexThemeFloorOfFloor")) {
                items.add(item(4, "rooms_" + cid, "房间", null, null));
                items.add(item(4, "programs_" + cid, "节目", null, null));
            } else if (key.startsWith("rooms_")) {
                name = c.getString("cname") + "的房间";
                for (Object p : c.getJSONArray("programs")) {
                    for (Object ro : ((JSONObject) p).getJSONArray("rooms")) {
                        JSONObject room = (JSONObject) ro;
                        items.add(item(3, room.getString("rid"), room.getString("rname"), ((JSONObject) p).getString("pname"), room.getString("image")));
                    }
                }
            } else if (key.startsWith("programs_")) {
                name = c.getString("cname") + "的节目";
                for (Object p : c.getJSONArray("programs")) {
                    JSONObject pr = (JSONObject) p;
                    items.add(item(2, pr.getString("pid"), pr.getString("pname"), pr.getString("stime") + "-" + pr.getString("etime"), pr.getString("image")));
                }
            } else {
                return null;
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject it : Store.page(items, page, pageSize)) {
            JSONObject o = it.clone();
            o.put("dynamicData", dynamic(o, u));
            out.add(o);
        }
        JSONObject f = new JSONObject(true);
        f.put("fkey", key);
        f.put("name", name);
        f.put("items", out);
        return f;
    }

    private static JSONObject item(int type, String data, String title, String subTitle, String image) {
        JSONObject o = new JSONObject(true);
        o.put("type", type);
        o.put("data", data);
        o.put("title", title);
        o.put("subTitle", subTitle);
        o.put("image", image);
        return o;
    }

    /**
     * 条目指向的房间 / 节目 / 频道的热度；节目另有开播时间和当前用户是否订阅
     */
    private Map<String, String> dynamic(JSONObject item, Store.User u) {
        Map<String, String> d = new LinkedHashMap<>();
        int type = item.getIntValue("type");
        long hot = 0;
        for (Store.Room room : st.rooms.values()) {
            JSONObject p = st.programs.get(room.info.getInteger("pid"));
            String data = item.getString("data");
            if (type == 3 && room.info.getString("rid").equals(data) || type == 2 && p.getString("pid").equals(data)
                    || type == 1 && p.getString("cid").equals(data)) {
                hot += st.hot(room);
            }
        }
        d.put("roomDynamicHot", String.valueOf(hot));
        if (type == 2 && st.programs.containsKey(item.getInteger("data"))) {
            d.put("programDynamicStartTime", st.programs.get(item.getInteger("data")).getString("stime"));
            d.put("isSubscribe", String.valueOf(st.subOf(u, 3, item.getIntValue("data")) != null));
        }
        return d;
    }
}

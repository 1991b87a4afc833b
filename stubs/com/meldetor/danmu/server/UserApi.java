// 应用后端的替代品（测试和启动示例用，不是真正的后端）：账号、版本、系统消息和充值接口
// （/user/*、/tool/getAndroidLastVersion、/appmsg/*、/pay/*）。
package com.meldetor.danmu.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.meldetor.danmu.server.DanmuServer.fail;
import static com.meldetor.danmu.server.DanmuServer.ok;

class UserApi {
    private final Store st;

    UserApi(Store st) {
        this.st = st;
    }

    JSONObject handle(String path, DanmuServer.Req r) throws Exception {
        Store.User u = r.user;
        switch (path) {
            case "/user/sendCode": {
                String code = String.valueOf(100000 + st.random.nextInt(900000));
                st.smsCodes.put(r.s("phone"), code);
                System.out.println("[DanmuServer] 短信验证码 " + r.s("phone") + " : " + code);
                return ok(true);
            }
            case "/user/reg": {
                if (!codeOk(r)) return fail(1, "验证码错误");
                if (st.userOfPhone(r.s("phone")) != null) return fail(2, "该手机号已注册");
                Store.User n = st.newUser("用户" + r.s("phone").substring(7));
                n.phone = r.s("phone");
                n.pwd = r.s("pwd");
                st.smsCodes.remove(n.phone);
                return ok(true);
            }
            case "/user/login": {
                Store.User n = st.userOfPhone(r.s("uname"));
                if (n == null) return fail(1, "该手机号未注册");
                if (!r.s("pwd").equals(n.pwd)) return fail(2, "密码错误");
                return ok(st.newToken(n));
            }
            case "/user/platformUserLogin": {
                String key = r.s("platform") + ":" + r.s("accountid");
                Store.User n = null;
                for (Store.User x : st.users.values()) {
                    if (key.equals(x.platformKey)) n = x;
                }
                if (n == null) {
                    n = st.newUser(r.s("name") == null || r.s("name").isEmpty() ? "用户" + st.nextUid : r.s("name"));
                    n.platformKey = key;
                    n.icon = r.s("icon");
                    n.sex = "-1".equals(r.s("sex")) ? null : r.i("sex");
                }
                return ok(st.newToken(n));
            }
            case "/user/resetPwd": {
                Store.User n = st.userOfPhone(r.s("phone"));
                if (!codeOk(r)) return fail(1, "验证码错误");
                if (n == null) return fail(2, "该手机号未注册");
                n.pwd = r.s("pwd");
                st.smsCodes.remove(n.phone);
                return ok(true);
            }
            case "/user/updatePwd": {
                Store.User n = st.userOfPhone(r.s("phone"));
                if (n == null) return fail(1, "该手机号未注册");
                if (!r.s("oldpwd").equals(n.pwd)) return fail(2, "原密码错误");
                n.pwd = r.s("newpwd");
                return ok(true);
            }
            case "/user/bindPhone": {
                if (!codeOk(r)) return fail(1, "验证码错误");
                Store.User other = st.userOfPhone(r.s("phone"));
                if (other != null && other != u) return fail(2, "该手机号已被其他账号绑定");
                u.phone = r.s("phone");
                u.pwd = r.s("pwd");
                st.smsCodes.remove(u.phone);
                return ok(true);
            }
            case "/user/getCurrentUser":
                return ok(u.account());
            case "/user/getUserInfo": {
                Store.User n = st.users.get(r.s("uid"));
                return n == null ? fail(1, "用户不存在") : ok(n.simple());
            }
            case "/user/setUserInfo":
                u.name = r.s("name");
                u.icon = r.s("icon");
                u.sex = "-1".equals(r.s("sex")) ? null : r.i("sex");
                u.birth = r.s("birth");
                u.sign = r.s("personalitySignature");
                return ok(true);
            case "/user/setUserName":
                u.name = r.s("name");
                return ok(true);
            case "/user/setUserIcon":
                u.icon = r.s("icon");
                return ok(true);
            case "/user/setUserSex":
                u.sex = "-1".equals(r.s("sex")) ? null : r.i("sex");
                return ok(true);
            case "/user/setUserBirth":
                u.birth = r.s("birth");
                return ok(true);
            case "/user/setUserPersonalitySignature":
                u.sign = r.s("personalitySignature");
                return ok(true);
            case "/user/setDevice":
                return ok(true);
            case "/user/createAliOssToken": {
                JSONObject o = new JSONObject(true);
                o.put("accessKeyId", "STS." + hex(16));
                o.put("accessKeySecret", hex(30));
                o.put("securityToken", hex(64));
                return ok(o);
            }
            case "/user/getManageRooms": {
                JSONArray list = new JSONArray();
                long now = System.currentTimeMillis();
                for (Store.Room room : st.rooms.values()) {
                    if (!st.isManager(u, room)) continue;
                    int hot = 0, muted = 0;
                    for (JSONObject h : st.hotMsgs) {
                        if (h.getIntValue("rid") == room.info.getIntValue("rid")) hot++;
                    }
                    for (Long until : room.mutedUntil.values()) {
                        if (until > now) muted++;
                    }
                    JSONObject o = new JSONObject(true);
                    o.put("rid", room.info.get("rid"));
                    o.put("name", room.info.get("rname"));
                    o.put("image", room.info.get("image"));
                    o.put("hotNum", hot);
                    o.put("stopSpeakNum", muted);
                    list.add(o);
                }
                return ok(list);
            }
            case "/tool/getAndroidLastVersion": {
                JSONObject v = st.seed.getJSONObject("version");
                JSONObject o = new JSONObject(true);
                o.put("vercode", v.get("vercode"));
                o.put("vername", v.get("vername"));
                o.put("url", r.base + "/download/" + v.getString("file"));
                return ok(o);
            }
            case "/appmsg/getAppMsgList": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject m : Store.page(new ArrayList<>(st.appMsgs.values()), r.page(), r.pageSize())) {
                    JSONObject o = m.clone();
                    o.put("isRead", u.readMsgs.contains(m.getInteger("id")));
                    u.readMsgs.add(m.getInteger("id"));
                    list.add(o);
                }
                return ok(list);
            }
            case "/appmsg/getNoReadCount": {
                int n = 0;
                for (Integer id : st.appMsgs.keySet()) {
                    if (!u.readMsgs.contains(id)) n++;
                }
                return ok(n);
            }
            case "/pay/getPayItems": {
                JSONArray list = new JSONArray();
                for (Object o : st.seed.getJSONArray("payItems")) {
                    JSONObject i = (JSONObject) o;
                    JSONObject b = new JSONObject(true);
                    b.put("itemid", i.get("itemid"));
                    b.put("itemName", i.get("itemName"));
                    b.put("money", i.get("money"));
                    list.add(b);
                }
                return ok(list);
            }
            case "/pay/pay":
                return pay(r);
            default:
                return null;
        }
    }

    private boolean codeOk(DanmuServer.Req r) {
        String code = st.smsCodes.get(r.s("phone"));
        return code != null && code.equals(r.s("code"));
    }

    private String hex(int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) sb.append(UUID.randomUUID().toString().replace("-", ""));
        return sb.substring(0, n);
    }

    /**
     * 下一笔未支付订单；支付宝给订单串，微信给调起支付的参数。没有什么会把订单置为已支付。
     */
    private JSONObject pay(DanmuServer.Req r) throws Exception {
        JSONObject item = null;
        for (Object o : st.seed.getJSONArray("payItems")) {
            if (((JSONObject) o).getString("itemid").equals(r.s("itemid"))) item = (JSONObject) o;
        }
        if (item == null) return fail(1, "支付项不存在");
        String payType = r.s("payType");
        if (!"1".equals(payType) && !"2".equals(payType)) return fail(2, "支付类型错误");
        String orderNo = "DM" + System.currentTimeMillis() + (st.nextOrder++);
        JSONObject order = new JSONObject(true);
        order.put("orderNo", orderNo);
        order.put("uid", r.user.uid);
        order.put("itemid", item.get("itemid"));
        order.put("money", item.get("money"));
        order.put("payType", payType);
        order.put("status", "UNPAID");
        st.orders.add(order);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        if ("1".equals(payType)) {
            JSONObject biz = new JSONObject(true);
            biz.put("out_trade_no", orderNo);
            biz.put("total_amount", item.getString("money"));
            biz.put("subject", item.getString("itemName"));
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            return ok("app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz.toJSONString(), "UTF-8")
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + URLEncoder.encode(Store.now(), "UTF-8") + "&version=1.0&sign=" + hex(64));
        }
        JSONObject o = new JSONObject(true);
        o.put("appid", "wx0000000000000000");
        o.put("partnerid", "1900000109");
        o.put("prepayid", "wx" + orderNo);
        o.put("package", "Sign=WXPay");
        o.put("noncestr", hex(32));
        o.put("timestamp", timestamp);
        o.put("sign", hex(32).toUpperCase());
        return ok(o);
    }
}

// 应用后端的替代品：供测试和启动示例在本机回环地址上使用的小服务器，不是真正的后端。
// 这里是 HTTP 与路由：表单 POST 接口按路径分给 UserApi / CatalogApi / RoomApi，
// 另有 OSS 对象的上传与读取（PUT/GET）、升级包下载（GET /download/）和占位图片（GET /img/）。
package com.meldetor.danmu.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Runs a JDK HttpServer on a free loopback port with an eight-thread pool; handle reads the whole
 * body and then branches on method and path. A POST merges query and body form fields into a Req,
 * looks up the user from the ptkey header and asks UserApi, CatalogApi and RoomApi in turn,
 * keeping the first non-null reply, and every {base} in the JSON becomes the address the client
 * used. Here Store is touched only under its own monitor, uploaded objects under theirs; any
 * exception gives a 500 with its text, and the exchange is always closed.
 */
public class DanmuServer {

    // 需要登录（ptkey）的接口；没有有效 token 时答 102
    private static final Set<String> NEED_USER = new HashSet<>(Arrays.asList(
            "/user/setUserInfo", "/user/setUserName", "/user/setUserIcon", "/user/setUserSex",
            "/user/setUserBirth", "/user/setUserPersonalitySignature", "/user/getCurrentUser",
            "/user/setDevice", "/user/bindPhone", "/user/getManageRooms",
            "/gpoint/comment", "/gpoint/like", "/gpoint/cancelLike", "/gpoint/dislike",
            "/gpoint/cancelDislike", "/gpoint/report",
            "/appmsg/getAppMsgList", "/appmsg/getNoReadCount", "/pay/pay",
            "/room/buyProp", "/room/joinCamp",
            "/barrage/send", "/barrage/commentBarrage", "/barrage/reportBarrage", "/barrage/stopSpeak",
            "/barrage/setRoomHotMsg", "/barrage/delRoomHotMsg", "/barrage/reward",
            "/subscribe/subscribeChannel", "/subscribe/cancelSubscribeChannel",
            "/subscribe/subscribeProgram", "/subscribe/cancelSubscribeProgram",
            "/subscribe/subscribeRoom", "/subscribe/cancelSubscribeRoom",
            "/subscribe/getMySubscribePrograms", "/subscribe/getMyConcerns", "/subscribe/getMyRecords"));

    private final Store store = new Store();
    private final UserApi userApi = new UserApi(store);
    private final CatalogApi catalogApi = new CatalogApi(store);
    private final RoomApi roomApi = new RoomApi(store);
    private final Map<String, byte[]> objects = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    private DanmuServer() {
    }

    /**
     * 在 127.0.0.1 的空闲端口上启动
     */
    public static DanmuServer start() {
        DanmuServer s = new DanmuServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.executor = Executors.newFixedThreadPool(8);
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        System.out.println("[DanmuServer] 已启动 " + s.getBaseUrl());
        return s;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * 最近一次发给该手机号的验证码
     */
    public String getSmsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    /**
     * 该手机号用户的订单（副本，按下单顺序）
     */
    public List<Map<String, Object>> getOrders(String phone) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (store) {
            for (JSONObject o : store.orders) {
                if (phone.equals(store.users.get(o.getString("uid")).phone)) list.add(new HashMap<>(o));
            }
        }
        return list;
    }

    /**
     * 一次请求：表单参数、当前用户（按 ptkey）和本服务器的地址（按 Host 头）
     */
    static class Req {
        Map<String, String> p = new HashMap<>();
        Store.User user;
        String base;

        String s(String key) {
            return p.get(key);
        }

        Integer i(String key) {
            try {
                return Integer.valueOf(p.get(key).trim());
            } catch (RuntimeException e) {
                return null;
            }
        }

        long l(String key, long def) {
            try {
                return Long.parseLong(p.get(key).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        int page() {
            Integer v = i("page");
            return v == null || v < 1 ? 1 : v;
        }

        int pageSize() {
            Integer v = i("pageSize");
            return v == null || v < 1 ? 40 : v;
        }
    }

    static JSONObject ok(Object obj) {
        JSONObject r = new JSONObject(true);
        r.put("code", 0);
        r.put("msg", "成功");
        r.put("obj", obj);
        return r;
    }

    static JSONObject fail(int code, String msg) {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null ? getBaseUrl() : "http://" + host;
            byte[] body = readAll(ex.getRequestBody());
            if ("POST".equals(method)) {
                Req r = new Req();
                r.base = base;
                parseForm(ex.getRequestURI().getRawQuery(), r.p);
                parseForm(new String(body, "UTF-8"), r.p);
                JSONObject reply;
                synchronized (store) {
                    r.user = store.userOfToken(ex.getRequestHeaders().getFirst("ptkey"));
                    if (NEED_USER.contains(path) && r.user == null) {
                        reply = fail(102, "登录已失效，请重新登录");
                    } else {
                        reply = userApi.handle(path, r);
                        if (reply == null) reply = catalogApi.handle(path, r);
                        if (reply == null) reply = roomApi.handle(path, r);
                    }
                }
                if (reply == null) {
                    send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes("UTF-8"));
                } else {
                    String json = JSON.toJSONString(reply).replace("{base}", base);
                    send(ex, HttpURLConnection.HTTP_OK, "application/json;charset=UTF-8", json.getBytes("UTF-8"));
                }
            } else if ("PUT".equals(method)) {
                // OSS 上传（IP 地址的 endpoint 用 path 风格）：PUT /<bucket>/<key>，
                // 按 <bucket>/<key> 和 <key> 都存一份，GET 两种路径都能取回
                synchronized (objects) {
                    objects.put(path.substring(1), body);
                    objects.put(path.substring(path.indexOf('/', 1) + 1), body);
                }
                ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
                ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, -1);
            } else if (path.startsWith("/download/")) {
                send(ex, HttpURLConnection.HTTP_OK, "application/vnd.android.package-archive", downloadBytes());
            } else if (path.startsWith("/img/")) {
                send(ex, HttpURLConnection.HTTP_OK, "image/png", image(path));
            } else {
                byte[] data;
                synchronized (objects) {
                    data = objects.get(path.substring(1));
                }
                if (data == null) {
                    send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes("UTF-8"));
                } else {
                    send(ex, HttpURLConnection.HTTP_OK, "application/octet-stream", data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    private byte[] downloadBytes() {
        int size;
        synchronized (store) {
            size = store.seed.getJSONObject("version").getIntValue("size");
        }
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31 + 7);
        }
        return data;
    }

    /**
     * 占位图片：按文件名取一个颜色的 96x96 PNG
     */
    private static byte[] image(String path) throws IOException {
        int h = path.hashCode();
        int rgb = 0xFF000000 | (0x40 + (h & 0x7F)) << 16 | (0x40 + (h >> 8 & 0x7F)) << 8 | (0x40 + (h >> 16 & 0x7F));
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}

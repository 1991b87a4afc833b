/*
 * Tests AccountService calls with a DefaultNetCallback subclass that records what happens: whether
 * preRequest ran, the JSON given to the success callback, and whether fail was called. Login input
 * checks must throw ServiceException before any request starts. A token from a real login must let
 * getCurrentUser succeed. A reply body that is not usable JSON must end in fail. Waiting is done
 * by polling the recorded fields with waitFor.
 */
package com.meldetor.danmu.app.net;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.meldetor.danmu.AppTest;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

public class AccountServiceTest extends AppTest {

    private final Context context = DanmuApp.getInstance();

    /** Remembers the reply of a request, and whether it was sent at all. */
    static class Reply extends DefaultNetCallback {
        /**
         * Set in preRequest, so a value still false after a call shows the request never started.
         */
        boolean sent;
        /**
         * Holds the obj of the success callback; waitFor polls it until it is non-null.
         */
        final AtomicReference<JSONObject> json = new AtomicReference<>();

        boolean failed;

        Reply(Context context) {
            super(context);
        }

        @Override
        public void fail() {
            failed = true;
        }

        @Override
        public void preRequest() {
            sent = true;
        }

        @Override
        public void successCallback(int code, String msg, JSONObject obj) {
            json.set(obj);
        }
    }

    private void assertRejected(String phone, String pwd, String message) {
        Reply reply = new Reply(context);
        try {
            AccountService.getInstance().login(context, "test", phone, pwd, reply);
            fail("accepted " + phone + "/" + pwd);
        } catch (ServiceException e) {
            assertEquals(message, e.getMsg());
        }
        assertFalse(reply.sent);
    }

    @Test
    public void loginChecksStopBeforeAnyRequest() {
        // Ten digits, one short of a mobile number, fails the phone check.
        assertRejected("1380000000", PASSWORD, "手机号格式不正确");
        assertRejected(USER_PHONE, "", "密码为空");
        // The space makes the password malformed even though it is not empty.
        assertRejected(USER_PHONE, "12 34", "密码格式不正确");
    }

    @Test
    public void loginTokenTravelsInPtkey() throws ServiceException {
        Reply login = new Reply(context);
        AccountService.getInstance().login(context, "test", USER_PHONE, PASSWORD, login);
        waitFor("login reply", () -> login.json.get() != null);
        // The login reply's obj is the token string.
        String token = login.json.get().getString("obj");
        // The token is stored for this phone before getCurrentUser, so that request goes out with
        // it.
        DanmuApp.getInstance().setToken(USER_PHONE, token);

        Reply user = new Reply(context);
        AccountService.getInstance().getCurrentUser(context, "test", user);
        waitFor("current user", () -> user.json.get() != null);
        assertEquals(NetManager.Code_Success, (int) user.json.get().getInteger("code"));
        assertEquals(USER_PHONE, user.json.get().getJSONObject("obj").getString("phone"));
    }

    /** A reply that is not JSON (a proxy's page) or is JSON null ends in fail, like a failed request. */
    @Test
    public void replyThatIsNotJsonFails() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        // Port 0 lets the system choose a free port, read back later through getAddress.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            // Encoding first makes the length header count bytes: 维护中 is 3 characters but 9 bytes
            // in UTF-8.
            byte[] bytes = body.get().getBytes("UTF-8");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        other.start();
        String server = System.getProperty("danmu.server");
        try {
            System.setProperty("danmu.server", "http://127.0.0.1:" + other.getAddress().getPort());
            // One body is HTML and the other is the JSON literal null; both must reach fail.
            for (String text : new String[]{"<html>维护中</html>", "null"}) {
                body.set(text);
                Reply reply = new Reply(context);
                AccountService.getInstance().createAliOssToken(context, "test", reply);
                waitFor("fail on " + text, () -> reply.failed);
            }
        } finally {
            // Restored in finally, so a failed wait cannot leave the property pointing at this
            // server.
            System.setProperty("danmu.server", server);
            other.stop(0);
        }
    }
}

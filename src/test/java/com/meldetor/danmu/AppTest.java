package com.meldetor.danmu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.module.account.LoginActivity;
import com.meldetor.danmu.app.module.account.RegActivity;
import com.meldetor.danmu.app.module.main.MainActivity;
import com.meldetor.danmu.app.module.welcome.WelcomeActivity;
import com.meldetor.danmu.app.net.AccountService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.server.DanmuServer;
import com.meldetor.danmu.server.DanmuTestRunner;


import androidx.test.platform.app.InstrumentationRegistry;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the replacement server runs on loopback and the app points at it.
 * Replies arrive on Volley's threads and are delivered through the main looper, so tests wait with
 * waitFor, which idles the main looper until the condition holds.
 */
@RunWith(DanmuTestRunner.class)
public abstract class AppTest {
    /** Seeded users of the replacement server: a room manager (level 18) and an ordinary user. */
    protected static final String MANAGER_PHONE = "13800000001";
    protected static final String USER_PHONE = "13800000002";
    protected static final String PASSWORD = "123456";

    /** The app's requests of this test that Volley has not finished yet. */
    private static final Set<com.android.volley.Request<?>> IN_FLIGHT = ConcurrentHashMap.newKeySet();
    private static com.android.volley.RequestQueue tracked;

    @Before
    public void trackRequests() {
        IN_FLIGHT.clear();
        com.android.volley.RequestQueue queue = NetManager.getInstance().getRequestQueue();
        if (queue != tracked) {
            tracked = queue;
            queue.addRequestEventListener((request, event) -> {
                if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    IN_FLIGHT.add(request);
                } else if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    IN_FLIGHT.remove(request);
                }
            });
        }
    }

    /** Waits until every reply the app has asked for so far has been handled. */
    protected static void settle() {
        waitFor("the replies", IN_FLIGHT::isEmpty);
    }

    /**
     * The request queue outlives the test's Application: replies still on their way would reach the
     * next test's app (a late login would log it in), so they are cancelled.
     */
    @After
    public void cancelRequests() {
        NetManager.getInstance().getRequestQueue().cancelAll(request -> true);
    }

    protected static DanmuServer server() {
        return DanmuTestRunner.SERVER;
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks and waits for the toast the click leads to (a new one, even if the text was shown before). */
    protected static void clickForToast(Activity activity, int id, String text) {
        int before = ShadowToast.shownToastCount();
        click(activity, id);
        waitFor("toast " + text, () -> ShadowToast.shownToastCount() > before && text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen comes to the front again after the one it opened has closed. */
    protected static void resume(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    /** Starts the activity that from asked for last, and checks its type. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started by " + from, intent != null);
        assertTrue("started " + intent.getComponent(), type.getName().equals(intent.getComponent().getClassName()));
        return start(type, intent);
    }

    /** Taps a row of a dialog's list, as a user does. */
    protected static void clickItem(android.app.AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("view not clickable: " + view, view.performClick());
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Logs in through the login screen, as a user does. */
    protected static void login(String phone) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.EditText_account, phone);
        type(login, R.id.EditText_pwd, PASSWORD);
        click(login, R.id.Btn_login);
        waitFor("login of " + phone, () -> DanmuApp.getInstance().account != null
                && DanmuApp.getInstance().account.getUserid() != null);
    }

    /** Starts the app at its launcher screen and returns the main screen the welcome splash leads to. */
    protected static MainActivity launch() {
        Activity welcome = start(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // 3 s of splash, then at most 1 s more of welcome
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return next(welcome, MainActivity.class);
    }

    /** Opens the main screen's "我的" tab. */
    protected static MainActivity userCenter(MainActivity main) {
        click(main, R.id.Tab_user_center);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Launches the app and, while logged out, goes from the "我的" tab to the login screen. */
    protected static LoginActivity loginScreen() {
        MainActivity main = userCenter(launch());
        click(main, R.id.View_header);
        return next(main, LoginActivity.class);
    }

    /** A phone number no account has yet. */
    protected static String newPhone() {
        return String.format("16%09d", System.nanoTime() / 1000 % 1000000000L);
    }

    /** Registers a new account with PASSWORD from the login screen; returns its phone. */
    protected static String register(LoginActivity login) {
        String phone = newPhone();
        click(login, R.id.Btn_reg);
        RegActivity reg = next(login, RegActivity.class);
        type(reg, R.id.EditText_phone, phone);
        clickForToast(reg, R.id.Btn_get_vcode, "验证码已发送，10分钟内有效");
        type(reg, R.id.EditText_vcode, server().getSmsCode(phone));
        type(reg, R.id.EditText_pwd, PASSWORD);
        type(reg, R.id.EditText_pwdConfirm, PASSWORD);
        click(reg, R.id.Btn_reg);
        waitFor("registration of " + phone, reg::isFinishing);
        return phone;
    }

    /** Logs in on the login screen and returns the main screen it opens. */
    protected static MainActivity logIn(LoginActivity login, String phone, String pwd) {
        type(login, R.id.EditText_account, phone);
        type(login, R.id.EditText_pwd, pwd);
        click(login, R.id.Btn_login);
        waitFor("login of " + phone, login::isFinishing);
        return next(login, MainActivity.class);
    }

    /** A new user: registers and logs in from the app's start; returns the main screen. */
    protected static MainActivity newUser() {
        LoginActivity login = loginScreen();
        return logIn(login, register(login), PASSWORD);
    }

    /** The main screen, once its channels tab has its pages from the server. */
    protected static MainActivity openMain() {
        MainActivity main = start(MainActivity.class);
        waitFor("the channels tab", () -> main.<ViewPager>findViewById(R.id.MainAllChallenlViewPager).getAdapter() != null);
        return main;
    }

    /** The first visible view under root showing text, or null. */
    protected static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view showing text as a user does: a row of a list, or the nearest clickable view. */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        assertTrue("no view shows " + text, view != null);
        while (!(view.getParent() instanceof AdapterView) && !view.isClickable()) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers a fresh phone number (via AccountService) and logs it in; returns the phone. */
    protected static String newLoggedInUser() throws Exception {
        String phone = "139" + String.format("%08d", (System.currentTimeMillis() * 10 + userCount++) % 100000000);
        request(reply -> AccountService.getInstance().sendCode(DanmuApp.getInstance(), "test", phone, reply));
        request(reply -> AccountService.getInstance().reg(DanmuApp.getInstance(), "test", phone, PASSWORD, server().getSmsCode(phone), reply));
        login(phone);
        return phone;
    }

    /** A request sent through one of the app's services, e.g. to set up server state. */
    protected interface Request {
        void send(DefaultNetCallback reply) throws Exception;
    }

    /** Sends the request and waits for its reply. */
    protected static void request(Request request) throws Exception {
        boolean[] done = new boolean[1];
        request.send(new DefaultNetCallback(DanmuApp.getInstance()) {
            @Override
            public void successCallback(int code, String msg, com.alibaba.fastjson.JSONObject obj) {
                done[0] = true;
            }
        });
        waitFor("reply", () -> done[0]);
    }

    private static int userCount;

    /** Opens the main screen (as after login: no splash) and taps a bottom tab. */
    protected static MainActivity mainTab(int tabId) {
        Intent intent = new Intent().putExtra("comeFrom", "login");
        MainActivity main = start(MainActivity.class, intent);
        click(main, tabId);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The pull-to-refresh layout around a list (ids repeat across tabs, so not by id). */
    protected static BGARefreshLayout refreshOf(View list) {
        return (BGARefreshLayout) list.getParent();
    }

    /** Pulls a list down and waits until its refresh has ended. */
    protected static void refresh(ListView list) {
        refreshOf(list).beginRefreshing();
        waitFor("refreshed", () -> refreshOf(list).getCurrentRefreshStatus() != BGARefreshLayout.RefreshStatus.REFRESHING);
    }

    /**
     * Runs steps with the app's requests passing through a loopback proxy of the server, which lets
     * change edit the server's reply to path first: the server as it would be with that data.
     */
    protected static void replying(String path, java.util.function.Consumer<com.alibaba.fastjson.JSONObject> change, Runnable steps) throws Exception {
        String server = System.getProperty("danmu.server");
        com.sun.net.httpserver.HttpServer proxy = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server + ex.getRequestURI()).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            ex.getRequestHeaders().forEach((k, v) -> {
                if (!k.equalsIgnoreCase("Host") && !k.equalsIgnoreCase("Content-Length")) c.setRequestProperty(k, v.get(0));
            });
            if ("POST".equals(ex.getRequestMethod())) {
                c.setDoOutput(true);
                c.getOutputStream().write(DanmuServer.readAll(ex.getRequestBody()));
                c.getOutputStream().close();
            }
            byte[] reply = DanmuServer.readAll(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream());
            if (ex.getRequestURI().getPath().equals(path)) {
                com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(new String(reply, "UTF-8"));
                change.accept(json);
                reply = json.toJSONString().getBytes("UTF-8");
            }
            ex.getResponseHeaders().set("Content-Type", c.getContentType());
            ex.sendResponseHeaders(c.getResponseCode(), reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        proxy.start();
        System.setProperty("danmu.server", "http://127.0.0.1:" + proxy.getAddress().getPort());
        try {
            steps.run();
        } finally {
            System.setProperty("danmu.server", server);
            proxy.stop(0);
        }
    }

    /** The row view at an adapter position; scrolls the list there first (as a user does) when it is not in view. */
    protected static View row(ListView list, int position) {
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}

package com.meldetor.danmu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.module.account.LoginActivity;
import com.meldetor.danmu.app.module.main.MainActivity;
import com.meldetor.danmu.app.net.AccountService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.server.DanmuServer;
import com.meldetor.danmu.server.DanmuTestRunner;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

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

    /** Logs in through the login screen, as a user does. */
    protected static void login(String phone) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.EditText_account, phone);
        type(login, R.id.EditText_pwd, PASSWORD);
        click(login, R.id.Btn_login);
        waitFor("login of " + phone, () -> DanmuApp.getInstance().account != null
                && DanmuApp.getInstance().account.getUserid() != null);
    }

    /** Registers a fresh phone number (via AccountService) and logs it in; returns the phone. */
    protected static String newUser() throws Exception {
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

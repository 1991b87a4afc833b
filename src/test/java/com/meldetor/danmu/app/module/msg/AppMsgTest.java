/*
 * Tests the message list and the unread badge on the main screen's search view. loginNewUser
 * registers a fresh phone number through AccountService and logs it in. Its one callback counts
 * replies, so each step waits until the one before has answered. The listing test then waits for
 * the badge, opens the messages, pages and refreshes them until they show as read, and expects the
 * badge gone after the main screen pauses and resumes. The other two tests use the main screen
 * without logging in.
 */
package com.meldetor.danmu.app.module.msg;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.meldetor.danmu.AppTest;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.module.main.MainActivity;
import com.meldetor.danmu.app.net.AccountService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.view.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppMsgTest extends AppTest {

    /** Registers a new account, so its messages are all unread, and logs it in. */
    private static void loginNewUser() throws ServiceException {
        // The phone number is "139" plus the last eight digits of nanoTime, zero-padded, so it
        // changes from run to run; for example 123456789 % 100000000 = 23456789 gives 13923456789.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
        // One callback serves both requests: it asserts code 0, with the server message shown on
        // failure, and counts replies, so a count of 1 and then 2 tells the waits which call has
        // answered.
        AtomicInteger replies = new AtomicInteger();
        DefaultNetCallback reply = new DefaultNetCallback(DanmuApp.getInstance()) {
            @Override
            public void successCallback(int code, String msg, JSONObject obj) {
                assertEquals(msg, 0, code);
                replies.incrementAndGet();
            }
        };
        AccountService.getInstance().sendCode(DanmuApp.getInstance(), "test", phone, reply);
        waitFor("sms code", () -> replies.get() == 1);
        // Registration uses the code the test server holds for this phone, so sendCode must have
        // answered first.
        AccountService.getInstance().reg(DanmuApp.getInstance(), "test", phone, PASSWORD, server().getSmsCode(phone), reply);
        waitFor("registration", () -> replies.get() == 2);
        login(phone);
    }

    private static View badge(MainActivity main) {
        // The badge is looked up inside the search view, so a BadgeView elsewhere on the screen is
        // not picked up.
        return main.findViewById(R.id.CommonSearchView).findViewById(R.id.BadgeView);
    }

    @Test
    public void listingMessagesClearsTheBadge() throws ServiceException {
        loginNewUser();
        // setup() takes the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor("channels tab", () -> main.<ViewPager>findViewById(R.id.MainAllChallenlViewPager).getAdapter() != null);
        waitFor("unread badge", () -> badge(main).getVisibility() == View.VISIBLE);

        click(main, R.id.Btn_msg);
        AppMsgActivity msgs = next(main, AppMsgActivity.class);
        ListView list = msgs.findViewById(R.id.AppMsgListView);
        // The first page holds 10 messages; loading more must bring the count to 12.
        waitFor("messages", () -> list.getAdapter().getCount() == 10);
        assertTrue(find(list, "欢迎来到弹幕") != null);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.View_unread).getVisibility());
        BGARefreshLayout refresh = msgs.findViewById(R.id.refreshLayout);
        refresh.beginLoadingMore();
        waitFor("second page", () -> list.getAdapter().getCount() == 12);
        refresh.endLoadingMore();
        // Listed messages are read now: a refresh shows them without the unread dot.
        refresh.beginRefreshing();
        waitFor("read messages", () -> list.getAdapter().getCount() == 10
                && list.getChildAt(0).findViewById(R.id.View_unread).getVisibility() == View.GONE);

        // Pausing and resuming makes the main screen run its resume work again, which is where the
        // test expects the unread state to be read anew.
        controller.pause().resume();
        waitFor("badge cleared", () -> badge(main).getVisibility() == View.GONE);
    }

    /** A badge made in code shows its count at the size of the main screen's badge. */
    @Test
    public void badgeMadeInCodeShowsItsCount() {
        MainActivity main = openMain();
        BadgeView badge = new BadgeView(main);
        badge.setTextNum(3);
        assertEquals("3", badge.getText().toString());
        // A delta of 0 requires the code-made badge to have exactly the same text size as the one
        // in the layout.
        assertEquals(((TextView) badge(main)).getTextSize(), badge.getTextSize(), 0f);
    }

    @Test
    public void messagesNeedLogin() {
        MainActivity main = openMain();
        click(main, R.id.Btn_msg);
        AppMsgActivity msgs = next(main, AppMsgActivity.class);
        // Without login, the loading frame shows its no-data text and the badge stays hidden.
        waitFor("no data", () -> find(msgs.findViewById(R.id.LoadingFrameView), "没有数据可供显示！点击重新获取！") != null);
        assertEquals(View.GONE, badge(main).getVisibility());
    }
}

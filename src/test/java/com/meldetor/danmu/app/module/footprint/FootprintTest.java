/*
 * Drives the footprint tab of the main screen: a login prompt when logged out, and lists of
 * followed channels, subscriptions and visited rooms when logged in. Each test first seeds the
 * server through the service singletons wrapped in `request`, and only then opens the tab, so the
 * first load already reflects that state. After opening, it waits until the list adapter reaches
 * an exact row count and then checks row text. Changes made after the first load are picked up
 * with `refresh`. The private helpers pick a page of the tab bar, wait for a list to load, wait
 * out a load-more and drag a row open with synthesized touches.
 */
package com.meldetor.danmu.app.module.footprint;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldetor.danmu.AppTest;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.module.account.LoginActivity;
import com.meldetor.danmu.app.module.allchannel.activity.ChannelActivity;
import com.meldetor.danmu.app.module.main.MainActivity;
import com.meldetor.danmu.app.module.room.activity.Room2ContentActivity;
import com.meldetor.danmu.app.module.room.activity.Room2ListActivity;
import com.meldetor.danmu.app.net.RoomService;
import com.meldetor.danmu.app.net.SubscribeService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FootprintTest extends AppTest {

    @Test
    public void loggedOutShowsTheWayToLogInThenTheLists() throws Exception {
        // No account exists yet, so the tab must show the login view and hide the content view.
        MainActivity main = mainTab(R.id.Tab_user_footprint);
        assertEquals(View.VISIBLE, main.findViewById(R.id.View_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.View_content).getVisibility());
        click(main, R.id.Btn_login);
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.EditText_account, USER_PHONE);
        type(login, R.id.EditText_pwd, PASSWORD);
        click(login, R.id.Btn_login);
        // Polled because login completes asynchronously. Both the account and its user id must be
        // present before the test returns to the main screen.
        waitFor("logged in", () -> DanmuApp.getInstance().account != null && DanmuApp.getInstance().account.getUserid() != null);

        // Login leads to a new MainActivity. Later checks use that instance, not `main`.
        MainActivity after = next(login, MainActivity.class);
        click(after, R.id.Tab_user_footprint);
        waitFor("idle", () -> true);
        assertEquals(View.GONE, after.findViewById(R.id.View_login).getVisibility());
        assertEquals(View.VISIBLE, after.findViewById(R.id.View_content).getVisibility());
        ListView follows = after.findViewById(R.id.FootprintUserFollowListView);
        assertTrue(follows.isShown());
    }

    @Test
    public void followsListRefreshesAndLoadsMore() throws Exception {
        newLoggedInUser();
        follow("1");
        follow("3");
        MainActivity main = mainTab(R.id.Tab_user_footprint);
        ListView list = loaded(main, R.id.FootprintUserFollowListView, 2);
        // These checks run against the initial two follows; the `refresh` below must add the
        // follow made after this first load, taking the count from 2 to 3.
        assertEquals("蓝海卫视", text(row(list, 0), R.id.TextView_title));
        assertEquals("蓝海大讲堂", text(row(list, 0), R.id.TextView_subTitle));

        follow("6");
        refresh(list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("体育频道", text(row(list, 0), R.id.TextView_title));
        // 只有 3 条：下一页是空的，列表不变
        loadMoreEnded(list);
        // Any load-more already running is waited out first. The explicit load-more started here
        // must then also end without adding rows.
        refreshOf(list).beginLoadingMore();
        loadMoreEnded(list);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void openAFollowedChannel() throws Exception {
        newLoggedInUser();
        follow("5");
        MainActivity main = mainTab(R.id.Tab_user_footprint);
        ListView list = loaded(main, R.id.FootprintUserFollowListView, 1);
        // `performClick` returns true only when a click listener ran, so the assertion also proves
        // the row's item view handles taps.
        assertTrue(row(list, 0).findViewById(R.id.View_item).performClick());
        ChannelActivity channel = next(main, ChannelActivity.class);
        // The channel title is filled in after a reply, hence the poll rather than a direct check.
        waitFor("channel title", () -> "电影频道".equals(text(channel, R.id.TextView_navTitle)));
    }

    @Test
    public void unfollowBySwipingARow() throws Exception {
        newLoggedInUser();
        follow("7");
        follow("8");
        MainActivity main = mainTab(R.id.Tab_user_footprint);
        ListView list = loaded(main, R.id.FootprintUserFollowListView, 2);
        // Opens the row so its cancel button behind the item view can be clicked.
        swipeOpen(row(list, 0));
        assertTrue(row(list, 0).findViewById(R.id.Btn_cancel).performClick());
        waitForToast("已取消关注");
        // The row is gone locally before any refresh. The `refresh` that follows confirms the
        // server dropped the follow too.
        assertEquals(1, list.getAdapter().getCount());
        refresh(list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("都市频道", text(row(list, 0), R.id.TextView_title));
    }

    @Test
    public void historyListRefreshesAndLoadsMoreAndOpensAProgram() throws Exception {
        newLoggedInUser();
        // 进过 11 个节目的房间（每个节目留一条记录，新的在前）
        for (String rid : new String[]{"5001", "5014", "5003", "5005", "5006", "5007", "5008", "5009", "5010", "5011", "5013"}) {
            request(reply -> RoomService.getInstance().enterRoom(DanmuApp.getInstance(), "test", rid, reply));
        }
        // Index 2 of the footprint tab bar is the history page.
        MainActivity main = page(2);
        ListView list = loaded(main, R.id.FootprintUserHistoryListView, 10);
        assertEquals("动画乐园", text(row(list, 0), R.id.TextView_title));
        refresh(list);
        assertEquals(10, list.getAdapter().getCount());
        // Taps row 1 with both position and id set to 1; a history row opens the program's room
        // list, keyed by the program id extra.
        list.performItemClick(row(list, 1), 1, 1);
        Room2ListActivity rooms = next(main, Room2ListActivity.class);
        assertEquals("1011", rooms.getIntent().getStringExtra("KEY_DATA_PID"));

        refreshOf(list).beginLoadingMore();
        // The eleventh, oldest record lands at index 10 once the second page arrives.
        waitFor("second page", () -> list.getAdapter().getCount() == 11);
        assertEquals("非诚勿扰", text(row(list, 10), R.id.TextView_title));
    }

    @Test
    public void subscriptionsListRefreshesAndLoadsMore() throws Exception {
        newLoggedInUser();
        // Programs 1001 to 1011 make eleven subscriptions: one page of 10 and one more.
        for (int pid = 1001; pid <= 1011; pid++) {
            subscribeProgram(String.valueOf(pid));
        }
        MainActivity main = page(1);
        ListView list = loaded(main, R.id.FootprintUserSubscriptionListView, 10);
        assertEquals("大戏看北京", text(row(list, 0), R.id.TextView_title));
        refresh(list);
        assertEquals(10, list.getAdapter().getCount());
        refreshOf(list).beginLoadingMore();
        waitFor("second page", () -> list.getAdapter().getCount() == 11);
        assertEquals("非诚勿扰", text(row(list, 10), R.id.TextView_title));
    }

    @Test
    public void openASubscription() throws Exception {
        newLoggedInUser();
        subscribeProgram("1001");
        // Adds a room subscription beside the program one, so the list holds one row of each kind.
        request(reply -> SubscribeService.getInstance().subscribeRoom(DanmuApp.getInstance(), "test", "5003", reply));
        MainActivity main = page(1);
        ListView list = loaded(main, R.id.FootprintUserSubscriptionListView, 2);

        // 房间：进房间
        assertEquals("我家那小子热聊", text(row(list, 0), R.id.TextView_title));
        assertTrue(row(list, 0).findViewById(R.id.View_item).performClick());
        // Reads the started intent directly; only its target class and the room id extra are
        // checked.
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(Room2ContentActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("5003", room.getStringExtra("KEY_RID_DATA"));
        // 有两个房间的节目：房间列表
        assertTrue(row(list, 1).findViewById(R.id.View_item).performClick());
        Room2ListActivity rooms = next(main, Room2ListActivity.class);
        assertEquals("1001", rooms.getIntent().getStringExtra("KEY_DATA_PID"));
    }

    @Test
    public void cancelSubscriptionsOfEachKind() throws Exception {
        newLoggedInUser();
        subscribeProgram("1003");
        request(reply -> SubscribeService.getInstance().subscribeRoom(DanmuApp.getInstance(), "test", "5004", reply));
        MainActivity main = page(1);
        ListView list = loaded(main, R.id.FootprintUserSubscriptionListView, 2);
        // Row 0 is removed twice, so the expected titles give the order of the two rows.
        for (String name : new String[]{"小子观察团", "我家那小子"}) {
            assertEquals(name, text(row(list, 0), R.id.TextView_title));
            // Clears recorded toasts so the second pass can't be satisfied by the first pass's
            // toast.
            ShadowToast.reset();
            swipeOpen(row(list, 0));
            assertTrue(row(list, 0).findViewById(R.id.Btn_cancel).performClick());
            waitForToast("已取消关注房间");
        }
        assertEquals(0, list.getAdapter().getCount());
        refresh(list);
        assertEquals(0, list.getAdapter().getCount());
    }

    private static void follow(String cid) throws Exception {
        // Seeds one channel follow for the current user through `request`, before any screen reads
        // it.
        request(reply -> SubscribeService.getInstance().subscribeChannel(DanmuApp.getInstance(), "test", cid, reply));
    }

    private static void subscribeProgram(String pid) throws Exception {
        request(reply -> SubscribeService.getInstance().subscribeProgram(DanmuApp.getInstance(), "test", pid, reply));
    }

    /** The footprint tab with the page of the given index chosen on its tab bar. */
    private static MainActivity page(int index) {
        MainActivity main = mainTab(R.id.Tab_user_footprint);
        // The tab bar's first child holds the tab views, so `index` picks a tab directly; these
        // tests use 1 for subscriptions and 2 for history.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.MainUserFootprintTabTool)).getChildAt(0);
        assertTrue(tabs.getChildAt(index).performClick());
        waitFor("page " + index, () -> true);
        return main;
    }

    private static ListView loaded(MainActivity main, int id, int count) {
        // The count must match exactly. A list that loads more rows than `count` never satisfies
        // the wait. The resource entry name only labels the wait.
        waitFor("list " + main.getResources().getResourceEntryName(id), () -> main.findViewById(id) != null
                && ((ListView) main.findViewById(id)).getAdapter().getCount() == count);
        return main.findViewById(id);
    }

    /** Waits until the list's loading-more has ended (its footer hides 300 ms after the reply). */
    private static void loadMoreEnded(ListView list) {
        waitFor("load more ended", () -> {
            // Each poll advances the main looper by 300 ms of fake time, so the footer's delayed
            // hide can run; without this, `isLoadingMore` would stay true.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return !refreshOf(list).isLoadingMore();
        });
    }

    /** Drags a row's surface to the left, as a finger does. */
    private static void swipeOpen(View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        // The touch goes down 10 px inside the right edge, moves to the middle at +50 ms and lifts
        // 10 px from the left edge at +100 ms, a leftward drag across nearly the whole row.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, row.getWidth() / 2f, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
        // After release the item view must be shifted left by exactly the cancel button's width:
        // for a 60 px button, a translation of -60.
        assertEquals(-row.findViewById(R.id.Btn_cancel).getWidth(), (int) row.findViewById(R.id.View_item).getTranslationX());
    }
}

/*
 * Robolectric tests of the managed-rooms screen, reached from the main screen's user center tab
 * through openManagedRooms(). A manager sees two room rows and opens the second one. A plain user
 * first hits a network error, with the server address pointed at a closed local port, then retries
 * after the address is restored and sees the empty-list message on the loading overlay.
 */
package com.meldetor.danmu.app.module.room;

import android.widget.ListView;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.module.main.MainActivity;
import com.meldetor.danmu.app.module.room.activity.Room2ContentActivity;
import com.meldetor.danmu.app.module.room.activity.Room2ManageActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 2: the rooms I manage, opened from the "我的" tab, with its loading / empty / error overlay. */
public class RoomManageTest extends RoomTest {

    @Test
    public void roomsIManage() {
        login(MANAGER_PHONE);
        Room2ManageActivity manage = openManagedRooms();
        ListView list = manage.findViewById(R.id.RoomManageListView);
        waitFor("my rooms", () -> list.getAdapter().getCount() == 2);
        // texts() skips invisible views and empty TextViews, so "" means the loading overlay shows
        // nothing once the rooms arrive.
        assertEquals("", texts(manage.findViewById(R.id.LoadingFrameView)));
        assertTrue(rowText(list, 0).matches("非诚勿扰官方弹幕房\\|精选弹幕 \\d+\\|禁言 \\d+\\|"));
        assertTrue(rowText(list, 1).startsWith("非诚勿扰吐槽团|"));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Room2ContentActivity room = enter(manage);
        assertTrue(texts(room.findViewById(R.id.NavView)).contains("非诚勿扰吐槽团"));
    }

    @Test
    public void overlayShowsNetworkErrorThenNoRooms() {
        login(USER_PHONE);
        String server = System.getProperty("danmu.server");
        // Port 9 on localhost makes the request fail. The finally block restores the address even
        // if the wait fails, so the retry and later tests reach the real server.
        System.setProperty("danmu.server", "http://127.0.0.1:9");
        Room2ManageActivity manage;
        try {
            manage = openManagedRooms();
            waitFor("the network error", () -> texts(manage.findViewById(R.id.LoadingFrameView)).equals("网络错误，检查您的网络或点击重试|"));
        } finally {
            System.setProperty("danmu.server", server);
        }
        tap(manage.findViewById(R.id.LoadingFrameView), "网络错误，检查您的网络或点击重试");
        // The retry runs against the restored server, and a user with no managed rooms gets the
        // no-data message.
        waitFor("no rooms", () -> texts(manage.findViewById(R.id.LoadingFrameView)).equals("没有数据可供显示！点击重新获取！|"));
    }

    /** 我的 tab, row 我管理的房间. */
    private static Room2ManageActivity openManagedRooms() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.Tab_user_center);
        // The user center tab loads its items asynchronously, so the click waits until the row
        // exists.
        waitFor("the user center", () -> main.findViewById(R.id.Item_manageRoom) != null);
        click(main, R.id.Item_manageRoom);
        return next(main, Room2ManageActivity.class);
    }

    private static String rowText(ListView list, int i) {
        // Each row is built fresh from the adapter, so it can be read whether or not it is on
        // screen.
        return texts(list.getAdapter().getView(i, null, list));
    }
}

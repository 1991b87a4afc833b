/*
 * One Robolectric test walks from the main screen's preview tab, through its second sub tab's
 * program list, into the second program's room list. It checks the room row, refreshes after
 * another viewer enters, and shows that tapping a room while signed out gives a login toast and
 * LoginActivity. After logging in, the same tap opens the room.
 */
package com.meldetor.danmu.app.module.room;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.module.account.LoginActivity;
import com.meldetor.danmu.app.module.main.MainActivity;
import com.meldetor.danmu.app.module.room.activity.Room2ContentActivity;
import com.meldetor.danmu.app.module.room.activity.Room2ListActivity;

import org.junit.Test;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the rooms of a program, from the preview tab's program browser; refresh; opening one needs a login. */
public class RoomListTest extends RoomTest {

    @Test
    public void roomsOfAProgramNeedALogin() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.Tab_hot_preview);
        waitFor("the preview tab", () -> main.findViewById(R.id.MainHotPreviewTabTool) != null);
        ((TabLayout) main.findViewById(R.id.MainHotPreviewTabTool)).getTabAt(1).select();
        // The program list is built asynchronously, so the wait needs both the view and exactly
        // two adapter rows.
        waitFor("programs", () -> main.findViewById(R.id.ProgramItemFilterListView) != null
                && ((ListView) main.findViewById(R.id.ProgramItemFilterListView)).getAdapter().getCount() == 2);
        ListView programs = main.findViewById(R.id.ProgramItemFilterListView);
        assertTrue(texts(programs.getAdapter().getView(1, null, programs)).startsWith("星河新闻|"));
        programs.performItemClick(programs.getAdapter().getView(1, null, programs), 1, 1);

        Room2ListActivity list = next(main, Room2ListActivity.class);
        RecyclerView rooms = list.findViewById(R.id.RoomListView);
        waitFor("the rooms", () -> rooms.getChildCount() == 1);
        String shown = texts(rooms.getChildAt(0));
        // texts() renders the row as name, "热度 ", hot number and room title, each followed by '|'.
        assertTrue(shown, shown.matches("星河新闻\\|热度 \\|\\d+\\|星河新闻早知道\\|"));

        // 有人进了房间，下拉刷新后热度变了（在线 +1 记 10，欢迎消息 +1）
        api("/room/enterRoom", viewer(newPhone()), "rid", "5014");
        // Splitting on '|' puts the hot number at index 2. For example, "星河新闻|热度 |120|星河新闻早知道|"
        // gives 120.
        int hot = Integer.parseInt(shown.split("\\|")[2]);
        ((BGARefreshLayout) list.findViewById(R.id.refreshLayout)).beginRefreshing();
        // An entry adds 10 for the online viewer and 1 for the welcome message, so 120 must become
        // 131 after the refresh.
        waitFor("the new hot", () -> texts(rooms.getChildAt(0)).equals("星河新闻|热度 |" + (hot + 11) + "|星河新闻早知道|"));

        rooms.getChildAt(0).performClick();
        // Tapping the room while signed out only toasts and starts LoginActivity. The same tap
        // after login() starts the room screen.
        waitForToast("请登录");
        next(list, LoginActivity.class);
        login(USER_PHONE);
        rooms.getChildAt(0).performClick();
        Room2ContentActivity room = enter(list);
        assertTrue(texts(room.findViewById(R.id.NavView)).contains("星河新闻早知道"));
    }
}

/*
 * Tests the hot preview tab: paging of the preview list and subscription toggles, opening a
 * program's room list, and the all-programs page with platform, channel and program filter lists.
 * `allPrograms` switches the tab bar to that page. On it, choosing a platform reloads channels and
 * programs, and choosing a channel reloads programs and moves the selected background. `replying`
 * edits the channel-group reply to cover a channel with no current program and groups with no
 * channels.
 */
package com.meldetor.danmu.app.module.hotpreview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meldetor.danmu.AppTest;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.module.main.MainActivity;
import com.meldetor.danmu.app.module.room.activity.Room2ListActivity;
import com.meldetor.danmu.app.net.SubscribeService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HotPreviewTest extends AppTest {

    @Test
    public void previewTabListsRefreshesAndLoadsMore() {
        ListView list = previews(mainTab(R.id.Tab_hot_preview));
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("非诚勿扰", text(row(list, 0), R.id.TextView_title));
        assertEquals("播放时间 19:30", text(row(list, 0), R.id.TextView_playTime));

        refresh(list);
        assertEquals(10, list.getAdapter().getCount());
        refreshOf(list).beginLoadingMore();
        // The second page adds two previews, 12 in all, the last at index 11.
        waitFor("second page", () -> list.getAdapter().getCount() == 12);
        assertEquals("动画乐园", text(row(list, 11), R.id.TextView_title));
    }

    @Test
    public void subscribeAndUnsubscribeAProgram() throws Exception {
        newLoggedInUser();
        ListView list = previews(mainTab(R.id.Tab_hot_preview));
        TextView button = row(list, 2).findViewById(R.id.Btn_subscription);
        assertEquals("订阅", button.getText().toString());
        button.performClick();
        waitForToast("订阅成功");
        // A subscribed button shows 已订阅 and is in the selected state. The `refresh` that follows
        // shows the server kept the subscription.
        assertSubscribed(list, 2, true);

        refresh(list);
        assertSubscribed(list, 2, true);

        row(list, 2).findViewById(R.id.Btn_subscription).performClick();
        waitForToast("已取消订阅");
        assertSubscribed(list, 2, false);
    }

    @Test
    public void openAPreviewedProgram() {
        MainActivity main = mainTab(R.id.Tab_hot_preview);
        ListView list = previews(main);
        list.performItemClick(row(list, 0), 0, 0);
        Room2ListActivity rooms = next(main, Room2ListActivity.class);
        RecyclerView roomList = rooms.findViewById(R.id.RoomListView);
        // Program row 0 has exactly two rooms.
        waitFor("the program's two rooms", () -> roomList.getAdapter().getItemCount() == 2);
    }

    @Test
    public void browseAllProgramsByPlatformChannelProgram() throws Exception {
        // 关注了频道的用户：频道列表里只有选中的那一行是选中样式
        newLoggedInUser();
        // Follows channel 2 first, so the channel filter is checked for a logged-in user with a
        // follow.
        request(reply -> SubscribeService.getInstance().subscribeChannel(DanmuApp.getInstance(), "test", "2", reply));
        MainActivity main = allPrograms(mainTab(R.id.Tab_hot_preview));
        ListView platforms = main.findViewById(R.id.ProgramPlatformFilterListView);
        ListView channels = main.findViewById(R.id.ProgramChannelFilterListView);
        ListView programs = main.findViewById(R.id.ProgramItemFilterListView);
        // Waits for all three platforms and at least one program before reading rows.
        waitFor("platforms and programs", () -> platforms.getAdapter().getCount() == 3 && programs.getAdapter().getCount() > 0);
        assertEquals("卫视频道", text(row(platforms, 0), R.id.TextView_title));
        assertEquals("青柠卫视", text(row(channels, 1), R.id.TextView_title));
        assertEquals("我家那小子", text(row(channels, 1), R.id.TextView_playTitle));
        assertTrue(selected(row(channels, 0)));
        assertFalse(selected(row(channels, 1)));
        assertEquals("非诚勿扰", text(row(programs, 0), R.id.TextView_title));
        assertEquals("19:30--21:00", text(row(programs, 0), R.id.TextView_playTime));

        // Platform 1 replaces both the channel list and the program list.
        platforms.performItemClick(row(platforms, 1), 1, 1);
        waitFor("专业频道", () -> "综合频道".equals(text(row(channels, 0), R.id.TextView_title))
                && "晚间新闻".equals(text(row(programs, 0), R.id.TextView_title)));
        // Choosing channel 2 moves the selected background from row 0 to row 2.
        channels.performItemClick(row(channels, 2), 2, 2);
        waitFor("体育频道的节目", () -> "足球之夜".equals(text(row(programs, 0), R.id.TextView_title)));
        assertTrue(selected(row(channels, 2)));
        assertFalse(selected(row(channels, 0)));

        programs.performItemClick(row(programs, 1), 1, 1);
        Room2ListActivity rooms = next(main, Room2ListActivity.class);
        // Program row 1 under that channel opens the room list for program 1010.
        assertEquals("1010", rooms.getIntent().getStringExtra("KEY_DATA_PID"));
        RecyclerView roomList = rooms.findViewById(R.id.RoomListView);
        waitFor("篮球直播's rooms", () -> roomList.getAdapter().getItemCount() > 0);
    }

    @Test
    public void recycledChannelRowShowsNoProgramOfTheRowBefore() throws Exception {
        // A channel playing nothing now
        replying("/channel/getAllChannelGroup", reply -> reply.getJSONArray("obj").getJSONObject(0).getJSONArray("channels").getJSONObject(1).remove("playProgrep"), () -> {
            ListView channels = allPrograms(mainTab(R.id.Tab_hot_preview)).findViewById(R.id.ProgramChannelFilterListView);
            waitFor("channels", () -> channels.getAdapter().getCount() > 1);
            // Row 0's view is reused for position 1. A channel playing nothing must show a blank
            // program title, not row 0's.
            View row = channels.getAdapter().getView(1, channels.getAdapter().getView(0, null, channels), channels);
            assertEquals("", text(row, R.id.TextView_playTitle));
        });
    }

    @Test
    public void groupsWithoutChannelsShowNoData() throws Exception {
        replying("/channel/getAllChannelGroup", reply -> {
            // Every group gets an empty channel array, so the page must show its no-data message.
            for (Object group : reply.getJSONArray("obj")) ((JSONObject) group).put("channels", new JSONArray());
        }, () -> {
            MainActivity main = allPrograms(mainTab(R.id.Tab_hot_preview));
            waitFor("no data", () -> find(main.getWindow().getDecorView(), "没有数据可供显示！点击重新获取！") != null);
        });
    }

    /** Switches the hot preview tab to its page of all programs. */
    private static MainActivity allPrograms(MainActivity main) {
        // The tab bar's first child holds the tabs. Index 1 is the all-programs page, and nothing
        // here waits for it to load.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.MainHotPreviewTabTool)).getChildAt(0);
        assertTrue(tabs.getChildAt(1).performClick());
        return main;
    }

    private static ListView previews(MainActivity main) {
        ListView list = main.findViewById(R.id.HotPreviewHomeListView);
        waitFor("hot previews", () -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static void assertSubscribed(ListView list, int position, boolean subscribed) {
        TextView button = row(list, position).findViewById(R.id.Btn_subscription);
        assertEquals(subscribed ? "已订阅" : "订阅", button.getText().toString());
        // The label and `isSelected` must agree with `subscribed`.
        assertEquals(subscribed, button.isSelected());
    }

    private static boolean selected(View row) {
        // A row counts as selected only when its background was inflated from
        // `common_item_selected_bg2gray`.
        return shadowOf(row.findViewById(R.id.ItemView).getBackground()).getCreatedFromResId() == R.drawable.common_item_selected_bg2gray;
    }
}

/*
 * Walks the channel screens of the main page through Robolectric: the category, recommend, whole
 * and theme tabs, the channel home, the floor pages and the follow menu. Tabs are chosen by
 * clicking the tab strip's child views, after which the test waits for the view of the pager's
 * fragment. A tap that starts another screen is checked with opened, which reads the next started
 * intent without building the screen, while next is used when the test goes on inside that screen.
 * scrollTo steps through a RecyclerView one position at a time, and replying swaps a server reply
 * for the length of a block to test floors that come without items.
 */
package com.meldetor.danmu.app.module.allchannel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meldetor.danmu.AppTest;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.module.account.LoginActivity;
import com.meldetor.danmu.app.module.allchannel.activity.ChannelActivity;
import com.meldetor.danmu.app.module.allchannel.activity.FloorActivity;
import com.meldetor.danmu.app.module.main.MainActivity;
import com.meldetor.danmu.app.module.room.activity.Room2ContentActivity;
import com.meldetor.danmu.app.module.room.activity.Room2ListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AllChannelTest extends AppTest {

    /** Selects a tab as a user does, and gives the page the pager shows for it. */
    private static View page(ViewGroup tabs, ViewPager pager, int index) {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        // The fragment comes from the adapter's getItem for the same index; its view is null until
        // it has been created, hence the wait.
        Fragment fragment = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
        waitFor("page " + index, () -> fragment.getView() != null);
        return fragment.getView();
    }

    private static View page(MainActivity main, int index) {
        return page(main.findViewById(R.id.MainAllChallenlTabTool), main.findViewById(R.id.MainAllChallenlViewPager), index);
    }

    /** Checks that the screen asked for type with the one extra value, without starting it. */
    private static void opened(Activity from, Class<?> type, String value) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing opened", intent != null);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        if (value != null) {
            // Reads whichever extra comes first in the key set, so the check is meaningful only
            // for intents carrying one extra; the key name is not checked.
            assertEquals(value, intent.getExtras().getString(intent.getExtras().keySet().iterator().next()));
        }
    }

    /** Scrolls the list until a view shows text, as a user scrolls to it. */
    private static View scrollTo(RecyclerView list, String text) {
        // The item count is read again on every pass, so rows appended by paging while scrolling
        // are reached too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // The condition is true at once; the call is used only to let layout run after the
            // scroll.
            waitFor("layout", () -> true);
            if (find(list, text) != null) {
                // Returns the list itself so the caller can tap the matching row by its text.
                return list;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static void tapBanner(View banner) {
        BGABanner b = (BGABanner) banner;
        // Clicks the view of the item the banner is showing at that moment, so the result depends
        // on getCurrentItem.
        b.getItemView(b.getCurrentItem()).performClick();
    }

    private static ChannelActivity openChannel(String name) {
        MainActivity main = openMain();
        View category = page(main, 0);
        waitFor("channel groups", () -> find(category, "专业频道") != null);
        tap(category, name);
        ChannelActivity channel = next(main, ChannelActivity.class);
        // Both the title in the nav view and the 节目 tab must appear, which shows the channel's
        // floors have been applied and not just its name.
        waitFor("channel home", () -> find(channel.findViewById(R.id.NavView), name) != null
                && find(channel.findViewById(R.id.ChannelTabTool), "节目") != null);
        return channel;
    }

    @Test
    public void categoryOpensChannelHome() {
        MainActivity main = openMain();
        View category = page(main, 0);
        waitFor("channel groups", () -> find(category, "卫视频道") != null);
        tap(category, "青柠卫视");
        opened(main, ChannelActivity.class, "2");
        // Selecting position 2 in the group list brings the later groups into view so their
        // headers can be found.
        category.<android.widget.ListView>findViewById(R.id.ChannelGroupListView).setSelection(2);
        waitFor("last group", () -> find(category, "地方频道") != null && find(category, "少儿频道") != null);
    }

    @Test
    public void recommendOpensWhatItemsPointTo() {
        login(USER_PHONE);
        MainActivity main = openMain();
        View recommend = page(main, 1);
        RecyclerView list = recommend.findViewById(R.id.RecommendProgramRecyclerView);
        waitFor("recommend page", () -> find(recommend, "都市频道") != null);
        // The recommend grid holds seven channels plus 更多, so a later channel such as 少儿频道 must be
        // absent.
        assertNull("only seven channels and 更多", find(recommend, "少儿频道"));

        tap(recommend, "电影频道");
        opened(main, ChannelActivity.class, "5");
        tap(recommend, "热门房间");
        opened(main, FloorActivity.class, "hotRoomFloor");
        // the first banner, held still (it turns with the test clock, which frames move too)
        BGABanner banner = recommend.findViewById(R.id.Banner);
        banner.stopAutoPlay();
        banner.setCurrentItem(0);
        assertTrue(find(banner, "非诚勿扰") != null);
        tapBanner(recommend.findViewById(R.id.Banner));
        opened(main, Room2ListActivity.class, "1001");
        tap(scrollTo(list, "非诚勿扰吐槽团"), "非诚勿扰吐槽团");
        opened(main, Room2ContentActivity.class, "5002");
        // The advert row sits after the first two rows of cards.
        waitFor("advert row", () -> list.getAdapter().getItemViewType(5) == 2);
        list.scrollToPosition(5);
        waitFor("layout", () -> list.findViewHolderForAdapterPosition(5) != null);
        tapBanner(list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.Banner));
        opened(main, Room2ContentActivity.class, "5001");

        // Pulling up appends the next page of the hot floor.
        ((BGARefreshLayout) recommend.findViewById(R.id.refreshLayout)).beginLoadingMore();
        // The wait ends only once the row count exceeds 12, the first page's threshold in this
        // test.
        waitFor("second page", () -> list.getAdapter().getItemCount() > 1 + 10 + 1);
        scrollTo(list, "京味儿聊天室");
        scrollTo(list, "非诚勿扰官方弹幕房");

        list.scrollToPosition(0);
        waitFor("layout", () -> find(recommend, "更多") != null);
        tap(recommend, "更多");
        // Tapping 更多 switches the main pager to tab 0, the category page.
        assertEquals(0, main.<ViewPager>findViewById(R.id.MainAllChallenlViewPager).getCurrentItem());
    }

    @Test
    public void wholeListsAllRoomsPagedAndOpensOneAfterLogin() {
        MainActivity main = openMain();
        View whole = page(main, 2);
        RecyclerView list = whole.findViewById(R.id.ProgramRoomRecyclerView);
        waitFor("all rooms", () -> find(whole, "非诚勿扰官方弹幕房") != null);
        // The count after the first page is the baseline; the second page must add at least ten
        // rows.
        int firstPage = list.getAdapter().getItemCount();
        ((BGARefreshLayout) whole.findViewById(R.id.refreshLayout)).beginLoadingMore();
        waitFor("second page", () -> list.getAdapter().getItemCount() >= firstPage + 10);
        scrollTo(list, "主队球迷区");

        tap(whole, "主队球迷区");
        // The test starts logged out, so the tap opens login with no extra to check (a null value
        // skips that check) and shows 请登录.
        opened(main, LoginActivity.class, null);
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        // After logging in, the same row opens its room, id 5015.
        login(USER_PHONE);
        tap(whole, "主队球迷区");
        opened(main, Room2ContentActivity.class, "5015");
    }

    @Test
    public void themePageSubTabsRefreshAndLoadMore() {
        MainActivity main = openMain();
        View theme = page(main, 5);
        waitFor("theme floors", () -> find(theme.findViewById(R.id.ThemeTabTool), "节目") != null);
        assertTrue(find(theme, "正在播出：篮球直播") != null && find(theme.findViewById(R.id.ThemeBanner), "足球之夜") != null);

        ViewPager pager = theme.findViewById(R.id.ThemeViewPager);
        RecyclerView rooms = (RecyclerView) page(theme.findViewById(R.id.ThemeTabTool), pager, 0);
        waitFor("rooms of the theme", () -> rooms.getAdapter().getItemCount() > 0);
        BGARefreshLayout refresh = theme.findViewById(R.id.refreshLayout);
        int firstPage = rooms.getAdapter().getItemCount();
        refresh.beginLoadingMore();
        waitFor("second page", () -> rooms.getAdapter().getItemCount() > firstPage);
        scrollTo(rooms, "街球部落");
        // The refresh must bring the list back to exactly the first page's count, dropping the
        // appended page.
        refresh.endLoadingMore();
        refresh.beginRefreshing();
        waitFor("first page again", () -> rooms.getAdapter().getItemCount() == firstPage);

        RecyclerView programs = (RecyclerView) page(theme.findViewById(R.id.ThemeTabTool), pager, 1);
        waitFor("programs of the theme", () -> find(programs, "足球之夜") != null && find(programs, "篮球直播") != null);
        tap(programs, "足球之夜");
        opened(main, Room2ListActivity.class, "1009");
    }

    @Test
    public void channelHomeShowsFloorsAndTabLists() {
        ChannelActivity channel = openChannel("体育频道");
        assertTrue(find(channel.findViewById(R.id.NoticeActivityView), "正在播出：篮球直播") != null);
        assertTrue(find(channel.findViewById(R.id.ChannelBanner), "足球之夜") != null);
        ViewGroup tabs = channel.findViewById(R.id.ChannelTabTool);
        ViewPager pager = channel.findViewById(R.id.ChannelViewPager);
        RecyclerView rooms = (RecyclerView) page(tabs, pager, 0);
        waitFor("rooms of the channel", () -> find(rooms, "篮球直播看台") != null);
        int firstPage = rooms.getAdapter().getItemCount();
        ((BGARefreshLayout) channel.findViewById(R.id.refreshLayout)).beginLoadingMore();
        waitFor("second page", () -> rooms.getAdapter().getItemCount() > firstPage);

        tapBanner(channel.findViewById(R.id.ChannelBanner));
        opened(channel, Room2ListActivity.class, "1009");
        RecyclerView programs = (RecyclerView) page(tabs, pager, 1);
        waitFor("programs of the channel", () -> find(programs, "篮球直播") != null);
    }

    @Test
    public void channelHomeTakesADragBeforeItsTabsLoad() {
        MainActivity main = openMain();
        View category = page(main, 0);
        waitFor("channel groups", () -> find(category, "卫视频道") != null);
        tap(category, "蓝海卫视");
        // Not idled yet, so the floors have not been applied: the pager has no pages.
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, shadowOf(main).getNextStartedActivity())
                .create().start().resume().get();
        assertNull(channel.<ViewPager>findViewById(R.id.ChannelViewPager).getAdapter());
        View refresh = channel.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // Four points 50 px apart, each 10 ms later: DOWN at y 100, MOVE at 150 and 200, UP at
        // 250, a downward drag of 150 px on the refresh layout.
        int[] ys = {100, 150, 200, 250};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100, ys[i], 0));
        }
        // After the drag the title appears and the pager gains an adapter, which shows the drag
        // started the load.
        waitFor("channel home", () -> find(channel.findViewById(R.id.NavView), "蓝海卫视") != null
                && channel.<ViewPager>findViewById(R.id.ChannelViewPager).getAdapter() != null);
    }

    /** Follows the channel, or unfollows it, from the more menu; gives the menu's word used. */
    private static String toggleFollow(ChannelActivity channel) {
        click(channel, R.id.Btn_navRightIcon);
        Dialog menu = ShadowDialog.getLatestDialog();
        View root = menu.getWindow().getDecorView();
        // Picks whichever word the menu offers, so the helper works from either follow state.
        String word = find(root, "关注") != null ? "关注" : "取消关注";
        tap(root, word);
        return word;
    }

    @Test
    public void followAndUnfollowFromChannelMenu() {
        login(USER_PHONE);
        ChannelActivity channel = openChannel("电影频道");
        String first = toggleFollow(channel);
        // The starting state is unknown, so the expected opposite word and the expected toast are
        // derived from the first word.
        String second = first.equals("关注") ? "取消关注" : "关注";
        waitForToast(first.equals("关注") ? "关注成功" : "已取消关注");
        // The server keeps it: the channel home opened again offers the other word.
        ChannelActivity again = openChannel("电影频道");
        assertEquals(second, toggleFollow(again));
        waitForToast(second.equals("关注") ? "关注成功" : "已取消关注");
    }

    @Test
    public void followNeedsLogin() {
        ChannelActivity channel = openChannel("综合频道");
        assertEquals("关注", toggleFollow(channel));
        // Without login the menu offers 关注 and the server refuses, so reopening the menu offers 关注
        // again.
        waitForToast("登录已失效，请重新登录");
        click(channel, R.id.Btn_navRightIcon);
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "关注") != null);
    }

    @Test
    public void floorsWithoutItemsStillFinishLoading() throws Exception {
        // For the duration of the block the getFloor reply's obj.items becomes an empty array; the
        // floor page must then show its no-data message.
        replying("/floor/getFloor", reply -> reply.getJSONObject("obj").put("items", new JSONArray()), () -> {
            FloorActivity floor = start(FloorActivity.class, new Intent().putExtra("key_floor_data", "hotRoomFloor"));
            waitFor("no data", () -> find(floor.findViewById(R.id.LoadingFrameView), "没有数据可供显示！点击重新获取！") != null);
        });
        // A launch-image floor that comes without its item list
        replying("/floor/getFloors", reply -> reply.getJSONArray("obj").add(new JSONObject().fluentPut("fkey", "app_index")), () -> {
            View recommend = page(openMain(), 1);
            waitFor("recommend page", () -> find(recommend, "都市频道") != null);
        });
    }

    @Test
    public void floorPagePagesWithAdvert() {
        MainActivity main = openMain();
        View recommend = page(main, 1);
        waitFor("notice", () -> find(recommend, "热门房间") != null);
        tap(recommend, "热门房间");
        FloorActivity floor = next(main, FloorActivity.class);
        RecyclerView list = floor.findViewById(R.id.ProgramRecyclerView);
        waitFor("floor page", () -> find(floor.findViewById(R.id.NavView), "热门房间") != null && find(list, "非诚勿扰官方弹幕房") != null);
        // On the floor page the advert row is at position 6.
        waitFor("advert row", () -> list.getAdapter().getItemViewType(6) == 2);
        int firstPage = list.getAdapter().getItemCount();
        ((BGARefreshLayout) floor.findViewById(R.id.refreshLayout)).beginLoadingMore();
        // The second page must add at least two rows.
        waitFor("second page", () -> list.getAdapter().getItemCount() >= firstPage + 2);
        tap(scrollTo(list, "动画乐园小剧场"), "动画乐园小剧场");
        // The test is not logged in, so tapping a room row opens login.
        opened(floor, LoginActivity.class, null);

        list.scrollToPosition(6);
        waitFor("layout", () -> list.findViewHolderForAdapterPosition(6) != null);
        tapBanner(list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.Banner));
        // The advert in the floor list opens the hotRoomFloor floor page.
        opened(floor, FloorActivity.class, "hotRoomFloor");
    }
}

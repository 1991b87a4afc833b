/*
 * Robolectric tests of the portrait room screen: each seeds server state through api() as another
 * client, logs in, opens a room with openRoom() and then drives its views, bottom menus and dialog
 * fragments, waiting for toasts, comment rows or server readings. Seeding happens before
 * openRoom(), so the room's first load already holds those comments. The logged-in account on
 * DanmuApp and the log entries under the ShareAction tag are the shared state that assertions
 * read. shared(), balance() and online() turn that state, a panel's text or a server room detail
 * into plain values.
 */
package com.meldetor.danmu.app.module.room;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.entity.MessageBean;
import com.meldetor.danmu.app.module.account.LoginActivity;
import com.meldetor.danmu.app.module.room.activity.Room2ContentActivity;
import com.meldetor.danmu.app.module.room.view.RoomCommentListView;
import com.meldetor.danmu.app.module.set.UserSetActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 to 8 of the portrait room: enter, live and older comments, send, gift, follow, share, like and report. */
public class RoomContentTest extends RoomTest {

    @Test
    public void enterLiveAndOlderCommentsThenExit() {
        // A new viewer sends 260 comments to room 5013 before the test opens the first room of
        // program 1012. The screen therefore starts with a large history, which triggers the
        // too-many-comments toast and leaves older pages to pull.
        String viewer = viewer(newPhone());
        for (int i = 1; i <= 260; i++) {
            api("/barrage/send", viewer, "roomid", "5013", "type", "1", "content", "旧弹幕" + i);
        }
        login(USER_PHONE);
        Room2ContentActivity room = openRoom("1012", 0);
        assertTrue(texts(room.findViewById(R.id.NavView)).contains("动画乐园小剧场"));
        // texts() joins the camp view's labels with '|', so a shown score reads like
        // "红方|12|蓝方|7|".
        assertTrue(texts(room.findViewById(R.id.RoomCampsView)).matches("红方\\|\\d+\\|蓝方\\|\\d+\\|"));
        waitForToast("当前弹幕过多，请点击右下角按钮切换横屏观看");
        assertTrue(count(room) >= 150);
        waitFor("my welcome", () -> comment(room, -1).contains("欢迎 路人小明 进入房间"));
        // 内容读不出的欢迎消息：这一行什么也不显示
        MessageBean odd = new MessageBean();
        odd.setType(6);
        odd.setContent("欢迎");
        odd.setExtend("{\"level\":5}");
        ((RoomCommentListView) room.findViewById(R.id.RoomCommentListView)).addData(Collections.singletonList(odd));
        assertFalse(comment(room, -1).contains("欢迎"));

        // 另一位观众发的弹幕在下一次轮询（5 秒后）出现
        api("/barrage/send", viewer, "roomid", "5013", "type", "1", "content", "新来的弹幕");
        // Nothing is pushed to the screen, so the comment only shows once the room's own polling
        // brings it in.
        waitFor("the polled comment", () -> comment(room, -1).contains("新来的弹幕"));

        // 下拉加载更早的弹幕，每次 50 条，加在最前面
        for (int pull = 1; pull <= 2; pull++) {
            String oldest = comment(room, 0);
            // The regex strips everything but the number of the oldest row's "旧弹幕N|" ending. For
            // example, k = 111 means that after the pull row 0 must end "旧弹幕61|", the former first
            // row moves to index 50, and row 49 ends "旧弹幕110|".
            int k = Integer.parseInt(oldest.replaceAll(".*旧弹幕(\\d+)\\|", "$1"));
            ((BGARefreshLayout) room.findViewById(R.id.refreshLayout)).beginRefreshing();
            waitFor("older comments", () -> comment(room, 0).endsWith("旧弹幕" + (k - 50) + "|"));
            assertEquals(oldest, comment(room, 50));
            assertTrue(comment(room, 49).endsWith("旧弹幕" + (k - 1) + "|"));
        }

        // The online count is read before leaving. The final wait then needs the server count to
        // fall by exactly one, which proves the exit call was sent.
        int online = online("5013");
        click(room, R.id.Btn_navLeftIcon);
        assertTrue(room.isFinishing());
        // The back button only finishes the activity. leave() is what drives its controller
        // through pause, stop and destroy.
        leave(room);
        waitFor("exit reaches the server", () -> online("5013") == online - 1);
    }

    @Test
    public void sendAComment() {
        login(USER_PHONE);
        Room2ContentActivity room = openRoom("1003", 0);
        click(room, R.id.TextView_barrage);
        EditText input = dialog(room, "BarrageSendDialog").findViewById(R.id.EditText_content);
        // The nanoTime suffix keeps the text unique across runs, so the exact match on the last
        // row can't hit a copy from an earlier run.
        String text = "我来说一句" + System.nanoTime();
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("", input.getText().toString());
        // The whole row text is compared, with fields in the order texts() meets them: "5", the
        // nickname, then the content.
        waitFor("my comment", () -> comment(room, -1).equals("5|路人小明|" + text + "|"));
    }

    @Test
    public void sendAGift() {
        login(MANAGER_PHONE);
        Room2ContentActivity room = openRoom("1003", 1);
        // The camp text is captured before the gift is sent, so the last wait can detect any
        // change in the score.
        String camps = texts(room.findViewById(R.id.RoomCampsView));
        click(room, R.id.Btn_Gift);
        View panel = dialog(room, "RoomGiftDialog");
        double bone = balance(panel, "骨头 ");
        // 面板开着时房间暂停又恢复，送出的仍是点选的礼物
        pauseAndResume(room);
        waitFor("the gifts again", () -> find(panel, "掌声") != null);
        tap(panel, "掌声");
        tap(panel, "发送");
        waitFor("the new balance", () -> balance(panel, "骨头 ") == bone - 5);
        // The account keeps bones as a string without decimals, while String.valueOf(double)
        // appends ".0". For example, 100.0 - 5 gives "95.0", matching "95" + ".0".
        assertEquals(String.valueOf(bone - 5), DanmuApp.getInstance().account.getBone() + ".0");
        // 礼物和阵营比分随下一次轮询到来
        waitFor("the gift", () -> texts(room.findViewById(R.id.View_gift_parent)).contains("掌声"));
        assertTrue(texts(room.findViewById(R.id.View_gift_parent)).contains("房管阿弹"));
        waitFor("the camp score", () -> !texts(room.findViewById(R.id.RoomCampsView)).equals(camps));
    }

    @Test
    public void pollingStopsWhenTheRoomIsLeft() {
        // This snapshot of live threads lets the final wait ignore timers started by earlier
        // tests. java.util.Timer names its threads "Timer-N".
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        login(USER_PHONE);
        Room2ContentActivity room = openRoom("1002", 0);
        // 很快地离开又回来两次，两次房间详情的回复都在恢复后到来
        pauseAndResume(room);
        pauseAndResume(room);
        // settle() runs before leave(), so the late room-detail replies are handled first, and any
        // timer they restart would show up as a leftover Timer- thread.
        settle();
        leave(room);
        waitFor("polling to stop", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("Timer-") && !before.contains(t)));
    }

    @Test
    public void followAndUnfollow() {
        // A freshly registered phone starts without following the room, so the first menu offers
        // "关注".
        String phone = newPhone();
        viewer(phone);
        login(phone);
        Room2ContentActivity room = openRoom("1004", 0);
        click(room, R.id.Btn_navRightIcon);
        menu("关注");
        waitForToast("关注房间成功");

        // 再进房间，关注状态来自服务器
        Room2ContentActivity again = openRoom("1004", 0);
        click(again, R.id.Btn_navRightIcon);
        menu("取消关注");
        waitForToast("已取消关注房间");
        click(again, R.id.Btn_navRightIcon);
        menu("关注");
    }

    @Test
    public void shareTheRoomAndComments() {
        // Granting both permissions up front lets the share menu go straight to the platform
        // panel, unlike sharingWaitsForPermissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        String viewer = viewer(newPhone());
        api("/barrage/send", viewer, "roomid", "5006", "type", "1", "content", "课代表划重点一");
        api("/barrage/send", viewer, "roomid", "5006", "type", "1", "content", "课代表划重点二");
        String phone = newPhone();
        viewer(phone);
        login(phone);
        Room2ContentActivity room = openRoom("1005", 0);

        click(room, R.id.Btn_navRightIcon);
        menu("分享(送狗粮)");
        menu("微信好友");
        assertEquals("WEIXIN: 大讲堂课代表 | 我在“大讲堂课代表”看弹幕，快来一起吐槽！", shared(1));
        waitForToast("成功了");
        // One share leaves five dog food on the account, and three shares leave 15 by the last
        // wait.
        assertEquals("5", DanmuApp.getInstance().account.getDogFood());

        // tapComment() picks the last row containing the text, so the two seeded comments are told
        // apart by their content.
        tapComment(room, "课代表划重点一");
        menu("分享(送狗粮)");
        menu("朋友圈");
        assertEquals("WEIXIN_CIRCLE: 大讲堂课代表 | 精彩弹幕：课代表划重点一", shared(2));
        tapComment(room, "课代表划重点二");
        menu("分享(送狗粮)");
        menu("微信好友");
        assertEquals("WEIXIN: 大讲堂课代表 | 精彩弹幕：课代表划重点二", shared(3));
        waitFor("dog food", () -> "15".equals(DanmuApp.getInstance().account.getDogFood()));
    }

    @Test
    public void likeAndReportAComment() {
        String viewer = viewer(newPhone());
        api("/barrage/send", viewer, "roomid", "5007", "type", "1", "content", "今天新闻真多");
        login(USER_PHONE);
        Room2ContentActivity room = openRoom("1006", 0);
        tapComment(room, "今天新闻真多");
        menu("点赞");
        waitForToast("点赞成功");
        tapComment(room, "今天新闻真多");
        menu("举报");
        menu("广告");
        waitForToast("已举报");
    }

    @Test
    public void signedOutViewerIsSentToLogin() {
        login(USER_PHONE);
        Room2ContentActivity room = openRoom("1008", 0);
        // Logging out from the settings screen leaves the room open. The comment bar and the gift
        // send must each then redirect to LoginActivity.
        click(start(UserSetActivity.class), R.id.Item_logout);
        click(room, R.id.TextView_barrage);
        next(room, LoginActivity.class);
        click(room, R.id.Btn_Gift);
        tap(dialog(room, "RoomGiftDialog"), "发送");
        next(room, LoginActivity.class);
    }

    @Test
    public void refusalsAreShown() {
        String phone = newPhone();
        String viewer = viewer(phone);
        api("/barrage/send", viewer, "roomid", "5001", "type", "1", "content", "我要被禁言了" + phone);
        String manager = api("/user/login", null, "uname", MANAGER_PHONE, "pwd", PASSWORD).getString("obj");
        // The viewer's user id is read from its own session, so the manager can mute that account
        // in room 5001 for 30 minutes.
        String uid = api("/user/getCurrentUser", viewer).getJSONObject("obj").getString("userid");
        api("/barrage/stopSpeak", manager, "roomid", "5001", "uid", uid, "time", "30");
        login(phone);
        Room2ContentActivity room = openRoom("1001", 0);

        click(room, R.id.TextView_barrage);
        EditText input = dialog(room, "BarrageSendDialog").findViewById(R.id.EditText_content);
        // The text contains a surrogate-pair character. The field empties itself and shows the
        // no-emoji toast instead of keeping it.
        input.setText("笑\uD83D\uDE00");
        assertEquals("", input.getText().toString());
        waitForToast("不能输入表情");
        input.setText("还能说话吗");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitForToast("你已被禁言，30分钟后才能发言");

        click(room, R.id.Btn_Gift);
        View panel = dialog(room, "RoomGiftDialog");
        // The new account sends the preselected gift and is refused for lack of bones. Tab 1 then
        // holds a dog food gift, which is refused too.
        tap(panel, "发送");
        waitForToast("骨头不足，请先充值");
        ((TabLayout) panel.findViewById(R.id.MTabLayout)).getTabAt(1).select();
        tap(panel, "小心心");
        tap(panel, "发送");
        waitForToast("狗粮不足，分享可得狗粮");

        tapComment(room, "我要被禁言了" + phone);
        menu("点赞");
        waitForToast("点赞成功");
        tapComment(room, "我要被禁言了" + phone);
        menu("点赞");
        // A second like on the same comment is refused with its own toast.
        waitForToast("已经赞过了");
    }

    @Test
    public void sharingWaitsForPermissions() {
        login(USER_PHONE);
        Room2ContentActivity room = openRoom("1008", 0);
        click(room, R.id.Btn_navRightIcon);
        menu("分享(送狗粮)");
        // Sharing without the two permissions only requests them. The test answers that request
        // itself, with both denied.
        ShadowActivity.PermissionsRequest asked = shadowOf(room).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(asked.requestedPermissions));
        int denied = PackageManager.PERMISSION_DENIED;
        room.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{denied, denied});
        waitFor("idle", () -> true);
        // After the denial, no share panel fragment may exist.
        assertNull(room.getSupportFragmentManager().findFragmentByTag("SharePanelMenuDialog"));

        // 用户在设置里允许后，再分享就直接出分享面板
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        click(room, R.id.Btn_navRightIcon);
        menu("分享(送狗粮)");
        dialog(room, "SharePanelMenuDialog");
    }

    /** The n-th share handed to the share SDK stand-in: platform, title and description. */
    private static String shared(int n) {
        // Waits until at least n ShareAction log entries exist, then reads entry n - 1. It drops
        // the leading "share " and everything from " | http". For example, "share WEIXIN: T | D |
        // http…" yields "WEIXIN: T | D".
        waitFor("share " + n, () -> ShadowLog.getLogsForTag("ShareAction").size() >= n);
        String msg = ShadowLog.getLogsForTag("ShareAction").get(n - 1).msg;
        return msg.substring("share ".length(), msg.indexOf(" | http"));
    }

    /** The balance the gift panel shows after its label. */
    private static double balance(View panel, String label) {
        String shown = texts(panel);
        // The panel text reads like "…骨头 |100.0|…". The offset skips the label and its '|', and
        // the number runs up to the next '|', giving 100.0.
        int at = shown.indexOf(label + "|") + label.length() + 1;
        return Double.parseDouble(shown.substring(at, shown.indexOf('|', at)));
    }

    /** The room's online count, as the server has it. */
    private static int online(String rid) {
        // Asks the server directly, with no token, for the room's dynamic online count.
        return api("/room/getRoomDetail", null, "rid", rid).getJSONObject("obj").getJSONObject("dynamicData").getIntValue("roomDynamicOnlineCount");
    }
}

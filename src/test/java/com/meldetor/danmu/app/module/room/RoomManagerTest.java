/*
 * Robolectric tests of manager actions in a room. Each test seeds a comment through api() as a
 * viewer, and where needed features it with a manager token obtained by direct login. It then logs
 * in on the app and uses the comment's bottom menu or the featured-comment dialog. Muting,
 * featuring, rewarding, sharing and deleting are checked through toasts, notice rows and account
 * balances. A plain user's menus must show only viewer items, and rewarding one's own featured
 * comment is refused. row() finds a featured row by its text and returns null once the row is
 * gone.
 */
package com.meldetor.danmu.app.module.room;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.module.room.activity.Room2ContentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 and 10: a manager mutes and features comments; featured comments are listed, rewarded, shared and deleted. */
public class RoomManagerTest extends RoomTest {

    @Test
    public void muteAnAuthorAndFeatureAComment() {
        String phone = newPhone();
        String viewer = viewer(phone);
        // The displayed name is "用户" plus the phone from index 7 on. For example, "13800001234"
        // gives "用户1234".
        String name = "用户" + phone.substring(7);
        api("/barrage/send", viewer, "roomid", "5001", "type", "1", "content", "房管快来看" + phone);
        login(MANAGER_PHONE);
        Room2ContentActivity room = openRoom("1001", 0);

        tapComment(room, "房管快来看" + phone);
        menu("禁言");
        menu("1小时");
        // The confirm dialog must name the author and the chosen duration before the mute is sent.
        assertTrue(shownMenu("确定").contains("确定禁言 " + name + " 1小时?"));
        menu("确定");
        waitForToast("已禁言");
        waitFor("the mute notice", () -> comment(room, -1).contains(name + " 被房管禁言 60 分钟"));
        // A direct send by the muted viewer is refused with a message giving 60 minutes, matching
        // the one-hour choice.
        assertEquals("你已被禁言，60分钟后才能发言", api("/barrage/send", viewer, "roomid", "5001", "type", "1", "content", "还能说话吗").getString("msg"));

        tapComment(room, "房管快来看" + phone);
        menu("提至精选");
        waitForToast("已提至精选");
        waitFor("the feature notice", () -> comment(room, -1).contains(name + " 的弹幕被提至精选"));
    }

    @Test
    public void featuredCommentsRewardShareAndDelete() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        String phone = newPhone();
        String viewer = viewer(phone);
        String text = "值得精选" + phone;
        // The send's obj is the new message id, which the manager then uses to feature the comment
        // in room 5002.
        long msgid = api("/barrage/send", viewer, "roomid", "5002", "type", "1", "content", text).getLongValue("obj");
        String manager = api("/user/login", null, "uname", MANAGER_PHONE, "pwd", PASSWORD).getString("obj");
        api("/barrage/setRoomHotMsg", manager, "roomid", "5002", "msgid", String.valueOf(msgid));
        login(MANAGER_PHONE);
        // Row 1 of program 1001's list is opened, because the featured comment was set in room
        // 5002.
        Room2ContentActivity room = openRoom("1001", 1);

        click(room, R.id.Btn_hotDanmu);
        View hot = dialog(room, "BarrageSendDialog");
        waitFor("featured comments", () -> row(hot, text) != null);
        // A new featured row shows its text, a "打赏" button and a reward count of 0.
        assertEquals(text + "|打赏|0|", texts(row(hot, text)));

        int bone = Integer.parseInt(DanmuApp.getInstance().account.getBone());
        tap(row(hot, text), "打赏");
        menu("确定");
        waitFor("the reward", () -> texts(row(hot, text)).endsWith("|1|"));
        // One confirmed reward raises the row's count to 1 and costs the manager's account exactly
        // one bone.
        assertEquals(String.valueOf(bone - 1), DanmuApp.getInstance().account.getBone());

        row(hot, text).performLongClick();
        menu("分享(送狗粮)");
        menu("微信好友");
        waitFor("the share", () -> ShadowLog.getLogsForTag("ShareAction").size() == 1);
        // The shared description holds the featured text after "精彩弹幕：", followed by " | " and the
        // link.
        assertTrue(ShadowLog.getLogsForTag("ShareAction").get(0).msg.contains("精彩弹幕：" + text + " | "));

        row(hot, text).performLongClick();
        menu("删除精选");
        waitForToast("已删除精选弹幕");
        // The wait succeeds only when row() returns null, meaning no attached row shows the text
        // anymore.
        waitFor("the row gone", () -> row(hot, text) == null);
    }

    @Test
    public void onlyManagersGetManagerActions() {
        // A plain user's own comment is featured by a manager, so the same user can test both the
        // comment menu and rewarding themselves.
        String user = api("/user/login", null, "uname", USER_PHONE, "pwd", PASSWORD).getString("obj");
        String text = "我自己的弹幕" + System.nanoTime();
        long msgid = api("/barrage/send", user, "roomid", "5002", "type", "1", "content", text).getLongValue("obj");
        String manager = api("/user/login", null, "uname", MANAGER_PHONE, "pwd", PASSWORD).getString("obj");
        api("/barrage/setRoomHotMsg", manager, "roomid", "5002", "msgid", String.valueOf(msgid));
        login(USER_PHONE);
        Room2ContentActivity room = openRoom("1001", 1);

        tapComment(room, text);
        // A plain user's menu must list exactly like, report, share and cancel, without mute or
        // feature.
        assertEquals("点赞|举报|分享(送狗粮)|取消|", shownMenu("点赞"));
        menu("取消");

        click(room, R.id.Btn_hotDanmu);
        View hot = dialog(room, "BarrageSendDialog");
        waitFor("featured comments", () -> row(hot, text) != null);
        tap(row(hot, text), "打赏");
        waitForToast("自己不能打赏自己");
        row(hot, text).performLongClick();
        // A plain user's long press on a featured row offers only share and cancel, without
        // delete.
        assertEquals("分享(送狗粮)|取消|", shownMenu("分享(送狗粮)"));
    }

    /** The row of the featured list that shows text. */
    private static View row(View hot, String text) {
        // Only the rows that RecyclerView currently has as children are scanned, so a row not laid
        // out counts as absent.
        RecyclerView list = hot.findViewById(R.id.Room2HotBarrageListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}

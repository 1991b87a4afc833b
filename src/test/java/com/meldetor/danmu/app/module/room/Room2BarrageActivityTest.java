/*
 * Robolectric tests of the full-screen room, covering live danmaku, gifts, camps, the overlay,
 * sending, the danmaku menu, sharing and room switching. openFullScreen builds the main screen and
 * the portrait room, then builds the full-screen room from the intent the portrait room started.
 * Tests then cause server events through api, using other users' tokens, and wait for danmaku,
 * gift rows, camp scores or toasts. keep records every controller so closeScreens can destroy
 * those still alive after each test. portrait holds the portrait room so back can hand it the
 * full-screen room's result. Dialogs are found by fragment tag, and tapDanmaku taps the spot where
 * a danmaku is drawn at the current clock time.
 */
package com.meldetor.danmu.app.module.room;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.entity.RoomCampBean;
import com.meldetor.danmu.app.module.account.LoginActivity;
import com.meldetor.danmu.app.module.center.activity.UserRechargeActivity;
import com.meldetor.danmu.app.module.main.MainActivity;
import com.meldetor.danmu.app.module.room.activity.Room2BarrageActivity;
import com.meldetor.danmu.app.module.room.activity.Room2ContentActivity;
import com.meldetor.danmu.app.module.room.view.RoomCampsView;
import com.meldetor.danmu.app.module.room.view.RoomGift2HorizontalScreenView;
import com.meldetor.danmu.app.widget.VerticalTextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full-screen room (Room2BarrageActivity), reached from the portrait room's full-screen button.
 */
public class Room2BarrageActivityTest extends RoomTest {
    /**
     * Controllers built in this test, in creation order; JUnit makes a new test instance for each
     * method, so every test starts with an empty list.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Set by openFullScreen and read by back, so back works only after openFullScreen in the same
     * test.
     */
    private ActivityController<Room2ContentActivity> portrait;

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            // Screens a test has already finished and destroyed are skipped; any other screen is
            // destroyed.
            if (!c.get().isDestroyed()) {
                c.destroy();
            }
        }
    }

    @Test
    public void liveDanmakuGiftsCampsAndOverlay() throws Exception {
        login(USER_PHONE);
        Room2BarrageActivity full = openFullScreen("5001", "非诚勿扰官方弹幕房");
        DanmakuView danmaku = full.findViewById(R.id.DanmakuView);

        String text = "全屏弹幕" + System.nanoTime();
        // The extend JSON carries the colour; the danmaku must show it as opaque 0xFFFF5252, which
        // is #FF5252 with alpha FF.
        JSONObject sent = api("/barrage/send", tokenOf(MANAGER_PHONE), "roomid", "5001", "type", "1", "content", text,
                "extend", "{\"color\":\"#FF5252\"}");
        waitFor("the danmaku", () -> find(danmaku, text) != null);
        assertEquals(0xFFFF5252, find(danmaku, text).textColor);

        // 别人送礼：礼物条和阵营分数
        int score = campScore(full);
        api("/room/buyProp", tokenOf(MANAGER_PHONE), "rid", "5001", "propid", "201");
        ViewGroup gifts = full.findViewById(R.id.View_gift_parent);
        // Each gift row's text is the sender's name, a line break, and the send line.
        waitFor("the gift", () -> texts(gifts).contains("房管阿弹\n送出 鲜花"));
        waitFor("the camp score", () -> campScore(full) == score + 1);

        // 系统广播
        api("/barrage/setRoomHotMsg", tokenOf(MANAGER_PHONE), "roomid", "5001", "msgid", sent.getString("obj"));
        waitFor("the broadcast", () -> find(danmaku, "房管阿弹 的弹幕被提至精选") != null);

        // 点控制层隐藏，点弹幕空白处再显示
        View overlay = full.findViewById(R.id.LiveDanmuControllerView);
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // The tap lands 5 px in from the bottom-left corner, away from the top row where the first
        // danmaku runs, so it reaches the danmaku view itself.
        tap(danmaku, 5, danmaku.getHeight() - 5);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // 控制层竖排的“房间列表”：先设颜色再设字，每个字都用这个颜色
        VerticalTextView label = full.findViewById(R.id.vtv_room_list);
        label.setTextColor(0xFFFFEB3B);
        label.setText("房间列表");
        // Child 3 is the fourth character; it is made by setText after the colour was set, so it
        // shows whether new characters take the earlier colour.
        assertEquals(0xFFFFEB3B, ((TextView) label.getChildAt(3)).getCurrentTextColor());
    }

    @Test
    public void switchToFullScreenAndBack() throws Exception {
        login(USER_PHONE);
        Room2BarrageActivity full = openFullScreen("5001", "非诚勿扰官方弹幕房");
        pickRoom(full, "非诚勿扰吐槽团");
        waitFor("the other room", () -> "非诚勿扰吐槽团".equals(text(full, R.id.TextView_title)));
        String seen = "全屏看过" + System.nanoTime();
        api("/barrage/send", tokenOf(MANAGER_PHONE), "roomid", "5002", "type", "1", "content", seen);
        waitFor("the danmaku", () -> find(full.findViewById(R.id.DanmakuView), seen) != null);

        // 返回键先关房间列表，再回竖屏：带回房间号和最后一条弹幕的 id
        ((DialogFragment) full.getSupportFragmentManager().findFragmentByTag("BarrageSendDialog")).getDialog().onBackPressed();
        full.onBackPressed();
        assertTrue(full.isFinishing());
        // back hands the finish result to the portrait room, which must then show the room picked
        // in full screen.
        Room2ContentActivity room = back(full);
        waitFor("the portrait room", () -> "非诚勿扰吐槽团".equals(text(room, R.id.TextView_navTitle)));
        String later = "回到竖屏" + System.nanoTime();
        api("/barrage/send", tokenOf(MANAGER_PHONE), "roomid", "5002", "type", "1", "content", later);
        View list = room.findViewById(R.id.RoomCommentListView);
        waitFor("the new comment", () -> texts(list).contains(later));
        // The comment already seen in full screen must not be listed, so the portrait room goes on
        // from the id handed back rather than loading the room afresh.
        assertFalse(texts(list).contains(seen));
    }

    @Test
    public void sendColouredBarrage() throws Exception {
        login(MANAGER_PHONE);
        Room2BarrageActivity full = openFullScreen("5003", "我家那小子热聊");
        // 换一种颜色：只有新选的打勾
        for (int i = 1; i <= 2; i++) {
            click(full, R.id.Btn_rgbTxt);
            // Waits for index 2, so both swatches picked in the loop exist.
            waitFor("the colours", () -> swatch(full, 2) != null);
            // The list is held before the click, because the dialog closes after a pick and can no
            // longer be found by tag.
            ViewGroup list = (ViewGroup) dialogView(full, "Room2BarrageRoomSelectRgbDialog").findViewById(R.id.Room2BarrageRoomSelectRgbListView);
            swatch(full, i).performClick();
            // Measuring and laying out at the current size rebinds the rows, so the check marks
            // show the new pick without a real layout pass.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            // Counts rows whose item image has a drawable; exactly one means only the newly picked
            // swatch is marked.
            int checked = 0;
            for (int j = 0; j < list.getChildCount(); j++) {
                checked += ((ImageView) list.getChildAt(j).findViewById(R.id.View_item)).getDrawable() != null ? 1 : 0;
            }
            assertEquals(1, checked);
            waitFor("the colours to close", () -> dialogView(full, "Room2BarrageRoomSelectRgbDialog") == null);
        }

        String text = "彩色弹幕" + System.nanoTime();
        send(full, text);
        DanmakuView danmaku = full.findViewById(R.id.DanmakuView);
        waitFor("the danmaku", () -> find(danmaku, text) != null);
        assertEquals(0xFFFFEB3B, find(danmaku, text).textColor);
    }

    @Test
    public void danmakuMenuLikeReportShareFeatureMute() throws Exception {
        // A fresh user writes the danmaku, while the manager watches, so the menu shows manager
        // actions and the mute applies to someone else.
        String author = newPhone();
        viewer(author);
        login(MANAGER_PHONE);
        Room2BarrageActivity full = openFullScreen("5002", "非诚勿扰吐槽团");
        String text = "点我" + System.nanoTime();
        api("/barrage/send", tokenOf(author), "roomid", "5002", "type", "1", "content", text);
        DanmakuView danmaku = full.findViewById(R.id.DanmakuView);
        waitFor("the danmaku", () -> find(danmaku, text) != null);
        // 等它出场
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(find(danmaku, text).getTime() - danmaku.getCurrentTime() + 500));

        // Each action closes the menu, so each step calls tapDanmaku again to reopen it.
        tapDanmaku(full, text).findViewById(R.id.Btn_like).performClick();
        waitForToast("点赞成功");

        View menu = tapDanmaku(full, text);
        menu.findViewById(R.id.Btn_report).performClick();
        // The report reasons are a child dialog of the menu fragment, so they are found through
        // childDialogView and not in the activity's manager.
        waitFor("the reasons", () -> childDialogView(full, "Room2BarrageReportContentDialog") != null);
        childDialogView(full, "Room2BarrageReportContentDialog").findViewById(R.id.TextView_txt3).performClick();
        waitForToast("已举报");

        // Grants the location and phone-state permissions first, so the share click is not stopped
        // by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        int dogFood = Integer.parseInt(DanmuApp.getInstance().account.getDogFood());
        tapDanmaku(full, text).findViewById(R.id.Btn_share).performClick();
        waitFor("the share panel", () -> dialogView(full, "SharePanelMenuDialog") != null);
        dialogView(full, "SharePanelMenuDialog").findViewById(R.id.Btn_wechat).performClick();
        waitForToast("成功了");
        // A finished share adds 5 to the account's dogFood value.
        assertEquals(dogFood + 5, Integer.parseInt(DanmuApp.getInstance().account.getDogFood()));

        // 房管：提至精选、禁言作者
        tapDanmaku(full, text).findViewById(R.id.Btn_hot).performClick();
        waitForToast("已提至精选");
        tapDanmaku(full, text).findViewById(R.id.Btn_stopSpeak).performClick();
        waitFor("the mute times", () -> dialogView(full, "stopSpeakTimeSelectDialog") != null);
        dialogView(full, "stopSpeakTimeSelectDialog").findViewById(R.id.TextView_time_30min).performClick();
        waitFor("the confirm", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation names the author by the phone string from index 7 on, with the
        // 30-minute choice.
        assertEquals("确定禁言 用户" + author.substring(7) + " 30分钟?", text(confirm.getWindow().getDecorView(), android.R.id.message));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("已禁言");
        // After the mute, the author's next send is refused with code 3.
        assertEquals(3, api("/barrage/send", tokenOf(author), "roomid", "5002", "type", "1", "content", "还想说").getIntValue("code"));
    }

    @Test
    public void giftFollowAndRecharge() throws Exception {
        login(USER_PHONE);
        Room2BarrageActivity full = openFullScreen("5004", "小子观察团");
        click(full, R.id.Btn_liveGift);
        View bar = (View) full.findViewById(R.id.Btn_send).getParent();
        // The balance is read from the bar that holds the send button, before any gift is chosen.
        int bone = Integer.parseInt(text(bar, R.id.TextView_bone));
        ViewPager pages = full.findViewById(R.id.MViewPager);
        waitFor("the gifts", () -> pages.getChildCount() > 0 && ((ViewGroup) pages.getChildAt(0)).getChildCount() > 1);
        // 连点两下，第二下时列表还没重新布局
        View gift = ((ViewGroup) pages.getChildAt(0)).getChildAt(1);
        gift.performClick();
        gift.performClick();
        click(full, R.id.Btn_send);
        // One send costs 5, so the double click must have led to a single gift, not two sends and
        // not a cancelled choice.
        waitFor("the new balance", () -> Integer.parseInt(text(bar, R.id.TextView_bone)) == bone - 5);
        ViewGroup gifts = full.findViewById(R.id.View_gift_parent);
        waitFor("the gift", () -> texts(gifts).contains("路人小明\n送出 掌声"));

        // The expected toasts follow the starting follow state, so the test passes either way, and
        // the two clicks leave the room as it was.
        boolean following = full.room.isSubscribe();
        click(full, R.id.Btn_liveFellow);
        waitForToast(following ? "已取消关注房间" : "关注房间成功");
        click(full, R.id.Btn_liveFellow);
        waitForToast(following ? "关注房间成功" : "已取消关注房间");

        click(full, R.id.Btn_liveRecharge);
        next(full, UserRechargeActivity.class);
    }

    @Test
    public void campsAndGiftPanelTakeNewData() throws Exception {
        login(USER_PHONE);
        Room2BarrageActivity full = openFullScreen("5014", "星河新闻早知道");
        // 阵营从零分开始，然后一方得分
        RoomCampsView camps = full.findViewById(R.id.RoomCampsView);
        // Both camps start at 0; updating camp 1 to 5 makes the summed score 0 + 5 = 5.
        camps.initCampView(Arrays.asList(camp(1, 0), camp(2, 0)));
        camps.updateCampView(camp(1, 5));
        assertEquals(5, campScore(full));

        // 礼物分组变少，再变空，然后点发送
        click(full, R.id.Btn_liveGift);
        RoomGift2HorizontalScreenView panel = full.findViewById(R.id.RoomGift2HorizontalScreenView);
        ViewPager pages = full.findViewById(R.id.MViewPager);
        // The room starts with two gift groups, shown as two pages.
        waitFor("the gift pages", () -> pages.getChildCount() == 2);
        // One group leaves one page, an empty list leaves none, and send must still run with no
        // gift pages.
        panel.setGiftView(full.room.getPropGroups().subList(0, 1));
        waitFor("one page", () -> pages.getChildCount() == 1);
        panel.setGiftView(new ArrayList<>());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, pages.getChildCount());
        click(full, R.id.Btn_send);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareRoomAndSetCover() throws Exception {
        login(USER_PHONE);
        Room2BarrageActivity full = openFullScreen("5005", "青柠剧场追剧房");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        int dogFood = Integer.parseInt(DanmuApp.getInstance().account.getDogFood());
        click(full, R.id.Btn_liveShare);
        // Item 0 of the share dialog starts the share that the toast and the 5-point rise confirm.
        clickItem(ShadowAlertDialog.getLatestAlertDialog(), 0);
        waitForToast("成功了");
        assertEquals(dogFood + 5, Integer.parseInt(DanmuApp.getInstance().account.getDogFood()));

        // 换背景：从相册选一张图
        click(full, R.id.Btn_liveSet);
        // The settings menu is the first child of the dialog's content view, and its item 1 opens
        // the photo picker.
        ViewGroup menu = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        menu.getChildAt(1).performClick();
        // The picker's intent is taken so the result can be delivered as its answer.
        Intent pick = shadowOf(full).getNextStartedActivityForResult().intent;
        File photo = new File(full.getCacheDir(), "cover.png");
        // Writes a 40 by 30 PNG into the cache; a cover with intrinsic width 40 shows this very
        // file was loaded.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(full).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageView cover = full.findViewById(R.id.ImageView_cover);
        assertEquals(40, cover.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void switchRoomOfTheSameProgram() throws Exception {
        login(USER_PHONE);
        Room2BarrageActivity full = openFullScreen("5011", "大戏看北京戏迷之家");
        // Picking the room already open only shows a toast and does not switch.
        pickRoom(full, "大戏看北京戏迷之家");
        waitForToast("已在当前房间");
        String other = "京味儿" + System.nanoTime();
        // The danmaku is sent to room 5012 before the switch, so it only appears if the new room
        // loads its existing danmaku.
        api("/barrage/send", tokenOf(MANAGER_PHONE), "roomid", "5012", "type", "1", "content", other);
        pickRoom(full, "京味儿聊天室");
        waitFor("the other room", () -> "京味儿聊天室".equals(text(full, R.id.TextView_title)));
        waitFor("its danmaku", () -> find(full.findViewById(R.id.DanmakuView), other) != null);
    }

    @Test
    public void newUserRulesAndRefusals() throws Exception {
        String phone = newPhone();
        viewer(phone);
        login(phone);
        Room2BarrageActivity full = openFullScreen("5001", "非诚勿扰官方弹幕房");
        // A new user's colour button only shows a toast, and the colour dialog never opens.
        click(full, R.id.Btn_rgbTxt);
        waitForToast("15级后开启彩色弹幕");
        assertNull(dialogView(full, "Room2BarrageRoomSelectRgbDialog"));

        EditText edit = sendBar(full);
        // Text with the escaped character is refused, and the whole field is cleared, not just
        // that character.
        edit.setText("笑\uD83D\uDE00");
        waitForToast("不能输入表情");
        assertEquals("", edit.getText().toString());
        String text = "新人报到" + System.nanoTime();
        send(full, text);
        DanmakuView danmaku = full.findViewById(R.id.DanmakuView);
        waitFor("the danmaku", () -> find(danmaku, text) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(find(danmaku, text).getTime() - danmaku.getCurrentTime() + 500));
        View menu = tapDanmaku(full, text);
        // Without manager rights, the menu hides the promote and mute buttons.
        assertEquals(View.GONE, menu.findViewById(R.id.Btn_hot).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.Btn_stopSpeak).getVisibility());
        menu.findViewById(R.id.Btn_like).performClick();
        waitForToast("点赞成功");
        // A second like by the same user is refused.
        tapDanmaku(full, text).findViewById(R.id.Btn_like).performClick();
        waitForToast("已经赞过了");

        click(full, R.id.Btn_liveGift);
        click(full, R.id.Btn_send);
        // A new user's balance is too low for a gift, so send shows the top-up toast.
        waitForToast("骨头不足，请先充值");

        // The mute is set straight through the server for 30 minutes, so the next send from the
        // screen is refused.
        api("/barrage/stopSpeak", tokenOf(MANAGER_PHONE), "roomid", "5001", "time", "30", "uid", DanmuApp.getInstance().account.getUserid());
        send(full, "还能说吗");
        waitForToast("你已被禁言，30分钟后才能发言");
    }

    @Test
    public void loggedOutOverlay() {
        Room2BarrageActivity full = openFullScreen("5009", "足球之夜球迷会");
        click(full, R.id.Btn_rgbTxt);
        waitFor("idle", () -> true);
        // Without login, the colour button opens no dialog.
        assertNull(dialogView(full, "Room2BarrageRoomSelectRgbDialog"));
        send(full, "没登录也想说");
        waitForToast("登录已失效，请重新登录");
        click(full, R.id.Btn_liveGift);
        click(full, R.id.Btn_send);
        // Sending a gift while logged out leads to the login screen.
        next(full, LoginActivity.class);
    }

    /**
     * Adds up the integers shown in every camp row's TextView_title2; any text that is not an
     * integer throws NumberFormatException.
     */
    private static int campScore(Activity full) {
        ViewGroup camps = full.findViewById(R.id.RoomCampsView);
        int sum = 0;
        for (int i = 0; i < camps.getChildCount(); i++) {
            sum += Integer.parseInt(((TextView) camps.getChildAt(i).findViewById(R.id.TextView_title2)).getText().toString());
        }
        return sum;
    }

    /**
     * A bean with only rcid and score set, enough for the camp view's init and update calls.
     */
    private static RoomCampBean camp(int rcid, int score) {
        RoomCampBean camp = new RoomCampBean();
        camp.setRcid(rcid);
        camp.setScore(score);
        return camp;
    }

    /**
     * A down and an up at the same point and time, which the view treats as a tap with no
     * movement.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the portrait room from the main screen, then its full-screen room, and waits for both. */
    private Room2BarrageActivity openFullScreen(String rid, String name) {
        // The main screen is set up because toActivity needs an activity to start from; the
        // portrait room is then built from main's started intent.
        MainActivity main = keep(Robolectric.buildActivity(MainActivity.class)).setup().get();
        Room2ContentActivity.toActivity(main, rid);
        portrait = keep(Robolectric.buildActivity(Room2ContentActivity.class, shadowOf(main).getNextStartedActivity()));
        Room2ContentActivity room = portrait.setup().get();
        // Waits both for the title and for a last barrage id above 0, so the portrait room has
        // loaded its comments before switching.
        waitFor("portrait room", () -> name.equals(text(room, R.id.TextView_navTitle)) && room.room.getBarrageLastid() > 0);
        click(room, R.id.Btn_switchFullScreen);
        // Peek leaves the intent queued; only the intent is needed to build the full-screen room.
        Intent intent = shadowOf(room).peekNextStartedActivityForResult().intent;
        // The portrait room is paused and stopped, as it would be behind a full-screen activity,
        // so back can restart it.
        portrait.pause().stop();
        Room2BarrageActivity full = keep(Robolectric.buildActivity(Room2BarrageActivity.class, intent)).setup().get();
        waitFor("full-screen room", () -> name.equals(text(full, R.id.TextView_title)));
        return full;
    }

    /** Finishing the full-screen room hands its result to the portrait room, which then resumes. */
    private Room2ContentActivity back(Room2BarrageActivity full) {
        Room2ContentActivity room = portrait.get();
        // Passes the full-screen room's intent, result code and result data to the portrait room
        // as the answer to its request.
        shadowOf(room).receiveResult(full.getIntent(), shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
        // Restart then resume brings the stopped portrait room back to the front, running its
        // resume work.
        portrait.restart().resume();
        return room;
    }

    /** Opens the room list from the overlay, unless it is open, and taps the row of the named room. */
    private static void pickRoom(Room2BarrageActivity full, String name) {
        // The list is opened only if it is not showing, so a list left open by an earlier pick is
        // reused.
        if (dialogView(full, "BarrageSendDialog") == null) {
            click(full, R.id.vtv_room_list);
        }
        // Waits until the named row exists, since the list fills after it opens.
        waitFor("the room list", () -> row(dialogView(full, "BarrageSendDialog"), name) != null);
        row(dialogView(full, "BarrageSendDialog"), name).performClick();
    }

    /** Types text into the send bar opened from the overlay and presses the keyboard's send key. */
    private static void send(Room2BarrageActivity full, String text) {
        EditText edit = sendBar(full);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /** The input of the send bar, opened from the overlay unless it is open. */
    private static EditText sendBar(Room2BarrageActivity full) {
        // The send bar is a platform fragment, so it is looked up in getFragmentManager and not in
        // the support manager the other dialogs use.
        if (full.getFragmentManager().findFragmentByTag("Room2BarrageSendDialog") == null) {
            click(full, R.id.TextView_danmu);
        }
        waitFor("the send bar", () -> full.getFragmentManager().findFragmentByTag("Room2BarrageSendDialog").getView() != null);
        return full.getFragmentManager().findFragmentByTag("Room2BarrageSendDialog").getView().findViewById(R.id.EditText_danmu);
    }

    /** The i-th colour of the colour strip, or null while it is not shown. */
    private static View swatch(Room2BarrageActivity full, int i) {
        View dialog = dialogView(full, "Room2BarrageRoomSelectRgbDialog");
        ViewGroup list = dialog == null ? null : dialog.findViewById(R.id.Room2BarrageRoomSelectRgbListView);
        return list == null || list.getChildCount() <= i ? null : list.getChildAt(i).findViewById(R.id.View_item);
    }

    /**
     * Taps the danmaku showing text where the view draws it now (the first danmaku runs in the top
     * row, crossing the view in 4 s times the room's speed factor 1.618), unless its menu is still
     * open; returns the menu.
     */
    private static View tapDanmaku(Room2BarrageActivity full, String text) {
        if (dialogView(full, "Room2BarrageContentDialog") == null) {
            DanmakuView view = full.findViewById(R.id.DanmakuView);
            BaseDanmaku d = find(view, text);
            // run is the share of the crossing already done; with a 480 px view, a 100 px danmaku
            // and 3236 ms elapsed, run = 3236 / 6472 = 0.5 and x = 480 - 580 * 0.5 + 50 = 240.
            float run = (view.getCurrentTime() - d.getTime()) / (4000 * 1.618f);
            tap(view, view.getWidth() - (view.getWidth() + d.paintWidth) * run + d.paintWidth / 2, d.paintHeight / 2);
            waitFor("the danmaku menu", () -> dialogView(full, "Room2BarrageContentDialog") != null);
        }
        View menu = dialogView(full, "Room2BarrageContentDialog");
        // Checks that the menu belongs to the danmaku meant, not to a menu left open for another.
        assertEquals(text, text(menu, R.id.TextView_barrage));
        return menu;
    }

    /**
     * Looks inside the menu fragment's child manager, so the danmaku menu must be open; the view
     * is null when the child dialog is not shown.
     */
    private static View childDialogView(Room2BarrageActivity full, String tag) {
        DialogFragment menu = (DialogFragment) full.getSupportFragmentManager().findFragmentByTag("Room2BarrageContentDialog");
        DialogFragment dialog = (DialogFragment) menu.getChildFragmentManager().findFragmentByTag(tag);
        return dialog == null ? null : dialog.getView();
    }

    /** The view of the support dialog shown under tag, or null. */
    private static View dialogView(Room2BarrageActivity full, String tag) {
        DialogFragment dialog = (DialogFragment) full.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null ? null : dialog.getView();
    }

    /**
     * Returns the first row in the room list whose title equals name, or null when the dialog, the
     * list or the row is missing.
     */
    private static View row(View dialog, String name) {
        ViewGroup list = dialog == null ? null : dialog.findViewById(R.id.Room2BarrageRoomListView);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.TextView_title))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Records the controller for closeScreens and returns it, so it can wrap a build call inline.
     */
    private <T extends Activity> ActivityController<T> keep(ActivityController<T> controller) {
        opened.add(controller);
        return controller;
    }

    /**
     * Returns the first danmaku whose text contains the given text; the tests add nanoTime to each
     * text so the match is unique.
     */
    private static BaseDanmaku find(DanmakuView view, String text) {
        for (BaseDanmaku d : view.getDanmakus().getItems()) {
            if (d.text != null && d.text.toString().contains(text)) {
                return d;
            }
        }
        return null;
    }
}

/*
 * Covers recharge: the bone balance and pay items, Alipay and WeChat orders that stay unpaid, the
 * agreement and help pages, and the logged-out paths. The recharge screen is reached from the user
 * center row, from a portrait room's button or from a full-screen room's button. room builds a
 * room with rid 5001 and records its controller in rooms, so pauseRooms can pause each one after
 * the test. Orders are judged by comparing the fake server's order count for USER_PHONE before and
 * after each attempt.
 */
package com.meldetor.danmu.app.module.center;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.meldetor.danmu.AppTest;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.base.WebViewActivity;
import com.meldetor.danmu.app.entity.PayItemBean;
import com.meldetor.danmu.app.module.account.LoginActivity;
import com.meldetor.danmu.app.module.center.activity.UserRechargeActivity;
import com.meldetor.danmu.app.module.center.view.RechargeBoneGridView;
import com.meldetor.danmu.app.module.main.MainActivity;
import com.meldetor.danmu.app.module.room.activity.Room2BarrageActivity;
import com.meldetor.danmu.app.module.room.activity.Room2ContentActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 充值：骨头余额和充值项、支付宝/微信下单（没有支付服务，订单未支付）、充值协议和帮助 */
public class UserRechargeTest extends AppTest {

    /** 主界面 → 我的 → 充值 */
    private static MainActivity clickRechargeRow() {
        // Passes the same comeFrom extra a login passes, so the main screen opens as it does after
        // a login.
        MainActivity main = start(MainActivity.class, new Intent().putExtra("comeFrom", "login"));
        click(main, R.id.Tab_user_center);
        // The recharge row exists only once the user center tab has built its view.
        waitFor("user center", () -> main.findViewById(R.id.Item_recharge) != null);
        click(main, R.id.Item_recharge);
        return main;
    }

    private final List<ActivityController<Room2ContentActivity>> rooms = new ArrayList<>();

    private Room2ContentActivity room() {
        ActivityController<Room2ContentActivity> room = Robolectric.buildActivity(Room2ContentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Room2ContentActivity.class).putExtra("KEY_RID_DATA", "5001"));
        // The controller is recorded before setup, so the @After hook pauses it even if setup or
        // the test fails.
        rooms.add(room);
        return room.setup().get();
    }

    /** The rooms stop polling the server after the test. */
    @After
    public void pauseRooms() {
        for (ActivityController<Room2ContentActivity> room : rooms) {
            room.pause();
        }
    }

    /** 竖屏房间的充值按钮 */
    private static UserRechargeActivity fromRoom(Room2ContentActivity room) {
        click(room, R.id.Btn_Recharge);
        return next(room, UserRechargeActivity.class);
    }

    private static RechargeBoneGridView items(UserRechargeActivity recharge) {
        RechargeBoneGridView grid = recharge.findViewById(R.id.RechargeBoneGridView);
        // Items come from the server, so the grid is empty until the reply arrives.
        waitFor("pay items", () -> grid.getCount() > 0);
        return grid;
    }

    private static void choose(UserRechargeActivity recharge, String itemName) {
        tap(items(recharge), itemName);
    }

    @Test
    public void seeBalanceAndItems() {
        login(USER_PHONE);
        UserRechargeActivity recharge = next(clickRechargeRow(), UserRechargeActivity.class);
        String bone = DanmuApp.getInstance().account.getBone();
        waitFor("balance", () -> text(recharge, R.id.TextView_bone).equals("骨头余额：" + bone));
        assertEquals(6, items(recharge).getCount());
        assertEquals("立即充值", text(recharge, R.id.Btn_pay));
        choose(recharge, "300骨头");
        assertEquals("支付 30 元", text(recharge, R.id.Btn_pay));
        choose(recharge, "60骨头");
        // Both prices work out at ten bones per yuan: 300 bones for 30 yuan, 60 bones for 6 yuan.
        assertEquals("支付 6 元", text(recharge, R.id.Btn_pay));

        // 选了靠后的一项，充值项又换成只有两项：再点一项照常
        RechargeBoneGridView grid = items(recharge);
        choose(recharge, "1980骨头");
        // The items are cut to the first two after the later 1980 item was chosen, and the idle
        // lets the grid redraw before the next tap.
        grid.updateView(Arrays.asList((PayItemBean) grid.getItemAtPosition(0), (PayItemBean) grid.getItemAtPosition(1)));
        shadowOf(Looper.getMainLooper()).idle();
        choose(recharge, "300骨头");
        // The price must come from the item tapped after the change, not from the earlier choice.
        assertEquals("支付 30 元", text(recharge, R.id.Btn_pay));
    }

    @Test
    public void payWithAlipayAndWechatStaysUnpaid() {
        login(USER_PHONE);
        Room2ContentActivity room = room();
        UserRechargeActivity recharge = fromRoom(room);
        waitFor("balance", () -> !text(recharge, R.id.TextView_bone).isEmpty());
        String balance = text(recharge, R.id.TextView_bone);
        // The baseline count lets the test judge only the two orders it creates.
        int before = server().getOrders(USER_PHONE).size();

        // 支付宝（默认）：订单串交给 PayTask，答未支付
        choose(recharge, "300骨头");
        click(recharge, R.id.Btn_pay);
        waitForToast("支付失败");
        // 微信：参数交给 IWXAPI.sendReq，没有微信，发不出去
        click(recharge, R.id.Btn_wechatPay);
        click(recharge, R.id.Btn_pay);
        // With no WeChat app the SDK logs a failed sendReq under its tag, so the test waits for
        // that log instead of a toast.
        waitFor("WeChat sendReq", () -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("sendReq failed")));

        List<Map<String, Object>> orders = server().getOrders(USER_PHONE);
        // Both attempts still created orders, in order: Alipay first with payType 1, then WeChat
        // with payType 2.
        assertEquals(before + 2, orders.size());
        assertOrder(orders.get(before), "1");
        assertOrder(orders.get(before + 1), "2");
        UserRechargeActivity again = fromRoom(room);
        waitFor("balance", () -> !text(again, R.id.TextView_bone).isEmpty());
        // The balance is unchanged because neither order was paid.
        assertEquals(balance, text(again, R.id.TextView_bone));
    }

    private static void assertOrder(Map<String, Object> order, String payType) {
        // Both orders used the 300-bone item, so both carry item id 2.
        assertEquals("2", order.get("itemid"));
        assertEquals(payType, order.get("payType"));
        assertEquals("UNPAID", order.get("status"));
    }

    @Test
    public void readAgreementAndHelp() {
        login(USER_PHONE);
        Room2ContentActivity room = room();
        // The full-screen room has its own recharge button, the third way into the recharge
        // screen.
        click(room, R.id.Btn_switchFullScreen);
        Room2BarrageActivity barrage = next(room, Room2BarrageActivity.class);
        click(barrage, R.id.Btn_liveRecharge);
        UserRechargeActivity recharge = next(barrage, UserRechargeActivity.class);

        click(recharge, R.id.TextView_rechargeProtocol);
        assertPage(next(recharge, WebViewActivity.class), "充值协议", "http://static.sample.example/agreement/recharge_agreement.html");
        click(recharge, R.id.TextView_help);
        assertPage(next(recharge, WebViewActivity.class), "充值帮助", "http://static.sample.example/recharge_help.html");
    }

    private static void assertPage(WebViewActivity web, String title, String url) {
        assertEquals(title, text(web, R.id.TextView_navTitle));
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.WebView)).getLastLoadedUrl());
    }

    @Test
    public void payNeedsAnItem() {
        login(USER_PHONE);
        UserRechargeActivity recharge = fromRoom(room());
        items(recharge);
        int before = server().getOrders(USER_PHONE).size();
        click(recharge, R.id.Btn_pay);
        waitForToast("请选择支付项");
        // Paying without a chosen item only shows a toast, so the order count stays the same.
        assertEquals(before, server().getOrders(USER_PHONE).size());
    }

    @Test
    public void loggedOut() {
        // 我的 → 充值：先去登录
        next(clickRechargeRow(), LoginActivity.class);
        waitForToast("请登录");

        // 房间的充值按钮不查登录：余额取不到，充值项照常，下单被服务器拒绝
        ShadowToast.reset();
        UserRechargeActivity recharge = fromRoom(room());
        waitForToast("登录已失效，请重新登录");
        // The balance view stays empty when the balance request is refused.
        assertEquals("", text(recharge, R.id.TextView_bone));
        choose(recharge, "60骨头");
        // Reset again so the matching toast after the pay click is a new one, not the balance
        // refusal already shown.
        ShadowToast.reset();
        click(recharge, R.id.Btn_pay);
        waitForToast("登录已失效，请重新登录");
    }
}

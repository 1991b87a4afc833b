/*
 * Tests the account-and-security screen of a new user. Changing the password and binding a new
 * phone are each proved by logging out and in again and finding the same user id. safeScreen must
 * run first, because it stores the settings screen that logInAgain logs out from. The refusal test
 * walks the checks in turn: a malformed new password, a wrong old password, a missing password, a
 * code sent to another number, and a number already bound elsewhere.
 */
package com.meldetor.danmu.app.module.set;

import android.os.Looper;

import com.meldetor.danmu.AppTest;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.module.account.LoginActivity;
import com.meldetor.danmu.app.module.main.MainActivity;
import com.meldetor.danmu.app.util.StringUtil;
import com.meldetor.danmu.app.view.IconKeyValueItemView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserSet2SafeActivityTest extends AppTest {

    /**
     * Filled by safeScreen, so logInAgain works only after safeScreen has run.
     */
    private UserSetActivity set;

    /** A new user opens 我的 → 设置 → 账号与安全. */
    private UserSet2SafeActivity safeScreen() {
        MainActivity main = userCenter(newUser());
        click(main, R.id.Item_set);
        set = next(main, UserSetActivity.class);
        click(set, R.id.Item_accountSafe);
        return next(set, UserSet2SafeActivity.class);
    }

    private static String boundPhone(UserSet2SafeActivity safe) {
        // The bind row shows the phone through StringUtil.formatPhone, so expected values are
        // formatted the same way.
        return ((IconKeyValueItemView) safe.findViewById(R.id.Item_bindPhone)).getValue();
    }

    /** Logs out in settings and logs in again with the given phone and password. */
    private void logInAgain(String phone, String pwd) {
        click(set, R.id.Item_logout);
        logIn(next(set, LoginActivity.class), phone, pwd);
    }

    private static void requestCode(UserSet2BindPhoneActivity bind, String phone) {
        type(bind, R.id.EditText_phone, phone);
        // The toast shows the code request was accepted; the code itself is then read from the
        // test server with getSmsCode.
        clickForToast(bind, R.id.Btn_get_vcode, "验证码已发送，10分钟内有效");
    }

    @Test
    public void changePassword() {
        UserSet2SafeActivity safe = safeScreen();
        String phone = DanmuApp.getInstance().account.getPhone();
        String uid = DanmuApp.getInstance().account.getUserid();
        assertEquals(StringUtil.formatPhone(phone), boundPhone(safe));
        click(safe, R.id.Item_update2pwd);
        UpdatePwd2PhoneActivity update = next(safe, UpdatePwd2PhoneActivity.class);
        // The password screen is prefilled with the account's raw, unformatted phone.
        assertEquals(phone, text(update, R.id.EditText_phone));
        type(update, R.id.EditText_oldPwd, PASSWORD);
        type(update, R.id.EditText_newPwd, "pwd67890");
        // The old password must match the server's, and pwd67890 passes the new-password format
        // check.
        clickForToast(update, R.id.Btn_confirm, "密码修改成功");
        assertTrue(update.isFinishing());

        // Logging in with the new password reaches the same user id, so the server changed this
        // account's password.
        logInAgain(phone, "pwd67890");
        assertEquals(uid, DanmuApp.getInstance().account.getUserid());
    }

    @Test
    public void bindPhone() {
        UserSet2SafeActivity safe = safeScreen();
        String uid = DanmuApp.getInstance().account.getUserid();
        click(safe, R.id.Item_bindPhone);
        UserSet2BindPhoneActivity bind = next(safe, UserSet2BindPhoneActivity.class);
        String phone = newPhone();
        requestCode(bind, phone);
        type(bind, R.id.EditText_vcode, server().getSmsCode(phone));
        type(bind, R.id.EditText_pwd, "bind5678");
        // The code, the new number and a password are sent together; success closes the bind
        // screen.
        clickForToast(bind, R.id.Btn_confirem, "绑定手机号成功");
        assertTrue(bind.isFinishing());
        // The safety screen is resumed by hand so that it shows the newly bound number.
        resume(safe);
        assertEquals(StringUtil.formatPhone(phone), boundPhone(safe));

        // 服务器上账号的手机号和密码已换：用新号登录是同一个账号
        logInAgain(phone, "bind5678");
        assertEquals(uid, DanmuApp.getInstance().account.getUserid());
        assertEquals(phone, DanmuApp.getInstance().account.getPhone());
    }

    @Test
    public void refusals() {
        UserSet2SafeActivity safe = safeScreen();
        String phone = DanmuApp.getInstance().account.getPhone();
        click(safe, R.id.Item_update2pwd);
        UpdatePwd2PhoneActivity update = next(safe, UpdatePwd2PhoneActivity.class);
        type(update, R.id.EditText_oldPwd, PASSWORD);
        // A two-character password is refused with a toast, read at once with no waiting.
        type(update, R.id.EditText_newPwd, "12");
        click(update, R.id.Btn_confirm);
        assertEquals("新密码格式不正确", ShadowToast.getTextOfLatestToast());
        type(update, R.id.EditText_oldPwd, "wrong99");
        type(update, R.id.EditText_newPwd, "pwd67890");
        // A wrong old password is refused by the server, and the screen stays open for another
        // try.
        clickForToast(update, R.id.Btn_confirm, "修改密码失败");
        assertFalse(update.isFinishing());

        click(safe, R.id.Item_bindPhone);
        UserSet2BindPhoneActivity bind = next(safe, UserSet2BindPhoneActivity.class);
        String other = newPhone();
        requestCode(bind, other);
        type(bind, R.id.EditText_vcode, server().getSmsCode(other));
        // No password has been typed, so the empty-password check refuses first even though the
        // code is valid.
        click(bind, R.id.Btn_confirem);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // 验证码是发给另一个号的
        type(bind, R.id.EditText_phone, newPhone());
        type(bind, R.id.EditText_pwd, "bind5678");
        // The code was issued for a different number, so this number with that code is refused.
        clickForToast(bind, R.id.Btn_confirem, "验证码错误");
        // 别的账号的号（等倒计时过去再要验证码）
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // USER_PHONE is the shared test user's number, so binding it to this account is refused.
        requestCode(bind, USER_PHONE);
        type(bind, R.id.EditText_vcode, server().getSmsCode(USER_PHONE));
        clickForToast(bind, R.id.Btn_confirem, "该手机号已被其他账号绑定");
        assertFalse(bind.isFinishing());
        // The refused binds leave the local account on its original phone.
        assertEquals(phone, DanmuApp.getInstance().account.getPhone());
        logInAgain(phone, PASSWORD);
    }
}

/*
 * Exercises registration and the SMS-code screens, advancing time by idling the Robolectric main
 * looper. requestCode is the shared step: it types a number, taps the code button and follows the
 * button through its countdown, and it is run on the register, find-password and bind-phone
 * screens. The tests read the code the fake server produced through server().getSmsCode to
 * complete a registration and then log in with it. They also check the order of the register
 * screen's local refusals before the server's refusals.
 */
package com.meldetor.danmu.app.module.account;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldetor.danmu.AppTest;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.base.WebViewActivity;
import com.meldetor.danmu.app.module.main.MainActivity;
import com.meldetor.danmu.app.module.set.UserSet2BindPhoneActivity;
import com.meldetor.danmu.app.module.set.UserSet2SafeActivity;
import com.meldetor.danmu.app.module.set.UserSetActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegActivityTest extends AppTest {

    /** Asks for a code on the screen and follows the button through its 60 s countdown. */
    private static void requestCode(Activity screen, String phone) {
        TextView button = screen.findViewById(R.id.Btn_get_vcode);
        type(screen, R.id.EditText_phone, phone);
        // Counting toasts before the click lets the wait detect the new toast even if an earlier
        // one had the same text.
        int toasts = ShadowToast.shownToastCount();
        click(screen, R.id.Btn_get_vcode);
        // The button is disabled at once on click, before the server answers.
        assertFalse(button.isEnabled());
        waitFor("the code to be sent", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("验证码已发送，10分钟内有效", ShadowToast.getTextOfLatestToast());
        assertNotNull(server().getSmsCode(phone));
        assertEquals("60s", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // frames move the test clock a little too
        assertTrue(button.getText().toString(), button.getText().toString().matches("(29|30)s"));
        assertFalse(button.isEnabled());
        // 30 s plus 31 s makes 61 s past the 60 s start, so the countdown has ended and the label
        // and enabled state are back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void requestSmsCodeOnRegisterResetAndBindScreens() {
        LoginActivity login = loginScreen();
        click(login, R.id.Btn_reg);
        requestCode(next(login, RegActivity.class), newPhone());
        click(login, R.id.Btn_find_pwd);
        requestCode(next(login, FindPwd2PhoneActivity.class), newPhone());

        // Binding a phone needs a logged-in user, so the third screen is reached after logIn,
        // through settings and account safety.
        MainActivity main = userCenter(logIn(login, USER_PHONE, PASSWORD));
        click(main, R.id.Item_set);
        UserSetActivity set = next(main, UserSetActivity.class);
        click(set, R.id.Item_accountSafe);
        UserSet2SafeActivity safe = next(set, UserSet2SafeActivity.class);
        click(safe, R.id.Item_bindPhone);
        requestCode(next(safe, UserSet2BindPhoneActivity.class), newPhone());
    }

    @Test
    public void registerAfterReadingTheAgreement() {
        LoginActivity login = loginScreen();
        click(login, R.id.Btn_reg);
        RegActivity reg = next(login, RegActivity.class);
        click(reg, R.id.Btn_registerAgreement);
        WebViewActivity agreement = next(reg, WebViewActivity.class);
        assertEquals("用户注册协议", text(agreement, R.id.TextView_navTitle));
        assertEquals("http://static.sample.example/agreement/register_agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.WebView)).getLastLoadedUrl());

        String phone = newPhone();
        type(reg, R.id.EditText_phone, phone);
        click(reg, R.id.Btn_get_vcode);
        // The wait polls the fake server rather than a toast, because the code itself is needed to
        // fill the form.
        waitFor("sms code", () -> server().getSmsCode(phone) != null);
        type(reg, R.id.EditText_vcode, server().getSmsCode(phone));
        type(reg, R.id.EditText_pwd, "abc12345");
        type(reg, R.id.EditText_pwdConfirm, "abc12345");
        click(reg, R.id.Btn_reg);
        waitForToast("注册成功");
        assertTrue(reg.isFinishing());

        logIn(login, phone, "abc12345");
        assertEquals(phone, DanmuApp.getInstance().account.getPhone());
        // The default name is 用户 followed by the phone digits from index 7; for an 11-digit number
        // such as 13800001234 that gives 用户1234.
        assertEquals("用户" + phone.substring(7), DanmuApp.getInstance().account.getName());
    }

    @Test
    public void registerRefusals() {
        LoginActivity login = loginScreen();
        click(login, R.id.Btn_reg);
        RegActivity reg = next(login, RegActivity.class);
        // 手机号格式不对：不发验证码，按钮仍可点
        type(reg, R.id.EditText_phone, "2380000000");
        click(reg, R.id.Btn_get_vcode);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(reg.findViewById(R.id.Btn_get_vcode).isEnabled());

        // 本地检查，按顺序：协议、密码、确认密码、两次一致
        type(reg, R.id.EditText_phone, USER_PHONE);
        type(reg, R.id.EditText_vcode, "123456");
        // The agreement icon toggles, so this first tap clears the agreement and the second tap
        // below sets it again.
        click(reg, R.id.Btn_registerAgreeIcon);
        click(reg, R.id.Btn_reg);
        assertEquals("需要同意用户注册协议", ShadowToast.getTextOfLatestToast());
        click(reg, R.id.Btn_registerAgreeIcon);
        click(reg, R.id.Btn_reg);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.EditText_pwd, PASSWORD);
        click(reg, R.id.Btn_reg);
        assertEquals("确认密码不能为空", ShadowToast.getTextOfLatestToast());
        // Appending 7 makes the confirmation differ from the password by one trailing character.
        type(reg, R.id.EditText_pwdConfirm, PASSWORD + "7");
        click(reg, R.id.Btn_reg);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        // 服务器拒绝：验证码不是发给这个号的；号已注册
        type(reg, R.id.EditText_pwdConfirm, PASSWORD);
        // The code 123456 was never sent to this new number, so with every local check now passing
        // the server answers with a wrong-code refusal.
        type(reg, R.id.EditText_phone, newPhone());
        click(reg, R.id.Btn_reg);
        waitForToast("验证码错误");
        type(reg, R.id.EditText_phone, USER_PHONE);
        // USER_PHONE is already registered yet can still receive a code, so the real code passes
        // the code check and the server then refuses the duplicate number.
        click(reg, R.id.Btn_get_vcode);
        waitForToast("验证码已发送，10分钟内有效");
        type(reg, R.id.EditText_vcode, server().getSmsCode(USER_PHONE));
        click(reg, R.id.Btn_reg);
        waitForToast("该手机号已注册");
        assertFalse(reg.isFinishing());
        assertNull(DanmuApp.getInstance().account);
    }
}

/*
 * Robolectric tests of the forgotten-password screen, opened from the login screen. One test
 * registers a fresh account and resets its password with the code recorded by the replacement
 * server. It then checks that the old password is refused and the new one logs in. The other test
 * walks through the screen's local checks in turn, then two refusals from the server, and shows
 * the account's password is still unchanged.
 */
package com.meldetor.danmu.app.module.account;

import com.meldetor.danmu.AppTest;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FindPwd2PhoneActivityTest extends AppTest {

    /**
     * Every call overwrites all four fields and then presses confirm, so each step depends only on
     * its own arguments.
     */
    private static void fill(FindPwd2PhoneActivity find, String phone, String code, String pwd, String confirm) {
        type(find, R.id.EditText_phone, phone);
        type(find, R.id.EditText_vcode, code);
        type(find, R.id.EditText_pwd, pwd);
        type(find, R.id.EditText_pwdConfirm, confirm);
        click(find, R.id.Btn_confirem);
    }

    @Test
    public void resetForgottenPasswordThenLogIn() {
        LoginActivity login = loginScreen();
        // register leaves the registration screen and returns here, so this same login screen is
        // used again below.
        String phone = register(login);
        click(login, R.id.Btn_find_pwd);
        FindPwd2PhoneActivity find = next(login, FindPwd2PhoneActivity.class);
        type(find, R.id.EditText_phone, phone);
        // clickForToast waits for a new toast, so the code exists on the server before getSmsCode
        // reads it.
        clickForToast(find, R.id.Btn_get_vcode, "验证码已发送，10分钟内有效");
        fill(find, phone, server().getSmsCode(phone), "newpwd88", "newpwd88");
        waitForToast("密码重置成功,请重新登录！");
        assertTrue(find.isFinishing());

        type(login, R.id.EditText_account, phone);
        type(login, R.id.EditText_pwd, PASSWORD);
        click(login, R.id.Btn_login);
        // After the reset, the password used at registration is refused.
        waitForToast("密码错误");
        logIn(login, phone, "newpwd88");
        // The default name is the prefix plus the phone's last four digits; 16012345678 gives
        // 用户5678.
        assertEquals("用户" + phone.substring(7), DanmuApp.getInstance().account.getName());
    }

    @Test
    public void resetRefusals() {
        LoginActivity login = loginScreen();
        click(login, R.id.Btn_find_pwd);
        FindPwd2PhoneActivity find = next(login, FindPwd2PhoneActivity.class);
        // These refusals are asserted without waiting, so each one is decided on the screen itself
        // before any request is sent.
        fill(find, USER_PHONE, "123456", "", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        fill(find, USER_PHONE, "123456", "abcdef", "");
        assertEquals("确认密码不能为空", ShadowToast.getTextOfLatestToast());
        fill(find, USER_PHONE, "123456", "abcdef", "abcdeg");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // A six-digit number fails the phone format check.
        fill(find, "138000", "123456", "abcdef", "abcdef");
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // 验证码是发给另一个号的：服务器拒绝，密码不变
        String other = newPhone();
        type(find, R.id.EditText_phone, other);
        click(find, R.id.Btn_get_vcode);
        waitForToast("验证码已发送，10分钟内有效");
        // The code was issued for a different number, so it does not match USER_PHONE.
        fill(find, USER_PHONE, server().getSmsCode(other), "abcdef", "abcdef");
        waitForToast("找回密码失败");
        // 未注册的号
        int toasts = ShadowToast.shownToastCount();
        fill(find, other, server().getSmsCode(other), "abcdef", "abcdef");
        waitFor("the second refusal", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("找回密码失败", ShadowToast.getTextOfLatestToast());
        assertFalse(find.isFinishing());
        // Logging in with the original password confirms that neither refused reset changed it.
        logIn(login, USER_PHONE, PASSWORD);
    }
}

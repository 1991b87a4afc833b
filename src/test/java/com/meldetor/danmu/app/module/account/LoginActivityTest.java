/*
 * Drives the login screen through Robolectric as a user would, typing into fields and clicking
 * buttons, then follows the started screens and reads toasts and the app singleton to judge the
 * outcome. mainAfterLogin is the shared tail of each successful login: it waits for the login
 * screen to finish, checks the success toast and the main screen's comeFrom extra, and uses
 * hasSplash to reject any splash view. It then opens the user center and waits until it shows the
 * expected user name.
 */
package com.meldetor.danmu.app.module.account;

import android.view.View;
import android.view.ViewGroup;

import com.meldetor.danmu.AppTest;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.cache.AppCache;
import com.meldetor.danmu.app.module.main.MainActivity;
import com.meldetor.danmu.app.module.set.UserSetActivity;
import com.meldetor.danmu.app.view.SplashView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTest {

    /** Waits for the login screen to close and checks the main screen it opened, without splash. */
    private static MainActivity mainAfterLogin(LoginActivity login, String name) {
        waitFor("the login to finish", login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        MainActivity main = next(login, MainActivity.class);
        assertEquals("login", main.getIntent().getStringExtra("comeFrom"));
        assertFalse(hasSplash((ViewGroup) main.getWindow().getDecorView()));
        userCenter(main);
        waitFor("the user's name", () -> name.equals(text(main, R.id.TextView_name)));
        return main;
    }

    /**
     * Recurses into every nested ViewGroup, so a splash view at any depth of the decor view
     * counts; a group with no children gives false.
     */
    private static boolean hasSplash(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // && binds tighter than ||, so the recursion runs only when the child is a ViewGroup
            // that is not itself a splash view.
            if (child instanceof SplashView || child instanceof ViewGroup && hasSplash((ViewGroup) child)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void logInWithPhoneAndPassword() {
        LoginActivity login = loginScreen();
        type(login, R.id.EditText_account, USER_PHONE);
        type(login, R.id.EditText_pwd, PASSWORD);
        click(login, R.id.Btn_login);
        mainAfterLogin(login, "路人小明");

        DanmuApp app = DanmuApp.getInstance();
        assertEquals(USER_PHONE, app.account.getPhone());
        assertEquals("10002", app.account.getUserid());
        // The token held in memory must be the one persisted in AppCache; the null check turns a
        // missing token into a failed assertion instead of a NullPointerException.
        assertTrue(app.token != null && app.token.equals(AppCache.getInstance(app).getToken()));
        assertEquals(USER_PHONE, AppCache.getInstance(app).getPhone2Account());
    }

    @Test
    public void logInWithQqThenWechat() {
        LoginActivity login = loginScreen();
        click(login, R.id.Btn_qq);
        MainActivity main = mainAfterLogin(login, "QQ用户");
        // Kept so the later WeChat login can be shown to land on a different account rather than
        // reuse the QQ one.
        String qqUser = DanmuApp.getInstance().account.getUserid();

        // 换账号：设置里退出登录，回到登录页，用微信登录
        click(main, R.id.Item_set);
        UserSetActivity set = next(main, UserSetActivity.class);
        // Logging out leads back to a fresh LoginActivity, so the second login starts from a new
        // screen.
        click(set, R.id.Item_logout);
        login = next(set, LoginActivity.class);
        click(login, R.id.Btn_wechat);
        mainAfterLogin(login, "微信用户");
        assertFalse(qqUser.equals(DanmuApp.getInstance().account.getUserid()));
    }

    @Test
    public void wrongInputIsRefused() {
        LoginActivity login = loginScreen();
        // 本地检查：不发请求，提示立刻出现
        String[][] cases = {{"1380000000", PASSWORD, "手机号格式不正确"}, {USER_PHONE, "", "密码为空"},
                {USER_PHONE, "12 34", "密码格式不正确"}};
        // The same screen serves every case: each pass overwrites both fields, so one case's input
        // cannot carry into the next.
        for (String[] c : cases) {
            type(login, R.id.EditText_account, c[0]);
            type(login, R.id.EditText_pwd, c[1]);
            click(login, R.id.Btn_login);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // 服务器拒绝：提示服务器的消息，仍未登录
        type(login, R.id.EditText_account, USER_PHONE);
        type(login, R.id.EditText_pwd, "654321");
        click(login, R.id.Btn_login);
        waitForToast("密码错误");
        // The not-registered reply is expected because the number from newPhone is unknown to the
        // server.
        type(login, R.id.EditText_account, newPhone());
        type(login, R.id.EditText_pwd, PASSWORD);
        click(login, R.id.Btn_login);
        waitForToast("该手机号未注册");
        // After both refusals the screen stays open and the app holds no account.
        assertFalse(login.isFinishing());
        assertNull(DanmuApp.getInstance().account);
    }
}

/*
 * Tests the settings screen. It covers the version row and its update check, which downloads a
 * newer APK through a bound service, and the row listener of IconKeyValueItemView. It also covers
 * logging out, the login gate on account and security, and the about and contact screens. The
 * update check compares the installed version with the one the test server offers: 1.0.0 gets an
 * update dialog for 1.1.0, while 1.1.0 is told it is the newest.
 */
package com.meldetor.danmu.app.module.set;

import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldetor.danmu.AppTest;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.base.WebViewActivity;
import com.meldetor.danmu.app.cache.AppCache;
import com.meldetor.danmu.app.module.account.LoginActivity;
import com.meldetor.danmu.app.module.main.MainActivity;
import com.meldetor.danmu.app.service.DownloadService;
import com.meldetor.danmu.app.view.IconKeyValueItemView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserSetActivityTest extends AppTest {

    private static UserSetActivity settings(MainActivity main) {
        click(userCenter(main), R.id.Item_set);
        return next(main, UserSetActivity.class);
    }

    private static String value(UserSetActivity set, int id) {
        return ((IconKeyValueItemView) set.findViewById(id)).getValue();
    }

    @Test
    public void checkForUpdateAndDownloadIt() {
        UserSetActivity set = settings(launch());
        // The installed app reports 1.0.0, which is older than the 1.1.0 offered below.
        assertEquals("1.0.0", value(set, R.id.Item_softVersion));
        // 系统绑定服务时调用 onBind；Robolectric 只把测试登记的服务交给 bindService
        String url = server().getBaseUrl() + "/download/danmu-1.1.0.apk";
        Intent intent = new Intent(set, DownloadService.class).putExtra("BUNDLE_KEY_DOWNLOAD_URL", url);
        // The service is built by Robolectric and its binder registered before the tap, so the
        // bind made by the update flow receives this service.
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        shadowOf(set.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(set, DownloadService.class), service.onBind(intent));

        click(set, R.id.Item_softVersion);
        // The dialog is a fragment tagged UserSetActivity, added once the version check has
        // replied.
        waitFor("the update dialog", () -> set.getFragmentManager().findFragmentByTag("UserSetActivity") != null);
        DialogFragment dialog = (DialogFragment) set.getFragmentManager().findFragmentByTag("UserSetActivity");
        assertEquals("版本 1.1.0", ((TextView) dialog.getDialog().findViewById(R.id.TextView_version)).getText().toString());
        dialog.getDialog().findViewById(R.id.Btn_update).performClick();
        // Starting the download swaps the logo for the progress view.
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.View_progress).getVisibility());
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.ImageView_logo).getVisibility());
        waitForToast("下载完成");
        // The dialog removes itself after the download finishes.
        waitFor("the dialog to close", () -> set.getFragmentManager().findFragmentByTag("UserSetActivity") == null);
        // The APK goes to the external app files when that directory exists, otherwise to the
        // internal files.
        File dir = set.getExternalFilesDir(null) != null ? set.getExternalFilesDir(null) : set.getFilesDir();
        // A complete download is 204800 bytes, that is 200 × 1024.
        assertEquals(204800, new File(dir, "danmu-1.1.0.apk").length());
    }

    /** A row's listener hears taps on the row's parts. */
    @Test
    public void rowPartsReportTheirTaps() {
        UserSetActivity set = settings(launch());
        IconKeyValueItemView row = set.findViewById(R.id.Item_softVersion);
        List<IconKeyValueItemView.IKVBtnType> taps = new ArrayList<>();
        // The listener has one method, so a method reference collects each reported part.
        row.setOnIKVItemListener(taps::add);
        assertTrue(row.findViewById(R.id.TextView_key).performClick());
        assertTrue(row.findViewById(R.id.TextView_value).performClick());
        // Taps on the key and the value report keyBtnTxt and valueBtnTxt, in tap order.
        assertEquals(Arrays.asList(IconKeyValueItemView.IKVBtnType.keyBtnTxt, IconKeyValueItemView.IKVBtnType.valueBtnTxt), taps);
    }

    @Test
    public void sameVersionIsTheNewest() {
        PackageInfo info = shadowOf(DanmuApp.getInstance().getPackageManager())
                .getInternalMutablePackageInfo(DanmuApp.getInstance().getPackageName());
        // Changing the package info before launch makes the app report 1.1.0, the same version the
        // server offers.
        info.versionCode = 2;
        info.versionName = "1.1.0";
        UserSetActivity set = settings(launch());
        assertEquals("1.1.0", value(set, R.id.Item_softVersion));
        clickForToast(set, R.id.Item_softVersion, "已经是最新版本");
        // No update dialog fragment is added when the version is current.
        assertNull(set.getFragmentManager().findFragmentByTag("UserSetActivity"));
    }

    @Test
    public void logOut() {
        UserSetActivity set = settings(logIn(loginScreen(), USER_PHONE, PASSWORD));
        // settle lets work started by the login finish before logging out.
        settle();
        click(set, R.id.Item_logout);
        LoginActivity login = next(set, LoginActivity.class);
        assertTrue(set.isFinishing());
        assertNull(DanmuApp.getInstance().account);
        assertNull(AppCache.getInstance(set).getToken());
        // The login screen comes up prefilled with the phone that just logged out.
        assertEquals(USER_PHONE, text(login, R.id.EditText_account));
    }

    @Test
    public void accountAndSecurityNeedsLogin() {
        UserSetActivity set = settings(launch());
        // launch leaves no one logged in, so account and security leads to the login screen
        // instead.
        click(set, R.id.Item_accountSafe);
        next(set, LoginActivity.class);
    }

    @Test
    public void aboutUsAndContactUs() {
        UserSetActivity set = settings(launch());
        click(set, R.id.Item_aboutus);
        Set2AboutUsActivity about = next(set, Set2AboutUsActivity.class);
        // The about title joins the app name with the installed version, 1.0.0.
        assertEquals("弹幕 1.0.0", text(about, R.id.TextView_title));
        click(about, R.id.Item_contactUs);
        WebViewActivity contact = next(about, WebViewActivity.class);
        assertEquals("联系我们", text(contact, R.id.TextView_navTitle));
        // The contact page loads a fixed URL into the WebView, read back from its shadow.
        assertEquals("http://static.sample.example/contact_me.html",
                shadowOf((WebView) contact.findViewById(R.id.WebView)).getLastLoadedUrl());
    }
}

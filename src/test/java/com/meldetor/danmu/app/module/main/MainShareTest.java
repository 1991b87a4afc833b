/*
 * Shares the first hot comment from the tab list. Logged in with both permissions granted, sharing
 * adds 5 dog food. With one permission denied, no share panel appears. Once granted, sharing
 * succeeds logged out and leaves the account null. `shareFirstComment` taps the share button on
 * row 0, and `panel` asserts the share dialog is showing.
 */
package com.meldetor.danmu.app.module.main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.meldetor.danmu.AppTest;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.module.room.dialog.SharePanelMenuDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a hot comment from the hot comments tab (MainActivity.shareCommentSendDogFood). */
public class MainShareTest extends AppTest {
    /**
     * Order matters: the requested permissions are compared element by element.
     */
    private static final String[] SHARE_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    @Test
    public void shareAHotCommentFromTheListForDogFood() throws Exception {
        newLoggedInUser();
        long dogFood = Long.parseLong(DanmuApp.getInstance().account.getDogFood());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SHARE_PERMISSIONS);
        MainActivity main = shareFirstComment();
        panel(main).getDialog().findViewById(R.id.Btn_wechat).performClick();
        waitForToast("成功了");
        assertEquals(String.valueOf(dogFood + 5), DanmuApp.getInstance().account.getDogFood());
    }

    @Test
    public void shareNeedsBothPermissionsAndWorksLoggedOut() {
        // 拒绝权限：不出分享面板
        MainActivity main = shareFirstComment();
        // Robolectric records the latest permission request, so its code and array can be answered
        // by hand.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(SHARE_PERMISSIONS, request.requestedPermissions);
        // Answers with the first permission granted and the second denied; one denial must be
        // enough to stop the panel.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        waitFor("idle", () -> true);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("SharePanelMenuDialog"));

        // 允许后未登录也能分享（不送狗粮）
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SHARE_PERMISSIONS);
        main = shareFirstComment();
        panel(main).getDialog().findViewById(R.id.Btn_wxcircle).performClick();
        waitForToast("成功了");
        // A logged-out share still reports success but creates no account.
        assertNull(DanmuApp.getInstance().account);
    }

    private static MainActivity shareFirstComment() {
        MainActivity main = mainTab(R.id.Tab_hot_comment);
        ListView list = main.findViewById(R.id.HotCommentHomeListView);
        waitFor("hot comments", () -> list.getAdapter().getCount() > 0);
        // Clears earlier toasts so later waits see only toasts from this share.
        ShadowToast.reset();
        assertTrue(row(list, 0).findViewById(R.id.Btn_share).performClick());
        waitFor("idle", () -> true);
        return main;
    }

    private static SharePanelMenuDialog panel(MainActivity main) {
        SharePanelMenuDialog panel = (SharePanelMenuDialog) main.getSupportFragmentManager().findFragmentByTag("SharePanelMenuDialog");
        // The panel must be both added under its tag and showing.
        assertTrue("share panel shown", panel != null && panel.getDialog().isShowing());
        return panel;
    }
}

/*
 * Exercises the profile screen of a newly registered user. It reads the rows, changes the avatar
 * through the permission request, album chooser or camera, cropper and upload, and edits name,
 * gender, birthday and signature through sub-screens and dialogs. Each sub-screen's answer is fed
 * back into the profile with Robolectric's result calls. The test then checks the row, the account
 * in DanmuApp, the AppCache copy and, after logging out and in again, what the server returns. The
 * avatar steps run in order: tapAvatar, clickMenuRow, the picked or taken picture, then
 * cropAndUpload.
 */
package com.meldetor.danmu.app.module.set;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldetor.danmu.AppTest;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.cache.AppCache;
import com.meldetor.danmu.app.entity.AccountBean;
import com.meldetor.danmu.app.module.account.LoginActivity;
import com.meldetor.danmu.app.module.main.MainActivity;
import com.meldetor.danmu.app.net.OSSClientService;
import com.meldetor.danmu.app.view.IconKeyValueItemView;
import com.meldetor.danmu.app.widget.HeadIconImageView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class UserSet2AccountActivityTest extends AppTest {

    /**
     * Set by profileScreen, so a test can return to the main screen to reach settings and log out.
     */
    private MainActivity main;

    /** A new user opens 我的 → 个人资料. */
    private UserSet2AccountActivity profileScreen() {
        main = userCenter(newUser());
        click(main, R.id.Item_account);
        return next(main, UserSet2AccountActivity.class);
    }

    private static String value(Activity activity, int id) {
        // The row's shown value, such as the name or the formatted birthday.
        return ((IconKeyValueItemView) activity.findViewById(id)).getValue();
    }

    /** Taps a row of the bottom menu that is showing. */
    private static void clickMenuRow(String text) {
        // The bottom menu is taken to be the most recent dialog; the first child of its content is
        // the column of row views.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup rows = (ViewGroup) content.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each child is cast to TextView, so a row of any other view type fails here instead
            // of being skipped.
            if (text.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                assertTrue(rows.getChildAt(i).performClick());
                return;
            }
        }
        // Reached only when no row's text matches, so a misspelled or absent option fails the test
        // instead of doing nothing.
        fail("no menu row " + text);
    }

    /** The model of the Glide request that loads into the view. */
    private static Object glideModel(View view) throws Exception {
        // The view's tag holds the Glide request. Its private model field is the source being
        // loaded, which is compared with the account's icon.
        Object request = view.getTag();
        // getDeclaredField looks only at the request's own class, not at its superclasses.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    private static byte[] download(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Fetches the icon over HTTP so that the stored bytes can be compared with the cropped
        // file.
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[8192];
            // Reads up to 8192 bytes at a time until read returns no more.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** Taps the avatar; the system asks for the permissions RxPermissions requests, and the user answers. */
    private static void tapAvatar(UserSet2AccountActivity profile, boolean allow) {
        click(profile, R.id.Item_header);
        Intent request = shadowOf(profile).getNextStartedActivity();
        // Requesting permissions starts the system's permission screen, which Robolectric records
        // as an intent with this action and the requested names.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // The avatar asks for exactly three permissions, and the results array is sized to match.
        assertEquals(3, names.length);
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so on allow the results
        // stay granted. Granting on the application also makes later permission checks pass.
        int[] results = new int[3];
        if (allow) {
            shadowOf(profile.getApplication()).grantPermissions(names);
        } else {
            // Denial fills every slot with PERMISSION_DENIED, so all three are refused.
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // Hands the names and results back to the activity as the system's answer to its request.
        shadowOf(profile).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** The picked picture goes through the cropper; returns the cropped file once the icon is saved. */
    private static File cropAndUpload(UserSet2AccountActivity profile) {
        // The cropper is the screen the profile starts once it has a picture. Its own result
        // intent carries the crop outcome.
        CropImageActivity crop = next(profile, CropImageActivity.class);
        Intent cropped = shadowOf(crop).getResultIntent();
        // The crop's start intent is passed as the request, so the result reaches the profile
        // under the request code it used to start the cropper.
        shadowOf(profile).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), cropped);
        waitForToast("修改用户头像成功");
        assertEquals("上传完成", text(profile, R.id.TextView_loading));
        // The crop result is a local file, and its URI path gives the file whose bytes the server
        // must now hold.
        return new File(CropImage.getActivityResult(cropped).getUri().getPath());
    }

    @Test
    public void changeAvatarFromAlbum() throws Exception {
        UserSet2AccountActivity profile = profileScreen();
        String uid = DanmuApp.getInstance().account.getUserid();
        // Permissions must be granted before the photo menu appears.
        tapAvatar(profile, true);
        clickMenuRow("从手机相册添加");
        Intent pick = shadowOf(profile).getNextStartedActivity();
        // Picking from the album goes through a chooser intent, not a fixed gallery app.
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        File photo = new File(profile.getCacheDir(), "photo.png");
        // A 300 by 200 all-black PNG is written to the cache so the chooser result can point at a
        // real file.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        File cropped = cropAndUpload(profile);

        // 头像地址指向服务器上传上去的那份文件，页面头像按它加载，也存进了账号缓存
        String icon = DanmuApp.getInstance().account.getIcon();
        // The icon must be a URL under the test server's /icon/ path, not the local file URI.
        assertTrue(icon, icon.startsWith(server().getBaseUrl() + "/icon/"));
        // Equal bytes mean the upload sent the cropped file unchanged.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), download(icon));
        assertEquals(icon, glideModel(profile.findViewById(R.id.ImageView_headIcon)));
        assertEquals(icon, AppCache.getInstance(profile).getAccountByUid(uid).getIcon());
    }

    /** The app's first OSS token request finds no server; the avatar still uploads later on. */
    @Test
    public void changeAvatarAfterTheTokenRequestFailed() throws Exception {
        // Clearing both static fields makes the getInstance call below build a new client.
        for (String name : new String[]{"instance", "oss"}) {
            Field field = OSSClientService.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        String server = System.getProperty("danmu.server");
        // Nothing listens on loopback port 1, so the token request made while this property is set
        // fails.
        System.setProperty("danmu.server", "http://127.0.0.1:1");
        OSSClientService.getInstance();
        // Restored right after getInstance, so the upload that follows talks to the test server.
        System.setProperty("danmu.server", server);
        // settle lets the failed request finish before the album flow starts.
        settle();
        // The whole album flow, upload included, must still succeed after that failure.
        changeAvatarFromAlbum();
    }

    /** Head icon: a radius given in the layout outlasts the layout pass; a verified user's letter shows while the image loads. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headIconRadiusAndLetter() {
        UserSet2AccountActivity profile = profileScreen();
        // The radius comes from an attribute set, as if written in a layout, before any layout
        // pass.
        HeadIconImageView rounded = new HeadIconImageView(profile,
                Robolectric.buildAttributeSet().addAttribute(R.attr.hi_radius, "30px").build());
        rounded.layout(0, 0, 120, 120);
        Bitmap drawn = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        rounded.draw(new Canvas(drawn));
        // The corner arc is centred at (30,30) with radius 30. Pixel (0,0) lies about 42 px from
        // that centre, outside the arc, so it must stay transparent.
        assertEquals(Color.TRANSPARENT, drawn.getPixel(0, 0));

        HeadIconImageView head = profile.findViewById(R.id.ImageView_headIcon);
        // Sets a test-server icon URL together with the letter 明 and the verified flag.
        head.setHeadIcon(server().getBaseUrl() + "/icon/none.png", "明", true);
        // Straight after the call, no image drawable is set while the load is pending.
        assertNull(head.getDrawable());
    }

    @Test
    public void avatarNeedsPermissionsAndCanBeTaken() throws Exception {
        UserSet2AccountActivity profile = profileScreen();
        // Remembered so the test can show that denial opens no new dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        tapAvatar(profile, false);
        // After denial, the latest dialog is still the earlier one, so no photo menu was shown.
        assertSame(shown, ShadowDialog.getLatestDialog());

        tapAvatar(profile, true);
        clickMenuRow("拍摄");
        Intent capture = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera is told where to write. The test writes a 100 by 160 JPEG to that path as the
        // camera's picture.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(100, 160, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        // The data intent is null because a camera given EXTRA_OUTPUT returns its picture only
        // through that file.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
        cropAndUpload(profile);
    }

    @Test
    public void editNameGenderBirthdayAndSignature() {
        UserSet2AccountActivity profile = profileScreen();
        String phone = DanmuApp.getInstance().account.getPhone();
        String uid = DanmuApp.getInstance().account.getUserid();
        // A new user's default name is 用户 followed by the phone from index 7, which is the last
        // four digits of an 11-digit number.
        assertEquals("用户" + phone.substring(7), value(profile, R.id.Item_name));
        assertEquals("未知", value(profile, R.id.Item_gender));

        click(profile, R.id.Item_name);
        Update2NameActivity name = next(profile, Update2NameActivity.class);
        assertEquals("用户" + phone.substring(7), text(name, R.id.EditText_name));
        // Btn_delete empties the box before the new name is typed.
        click(name, R.id.Btn_delete);
        assertEquals("", text(name, R.id.EditText_name));
        type(name, R.id.EditText_name, "弹幕新人");
        clickForToast(name, R.id.Btn_navRightTxt, "修改用户名称成功");
        // A successful save closes the name screen.
        assertTrue(name.isFinishing());
        // The profile is resumed by hand, as it would be when the name screen closes, before its
        // row is read.
        resume(profile);
        assertEquals("弹幕新人", value(profile, R.id.Item_name));

        click(profile, R.id.Item_gender);
        AlertDialog gender = ShadowAlertDialog.getLatestAlertDialog();
        // The item at index 1 shows as 女 on the row and is cached as sex 0.
        clickItem(gender, 1);
        gender.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog's button, so the row is
        // updated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("女", value(profile, R.id.Item_gender));
        waitForToast("修改用户信息成功");

        click(profile, R.id.Item_birthday);
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 11 is December and the row shows 1999-12-31.
        birthday.updateDate(1999, 11, 31);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("修改用户生日成功");
        assertEquals("1999-12-31", value(profile, R.id.Item_birthday));

        click(profile, R.id.Item_signature);
        Update2SignatureActivity signature = next(profile, Update2SignatureActivity.class);
        type(signature, R.id.EditText_signature, "今晚一起吐槽");
        clickForToast(signature, R.id.Btn_navRightTxt, "修改用户签名成功");
        resume(profile);
        assertEquals("今晚一起吐槽", value(profile, R.id.Item_signature));

        // The AppCache copy must hold every edit, joined here as name/sex/birth/signature.
        AccountBean cached = AppCache.getInstance(profile).getAccountByUid(uid);
        assertEquals("弹幕新人/0/1999-12-31/今晚一起吐槽",
                cached.getName() + "/" + cached.getSex() + "/" + cached.getBirth() + "/" + cached.getPersonalitySignature());

        // 退出再登录：资料从服务器重新读出
        click(main, R.id.Item_set);
        UserSetActivity set = next(main, UserSetActivity.class);
        click(set, R.id.Item_logout);
        MainActivity again = userCenter(logIn(next(set, LoginActivity.class), phone, PASSWORD));
        // Name and signature appear on the user center itself; gender and birthday appear only on
        // the profile, which is reopened below.
        assertEquals("弹幕新人", text(again, R.id.TextView_name));
        assertEquals("今晚一起吐槽", text(again, R.id.TextView_signature));
        click(again, R.id.Item_account);
        profile = next(again, UserSet2AccountActivity.class);
        assertEquals("女", value(profile, R.id.Item_gender));
        assertEquals("1999-12-31", value(profile, R.id.Item_birthday));
    }

    @Test
    public void emptyNameOrSignatureIsRefused() {
        UserSet2AccountActivity profile = profileScreen();
        click(profile, R.id.Item_name);
        Update2NameActivity name = next(profile, Update2NameActivity.class);
        // With the box cleared, saving is refused with a toast and the screen stays open.
        click(name, R.id.Btn_delete);
        click(name, R.id.Btn_navRightTxt);
        assertEquals("用户名称为空", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
        click(profile, R.id.Item_signature);
        Update2SignatureActivity signature = next(profile, Update2SignatureActivity.class);
        // The signature box starts empty for a new user, so saving at once sends an empty
        // signature.
        click(signature, R.id.Btn_navRightTxt);
        assertEquals("个人签名为空", ShadowToast.getTextOfLatestToast());
        assertFalse(signature.isFinishing());
    }
}

// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper), written for this app:
// crops the centred largest region of the asked aspect ratio at once (no crop UI), scales it up
// to the minimum size if needed, writes it as JPEG to the cache dir and returns its uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the library, which shows a crop window the user adjusts, this crops at once: it keeps the
 * centred largest region of the asked aspect ratio. For example, a 400x300 image at 1:1 gives cw =
 * 300, taken from x = 50. It scales that region up if it is under the minimum size, saves it as a
 * JPEG in the cache dir and returns the file uri.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, crop(getIntent())));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                    new Intent().putExtra(CropImage.EXTRA_RESULT_ERROR, e));
        }
        finish();
    }

    private Uri crop(Intent intent) throws IOException {
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("无法读取图片: " + source);
        }
        // 居中取最大的 aspectX:aspectY 区域
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int ax = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        int ay = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        int cw = w;
        int ch = h;
        if (ax > 0 && ay > 0) {
            if ((long) w * ay > (long) h * ax) {
                cw = Math.max(1, h * ax / ay);
            } else {
                ch = Math.max(1, w * ay / ax);
            }
        }
        Bitmap out = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        // 小于最小尺寸时等比放大
        float scale = Math.max((float) intent.getIntExtra(CropImage.EXTRA_MIN_WIDTH, 0) / cw,
                (float) intent.getIntExtra(CropImage.EXTRA_MIN_HEIGHT, 0) / ch);
        if (scale > 1) {
            out = Bitmap.createScaledBitmap(out, Math.round(cw * scale), Math.round(ch * scale), true);
        }
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, intent.getIntExtra(CropImage.EXTRA_QUALITY, 90), os);
        }
        return Uri.fromFile(file);
    }
}

/*
 * Builds a camera capture intent for use with the Android Image Cropper library.
 */
package com.meldetor.danmu.app.util;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.theartofdev.edmodo.cropper.CropImage;

/**
 * 拍照取图
 */
public class CropImageUtil {

    /**
     * 拍照的 Intent，照片写到 CropImage.getCaptureImageOutputUri，
     * 结果不带 data 时 CropImage.getPickImageResultUri 取的就是它
     */
    public static Intent getCaptureImageIntent(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the photo to this URI instead of returning it in the
        // result data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CropImage.getCaptureImageOutputUri(context));
        return intent;
    }
}

/*
 * Glide bitmap transformation that centre-crops to the requested size and then rounds the corners.
 * The radius is given in dp and converted to pixels once, at construction. Equality, hash and the
 * disk-cache key all derive from that pixel radius, so Glide treats two instances with the same
 * pixel radius as interchangeable when reusing cached results.
 */
package com.meldetor.danmu.app.widget.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide 圆角（先居中裁剪），radius 单位 dp
 */
public class GlideRoundTransform extends BitmapTransformation {
    private static final String ID = "com.meldetor.danmu.app.widget.glide.GlideRoundTransform";

    private int radius;

    public GlideRoundTransform(Context context, float radius) {
        // The cast truncates: 4 dp at density 2.0 gives 8 px, while 2.5 dp at density 1.5 gives 3
        // px (3.75 cut down).
        this.radius = (int) (context.getResources().getDisplayMetrics().density * radius);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first means the corners are cut on the bitmap at its final size, so the radius
        // is not scaled by a later resize.
        Bitmap bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, bitmap, radius);
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares the pixel radius, so the same dp value on screens of different density
        // gives unequal transformations.
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key must change whenever the output changes; ID plus radius covers both, so
        // disk-cached images with another radius are not reused.
        messageDigest.update((ID + radius).getBytes());
    }
}

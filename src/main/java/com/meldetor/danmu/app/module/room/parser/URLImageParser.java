/*
 * Turns an image URL into a drawable for barrage text. getDrawable returns a transparent
 * placeholder of size by size straight away and starts a Glide load with the stored context. When
 * Glide delivers the image, it gets the same square bounds and is handed to the callback, and the
 * caller swaps it in there. One callback serves every URL, so the callback itself cannot tell
 * which request finished.
 */
package com.meldetor.danmu.app.module.room.parser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 弹幕里的网络图片：异步加载，加载好后按 size 设好边界交给回调
 */
public class URLImageParser {
    private Context mContext;
    private int size;
    private BarrageImageLoadCallback mCallback;

    public URLImageParser(Context context, int size, BarrageImageLoadCallback callback) {
        this.mContext = context;
        this.size = size;
        this.mCallback = callback;
    }

    /**
     * 立即返回一个透明占位图，真正的图片在回调里给出
     */
    public Drawable getDrawable(String url) {
        Drawable placeholder = new ColorDrawable(Color.TRANSPARENT);
        // The bounds make the placeholder take up space in the text; for example, a size of 40
        // reserves a 40 by 40 box.
        placeholder.setBounds(0, 0, size, size);

        Glide.with(mContext).load(url).into(new CustomTarget<Drawable>(size, size) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // Uses the same square bounds as the placeholder whatever the image's aspect
                // ratio, so swapping it in does not change the layout.
                resource.setBounds(0, 0, size, size);
                mCallback.success(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
        return placeholder;
    }
}

/*
 * Receives a loaded barrage image, already sized, from URLImageParser.
 */
package com.meldetor.danmu.app.module.room.parser;

import android.graphics.drawable.Drawable;

/**
 * 弹幕图片加载完成回调（主线程）
 */
public interface BarrageImageLoadCallback {
    void success(Drawable drawable);
}

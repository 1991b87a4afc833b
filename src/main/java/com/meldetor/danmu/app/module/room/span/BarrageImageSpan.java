/*
 * An ImageSpan that embeds a drawable, such as a loaded barrage image, in text.
 */
package com.meldetor.danmu.app.module.room.span;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 弹幕中的图片
 */
public class BarrageImageSpan extends ImageSpan {
    public BarrageImageSpan(Drawable drawable) {
        super(drawable);
    }
}

/*
 * ImageView that clips its drawing to a rounded rectangle with a 5dp corner radius. The path is
 * rebuilt from the current size on every draw, so size changes need no extra handling.
 */
package com.meldetor.danmu.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.meldetor.danmu.app.util.ScreenUtil;

/**
 * 圆角图片
 */
public class RoundImageView extends ImageView {
    private float radius;
    private Path path = new Path();
    private RectF rect = new RectF();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 5dp in pixels, for example 15px at density 3.0.
        radius = ScreenUtil.dip2px(context, 5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The save/restore pair confines the clip to this draw, so later drawing on the canvas is
        // not clipped.
        canvas.save();
        // The clip is set before super.onDraw, so the image itself is cut at the corners.
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}

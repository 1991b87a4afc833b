/*
 * Draws a filled right triangle in a single colour, red by default; setColor swaps the colour and
 * requests a redraw, and each onDraw pass builds its paint and path afresh from the current
 * colour.
 */
package com.meldetor.danmu.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

public class TriangleView extends View {
    private Context mContext;
    /**
     * Packed ARGB int: fully opaque red until setColor changes it.
     */
    private int color = 0xffff0000;

    public TriangleView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TriangleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init();
    }

    private void init() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(color);

        // Fixed 40px right triangle in the top-left corner
        Path path = new Path();
        // The right angle sits at (40,0), the top-right vertex, and the hypotenuse runs back to
        // the origin; the size ignores the view's measured width and height.
        path.moveTo(0, 0);
        path.lineTo(40, 0);
        path.lineTo(40, 40);
        path.close();

        canvas.drawPath(path, paint);
    }

    public void setColor(int color) {
        this.color = color;
        // invalidate schedules onDraw, which reads the new colour; without it the old colour stays
        // until something else triggers a redraw.
        invalidate();
    }
}

// Stand-in for WaveProgress (cn.fanrunqi.waveprogress), written for this app: a round view filled
// from the bottom to the current progress (out of 100) in the wave colour, with a wavy top edge,
// and the given text in the middle. setCurrent may be called from any thread.
package cn.fanrunqi.waveprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveProgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mCircle = new Path();
    private final Path mWave = new Path();
    private int mWaveColor = Color.parseColor("#3E5C98");
    private volatile int mCurrent;
    private volatile String mText = "";

    public WaveProgressView(Context context) {
        super(context);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWaveColor(String color) {
        mWaveColor = Color.parseColor(color);
        postInvalidate();
    }

    public void setCurrent(int current, String text) {
        mCurrent = Math.max(0, Math.min(100, current));
        mText = text == null ? "" : text;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float r = Math.min(w, h) / 2f;
        mCircle.reset();
        mCircle.addCircle(w / 2f, h / 2f, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mCircle);
        mPaint.setColor(mWaveColor);
        mPaint.setAlpha(0x33);
        canvas.drawRect(0, 0, w, h, mPaint);

        float level = h - h * mCurrent / 100f;
        float amp = h / 40f;
        mWave.reset();
        mWave.moveTo(0, level);
        for (int x = 0; x <= w; x += 4) {
            mWave.lineTo(x, level + amp * (float) Math.sin(2 * Math.PI * x / w));
        }
        mWave.lineTo(w, h);
        mWave.lineTo(0, h);
        mWave.close();
        mPaint.setAlpha(0xFF);
        canvas.drawPath(mWave, mPaint);

        // 文字在空白处用波浪色，在波浪里用白色
        mPaint.setTextSize(h / 5f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        float y = h / 2f - (mPaint.descent() + mPaint.ascent()) / 2;
        canvas.drawText(mText, w / 2f, y, mPaint);
        canvas.clipPath(mWave);
        mPaint.setColor(Color.WHITE);
        canvas.drawText(mText, w / 2f, y, mPaint);
        canvas.restore();
    }
}

// Stand-in for DanmakuFlameMaster's DanmakuView (master.flame.danmaku), written for this app:
// keeps every danmaku added, scrolls each once right-to-left across the view from its time on,
// and reports taps on a shown danmaku or on empty space.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {
    /** 一条弹幕横穿视图的毫秒数（再乘以 scrollSpeedFactor） */
    private static final long DURATION = 4000;
    /** 两次重画之间的毫秒数（约 25 帧每秒） */
    private static final long FRAME_MS = 40;

    private final Danmakus mDanmakus = new Danmakus();
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DrawHandler.Callback mCallback;
    private OnDanmakuClickListener mOnDanmakuClickListener;
    private DanmakuContext mDanmakuContext;
    private boolean mPrepared;
    private boolean mStarted;
    private boolean mPaused;
    /** 播放时间 0 对应的 uptime */
    private long mStartUptime;
    /** 暂停时的播放时间 */
    private long mPausedTime;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        mOnDanmakuClickListener = listener;
    }

    /** 取 parser 的初始弹幕，给它 displayer，然后在主线程回调 prepared() */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        mDanmakuContext = context;
        final float density = getResources().getDisplayMetrics().density;
        parser.setDisplayer(new IDisplayer() {
            @Override
            public float getDensity() {
                return density;
            }
        });
        IDanmakus parsed = parser.getDanmakus();
        // Items are copied only when the parser returns a Danmakus; any other IDanmakus result
        // adds nothing here, while DanmakuFlameMaster loads whatever the parser returns.
        if (parsed instanceof Danmakus) {
            for (BaseDanmaku danmaku : ((Danmakus) parsed).getItems()) {
                mDanmakus.addItem(danmaku);
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPrepared = true;
                if (mCallback != null) {
                    mCallback.prepared();
                }
            }
        });
    }

    /** 本替身不做绘制缓存 */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void start() {
        mStartUptime = SystemClock.uptimeMillis();
        mStarted = true;
        mPaused = false;
        postInvalidate();
    }

    public void pause() {
        if (mStarted && !mPaused) {
            mPausedTime = getCurrentTime();
            mPaused = true;
        }
    }

    public void resume() {
        if (mPaused) {
            mStartUptime = SystemClock.uptimeMillis() - mPausedTime;
            mPaused = false;
            postInvalidate();
        }
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mPrepared = false;
        mStarted = false;
        mPaused = false;
    }

    /** 播放时间（毫秒），start 之前为 0 */
    public long getCurrentTime() {
        if (!mStarted) {
            return 0;
        }
        return mPaused ? mPausedTime : SystemClock.uptimeMillis() - mStartUptime;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        mDanmakus.addItem(danmaku);
        postInvalidate();
    }

    /** 每帧都重新测量，所以只需重画 */
    public void invalidateDanmaku(BaseDanmaku danmaku, boolean remeasure) {
        postInvalidate();
    }

    /** 加入过的全部弹幕，按加入顺序 */
    public Danmakus getDanmakus() {
        return mDanmakus;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mStarted) {
            return;
        }
        long now = getCurrentTime();
        boolean more = false;
        List<BaseDanmaku> items = mDanmakus.getItems();
        for (int i = 0; i < items.size(); i++) {
            BaseDanmaku danmaku = items.get(i);
            RectF r = bounds(danmaku, i, now);
            if (r != null) {
                mDanmakuContext.cacheStuffer.drawDanmaku(danmaku, canvas, r.left, r.top, mPaint, mDanmakuContext.strokeWidth);
            }
            more |= now < danmaku.getTime() + duration();
        }
        if (more && !mPaused) {
            postInvalidateDelayed(FRAME_MS);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mOnDanmakuClickListener != null) {
            Danmakus hits = new Danmakus();
            if (mStarted) {
                long now = getCurrentTime();
                List<BaseDanmaku> items = mDanmakus.getItems();
                for (int i = 0; i < items.size(); i++) {
                    RectF r = bounds(items.get(i), i, now);
                    if (r != null && r.contains(event.getX(), event.getY())) {
                        hits.addItem(items.get(i));
                    }
                }
            }
            if (hits.size() == 0 || !mOnDanmakuClickListener.onDanmakuClick(hits)) {
                mOnDanmakuClickListener.onViewClick(this);
            }
        }
        return true;
    }

    private long duration() {
        return (long) (DURATION * mDanmakuContext.scrollSpeedFactor);
    }

    /** 弹幕此刻所在的矩形，不在屏上时为 null；第 i 条走第 i % 行数 行 */
    private RectF bounds(BaseDanmaku danmaku, int index, long now) {
        long t = now - danmaku.getTime();
        long duration = duration();
        if (t < 0 || t > duration || danmaku.text == null) {
            return null;
        }
        mDanmakuContext.cacheStuffer.measure(danmaku, mPaint, false);
        float lineHeight = danmaku.paintHeight + mDanmakuContext.danmakuMargin;
        int lines = Math.max(1, (int) (getHeight() / lineHeight));
        Integer max = mDanmakuContext.maximumLines.get(danmaku.getType());
        if (max != null && max > 0) {
            lines = Math.min(lines, max);
        }
        float left = getWidth() - (getWidth() + danmaku.paintWidth) * t / duration;
        // The row comes from list position alone (index % lines), so danmaku sharing a row can
        // overlap, while DanmakuFlameMaster picks rows to keep scrolling danmaku apart.
        float top = (index % lines) * lineHeight;
        return new RectF(left, top, left + danmaku.paintWidth, top + danmaku.paintHeight);
    }
}

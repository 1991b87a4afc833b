// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written for this app: measures and draws
// one danmaku for DanmakuView.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {

    /** 绘制前后的钩子（本替身的视图不调用） */
    public interface Proxy {
        void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        void releaseResource(BaseDanmaku danmaku);
    }

    /** 设置 danmaku.paintWidth / paintHeight */
    public abstract void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread);

    /** 在 (left, top) 画出已 measure 过的弹幕；strokeWidth 为 0 时不描边 */
    public abstract void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top,
                                     TextPaint paint, float strokeWidth);
}

// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written for this app: draws danmaku text,
// spans (e.g. ImageSpan) included, with background and stroke hooks a subclass may override.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SpannedCacheStuffer extends BaseCacheStuffer {

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        paint.setTextSize(danmaku.textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        danmaku.paintWidth = Layout.getDesiredWidth(danmaku.text, paint) + 2 * danmaku.padding;
        danmaku.paintHeight = fm.descent - fm.ascent + 2 * danmaku.padding;
    }

    /** 描边：用描边画笔把文字画一遍，(left, top) 是文字左上角 */
    public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        // lineText is ignored. The whole danmaku.text, spans included, is laid out again from its
        // top-left corner, rather than drawn as one line from a baseline as in the library.
        drawText(danmaku, canvas, left, top, new TextPaint(paint));
    }

    /** 背景：默认不画 */
    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint, float strokeWidth) {
        drawBackground(danmaku, canvas, left, top);
        float x = left + danmaku.padding;
        float y = top + danmaku.padding;
        if (strokeWidth > 0) {
            TextPaint stroke = new TextPaint(paint);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(strokeWidth);
            // 深色字描白边，浅色字描黑边
            int c = danmaku.textColor;
            // Unlike the library, which strokes with the danmaku's shadow colour, this picks the
            // stroke from brightness. Pure red gives 255*299 = 76245 < 128000, so it is dark and
            // gets a white stroke.
            boolean dark = Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 < 128000;
            stroke.setColor(dark ? Color.WHITE : Color.BLACK);
            drawStroke(danmaku, danmaku.text.toString(), canvas, x, y, stroke);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(danmaku.textColor);
        drawText(danmaku, canvas, x, y, paint);
    }

    private void drawText(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint) {
        StaticLayout layout = new StaticLayout(danmaku.text, paint, (int) Math.ceil(danmaku.paintWidth),
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        canvas.save();
        canvas.translate(left, top);
        layout.draw(canvas);
        canvas.restore();
    }
}

// Stand-in for DanmakuFlameMaster (master.flame.danmaku), written for this app: the settings
// DanmakuView draws with (stroke width, speed, line count, margin, cache stuffer).
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class DanmakuContext {

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    public float strokeWidth;
    /** 越大越慢：一条弹幕横穿视图用 4 秒乘以它 */
    public float scrollSpeedFactor = 1f;
    public int danmakuMargin;
    /** 弹幕类型 -> 最多行数 */
    public Map<Integer, Integer> maximumLines = new HashMap<>();
    public BaseCacheStuffer cacheStuffer = new SpannedCacheStuffer();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDanmakuStyle(int style, float... values) {
        // Only the stroke style has an effect here. Shadow and projection styles, which the
        // library draws, leave strokeWidth 0, so the text is drawn plain.
        strokeWidth = style == IDisplayer.DANMAKU_STYLE_STROKEN && values.length > 0 ? values[0] : 0;
        return this;
    }

    /** 本替身不合并重复弹幕 */
    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    /** 本替身按弹幕自己的 textSize 画 */
    public DanmakuContext setScaleTextSize(float scale) {
        return this;
    }

    /** proxy 不被调用：本替身直接画 danmaku.text */
    public DanmakuContext setCacheStuffer(BaseCacheStuffer cacheStuffer, BaseCacheStuffer.Proxy proxy) {
        this.cacheStuffer = cacheStuffer;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> maxLinesPair) {
        maximumLines = maxLinesPair;
        return this;
    }

    /** 本替身总是按行轮流排，不另做防重叠 */
    public DanmakuContext preventOverlapping(Map<Integer, Boolean> preventPair) {
        return this;
    }

    public DanmakuContext setDanmakuMargin(int margin) {
        danmakuMargin = margin;
        return this;
    }
}

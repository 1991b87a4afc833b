/*
 * Builds right-to-left scrolling danmaku items from chat data and adds them to a DanmakuView. One
 * overload handles an ordinary message, using the caller's colour and copying the user's name and
 * id. The other handles a system broadcast: white text prefixed by an icon loaded from a URL. The
 * broadcast item is added only from the icon loader's success callback. Both overloads schedule
 * the item 1200 ms after the view's current time and scale the text size from the displayer
 * density. A private inner SpannedCacheStuffer subclass draws a filled rectangle behind an item in
 * place of a text outline.
 */
package com.meldetor.danmu.app.module.room.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;

import com.meldetor.danmu.app.entity.MessageBean;
import com.meldetor.danmu.app.entity.SimpleUserBean;
import com.meldetor.danmu.app.module.room.parser.BarrageImageLoadCallback;
import com.meldetor.danmu.app.module.room.parser.URLImageParser;
import com.meldetor.danmu.app.module.room.span.BarrageImageSpan;
import com.meldetor.danmu.app.util.ColorUtil;
import com.meldetor.danmu.app.util.ScreenUtil;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

public class DanmakuUtil {
    /***
     * 普通弹幕
     */
    public static void addDanmaku(Context context, DanmakuContext danmakuContext, DanmakuView danmakuView,
                                  BaseDanmakuParser parser, MessageBean message, String textColor, boolean isLive) {
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        // A null item from the factory or a null view ends the call without adding anything;
        // message itself is not null-checked here.
        if (danmaku == null || danmakuView == null) {
            return;
        }

        // The message id and, below, the user name and id are copied so the item can be traced
        // back to its message and sender.
        danmaku.setMsgId(message.getMsgid());
        danmaku.text = message.getContent();
        danmaku.padding = 5;
        danmaku.priority = 0;// 可能会被各种过滤器过滤并隐藏显示
        danmaku.isLive = isLive;
        // The item is placed 1200 ms after the view's current playback time.
        danmaku.setTime(danmakuView.getCurrentTime() + 1200);
        // For example, density 3.0 gives 20 × 2.4 = 48 px and density 2.0 gives 20 × 1.4 = 28 px.
        danmaku.textSize = 20 * (parser.getDisplayer().getDensity() - 0.6f);//20sp
        danmaku.textColor = ColorUtil.parseColor(textColor);
        SimpleUserBean user = message.getUserBean();
        // Without a user the item carries no name or id.
        if (user != null) {
            danmaku.setUserName(user.getName());
            danmaku.setUserId(user.getUid());
        }
        danmakuView.addDanmaku(danmaku);
    }

    /**
     * A non-static inner class, so creating one requires an enclosing DanmakuUtil instance.
     */
    private class BackgroundCacheStuffer extends SpannedCacheStuffer {
        final Paint paint = new Paint();

        @Override
        public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
            // Padding is raised from 5 to 10 before super.measure, so the measured size leaves
            // room around the text for the background.
            danmaku.padding = 10;  // 在背景绘制模式下增加padding
            super.measure(danmaku, paint, fromWorkerThread);
        }

        @Override
        public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
            // 禁用描边绘制
        }

        @Override
        public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
            paint.setColor(0x8125309b);
            // The rectangle is inset 2 px on every side of the painted size; a 100×30 item at
            // (0,0) fills x 2–98 and y 2–28.
            canvas.drawRect(left + 2, top + 2, left + danmaku.paintWidth - 2, top + danmaku.paintHeight - 2, paint);
        }
    }

    public static void addDanmaku(Context context, DanmakuContext danmakuContext, DanmakuView danmakuView,
                                  BaseDanmakuParser parser, MessageBean.SysBroadcastBean message, boolean isLive) {
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        // Unlike the ordinary overload, this one also requires a non-null message and content.
        if (danmaku == null || danmakuView == null || message == null || message.getContent() == null) {
            return;
        }
        // A 30 dp icon converted to pixels; at density 2 this gives 60 px.
        int iconSize = (int) ScreenUtil.dip2px(context, 30f);
        danmaku.setMsgId(0);
        danmaku.padding = 5;
        danmaku.priority = 0;// 可能会被各种过滤器过滤并隐藏显示
        danmaku.isLive = isLive;
        danmaku.setTime(danmakuView.getCurrentTime() + 1200);
        danmaku.textSize = 20 * (parser.getDisplayer().getDensity() - 0.6f);
        danmaku.textColor = Color.WHITE;
        // 首字符为图标占位，图标加载完成后再添加弹幕
        SpannableString spannableString = new SpannableString("1 " + message.getContent());
        new URLImageParser(context, iconSize,
                new BarrageImageLoadCallback() {
                    // Only success is overridden here, and it is the only place this item is added
                    // to the view.
                    @Override
                    public void success(Drawable drawable) {
                        BarrageImageSpan imageSpan = new BarrageImageSpan(drawable);
                        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        danmaku.text = spannableString;
                        danmakuView.addDanmaku(danmaku);
                    }
                }).getDrawable(message.getIcon());
    }
}

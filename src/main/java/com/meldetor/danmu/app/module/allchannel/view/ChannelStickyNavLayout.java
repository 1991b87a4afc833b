/*
 * Both overrides check hasPages before calling into BGAStickyNavLayout. Because of the
 * short-circuit in || and &&, the superclass checks run only once the pager has an adapter, and
 * from then on the superclass decides both answers.
 */
package com.meldetor.danmu.app.module.allchannel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import cn.bingoogolapple.refreshlayout.BGAStickyNavLayout;

/**
 * 鱼塘主页的吸顶布局：分栏（ViewPager 的 adapter）加载之前，BGAStickyNavLayout 在拖动时会抛异常，
 * 这时内容按“在顶部”处理（下拉即刷新），也不上拉加载。
 */
public class ChannelStickyNavLayout extends BGAStickyNavLayout {

    public ChannelStickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean hasPages() {
        // Assumes the third child is the ViewPager. A different child order throws
        // ClassCastException. With fewer than three children, getChildAt returns null and
        // getAdapter throws NullPointerException.
        return ((ViewPager) getChildAt(2)).getAdapter() != null;
    }

    @Override
    public boolean isContentViewToTop() {
        return !hasPages() || super.isContentViewToTop();
    }

    @Override
    public boolean shouldHandleLoadingMore() {
        return hasPages() && super.shouldHandleLoadingMore();
    }
}

/*
 * ListView base that keeps the page state for a paged list in a private Paging object, while
 * subclasses supply updateData and updateAddData. getNextPage only looks one page ahead, and
 * setPageAdd is the only step that moves forward, so the page advances only when a caller asks for
 * it. setPageDefault resets the state to page 1.
 */
package com.meldetor.danmu.app.base;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.List;

/**
 * 分页列表的基类，页码从 1 开始。
 */
public abstract class BaseListView<T> extends ListView {
    /**
     * Each view owns its own Paging, so two lists on one screen keep separate counters.
     */
    private final Paging paging = new Paging();

    public BaseListView(Context context) {
        super(context);
    }

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public abstract void updateData(List<T> data);

    public abstract void updateAddData(List<T> data);

    public void setPageDefault() {
        paging.page = Paging.PAGE_DEFAULT;
    }

    public void setPageAdd() {
        paging.page++;
    }

    public int getPage() {
        return paging.page;
    }

    /**
     * Reads only; the stored page stays the same until setPageAdd.
     */
    public int getNextPage() {
        return paging.page + 1;
    }

    public int getPageSize() {
        return Paging.PAGE_SIZE;
    }

    public void setHasMoreData(boolean hasMoreData) {
        paging.hasMoreData = hasMoreData;
    }

    /**
     * 当前页第一条的位置
     */
    public int getScrollToPosition() {
        // Example: page 3 with size 10 gives (3 - 1) * 10 = 20, and page 1 gives 0.
        return (paging.page - 1) * Paging.PAGE_SIZE;
    }
}

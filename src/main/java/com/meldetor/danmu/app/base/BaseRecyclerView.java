/*
 * RecyclerView counterpart of BaseListView, with the same paging methods over its own Paging
 * object; each view instance pages on its own. Subclasses supply updateData and updateAddData.
 */
package com.meldetor.danmu.app.base;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * 分页列表的基类，页码从 1 开始。
 */
public abstract class BaseRecyclerView<T> extends RecyclerView {
    /**
     * Per-view state: a reset or advance here does not touch any other list.
     */
    private final Paging paging = new Paging();

    public BaseRecyclerView(Context context) {
        super(context);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        // Page 2 with page size 10 gives 10, the index of that page's first row.
        return (paging.page - 1) * Paging.PAGE_SIZE;
    }
}

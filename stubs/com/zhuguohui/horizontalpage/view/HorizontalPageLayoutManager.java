// Stand-in for the HorizontalPage library (com.zhuguohui.horizontalpage), written for this app:
// lays items out in pages of rows x columns equal cells, pages side by side, scrolling horizontally.
package com.zhuguohui.horizontalpage.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class HorizontalPageLayoutManager extends RecyclerView.LayoutManager {
    private final int mRows;
    private final int mColumns;
    private final int mPageSize;
    private int mOffsetX;
    /** scrollToPosition 要去的页，下次布局时生效 */
    private int mPendingPage = -1;

    public HorizontalPageLayoutManager(int rows, int columns) {
        mRows = rows;
        mColumns = columns;
        mPageSize = rows * columns;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public int getPageCount() {
        return (getItemCount() + mPageSize - 1) / mPageSize;
    }

    private int getMaxOffset() {
        return Math.max(0, (getPageCount() - 1) * getWidth());
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (mPendingPage >= 0) {
            mOffsetX = mPendingPage * getWidth();
            mPendingPage = -1;
        }
        mOffsetX = Math.min(mOffsetX, getMaxOffset());
        fill(recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int offset = Math.max(0, Math.min(mOffsetX + dx, getMaxOffset()));
        int consumed = offset - mOffsetX;
        mOffsetX = offset;
        fill(recycler, state);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        mPendingPage = position / mPageSize;
        requestLayout();
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return mOffsetX;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return getPageCount() * getWidth();
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getWidth();
    }

    /** 重新摆放可见的格子，其余回收 */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth();
        int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / mColumns;
        int cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / mRows;
        Rect insets = new Rect();
        for (int i = 0; i < state.getItemCount(); i++) {
            int cell = i % mPageSize;
            int left = (i / mPageSize) * width - mOffsetX + getPaddingLeft() + (cell % mColumns) * cellWidth;
            if (left + cellWidth <= 0 || left >= width) {
                continue;
            }
            int top = getPaddingTop() + (cell / mColumns) * cellHeight;
            View view = recycler.getViewForPosition(i);
            addView(view);
            calculateItemDecorationsForChild(view, insets);
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth - insets.left - insets.right), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, cellHeight - insets.top - insets.bottom), View.MeasureSpec.EXACTLY));
            layoutDecorated(view, left, top, left + cellWidth, top + cellHeight);
        }
        List<RecyclerView.ViewHolder> scrap = recycler.getScrapList();
        for (int i = scrap.size() - 1; i >= 0; i--) {
            recycler.recycleView(scrap.get(i).itemView);
        }
    }
}

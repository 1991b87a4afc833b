// Stand-in for the HorizontalPage library (com.zhuguohui.horizontalpage), written for this app:
// makes a RecyclerView with a HorizontalPageLayoutManager stop only on whole pages (a fling goes
// one page on, a slow drag snaps to the nearest page) and reports the page it stops on.
package com.zhuguohui.horizontalpage.view;

import android.support.v7.widget.RecyclerView;

public class PagingScrollHelper {
    private RecyclerView mRecyclerView;
    private HorizontalPageLayoutManager mLayoutManager;
    private onPageChangeListener mOnPageChangeListener;
    /** 拖动开始时所在的页 */
    private int mStartPage;

    public interface onPageChangeListener {
        void onPageChange(int index);
    }

    public void setUpRecycleView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                int width = mRecyclerView.getWidth();
                if (width == 0 || mLayoutManager == null) {
                    return false;
                }
                int page = velocityX > 0 ? mStartPage + 1 : mStartPage - 1;
                page = Math.max(0, Math.min(page, getPageCount() - 1));
                mRecyclerView.smoothScrollBy(page * width - mRecyclerView.computeHorizontalScrollOffset(), 0);
                return true;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int width = recyclerView.getWidth();
                if (width == 0) {
                    return;
                }
                int offset = recyclerView.computeHorizontalScrollOffset();
                int page = Math.round((float) offset / width);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mStartPage = page;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (offset != page * width) {
                        recyclerView.smoothScrollBy(page * width - offset, 0);
                    } else if (mOnPageChangeListener != null) {
                        mOnPageChangeListener.onPageChange(page);
                    }
                }
            }
        });
        updateLayoutManger();
    }

    public void setOnPageChangeListener(onPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /** 换了 LayoutManager 后调用 */
    public void updateLayoutManger() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        mLayoutManager = layoutManager instanceof HorizontalPageLayoutManager
                ? (HorizontalPageLayoutManager) layoutManager : null;
    }

    public int getPageCount() {
        return mLayoutManager == null ? 0 : mLayoutManager.getPageCount();
    }

    /** 翻到 position 所在的页 */
    public void scrollToPosition(int position) {
        mRecyclerView.scrollToPosition(position);
        if (mLayoutManager != null && mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageChange(position / mLayoutManager.getPageSize());
        }
    }
}

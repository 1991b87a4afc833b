// Stand-in for the HorizontalPage library (com.zhuguohui.horizontalpage), written for this app:
// HorizontalPageLayoutManager sizes the cells itself, so this decoration adds no offsets and draws nothing.
package com.zhuguohui.horizontalpage.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public class PagingItemDecoration extends RecyclerView.ItemDecoration {

    public PagingItemDecoration(Context context, HorizontalPageLayoutManager layoutManager) {
    }
}

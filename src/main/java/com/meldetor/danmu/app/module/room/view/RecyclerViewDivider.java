/*
 * Item decoration that draws a one-pixel line after every item except the last, in the stored
 * orientation. getItemOffsets reserves one pixel below each item when vertical, or to its right
 * when horizontal. onDraw fills exactly that strip with the divider color. Both methods skip the
 * last adapter position, so the reserved space and the drawing stay in step.
 */
package com.meldetor.danmu.app.module.room.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meldetor.danmu.R;

/**
 * 列表分割线：相邻两项之间 1px 的线
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private Paint mPaint;
    private int mOrientation;

    public RecyclerViewDivider(Context context, int orientation) {
        mOrientation = orientation;
        mPaint = new Paint();
        mPaint.setColor(context.getResources().getColor(R.color.room_divider_color));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 最后一项后面不画线
        if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            return;
        }
        // Any orientation value other than VERTICAL is treated as horizontal.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, 1);
        } else {
            outRect.set(0, 0, 1, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The last item is found by adapter position, not child index, because the loop walks only
        // the children currently laid out.
        int last = parent.getAdapter().getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == last) {
                continue;
            }
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // Vertical lists get a strip from the child's bottom to bottom plus 1, spanning
                // the width inside the horizontal padding; a child ending at y 120 fills y 120 to
                // 121.
                c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1, mPaint);
            } else {
                c.drawRect(child.getRight(), parent.getPaddingTop(), child.getRight() + 1, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}

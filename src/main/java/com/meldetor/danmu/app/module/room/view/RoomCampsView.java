/*
 * Draws a horizontal bar with one coloured segment per camp, each as wide as that camp's share of
 * the summed scores. initCampView must run first. It copies the beans into mData, fixes the bar's
 * pixel width in mWidth, and builds one RoomCampView per bean into mView at the same index. It
 * then rounds the bar's outer corners. updateCampView later writes one camp's new score into mData
 * and resizes the existing segments against that same mWidth without rebuilding them.
 */
package com.meldetor.danmu.app.module.room.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.entity.RoomCampBean;
import com.meldetor.danmu.app.util.ScreenUtil;
import com.meldetor.danmu.app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RoomCampsView extends LinearLayout {

    private Context mContext;
    /**
     * Holds the caller's own bean objects in order, so the scores updateCampView writes with
     * setScore change those objects too.
     */
    private List<RoomCampBean> mData;
    /**
     * Bar width in pixels that all segment widths are shares of. It stays 1 until initCampView
     * sets it, and updateCampView reuses whatever initCampView last computed.
     */
    private int mWidth = 1;
    /**
     * Segment views parallel to mData. Index i in both lists is the same camp, which the width
     * loop in updateCampView relies on.
     */
    private List<RoomCampView> mView;

    public RoomCampsView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public RoomCampsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public RoomCampsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RoomCampsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    private void init() {
        //LinearLayout 居中
        this.setGravity(Gravity.CENTER);
        this.setOrientation(HORIZONTAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Padding here is in raw pixels, not dp.
        this.setPadding(10, 0, 10, 0);
        this.setBackgroundResource(R.drawable.bk);
        mData = new ArrayList<>();
        mView = new ArrayList<>();
    }

    /**
     * Rebuilds the bar from scratch. Both lists are cleared before the null check, so after an
     * empty or null call updateCampView finds a zero total and does nothing.
     */
    public void initCampView(List<RoomCampBean> data) {
        mData.clear();
        mView.clear();
        if(data==null||data.isEmpty()){
            setVisibility(GONE);
            this.removeAllViews();
            this.requestLayout();
            return;
        }

        setVisibility(VISIBLE);
        this.removeAllViews();
        mData.addAll(data);

        // In landscape the code takes ScreenUtil's screen height instead of its width. Either way
        // 20dp is subtracted.
        if (ScreenUtil.isLandscape(mContext)) {
            mWidth = ScreenUtil.getScreenHeight(mContext) - (int) ScreenUtil.dip2px(mContext, 20);
        } else {
            mWidth = ScreenUtil.getScreenWidth(mContext) - (int) ScreenUtil.dip2px(mContext, 20);
        }

        int total = 0;
        for (RoomCampBean bean : mData) {
            // A single null score returns here, leaving the bar visible with mData filled but no
            // segments added.
            if (bean.getScore() == null) {
                return;
            }
            Log.i("RoomCampsView", "init---rcid---" + bean.getRcid() + "---:" + bean.getScore());
            total += bean.getScore();
        }
        Log.i("RoomCampsView", "---mWidth---" + mWidth);
        Log.i("RoomCampsView", "---sumScore---" + total);
        for (RoomCampBean bean : mData) {
            RoomCampView campView = new RoomCampView(mContext);
            Integer bgColor = getResources().getColor(R.color.commonMainBtnColor);
            Integer fontColor = null;
            // Falls back to commonMainBtnColor when no colour string is given. Color.parseColor
            // throws IllegalArgumentException on a string it cannot read.
            if (!StringUtil.isEmpty(bean.getGbColor())) {
                bgColor = Color.parseColor(bean.getGbColor());
            }

            if (!StringUtil.isEmpty(bean.getFontColor())) {
                fontColor = Color.parseColor(bean.getFontColor());
            }

            int score;
            if (bean.getScore() == null) {
                score = 0;
            } else {
                score = bean.getScore();
            }

            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(bgColor);

            // This is the camp's share of mWidth, truncated. Scores 30 and 70 with mWidth 1000
            // give 300 and 700. Three scores of 1 give 333 each, 999 in all, so the bar can fall a
            // few pixels short. Scores summing to zero give every segment width 0, and
            // updateCampView widens them once a camp scores.
            int width = total == 0 ? 0 : (int) ((score / (float) total) * mWidth);
            Log.i("RoomCampsView", "---RoomCamps---" + width);
            campView.updateView(drawable, fontColor, width, bean.getImage(), bean.getName(), String.valueOf(score));
            mView.add(campView);
            this.addView(campView);
        }
        requestLayout();

        // Corner radii go top-left, top-right, bottom-right, bottom-left, two values each. So the
        // first segment is rounded only on its left and the last only on its right, while middle
        // segments stay square.
        float radius = ScreenUtil.dip2px(mContext, 5);

        if (mData.size() > 1) {
            RoomCampView campView = mView.get(0);
            RoomCampBean bean = mData.get(0);

            Integer bgColor = getResources().getColor(R.color.commonMainBtnColor);
            if (!StringUtil.isEmpty(bean.getGbColor())) {
                bgColor = Color.parseColor(bean.getGbColor());
            }

            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadii(new float[]{radius, radius, 0, 0, 0, 0, radius, radius});
            drawable.setColor(bgColor);
            campView.setBg(drawable);

            campView = mView.get(mData.size() - 1);
            bean = mData.get(mData.size() - 1);

            bgColor = getResources().getColor(R.color.commonMainBtnColor);
            if (!StringUtil.isEmpty(bean.getGbColor())) {
                bgColor = Color.parseColor(bean.getGbColor());
            }

            drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});
            drawable.setColor(bgColor);
            campView.setBg(drawable);
        } else if (mData.size() == 1) {
            RoomCampView campView = mView.get(0);
            RoomCampBean bean = mData.get(0);

            Integer bgColor = getResources().getColor(R.color.commonMainBtnColor);
            if (!StringUtil.isEmpty(bean.getGbColor())) {
                bgColor = Color.parseColor(bean.getGbColor());
            }

            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            drawable.setColor(bgColor);
            campView.setBg(drawable);
        }
    }

    /**
     * Changes one camp's score, matched by rcid, and resizes every segment against the new total.
     * A null bean or null rcid is ignored.
     */
    public void updateCampView(RoomCampBean bean) {
        if (bean == null || bean.getRcid() == null) {
            return;
        }
        // The lock is the class object, so every RoomCampsView instance shares it.
        synchronized(RoomCampsView.class) {
            int score;
            if (bean.getScore() == null) {
                score = 0;
            } else {
                score = bean.getScore();
            }

            int total = 0;
            for (RoomCampBean b : mData) {
                // A null stored score stops the update, possibly after earlier matching entries
                // already took the new score.
                if (b.getScore() == null) {
                    return;
                }
                // Every entry with an equal rcid takes the new score, and a null new score is
                // stored as 0. An rcid that matches no entry only recomputes widths.
                if (bean.getRcid().equals(b.getRcid())) {
                    total += score;
                    b.setScore(score);
                } else {
                    total += b.getScore();
                }
            }

            // A zero total leaves the widths as they were instead of dividing by zero.
            if (total == 0) {
                return;
            }

            for (int i = 0; i < mData.size(); i++) {
                RoomCampBean b = mData.get(i);
                if (b.getScore() == null) {
                    score = 0;
                } else {
                    score = b.getScore();
                }
                // Example: scores 30 and 70, camp one updated to 50, mWidth 1000. The total is
                // 120, and the truncated widths are 416 and 583.
                int width = (int) ((score / (float) total) * mWidth);
                mView.get(i).updateViewWidth(width, String.valueOf(score));
                Log.i("RoomCampsView", "update---rcid---" + b.getRcid() + "---:" + b.getScore());
            }
        }



    }


}

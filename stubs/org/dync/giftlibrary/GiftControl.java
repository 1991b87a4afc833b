// Stand-in for the gift animation library (org.dync.giftlibrary), written for this app:
// shows each gift as a row (sender, gift name, gift image, "x count") in the given LinearLayout
// for 3 s, at most maxCount rows at once (others wait in order); the same sender and gift
// while shown or waiting adds to the count.
package org.dync.giftlibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.dync.giftlibrary.widget.GiftModel;
import org.dync.giftlibrary.widget.ICustormAnim;

import java.util.ArrayList;
import java.util.List;

public class GiftControl {
    /** 每条礼物的显示时长（毫秒），同一礼物再来时重新计时 */
    private static final long SHOW_TIME = 3000;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<GiftRow> mRows = new ArrayList<>();
    private final List<GiftModel> mQueue = new ArrayList<>();
    private LinearLayout mGiftLayout;
    private int mMaxCount;
    private ICustormAnim mCustormAnim;

    public GiftControl(Context context) {
        mContext = context;
    }

    public GiftControl setGiftLayout(LinearLayout giftLayout, int maxCount) {
        mGiftLayout = giftLayout;
        mMaxCount = maxCount;
        return this;
    }

    /** 本替身总是到时移除礼物条 */
    public GiftControl setHideMode(boolean hideMode) {
        return this;
    }

    public GiftControl setCustormAnim(ICustormAnim anim) {
        mCustormAnim = anim;
        return this;
    }

    public void loadGift(GiftModel gift) {
        for (GiftRow row : mRows) {
            if (isSame(row.gift, gift)) {
                row.add(gift.getGiftCount());
                return;
            }
        }
        for (GiftModel queued : mQueue) {
            if (isSame(queued, gift)) {
                queued.setGiftCount(queued.getGiftCount() + gift.getGiftCount());
                return;
            }
        }
        if (mRows.size() < mMaxCount) {
            show(gift);
        } else {
            mQueue.add(gift);
        }
    }

    public int getShowingGiftLayoutCount() {
        return mRows.size();
    }

    public void cleanAll() {
        mHandler.removeCallbacksAndMessages(null);
        mQueue.clear();
        for (GiftRow row : mRows) {
            mGiftLayout.removeView(row.view);
        }
        mRows.clear();
    }

    private static boolean isSame(GiftModel a, GiftModel b) {
        return TextUtils.equals(a.getSendUserId(), b.getSendUserId()) && TextUtils.equals(a.getGiftId(), b.getGiftId());
    }

    private void show(GiftModel gift) {
        GiftRow row = new GiftRow(gift);
        mRows.add(row);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dp(4);
        mGiftLayout.addView(row.view, lp);
        if (mCustormAnim != null) {
            mCustormAnim.showAnim(row.view);
        }
        mHandler.postDelayed(row, SHOW_TIME);
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    /** 一条礼物：到时（run）移除自己并显示排队中的下一条 */
    private class GiftRow implements Runnable {
        final GiftModel gift;
        final LinearLayout view;
        final TextView countText;

        GiftRow(GiftModel gift) {
            this.gift = gift;
            view = new LinearLayout(mContext);
            view.setOrientation(LinearLayout.HORIZONTAL);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setPadding(dp(10), dp(4), dp(10), dp(4));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0x99000000);
            bg.setCornerRadius(dp(20));
            view.setBackground(bg);

            TextView nameText = new TextView(mContext);
            nameText.setTextColor(Color.WHITE);
            nameText.setTextSize(12);
            nameText.setText(gift.getSendUserName() + "\n送出 " + gift.getGiftName());
            view.addView(nameText);

            ImageView image = new ImageView(mContext);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(dp(36), dp(36));
            imageLp.leftMargin = dp(6);
            view.addView(image, imageLp);
            Glide.with(mContext).load(gift.getGiftPic()).into(image);

            countText = new TextView(mContext);
            countText.setTextColor(0xFFFFC107);
            countText.setTextSize(20);
            countText.setTypeface(Typeface.DEFAULT_BOLD);
            countText.setPadding(dp(6), 0, 0, 0);
            countText.setText("x" + gift.getGiftCount());
            view.addView(countText);
        }

        void add(int count) {
            gift.setGiftCount(gift.getGiftCount() + count);
            countText.setText("x" + gift.getGiftCount());
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, SHOW_TIME);
        }

        @Override
        public void run() {
            mRows.remove(this);
            mGiftLayout.removeView(view);
            if (!mQueue.isEmpty()) {
                show(mQueue.remove(0));
            }
        }
    }
}

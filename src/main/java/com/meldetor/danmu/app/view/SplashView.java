/*
 * Full-screen splash overlay added on top of an activity's decor view, with a countdown skip
 * button. showSplashView builds the view, attaches it and starts countDownRun one second later.
 * Each tick lowers mSeconds and either updates the label or dismisses at zero. The image is the
 * URL that updateSplashData saved in the "splash" preferences, loaded with Glide, or the default
 * resource when none is saved; tapping it reports the saved action URL. dismiss runs once: it
 * stops the countdown, detaches the view and tells the listener whether the user skipped (true) or
 * time ran out (false).
 */
package com.meldetor.danmu.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meldetor.danmu.app.util.ScreenUtil;

/**
 * 启动页：盖在页面上的全屏图片（上次保存的图片，没有则用默认图）和“跳过 Ns”倒计时按钮
 */
public class SplashView extends FrameLayout {
    private static final String SP_NAME = "splash";
    private static final String KEY_IMAGE_URL = "imageUrl";
    private static final String KEY_ACTION_URL = "actionUrl";

    private TextView skipTxt;
    private int mSeconds;
    private OnSplashViewActionListener mListener;
    private Handler mHandler = new Handler();
    /**
     * Lets dismiss act only once, so a skip tap and the final tick cannot both notify the
     * listener.
     */
    private boolean isDismissed;

    private Runnable countDownRun = new Runnable() {
        @Override
        public void run() {
            // Example: with 3 seconds the label reads "跳过 3s", shows 2s after one second and 1s
            // after two, and the third tick dismisses.
            mSeconds--;
            if (mSeconds <= 0) {
                dismiss(false);
            } else {
                skipTxt.setText("跳过 " + mSeconds + "s");
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private SplashView(Activity activity, int seconds, int defaultImageRes, OnSplashViewActionListener listener) {
        super(activity);
        mSeconds = seconds;
        mListener = listener;
        setBackgroundColor(Color.WHITE);
        // Being clickable, the overlay takes touches itself, so they do not reach the page
        // underneath.
        setClickable(true);

        SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String imageUrl = sp.getString(KEY_IMAGE_URL, "");
        // Empty when nothing has been saved; the image click listener reads it.
        final String actionUrl = sp.getString(KEY_ACTION_URL, "");

        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setImageResource(defaultImageRes);
        } else {
            // The default resource shows while the image loads and stays if the load fails.
            Glide.with(activity).load(imageUrl)
                    .apply(new RequestOptions().placeholder(defaultImageRes).error(defaultImageRes))
                    .into(imageView);
        }
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSplashImageClick(actionUrl);
                }
            }
        });
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        skipTxt = new TextView(activity);
        skipTxt.setText("跳过 " + mSeconds + "s");
        skipTxt.setTextColor(Color.WHITE);
        skipTxt.setTextSize(14);
        // ARGB color: black at 0x99 (153 of 255) alpha, about 60% opacity.
        skipTxt.setBackgroundColor(0x99000000);
        // The 8dp base sets horizontal padding to 16dp and margins to 32dp from the top and 16dp
        // from the right.
        int padding = (int) ScreenUtil.dip2px(activity, 8);
        skipTxt.setPadding(padding * 2, padding, padding * 2, padding);
        skipTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(true);
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        params.setMargins(0, padding * 4, padding * 2, 0);
        addView(skipTxt, params);
    }

    public static void showSplashView(Activity activity, int seconds, int defaultImageRes, OnSplashViewActionListener listener) {
        SplashView splashView = new SplashView(activity, seconds, defaultImageRes, listener);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Added to the decor view, so the overlay covers the whole window and not just the content
        // area.
        decorView.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The first tick comes after one second, so the starting label stays up for a full second.
        splashView.mHandler.postDelayed(splashView.countDownRun, 1000);
    }

    /**
     * 保存下次启动时显示的图片和点击地址
     */
    public static void updateSplashData(Activity activity, String imageUrl, String actionUrl) {
        // apply writes asynchronously. The constructor reads these values, so they take effect at
        // the next showSplashView.
        activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_IMAGE_URL, imageUrl)
                .putString(KEY_ACTION_URL, actionUrl)
                .apply();
    }

    private void dismiss(boolean initiativeDismiss) {
        if (isDismissed) {
            return;
        }
        isDismissed = true;
        // Removing the pending tick stops the countdown when the skip button comes first.
        mHandler.removeCallbacks(countDownRun);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (mListener != null) {
            mListener.onSplashViewDismiss(initiativeDismiss);
        }
    }

    public interface OnSplashViewActionListener {
        void onSplashImageClick(String actionUrl);

        void onSplashViewDismiss(boolean initiativeDismiss);
    }
}

/*
 * Wraps a HeadIconImageView in a RelativeLayout with a text overlay that reports upload progress,
 * and forwards image setters and head-icon loading to the inner view. Clicks on the inner image
 * reach the listener registered here, while setProgress and complete drive the overlay's text and
 * visibility.
 */
package com.meldetor.danmu.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldetor.danmu.R;

public class HeadIconLoadingImageView extends RelativeLayout {
    private Context mContext;

    private TextView loadingTxt;
    private HeadIconImageView headIconImg;
    private HeadClickListener mListener;

    public HeadIconLoadingImageView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public HeadIconLoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    public HeadIconLoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        // attachToRoot true makes the inflated views children of this layout, so findViewById
        // below finds them.
        LayoutInflater.from(mContext).inflate(R.layout.view_head_icon_loading_view, this, true);
        loadingTxt = findViewById(R.id.TextView_loading);
        headIconImg = findViewById(R.id.ImageView_headIcon);
        // The overlay stays hidden until setProgress reports a value above zero.
        loadingTxt.setVisibility(View.GONE);
        // The inner view's click is relayed through mListener, which is read at click time, so a
        // listener set later still receives clicks.
        headIconImg.setOnHeadIconListener(new HeadIconImageView.OnHeadIconListener() {
            @Override
            public void onClick() {
                if (mListener != null) {
                    mListener.onClick();
                }
            }
        });
    }

    public void complete() {
        loadingTxt.setVisibility(View.GONE);
    }

    public void setProgress(float progress) {
        // At zero or below only the text changes; the overlay's visibility stays as it was.
        if (progress <= 0) {
            loadingTxt.setText("fail");
        } else if (progress > 0f && progress < 1f) {
            loadingTxt.setVisibility(VISIBLE);
            // Truncates to a whole percent, so 0.456 shows "45%".
            loadingTxt.setText((int) (progress * 100f) + "%");
        } else if (progress >= 1f) {
            loadingTxt.setVisibility(VISIBLE);
            loadingTxt.setText(R.string.common_upload_complete);
        }
    }

    public void setBitmap(Bitmap bm) {
        headIconImg.setImageBitmap(bm);
    }

    public void setImageResource(@DrawableRes int resId) {
        headIconImg.setImageResource(resId);
    }

    public void setImageDrawable(Drawable drawable) {
        headIconImg.setImageDrawable(drawable);
    }

    public void setImageBitmap(Bitmap bitmap) {
        headIconImg.setImageBitmap(bitmap);
    }

    public HeadIconImageView getImageView() {
        return headIconImg;
    }

    public void setImageBgColor(@ColorInt int resColor) {
        // Colours the overlay text's background, not the image.
        loadingTxt.setBackgroundColor(resColor);
    }

    public void setHeadIcon(String imgUrl, String letter, boolean isAuth) {
        headIconImg.setHeadIcon(imgUrl, letter, isAuth);
    }

    public void setLetter(String letter) {
    }

    public void setRadius(int radius) {
        headIconImg.setRadius(radius);
    }
    public void setOnHeadClickListener(HeadClickListener l){
        this.mListener = l;
    }

    public interface HeadClickListener {
        void onClick();
    }
}

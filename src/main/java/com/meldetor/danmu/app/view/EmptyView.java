/*
 * A placeholder screen for pages without content, made of a square image, a tip text and an
 * optional skip button whose taps go to one OnSkipClickListener. init inflates the layout, sizes
 * the image from the screen width and hides the button. The setters then adjust the tip, image,
 * background and button.
 */
package com.meldetor.danmu.app.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.util.ScreenUtil;

/**
 * 显示页面没有内容的提示界面
 */
public class EmptyView extends LinearLayout {

    private Context mContext;

    private View rootView;
    private TextView msgTxt;
    private TextView btnSkip;
    private ImageView emptyImg;
    private AnimationDrawable animationDrawable;

    private OnSkipClickListener mListener;

    public EmptyView(Context context) {
        super(context);
        mContext = context;

        init();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        init();
    }

    private void init() {
        // Kept because with attachToRoot true this is the EmptyView itself, which setBgColor
        // colors.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.view_empty, this, true);
        emptyImg = findViewById(R.id.Empty_img);
        LayoutParams params= (LayoutParams) emptyImg.getLayoutParams();
        // The image is a square a quarter of the width ScreenUtil reports: a width of 1080 gives
        // 270 by 270.
        params.width = (int) ((ScreenUtil.getScreenWidth(mContext) / 4f));
        params.height = params.width;
        emptyImg.setLayoutParams(params);
        msgTxt = findViewById(R.id.Empty_tip);
        btnSkip = findViewById(R.id.Btn_skip);
        // The button is set INVISIBLE, not GONE, so it keeps its space and the layout does not
        // shift when setSkip shows it.
        btnSkip.setVisibility(INVISIBLE);
        btnSkip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.skip();
                }
            }
        });
    }

    /**
     * 设置跳转按钮
     *
     * @param text
     */
    public void setSkip(String text) {
        // Showing the button does not attach a handler; taps reach a listener only if
        // setOnSkipClickListener has been called.
        btnSkip.setVisibility(VISIBLE);
        btnSkip.setText(text);
    }

    /**
     * 设置跳转点击事件
     *
     * @param listener
     */
    public void setOnSkipClickListener(OnSkipClickListener listener) {
        mListener = listener;
    }

    /**
     * 设置背景颜色
     *
     * @param color
     */
    public void setBgColor(@ColorInt int color){
        rootView.setBackgroundColor(color);
    }

    /**
     * 设置提示信息
     *
     * @param tip
     */
    public void setTip(String tip) {
        msgTxt.setText(tip);
    }

    public void setTip(@StringRes int resId) {
        msgTxt.setText(resId);
    }

    /**
     * 设置显示图片
     *
     * @param resId
     */
    public void setImage(@DrawableRes int resId){
        emptyImg.setImageResource(resId);
    }

    public interface OnSkipClickListener {
        void skip();
    }
}

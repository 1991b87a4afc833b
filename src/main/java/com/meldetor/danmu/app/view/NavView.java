/*
 * Title bar that inflates its layout into itself, reads its title and button settings from the
 * NavView attributes, and reports taps on its three buttons to one listener as a NavBtnType.
 * initBtn sets each button's visibility from a string. The left icon maps a boolean attribute,
 * default true, to "" or null, and the right icon and right text hide when their string attributes
 * are absent. Taps are ignored while no listener is set.
 */
package com.meldetor.danmu.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldetor.danmu.R;

/**
 * 标题栏：左边返回，中间标题，右边一个图标按钮或文字按钮（由布局属性决定是否显示）。
 */
public class NavView extends RelativeLayout implements View.OnClickListener {

    public enum NavBtnType {
        LeftBtnIcon, RightBtnIcon, RightBtnTxt
    }

    public interface OnNavListener {
        void onClick(NavBtnType type);
    }

    private TextView titleTxt;
    private OnNavListener mListener;

    public NavView(Context context) {
        // With null attrs every attribute takes its default: the title is empty, the left button
        // shows and both right buttons are hidden.
        this(context, null);
    }

    public NavView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.colorPrimary);
        LayoutInflater.from(context).inflate(R.layout.view_nav, this, true);
        titleTxt = findViewById(R.id.TextView_navTitle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavView);
        titleTxt.setText(typedArray.getString(R.styleable.NavView_nav_title));
        // Maps the boolean to "", which shows the button and keeps the layout's text, or to null,
        // which hides it.
        initBtn(R.id.Btn_navLeftIcon, typedArray.getBoolean(R.styleable.NavView_nav_leftIcon, true) ? "" : null);
        initBtn(R.id.Btn_navRightIcon, typedArray.getString(R.styleable.NavView_nav_rightIcon));
        initBtn(R.id.Btn_navRightTxt, typedArray.getString(R.styleable.NavView_nav_rightTxt));
        // Recycled after the last read, since a TypedArray must not be used once recycled.
        typedArray.recycle();
    }

    /**
     * text 为 null 时隐藏按钮，为空串时保留布局里的文字
     */
    private void initBtn(int id, String text) {
        TextView btn = findViewById(id);
        btn.setVisibility(text == null ? GONE : VISIBLE);
        // A non-empty string replaces the layout text, so nav_rightTxt="Save" shows Save.
        if (text != null && !text.isEmpty()) {
            btn.setText(text);
        }
        // Hidden buttons also get the listener but cannot be tapped while GONE.
        btn.setOnClickListener(this);
    }

    public void setNavTitle(String title) {
        titleTxt.setText(title);
    }

    public void setOnNavListener(OnNavListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.Btn_navLeftIcon:
                mListener.onClick(NavBtnType.LeftBtnIcon);
                break;
            case R.id.Btn_navRightIcon:
                mListener.onClick(NavBtnType.RightBtnIcon);
                break;
            case R.id.Btn_navRightTxt:
                mListener.onClick(NavBtnType.RightBtnTxt);
                break;
        }
    }
}

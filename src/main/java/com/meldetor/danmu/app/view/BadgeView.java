/*
 * A small label with white text on a badge background that can show a fixed string, a count or a
 * bare dot. Construction reads optional XML attributes into the fields, and initViews then applies
 * them once. After that, setTextNum and show change the label directly and leave those fields
 * untouched. All dp sizes go through dip2px, which rounds to the nearest pixel once the caller
 * casts the result to int.
 */
package com.meldetor.danmu.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.meldetor.danmu.R;

public class BadgeView extends AppCompatTextView {
    private Context mContext;

    private boolean isShow;
    private String text;
    private float textSize;
    /**
     * Badge size in pixels from XML. It is -1 when the attribute is unset, and it is only used
     * when both width and height are positive.
     */
    private float width;
    private float height;

    public BadgeView(Context context) {
        super(context);
        mContext = context;

        init(null);
    }

    public BadgeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        init(attrs);
    }

    public BadgeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The default size is set before attributes are read, so a view built in code with attrs
        // null still gets it; initAttrs falls back to the same dimension.
        textSize = getResources().getDimension(R.dimen.text_size_7);
        if (attrs != null) {
            initAttrs(attrs);
        }
        initViews();
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.BadgeView);
        // The badge is visible unless the layout sets badge_isShow to false.
        isShow = typedArray.getBoolean(R.styleable.BadgeView_badge_isShow, true);
        text = typedArray.getString(R.styleable.BadgeView_badge_text);
        textSize = typedArray.getDimension(R.styleable.BadgeView_badge_textSize, getResources().getDimension(R.dimen.text_size_7));
        width = typedArray.getDimension(R.styleable.BadgeView_badge_width, -1);
        height = typedArray.getDimension(R.styleable.BadgeView_badge_height, -1);

        typedArray.recycle();
    }

    private void initViews() {
        setVisibility(isShow ? VISIBLE : GONE);
        // Sizes from attributes are already in pixels, so they are applied in px units instead of
        // being scaled again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        if (text != null) {
            setText(text);
            setPadding((int) dip2px(mContext, 5), (int) dip2px(mContext, 1),
                    (int) dip2px(mContext, 5), (int) dip2px(mContext, 1));
        }
        if (width >0 && height > 0) {
            setWidth((int) width);
            setHeight((int) height);
            // When both a text and a fixed size are given, this padding replaces the text padding
            // set above, because it runs second.
            setPadding((int) dip2px(mContext, 25), (int) dip2px(mContext, 2),
                    (int) dip2px(mContext, 5), (int) dip2px(mContext, 2));
        }
        setBackgroundResource(R.drawable.badge_circle_bg);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    private float dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the callers' int cast rounds to the nearest pixel: at density 1.5, 5
        // dp gives 7.5 + 0.5 = 8.0, so 8 px.
        return dpValue * scale + 0.5f;
    }

    public void setTextNum(int num) {
        // Zero or negative counts hide the badge instead of showing a number.
        if (num > 0) {
            setVisibility(VISIBLE);
            setText(String.valueOf(num));
            setPadding((int) dip2px(mContext, 5), (int) dip2px(mContext, 1),
                    (int) dip2px(mContext, 5), (int) dip2px(mContext, 1));
        } else {
            setVisibility(GONE);
        }
    }

    public void show(boolean isShow) {
        setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            // Showing forces a 10 dp square size; hiding leaves the size as it was.
            setWidth((int) dip2px(mContext, 10));
            setHeight((int) dip2px(mContext, 10));
        }
    }
}

/*
 * A settings-style row made of an optional left icon, a key label, a value label and an optional
 * right arrow image. Construction inflates the layout, copies the ikv_ XML attributes into fields,
 * and initViews applies them once, ending with setStyle to align the key and value text. After
 * that, the public setters work on the child views directly and leave the fields unchanged. Clicks
 * on the four children reach OnIKVItemListener as an IKVBtnType, but only after
 * setOnIKVItemListener has registered this view as their click handler.
 */
package com.meldetor.danmu.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldetor.danmu.R;

/**
 * 包含键值对的自定义Item
 */
public class IconKeyValueItemView extends LinearLayout implements View.OnClickListener {
    private Context mContext;

    private View rootView;

    private ImageView icon;

    private TextView keyTxt;

    private float keyFontSize;
    private int keyFontColor;
    private boolean hasKey;

    private TextView valueTxt;

    private boolean hasValue;
    private float valueFontSize;
    private int valueFontColor;

    /**
     * Key label width in px; the default of 0 keeps the width from the layout.
     */
    private float keyWidth;
    private String key;
    private String hint;
    private String value;

    private ImageView arrow;

    private float arrowHeight;
    private float arrowWidth;

    /**
     * Ordinal of IKVTypeValue read from ikv_viewType and passed to setStyle(int).
     */
    private int type;

    private boolean hasArrow;

    private boolean hasIcon;

    /**
     * Resource ids are -1 when the attribute is absent, and only positive ids are loaded.
     */
    private int arrowResId;
    private int iconResId;

    private OnIKVItemListener mListener;

    public IconKeyValueItemView(Context context) {
        super(context);
        mContext = context;

        init(null);
    }

    public IconKeyValueItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        init(attrs);
    }

    public IconKeyValueItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        init(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public IconKeyValueItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mContext = context;

        init(attrs);
    }

    private void init(AttributeSet attrs) {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.view_icon_key_value_item, this, true);

        // Without attributes every field keeps its Java default, so hasKey, hasValue, hasIcon and
        // hasArrow are false and all four children end up hidden, while type 0 means Left.
        if (attrs != null) {
            initAttrs(attrs);
        }

        initViews();
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.IconKeyValueItem);

        key = typedArray.getString(R.styleable.IconKeyValueItem_ikv_key);
        hint = typedArray.getString(R.styleable.IconKeyValueItem_ikv_hint);
        // Dimensions come back in px, and initViews applies them with COMPLEX_UNIT_PX so they are
        // not scaled twice.
        keyFontSize = typedArray.getDimension(R.styleable.IconKeyValueItem_ikv_keyFontSize, getResources().getDimension(R.dimen.ikv_key_def_font_size));
        keyWidth = typedArray.getDimension(R.styleable.IconKeyValueItem_ikv_keyWidth, 0);
        keyFontColor = typedArray.getColor(R.styleable.IconKeyValueItem_ikv_keyColor, getResources().getColor(R.color.color_ikv_item_def_key));
        // Key and value show by default, while the icon and arrow below default to hidden.
        hasKey = typedArray.getBoolean(R.styleable.IconKeyValueItem_ikv_hasKey, true);

        value = typedArray.getString(R.styleable.IconKeyValueItem_ikv_value);
        hasValue = typedArray.getBoolean(R.styleable.IconKeyValueItem_ikv_hasValue, true);
        valueFontSize = typedArray.getDimension(R.styleable.IconKeyValueItem_ikv_valueFontSize, getResources().getDimension(R.dimen.ikv_value_def_font_size));
        valueFontColor = typedArray.getColor(R.styleable.IconKeyValueItem_ikv_valueColor, getResources().getColor(R.color.color_ikv_item_def_value));

        hasIcon = typedArray.getBoolean(R.styleable.IconKeyValueItem_ikv_hasIcon, false);
        iconResId = typedArray.getResourceId(R.styleable.IconKeyValueItem_ikv_icon, -1);

        hasArrow = typedArray.getBoolean(R.styleable.IconKeyValueItem_ikv_hasArrow, false);
        arrowResId = typedArray.getResourceId(R.styleable.IconKeyValueItem_ikv_arrowImg, -1);
        arrowHeight = typedArray.getDimension(R.styleable.IconKeyValueItem_ikv_arrowHeight, getResources().getDimension(R.dimen.ikv_arrow_def_height));
        arrowWidth = typedArray.getDimension(R.styleable.IconKeyValueItem_ikv_arrowWidth, getResources().getDimension(R.dimen.ikv_arrow_def_width));

        // Defaults to Left, whose ordinal is 0. The XML integer is compared by ordinal, so
        // reordering the enum changes what each number means.
        type = typedArray.getInt(R.styleable.IconKeyValueItem_ikv_viewType, IKVTypeValue.Left.ordinal());

        typedArray.recycle();
    }

    private void initViews() {
        icon = findViewById(R.id.ImageView_icon);
        keyTxt = findViewById(R.id.TextView_key);
        valueTxt = findViewById(R.id.TextView_value);
        arrow = findViewById(R.id.ImageView_arrow);

        keyTxt.setVisibility(hasKey ? VISIBLE : GONE);
        // Null text from a missing attribute is shown as an empty string.
        keyTxt.setText(key == null ? "" : key);
        keyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyFontSize);
        keyTxt.setTextColor(keyFontColor);
        if (keyWidth > 0) {
            // The width is written into the existing layout params without calling
            // setLayoutParams; this runs during construction, before any layout pass.
            keyTxt.getLayoutParams().width = (int) keyWidth;
        }

        valueTxt.setVisibility(hasValue ? VISIBLE : GONE);
        valueTxt.setText(value == null ? "" : value);
        valueTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueFontSize);
        valueTxt.setTextColor(valueFontColor);

        icon.setVisibility(hasIcon ? VISIBLE : GONE);
        // Without a positive resource id the icon keeps whatever image the layout gives it.
        if (hasIcon && iconResId > 0) {
            icon.setImageResource(iconResId);
        }

        arrow.setVisibility(hasArrow ? VISIBLE : GONE);
        if (hasArrow && arrowResId > 0) {
            arrow.setImageResource(arrowResId);
        }
        // With attributes present, the fallback dimensions make these sizes apply; with attrs null
        // they are 0 and the layout's sizes stay.
        if (arrowHeight > 0) {
            arrow.getLayoutParams().height = (int) arrowHeight;
        }
        if (arrowWidth > 0) {
            arrow.getLayoutParams().width = (int) arrowWidth;
        }

        setStyle(type);
    }

    public void setKey(String key) {
        keyTxt.setText(key);
    }

    public void setKey(int resId) {
        keyTxt.setText(resId);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setValue(String msg) {
        valueTxt.setText(msg);
    }

    /**
     * Returns the displayed text, so it gives an empty string rather than null when no value was
     * set.
     */
    public String getValue() {
        return valueTxt.getText().toString();
    }

    public ImageView getRightIcon() {
        return arrow;
    }

    public void setRightIcon(int resId) {
        arrow.setImageResource(resId);
    }

    /**
     * Enum form of the alignment. For Mid it aligns the value LEFT, while the int form centers it,
     * so the two overloads differ for that style.
     */
    public void setStyle(IKVTypeValue type) {
        if (type == IKVTypeValue.Left) {
            keyTxt.setGravity(Gravity.LEFT);
            valueTxt.setGravity(Gravity.LEFT);
        } else if (type == IKVTypeValue.Right) {
            keyTxt.setGravity(Gravity.RIGHT);
            valueTxt.setGravity(Gravity.RIGHT);
        } else if (type == IKVTypeValue.Mid) {
            keyTxt.setGravity(Gravity.RIGHT);
            valueTxt.setGravity(Gravity.LEFT);
        } else if (type == IKVTypeValue.Left_Right) {
            keyTxt.setGravity(Gravity.LEFT);
            valueTxt.setGravity(Gravity.RIGHT);
        } else {
            keyTxt.setGravity(Gravity.LEFT);
            valueTxt.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * Int form, used at construction with the XML value: 2 selects Mid, which gives a
     * right-aligned key and a centered value. Any number outside 0 to 3 falls to the last branch,
     * with key left and value right.
     */
    public void setStyle(int style) {
        if (style == IKVTypeValue.Left.ordinal()) {
            keyTxt.setGravity(Gravity.LEFT);
            valueTxt.setGravity(Gravity.LEFT);
        } else if (style == IKVTypeValue.Right.ordinal()) {
            keyTxt.setGravity(Gravity.RIGHT);
            valueTxt.setGravity(Gravity.RIGHT);
        } else if (style == IKVTypeValue.Mid.ordinal()) {
            keyTxt.setGravity(Gravity.RIGHT);
            valueTxt.setGravity(Gravity.CENTER);
        } else if (style == IKVTypeValue.Left_Right.ordinal()) {
            keyTxt.setGravity(Gravity.LEFT);
            valueTxt.setGravity(Gravity.RIGHT);
        } else {
            keyTxt.setGravity(Gravity.LEFT);
            valueTxt.setGravity(Gravity.RIGHT);
        }
    }

    public void setOnIKVItemListener(OnIKVItemListener listener) {
        mListener = listener;
        // The children are wired to onClick only here, so before this call their taps never reach
        // this view's handler.
        icon.setOnClickListener(this);
        arrow.setOnClickListener(this);
        keyTxt.setOnClickListener(this);
        valueTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped child's id to an IKVBtnType: the icon to leftBtnIcon, the arrow to
        // rightBtnIcon, and key and value to their text types; other ids are ignored.
        switch (v.getId()) {
            case R.id.ImageView_icon:
                // The null check keeps taps silent if null was passed as the listener.
                if (mListener != null) {
                    mListener.onClick(IKVBtnType.leftBtnIcon);
                }
                break;
            case R.id.ImageView_arrow:
                if (mListener != null) {
                    mListener.onClick(IKVBtnType.rightBtnIcon);
                }
                break;
            case R.id.TextView_key:
                if (mListener != null) {
                    mListener.onClick(IKVBtnType.keyBtnTxt);
                }
                break;
            case R.id.TextView_value:
                if (mListener != null) {
                    mListener.onClick(IKVBtnType.valueBtnTxt);
                }
                break;
        }
    }

    public interface OnIKVItemListener {
        void onClick(IKVBtnType type);
    }

    public enum IKVTypeValue {
        Left, Right, Mid, Left_Right
    }

    public enum IKVBtnType {
        leftBtnIcon, rightBtnIcon, keyBtnTxt, valueBtnTxt
    }
}

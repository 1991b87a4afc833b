/*
 * An empty-state block that inflates a fixed layout into itself and exposes only its title text
 * for changing. Each constructor stores the context and calls init, so titleTxt is bound before
 * any setter can run.
 */
package com.meldetor.danmu.app.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldetor.danmu.R;

public class EmptyDataView extends LinearLayout {

    private Context mContext;

    private TextView titleTxt;

    public EmptyDataView(Context context) {
        super(context);

        mContext = context;
        init();
    }

    public EmptyDataView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        init();
    }

    public EmptyDataView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public EmptyDataView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.view_empty_data, this, true);

        titleTxt = findViewById(R.id.TextView_title);
    }

    /**
     * 设置标题提示文本
     *
     * @param title
     */
    public void setTitleTxt(String title) {
        // Passing null makes the TextView show empty text.
        titleTxt.setText(title);
    }
}

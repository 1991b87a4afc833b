/*
 * A TextView subclass that stores a duration and an interval through two setters, with the two
 * standard constructors.
 */
package com.meldetor.danmu.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 公告文字
 */
public class TextViewAd extends TextView {
    private int mDuration;
    private int mInterval;

    public TextViewAd(Context context) {
        super(context);
    }

    /**
     * This two-argument form is the one the framework uses when the view is inflated from an XML
     * layout.
     */
    public TextViewAd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }
}

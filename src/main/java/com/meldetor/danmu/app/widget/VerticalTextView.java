/*
 * Shows a string vertically by adding one TextView per character to a vertical LinearLayout.
 * setText rebuilds the children at once, using the color and size set beforehand.
 */
package com.meldetor.danmu.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldetor.danmu.R;

/**
 * description： 垂直TextView
 */

public class VerticalTextView extends LinearLayout {

    private String text;
    private int color = getResources().getColor(R.color.colorWhiteF5);
    /**
     * Size in sp; zero or less leaves each TextView at its default size.
     */
    private int size;
    private Context context;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;
    }

    public VerticalTextView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;
    }

    public void setText(String text){
        this.text = text;
        addText();
    }

    /**
     * Clears the old characters first, so setText replaces rather than appends, and null leaves
     * the layout empty; for "ab", "a" is stacked above "b".
     */
    private void addText(){
        removeAllViews();
        if (null != text){
            char[] chars = text.toCharArray();
            for(int i=0;i<chars.length;i++) {
                System.out.println("什么情况------"+text);
                TextView textView = new TextView(context);
                textView.setTextColor(color);
                textView.setText(text.substring(i, i+1));
                if(size>0){
                    textView.setTextSize(size);
                }
                addView(textView);
            }

        }
    }

    /**
     * Restyles no existing children; the color applies from the next setText call.
     */
    public void setTextColor(int color) {
        this.color = color;
    }

    public void setTextSize(int textSizeSp) {
        this.size = textSizeSp;
    }
}

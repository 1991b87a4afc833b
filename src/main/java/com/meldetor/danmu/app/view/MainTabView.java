/*
 * A tab bar of five views from a fixed layout that keeps one of them selected, tracked by
 * preTabIndex. A tap on a different tab first asks OnTabChangeListener, and the selection moves
 * only on a true answer; with no listener the move always happens. setCurrentItem moves the
 * selection directly, without asking or notifying the listener.
 */
package com.meldetor.danmu.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.meldetor.danmu.R;

public class MainTabView extends LinearLayout {
    private Context mContext;

    private View[] tabs;

    private OnTabChangeListener mListener;

    /**
     * Index of the selected tab, from 0 to 4. It starts at the first tab, which initTabs marks
     * selected.
     */
    private int preTabIndex = 0;

    public MainTabView(Context context) {
        super(context);
        mContext = context;

        init();
    }

    public MainTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        init();
    }

    public MainTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.view_main_tab, this, true);

        initTabs();
    }

    private void initTabs() {
        tabs = new View[5];

        tabs[0] = findViewById(R.id.Tab_all_channel);
        tabs[1] = findViewById(R.id.Tab_hot_preview);
        tabs[2] = findViewById(R.id.Tab_user_footprint);
        tabs[3] = findViewById(R.id.Tab_hot_comment);
        tabs[4] = findViewById(R.id.Tab_user_center);

        int index = 0;
        for (View tab : tabs) {
            // Copied into a final local so that each click handler keeps its own tab index while
            // index keeps changing in the loop.
            final int position = index;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean chose;
                    // The listener is consulted only when switching to another tab; re-tapping the
                    // current tab skips it and just re-selects that tab.
                    if (mListener != null && position != preTabIndex) {
                        chose = mListener.onTabChange(true, position);
                    } else {
                        chose = true;
                    }
                    if (chose) {
                        // The old tab is deselected before the new one is selected, so when
                        // position equals preTabIndex the tab still ends up selected.
                        tabs[preTabIndex].setSelected(false);
                        tabs[position].setSelected(true);
                        preTabIndex = position;
                    }
                }
            });
            index++;
        }
        // Sets the initial selection without calling the listener, which cannot be set yet during
        // construction.
        tabs[preTabIndex].setSelected(true);

    }
    /**
     * index must lie in 0 to 4, or the array access throws; selecting the current tab does
     * nothing.
     */
    public void setCurrentItem(int index) {
        if (index != preTabIndex) {
            tabs[preTabIndex].setSelected(false);
            tabs[index].setSelected(true);
            preTabIndex = index;
        }
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        mListener = listener;
    }

    public interface OnTabChangeListener {
        boolean onTabChange(boolean extra, int position);
    }
}

/*
 * A compound search bar that inflates its own layout and forwards taps on the search area and the
 * message button to one OnActionClickListener. It also holds an unread-message BadgeView that
 * starts hidden and is toggled through setShowBadge. Every constructor funnels into init, so the
 * child views exist as soon as construction ends.
 */
package com.meldetor.danmu.app.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldetor.danmu.R;

/**
 * 搜索框
 */
public class CommonSearchView extends LinearLayout {

    private Context mContext;

    private TextView searchTxt;
    private ImageView msgBtn;
    private BadgeView badgeView;

    /**
     * A single listener slot: a later setOnActionClickListener call replaces the earlier listener,
     * and passing null stops forwarding.
     */
    private OnActionClickListener mListener;

    public CommonSearchView(Context context) {
        super(context);

        mContext = context;
        init();
    }

    public CommonSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        init();
    }

    public CommonSearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CommonSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mContext = context;
        init();
    }

    private void init() {
        // With attachToRoot true the returned view is this layout itself, so lookups on rootView
        // and on this are equivalent.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_common_search, this, true);

        rootView.findViewById(R.id.View_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after construction; taps
                // before then are ignored.
                if (mListener != null) {
                    mListener.onSearchClick();
                }
            }
        });

        msgBtn = rootView.findViewById(R.id.Btn_msg);
        msgBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMsgClick();
                }
            }
        });

        badgeView = findViewById(R.id.BadgeView);
        // The badge starts hidden whatever its XML says, and only setShowBadge reveals it.
        badgeView.setVisibility(GONE);
    }

    /**
     * 显示或隐藏 未读消息提示
     * param show
     */
    public void setShowBadge(boolean show) {
        if (show) {
            badgeView.setVisibility(VISIBLE);
        } else {
            badgeView.setVisibility(GONE);
        }
        // show repeats the visibility change and, when showing, also resizes the badge to a 10 dp
        // square.
        badgeView.show(show);
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        mListener = listener;
    }

    public interface OnActionClickListener {
        void onSearchClick();

        void onMsgClick();
    }
}

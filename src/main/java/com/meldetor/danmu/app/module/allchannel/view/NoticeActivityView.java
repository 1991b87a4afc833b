/*
 * Shows a notice strip made of an icon, a TextViewAd and a ViewFlipper, inflated from
 * view_notice_activity into this layout. updateData builds one page in code for each
 * FloorItemBean, with a one-line title above a one-line subtitle, and puts them into the flipper.
 * Each page's click reports its own item to the NoticeClickListener. That listener is read at
 * click time, so it can be registered before or after the data is set. setIcon and setContentAd
 * update the other two parts on their own.
 */
package com.meldetor.danmu.app.module.allchannel.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.entity.FloorItemBean;
import com.meldetor.danmu.app.util.ScreenUtil;
import com.meldetor.danmu.app.view.TextViewAd;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivityView extends LinearLayout {
    private Context mContext;
    private View rootView;



    private ViewFlipper contentViewFlipper;
    private TextView title;
    private TextView subTitle;
    private ImageView icon;
    private TextViewAd contentAd;


    private List<FloorItemBean> mData = new ArrayList<>();

    public NoticeActivityView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public NoticeActivityView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public NoticeActivityView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NoticeActivityView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }


    private void init() {
        // Attaching to this layout (true) makes the inflated views children of this view, so the
        // findViewById calls below search them.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.view_notice_activity, this, true);

        icon = findViewById(R.id.ImageView_icon);
        contentAd = findViewById(R.id.TextView_content);
        contentAd.setDuration(1000);
        contentAd.setInterval(1000);
        contentViewFlipper = findViewById(R.id.ViewFlipper_content);

    }

    public void setContentAd(String content) {
        // The null check covers a layout that lacks the TextView_content id.
        if (contentAd != null) {
            contentAd.setText(content);
        }
    }

    public void setIcon(String url) {
        // The same drawable is used as the placeholder while loading and as the image when loading
        // fails.
        Glide.with(mContext)
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.common_tip_activity_icon)
                        .error(R.drawable.common_tip_activity_icon))
                .into(icon);
    }

    public void setData(List<FloorItemBean> list) {
        updateData(list);
    }


    public void updateData(List<FloorItemBean> list) {
        // A null or empty list is ignored, so the pages already in the flipper stay and are not
        // cleared.
        if (list == null || list.isEmpty()) {
            return;
        }
        mData.clear();
        mData.addAll(list);

        // Old pages are removed before rebuilding, so repeated calls do not pile up pages.
        contentViewFlipper.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // The final local lets each page's click handler report its own item rather than one
            // shared loop value.
            final FloorItemBean floorItem = list.get(i);
            LinearLayout layout = createView(list.get(i));
            layout.setTag(i);
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onClick(floorItem);
                    }
                }
            });
            contentViewFlipper.addView(layout);
        }
        contentViewFlipper.requestLayout();  
    }

    private LinearLayout createView(FloorItemBean bean) {
        LinearLayout root = new LinearLayout(mContext);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(lllp);

        TextView title = new TextView(mContext);
        LinearLayout.LayoutParams lllpTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        title.setText(bean.getTitle());
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setMaxLines(1);
        // The title is black33 at 12sp and the subtitle below is black99 at 10sp. Both are cut to
        // one line with an ellipsis at the end.
        title.setTextColor(getResources().getColor(R.color.colorBlack33));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setLayoutParams(lllpTitle);
        root.addView(title);


        TextView subTitle = new TextView(mContext);
        subTitle.setText(bean.getSubTitle());
        subTitle.setEllipsize(TextUtils.TruncateAt.END);
        subTitle.setMaxLines(1);
        subTitle.setTextColor(getResources().getColor(R.color.colorBlack99));
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        LinearLayout.LayoutParams lllpSubtitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The top margin of 5dp is converted to pixels by ScreenUtil.dip2px, and the int cast
        // drops any fraction.
        lllpSubtitle.setMargins(0, (int) ScreenUtil.dip2px(mContext, 5), 0, 0);
        subTitle.setLayoutParams(lllpSubtitle);
        root.addView(subTitle);
        return root;
    }

    public interface NoticeClickListener {
        void onClick(FloorItemBean act);
    }

    /**
     * Null until setOnNoticeClickListener is called. Clicks made before then are dropped by the
     * null check in the page handler.
     */
    private NoticeClickListener mListener;

    public void setOnNoticeClickListener(NoticeClickListener listener) {
        mListener = listener;
    }

}

/*
 * Displays hot-preview FloorItemBean rows from its own mData list through an inner adapter. It
 * forwards row taps and subscription-button taps to one OnSubscriptionClickListener. Every
 * constructor calls init, so the list and adapter exist before any update call. updateData
 * replaces the rows, updateAddData appends to them and updateItem changes one row's subscription
 * flag, and each then tells the adapter to redraw.
 */
package com.meldetor.danmu.app.module.hotpreview.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseListView;
import com.meldetor.danmu.app.entity.FloorItemBean;

import java.util.ArrayList;
import java.util.List;

public class HotPreviewHomeListView extends BaseListView<FloorItemBean> implements AdapterView.OnItemClickListener {
    /**
     * The only backing store for the adapter; every method that changes it also notifies the
     * adapter.
     */
    private List<FloorItemBean> mData;
    private MAdapter mAdapter;
    private Context mContext;
    private OnSubscriptionClickListener mListener;

    public HotPreviewHomeListView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public HotPreviewHomeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public HotPreviewHomeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HotPreviewHomeListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    private void init() {
        mData = new ArrayList<>();
        mAdapter = new MAdapter();
        setAdapter(mAdapter);
        setOnItemClickListener(this);
    }

    @Override
    public void updateData(List<FloorItemBean> data) {
        // A null list leaves the current rows in place, while an empty list clears them.
        if (data != null) {
            mData.clear();
            mData.addAll(data);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateAddData(List<FloorItemBean> data) {
        // A null page appends nothing; otherwise the rows are added after the existing ones in
        // order.
        if (data == null) return;
        mData.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    public void updateItem(int position, boolean isSubscribe) {
        // position must be a valid index into mData, or get throws.
        mData.get(position).setIsSubscribe(isSubscribe);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's bean is passed on; the tap is ignored when no listener is set.
        if (mListener != null) mListener.onClick(mData.get(position));
    }

    class MAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they do not follow an item when rows are replaced or
            // appended.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the child views only for new rows; recycled rows reuse the
            // ViewHolder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_hot_preview_home_item, null);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.ImageView_icon);
                holder.playTxt = convertView.findViewById(R.id.TextView_playTime);
                holder.titleTxt = convertView.findViewById(R.id.TextView_title);
                holder.subBtn = convertView.findViewById(R.id.Btn_subscription);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final FloorItemBean data = mData.get(position);
            if (data != null) {
                // The click listener is set on every bind because a recycled view would otherwise
                // keep the position and bean of the row it showed before.
                holder.subBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onSubscription(position, data);
                        }
                    }
                });
                final FloorItemBean.DynamicDataBean dynamicDataBean = data.getDynamicDataBean();
                // Without dynamic data, the button state and play-time text are not set here, so a
                // recycled row keeps the values it showed last.
                if (dynamicDataBean != null) {
                    // A subscribed item shows a selected button with grey text; any other item
                    // shows an unselected button with white text.
                    if (dynamicDataBean.isSubscribe()) {
                        holder.subBtn.setSelected(true);
                        holder.subBtn.setText(R.string.program_has_subscribed);
                        holder.subBtn.setTextColor(getResources().getColor(R.color.colorBlack99));
                    } else {
                        holder.subBtn.setSelected(false);
                        holder.subBtn.setText(R.string.program_not_subscribed);
                        holder.subBtn.setTextColor(getResources().getColor(R.color.colorWhite));
                    }
                    holder.playTxt.setText("播放时间 " + dynamicDataBean.programDynamicStartTime());
                }
                // Glide loads the item image into the icon, also when the view is recycled.
                Glide.with(mContext).load(data.getImage()).into(holder.icon);
                holder.titleTxt.setText(data.getTitle() + "");
            }
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView playTxt;
            TextView titleTxt;
            TextView subBtn;
        }
    }

    public void setOnSubscriptionClickListener(OnSubscriptionClickListener listener) {
        mListener = listener;
    }

    /**
     * The container implements this to handle the subscribe button (with the row position) and
     * taps on the whole row.
     */
    public interface OnSubscriptionClickListener {
        void onSubscription(int position, FloorItemBean bean);

        void onClick(FloorItemBean bean);
    }
}

/*
 * Shows the user's subscriptions in a list whose rows slide open to reveal a cancel button, and
 * reports row taps and cancel taps to an OnSubscriptionClickListener. mData is the single backing
 * list shared by updateData, updateAddData, removeData and the inner adapter, and each change to
 * it is followed by notifyDataSetChanged. Each row's ViewHolder records its current position, and
 * the click handlers look the item up by that position at click time, so recycled rows act on the
 * item they currently show. The swipeLayout field remembers the last opened row, so starting to
 * open a different row closes it.
 */
package com.meldetor.danmu.app.module.footprint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseListView;
import com.meldetor.danmu.app.entity.SubscribeItemBean;
import com.meldetor.danmu.app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订阅列表，左滑露出取消订阅按钮，同一时间只开一行
 */
public class FootprintUserSubscriptionListView extends BaseListView<SubscribeItemBean> {
    private Context mContext;
    private MAdapter mAdapter;
    private List<SubscribeItemBean> mData;

    private SwipeLayout swipeLayout;//最近打开的一行

    private OnSubscriptionClickListener mListener;

    public FootprintUserSubscriptionListView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public FootprintUserSubscriptionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public FootprintUserSubscriptionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    /**
     * Runs from every constructor so that mData and the adapter exist before any update call; all
     * later notifications go through this one adapter.
     */
    private void init() {
        mData = new ArrayList<>();
        mAdapter = new MAdapter();
        setAdapter(mAdapter);
    }

    @Override
    public void updateData(List<SubscribeItemBean> data) {
        // Replaces the list rather than appending to it; a null list empties the view.
        mData.clear();
        if (data != null)
            mData.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateAddData(List<SubscribeItemBean> data) {
        // A null list is ignored with no refresh, unlike updateData, where null clears the list.
        if (data != null) {
            mData.addAll(data);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void removeData(SubscribeItemBean data) {
        // List.remove matches by equals and removes the first match only; if the item is absent
        // the list is unchanged, but the adapter is still notified.
        mData.remove(data);
        mAdapter.notifyDataSetChanged();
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
            // The position doubles as the id, so ids shift when items are inserted or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                // Inflated with a null parent, so the inflater does not apply the layout
                // parameters of the item's root element.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_footprint_user_subscription_item, null);
                holder = new ViewHolder();
                holder.swipe = convertView.findViewById(R.id.swipe);
                holder.cancelBtn = convertView.findViewById(R.id.Btn_cancel);
                holder.itemView = convertView.findViewById(R.id.View_item);
                holder.nameTxt = convertView.findViewById(R.id.TextView_title);
                holder.timeTxt = convertView.findViewById(R.id.TextView_time);

                // Listeners are attached only when a row view is first created, so they capture
                // this holder and stay with it every time the view is reused.
                holder.swipe.setShowMode(SwipeLayout.ShowMode.PullOut);
                holder.swipe.addSwipeListener(new SimpleSwipeListener() {
                    @Override
                    public void onOpen(SwipeLayout layout) {
                        swipeLayout = layout;
                    }

                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                        // Only a different row that is fully open gets closed; the same row, or a
                        // row left part-way open, is left as it is.
                        if (swipeLayout != null && swipeLayout != layout && swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                            swipeLayout.close();
                        }
                    }
                });
                holder.cancelBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // Reads holder.position at click time; getView updates it on every
                            // bind, so a recycled view reports the item it currently shows.
                            mListener.onCancel(mData.get(holder.position));
                        }
                    }
                });
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClick(mData.get(holder.position));
                        }
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The position must be set on both the new-view and recycled paths, because the click
            // listeners created earlier depend on it.
            holder.position = position;
            // Closing without animation on every bind stops a recycled view from appearing open
            // for an item it did not show before.
            holder.swipe.close(false);

            SubscribeItemBean bean = mData.get(position);
            // A null entry leaves whatever text the recycled view last showed; only non-null beans
            // are rebound.
            if (bean != null) {
                holder.nameTxt.setText(StringUtil.format(bean.getName()));
                holder.timeTxt.setText(StringUtil.format(bean.getTime()));
            }
            return convertView;
        }

        class ViewHolder {
            SwipeLayout swipe;
            TextView cancelBtn;
            View itemView;
            TextView nameTxt;
            TextView timeTxt;
            /**
             * Written on every getView and read by the cancel and item click listeners.
             */
            int position;
        }
    }

    /**
     * Passing null turns off both callbacks, since each click handler checks for it.
     */
    public void setOnSubscriptionClickListener(OnSubscriptionClickListener listener) {
        this.mListener = listener;
    }

    public interface OnSubscriptionClickListener {
        void onClick(SubscribeItemBean data);

        void onCancel(SubscribeItemBean data);
    }
}

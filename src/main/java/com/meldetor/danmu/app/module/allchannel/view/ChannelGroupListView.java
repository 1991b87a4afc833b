/*
 * Shows channel groups as a vertical list, where each row has a group title above a
 * ChannelCategoryItemGridView of that group's channels. Callers push data through updateData,
 * which copies it into the shared mData list that the inner MAdapter reads from. getView reuses
 * row views through a ViewHolder stored in the view tag. It also passes the single channel-click
 * listener down to each bound grid. Because the listener is read only when a row is bound, setting
 * it after rows are bound reaches only rows bound later.
 */
package com.meldetor.danmu.app.module.allchannel.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.entity.ChannelBean;
import com.meldetor.danmu.app.entity.ChannelGroupBean;

import java.util.ArrayList;
import java.util.List;

public class ChannelGroupListView extends ListView {
    private Context mContext;

    private MAdapter mAdapter;

    /**
     * Owned by this view: callers' lists are copied into it, so later changes to a caller's list
     * show only after another updateData.
     */
    private List<ChannelGroupBean> mData;
    /**
     * Shared by every row's grid; it stays null until setOnChannelGroupListener is called.
     */
    private ChannelCategoryItemGridView.OnChannelItemListener mListener = null;

    public ChannelGroupListView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ChannelGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ChannelGroupListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChannelGroupListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    /**
     * Every constructor ends here, so the adapter is attached before any data arrives, and
     * getCount is 0 until updateData.
     */
    private void init() {
        mData = new ArrayList<>();
        mAdapter = new MAdapter();
        setAdapter(mAdapter);
    }

    public void updateData(List<ChannelGroupBean> list) {
        // A null list is ignored and the current rows stay; an empty list clears all rows.
        if (list != null) {
            mData.clear();
            mData.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setOnChannelGroupListener(ChannelCategoryItemGridView.OnChannelItemListener mListener) {
        this.mListener = mListener;
    }

    class MAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is the position, so ids change when the list is replaced.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A null view means no recycled row is available, so a row is inflated and its child
            // views are looked up once and cached in the tag.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.view_channel_group_item, null);
                viewHolder = new ViewHolder();
                viewHolder.titleTxt = view.findViewById(R.id.TextView_title);
                viewHolder.channelGridView = view.findViewById(R.id.ChannelCategoryItemGridView);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            ChannelGroupBean bean = mData.get(i);
            // Null entries skip binding, so the returned view is passed back without setting a
            // title or channels.
            if (bean != null) {
                viewHolder.titleTxt.setText(bean.getName());
                List<ChannelBean> channels = bean.getChannels();
                // A group without channels clears the grid, so a recycled row never keeps the
                // channels of its earlier binding.
                if (channels != null && !channels.isEmpty()) {
                    viewHolder.channelGridView.updateView(channels);
                    viewHolder.channelGridView.setOnChannelItemListener(mListener);
                } else {
                    viewHolder.channelGridView.updateView(new ArrayList<ChannelBean>());
                }
            }

            return view;
        }

        class ViewHolder {
            TextView titleTxt;
            ChannelCategoryItemGridView channelGridView;
        }
    }

}

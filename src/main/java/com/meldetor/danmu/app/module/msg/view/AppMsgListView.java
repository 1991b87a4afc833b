/*
 * Shows a list of app messages, each row with an unread marker, title, time and content, and
 * passes row taps to an optional listener. init runs from every constructor. It creates the
 * backing list and the inner adapter, and registers this view as its own item-click listener, so
 * the adapter and onItemClick index the same mData. updateData replaces the list and updateAddData
 * appends to it, and both refresh the adapter so the rows redraw. The listener is set separately
 * through setOnMsgClickListener and may stay null.
 */
package com.meldetor.danmu.app.module.msg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseListView;
import com.meldetor.danmu.app.entity.AppMessageBean;
import com.meldetor.danmu.app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息列表，未读消息标题前显示红点
 */
public class AppMsgListView extends BaseListView<AppMessageBean> implements AdapterView.OnItemClickListener {
    private Context mContext;
    private MAdapter mAdapter;
    /**
     * Owned by this view. The adapter reads it live and keeps no copy of its own, so every change
     * to it has to be followed by notifyDataSetChanged.
     */
    private List<AppMessageBean> mData;

    private OnMsgClickListener mListener;

    public AppMsgListView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public AppMsgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public AppMsgListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        mData = new ArrayList<>();
        mAdapter = new MAdapter();
        setAdapter(mAdapter);
        setOnItemClickListener(this);
    }

    @Override
    public void updateData(List<AppMessageBean> data) {
        // The list is cleared before the add, so a null argument empties it rather than leaving
        // the old rows in place.
        mData.clear();
        if (data != null)
            mData.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateAddData(List<AppMessageBean> data) {
        // Appending null does nothing and triggers no redraw.
        if (data != null) {
            mData.addAll(data);
            mAdapter.notifyDataSetChanged();
        }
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
            // The id is the position itself, so it holds only until the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row inflates the layout once and caches its four views in a
            // ViewHolder tag, and a reused row reads the tag back instead of looking the views up
            // again.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_app_msg_list_item, null);
                holder = new ViewHolder();
                holder.readTip = convertView.findViewById(R.id.View_unread);
                holder.titleTxt = convertView.findViewById(R.id.TextView_title);
                holder.timeTxt = convertView.findViewById(R.id.TextView_time);
                holder.contentTxt = convertView.findViewById(R.id.TextView_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AppMessageBean bean = mData.get(position);
            if (bean != null) {
                // Read messages hide the marker with GONE, which frees its space; unread messages
                // show it.
                holder.readTip.setVisibility(bean.getIsRead() ? GONE : VISIBLE);
                // StringUtil.format turns null fields into empty text rather than passing null to
                // setText.
                holder.titleTxt.setText(StringUtil.format(bean.getTitle()));
                holder.timeTxt.setText(StringUtil.format(bean.getCtime()));
                holder.contentTxt.setText(StringUtil.format(bean.getContent()));
            }
            return convertView;
        }

        class ViewHolder {
            View readTip;
            TextView titleTxt;
            TextView timeTxt;
            TextView contentTxt;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            // The position indexes mData directly, as getItem does, so the listener gets the same
            // bean the row displays.
            mListener.onClick(mData.get(position));
        }
    }

    public void setOnMsgClickListener(OnMsgClickListener listener) {
        this.mListener = listener;
    }

    public interface OnMsgClickListener {
        void onClick(AppMessageBean data);
    }
}

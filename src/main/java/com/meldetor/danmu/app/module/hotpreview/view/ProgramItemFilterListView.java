/*
 * Lists programs as a filter. Each row shows the program name and its start and end times, and a
 * tap hands the position and the ProgramBean to a registered listener. The rows live in mData,
 * which updateData replaces and clearData empties, and both redraw the adapter afterwards. Unlike
 * the channel filter, no selection state is kept.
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
import android.widget.ListView;
import android.widget.TextView;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.entity.ProgramBean;

import java.util.ArrayList;
import java.util.List;

public class ProgramItemFilterListView extends ListView implements AdapterView.OnItemClickListener {
    private List<ProgramBean> mData;
    private MAdapter mAdapter;
    private Context mContext;
    private OnItemFilterClickListener mListener;

    public ProgramItemFilterListView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ProgramItemFilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ProgramItemFilterListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ProgramItemFilterListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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

    public void updateData(List<ProgramBean> list) {
        // A null list leaves the view empty rather than keeping the old rows.
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored when no listener is set.
        if (mListener != null) {
            ProgramBean bean = mData.get(position);
            mListener.onClick(position, bean);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the child views only for new rows; recycled rows reuse the
            // holder from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_program_item_filter_list_item, null);
                holder = new ViewHolder();
                holder.itemView = convertView.findViewById(R.id.ItemView);
                holder.titleTxt = convertView.findViewById(R.id.TextView_title);
                holder.playTime = convertView.findViewById(R.id.TextView_playTime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ProgramBean data = mData.get(position);
            if (data != null) {
                holder.titleTxt.setText("" + data.getPname());
                // A missing time shows as empty, so a start of "20:00" with no end shows as
                // "20:00--".
                holder.playTime.setText("" + (data.getStime() == null ? "" : data.getStime()) + "--" + (data.getEtime() == null ? "" : data.getEtime()));
            }
            return convertView;
        }

        class ViewHolder {
            View itemView;
            TextView titleTxt;
            TextView playTime;
        }
    }

    public void setOnItemFilterClickListener(OnItemFilterClickListener listener) {
        mListener = listener;
    }

    public interface OnItemFilterClickListener {
        void onClick(int position, ProgramBean bean);
    }

    /**
     * Has the same effect as updateData(null).
     */
    public void clearData() {
        mData.clear();
        mAdapter.notifyDataSetChanged();
    }
}

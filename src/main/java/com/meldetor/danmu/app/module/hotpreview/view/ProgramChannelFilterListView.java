/*
 * Lists channels as a single-choice filter. Each ChannelBean's concern flag marks the chosen row,
 * and a tap moves that flag from the previously chosen row to the tapped one. The tap then reports
 * the position and channel id to a listener. preIndex remembers the last chosen row and goes back
 * to 0 whenever updateData loads a new list. Rows show the channel name and its current program,
 * with a highlighted background for the chosen channel.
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
import com.meldetor.danmu.app.entity.ChannelBean;
import com.meldetor.danmu.app.entity.ProgramBean;

import java.util.ArrayList;
import java.util.List;

public class ProgramChannelFilterListView extends ListView implements AdapterView.OnItemClickListener {
    private List<ChannelBean> mData;
    private MAdapter mAdapter;
    private Context mContext;
    private OnChannelFilterClickListener mListener;
    /**
     * Index of the row whose concern flag was last set; after updateData it is taken to be row 0.
     */
    private int preIndex;

    public ProgramChannelFilterListView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ProgramChannelFilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ProgramChannelFilterListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ProgramChannelFilterListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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

    public void updateData(List<ChannelBean> list) {
        // Resets the remembered choice to the first row. The concern flags on the incoming beans
        // are kept as they are.
        preIndex = 0;
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection only moves when a listener is registered.
        if (mListener != null) {
            // The old flag is cleared before the new one is set, so tapping the chosen row again
            // leaves it selected. For example, with preIndex 2, a tap on row 5 clears row 2, sets
            // row 5, reports (5, cid of row 5) and stores 5.
            mData.get(preIndex).setConcern(false);
            mData.get(position).setConcern(true);
            mAdapter.notifyDataSetChanged();
            mListener.onClick(position, mData.get(position).getCid());
            preIndex = position;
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
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_program_channel_filter_list_item, null);
                holder = new ViewHolder();
                holder.itemView = convertView.findViewById(R.id.ItemView);
                holder.titleTxt = convertView.findViewById(R.id.TextView_title);
                holder.playTitle = convertView.findViewById(R.id.TextView_playTitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ChannelBean data = mData.get(position);
            if (data != null) {
                // Concatenating with an empty string turns the name into text before setting it.
                holder.titleTxt.setText("" + data.getCname());
                ProgramBean program = data.getPlayProgrep();
                // A channel without a current program shows no play title.
                if (program != null) {
                    holder.playTitle.setText("" + program.getPname());
                } else {
                    holder.playTitle.setText("");
                }
                // The background is set on every bind so a recycled row matches the current
                // concern flag.
                setItemSelected(data, holder);
            }
            return convertView;
        }

        class ViewHolder {
            View itemView;
            TextView titleTxt;
            TextView playTitle;
        }
    }

    private void setItemSelected(ChannelBean bean, MAdapter.ViewHolder holder) {
        // The chosen channel gets the grey selected background; any other gets the white one.
        if (bean.isConcern()) {
            holder.itemView.setBackgroundResource(R.drawable.common_item_selected_bg2gray);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.common_item_bg2white);
        }
    }

    public void setOnChannelFilterClickListener(OnChannelFilterClickListener listener) {
        mListener = listener;
    }

    public interface OnChannelFilterClickListener {
        void onClick(int position, Integer cid);
    }
}

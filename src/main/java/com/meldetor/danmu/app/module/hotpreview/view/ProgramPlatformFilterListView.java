/*
 * Shows a vertical list of channel groups as a single-choice filter. updateData copies the
 * caller's list into mData and refreshes MAdapter, and getView binds each row's name and picks a
 * selected or normal style from the bean's isSelected flag. A row click moves that flag from the
 * remembered preIndex row to the clicked row and then reports the position to the registered
 * listener. The selection state lives in the beans themselves, so the caller's objects are changed
 * in place, and clicks change nothing until setOnPlatformFilterClickListener has been called.
 */
package com.meldetor.danmu.app.module.hotpreview.view;

import android.content.Context;
import android.graphics.Typeface;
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
import com.meldetor.danmu.app.entity.ChannelGroupBean;

import java.util.ArrayList;
import java.util.List;

public class ProgramPlatformFilterListView extends ListView implements AdapterView.OnItemClickListener {

    /**
     * Kept so the adapter can inflate row layouts; every constructor sets it before init runs.
     */
    private Context mContext;

    public ProgramPlatformFilterListView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ProgramPlatformFilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ProgramPlatformFilterListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ProgramPlatformFilterListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    private List<ChannelGroupBean> mData;
    private MAdapter mAdapter;

    /**
     * Called from each constructor, so mData and mAdapter exist before updateData or getView can
     * touch them.
     */
    private void init() {
        mData = new ArrayList<>();
        mAdapter = new MAdapter();
        this.setAdapter(mAdapter);
        setOnItemClickListener(this);//设置item点击事件
    }

    public void updateData(List<ChannelGroupBean> list) {
        // The remembered index moves to the row the new list has selected (the first if none), so
        // the next click clears that row's flag. The flags in the new list are kept as given.
        preIndex = 0;
        mData.clear();
        if (list != null)
            mData.addAll(list);
        for (int i = 0; i < mData.size(); i++)
            if (mData.get(i).isSelected()) preIndex = i;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Starts at 0 and is reset by updateData; onItemClick uses it to find the row to clear, so it
     * must point inside mData whenever a click can arrive.
     */
    private int preIndex;// 记录上一次点击的position

    /**
     * Clears the previous row, marks the clicked one, redraws, notifies the listener and only then
     * records the new index. For example, with row 2 selected, a click on row 5 sets 2 to false, 5
     * to true and preIndex to 5. Clicking the row that is already selected clears and then resets
     * the same bean, so it stays selected.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            mData.get(preIndex).setSelected(false);
            mData.get(position).setSelected(true);
            mAdapter.notifyDataSetChanged();
            mListener.onClick(position);
            preIndex = position;
        }
    }

    /**
     * Both branches set all four properties because rows are recycled; a row styled as selected
     * would otherwise keep that look when bound to an unselected bean.
     */
    private void setItemSelected(ChannelGroupBean bean, ProgramPlatformFilterListView.MAdapter.ViewHolder holder) {
        if (bean.isSelected()) {
            holder.itemView.setBackgroundResource(R.drawable.program_platform_filter_list_item_selected_bg);
            holder.titleTxt.setTextColor(getResources().getColor(R.color.black));
            holder.titleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.viewTip.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.program_platform_filter_list_item_bg);
            holder.titleTxt.setTextColor(getResources().getColor(R.color.colorBlack54));
            holder.titleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.viewTip.setVisibility(View.GONE);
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
            MAdapter.ViewHolder holder = null;
            // A row is inflated only when there is nothing to recycle, and its three child views
            // are cached in a ViewHolder tag so later binds skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_program_platform_filter_list_item, null);
                holder = new ViewHolder();
                holder.itemView = convertView.findViewById(R.id.ItemView);
                holder.titleTxt = convertView.findViewById(R.id.TextView_title);
                holder.viewTip = convertView.findViewById(R.id.View_tip);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ChannelGroupBean bean = mData.get(position);
            if (bean != null) {
                // Appending an empty string makes a null name display as the text null.
                holder.titleTxt.setText(bean.getName() + "");
                setItemSelected(bean, holder);
            }
            return convertView;
        }

        class ViewHolder {

            View itemView;
            TextView titleTxt;
            View viewTip;

        }
    }

    private OnPlatformFilterClickListener mListener;

    /**
     * Receives the clicked row position after the selection has already been moved and redrawn.
     */
    public interface OnPlatformFilterClickListener {
        public void onClick(int position);
    }

    public void setOnPlatformFilterClickListener(OnPlatformFilterClickListener listener) {
        this.mListener = listener;
    }

}

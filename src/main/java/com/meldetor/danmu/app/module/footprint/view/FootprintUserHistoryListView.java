/*
 * Shows a list of ProgramBean rows with an image, a title and a time text. The adapter reads
 * mData, which updateData replaces and updateAddData extends, each followed by a refresh. The list
 * view is its own item click listener, so a row tap gives the tapped position's bean to
 * OnHistoryClickListener.
 */
package com.meldetor.danmu.app.module.footprint.view;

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
import com.meldetor.danmu.app.entity.ProgramBean;

import java.util.ArrayList;
import java.util.List;

public class FootprintUserHistoryListView  extends BaseListView<ProgramBean> implements AdapterView.OnItemClickListener {
    private Context mContext;
    private MAdapter mAdapter;
    /**
     * Created once in init and only changed in place, so the adapter keeps reading the same list.
     */
    private List<ProgramBean> mData;

    private OnHistoryClickListener mListener;

    public FootprintUserHistoryListView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public FootprintUserHistoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public FootprintUserHistoryListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FootprintUserHistoryListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init();
    }

    /**
     * 适用于listview下拉刷新会清掉数据的操作
     */
    @Override
    public void updateData(List<ProgramBean> data){
        // Clears first, so a null list leaves the view empty.
        mData.clear();
        if(data!=null)
            mData.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateAddData(List<ProgramBean> data) {
        // A null list is ignored and no refresh is sent.
        if(data!=null){
            mData.addAll(data);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化
     */
    private void init(){
        mData = new ArrayList<ProgramBean>();
        mAdapter = new MAdapter();
        setAdapter(mAdapter);
        // Taps are handled for the whole list here, so rows need no click listeners of their own.
        setOnItemClickListener(this);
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
            // The row position is used as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;
            if (convertView == null) {
                // Rows are inflated with no parent. Recycled views reuse the ViewHolder stored in
                // their tag.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_footprint_user_history_item, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = convertView.findViewById(R.id.ImageView_icon);
                viewHolder.titleTxt = convertView.findViewById(R.id.TextView_title);
                viewHolder.showTimeTxt = convertView.findViewById(R.id.TextView_showTime);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ProgramBean bean = mData.get(position);
            // A null bean binds nothing, so a recycled row keeps its earlier content.
            if(bean!=null){
                Glide.with(mContext)
                        .load(bean.getImage())
                        .into(viewHolder.icon);

                // Appending an empty string turns the value into text, and a null name shows as
                // the text "null".
                viewHolder.titleTxt.setText(bean.getPname()+"");
                // The time value is shown as it converts to text, with no formatting.
                viewHolder.showTimeTxt.setText(bean.getCtime()+"");
            }

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView titleTxt;
            TextView showTimeTxt;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mListener !=null) {
            // Uses the position from the AdapterView directly as an index into mData.
            mListener.onClick(mData.get(position));
        }
    }

    public void setOnHistoryClickListener(OnHistoryClickListener listener) {
        // Passing null stops taps from being forwarded.
        this.mListener = listener;
    }

    public interface OnHistoryClickListener {
        void onClick(ProgramBean data);
    }
}

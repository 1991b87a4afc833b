/*
 * Lists managed rooms in a ListView, each row showing an image, the name, the hot number and the
 * getStopSpeakNum value. The rooms live in a private list that the adapter reads by position, and
 * updateData replaces that list. The view registers itself as its own item-click listener, so a
 * tapped row's position maps back to its ManageRoomBean, which is passed to the
 * OnRoomClickListener. Rows are recycled through convertView, with a holder stored as the view's
 * tag.
 */
package com.meldetor.danmu.app.module.room.view;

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
import com.meldetor.danmu.app.entity.ManageRoomBean;

import java.util.ArrayList;
import java.util.List;

public class RoomManageListView extends BaseListView<ManageRoomBean> implements AdapterView.OnItemClickListener{
    private Context mContext;

    private MAdapter mAdapter;
    private List<ManageRoomBean> mData;

    private OnRoomClickListener mListener;

    public RoomManageListView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public RoomManageListView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.mContext = context;
        init();
    }

    public RoomManageListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        this.mContext = context;
        init();
    }

    /**
     * The four-argument super constructor exists only from API 21, hence the annotation; the other
     * constructors work on any level.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RoomManageListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context,attrs,defStyleAttr,defStyleRes);
        this.mContext = context;
        init();
    }


    @Override
    public void updateData(List<ManageRoomBean> data) {
        // The list is cleared before the null check, so updateData(null) empties the screen
        // instead of keeping the old rooms.
        mData.clear();
        if(data != null) {
            mData.addAll(data);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The body is empty, so rooms passed here are never shown.
     */
    @Override
    public void updateAddData(List<ManageRoomBean> data) {

    }

    /**
     * Must run before updateData, because it creates mData; it also makes this view its own
     * item-click listener.
     */
    private void init(){
        mData = new ArrayList<>();
        mAdapter = new MAdapter();
        setAdapter(mAdapter);
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mData directly, matching getItem and getItemId, which also use the raw
        // position.
        if (mListener != null) {
            mListener.onClick(mData.get(position));
        }
    }

    public void setOnRoomClickListener(OnRoomClickListener listener){
        this.mListener = listener;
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
            // Ids are simply positions, so the same id can refer to a different room after the
            // list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The first use of a row inflates it and caches its four child views in a holder
            // tagged on the view. A recycled convertView skips findViewById by reading that tag
            // back.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_room_manage_list_item,null);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.ImageView_icon);
                holder.titleTxt = convertView.findViewById(R.id.TextView_title);
                holder.hotNumTxt = convertView.findViewById(R.id.TextView_hotNum);
                holder.stopSpeakNumTxt = convertView.findViewById(R.id.TextView_stopSpeakNum);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ManageRoomBean item = mData.get(position);
            if (item != null) {
                Glide.with(mContext).load(item.getImage()).into(holder.icon);
                holder.titleTxt.setText(item.getName());
                // The number is made into a String and substituted into the format resource: a hot
                // number of 120 fills the resource's argument with "120".
                holder.hotNumTxt.setText(getResources().getString(R.string.room_danmu_hotNum_txt, "" + item.getHotNum()));
                holder.stopSpeakNumTxt.setText(getResources().getString(R.string.room_danmu_stopSpeakNum_txt, "" + item.getStopSpeakNum()));
            }
            return convertView;
        }

        class ViewHolder{
            ImageView icon;
            TextView titleTxt, hotNumTxt, stopSpeakNumTxt;
        }
    }

    public interface OnRoomClickListener{
        void onClick(ManageRoomBean data);
    }
}

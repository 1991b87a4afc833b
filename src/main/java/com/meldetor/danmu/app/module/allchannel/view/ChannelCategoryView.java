/*
 * Vertical four-column RecyclerView grid over a list of ChannelGroupBean. updateData replaces the
 * list and notifies ChannelCategoryAdapter. The adapter inflates the shared channel grid item
 * layout for each cell, and the ViewHolder constructor finds the icon and title views once.
 */
package com.meldetor.danmu.app.module.allchannel.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.entity.ChannelGroupBean;

import java.util.ArrayList;
import java.util.List;

/****************************************
 * 功能说明: 节目分类布局
 ****************************************/
public class ChannelCategoryView extends RecyclerView {
    private Context mContext;
    private ChannelCategoryAdapter mAdapter;
    private List<ChannelGroupBean> mData;

    public ChannelCategoryView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ChannelCategoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ChannelCategoryView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        // Four spans in VERTICAL orientation give four columns per row, filled left to right;
        // counting from 0, position 5 sits in row 1, column 1.
        setLayoutManager(new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false));
        mData = new ArrayList<>();
        mAdapter = new ChannelCategoryAdapter();
        setAdapter(mAdapter);
    }

    public void updateData(List<ChannelGroupBean> list) {
        // A null list is ignored; an empty one clears the grid.
        if (list == null) return;
        mData.clear();
        mData.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    class ChannelCategoryAdapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating against the parent with attachToRoot false keeps the item root's layout_
            // attributes from the XML.
            View itemView = LayoutInflater.from(mContext).inflate(R.layout
                    .view_channel_category_grid_item, parent, false);


            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ChannelGroupBean bean = mData.get(position);

        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView titleTxt;

        public ViewHolder(View itemView) {
            super(itemView);

            // The views are found once per holder, so later binds can reuse them without calling
            // findViewById again.
            icon = itemView.findViewById(R.id.ImageView_icon);

            titleTxt = itemView.findViewById(R.id.TextView_title);
        }
    }

}

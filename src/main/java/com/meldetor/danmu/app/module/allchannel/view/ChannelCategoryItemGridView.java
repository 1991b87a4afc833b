/*
 * Horizontally scrolling two-row grid of ChannelBean cells, built on RecyclerView. The view itself
 * is the click listener for every item view. onBindViewHolder stores each cell's adapter position
 * as its view tag, and onClick turns that tag back into an index into mData for the
 * OnChannelItemListener. updateView replaces the data and notifies the adapter.
 */
package com.meldetor.danmu.app.module.allchannel.view;

import android.content.Context;
import android.graphics.Rect;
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

import com.bumptech.glide.Glide;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.entity.ChannelBean;

import java.util.ArrayList;
import java.util.List;

/****************************************
 * 功能说明: 节目分类 栏目
 ****************************************/
public class ChannelCategoryItemGridView extends RecyclerView implements View.OnClickListener {
    private Context mContext;
    private MAdapter mAdapter;
    private List<ChannelBean> mData;
    private OnChannelItemListener mListener;

    public ChannelCategoryItemGridView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ChannelCategoryItemGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ChannelCategoryItemGridView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        mAdapter = new MAdapter();
        mData = new ArrayList<>();
        setAdapter(mAdapter);
        // Two spans in HORIZONTAL orientation give two rows that fill column by column and scroll
        // sideways; positions 0 and 1 share the first column.
        setLayoutManager(new GridLayoutManager(mContext, 2, GridLayoutManager.HORIZONTAL, false));
        addItemDecoration(new SpaceItemDecoration());

        setOnClickListener(this::onClick);

    }

    public void updateView(List<ChannelBean> list) {
        // Only null is ignored; an empty list clears every cell.
        if (list == null) return;
        mData.clear();
        mData.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // 列表自身被点击时没有位置tag
        if (!(tag instanceof Integer)) return;
        // The tag holds the position from the last bind, and notifyDataSetChanged in updateView
        // rebinds the cells so the tags follow the new list.
        int index = (int) tag;
        if (mListener != null) {
            mListener.onAction(mData.get(index));
        }
    }

    public void setOnChannelItemListener(OnChannelItemListener listener) {
        mListener = listener;
    }

    public interface OnChannelItemListener {
        void onAction(ChannelBean data);
    }

    /**
     * 设置格子间的间距间距
     */
    class SpaceItemDecoration extends ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            // Two-pixel gaps on top, right and bottom; the left offset stays 0, so the first
            // column sits against the start edge.
            outRect.top = 2;
            outRect.right = 2;
            outRect.bottom = 2;
        }
    }

    class MAdapter extends RecyclerView.Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout
                    .view_channel_category_grid_item, parent, false);
            ViewHolder holder = new ViewHolder(itemView);
            holder.icon = itemView.findViewById(R.id.ImageView_icon);

            holder.titleTxt = itemView.findViewById(R.id.TextView_title);
            // Every item view shares the outer view as its listener, so telling items apart
            // depends on the position tag set in onBindViewHolder.
            itemView.setOnClickListener(ChannelCategoryItemGridView.this);

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ChannelBean channelBean = mData.get(position);
            if (channelBean != null) {
                // The tag is set only for a non-null bean, and it is what onClick reads to find
                // the item.
                holder.itemView.setTag(position);
                Glide.with(mContext).load(channelBean.getImage()).into(holder.icon);
                holder.titleTxt.setText(channelBean.getCname() + "");
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }


    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView icon;
        TextView titleTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }
}

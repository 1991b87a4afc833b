/*
 * Shows search results as a vertical list with dividers and reports a tap on a row to one
 * registered listener. updateData refills the shared mData list and refreshes the inner adapter,
 * which reads the same list to bind rows. Each bound row stores its adapter position as a view
 * tag, and the outer onClick uses that tag to fetch the bean from mData again. The bean's type
 * code decides whether the image and title come from a channel bean or a program bean.
 */
package com.meldetor.danmu.app.module.search.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.entity.ChannelBean;
import com.meldetor.danmu.app.entity.ProgramBean;
import com.meldetor.danmu.app.entity.SearchItemBean;
import com.meldetor.danmu.app.module.room.view.RecyclerViewDivider;
import com.meldetor.danmu.app.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索列表
 */

public class SearchResultListView extends RecyclerView implements View.OnClickListener {

    private Context mContext;
    /**
     * Owned by this view. Caller lists are copied into it rather than kept, so a later change to
     * the caller's list does not show until updateData is called again.
     */
    private List<SearchItemBean> mData;
    private MAdapter mAdapter;
    private OnSearchItemClickListener mListener;

    public SearchResultListView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public SearchResultListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public SearchResultListView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    /**
     * Every constructor calls this, so the list, adapter, layout manager and divider exist before
     * any data or listener is set.
     */
    private void init(){
        mData = new ArrayList<>();
        mAdapter = new MAdapter();
        setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.VERTICAL));
        setAdapter(mAdapter);
    }

    /**
     * Clears before adding, so passing null or an empty list leaves an empty list rather than the
     * old results. notifyDataSetChanged then rebinds all rows, since no finer-grained change is
     * tracked.
     */
    public void updateData(List<SearchItemBean> data){
        mData.clear();
        if(data!=null){
            mData.addAll(data);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored when no listener is set. The tag is the position written in
        // onBindViewHolder: tapping the third row gives tag 2, which reads mData.get(2).
        if(mListener!=null){
            int position = (int) view.getTag();
            SearchItemBean itemBean = mData.get(position);
            mListener.onItemClick(itemBean);
        }
    }

    public void setOnSearchItemClickListener(OnSearchItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnSearchItemClickListener {
        void onItemClick(SearchItemBean itemBean);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RoundImageView icon;
        TextView titleTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.RoundImageView_icon);
            titleTxt = itemView.findViewById(R.id.TextView_title);
        }

    }

    class MAdapter extends RecyclerView.Adapter<ViewHolder> {


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row is inflated with attachToRoot false because RecyclerView attaches it itself.
            // The one shared click listener is set once here, when the holder is created, not on
            // every bind.
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_search_result_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            view.setOnClickListener(SearchResultListView.this);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Type 1 uses the channel bean and its Cname, type 2 uses the program bean's Pname,
            // and type 3 uses the program bean's Rname. Any other type, or a null nested bean,
            // sets no image or title here.
            SearchItemBean itemBean = mData.get(position);
            if(itemBean!=null) {
                if (itemBean.getType() == 1) {
                    ChannelBean channelBean = itemBean.getItem2ChannelBean();
                    if (channelBean != null) {
                        Glide.with(mContext).load(channelBean.getImage()).into(holder.icon);
                        // Appending an empty string turns a null name into the text "null" instead
                        // of passing null to setText.
                        holder.titleTxt.setText(channelBean.getCname() + "");
                    }
                } else if (itemBean.getType() == 2) {
                    ProgramBean programBean = itemBean.getItem2ProgramBean();
                    if (programBean != null) {
                        Glide.with(mContext).load(programBean.getImage()).into(holder.icon);
                        holder.titleTxt.setText(programBean.getPname() + "");
                    }
                }else if (itemBean.getType() == 3) {
                    ProgramBean programBean = itemBean.getItem2ProgramBean();
                    if (programBean != null) {
                        Glide.with(mContext).load(programBean.getImage()).into(holder.icon);
                        holder.titleTxt.setText(programBean.getRname() + "");
                    }
                }


                // Recycled rows move between positions, so the tag is rewritten on each bind to
                // match the row's current index, which onClick depends on.
                holder.itemView.setTag(position);
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }
}

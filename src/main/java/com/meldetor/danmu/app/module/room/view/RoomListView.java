/*
 * Shows rooms as a two-column vertical grid backed by a private list, which callers replace or
 * extend through updateData and updateAddData. Each constructor runs init, which installs the grid
 * layout, the spacing decoration and the adapter before any data arrives. The adapter binds each
 * room's image, name, hot value and title, and stores the item's position as the row view's tag.
 * The view itself is the click listener for every row: it reads that tag back and hands the
 * matching RoomBean to the registered OnRoomClickListener.
 */
package com.meldetor.danmu.app.module.room.view;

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
import com.bumptech.glide.request.RequestOptions;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseRecyclerView;
import com.meldetor.danmu.app.entity.RoomBean;

import java.util.ArrayList;
import java.util.List;

public class RoomListView extends BaseRecyclerView<RoomBean> implements View.OnClickListener{
    private Context mContext;
    private MAdapter mAdapter;
    private List<RoomBean> mData;
    private OnRoomClickListener mListener;
    public RoomListView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public RoomListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public RoomListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    /**
     * Must run before any update call, because mData and mAdapter are created here and updateData
     * dereferences both without checks.
     */
    private void init(){
        /**
         * orientation:指定排列方式 横向或纵向   LinearLayoutManager.VERTICAL/HORIZONTAL
         * spanCount:设置网格列数或行数   取决于orientation
         * reverse:若为true，则从尾部开始  类似于调用了LinearLayoutManager的setStackFromEnd()
         */
        setLayoutManager(new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false));
        // The decoration gets 15 and 2 columns; the offsets it actually applies are set in
        // getItemOffsets below.
        addItemDecoration(new SpaceItemDecoration(15, 2));
        mData = new ArrayList<>();
        mAdapter = new MAdapter();
        setAdapter(mAdapter);
    }

    @Override
    public void updateData(List<RoomBean> data) {
        // A null list is ignored and the current rooms stay shown. Otherwise the contents are
        // replaced by data's elements, so later changes to the caller's list object don't reach
        // the adapter until another update.
        if (data != null) {
            mData.clear();
            mData.addAll(data);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateAddData(List<RoomBean> data) {
        // Appends after the existing rooms: with 10 shown, adding 6 puts them at positions 10 to
        // 15. A null list changes nothing. notifyDataSetChanged rebinds every row, not only the
        // new ones.
        if (data != null) {
            mData.addAll(data);
            mAdapter.notifyDataSetChanged();
        }
    }



    @Override
    public void onClick(View v) {
        // The tag is the position stored by the last bind, unboxed from Integer. With no listener
        // set, clicks are dropped.
        if(mListener != null){
            mListener.onItemClick(mData.get((int) v.getTag()));
        }
    }

    public interface OnRoomClickListener{
        void onItemClick(RoomBean data);
    }

    public void setOnRoomClickListener(OnRoomClickListener listener){
        this.mListener = listener;
    }

    class MAdapter extends RecyclerView.Adapter<ViewHolder>{
        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_room_list_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            // One shared listener serves all rows, and it is the outer view rather than the
            // holder, so a row's identity travels only through its tag.
            view.setOnClickListener(RoomListView.this);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            RoomBean item = mData.get(position);
            if(item != null){
                // The banner_default drawable is shown in the icon while Glide loads the room
                // image.
                Glide.with(mContext).load(item.getImage()).apply(new RequestOptions().placeholder(R.drawable.banner_default)).into(holder.icon);
                holder.programNameTxt.setText(item.getPname());
                RoomBean.DynamicDataBean dynamicData = item.getDynamicDataBean();
                if(dynamicData != null){
                    holder.programHotTxt.setText(dynamicData.roomDynamicHot());
                } else {
                    // A recycled item must not keep the previous room's hot value.
                    holder.programHotTxt.setText("");
                }
                // Concatenation hands setText a String whatever getRname returns; a null name
                // appears as the text "null".
                holder.titleTxt.setText("" + item.getRname());
                holder.itemView.setTag(position);//用于点击Item回调返回参数
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }


    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView programNameTxt, programHotTxt;
        TextView titleTxt;
        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ImageView_icon);
            programNameTxt = itemView.findViewById(R.id.TextView_programName);
            programHotTxt = itemView.findViewById(R.id.TextView_programHot);
            titleTxt = itemView.findViewById(R.id.TextView_title);
        }
    }

    /**
     * Gives each grid cell a 30px top and 15px bottom offset, and chooses left and right offsets
     * from position % column.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * With the one-argument constructor, position % column equals the position itself for
         * every nonnegative position, so only position 0 counts as the first column.
         */
        private static final int DEFAULT_COLUMN = Integer.MAX_VALUE;
        private int space = 0;
        private int column = DEFAULT_COLUMN;
        public SpaceItemDecoration(int space) {
            this(space, DEFAULT_COLUMN);
        }
        public SpaceItemDecoration(int space, int column) {
            this.space = space;
            this.column = column;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = space;

            int position = parent.getChildLayoutPosition(view);
            parent.getChildCount();
            outRect.top = 30;
            outRect.bottom = 15;
            outRect.left = 0;
            // Traced with column 2. Position 4 gives 4 % 2 = 0, so this check sets right to 30 and
            // the next one sets left to 30. Position 5 gives 1, which equals column - 1, so left
            // stays 0 and the last check sets right to 30.
            if(position % column != column - 1){
                outRect.right = 30;
            }
            if (position % column == 0) {
                outRect.left = 30;
            }
            if (position % column == 1) {
                outRect.right = 30;
            }
        }

        boolean isFirstRow(int position) {
            return position < column;
        }

        /**
         * With count 6 and column 2, positions 4 and 5 give 2 and 1, both at most 2, so they
         * return true; position 3 gives 3 and returns false.
         */
        boolean isLastRow(int position, int count) {
            return count - position <= column;
        }
        boolean isFirstColumn(int position) {
            return position % column == 0;
        }

        /**
         * Shifts back by one. With column 2, position 1 gives 0 % 2 == 0, which is true. Position
         * 0 gives -1 % 2, which Java evaluates to -1, so it returns false.
         */
        boolean isSecondColumn(int position) {
            return isFirstColumn(position - 1);
        }

        boolean isEndColumn(int position) {
            return isFirstColumn(position + 1);
        }

        /**
         * Looks two positions ahead through isEndColumn: with column 3, position 1 is true because
         * 3 % 3 == 0.
         */
        boolean isNearEndColumn(int position) {
            return isEndColumn(position + 1);
        }
    }
}

/*
 * Shows rooms as a vertical list and reports which room was tapped. The view keeps its own copy of
 * the rooms. updateData replaces that copy, updateAddData appends to it, and both redraw the whole
 * list. The adapter binds each room's image, name and online count, and tags each row with its
 * position. Every row's click goes to this view's onClick, which looks that position up in the
 * copy and passes the room to the listener set through setOnRoomClickListener.
 */
package com.meldetor.danmu.app.module.room.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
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
import com.meldetor.danmu.app.entity.RoomDynamicDataBean;

import java.util.ArrayList;
import java.util.List;

public class Room2BarrageRoomListView extends BaseRecyclerView<RoomBean> implements View.OnClickListener {
    private Context mContext;

    private MAdapter mAdapter;

    /**
     * Backing list for the adapter. Callers' rooms are copied in with addAll, so later changes to
     * a caller's list do not reach the rows until the next update call.
     */
    private List<RoomBean> mData;

    private OnRoomClickListener mListener;

    public Room2BarrageRoomListView(Context context) {
        super(context);
        this.mContext = context;

        init();
    }

    public Room2BarrageRoomListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        init();
    }

    public Room2BarrageRoomListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        init();
    }

    /**
     * Builds the vertical layout, the list and the adapter; each constructor calls this before any
     * update can run.
     */
    private void init() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(linearLayoutManager);

        mData = new ArrayList<>();
        mAdapter = new MAdapter();
        setAdapter(mAdapter);
    }

    @Override
    public void updateData(List<RoomBean> roomBeanList) {
        // A null list is ignored and the current rows stay, whereas an empty list clears every
        // row.
        if (roomBeanList != null) {
            mData.clear();
            mData.addAll(roomBeanList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateAddData(List<RoomBean> roomBeanList) {
        // Appends after the existing rooms, so positions of earlier rows do not change; a null
        // list is ignored.
        if (roomBeanList != null) {
            mData.addAll(roomBeanList);
            mAdapter.notifyDataSetChanged();
        }
    }

    class MAdapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(mContext).inflate(R.layout.view_room_2_barrage_room_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(root);

            // One listener serves all rows; it tells them apart only by the tag set in
            // onBindViewHolder.
            root.setOnClickListener(Room2BarrageRoomListView.this);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            RoomBean roomBean = mData.get(i);
            if (roomBean != null) {
                // The banner_default placeholder is shown while the room's background image loads.
                Glide.with(mContext).load(roomBean.getBackground()).apply(new RequestOptions().placeholder(R.drawable.banner_default)).into(viewHolder.icon);
                // Appending "" turns a null name into the text "null" instead of passing null to
                // setText.
                viewHolder.titleTxt.setText(roomBean.getRname() + "");
                RoomDynamicDataBean roomDynamicDataBean = RoomDynamicDataBean.parse2Json(roomBean.getDynamicData());
                // When parse2Json returns null, the count is blanked, so a recycled row does not
                // keep another room's count.
                viewHolder.programHotTxt.setText(roomDynamicDataBean != null ? roomDynamicDataBean.getRoomDynamicOnlineCount() : "");

                // onClick reads this position back. Each bind refreshes it, and
                // notifyDataSetChanged triggers a bind after each data change.
                viewHolder.itemView.setTag(i);
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        TextView titleTxt;

        TextView programNameTxt;

        TextView programHotTxt;

        public ViewHolder(View root) {
            super(root);

            icon = root.findViewById(R.id.ImageView_icon);
            programHotTxt = root.findViewById(R.id.TextView_programHot);
            titleTxt = root.findViewById(R.id.TextView_title);
        }
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            // The tag holds the position as a boxed Integer, so the cast unboxes it; without a
            // listener the click is ignored.
            int position = (int) view.getTag();
            mListener.onItemClick(mData.get(position));
        }
    }

    public interface OnRoomClickListener {
        void onItemClick(RoomBean roomBean);
    }

    public void setOnRoomClickListener(OnRoomClickListener roomClickListener) {
        this.mListener = roomClickListener;
    }
}

/*
 * Shows a horizontally scrolling row of props and tracks one selected item by its index in mData.
 * updateData replaces the items and moves the selection back to the first one. A tap on a row
 * moves the selection, rebinds every row so only the selected one carries the highlight
 * background, and passes the position to the OnItemClickListener. getSelected returns the prop at
 * the selected index, or null when that index is outside the list. Each row holder keeps the click
 * listener that was set when the holder was created.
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
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.entity.PropBean;
import com.meldetor.danmu.app.util.ColorUtil;
import com.meldetor.danmu.app.view.TriangleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间礼物列表
 */
public class RoomGift2HorizontalScreenRecyclerView extends RecyclerView implements View.OnClickListener {
	
	private final String TAG = RoomGift2HorizontalScreenRecyclerView.class.getSimpleName();
	private Context mContext;
	private List<PropBean> mData;
	private MAdapter mAdapter;
	/**
	 * Index into mData of the selected prop. It is 0 after every updateData call, so the first
	 * item starts highlighted. With an empty list, 0 is out of range and getSelected returns null.
	 */
	private int preIndex;
	private OnRoomGiftListener mListener;
	private OnItemClickListener mClickListener;
	
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
	
	public RoomGift2HorizontalScreenRecyclerView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public RoomGift2HorizontalScreenRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public RoomGift2HorizontalScreenRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}
	
	private void init() {
		mData = new ArrayList<>();
		mAdapter = new MAdapter();
		setAdapter(mAdapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		// A single row that scrolls sideways rather than a vertical column.
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		setLayoutManager(layoutManager);
	}
	
	public void updateData(List<PropBean> data) {
		// The selection is reset even when data is null, so a null list keeps the old items but
		// moves the highlight to the first one.
		preIndex = 0;
		if (data != null) {
			mData.clear();
			mData.addAll(data);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View view) {
	
	}
	
	public PropBean getSelected() {
		// 列表为空时没有选中项
		if (preIndex < 0 || preIndex >= mData.size()) {
			return null;
		}
		PropBean result = mData.get(preIndex);
		if (result == null) {
			return null;
		}
		return result;
	}
	
	
	class MAdapter extends RecyclerView.Adapter<ViewHolder> {
		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_room_gift_2_horizontal_screen_list_item, parent, false);
			// The holder copies mClickListener now, so a listener set after rows exist reaches
			// only holders created later.
			ViewHolder viewHolder = new ViewHolder(rootView, mClickListener);
			viewHolder.icon = rootView.findViewById(R.id.ImageView_icon);
			viewHolder.nameTxt = rootView.findViewById(R.id.TextView_name);
			viewHolder.boneTxt = rootView.findViewById(R.id.TextView_bone);
			viewHolder.triangleView = rootView.findViewById(R.id.TriangleView);
			return viewHolder;
		}
		
		@Override
		public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
			PropBean bean = mData.get(position);
			if (bean != null) {
				holder.itemView.setTag(position);
				Glide.with(mContext).load(bean.getImage()).into(holder.icon);
				holder.nameTxt.setText(bean.getName());
				// Visibility is set in both branches because holders are recycled and may still
				// show an earlier prop's stripe.
				if (bean.getColor() != null) {
					holder.triangleView.setColor(ColorUtil.parseColor(bean.getColor()));
					holder.triangleView.setVisibility(VISIBLE);
				} else {
					holder.triangleView.setVisibility(GONE);
				}
				// Bone wins when it is non-null and not "0" after trimming; otherwise dog food is
				// used when it is non-null and not exactly "0". Example: bone " 0 " and dog food
				// "5" gives "5狗粮"; both null gives "0".
				if (bean.getBone() != null && !"0".equals(bean.getBone().trim())) {
					holder.boneTxt.setText(bean.getBone() + "骨头");
				} else if (bean.getDogFood() != null && !"0".equals(bean.getDogFood())) {
					holder.boneTxt.setText(bean.getDogFood() + "狗粮");
				} else {
					holder.boneTxt.setText("0");
				}
				// Both branches set the background so a recycled row cannot keep an old highlight.
				if (position == preIndex) {
					holder.itemView.setBackground(getResources().getDrawable(R.drawable.room_gift_list_item_selected_bg));
				} else {
					holder.itemView.setBackground(null);
				}
			}
		}
		
		@Override
		public int getItemCount() {
			return mData.size();
		}
	}
	
	class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		
		View rootView;
		ImageView icon;
		TextView nameTxt;
		TextView boneTxt;
		TriangleView triangleView;
		
		private OnItemClickListener mListener;
		
		public ViewHolder(@NonNull View itemView, OnItemClickListener clickListener) {
			super(itemView);
			rootView = itemView;
			mListener = clickListener;
			itemView.setOnClickListener(this::onClick);
		}
		
		@Override
		public void onClick(View view) {
			// 更新点击Item
			int index = getAdapterPosition();
			// A tap before the list has re-laid out after the last refresh has no position.
			if (index == NO_POSITION) {
				return;
			}
			// The tapped row becomes the selection before the rebind, so the next onBindViewHolder
			// pass highlights it.
			preIndex = index;
			PropBean bean = mData.get(index);
			// A full rebind is needed so the previously selected row also loses its highlight.
			mAdapter.notifyDataSetChanged();
			preIndex = index;
			if (mListener != null) {
				mListener.onItemClick(view, index);
			}
		}
	}
	
	public interface OnRoomGiftListener {
		void onItemClick(String propId);
		
		void onPageChanged(int currentPage);
	}
	
	public void setOnItemClickListener(OnItemClickListener clickListener) {
		mClickListener = clickListener;
	}
	
	public void setOnRoomGiftListener(OnRoomGiftListener listener) {
		mListener = listener;
	}
	
}

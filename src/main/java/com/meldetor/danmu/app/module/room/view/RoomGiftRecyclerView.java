/*
 * Shows props in a paged grid whose pages scroll sideways, with PagingScrollHelper snapping the
 * view one page at a time. A tap on an item selects it by the position stored in its view tag,
 * rebinds every row to move the highlight, and reports the prop. A page change is reported only
 * when the new page index differs from the last one. Both kinds of event go to the
 * OnRoomGiftListener.
 */
package com.meldetor.danmu.app.module.room.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.entity.PropBean;
import com.meldetor.danmu.app.util.ColorUtil;
import com.zhuguohui.horizontalpage.view.HorizontalPageLayoutManager;
import com.zhuguohui.horizontalpage.view.PagingItemDecoration;
import com.zhuguohui.horizontalpage.view.PagingScrollHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间礼物列表
 */
public class RoomGiftRecyclerView extends RecyclerView implements View.OnClickListener, PagingScrollHelper.onPageChangeListener {
	
	private final String TAG = RoomGiftRecyclerView.class.getSimpleName();
	private Context mContext;
	private List<PropBean> mData;
	private MAdapter mAdapter;
	/**
	 * Index into mData of the selected prop. It is reset to 0 only when non-null data arrives.
	 */
	private int preIndex;
	private OnRoomGiftListener mListener;
	private PagingScrollHelper scrollHelper = new PagingScrollHelper();
	private HorizontalPageLayoutManager horizontalPageLayoutManager = null;
	private PagingItemDecoration pagingItemDecoration = null;
	
	
	/**
	 * The last page index the scroll helper reported. It starts at 0, so an early report of page 0
	 * is not forwarded.
	 */
	private int page = 0;
	
	public RoomGiftRecyclerView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public RoomGiftRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public RoomGiftRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}
	
	private void init() {
		mData = new ArrayList<>();
		mAdapter = new MAdapter();
		
		setAdapter(mAdapter);
		
		
		// The helper is attached to this list, and the list receives its page callbacks through
		// onPageChange.
		scrollHelper.setUpRecycleView(this);
		scrollHelper.setOnPageChangeListener(this);
		
		setHorizontalScrollBarEnabled(true);
		// Runs after the current message queue is processed and only logs the page count.
		post(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "getPageCount:" + scrollHelper.getPageCount());
			}
		});
		
		
		// 每页 2 行 4 列
		horizontalPageLayoutManager = new HorizontalPageLayoutManager(2, 4);
		pagingItemDecoration =
				new PagingItemDecoration(mContext, horizontalPageLayoutManager);
		
		//设置分页的Layout
		setLayoutManager(horizontalPageLayoutManager);
		//和RecyclerView进行关联
		scrollHelper.updateLayoutManger();
		scrollHelper.scrollToPosition(0);
		
	}
	
	/**
	 * A null list changes nothing, not even the selection.
	 */
	public void updateData(List<PropBean> data) {
		if (data != null) {
			preIndex = 0;
			mData.clear();
			mData.addAll(data);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View view) {
		// The tag holds the position from the row's last bind.
		int index = (int) view.getTag();
		preIndex = index;
		PropBean bean = mData.get(index);
		// Rebinds all rows so only the new selection is highlighted.
		mAdapter.notifyDataSetChanged();
		if (mListener != null) {
			mListener.onItemClick(bean);
		}
	}
	
	@Override
	public void onPageChange(int index) {
		// Example: page is 0 and the helper reports 1, so the listener gets 1 and page becomes 1.
		// A second report of 1 is not forwarded.
		if (page != index) {
			if (mListener != null) {
				mListener.onPageChanged(index);
			}
		}
		page = index;
	}
	
	public PropBean selected() {
		// Returns the prop at the selected index.
		return mData.get(preIndex);
	}
	
	
	class MAdapter extends RecyclerView.Adapter<ViewHolder> {
		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_room_gift_list_item, parent, false);
			ViewHolder viewHolder = new ViewHolder(rootView);
			viewHolder.icon = rootView.findViewById(R.id.ImageView_icon);
			viewHolder.nameTxt = rootView.findViewById(R.id.TextView_name);
			viewHolder.boneTxt = rootView.findViewById(R.id.TextView_bone);
			viewHolder.triangleView = rootView.findViewById(R.id.TriangleView);
			// Every row's click is handled by the list's own onClick.
			rootView.setOnClickListener(RoomGiftRecyclerView.this);
			return viewHolder;
		}
		
		@Override
		public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
			PropBean bean = mData.get(position);
			if (bean != null) {
				Glide.with(mContext).load(bean.getImage()).into(holder.icon);
				holder.nameTxt.setText(bean.getName());
				// The position is stored for onClick. The next statement casts the triangle's
				// background to GradientDrawable and sets it to the prop's parsed color.
				holder.itemView.setTag(position);
				((GradientDrawable) holder.triangleView.getBackground()).setColor(
						ColorUtil.parseColor(bean.getColor()));
				
				// Same price rule as the landscape list: a nonzero trimmed bone count is used
				// first, then dog food that is not exactly "0", and otherwise "0".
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
				}else{
					holder.itemView.setBackground(null);
				}
			}
		}
		
		@Override
		public int getItemCount() {
			return mData.size();
		}
	}
	
	class ViewHolder extends RecyclerView.ViewHolder {
		
		ImageView icon;
		TextView nameTxt;
		TextView boneTxt;
		/**
		 * Here the triangle is an ImageView whose background drawable is recolored on each bind.
		 */
		ImageView triangleView;
		
		public ViewHolder(@NonNull View itemView) {
			super(itemView);
		}
	}
	
	public interface OnRoomGiftListener {
		void onItemClick(PropBean prop);
		
		void onPageChanged(int pageIndex);
	}
	
	/**
	 * Receives both item taps and page changes.
	 */
	public void setOnRoomGiftListener(OnRoomGiftListener listener) {
		mListener = listener;
	}
	
}

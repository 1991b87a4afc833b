/*
 * A landscape gift panel that shows the bone and food balance, a tab strip, a pager and a send
 * button. setGiftView rebuilds one tab and one RoomGift2HorizontalScreenRecyclerView page for each
 * group, in the same order, so tab i, page i and mListView entry i all refer to the same group.
 * The send button takes the pager's current page, asks that page for its selected prop and hands
 * the prop to the OnActionClickListener. updateGiftData pushes a single prop list to every
 * existing page.
 */
package com.meldetor.danmu.app.module.room.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.entity.PropBean;
import com.meldetor.danmu.app.entity.PropGroupBean;
import com.meldetor.danmu.app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间横屏礼物面板
 */
public class RoomGift2HorizontalScreenView extends LinearLayout {
	
	private Context mContext;
	private TextView boneTxt;
	private TextView foodTxt;
	private TabLayout mTabLayout;
	private ViewPager mViewPager;
	private TextView sendBtn;
	
	/**
	 * The groups from the last setGiftView call; each call clears and refills this list.
	 */
	private List<PropGroupBean> propGroups;
	
	/* 道具分类 与 道具列表 */
	private List<TabLayout.Tab> mTabTitle;
	/**
	 * One page per group, in the same order as the tabs; the pager adapter reads its pages from
	 * this list.
	 */
	private List<RoomGift2HorizontalScreenRecyclerView> mListView;
	
	private OnActionClickListener mListener;
	
	
	public RoomGift2HorizontalScreenView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public RoomGift2HorizontalScreenView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public RoomGift2HorizontalScreenView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}
	
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public RoomGift2HorizontalScreenView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mContext = context;
		init();
	}
	
	private void init() {
		LayoutInflater.from(mContext)
				.inflate(R.layout.view_room_gift_2_horizontal_screen, this);
		foodTxt = this.findViewById(R.id.TextView_food);
		boneTxt = this.findViewById(R.id.TextView_bone);
		mTabLayout = this.findViewById(R.id.MTabLayout);
		mTabTitle = new ArrayList<>();
		mListView = new ArrayList<>();
		mViewPager = this.findViewById(R.id.MViewPager);
		sendBtn = this.findViewById(R.id.Btn_send);
		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 发送点击
				// Without pages there is nothing to send.
				if (mListView.isEmpty()) {
					return;
				}
				// The current pager index is valid here because the adapter's page count is
				// mListView.size().
				RoomGift2HorizontalScreenRecyclerView listView = mListView.get(mViewPager.getCurrentItem());
				PropBean bean = listView.getSelected();
				// Nothing is sent when no prop is selected, for example on a page with no items.
				if (mListener != null && bean != null) {
					mListener.onSend(bean);
				}
			}
		});
		propGroups = new ArrayList<>();
	}
	
	public void updateBoneFood(String bone, String food) {
		boneTxt.setText(StringUtil.format2Int(bone));
		foodTxt.setText(StringUtil.format2Int(food));
	}
	
	/**
	 * Every page gets the same list, which replaces its own group's items and resets its selection
	 * to the first item.
	 */
	public void updateGiftData(List<PropBean> props) {
		for (int i = 0; i < mListView.size(); i++) {
			mListView.get(i).updateData(props);
		}
	}
	
	
	public void setGiftView(List<PropGroupBean> groups) {
		// All old state is dropped before the new groups are read, so calling this twice does not
		// duplicate tabs or pages.
		propGroups.clear();
		mTabTitle.clear();
		mListView.clear();
		mTabLayout.removeAllTabs();
		// Old page views are removed from the pager directly.
		mViewPager.removeAllViews();
		// Null and empty input both leave the panel with no tabs and no pages.
		if (groups == null || groups.isEmpty()) {
			// The old adapter would otherwise count no pages without being told.
			mViewPager.setAdapter(null);
			return;
		}
		propGroups.addAll(groups);
		updateTabLayout();
	}
	
	private void updateTabLayout() {
		for (PropGroupBean group : propGroups) {
			// A group with no name gets the fallback label "1".
			TabLayout.Tab tab = mTabLayout.newTab().setText(group.getName() != null ? group.getName() : "1");
			mTabTitle.add(tab);
			mTabLayout.addTab(tab);
			// A fresh page view is built for each group rather than reusing an old one.
			RoomGift2HorizontalScreenRecyclerView listView =
					new RoomGift2HorizontalScreenRecyclerView(mContext);
			// A null prop list leaves this new page empty, because updateData ignores null.
			listView.updateData(group.getProps());
			mListView.add(listView);
		}
		updateViewPagerAndTabLayout();
	}
	
	private void updateViewPagerAndTabLayout() {
		// Tabs and pages are linked both ways: selecting a tab moves the pager here, and the
		// page-change listener added below moves the tab. Those of an earlier call are removed.
		mTabLayout.clearOnTabSelectedListeners();
		mViewPager.clearOnPageChangeListeners();
		mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(@NonNull TabLayout.Tab tab) {
				mViewPager.setCurrentItem(tab.getPosition());
			}
			
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}
			
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		// A new adapter is set on every rebuild, so its page count matches the new mListView.
		mViewPager.setAdapter(new PagerAdapter() {
			
			@Override
			public int getCount() {
				return mListView.size();
			}
			
			@Override
			public Object instantiateItem(@NonNull ViewGroup container, int position) {
				// The container is this pager, so the page view is added to it directly; the view
				// itself serves as the page key.
				mViewPager.addView(mListView.get(position));
				return mListView.get(position);
			}
			
			@Override
			public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
				// The page object itself, since setAdapter calls this on the old adapter after
				// mListView has been refilled.
				mViewPager.removeView((View) object);
			}
			
			@Override
			public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
				// The page key is the view itself, so a page matches only its own view.
				return view == object;
			}
		});
		// Swiping the pager moves the tab selection, which completes the two-way link with the tab
		// listener above.
		mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
	}
	
	public interface OnActionClickListener {
		boolean onSend(PropBean prop);
	}
	
	/**
	 * Receives the selected prop when the send button is pressed.
	 */
	public void setOnActionClickListener(OnActionClickListener listener) {
		mListener = listener;
	}
}

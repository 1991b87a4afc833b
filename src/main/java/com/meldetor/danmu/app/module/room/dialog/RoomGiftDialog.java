/*
 * Shows a bottom sheet of gift groups as tabs, with one RoomGiftFragment per tab in a ViewPager,
 * the account's two balances, and a send button. initView starts with a single placeholder tab.
 * updateData stores the groups, and each onResume rebuilds the titles, the fragments and a new
 * pager adapter from them. updateView reads the two balances from the global account on DanmuApp.
 * The send button passes the current page's selected item to the listener and does not close the
 * dialog. Groups appear only if updateData is called before a resume; otherwise the placeholder
 * stays.
 */
package com.meldetor.danmu.app.module.room.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.entity.AccountBean;
import com.meldetor.danmu.app.entity.PropBean;
import com.meldetor.danmu.app.entity.PropGroupBean;
import com.meldetor.danmu.app.module.room.fragment.RoomGiftFragment;
import com.meldetor.danmu.app.util.ScreenUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RoomGiftDialog extends DialogFragment {
    private static final String TAG = "RoomGiftDialog";

    private View rootView;
    private Context mContext;

    private XTabLayout mTabLayout;
    private ViewPager mViewPager;
    private MFragmentAdapter mFragmentAdapter;
    private List<String> mTabTitle;
    /**
     * mTabTitle and mFragments run in parallel: the title at index i labels the fragment at index
     * i, and both adapters read these lists directly.
     */
    private List<RoomGiftFragment> mFragments;
    private OnActionClickListener mListener;
    private TextView sendBtn;
    private TextView foodTxt;
    private TextView boneTxt;
    /**
     * Filled by updateData and turned into tabs by updateTabLayout during onResume.
     */
    private List<PropGroupBean> propGroups;
    List<String> tabKeys = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.rootView = LayoutInflater.from(this.mContext).inflate(R.layout.dialog_room_gift, null);
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setDimAmount(0.0f);

        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attr.windowAnimations = R.style.common_bottom_animation;
        window.setAttributes(attr);

        int screenWidth = ScreenUtil.getScreenWidth(mContext); //获取屏幕分辨率宽度
        // A fixed 283 dp height, with the width matching the screen.
        int height = (int) ScreenUtil.dip2px(mContext,283);
        getDialog().getWindow().setLayout(screenWidth, height);

        ViewGroup.LayoutParams layoutParams = this.mTabLayout.getLayoutParams();
        // Sets the tab strip width in proportion to the screen, as 200/375 of its width; for
        // example, 1080 px gives 1080 * 200 / 375 = 576 px, and multiplying before dividing keeps
        // the integer result exact.
        layoutParams.width = screenWidth * 200 / 375;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refreshes the balances and, when groups are stored, rebuilds every tab.
        updateView();
        updateTabLayout();
    }

    private void initView() {
        this.foodTxt = (TextView) findViewById(R.id.TextView_food);
        this.boneTxt = (TextView) findViewById(R.id.TextView_bone);

        this.mTabLayout = (XTabLayout) findViewById(R.id.MTabLayout);
        this.mViewPager = (ViewPager) findViewById(R.id.MViewPager);
        this.mTabTitle = new ArrayList<>();
        this.mFragments = new ArrayList<>();

        // A placeholder tab whose fragment gets no data; it shows until updateData and a resume
        // supply real groups.
        this.mTabTitle.add("通用表情");
        this.mFragments.add(new RoomGiftFragment());
        mFragmentAdapter = new MFragmentAdapter(getChildFragmentManager(),this.mFragments,mTabTitle);//传递fragment数组
        this.mViewPager.setAdapter(mFragmentAdapter);

        this.sendBtn = (TextView) findViewById(R.id.Btn_send);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    // The pager position indexes mFragments directly, which relies on the list
                    // matching the pages the current adapter shows.
                    RoomGiftFragment roomGiftFragment = RoomGiftDialog.this.mFragments.get(mViewPager.getCurrentItem());
                    // Whatever the fragment reports as selected is passed to the listener
                    // unchanged.
                    PropBean propBean = roomGiftFragment.selectedItem();

                    mListener.onSend(propBean);
                }
            }
        });
    }



    // 更新食物和骨头的数量
    public void updateView() {
        // If no account is set, both balance texts keep their previous values.
        AccountBean account = DanmuApp.getInstance().account;

        if(account != null) {
            Log.i(TAG, "------" + account);
            Log.i(TAG, "------" + account.getBone() + "------" + account.getDogFood());
            // The "0.0" pattern gives one decimal and at least one integer digit, so "12.34" shows
            // as "12.3" and "5" as "5.0"; parseDouble throws NumberFormatException on text that is
            // not numeric.
            DecimalFormat priceDF = new DecimalFormat("0.0");
            this.foodTxt.setText(priceDF.format(Double.parseDouble(account.getDogFood())));
            this.boneTxt.setText(priceDF.format(Double.parseDouble(account.getBone())));
        }
    }

    public View findViewById(int id) {
        return getView().findViewById(id);
    }

    /**
     * Copies the entries into an internal list, so later changes to the caller's list have no
     * effect; the argument must be non-null for addAll. The tabs are rebuilt only on the next
     * onResume.
     */
    public void updateData(List<PropGroupBean> propGroups) {

        if(this.propGroups == null){
            this.propGroups = new ArrayList<>();
        }

        this.propGroups.clear();
        this.propGroups.addAll(propGroups);
    }

    private void updateTabLayout(){
        // With no groups stored, the placeholder or the previous tabs stay as they are.
        if(this.propGroups == null || this.propGroups.isEmpty()) {
            return;
        }

        this.mTabTitle.clear();
        this.mFragments.clear();

        for (PropGroupBean group : this.propGroups) {
            this.mTabTitle.add(group.getName());
            tabKeys.add(group.getName());
        }

        // mTabTitle was just filled with one entry per group, so i indexes propGroups and
        // mTabTitle in step.
        for (int i = 0; i < this.mTabTitle.size(); i++) {
            RoomGiftFragment roomGiftFragment = new RoomGiftFragment();
            roomGiftFragment.setData(this.propGroups.get(i));
            mFragments.add(roomGiftFragment);
        }

        updateViewPagerAndTabLayout();
    }


    private void updateViewPagerAndTabLayout() {
        // Selecting a tab moves the pager to the page at the same position.
        this.mTabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });

        // Each rebuild installs a new adapter that reads mFragments and mTabTitle at call time.
        this.mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            // Each fragment gets its own id, so the pager shows the fragments of mFragments and
            // not those an earlier adapter left in the fragment manager under the same position.
            @Override
            public long getItemId(int position) {
                return System.identityHashCode(mFragments.get(position));
            }

            @Override
            public int getCount() {
                // After a rebuild, mTabTitle and mFragments have the same size, so the count is
                // valid for both getItem and getPageTitle.
                return mTabTitle.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return mTabTitle.get(position);
            }
        });

        // Creates the tabs again from the adapter's page titles.
        this.mTabLayout.setupWithViewPager(this.mViewPager);
        // Keeps up to three pages on each side of the current one alive, instead of destroying
        // their views.
        this.mViewPager.setOffscreenPageLimit(3);

        // Swiping between pages moves the tab indicator to match.
        this.mViewPager.addOnPageChangeListener(new XTabLayout.TabLayoutOnPageChangeListener(this.mTabLayout));
    }

    public boolean isShowing() {
        // Returns false when no Dialog exists, such as before it is created.
        if(getDialog() == null)
            return false;
        else
        return getDialog().isShowing();
    }

    public interface OnActionClickListener {
        void onSend(PropBean propBean);
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Used only for the placeholder page. It holds the lists it is given, not copies, so later
     * changes to mFragments and mTabTitle show through it.
     */
    class MFragmentAdapter extends FragmentPagerAdapter {

        private List<RoomGiftFragment> fragments;
        private List<String> titles ;


        /**
         * Starts with empty lists, which the add method fills.
         */
        public MFragmentAdapter(FragmentManager fm) {
            super(fm);
            this.fragments = new ArrayList<RoomGiftFragment>();
            this.titles = new ArrayList<String>();
        }

        public MFragmentAdapter(FragmentManager fm, List<RoomGiftFragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from fragments while getPageTitle indexes titles, so both lists must
            // stay the same length.
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }


        public void add(String title, RoomGiftFragment f){
            this.titles.add(title);
            this.fragments.add(f);
            // Tells the pager that a page was added, so it refreshes its count and pages.
            notifyDataSetChanged();
        }
    }
}

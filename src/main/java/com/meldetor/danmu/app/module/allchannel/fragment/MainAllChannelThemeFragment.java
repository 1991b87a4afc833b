/*
 * Shows a channel's theme page: a rounded-image banner, an activity notice strip and a tab bar
 * whose pages are ProgramThemeFragmentView children. One request to FloorService asks for three
 * floors by key; the reply is sorted by each floor's fkey and handed to one update method per
 * section, while mLoadingView moves between loading, loaded, no-data and network-error states.
 * Until the tab floor arrives the pager holds a single "全部" placeholder page; afterwards it is
 * rebuilt from the parallel lists themeTabTitle and mFragments. Pull-to-refresh and load-more are
 * forwarded to the child for the current tab when one exists, otherwise refresh reloads the
 * floors. setThemeCid must be called before the first request, since its value is sent as the
 * channel id and given to every child.
 */
package com.meldetor.danmu.app.module.allchannel.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.androidkun.xtablayout.XTabLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseFragment;
import com.meldetor.danmu.app.entity.FloorBean;
import com.meldetor.danmu.app.entity.FloorItemBean;
import com.meldetor.danmu.app.module.allchannel.view.NoticeActivityView;
import com.meldetor.danmu.app.module.refresh.BaseRefresh;
import com.meldetor.danmu.app.net.FloorService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.view.EmptyFragmentView;
import com.meldetor.danmu.app.widget.LoadingFrameView;
import com.meldetor.danmu.app.widget.glide.GlideRoundTransform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 频道主题
 *
 */
public class MainAllChannelThemeFragment extends BaseFragment implements BaseRefresh, BGARefreshLayout.BGARefreshLayoutDelegate {
    private final String TAG = MainAllChannelThemeFragment.class.getSimpleName();
    private LoadingFrameView mLoadingView;
    private MainAllChannelThemeFragment instance;
    private BGARefreshLayout mRefreshLayout;
    private BGABanner themeBanner; //主题banner  indexThemeBannerFloor
    //主题通知
    private NoticeActivityView noticeActivityView;  //indexThemeActivityFloor
    //主题tab
    private XTabLayout themeTabTool;
    private ViewPager themeViewPager;
    private List<String> themeTabTitle; //分类标题栏
    private List<ProgramThemeFragmentView> mFragments; //frameLayout容器

    /**
     * Channel id sent with the floor request and passed to each tab's child fragment;
     * String.valueOf turns it into the request parameter.
     */
    private Integer themeCid;

    public void setThemeCid(Integer themeCid) {
        this.themeCid = themeCid;
    }

    /**
     * The inflated root is kept across view recreations, so the views and the loading state are
     * set up only on first inflate, while the refresh delegate is bound on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_main_all_channel_theme, container, false);
            initView();
            mLoadingView.startLoading();
        }
        initRefresh(mRootView);
        return mRootView;
    }

    /**
     * Each time the host activity is created the floors are requested again.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = this;
        initData();
    }

    /**
     * Clearing mRootView makes the next onCreateView inflate and initialise a fresh layout, and
     * the base flags are put back to their first-show values.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mRootView = null;
        isPrepared = false;
        isVisible = false;
        isFirst = true;
    }

    @Override
    protected void initData() {
        getFloors();
    }

    @Override
    protected void initView() {
        // The click handler looks up bannerDatas by position, which works because
        // updateThemeBannerView fills the banner's image list from the same items in the same
        // order.
        themeBanner = findViewById(R.id.ThemeBanner);
        themeBanner.setDelegate(new BGABanner.Delegate() {
            @Override
            public void onBannerItemClick(BGABanner banner, View itemView, @Nullable Object model, int position) {
                FloorItemBean floorItemBean = bannerDatas.get(position);
                if (floorItemBean != null) {
                    FloorItemBean.onAction2Banner(mActivity, floorItemBean);
                }
            }

        });
        themeBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {

            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                // Each banner image is fitted inside its view with rounded corners of 15 and shows
                // the default banner drawable while loading or on error.
                Glide.with(mContext)
                        .load(model)
                        .apply(new RequestOptions()
                                .centerInside()
                                .dontAnimate()
                                .transform(new GlideRoundTransform(mContext, 15.0F))
                                .placeholder(R.drawable.banner_default)
                                .error(R.drawable.banner_default)
                        )
                        .into(itemView);
            }
        });
        noticeActivityView = findViewById(R.id.NoticeActivityView);

        //主题tab
        themeTabTitle = new ArrayList<>();
        mFragments = new ArrayList<>();
        themeTabTool = findViewById(R.id.ThemeTabTool);
        themeViewPager = findViewById(R.id.ThemeViewPager);
        // Placeholder adapter with one "全部" page holding an empty fragment, so the tab bar shows a
        // tab before the floors have loaded.
        themeViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new EmptyFragmentView();
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return "全部";
            }
        });
        themeViewPager.addOnPageChangeListener(new XTabLayout.TabLayoutOnPageChangeListener(themeTabTool));
        themeTabTool.setupWithViewPager(themeViewPager);

        mLoadingView = findViewById(R.id.LoadingFrameView);
        // The retry action on the loading view repeats the whole floor request.
        mLoadingView.setOnLoadingLayoutListener(new LoadingFrameView.OnLoadingLayoutListener() {
            @Override
            public void onReload() {
                getFloors();
            }
        });
    }

    private void initRefresh(View contentView) {
        mRefreshLayout = contentView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(mContext, true));
    }

    /**
     * Delegates to the child page under the current tab if the list reaches that index, otherwise
     * reloads the floors. Example: with three tabs and the second selected, getCurrentItem() is 1,
     * size 3 is not below 2, so mFragments.get(1) handles the refresh; before any tabs load the
     * size is 0 and getFloors runs instead.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        Log.i(TAG, "---onBGARefreshLayoutBeginRefreshing---");
        if (mFragments == null || mFragments.isEmpty() || mFragments.size() < themeViewPager.getCurrentItem() + 1) {
            getFloors();
        } else {
            ProgramThemeFragmentView currentView = mFragments.get(themeViewPager.getCurrentItem());
            currentView.onBGARefreshLayoutBeginRefreshing(refreshLayout);
        }
    }

    /**
     * Uses the same index check as refresh; returning false when no child page exists tells the
     * layout not to enter the loading-more state, otherwise the child's answer is passed back.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        Log.i(TAG, "---onBGARefreshLayoutBeginLoadingMore---");
        if (mFragments == null || mFragments.isEmpty() || mFragments.size() < themeViewPager.getCurrentItem() + 1) {
            return false;
        }

        ProgramThemeFragmentView currentView = mFragments.get(themeViewPager.getCurrentItem());
        return currentView.onBGARefreshLayoutBeginLoadingMore(refreshLayout);
    }

    @Override
    public void endRefreshing() {
        mRefreshLayout.endRefreshing();
    }

    @Override
    public void endLoadingMore() {
        mRefreshLayout.endLoadingMore();
    }

    /**
     * Only the three keys listed are asked for, and the reply is matched back to them by fkey, so
     * any other floor in the reply is ignored.
     */
    private void getFloors() {
        try {
            List<String> floorKey = Arrays.asList(new String[]{
                    "indexThemeBannerFloor",
                    "indexThemeActivityFloor",
                    "indexThemeFloorOfFloor"
            });
            FloorService.getInstance().getChannelFloors(mContext, TAG,
                    String.valueOf(themeCid),
                    floorKey, null, null,
                    new DefaultNetCallback(mContext) {
                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }

                        @Override
                        public void successCallback(int code, String msg, JSONObject res) {
                            // Refreshing is ended first on every success path so the pull
                            // indicator never stays open, whatever the reply contains.
                            super.successCallback(code, msg, res);
                            endRefreshing();
                            if (code == NetManager.Code_Success) {
                                if (res.containsKey("obj")) {
                                    JSONArray arr = res.getJSONArray("obj");
                                    if (arr != null && !arr.isEmpty()) {
                                        // If a key appears more than once in the reply the last
                                        // one wins; a key that is missing stays null and its
                                        // update method returns without touching the section.
                                        FloorBean bannerFloor = null, themeActivityFloor = null, floorOfFloor = null;
                                        List<FloorBean> floors = arr.toJavaList(FloorBean.class);
                                        for (FloorBean floor : floors) {
                                            if (floor == null) continue;
                                            if ("indexThemeBannerFloor".equals(floor.getFkey())) {
                                                bannerFloor = floor;
                                            } else if ("indexThemeActivityFloor".equals(floor.getFkey())) {
                                                themeActivityFloor = floor;
                                            } else if ("indexThemeFloorOfFloor".equals(floor.getFkey())) {
                                                floorOfFloor = floor;
                                            }
                                        }

                                        updateThemeBannerView(bannerFloor);

                                        //活动通知
                                        updateThemeActivityView(themeActivityFloor);

                                        //更新tab程序列表
                                        updateThemeFloorOfFloorView(floorOfFloor);

                                        // The page is marked loaded once the array is non-empty,
                                        // even if none of the three floors matched.
                                        mLoadingView.loaded();
                                    } else {
                                        mLoadingView.notData(null);
                                    }
                                } else {
                                    mLoadingView.notData(null);
                                }
                            } else {
                                // A non-success code shows the server message and the no-data
                                // state.
                                ToastUtil.toast(mContext, msg);
                                mLoadingView.notData(null);
                            }
                        }

                        @Override
                        public void fail() {
                            super.fail();
                            endRefreshing();
                            mLoadingView.netError();
                        }
                    });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
            endRefreshing();
            mLoadingView.netError();
        }
    }

    /**
     * Items currently shown in the banner, indexed by banner position for click handling.
     */
    List<FloorItemBean> bannerDatas = new ArrayList<>();
    /**
     * Each tab item's data value is appended here on every tab rebuild.
     */
    List<String> tabKeys = new ArrayList<>();

    //banner
    private void updateThemeBannerView(FloorBean floorBean) {
        // A null or empty floor leaves the banner and bannerDatas as they were.
        if (floorBean == null) {
            return;
        }
        List<FloorItemBean> datas = floorBean.getItems();
        if (datas == null || datas.isEmpty()) {
            return;
        }
        // bannerDatas is replaced only after the emptiness check, so it always matches what the
        // banner last displayed.
        this.bannerDatas.clear();
        this.bannerDatas.addAll(datas);

        List<String> bgaImages = new ArrayList<>();
        List<String> bgaTips = new ArrayList<>();
        for (FloorItemBean bean : datas) {
            bgaImages.add(bean.getImage());
            bgaTips.add(bean.getTitle());
        }
        themeBanner.setData(bgaImages, bgaTips);
    }

    //indexThemeActivityFloor 活动通知
    private void updateThemeActivityView(FloorBean floorBean) {
        // A null or empty floor keeps whatever notice items were set before.
        if (floorBean == null) {
            return;
        }
        List<FloorItemBean> datas = floorBean.getItems();
        if (datas == null || datas.isEmpty()) {
            return;
        }
        noticeActivityView.setData(datas);
    }

    //indexThemeFloorOfFloor 程序列表
    private void updateThemeFloorOfFloorView(FloorBean floorBean) {
        // A null or empty floor keeps the existing tabs, including the placeholder page.
        if (floorBean == null) {
            return;
        }
        List<FloorItemBean> datas = floorBean.getItems();
        if (datas == null || datas.isEmpty()) {
            return;
        }
        //init title
        themeTabTitle.clear();
        mFragments.clear();
        for (FloorItemBean bean : datas) {
            themeTabTitle.add(bean.getTitle());
            tabKeys.add(bean.getData());
            // Each tab gets a new child built from the item: its data becomes the child's key and
            // the channel id is passed along.
            ProgramThemeFragmentView fragmentView = new ProgramThemeFragmentView();
            fragmentView.setKey(bean.getData());
            fragmentView.setChannelCid(themeCid);
            mFragments.add(fragmentView);
        }
        updateViewPagerAndTabLayout();
    }

    private void updateViewPagerAndTabLayout() {
        // A reload replaces the listeners of the one before.
        themeTabTool.clearOnTabSelectedListeners();
        themeViewPager.clearOnPageChangeListeners();
        themeTabTool.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                themeViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });

        themeTabTool.setupWithViewPager(themeViewPager);

        // getChildFragmentManager throws when the fragment is not attached, so a reply arriving
        // after detach stops here with the old adapter still set.
        if (!isAdded()) {
            return;
        }

        // A new FragmentStatePagerAdapter is installed over the rebuilt lists; getCount comes from
        // the titles and getItem from the fragments, both filled to the same size above.
        themeViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return themeTabTitle.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return themeTabTitle.get(position);
            }
        });
        themeViewPager.addOnPageChangeListener(new XTabLayout.TabLayoutOnPageChangeListener(themeTabTool));

        // The first page is flagged as visible to the user because it is the one on screen after
        // the new adapter is set.
        if (mFragments != null && mFragments.size() > 0) {
            ProgramThemeFragmentView defaultView = mFragments.get(0);
            defaultView.setUserVisibleHint(true);
        }
    }

}

/*
 * Shows the home page for one channel, identified by a cid passed in the launch Intent. onCreate
 * builds the views, then initData fires two requests: one for the channel's info, which sets the
 * nav title and the follow state, and one for its "floors". The floors fill the banner, the notice
 * view and a tabbed ViewPager with one ChannelProgramFragmentView per floor item. Pull-to-refresh
 * and load-more from the shared refresh layout go to the fragment on the current page. The nav
 * bar's right button opens a one-item menu that follows or unfollows the channel.
 */
package com.meldetor.danmu.app.module.allchannel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.androidkun.xtablayout.XTabLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseSwipeBackActivity;
import com.meldetor.danmu.app.entity.ChannelBean;
import com.meldetor.danmu.app.entity.FloorBean;
import com.meldetor.danmu.app.entity.FloorItemBean;
import com.meldetor.danmu.app.module.allchannel.view.ChannelProgramFragmentView;
import com.meldetor.danmu.app.module.allchannel.view.NoticeActivityView;
import com.meldetor.danmu.app.module.refresh.BaseRefresh;
import com.meldetor.danmu.app.net.ChannelService;
import com.meldetor.danmu.app.net.FloorService;
import com.meldetor.danmu.app.net.SubscribeService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.ScreenUtil;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.view.NavView;
import com.meldetor.danmu.app.widget.LoadingFrameView;
import com.meldetor.danmu.app.widget.glide.GlideRoundTransform;
import com.meldetor.danmu.app.window.ListBottomPushMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 鱼塘主页
 */
public class ChannelActivity extends BaseSwipeBackActivity implements BaseRefresh, BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Used as the log tag and passed as the tag argument of every network request made here.
     */
    private final String TAG = ChannelActivity.class.getSimpleName();
    /**
     * Holds this activity once onCreate runs, so each page fragment can be given it as its parent
     * object.
     */
    private ChannelActivity instance;
    // 鱼塘数据
    private static final String KEY_CID_DATA = "KEY_CID_DATA";
    /**
     * Channel id read from the Intent extra; every request and every page fragment uses it.
     */
    private String cid;

    /**
     * Starts as an empty bean in initData and is replaced by the server's copy in getChannelInfo;
     * its concern flag decides the follow menu's label and action.
     */
    private ChannelBean channel;
    // 导航栏
    private NavView mNavView;

    // 刷新控件
    private BGARefreshLayout mRefreshLayout;
    // 滚动条幅
    private BGABanner channelBanner;
    /**
     * Copy of the banner floor's items in display order, so a click position from the banner maps
     * straight to its item.
     */
    List<FloorItemBean> bannerDatas = new ArrayList<>();
    // 活动公告
    private NoticeActivityView noticeActivityView;
    // 列表标题
    private XTabLayout channelTabTool;
    /**
     * Gets each tab's data key appended on every floor rebuild.
     */
    List<String> tabKeys = new ArrayList<>();
    private ViewPager channelViewPager;
    // Fragment墙
    private List<ChannelProgramFragmentView> mFragments;
    // 标题列表
    private List<String> channelTabTitle;

    // 加载布局
    private LoadingFrameView mLoadingView;
    // 底部列表菜单
    private ListBottomPushMenu mChannelMoreMenu;

    /**
     * The views must exist before initData, because the data callbacks and the loading view write
     * into them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        instance = this;
        initView();
        initData();
    }

    @Override
    protected void initView() {
        mNavView = findViewById(R.id.NavView);
        mNavView.setOnNavListener(new NavView.OnNavListener() {
            @Override
            public void onClick(NavView.NavBtnType type) {
                if (type == NavView.NavBtnType.LeftBtnIcon) {
                    finish();
                } else if (type == NavView.NavBtnType.RightBtnIcon) {
                    showChannelMoreMenu();
                }
            }
        });

        initRefresh();

        channelBanner = findViewById(R.id.ChannelBanner);
        // 设置宽高比
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) channelBanner.getLayoutParams();
        layoutParams.width = ScreenUtil.getScreenWidth(mContext);
        // Height is a fixed fraction of the full screen width; for a 1080 px wide screen it is
        // (int)(1080 × 0.50133336) = (int)541.44 = 541 px.
        layoutParams.height = (int) (0.50133336f * layoutParams.width);
        channelBanner.setDelegate(new BGABanner.Delegate() {
            @Override
            public void onBannerItemClick(BGABanner banner, View view, @Nullable Object model, int position) {
                // position indexes bannerDatas, which updateBannerView fills in the same order as
                // the pictures handed to the banner.
                FloorItemBean floorItemBean = bannerDatas.get(position);
                if (floorItemBean != null) {
                    FloorItemBean.onAction2Banner(mActivity, floorItemBean);
                }
            }
        });
        channelBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                // Each banner slot is loaded from the image URL held in its model, with rounded
                // corners. The default banner drawable shows while loading and when the load
                // fails.
                Glide.with(mContext)
                        .load(model)
                        .apply(new RequestOptions()
                                .dontAnimate()
                                .placeholder(R.drawable.banner_default)
                                .error(R.drawable.banner_default)
                                .transform(new GlideRoundTransform(mContext, 15.0f))
                        )
                        .into(itemView);
            }
        });
        noticeActivityView = findViewById(R.id.NoticeActivityView);
        noticeActivityView.setOnNoticeClickListener(new NoticeActivityView.NoticeClickListener() {
            @Override
            public void onClick(FloorItemBean floorItemBean) {
                FloorItemBean.onAction2FloorItem(mActivity, floorItemBean);
            }
        });

        // Both lists are created empty here; updateChannelFloorOfFloorView refills them and the
        // pager adapter reads them.
        channelTabTitle = new ArrayList<>();
        mFragments = new ArrayList<>();
        channelTabTool = findViewById(R.id.ChannelTabTool);
        channelTabTool.setupWithViewPager(channelViewPager);
        channelViewPager = findViewById(R.id.ChannelViewPager);

        mLoadingView = findViewById(R.id.LoadingFrameView);
        // Reloading only requests the floors again; channel info is not fetched a second time.
        mLoadingView.setOnLoadingLayoutListener(new LoadingFrameView.OnLoadingLayoutListener() {
            @Override
            public void onReload() {
                // 重新读取数据
                getFloors();
            }
        });
    }

    /**
     * Without the cid extra the method returns before any request, leaving channel null and the
     * loading view in its starting state. Use toActivity to launch so the extra is always set.
     */
    @Override
    protected void initData() {
        // 获取数据
        if (!getIntent().hasExtra(KEY_CID_DATA)) {
            return;
        }
        // Put in place before the info request so the menu has a bean to read, with its default
        // follow state, before the server reply arrives.
        channel = new ChannelBean();
        cid = getIntent().getStringExtra(KEY_CID_DATA);
        mLoadingView.startLoading();
        // 读取数据
        getChannelInfo();
        // 获取加载楼层
        getFloors();
    }

    /**
     * 初始化刷新控件
     */
    private void initRefresh() {
        mRefreshLayout = findViewById(R.id.refreshLayout);
        // 设置代理
        mRefreshLayout.setDelegate(this);
        // 设置刷新的view
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mContext, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    /**
     * Passes a pull-to-refresh to the fragment on the current page. When no fragments exist yet,
     * or the current index lies beyond the list, it reloads the floors instead. With 3 fragments
     * and current item 3, 3 + 1 > 3 chooses the reload.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        Log.i(TAG, "---onBGARefreshLayoutBeginRefreshing---");
        if (mFragments == null || mFragments.isEmpty()) {
            getFloors();
            return;
        }
        if ((channelViewPager.getCurrentItem() + 1) > mFragments.size()) {
            getFloors();
            return;
        }
        ChannelProgramFragmentView programFragmentView = mFragments.get(channelViewPager.getCurrentItem());
        programFragmentView.onBGARefreshLayoutBeginRefreshing(refreshLayout);
    }

    /**
     * Follows the same routing as refresh, but returns false when there is no matching fragment,
     * so the layout starts no load-more. Otherwise it returns the fragment's own answer.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        Log.i(TAG, "---onBGARefreshLayoutBeginLoadingMore---");
        if (mFragments == null || mFragments.isEmpty()) {
            return false;
        }
        if ((channelViewPager.getCurrentItem() + 1) > mFragments.size()) {
            return false;
        }
        ChannelProgramFragmentView programFragmentView = mFragments.get(channelViewPager.getCurrentItem());
        return programFragmentView.onBGARefreshLayoutBeginLoadingMore(refreshLayout);
    }

    /**
     * Part of BaseRefresh; stops the header animation when this activity is asked to end a
     * refresh.
     */
    @Override
    public void endRefreshing() {
        mRefreshLayout.endRefreshing();
    }

    @Override
    public void endLoadingMore() {
        mRefreshLayout.endLoadingMore();
    }

    /**
     * 获取楼层
     */
    private void getFloors() {
        try {
            FloorService.getInstance().getChannelFloors(
                    mContext, TAG, cid,
                    Arrays.asList(
                            "channerBanner",
                            "channelActivity",
                            "channerFloor"
                    ),
                    null, null,
                    new DefaultNetCallback(mContext) {
                @Override
                public void preRequest() {
                    super.preRequest();
                }

                @Override
                public void successCallback(int code, String msg, JSONObject json) {
                    super.successCallback(code, msg, json);
                    // A failed code, or a reply without "obj", shows the empty state instead of
                    // any content.
                    if (code != NetManager.Code_Success || !json.containsKey("obj")) {
                        mLoadingView.notData(null);
                        return;
                    }
                    JSONArray array = json.getJSONArray("obj");
                    if (array == null || array.isEmpty()) {
                        mLoadingView.notData(null);
                        return;
                    }
                    FloorBean bannerFloor = null;
                    FloorBean activityFloor = null;
                    FloorBean floorOfFloor = null;
                    // If the reply holds two floors with the same fkey, the later one wins. Floors
                    // with any other key are ignored.
                    List<FloorBean> floorBeans = array.toJavaList(FloorBean.class);
                    for (FloorBean floor : floorBeans) {
                        if (floor == null)
                            continue;
                        if ("channerBanner".equals(floor.getFkey())) {
                            bannerFloor = floor;
                        } else if ("channelActivity".equals(floor.getFkey())) {
                            activityFloor = floor;
                        } else if ("channerFloor".equals(floor.getFkey())) {
                            floorOfFloor = floor;
                        }
                    }
                    // 更新滚动条幅
                    updateBannerView(bannerFloor);
                    // 更新活动公告
                    updateNoticeActivityView(activityFloor);
                    // 更新派对楼层楼层控件
                    updateChannelFloorOfFloorView(floorOfFloor);
                    // Reached whenever the array is non-empty, even if none of the three keys
                    // matched.
                    mLoadingView.loaded();
                }

                @Override
                public void fail() {
                    super.fail();
                    mLoadingView.netError();
                }
            });

        } catch (ServiceException ex) {
            ToastUtil.toast(mContext, ex.getMsg());
            mLoadingView.loaded();
        }
    }

    /**
     * 更新滚动条幅
     */
    private void updateBannerView(FloorBean floor) {
        if (floor == null) return;
        List<FloorItemBean> items = floor.getItems();
        if (items == null || items.isEmpty()) return;
        bannerDatas.clear();
        bannerDatas.addAll(items);

        List<String> pics = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (FloorItemBean item : items) {
            pics.add(item.getImage());
            titles.add(item.getTitle());
        }
        channelBanner.setData(pics, titles); // 设置数据源
    }

    /**
     * 更新活动公告
     */
    private void updateNoticeActivityView(FloorBean floor) {
        // An empty or missing floor keeps whatever notices are already shown.
        if (floor == null) return;
        List<FloorItemBean> items = floor.getItems();
        if (items == null || items.isEmpty()) return;
        noticeActivityView.setData(items);
    }

    /**
     * 更新派对楼层控件
     */
    private void updateChannelFloorOfFloorView(FloorBean floor) {
        if (floor == null) return;
        List<FloorItemBean> items = floor.getItems();
        if (items == null || items.isEmpty()) return;
        channelTabTitle.clear();
        mFragments.clear();
        for (FloorItemBean item : items) {
            channelTabTitle.add(item.getTitle());
            tabKeys.add(item.getData());

            ChannelProgramFragmentView fragmentView = new ChannelProgramFragmentView();
            fragmentView.setKey(item.getData());
            fragmentView.setCid(cid);
            fragmentView.setParentObj(instance);

            mFragments.add(fragmentView);
        }
        // 更新标题
        updateViewPagerAndTabLayout();
    }

    /**
     * 更新标题控件
     */
    private void updateViewPagerAndTabLayout() {
        channelTabTool.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                channelViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
        // Returns the fragment instances built earlier rather than creating new ones; the page
        // count comes from the title list, which has the same length as mFragments.
        channelViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return channelTabTitle.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return channelTabTitle.get(position);
            }
        });

        channelTabTool.setupWithViewPager(channelViewPager);
        channelViewPager.addOnPageChangeListener(new XTabLayout.TabLayoutOnPageChangeListener(channelTabTool));
    }

    /**
     * 显示更多菜单
     */
    private void showChannelMoreMenu() {
        // The single item reads "关注" (follow) when the channel is not followed and "取消关注"
        // (unfollow) when it is. Position 0 in the listener picks the matching action.
        String[] menuItems = {"关注"};
        if (channel.isConcern()) {
            menuItems = new String[]{"取消关注"};
        }
        // The menu and its listener are built only on the first call; after that only the items
        // are replaced. The listener reads channel at click time, so it uses the current follow
        // state.
        if (mChannelMoreMenu == null) {
            mChannelMoreMenu = new ListBottomPushMenu(mContext);
            mChannelMoreMenu.setOnBottomPushMenuListener(new ListBottomPushMenu.OnBottomPushMenuListener() {
                @Override
                public void onItem(int position) {
                    mChannelMoreMenu.dismiss();
                    if (position == 0) {
                        if (channel.isConcern()) {
                            cancelSubscribeRoom();
                        } else {
                            subscribeRoom();
                        }
                    }
                }

                @Override
                public void onCancel() {
                    mChannelMoreMenu.dismiss();
                }
            });
        }
        mChannelMoreMenu.updateItems(menuItems);
        mChannelMoreMenu.show((Activity) mContext);
    }

    /**
     * 获取鱼塘信息
     */
    private void getChannelInfo() {
        try {
            ChannelService.getInstance().getChannelInfo(mContext, TAG, cid, new DefaultNetCallback(mContext) {
                @Override
                public void preRequest() {
                    super.preRequest();
                }

                @Override
                public void successCallback(int code, String msg, JSONObject json) {
                    super.successCallback(code, msg, json);
                    if (code != NetManager.Code_Success || !json.containsKey("obj")) {
                        ToastUtil.toast(mContext, msg);
                        return;
                    }
                    ChannelBean channelInfo = json.getObject("obj", ChannelBean.class);
                    if (channelInfo == null) {
                        ToastUtil.toast(mContext, getResources().getString(R.string.msg_not_get_channel));
                        return;
                    }
                    // 更新数据
                    ChannelActivity.this.channel = channelInfo;
                    updateView();
                }

                @Override
                public void fail() {
                    super.fail();
                }
            });

        } catch (ServiceException ex) {
            ToastUtil.toast(mContext, ex.getMsg());
        }
    }

    /**
     * 更新视图
     */
    private void updateView() {
        // The nav title changes only once the info request returns.
        mNavView.setNavTitle(channel.getCname());
    }

    /**
     * 订阅（关注）房间
     */
    private void subscribeRoom() {
        try {
            SubscribeService.getInstance().subscribeChannel(mContext, TAG, cid, new DefaultNetCallback(mContext) {
                @Override
                public void preRequest() {
                    super.preRequest();
                }

                @Override
                public void successCallback(int code, String msg, JSONObject json) {
                    // Goes through the same code and "obj" check as the other requests in this
                    // activity, toasting the server message when it fails.
                    super.successCallback(code, msg, json);
                    if (code != NetManager.Code_Success || !json.containsKey("obj")) {
                        ToastUtil.toast(mContext, msg);
                        return;
                    }
                    if (json.getBoolean("obj")) {
                        ToastUtil.toast(mContext, getResources().getString(R.string.msg_user_channel_subscription_success));
                        channel.setConcern(true);
                    }
                }

                @Override
                public void fail() {
                    super.fail();
                }
            });

        } catch (ServiceException ex) {
            ToastUtil.toast(mContext, ex.getMsg());
        }
    }

    /**
     * 取消订阅（关注）房间
     */
    private void cancelSubscribeRoom() {
        try {
            SubscribeService.getInstance().cancelSubscribeChannel(mContext, TAG, cid, new DefaultNetCallback(mContext) {
                @Override
                public void preRequest() {
                    super.preRequest();
                }

                @Override
                public void successCallback(int code, String msg, JSONObject json) {
                    super.successCallback(code, msg, json);
                    if (code != NetManager.Code_Success || !json.containsKey("obj")) {
                        ToastUtil.toast(mContext, msg);
                        return;
                    }
                    if (json.getBoolean("obj")) {
                        ToastUtil.toast(mContext, getResources().getString(R.string.msg_user_channel_cancel_subscription_success));
                        channel.setConcern(false);
                    }
                }

                @Override
                public void fail() {
                    super.fail();
                }
            });

        } catch (ServiceException ex) {
            ToastUtil.toast(mContext, ex.getMsg());
        }
    }

    /**
     * 跳转到频道主页
     * @param activity 传递对象
     * @param cid 房间ID
     */
    public static void toActivity(Activity activity, String cid) {
        Intent intent = new Intent(activity, ChannelActivity.class);
        intent.putExtra(KEY_CID_DATA, cid);
        activity.startActivity(intent);
    }
}

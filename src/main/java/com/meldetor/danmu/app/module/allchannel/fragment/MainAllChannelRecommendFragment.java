/*
 * Builds the recommend page from a pull-to-refresh layout, a recommend list view and a loading
 * frame. Loading runs two requests at once: getFloors fetches several keyed floors for the header
 * sections and splash images, then starts the advert query. getRecommendHot fetches the first page
 * of the hot list. Pull-up loading requests the next page and appends it, and an empty reply ends
 * paging. Callbacks end the refresh or load-more indicator and switch the loading frame to loaded
 * or network error, so the views must be bound before any request starts.
 */
package com.meldetor.danmu.app.module.allchannel.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseFragment;
import com.meldetor.danmu.app.entity.AdvertBean;
import com.meldetor.danmu.app.entity.FloorBean;
import com.meldetor.danmu.app.entity.FloorItemBean;
import com.meldetor.danmu.app.module.allchannel.view.ProgramRecommendRecyclerView;
import com.meldetor.danmu.app.module.main.fragment.MainAllChannelFragment;
import com.meldetor.danmu.app.module.refresh.BaseRefresh;
import com.meldetor.danmu.app.net.AdvertService;
import com.meldetor.danmu.app.net.FloorService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.view.SplashView;
import com.meldetor.danmu.app.widget.LoadingFrameView;

import java.util.Arrays;
import java.util.List;

/**
 * 首页推荐
 */
public class MainAllChannelRecommendFragment extends BaseFragment implements BaseRefresh, BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Used both as the log tag and as the request tag passed to each service call.
     */
    private static final String TAG = MainAllChannelRecommendFragment.class.getSimpleName();
    private LoadingFrameView mLoadingView;
    private ProgramRecommendRecyclerView recommendProgramRecyclerView;
    private BGARefreshLayout mRefreshLayout;

    /**
     * Android re-creates fragments through a public no-argument constructor, so this must stay.
     */
    public MainAllChannelRecommendFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cached, so a re-created view reuses it and skips binding again,
        // which would add duplicate listeners and restart the loading animation.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_main_all_channel_recommend, container, false);
            initRefresh(mRootView);
            initView();
            // Must follow initView, because mLoadingView is only assigned there.
            mLoadingView.startLoading();
        }
        return mRootView;
    }

    @Override
    protected void initView() {
        recommendProgramRecyclerView = findViewById(R.id.RecommendProgramRecyclerView);
        recommendProgramRecyclerView.setOnProgramClickListener(new ProgramRecommendRecyclerView.OnProgramClickListener() {
            @Override
            public void onClickCategoryItemGrid(FloorItemBean data) {
                FloorItemBean.onAction2FloorItem(mActivity, data);
            }

            @Override
            public void onClickCategoryItemGrid2More(FloorItemBean data) {
                ((MainAllChannelFragment) (getParentFragment())).showFragment(0);
            }

            @Override
            public void onItemClick(FloorItemBean data) {
                FloorItemBean.onAction2FloorItem(mActivity, data);
            }

            @Override
            public void onClick2Notice(FloorItemBean item) {
                FloorItemBean.onAction2FloorItem(mActivity, item);
            }

            @Override
            public void onClick2Advert(AdvertBean data) {
                AdvertBean.onAction2MsgItem(mActivity, data);
            }
        });

        mLoadingView = findViewById(R.id.LoadingFrameView);
        // Retrying after an error reruns the same two requests as the first data load.
        mLoadingView.setOnLoadingLayoutListener(new LoadingFrameView.OnLoadingLayoutListener() {
            @Override
            public void onReload() {
                getFloors();
                getRecommendHot();
            }
        });
    }

    private void initRefresh(View rootView) {
        mRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        // The true flag turns on the pull-up footer, which drives
        // onBGARefreshLayoutBeginLoadingMore.
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mContext, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    protected void initData() {
        // The two requests are independent and asynchronous, so they may finish in either order.
        getFloors();
        getRecommendHot();
    }

    private void getRecommendHot() {
        // Resets paging and re-enables more data, so reaching the end in an earlier load-more does
        // not block paging after a refresh.
        recommendProgramRecyclerView.setPageDefault();
        recommendProgramRecyclerView.setHasMoreData(true);
        try {
            FloorService.getInstance().getFloor(mContext, TAG, "indexRecommendHotFloor",
                    recommendProgramRecyclerView.getPage(), recommendProgramRecyclerView.getPageSize(),
                    new DefaultNetCallback(mContext) {
                        @Override
                        public void successCallback(int code, String msg, JSONObject obj) {
                            super.successCallback(code, msg, obj);
                            // Ends the indicator on every reply, whatever the code, so it stops
                            // even when the data is empty.
                            endRefreshing();
                            if (code == NetManager.Code_Success && obj.containsKey("obj")) {
                                JSONObject zones = obj.getJSONObject("obj");
                                // These early returns skip mLoadingView.loaded(), so an empty hot
                                // list leaves the frame as it was unless getFloors marks it
                                // loaded.
                                if (zones == null) return;
                                FloorBean floor = zones.toJavaObject(FloorBean.class);
                                if (floor == null) {
                                    return;
                                }
                                List<FloorItemBean> dataList = floor.getItems();
                                if (dataList == null || dataList.isEmpty()) return;
                                // Replaces the list contents, unlike updateAddData in the
                                // load-more path.
                                recommendProgramRecyclerView.updateData(dataList);

                                // Scrolls back to the top after the list is replaced.
                                recommendProgramRecyclerView.smoothScrollToPosition(0);

                                mLoadingView.loaded();
                            } else {
                                ToastUtil.toast(mContext, msg);
                            }

                        }

                        @Override
                        public void fail() {
                            super.fail();
                            endRefreshing();

                            // A failure here shows the network-error state with its reload action.
                            mLoadingView.netError();
                        }

                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }
                    });
        } catch (ServiceException e) {
            // The service can throw before any request is sent. The indicator is still ended so
            // the layout does not stay stuck refreshing.
            ToastUtil.toast(mContext, e.getMsg());
            endRefreshing();
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Both requests are asynchronous, so calling them in the opposite order from initData only
        // changes which request is sent first.
        getRecommendHot();
        getFloors();
    }

    /**
     * 上拉加载更多
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        try {
            // getNextPage() asks for the following page without advancing the counter. setPageAdd
            // runs only after a non-empty page arrives, so a failed request retries the same page.
            FloorService.getInstance().getFloor(mContext, TAG, "indexRecommendHotFloor", recommendProgramRecyclerView.getNextPage(), recommendProgramRecyclerView.getPageSize(),
                    new DefaultNetCallback(mContext) {
                        @Override
                        public void successCallback(int code, String msg, JSONObject obj) {
                            super.successCallback(code, msg, obj);
                            endLoadingMore();
                            if (code == NetManager.Code_Success && obj.containsKey("obj")) {
                                JSONObject zones = obj.getJSONObject("obj");
                                // A missing obj returns without ending paging. A null floor or an
                                // empty item list below does end it.
                                if (zones == null) return;
                                FloorBean floor = zones.toJavaObject(FloorBean.class);
                                if (floor == null) {
                                    recommendProgramRecyclerView.setHasMoreData(false);
                                    return;
                                }
                                List<FloorItemBean> dataList = floor.getItems();
                                if (dataList == null || dataList.isEmpty()) {
                                    recommendProgramRecyclerView.setHasMoreData(false);
                                    return;
                                }
                                recommendProgramRecyclerView.updateAddData(dataList);
                                // Advances the page counter only after the new items have been
                                // appended.
                                recommendProgramRecyclerView.setPageAdd();

                                // Targets the first appended item. For example, if pages count
                                // from 1 with pageSize 10, then after the second page getPage() is
                                // 2 and the position is (2 - 1) * 10 = 10.
                                recommendProgramRecyclerView.smoothScrollToPosition((recommendProgramRecyclerView.getPage() - 1) * recommendProgramRecyclerView.getPageSize());
                            }
                        }

                        @Override
                        public void fail() {
                            super.fail();
                            // A load-more failure only stops the footer and leaves the loading
                            // frame alone, because earlier pages are still shown.
                            endLoadingMore();
                        }

                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }
                    });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
            endLoadingMore();
        }
        // Returning true tells the layout that loading is under way, so the footer stays until
        // endLoadingMore is called.
        return true;
    }

    @Override
    public void endRefreshing() {
        mRefreshLayout.endRefreshing();
    }

    @Override
    public void endLoadingMore() {
        mRefreshLayout.endLoadingMore();
    }

    private void getFloors() {
        try {
            // Five keys are requested in one call. The loop below has no branch for
            // indexRecommendAdFloor, so that floor is fetched but not used here.
            FloorService.getInstance().getFloors(mContext, TAG, Arrays.asList("indexRecommendChanelFloor", "indexRecommendActivityFloor",
                    "indexRecommendAdFloor", "recommend-index-banner", "app_index"),
                    null, null, new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String msg, JSONObject obj) {
                    super.successCallback(code, msg, obj);
                    if (code == NetManager.Code_Success && obj.containsKey("obj")) {
                        JSONArray zones = obj.getJSONArray("obj");
                        if (zones == null || zones.isEmpty()) return;
                        List<FloorBean> floors = zones.toJavaList(FloorBean.class);
                        Log.i(TAG, floors + "");
                        // A slot stays null if its key is missing from the reply, and updateData
                        // then receives that null. If a key repeats, the last floor wins.
                        FloorBean channelFloors = null;
                        FloorBean actsFloor = null;
                        FloorBean indexRecommendBannerFloor = null;
                        for (FloorBean floor : floors) {
                            if (floor == null) continue;
                            if ("indexRecommendChanelFloor".equals(floor.getFkey())) {
                                //推荐频道
                                channelFloors = floor;
                            } else if ("indexRecommendActivityFloor".equals(floor.getFkey())) {
                                //活动楼层
                                actsFloor = floor;
                            } else if ("recommend-index-banner".equals(floor.getFkey())) {
                                //推荐横幅楼层
                                indexRecommendBannerFloor = floor;
                            } else if ("app_index".equals(floor.getFkey())) {
                                // 启动页图片
                                List<FloorItemBean> items = floor.getItems();
                                // A floor without items is skipped. Items inside the list are not
                                // null-checked before getImage().
                                if (items == null) continue;
                                for (FloorItemBean item : items) {
                                    // Each splash item's image is passed to SplashView with an
                                    // empty second argument.
                                    SplashView.updateSplashData(mActivity, item.getImage(), "");
                                }
                            }
                        }
                        recommendProgramRecyclerView.updateData(channelFloors, actsFloor,
                                indexRecommendBannerFloor);

                        // The frame is marked loaded as soon as the header floors arrive, even if
                        // the hot list is still pending.
                        mLoadingView.loaded();

                        // The advert query runs only after a successful, non-empty floors reply. A
                        // failed or empty floors request never loads adverts.
                        getQueryAdvert();
                    } else {
                        ToastUtil.toast(mContext, msg);
                    }


                }

                @Override
                public void fail() {
                    super.fail();
                    // Shows the network-error state. The hot-list request may still succeed and
                    // mark the frame loaded independently.
                    mLoadingView.netError();
                }

                @Override
                public void preRequest() {
                    super.preRequest();
                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    private void getQueryAdvert() {
        try {
            // Queries adverts for the recommend key, with "0" passed as given.
            AdvertService.getInstance().query(mContext, TAG, AdvertService.AdvertKey.recommend, "0", new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String msg, JSONObject obj) {
                    super.successCallback(code, msg, obj);
                    if (code == NetManager.Code_Success && obj.containsKey("obj")) {
                        JSONArray arr = obj.getJSONArray("obj");
                        if (arr == null || arr.isEmpty()) return;
                        List<AdvertBean> adverts = arr.toJavaList(AdvertBean.class);
                        // Only a successful, non-empty reply updates the adverts. Errors leave the
                        // current adverts unchanged and show nothing.
                        recommendProgramRecyclerView.updateAdverts(adverts);
                    }
                }

                @Override
                public void fail() {
                    super.fail();
                }

                @Override
                public void preRequest() {
                    super.preRequest();
                }
            });
        } catch (ServiceException e) {
            // A synchronous service exception is reported as a toast, with no change to the
            // loading state.
            ToastUtil.toast(mContext, e.getMsg());
        }
    }


}

/*
 * Fragment page that loads one program theme's floor items into a ProgramThemeRecyclerView, with
 * pull-down refresh and pull-up paging driven by BGARefreshLayout callbacks. The owner sets the
 * request key and channel id through setKey and setChannelCid before data loads, and an empty key
 * makes both loads stop at once. A refresh resets paging and fetches the channel floor, and only
 * when that returns items does it query the theme's adverts. The refresh and load-more indicators
 * belong to the parent fragment, which each request path casts to BaseRefresh when it finishes.
 */
package com.meldetor.danmu.app.module.allchannel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseFragment;
import com.meldetor.danmu.app.entity.AdvertBean;
import com.meldetor.danmu.app.entity.FloorBean;
import com.meldetor.danmu.app.entity.FloorItemBean;
import com.meldetor.danmu.app.module.allchannel.view.ProgramThemeRecyclerView;
import com.meldetor.danmu.app.module.refresh.BaseRefresh;
import com.meldetor.danmu.app.net.AdvertService;
import com.meldetor.danmu.app.net.FloorService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.StringUtil;
import com.meldetor.danmu.app.util.ToastUtil;

import java.util.List;

/****************************************
 * 功能说明: 节目分类 每个分栏布局
 ****************************************/
public class ProgramThemeFragmentView extends BaseFragment implements BGARefreshLayout
        .BGARefreshLayoutDelegate {
    private final String TAG = ProgramThemeFragmentView.class.getSimpleName();
    /**
     * Sent as a string both in the refresh request and in the advert query; it stays 0 until
     * setChannelCid is called.
     */
    private Integer themeCid; //当前节目栏 //用来获取推荐广告图片
    private ProgramThemeRecyclerView mListView;
    /**
     * With an empty key no request is made: refresh only ends the indicator and load-more returns
     * false.
     */
    private String key; //请求楼层数据所用的key
    /**
     * Captured in initView and cast to BaseRefresh on every path that ends a refresh or load-more,
     * so the parent fragment must implement BaseRefresh or the cast throws ClassCastException.
     */
    private Fragment parentObj;

    public ProgramThemeFragmentView() {
        key = "";
        themeCid = 0;
    }

    /**
     * 设置请求数据所用的key
     *
     * @param key 请求key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 设置当前的节目分栏ID
     */
    public void setChannelCid(Integer cid) {
        themeCid = cid;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        // The root view is inflated once and reused, so initView and its listener setup run only
        // on the first onCreateView after creation or after onDestroy clears the root.
        if (mRootView == null) {

            mRootView = inflater.inflate(R.layout.view_program_fragment, container, false);
            initView();
        }
        return mRootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the root and resetting the BaseFragment flags to their starting values lets a
        // later onCreateView inflate a fresh layout.
        mRootView = null;
        isPrepared = false;
        isVisible = false;
        isFirst = true;
    }

    @Override
    protected void initView() {
        mListView = findViewById(R.id.ProgramRecyclerView);
        // Item taps go to FloorItemBean's action handler and advert taps go to AdvertBean's, both
        // with the host activity.
        mListView.setOnProgramClickListener(new ProgramThemeRecyclerView.OnProgramClickListener
                () {
            @Override
            public void onItemClick(FloorItemBean data) {
                FloorItemBean.onAction2FloorItem(mActivity, data);

            }

            @Override
            public void onClick2Advert(AdvertBean data) {
                AdvertBean.onAction2MsgItem(mActivity, data);
            }
        });
        parentObj = getParentFragment();
    }

    @Override
    protected void initData() {
        // The first load takes the same path as a pull-down refresh.
        getFloors();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * 下拉刷新
     *
     * @param refreshLayout 刷新
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        getFloors();

    }

    private void getFloors() {//推荐节目数据加载

        Log.i(TAG, "-------:" + this);

        if (mRootView == null) {
            Log.i(TAG, "=== null" + mRootView);
        } else {
            Log.i(TAG, "=== not null" + mRootView);
        }
        // The paging reset must come before the request reads getPage(), so a pull-down refresh
        // always asks for the default page. The reset happens even when the key is empty, and then
        // the refresh indicator is ended with no request.
        mListView.setPageDefault();//设置默认页
        mListView.setHasMoreData(true);//设置默认有更多数据

        if (StringUtil.isEmpty(key)) {
            ((BaseRefresh) parentObj).endRefreshing();
            return;
        }
        try {
            // The refresh request carries the key, the channel id, and the default page with the
            // list's page size.
            FloorService.getInstance().getChannelFloor(mContext, TAG, key, String.valueOf(themeCid)
                    , mListView.getPage(), mListView.getPageSize(), new DefaultNetCallback(mContext) {

                @Override
                public void successCallback(int resultCode, String resultDesc, JSONObject
                        jsonObject) {
                    super.successCallback(resultCode, resultDesc, jsonObject);
                    ((BaseRefresh) parentObj).endRefreshing();//---接口获取完数据时间 刷新布局 下拉功能结束

                    // The indicator is ended before the result is checked, so a failed code or a
                    // missing obj still stops the pull-down but leaves the list unchanged.
                    if ((resultCode == NetManager.Code_Success) && jsonObject.containsKey("obj")) {
                        JSONObject obj = jsonObject.getJSONObject("obj");
                        if (obj == null) return;
                        FloorBean floorBean = obj.toJavaObject(FloorBean.class);
                        if (floorBean == null) return;
                        List<FloorItemBean> floorItemBeans = floorBean.getItems();
                        // An empty page returns before the advert query, so adverts are fetched
                        // only after a floor with items has loaded.
                        if (floorItemBeans == null || floorItemBeans.isEmpty()) return;
                        // Refresh uses updateData where load-more uses updateAddData, and the list
                        // is then scrolled back to its first position.
                        mListView.updateData(floorItemBeans);
                        mListView.smoothScrollToPosition(0);//默认定位到0

                        getQueryAdvert();

                    }
                }

                @Override
                public void fail() {
                    super.fail();
                    ((BaseRefresh) parentObj).endRefreshing();//---接口获取完数据时间 刷新布局 下拉功能结束
                }

                @Override
                public void preRequest() {
                    super.preRequest();
                }
            });
        } catch (ServiceException e) {
            // A ServiceException thrown by the call itself shows its message and still ends the
            // indicator, so the pull-down does not stay open.
            ToastUtil.toast(mContext, e.getMsg());
            ((BaseRefresh) parentObj).endRefreshing();
        }

    }

    /**
     * 上拉加载更多
     *
     * @param refreshLayout 刷新
     * @return true
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Without a key no request is made and false is returned; every other path returns true,
        // even if the request later fails.
        if (StringUtil.isEmpty(key)) return false;
        //加载更多
        try {
            // Load-more calls getFloor with the key and the next page, without the channel id that
            // the refresh request sends.
            FloorService.getInstance().getFloor(mContext, TAG, key, mListView.getNextPage(),
                    mListView.getPageSize(), new DefaultNetCallback(mContext) {

                        @Override
                        public void successCallback(int resultCode, String resultDesc,
                                                    JSONObject jsonObject) {
                            super.successCallback(resultCode, resultDesc, jsonObject);
                            ((BaseRefresh) parentObj).endLoadingMore();
                            if ((resultCode == NetManager.Code_Success) && jsonObject.containsKey
                                    ("obj")) {
                                JSONObject obj = jsonObject.getJSONObject("obj");
                                // A missing obj returns without touching hasMoreData, while a null
                                // bean or an empty item list marks the list as having no more
                                // data.
                                if (obj == null) return;
                                FloorBean floorBean = obj.toJavaObject(FloorBean.class);
                                if (floorBean == null) {
                                    mListView.setHasMoreData(false);
                                    return;
                                }
                                List<FloorItemBean> floorItemBeans = floorBean.getItems();
                                if (floorItemBeans == null || floorItemBeans.isEmpty()) {
                                    mListView.setHasMoreData(false);
                                    return;
                                }
                                mListView.updateAddData(floorItemBeans);
                                // The page counter advances only after a page with items arrives,
                                // so after a failure the next pull asks for the same page again.
                                mListView.setPageAdd();
                                // After the increment, (getPage() - 1) * getPageSize() is the
                                // first appended index when pages count from 1: page 2 with a page
                                // size of 10 gives position 10.
                                mListView.smoothScrollToPosition((mListView.getPage() - 1) *
                                        mListView.getPageSize());//当前定位

                            }
                        }

                        @Override
                        public void fail() {
                            // A failure only ends the load-more indicator; the page counter is not
                            // advanced.
                            super.fail();
                            ((BaseRefresh) parentObj).endLoadingMore();
                        }

                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }
                    });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
            ((BaseRefresh) parentObj).endLoadingMore();
        }

        return true;
    }


    /**
     * 查询广告列表（公开）
     */
    private void getQueryAdvert() {
        try {
            // Adverts are looked up under the theme key with the channel id; this runs only after
            // a refresh that produced floor items.
            AdvertService.getInstance().query(mContext, TAG, AdvertService.AdvertKey.theme, String
                    .valueOf(themeCid), new DefaultNetCallback(mContext) {

                @Override
                public void successCallback(int resultCode, String resultDesc, JSONObject
                        jsonObject) {
                    super.successCallback(resultCode, resultDesc, jsonObject);
                    if ((resultCode == NetManager.Code_Success) && jsonObject.containsKey("obj")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("obj");
                        // Here obj is read as an array, unlike in the floor responses; a null or
                        // empty array returns without calling updateAdverts.
                        if (jsonArray == null || jsonArray.isEmpty()) return;
                        List<AdvertBean> advertBeans = jsonArray.toJavaList(AdvertBean.class);
                        mListView.updateAdverts(advertBeans);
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
            // Errors here only show a toast; there is no indicator to end, because the floor
            // callback has already ended it.
            ToastUtil.toast(mContext, e.getMsg());
        }
    }
}

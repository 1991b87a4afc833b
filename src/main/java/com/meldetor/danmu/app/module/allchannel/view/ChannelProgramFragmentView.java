/*
 * Loads paged "floor" items for one channel and shows them in a ProgramThemeRecyclerView, acting
 * as the refresh and load-more delegate of a BGARefreshLayout. setKey, setCid and setParentObj
 * must be called before onActivityCreated, because that callback runs the first load. parentObj is
 * cast to BaseRefresh to stop the refresh and loading indicators. A refresh resets paging,
 * replaces the list, scrolls to the top and then asks for the channel's adverts. Load-more asks
 * for the next page, appends it and only then advances the page. Item and advert clicks go to
 * static action helpers on FloorItemBean and AdvertBean.
 */
package com.meldetor.danmu.app.module.allchannel.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.meldetor.danmu.app.module.allchannel.activity.ChannelActivity;
import com.meldetor.danmu.app.module.refresh.BaseRefresh;
import com.meldetor.danmu.app.net.AdvertService;
import com.meldetor.danmu.app.net.FloorService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.StringUtil;
import com.meldetor.danmu.app.util.ToastUtil;

import java.util.List;

public class ChannelProgramFragmentView extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private final String TAG = ChannelProgramFragmentView.class.getSimpleName();
    private ChannelActivity mChannelActivity;
    private ProgramThemeRecyclerView mListView;

    /**
     * Empty by default, so no floor request is sent until setKey gives a non-empty key.
     */
    private String key = "";
    private String cid = "";
    /**
     * Must be a BaseRefresh before any load runs, since every completion path casts it.
     */
    private Object parentObj;

    public void setKey(String key) {
        this.key = key;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setParentObj(Object parentObj) {
        this.parentObj = parentObj;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the fragment is attached to any activity other than a
        // ChannelActivity.
        mChannelActivity = (ChannelActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_program_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before initData, because getFloors uses mListView, which initView
        // looks up.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        mListView = findViewById(R.id.ProgramRecyclerView);
        mListView.setOnProgramClickListener(new ProgramThemeRecyclerView.OnProgramClickListener() {
            @Override
            public void onItemClick(FloorItemBean bean) {
                FloorItemBean.onAction2FloorItem(mActivity,bean);
            }

            @Override
            public void onClick2Advert(AdvertBean bean) {
                AdvertBean.onAction2MsgItem(mActivity, bean);

            }
        });
    }

    @Override
    protected void initData() {
        getFloors();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        getFloors();
    }

    /**
     * Used both for the first load and for pull-to-refresh, so each call starts again from the
     * default page.
     */
    private void getFloors() {
        // Paging is reset before the key check. With an empty key, paging is reset, no request
        // is sent and the refresh indicator is ended.
        mListView.setPageDefault();
        mListView.setHasMoreData(true);
        if (StringUtil.isEmpty(key)) {
            ((BaseRefresh)parentObj).endRefreshing();
            return;
        }

        try {
            // The request uses the page just reset by setPageDefault together with the list's page
            // size.
            FloorService.getInstance().getChannelFloor(mContext, TAG, key, cid, mListView.getPage(), mListView.getPageSize(), new DefaultNetCallback(mContext) {
                @Override
                public void preRequest() {
                    super.preRequest();
                }

                @Override
                public void successCallback(int code, String msg, JSONObject obj) {
                    super.successCallback(code, msg, obj);
                    ((BaseRefresh)parentObj).endRefreshing();
                    // Only a success code with an "obj" entry is parsed. Otherwise the current
                    // list stays as it was.
                    if(code == NetManager.Code_Success && obj.containsKey("obj")){
                        JSONObject floorJson = obj.getJSONObject("obj");
                        if(floorJson == null){
                            return;
                        }
                        FloorBean bean =  floorJson.toJavaObject(FloorBean.class);
                        if(bean == null){
                            return;
                        }
                        List<FloorItemBean> items = bean.getItems();
                        if(items == null || items.isEmpty()){
                            return;
                        }

                        // The list is replaced, not appended, because this path always loads the
                        // first page.
                        mListView.updateData(items);
                        mListView.smoothScrollToPosition(0);
                        // Adverts are requested only after a non-empty first page has been shown.
                        getQueryAdvert();
                    }

                }

                @Override
                public void fail() {
                    super.fail();
                    ((BaseRefresh)parentObj).endRefreshing();
                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
            ((BaseRefresh)parentObj).endRefreshing();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // With an empty key, no load-more is started.
        if (StringUtil.isEmpty(key)) {
            return false;
        }

        try {
            // getNextPage is used only to ask for the page; the stored page changes only after a
            // non-empty reply.
            FloorService.getInstance().getChannelFloor(mContext, TAG, key, cid, mListView.getNextPage(), mListView.getPageSize(), new DefaultNetCallback(mContext) {
                @Override
                public void preRequest() {
                    super.preRequest();
                }

                @Override
                public void successCallback(int code, String msg, JSONObject obj) {
                    super.successCallback(code, msg, obj);
                    ((BaseRefresh)parentObj).endLoadingMore();
                    if(code == NetManager.Code_Success && obj.containsKey("obj")){
                        JSONObject floorJson = obj.getJSONObject("obj");
                        if(floorJson == null){
                            return;
                        }
                        FloorBean bean =  floorJson.toJavaObject(FloorBean.class);
                        if(bean == null){
                            // A reply with no floor bean or no items marks the end of the data, so
                            // further load-more attempts can be stopped.
                            mListView.setHasMoreData(false);
                            return;
                        }
                        List<FloorItemBean> items = bean.getItems();
                        if(items == null || items.isEmpty()){
                            mListView.setHasMoreData(false);
                            return;
                        }

                        mListView.updateAddData(items);
                        // Advancing only after a successful append means a failed load-more asks
                        // for the same page again next time.
                        mListView.setPageAdd();
                        // The scroll goes to the first item of the newly added page. For example,
                        // if getPage() returns 2 after setPageAdd and the page size is 10, the
                        // target is (2-1)*10 = 10.
                        mListView.smoothScrollToPosition((mListView.getPage() - 1) * mListView.getPageSize());
                    }

                }

                @Override
                public void fail() {
                    super.fail();
                    ((BaseRefresh)parentObj).endLoadingMore();
                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
            ((BaseRefresh)parentObj).endLoadingMore();
        }
        // Returning true tells BGARefreshLayout that a load-more is in progress, and it stays so
        // until endLoadingMore is called.
        return true;
    }


    private void getQueryAdvert(){
        try {
            // Adverts are looked up by the channel key type and cid, not by the floor key.
            AdvertService.getInstance().query(mContext, TAG, AdvertService.AdvertKey.channel, cid, new DefaultNetCallback(mContext) {
                @Override
                public void preRequest() {
                    super.preRequest();
                }

                @Override
                public void successCallback(int code, String msg, JSONObject obj) {
                    super.successCallback(code, msg, obj);
                    if(code == NetManager.Code_Success && obj.containsKey("obj")){
                        // Adverts are expected as a JSON array under "obj". An empty or missing
                        // array leaves the current adverts unchanged.
                        JSONArray advertArray = obj.getJSONArray("obj");
                        if(advertArray == null || advertArray.isEmpty()){
                            return;
                        }
                        List<AdvertBean> adverts =  advertArray.toJavaList(AdvertBean.class);
                        mListView.updateAdverts(adverts);
                    }

                }

                @Override
                public void fail() {
                    super.fail();
                }
            });
        } catch (ServiceException e) {
            // adverts are optional; a failed request is ignored
        }
    }
}

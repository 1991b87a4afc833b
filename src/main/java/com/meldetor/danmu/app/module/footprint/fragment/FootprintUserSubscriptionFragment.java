/*
 * Loads a paged list of subscription items from SubscribeService into a
 * FootprintUserSubscriptionListView. A BGARefreshLayout drives pull-to-refresh and load-more, and
 * a LoadingFrameView shows the loading, empty and error states. onCreateView wires the refresh
 * layout, then onActivityCreated finds the list and loading views and starts the first load. A
 * first load, reload or refresh resets paging and replaces the list, while load-more asks for the
 * next page and appends to it. Clicking an item passes it to SubscribeItemBean.onAction2Item, and
 * cancelling one sends a cancel request and removes the row only when the server answers true.
 */
package com.meldetor.danmu.app.module.footprint.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.meldetor.danmu.app.entity.SubscribeItemBean;
import com.meldetor.danmu.app.module.footprint.view.FootprintUserSubscriptionListView;
import com.meldetor.danmu.app.module.refresh.BaseRefresh;
import com.meldetor.danmu.app.net.SubscribeService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.widget.LoadingFrameView;

import java.util.List;

public class FootprintUserSubscriptionFragment extends BaseFragment implements BaseRefresh, BGARefreshLayout.BGARefreshLayoutDelegate{
    /**
     * Used for logging and also passed as the request tag on every SubscribeService call made
     * here.
     */
    private final String TAG = FootprintUserSubscriptionFragment.class.getSimpleName();

    private BGARefreshLayout mRefreshLayout;
    private FootprintUserSubscriptionListView mListView;
    private LoadingFrameView mLoadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_footprint_user_subscription,container,false);
        // initRefresh searches the view just inflated, while the list and loading views are looked
        // up later in initView, after the activity is created.
        initRefresh(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before initData, because initData calls mLoadingView.startLoading and
        // getUserSubscription reads paging from mListView.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        mListView = findViewById(R.id.FootprintUserSubscriptionListView);
        mListView.setOnSubscriptionClickListener(new FootprintUserSubscriptionListView.OnSubscriptionClickListener() {
            @Override
            public void onClick(SubscribeItemBean data) {
                SubscribeItemBean.onAction2Item(mActivity, data);
            }

            @Override
            public void onCancel(SubscribeItemBean data) {
                cancelSubscribeRoom(data);
            }
        });

        mLoadingView = findViewById(R.id.LoadingFrameView);
        mLoadingView.setOnLoadingLayoutListener(new LoadingFrameView.OnLoadingLayoutListener() {
            @Override
            public void onReload() {
                // A reload from the error or empty state reuses the full first-page path, so
                // paging is reset again.
                getUserSubscription();
            }
        });
    }

    @Override
    protected void initData() {
        // The loading state stays up until a callback calls loaded, notData, netError or
        // loadError.
        mLoadingView.startLoading();
        getUserSubscription();
    }

    /**
     * 初始化下拉刷新与上拉加载控件
     * @param view
     */
    private void initRefresh(View view) {
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        // With this fragment as the delegate, the layout calls onBGARefreshLayoutBeginRefreshing
        // and onBGARefreshLayoutBeginLoadingMore here.
        mRefreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mContext, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // 在这里加载最新数据
        Log.i(TAG, "--" + "onBGARefreshLayoutBeginRefreshing" + "--");
        // Pull-to-refresh takes the same path as the first load, so it resets the page and
        // replaces the rows rather than adding to them.
        getUserSubscription();
    }

    private void getUserSubscription(){
        // Paging is reset before the request, so the callback's updateData replaces rows from the
        // default page onward.
        mListView.setPageDefault();
        mListView.setHasMoreData(true);

        try {
            SubscribeService.getInstance().getMySubscribePrograms(mContext, TAG, mListView.getPage(), mListView.getPageSize(), new DefaultNetCallback(mContext){

                @Override
                public void successCallback(int code, String msg, JSONObject obj) {
                    super.successCallback(code, msg, obj);
                    // endRefreshing runs before the result is checked, so the header stops
                    // whatever the outcome. On the first load no refresh is running.
                    endRefreshing();
                    if (code == NetManager.Code_Success) {
                        if(obj.containsKey("obj")){
                            JSONArray jsonArray = obj.getJSONArray("obj");
                            // Only a non-empty array reaches updateData. An empty array, a missing
                            // "obj" key or a non-success code all show notData and leave earlier
                            // rows in the list.
                            if(jsonArray!=null&&!jsonArray.isEmpty()){
                                List<SubscribeItemBean> subscribeItemBeanList = jsonArray.toJavaList(SubscribeItemBean.class);
                                mListView.updateData(subscribeItemBeanList);
                                mListView.smoothScrollToPosition(0);
                                mLoadingView.loaded();
                            }else{
                                mLoadingView.notData(null);
                            }
                        }else{
                            mLoadingView.notData(null);
                        }
                    }else{
                        mLoadingView.notData(null);
                    }
                }

                @Override
                public void fail() {
                    super.fail();
                    endRefreshing();
                    // A network failure shows netError, which is a different state from the
                    // loadError used when the service call throws before sending.
                    mLoadingView.netError();
                }

                @Override
                public void preRequest() {
                    super.preRequest();

                }
            });
        } catch (ServiceException e) {
            // A ServiceException is thrown by the service call itself, so no callback will run.
            // The header is stopped here instead.
            ToastUtil.toast(mContext, e.getMsg());
            endRefreshing();
            mLoadingView.loadError();
        }
    }

    /**
     * Returns true on every path, including when the service throws. Each path ends with
     * endLoadingMore.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // 在这里加载更多数据
        try {
            // getNextPage only reads the next page. The stored page moves forward only in
            // setPageAdd after a non-empty result, so a failed or empty load-more asks for the
            // same page next time.
            SubscribeService.getInstance().getMySubscribePrograms(mContext, TAG, mListView.getNextPage(), mListView.getPageSize(), new DefaultNetCallback(mContext){

                @Override
                public void successCallback(int code, String msg, JSONObject obj) {
                    super.successCallback(code, msg, obj);
                    endLoadingMore();
                    if (code == NetManager.Code_Success) {
                        if(obj.containsKey("obj")){
                            JSONArray jsonArray = obj.getJSONArray("obj");
                            // On an empty array or a non-success code, nothing is appended and the
                            // loading view is left alone. Only the footer is stopped.
                            if(jsonArray!=null&&!jsonArray.isEmpty()){
                                List<SubscribeItemBean> data = jsonArray.toJavaList(SubscribeItemBean.class);
                                mListView.updateAddData(data);
                                mListView.setPageAdd();
                                // The scroll target is (getPage() - 1) * getPageSize(). If getPage
                                // returns 2 after setPageAdd and the page size is 20, the list
                                // scrolls to index 20.
                                mListView.smoothScrollToPosition((mListView.getPage()-1)*mListView.getPageSize());
                            }
                        }
                    }
                }

                @Override
                public void fail() {
                    super.fail();
                    // On failure the list, the page and the loading view stay as they were.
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

    /**
     * 取消订阅
     */
    private void cancelSubscribeRoom(SubscribeItemBean data){
        if (data == null) {
            return;
        }
        try {
            // The item id is sent as its decimal string.
            SubscribeService.getInstance().cancelSubscribeRoom(mContext, TAG, String.valueOf(data.getItemId()), new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String msg, JSONObject obj) {
                    super.successCallback(code, msg, obj);
                    // Success needs both the success code and an "obj" key. If "obj" is false,
                    // nothing is shown and the row stays. Any other case toasts the server's msg.
                    if (code == NetManager.Code_Success && obj.containsKey("obj")) {
                        boolean isResult = obj.getBoolean("obj");
                        if(isResult){
                            ToastUtil.toast(mContext, getResources().getString(R.string.msg_user_room_cancel_subscription_success));
                            // The same item object that the list view passed to onCancel is
                            // removed.
                            mListView.removeData(data);
                        }
                    }else{
                        ToastUtil.toast(mContext, msg);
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
            ToastUtil.toast(mContext, e.getMsg());
        }

    }
}

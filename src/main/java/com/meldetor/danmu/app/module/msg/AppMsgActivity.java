/*
 * Shows the system message list with pull-to-refresh and load-more. Creation sets the layout, then
 * wires views in initView, then starts the first load in initData, which needs the loading view
 * that initView finds. A refresh resets the list view's page state and fetches the first page,
 * replacing the rows; load-more fetches the next page and advances the page only after a non-empty
 * result is appended. A LoadingFrameView shows loading, empty, network-error and load-error
 * states, and its reload action repeats the first-page fetch.
 */
package com.meldetor.danmu.app.module.msg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseSwipeBackActivity;
import com.meldetor.danmu.app.entity.AppMessageBean;
import com.meldetor.danmu.app.module.msg.view.AppMsgListView;
import com.meldetor.danmu.app.module.refresh.BaseRefresh;
import com.meldetor.danmu.app.net.MsgService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.view.NavView;
import com.meldetor.danmu.app.widget.LoadingFrameView;

import java.util.List;

/**
 * 系统消息页面
 */

public class AppMsgActivity extends BaseSwipeBackActivity implements  BaseRefresh , BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout mRefreshLayout;

    private AppMsgListView mListView;
    private LoadingFrameView mLoadingView;

    /**
     * Used for log lines and passed with each message request.
     */
    private final String TAG = AppMsgActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        // Must run before initData, which uses mLoadingView and mListView found here.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        // Set up first so the refresh layout exists before any request can call endRefreshing or
        // endLoadingMore.
        initRefresh();

        NavView nav = findViewById(R.id.NavView);
        nav.setOnNavListener(new NavView.OnNavListener() {
            @Override
            public void onClick(NavView.NavBtnType type) {
                if(type == NavView.NavBtnType.LeftBtnIcon){
                    finish();
                }
            }
        });

        mListView = findViewById(R.id.AppMsgListView);
        mListView.setOnMsgClickListener(new AppMsgListView.OnMsgClickListener() {
            @Override
            public void onClick(AppMessageBean data) {
                // Tapping a message hands the bean to a static helper on AppMessageBean that
                // decides what to do with it.
                AppMessageBean.onAction2MsgItem(mActivity,data);
            }
        });

        mLoadingView = findViewById(R.id.LoadingFrameView);
        mLoadingView.setOnLoadingLayoutListener(new LoadingFrameView.OnLoadingLayoutListener() {
            @Override
            public void onReload() {
                // Retry from an error or empty state repeats the first-page request without
                // showing the loading state again.
                getAppMsgList();
            }
        });

    }

    @Override
    protected void initData() {
        // The full loading state is shown only on the first load; a pull refresh relies on the
        // refresh header instead.
        mLoadingView.startLoading();
        getAppMsgList();
    }

    /**
     * 初始化下拉刷新
     */
    private void initRefresh(){
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        // The true argument enables the library's load-more footer.
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mContext, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        Log.i(TAG,"--onBGARefreshLayoutBeginRefreshing--");//开始刷新
        getAppMsgList();
    }

    /**
     * 系统消息列表
     */
    private void getAppMsgList(){
        // Page and more-data flags are reset before every first-page request so a following
        // load-more continues from the page after the first.
        mListView.setPageDefault();//重置
        mListView.setHasMoreData(true);//重置

        try {
            MsgService.getInstance().getAppMsgList(mContext, TAG,
                    mListView.getPage(), mListView.getPageSize(), new DefaultNetCallback(mContext) {
                        @Override
                        public void successCallback(int code, String msg, JSONObject object) {
                            super.successCallback(code, msg, object);
                            // Refreshing is ended before the result is checked, so the header
                            // closes for every server reply.
                            endRefreshing();

                            if(code == NetManager.Code_Success){
                                if(object.containsKey("obj")){
                                    JSONArray array = object.getJSONArray("obj");
                                    // An empty first page shows the empty state and leaves the old
                                    // rows in the list.
                                    if(array == null || array.isEmpty()){
                                        mLoadingView.notData(null);
                                        return;
                                    }

                                    List<AppMessageBean> list = array.toJavaList(AppMessageBean.class);
                                    mListView.updateData(list);
                                    // After the rows are replaced the list returns to the top.
                                    mListView.smoothScrollToPosition(0);
                                    mLoadingView.loaded();
                                }else{
                                    mLoadingView.notData(null);
                                }
                            }else{
                                // A non-success code is shown as empty data, not as an error.
                                mLoadingView.notData(null);
                            }
                        }

                        @Override
                        public void fail() {
                            super.fail();
                            endRefreshing();
                            // A network failure shows the network-error state, separate from the
                            // load error used for a ServiceException.
                            mLoadingView.netError();
                        }

                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }
                    });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext,e.getMsg());
            endRefreshing();
            mLoadingView.loadError();
        }

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        Log.i(TAG,"--onBGARefreshLayoutBeginLoadingMore--");//加载更多
        try {
            MsgService.getInstance().getAppMsgList(mContext, TAG,
                    mListView.getNextPage(), mListView.getPageSize(), new DefaultNetCallback(mContext) {
                        @Override
                        public void successCallback(int code, String msg, JSONObject object) {
                            super.successCallback(code, msg, object);
                            endLoadingMore();

                            if(code == NetManager.Code_Success){
                                if(object.containsKey("obj")){
                                    JSONArray array = object.getJSONArray("obj");
                                    if(array == null || array.isEmpty()){
                                        // An empty page appends nothing and does not advance the
                                        // page; the more-data flag is not changed here.
                                        return;
                                    }

                                    List<AppMessageBean> list = array.toJavaList(AppMessageBean.class);
                                    mListView.updateAddData(list);
                                    mListView.setPageAdd();
                                    // Scrolls to the position the list view gives for newly
                                    // appended rows.
                                    mListView.smoothScrollToPosition(mListView.getScrollToPosition());
                                }
                            }
                        }

                        @Override
                        public void fail() {
                            super.fail();
                            endLoadingMore();
                        }

                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }
                    });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext,e.getMsg());
            endLoadingMore();
        }

        // Always returns true, so the layout treats every load-more gesture as started; each
        // outcome above calls endLoadingMore to close it.
        return true;
    }

    @Override
    public void endRefreshing() {
        // Part of BaseRefresh; stops the pull-down header.
        mRefreshLayout.endRefreshing();
    }

    @Override
    public void endLoadingMore() {
        // Part of BaseRefresh; stops the load-more footer.
        mRefreshLayout.endLoadingMore();
    }


    /** Activity 操作Api **/

    /**
     * 跳转至此Activity
     * @param activity
     */
    public static void toActivity(Activity activity){
        // Starts this screen from the given activity with no extras.
        Intent intent = new Intent(activity,AppMsgActivity.class);
        activity.startActivity(intent);
    }
}

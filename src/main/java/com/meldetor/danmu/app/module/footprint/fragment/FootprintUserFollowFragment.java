/*
 * Shows the user's followed channels in a pull-to-refresh list with paging. `onCreateView` sets up
 * the refresh layout. `onActivityCreated` then binds the list and loading views and starts the
 * first load; `initView` must run before `initData`, because every load reads paging from
 * `mListView` and reports its state to `mLoadingView`. Refresh and reload go back to the first
 * page and replace the rows. Load-more requests the next page, appends it, and advances the page
 * counter only when a non-empty page arrives. Tapping a row opens its channel, and a cancel action
 * unsubscribes and removes the row once the server confirms.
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
import com.meldetor.danmu.app.entity.ChannelBean;
import com.meldetor.danmu.app.entity.SubscribeBean;
import com.meldetor.danmu.app.module.allchannel.activity.ChannelActivity;
import com.meldetor.danmu.app.module.footprint.view.FootprintUserFollowListView;
import com.meldetor.danmu.app.module.refresh.BaseRefresh;
import com.meldetor.danmu.app.net.SubscribeService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.widget.LoadingFrameView;

import java.util.List;

/**
 * 历史我关注的频道
 */
public class FootprintUserFollowFragment extends BaseFragment implements BaseRefresh, BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Used both as the log tag and as the tag passed with each request.
     */
    private final String TAG = FootprintUserFollowFragment.class.getSimpleName();

    private BGARefreshLayout mRefreshLayout;
    private FootprintUserFollowListView mListView;
    private LoadingFrameView mLoadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_footprint_user_follow, container, false);

        // Runs here because it needs the inflated view directly. The list and loading views are
        // looked up later, in `initView`.
        initRefresh(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        initData();
    }

    @Override
    protected void initView() {
        mListView = findViewById(R.id.FootprintUserFollowListView);
        // `onClick` passes the channel's cid as a string to the channel screen. `onCancel` hands
        // the same bean to `cancelSubscribeChannel`, which later removes exactly that object.
        mListView.setOnFollowClickListener(new FootprintUserFollowListView.OnFollowClickListener() {
            @Override
            public void onClick( ChannelBean data) {
                ChannelActivity.toActivity(mActivity, String.valueOf(data.getCid()));
            }

            @Override
            public void onCancel( ChannelBean data) {
                cancelSubscribeChannel(data);
            }
        });

        mLoadingView = findViewById(R.id.LoadingFrameView);
        // Retrying after an error or empty state reloads from the first page.
        mLoadingView.setOnLoadingLayoutListener(new LoadingFrameView.OnLoadingLayoutListener() {
            @Override
            public void onReload() {
                getUserFollow();
            }
        });
    }

    @Override
    protected void initData() {
        // The loading state is shown only for this first fetch; later refreshes rely on the pull
        // header instead.
        mLoadingView.startLoading();
        getUserFollow();
    }

    private void initRefresh(View view) {
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        // The `true` argument turns on load-more in the refresh layout, which is what makes
        // `onBGARefreshLayoutBeginLoadingMore` get called.
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mContext, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        Log.i(TAG, "--onBGARefreshLayoutBeginRefreshing--");
        getUserFollow();
    }

    /**
     * 获取我的关注频道信息
     */
    private void getUserFollow() {
        // The page is reset before the request reads `getPage`, so a refresh always asks for the
        // first page. It also re-enables load-more after an earlier page came back empty.
        mListView.setPageDefault();
        mListView.setHasMoreData(true);

        try {
            SubscribeService.getInstance().getMyConcerns(mContext, TAG, mListView.getPage(), mListView.getPageSize(), new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String msg, JSONObject object) {
                    super.successCallback(code, msg, object);

                    // The header is ended on every successful response, whatever its content.
                    endRefreshing();

                    // A non-success code, a missing `obj` key or an empty array all show the
                    // no-data state.
                    if (code == NetManager.Code_Success && object.containsKey("obj")) {
                        JSONArray jsonArray = object.getJSONArray("obj");
                        if (jsonArray != null && !jsonArray.isEmpty()) {
                            List<ChannelBean> list = SubscribeBean.parse2Channel(jsonArray);
                            mListView.updateData(list);
                            // Scrolls back to the top, because the rows were just replaced.
                            mListView.smoothScrollToPosition(0);
                            mLoadingView.loaded();
                        } else {
                            mLoadingView.notData(null);
                        }
                    } else {
                        mLoadingView.notData(null);
                    }
                }

                @Override
                public void fail() {
                    super.fail();
                    endRefreshing();
                    mLoadingView.netError();
                }

                @Override
                public void preRequest() {
                    super.preRequest();
                }
            });
        } catch (ServiceException e) {
            // The request call itself threw, so no callback will run. The header is ended here and
            // the error state is shown.
            ToastUtil.toast(mContext, e.getMsg());
            endRefreshing();
            mLoadingView.loadError();
        }
    }

    /**
     * Returning `true` tells the refresh layout that loading more is underway, so its footer stays
     * until `endLoadingMore` is called.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        try {
            // `getNextPage` only reads the next page number. The counter moves in `setPageAdd`,
            // and only after a non-empty page has been appended, so a failed or empty request can
            // be retried for the same page.
            SubscribeService.getInstance().getMyConcerns(mContext, TAG, mListView.getNextPage(), mListView.getPageSize(), new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String msg, JSONObject object) {
                    super.successCallback(code, msg, object);
                    endLoadingMore();

                    // Apart from ending the footer, a non-success response here leaves the list
                    // and loading view unchanged.
                    if (code == NetManager.Code_Success && object.containsKey("obj")) {
                        JSONArray jsonArray = object.getJSONArray("obj");
                        if (jsonArray != null && !jsonArray.isEmpty()) {
                            List<ChannelBean> list = SubscribeBean.parse2Channel(jsonArray);
                            mListView.updateAddData(list);
                            mListView.setPageAdd();
                            // Scrolls to the first appended row. Example: if `getPage` returns 2
                            // after `setPageAdd` and `getPageSize` returns 10, the target is (2 -
                            // 1) * 10 = row 10.
                            mListView.smoothScrollToPosition((mListView.getPage() - 1) * mListView.getPageSize());
                        } else {
                            // 没有更多数据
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
    private void cancelSubscribeChannel( ChannelBean data) {
        // A null bean makes no request.
        if (data == null) {
            return;
        }

        try {
            SubscribeService.getInstance().cancelSubscribeChannel(mContext, TAG,
                    String.valueOf(data.getCid()), new DefaultNetCallback(mContext) {
                        @Override
                        public void successCallback(int code, String msg, JSONObject object) {
                            super.successCallback(code, msg, object);

                            if (code == NetManager.Code_Success && object.containsKey("obj")) {
                                // The server's `obj` is read as a boolean. False gives no toast
                                // and keeps the row. A non-success code shows the server's message
                                // instead.
                                boolean status = object.getBoolean("obj");
                                if (status) {
                                    ToastUtil.toast(FootprintUserFollowFragment.this.mContext, getResources().getString(R.string.msg_user_channel_cancel_subscription_success));
                                    mListView.removeData(data);
                                }
                            } else {
                                ToastUtil.toast(FootprintUserFollowFragment.this.mContext, msg);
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

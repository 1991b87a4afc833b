/*
 * Shows a paged list of hot-preview items fetched from FloorService under the "hostPreview" key,
 * with pull-to-refresh, load-more and per-item subscribe toggling. Setup runs in two steps:
 * onCreateView wires the refresh layout, then onActivityCreated finds the list and loading views
 * and starts the first load. The first load, pull refresh and the loading view's reload all go
 * through getHotPreview, which resets paging and replaces the list. Load-more asks for the next
 * page and appends it. Each success, failure and exception path ends the matching refresh or
 * load-more animation.
 */
package com.meldetor.danmu.app.module.hotpreview.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.alibaba.fastjson.JSONObject;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseFragment;
import com.meldetor.danmu.app.entity.FloorBean;
import com.meldetor.danmu.app.entity.FloorItemBean;
import com.meldetor.danmu.app.module.hotpreview.view.HotPreviewHomeListView;
import com.meldetor.danmu.app.module.refresh.BaseRefresh;
import com.meldetor.danmu.app.net.FloorService;
import com.meldetor.danmu.app.net.SubscribeService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.widget.LoadingFrameView;

import java.util.List;

public class HotPreviewHomeFragment extends BaseFragment implements BaseRefresh, BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Also passed to the services as the request tag.
     */
    private final String TAG = HotPreviewHomeFragment.class.getSimpleName();

    private BGARefreshLayout mRefreshLayout;
    private HotPreviewHomeListView mListView;
    private LoadingFrameView mLoadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The refresh layout is looked up on the freshly inflated view, because this runs before
        // the view is handed back to the fragment.
        View view = inflater.inflate(R.layout.fragment_hot_preview_home, container, false);
        initRefresh(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView assigns mListView and mLoadingView, which initData and getHotPreview use at
        // once, so initView must run first.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        mListView = findViewById(R.id.HotPreviewHomeListView);
        mListView.setOnSubscriptionClickListener(new HotPreviewHomeListView.OnSubscriptionClickListener() {
            @Override
            public void onClick(FloorItemBean bean) {
                // Opening a tapped row is left to FloorItemBean.
                FloorItemBean.onAction2FloorItem(mActivity, bean);
            }

            @Override
            public void onSubscription(int position, FloorItemBean bean) {
                // Picks the call from the item's current flag: a subscribed item is cancelled, any
                // other is subscribed. The row only changes after the server replies.
                if (bean.getIsSubscribe()) {
                    cancelSubscribeProgram(position, bean);
                } else {
                    subscribeProgram(position, bean);
                }
            }
        });

        mLoadingView = findViewById(R.id.LoadingFrameView);
        mLoadingView.setOnLoadingLayoutListener(new LoadingFrameView.OnLoadingLayoutListener() {
            @Override
            public void onReload() {
                // Repeats the full first-page fetch; unlike initData, it does not call
                // startLoading first.
                getHotPreview();
            }
        });
    }

    private void initRefresh(View view) {
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        // The second argument turns on the load-more footer, which
        // onBGARefreshLayoutBeginLoadingMore relies on.
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mContext, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    protected void initData() {
        // Shows the loading state before the first fetch; the callbacks then switch it to loaded,
        // empty or error.
        mLoadingView.startLoading();
        getHotPreview();
    }

    /**
     * 刷新
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        Log.i(TAG, "--onBGARefreshLayoutBeginRefreshing--");
        getHotPreview();
    }

    private void getHotPreview() {
        // Goes back to the first page and turns load-more on again, so a refresh restarts paging.
        mListView.setPageDefault();
        mListView.setHasMoreData(true);
        final DefaultNetCallback callback = new DefaultNetCallback(mContext) {
            @Override
            public void successCallback(int code, String msg, JSONObject obj) {
                super.successCallback(code, msg, obj);
                // Ends the pull animation even on the first load, when no pull is in progress.
                endRefreshing();
                // A non-success code, a missing or null "obj", a failed conversion or an empty
                // item list all show the empty state; only a non-empty list is displayed.
                if (code == NetManager.Code_Success && obj.containsKey("obj")) {
                    JSONObject floorJson = obj.getJSONObject("obj");
                    if (floorJson == null) {
                        mLoadingView.notData(null);
                        return;
                    }
                    FloorBean floorBean = floorJson.toJavaObject(FloorBean.class);
                    if (floorBean == null) {
                        mLoadingView.notData(null);
                        return;
                    }
                    List<FloorItemBean> data = floorBean.getItems();
                    if (data != null && !data.isEmpty()) {
                        // Replaces all rows and scrolls to the top, so a refreshed list starts at
                        // its first item.
                        mListView.updateData(data);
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
                // Shows the network-error state, from which the loading view's reload runs
                // getHotPreview again.
                mLoadingView.netError();
            }

            @Override
            public void preRequest() {
                super.preRequest();
            }
        };

        try {
            FloorService.getInstance().getFloor(mContext, TAG, "hostPreview", mListView.getPage(), mListView.getPageSize(), callback);
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
            endRefreshing();
            mLoadingView.loadError();
        }
    }

    /**
     * 加载更多
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Asks for getNextPage() without moving the page counter. The counter only advances once a
        // non-empty page arrives, so a failed request leaves it as it was and the same page is
        // asked for next time.
        final DefaultNetCallback callback = new DefaultNetCallback(mContext) {
            @Override
            public void successCallback(int code, String msg, JSONObject obj) {
                super.successCallback(code, msg, obj);
                endLoadingMore();
                if (code == NetManager.Code_Success) {
                    if (obj.containsKey("obj")) {
                        JSONObject floorJson = obj.getJSONObject("obj");
                        // A null payload returns here without changing the has-more flag.
                        if (floorJson == null) return;
                        FloorBean floorBean = floorJson.toJavaObject(FloorBean.class);
                        if (floorBean == null) {
                            // A payload that does not convert counts as the end of the data.
                            mListView.setHasMoreData(false);
                            return;
                        }
                        List<FloorItemBean> data = floorBean.getItems();
                        if (data != null && !data.isEmpty()) {
                            mListView.updateAddData(data);
                            mListView.setPageAdd();
                            // The position uses the page already advanced by setPageAdd. For
                            // example, page 2 with a page size of 10 scrolls to position 10, the
                            // first row after one full page.
                            mListView.smoothScrollToPosition((mListView.getPage() - 1) * mListView.getPageSize());
                        } else {
                            // An empty page switches load-more off until the next getHotPreview
                            // turns it back on.
                            mListView.setHasMoreData(false);
                        }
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
        };

        try {
            FloorService.getInstance().getFloor(mContext, TAG, "hostPreview", mListView.getNextPage(), mListView.getPageSize(), callback);
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
            endLoadingMore();
        }
        // Returning true tells the layout that a load is in progress; endLoadingMore closes it.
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

    private void subscribeProgram(final int position, FloorItemBean bean) {
        DefaultNetCallback callback = new DefaultNetCallback(mContext) {
            @Override
            public void successCallback(int code, String msg, JSONObject obj) {
                super.successCallback(code, msg, obj);
                if (code == NetManager.Code_Success) {
                    if (obj.containsKey("obj")) {
                        // "obj" is read as a boolean. The toast only shows when it is true, but
                        // the row is marked subscribed whenever the key is present.
                        boolean isSubscribe = obj.getBoolean("obj");
                        if (isSubscribe) {
                            ToastUtil.toast(mContext, getResources().getString(R.string.msg_user_program_subscription_success));
                        }
                        // position is the adapter position captured when the row's button was
                        // bound.
                        mListView.updateItem(position, true);
                    }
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
        };
        try {
            SubscribeService.getInstance().subscribeProgram(mContext, TAG, bean.getData(), callback);
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    private void cancelSubscribeProgram(final int position, FloorItemBean bean) {
        DefaultNetCallback callback = new DefaultNetCallback(mContext) {
            @Override
            public void successCallback(int code, String msg, JSONObject obj) {
                super.successCallback(code, msg, obj);
                if (code == NetManager.Code_Success) {
                    if (obj.containsKey("obj")) {
                        // As with subscribing, the row is marked unsubscribed whenever "obj" is
                        // present, and only a true value brings the toast.
                        boolean isCancelSubscribe = obj.getBoolean("obj");
                        if (isCancelSubscribe) {
                            ToastUtil.toast(mContext, getResources().getString(R.string.msg_user_program_cancel_subscription_success));
                        }
                        mListView.updateItem(position, false);
                    }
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
        };
        try {
            SubscribeService.getInstance().cancelSubscribeProgram(mContext, TAG, bean.getData(), callback);
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }
}

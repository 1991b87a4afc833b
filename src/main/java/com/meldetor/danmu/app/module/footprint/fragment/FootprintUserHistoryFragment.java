/*
 * Shows the user's history of programs in a pull-to-refresh list with paging, and opens a
 * program's room list when a row is tapped. `onCreateView` sets up the refresh layout.
 * `onActivityCreated` then binds the list and loading views and starts the first load; `initView`
 * must come first, because loads read paging from `mListView` and report their state to
 * `mLoadingView`. Refresh and reload ask for the first page and replace the rows. Load-more asks
 * for the next page, appends it, and advances the page counter only when a non-empty page arrives.
 * Responses are parsed straight into `ProgramBean` objects.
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
import com.meldetor.danmu.app.entity.ProgramBean;
import com.meldetor.danmu.app.module.footprint.view.FootprintUserHistoryListView;
import com.meldetor.danmu.app.module.refresh.BaseRefresh;
import com.meldetor.danmu.app.module.room.activity.Room2ListActivity;
import com.meldetor.danmu.app.net.SubscribeService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.widget.LoadingFrameView;

import java.util.List;

/**
 * 我的历史记录节目
 */
public class FootprintUserHistoryFragment extends BaseFragment implements BaseRefresh, BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Used as the log tag and as the tag passed with each request.
     */
    private final String TAG = FootprintUserHistoryFragment.class.getSimpleName();

    private BGARefreshLayout mRefreshLayout;
    private FootprintUserHistoryListView mListView;
    private LoadingFrameView mLoadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_footprint_user_history, container, false);

        // Needs the inflated view directly, unlike the views looked up in `initView`.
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
        mListView = findViewById(R.id.FootprintUserHistoryListView);
        mListView.setOnHistoryClickListener(new FootprintUserHistoryListView.OnHistoryClickListener() {
            @Override
            public void onClick( ProgramBean data) {
                // The program's pid is passed as a string to the room list screen.
                Room2ListActivity.toActivity(mActivity, String.valueOf(data.getPid()));
            }
        });

        mLoadingView = findViewById(R.id.LoadingFrameView);
        // Retrying after an error or empty state reloads from the first page.
        mLoadingView.setOnLoadingLayoutListener(new LoadingFrameView.OnLoadingLayoutListener() {
            @Override
            public void onReload() {
                getUserHistory();
            }
        });
    }

    @Override
    protected void initData() {
        // The loading state is shown only before this first fetch; pull refreshes use the header
        // instead.
        mLoadingView.startLoading();
        getUserHistory();
    }

    private void initRefresh(View view) {
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        // The `true` argument turns on load-more, which lets `onBGARefreshLayoutBeginLoadingMore`
        // be called.
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mContext, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        Log.i(TAG, "--onBGARefreshLayoutBeginRefreshing--");
        getUserHistory();
    }

    /**
     * 获取我的历史记录节目信息
     */
    private void getUserHistory() {
        // Resetting the page before the request reads `getPage` makes a refresh start from the
        // first page and re-enables load-more.
        mListView.setPageDefault();
        mListView.setHasMoreData(true);

        try {
            SubscribeService.getInstance().getMyRecords(mContext, TAG, mListView.getPage(), mListView.getPageSize(), new DefaultNetCallback(mContext) {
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
                            // fastjson maps each array element to a `ProgramBean` by its field
                            // names.
                            List<ProgramBean> list = jsonArray.toJavaList(ProgramBean.class);
                            mListView.updateData(list);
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
            // The request call itself threw, so no callback follows. The header is ended here and
            // the error state is shown.
            ToastUtil.toast(mContext, e.getMsg());
            endRefreshing();
            mLoadingView.loadError();
        }
    }

    /**
     * Returning `true` keeps the load-more footer up until `endLoadingMore` is called from a
     * callback or the catch block.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        try {
            // The page counter is not moved by `getNextPage`. It moves only in `setPageAdd` after
            // a non-empty page, so a failed or empty request can be retried for the same page.
            SubscribeService.getInstance().getMyRecords(mContext, TAG, mListView.getNextPage(), mListView.getPageSize(), new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String msg, JSONObject object) {
                    super.successCallback(code, msg, object);
                    endLoadingMore();

                    if (code == NetManager.Code_Success && object.containsKey("obj")) {
                        JSONArray jsonArray = object.getJSONArray("obj");
                        if (jsonArray != null && !jsonArray.isEmpty()) {
                            List<ProgramBean> list = jsonArray.toJavaList(ProgramBean.class);
                            mListView.updateAddData(list);
                            mListView.setPageAdd();
                            // Scrolls to the first appended row. For example, `getPage` 3 with
                            // `getPageSize` 10 after `setPageAdd` targets row 20.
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
}

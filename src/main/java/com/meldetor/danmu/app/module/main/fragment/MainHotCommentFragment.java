/*
 * Shows the hot-comment list with pull-to-refresh, load-more, a loading/empty/error overlay, and
 * like, dislike and share actions on each item. Once the activity is created, initView wires the
 * list and overlay listeners and initData starts the first load. The same first-page request
 * serves the initial load, pull-to-refresh and the overlay's reload. Load-more asks for the next
 * page and advances the list's page counter only after a non-empty reply. Like and dislike taps
 * choose their request from the item's current flag, and each callback flips that flag and redraws
 * the list only when the server answers true.
 */
package com.meldetor.danmu.app.module.main.fragment;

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
import com.meldetor.danmu.app.entity.GPointBean;
import com.meldetor.danmu.app.module.hotcomment.activity.HotCommentDetailActivity;
import com.meldetor.danmu.app.module.main.MainActivity;
import com.meldetor.danmu.app.module.main.view.HotCommentHomeListView;
import com.meldetor.danmu.app.module.refresh.BaseRefresh;
import com.meldetor.danmu.app.net.GPointService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.widget.LoadingFrameView;

import java.util.List;

//热评
public class MainHotCommentFragment extends BaseFragment implements BaseRefresh, BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Used as the log tag and also passed to the service with each request.
     */
    private final String TAG = MainHotCommentFragment.class.getSimpleName();

    private HotCommentHomeListView mListView;
    private LoadingFrameView mLoadingView;

    private BGARefreshLayout mRefreshLayout;//下拉刷新

    /**
     * Set just before each comment2* call and read once at the start of that call.
     */
    private GPointBean gPointBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_hot_comment, container, false);
        // The refresh layout is set up on the inflated view before it is returned, so it is ready
        // before onActivityCreated starts the first load.
        initRefresh(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must precede initData, which uses the list and loading view looked up there.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        mListView = findViewById(R.id.HotCommentHomeListView);
        mListView.setOnCommentClickListener(new HotCommentHomeListView.OnCommentClickListener() {
            @Override
            public void onClick(GPointBean item) {
                HotCommentDetailActivity.toActivity(mActivity,item);
            }

            @Override
            public boolean onLike(GPointBean item) {
                // Kept for the like and dislike requests; each request keeps the item it was sent
                // for, and its callback changes that item when the response arrives.
                gPointBean = item;
                // The current like flag picks the request: a liked item sends cancelLike, any
                // other sends like; the flag itself changes only in the callback.
                if (item.getLike()) {
                    comment2CancelLike(String.valueOf(item.getGid()));
                } else {
                    comment2like(String.valueOf(item.getGid()));
                }
                return true;
            }

            @Override
            public boolean onOppose(GPointBean item) {
                gPointBean = item;
                // Same choice for dislike: an opposed item sends cancelDislike, any other sends
                // dislike.
                if (item.getDislike()) {
                    comment2CancelDislike(String.valueOf(item.getGid()));
                } else {
                    comment2Dislike(String.valueOf(item.getGid()));
                }
                return true;
            }

            @Override
            public void onShare(GPointBean item) {
                ((MainActivity) getActivity()).shareCommentSendDogFood(item);
            }
        });

        mLoadingView = findViewById(R.id.LoadingFrameView);
        // Reload from the error or empty overlay repeats the first-page request.
        mLoadingView.setOnLoadingLayoutListener(new LoadingFrameView.OnLoadingLayoutListener() {
            @Override
            public void onReload() {
                getHotComment();
            }
        });

    }

    @Override
    protected void initData() {
        // The overlay shows loading until the first response sets it to loaded, empty or an error
        // state.
        mLoadingView.startLoading();
        getHotComment();
    }

    private void initRefresh(View view) {
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        // The true argument enables the load-more footer, which leads to
        // onBGARefreshLayoutBeginLoadingMore.
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(mContext, true));

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        Log.i(TAG, "--onBGARefreshLayoutBeginRefreshing--");
        // Pull-to-refresh goes back to the first page and replaces the list.
        getHotComment();
    }

    private void getHotComment() {
        // Page and hasMoreData are reset first, so a refresh after several load-more calls starts
        // again from the first page; the request reads getPage after the reset.
        mListView.setPageDefault();
        mListView.setHasMoreData(true);
        try {
            GPointService.getInstance().queryGPoints(mContext, TAG, mListView.getPage(), mListView.getPageSize(),
                    new DefaultNetCallback(mContext) {
                        @Override
                        public void preRequest() {
                            super.preRequest();

                        }

                        @Override
                        public void successCallback(int statusCode, String msg, JSONObject object) {
                            super.successCallback(statusCode, msg, object);
                            // The refresh indicator is stopped before the body is checked, so it
                            // ends on every success callback.
                            endRefreshing();
                            if (statusCode == NetManager.Code_Success && object.containsKey("obj")) {
                                JSONArray jsonArray = object.getJSONArray("obj");
                                // An empty first page shows the empty state without calling
                                // updateData, so the list rows are not replaced.
                                if (jsonArray == null || jsonArray.isEmpty()) {
                                    mLoadingView.notData(null);
                                    return;
                                }
                                List<GPointBean> gPoints = jsonArray.toJavaList(GPointBean.class);
                                // updateData replaces the rows, then the list scrolls back to the
                                // top.
                                mListView.updateData(gPoints);
                                mListView.smoothScrollToPosition(0);

                                mLoadingView.loaded();
                            } else {
                                mLoadingView.notData(null);
                            }
                        }

                        @Override
                        public void fail() {
                            super.fail();
                            endRefreshing();
                            // A network failure shows the network-error state, from which onReload
                            // retries.
                            mLoadingView.netError();
                        }
                    });
        } catch (ServiceException e) {
            // If the request cannot be started, the service message is toasted, the indicator
            // stops and the overlay shows the load error.
            ToastUtil.toast(mContext, e.getMsg());
            endRefreshing();
            mLoadingView.loadError();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        Log.i(TAG, "--onBGARefreshLayoutBeginLoadingMore--");
        try {
            // Requests getNextPage without changing the stored page; setPageAdd advances it only
            // after a non-empty reply, so a failed or empty load asks for the same page next time.
            GPointService.getInstance().queryGPoints(mContext, TAG, mListView.getNextPage(), mListView.getPageSize(),
                    new DefaultNetCallback(mContext) {
                        @Override
                        public void preRequest() {
                            super.preRequest();

                        }

                        @Override
                        public void successCallback(int statusCode, String msg, JSONObject object) {
                            super.successCallback(statusCode, msg, object);
                            endLoadingMore();
                            // A non-success code, a missing obj or an empty array add nothing and
                            // leave hasMoreData as it is.
                            if (statusCode == NetManager.Code_Success && object.containsKey("obj")) {
                                JSONArray jsonArray = object.getJSONArray("obj");

                                if (jsonArray != null && !jsonArray.isEmpty()) {
                                    List<GPointBean> gPoints = jsonArray.toJavaList(GPointBean.class);
                                    mListView.updateAddData(gPoints);
                                    mListView.setPageAdd();
                                    // After appending, the list scrolls to the position
                                    // getScrollToPosition reports.
                                    mListView.smoothScrollToPosition(mListView.getScrollToPosition());
                                }
                            }
                        }

                        @Override
                        public void fail() {
                            super.fail();
                            endLoadingMore();

                        }
                    });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
            endLoadingMore();
        }
        // Returning true tells BGARefreshLayout that loading more has begun, so its footer stays
        // until endLoadingMore is called.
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
     * 点赞
     */
    private void comment2like(String gid) {
        final GPointBean gPointBean = this.gPointBean;
        try {
            GPointService.getInstance().like(mContext, TAG, gid,
                    new DefaultNetCallback(mContext) {
                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }

                        @Override
                        public void successCallback(int statusCode, String msg, JSONObject object) {
                            super.successCallback(statusCode, msg, object);
                            if (statusCode == NetManager.Code_Success && object.containsKey("obj")) {
                                // Only a true obj marks the item liked, shows the success toast
                                // with the 点赞 label and redraws the list; false or a non-success
                                // code change nothing and show no message.
                                boolean obj = object.getBoolean("obj");
                                if (obj) {
                                    gPointBean.setLike(true);
                                    ToastUtil.toast(mContext, getResources().getString(R.string.msg_success, "点赞"));

                                    mListView.updateView();
                                }
                            }
                        }

                        @Override
                        public void fail() {
                            // Failure leaves the item's like flag unchanged.
                            super.fail();
                        }
                    }
            );
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /**
     * 取消点赞
     */
    private void comment2CancelLike(String gid) {
        final GPointBean gPointBean = this.gPointBean;
        try {
            GPointService.getInstance().cancelLike(mContext, TAG, gid,
                    new DefaultNetCallback(mContext) {
                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }

                        @Override
                        public void successCallback(int statusCode, String msg, JSONObject object) {
                            super.successCallback(statusCode, msg, object);
                            if (statusCode == NetManager.Code_Success && object.containsKey("obj")) {
                                // Mirror of comment2like: a true obj clears the like flag and
                                // redraws the list.
                                boolean obj = object.getBoolean("obj");
                                if (obj) {
                                    gPointBean.setLike(false);
                                    ToastUtil.toast(mContext, getResources().getString(R.string.msg_success, "取消点赞"));

                                    mListView.updateView();
                                }
                            }
                        }

                        @Override
                        public void fail() {
                            super.fail();
                        }
                    }
            );
        } catch (ServiceException e) {
            // If the request cannot be started, only the toast is shown and the item keeps its
            // flag.
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /**
     * 反对
     */
    private void comment2Dislike(String gid) {
        final GPointBean gPointBean = this.gPointBean;
        try {
            GPointService.getInstance().dislike(mContext, TAG, gid,
                    new DefaultNetCallback(mContext) {
                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }

                        @Override
                        public void successCallback(int statusCode, String msg, JSONObject object) {
                            super.successCallback(statusCode, msg, object);
                            if (statusCode == NetManager.Code_Success && object.containsKey("obj")) {
                                // A true obj marks the item as opposed; anything else leaves it as
                                // it was.
                                boolean obj = object.getBoolean("obj");
                                if (obj) {
                                    gPointBean.setDislike(true);
                                    ToastUtil.toast(mContext, getResources().getString(R.string.msg_success, "反对"));

                                    mListView.updateView();
                                }
                            }
                        }

                        @Override
                        public void fail() {
                            super.fail();
                        }
                    }
            );
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    /**
     * 取消反对
     */
    private void comment2CancelDislike(String gid) {
        final GPointBean gPointBean = this.gPointBean;
        try {
            GPointService.getInstance().cancelDislike(mContext, TAG, gid,
                    new DefaultNetCallback(mContext) {
                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }

                        @Override
                        public void successCallback(int statusCode, String msg, JSONObject object) {
                            super.successCallback(statusCode, msg, object);
                            if (statusCode == NetManager.Code_Success && object.containsKey("obj")) {
                                // A true obj clears the opposed flag and redraws the list.
                                boolean obj = object.getBoolean("obj");
                                if (obj) {
                                    gPointBean.setDislike(false);
                                    ToastUtil.toast(mContext, getResources().getString(R.string.msg_success, "取消反对"));

                                    mListView.updateView();
                                }
                            }
                        }

                        @Override
                        public void fail() {
                            super.fail();
                        }
                    }
            );
        } catch (ServiceException e) {
            // If the request cannot be started, only the toast is shown and the flag is unchanged.
            ToastUtil.toast(mContext, e.getMsg());
        }
    }
}

/*
 * Shows a paged list of all rooms with adverts mixed in by ProgramWholeRecyclerView. A refresh
 * resets the list's paging, fetches the first page through RoomService and, when rooms come back,
 * replaces the list and then queries AdvertService for adverts to merge in. Load-more asks for the
 * list's next page and advances the page counter only when that page returns rooms. mLoadingView
 * reports loading, loaded, no-data or network-error for the first page, while the refresh layout's
 * two indicators are closed from the matching callbacks.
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
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.base.BaseFragment;
import com.meldetor.danmu.app.entity.AdvertBean;
import com.meldetor.danmu.app.entity.RoomBean;
import com.meldetor.danmu.app.module.account.LoginActivity;
import com.meldetor.danmu.app.module.allchannel.view.ProgramWholeRecyclerView;
import com.meldetor.danmu.app.module.refresh.BaseRefresh;
import com.meldetor.danmu.app.module.room.activity.Room2ContentActivity;
import com.meldetor.danmu.app.net.AdvertService;
import com.meldetor.danmu.app.net.RoomService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.widget.LoadingFrameView;

import java.util.List;

/**
 * 二级频道：全部
 *
 */
public class MainAllChannelWholeFragment extends BaseFragment implements BaseRefresh, BGARefreshLayout.BGARefreshLayoutDelegate {
    private final String TAG = MainAllChannelWholeFragment.class.getSimpleName() + ":current:";
    private ProgramWholeRecyclerView mListView;
    private LoadingFrameView mLoadingView;
    private BGARefreshLayout mRefreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept, so the refresh layout, list listeners and loading state are set
        // up only the first time.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_main_all_channel_whole, container, false);
            initRefresh(mRootView);
            initView();
            mLoadingView.startLoading();
        }
        return mRootView;
    }

    @Override
    protected void initView() {
        mListView = findViewById(R.id.ProgramRoomRecyclerView);
        mListView.setOnProgramClickListener(new ProgramWholeRecyclerView.OnProgramClickListener() {
            @Override
            public void onItemClick(RoomBean item) {
                // Opening a room needs a logged-in account; without one the login screen is opened
                // with a toast and the room is not entered.
                if (DanmuApp.instance.account == null) {
                    LoginActivity.toActivity(mActivity);
                    ToastUtil.toast(mContext, "请登录");
                    return;
                }
                // The room id is passed as a string built from getRid().
                Room2ContentActivity.toActivity(mActivity, "" + item.getRid());
            }

            @Override
            public void onClick2Advert(AdvertBean item) {
                AdvertBean.onAction2MsgItem(mActivity, item);
            }
        });

        mLoadingView = findViewById(R.id.LoadingFrameView);
        mLoadingView.setOnLoadingLayoutListener(new LoadingFrameView.OnLoadingLayoutListener() {
            @Override
            public void onReload() {
                getFloors();
            }
        });
    }

    /**
     * Shows the loading state again before each full load.
     */
    @Override
    protected void initData() {
        mLoadingView.startLoading();
        getFloors();
    }

    private void initRefresh(View contentView) {
        mRefreshLayout = contentView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(mContext, true));
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        Log.i(TAG, "---onBGARefreshLayoutBeginRefreshing---");
        getFloors();
    }

    /**
     * Page and has-more flags are reset before asking for the first page, so a refresh starts
     * paging over even after several load-more steps.
     */
    private void getFloors() {
        mListView.setPageDefault();
        mListView.setHasMoreData(true);
        try {
            RoomService.getInstance().getAllRooms(mContext, TAG, mListView.getPage(), mListView.getPageSize(), new DefaultNetCallback(mContext) {
                @Override
                public void preRequest() {
                    super.preRequest();
                }

                @Override
                public void successCallback(int code, String msg, JSONObject res) {
                    super.successCallback(code, msg, res);
                    endRefreshing();
                    if (code == NetManager.Code_Success) {
                        if (res.containsKey("obj")) {
                            JSONArray arr = res.getJSONArray("obj");
                            // Rooms replace the list contents and the view scrolls back to the
                            // top; adverts are queried only after rooms arrive, so an empty reply
                            // never triggers an advert request.
                            if (arr != null && !arr.isEmpty()) {
                                List<RoomBean> rooms = arr.toJavaList(RoomBean.class);
                                mListView.updateData(rooms);
                                mListView.smoothScrollToPosition(0);
                                mLoadingView.loaded();
                                getQueryAdvert();//查询广告数据
                            } else {
                                mLoadingView.notData(null);
                            }
                        } else {
                            mLoadingView.notData(null);
                        }
                    } else {
                        // A non-success code goes to the no-data state without showing the server
                        // message.
                        mLoadingView.notData(null);
                    }
                }

                @Override
                public void fail() {
                    super.fail();
                    endRefreshing();
                    mLoadingView.netError();
                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
            endRefreshing();
            mLoadingView.loaded();
        }
    }


    /**
     * Returns true on every path, so the layout always shows its loading-more state until a
     * callback calls endLoadingMore.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        Log.i(TAG, "---onBGARefreshLayoutBeginLoadingMore---");
        try {
            RoomService.getInstance().getAllRooms(mContext, TAG, mListView.getNextPage(), mListView
                    .getPageSize
                            (), new DefaultNetCallback(mContext) {
                @Override
                public void preRequest() {
                    super.preRequest();
                }

                @Override
                public void successCallback(int code, String msg, JSONObject res) {
                    super.successCallback(code, msg, res);
                    endLoadingMore();
                    if (code == NetManager.Code_Success) {
                        if (res.containsKey("obj")) {
                            JSONArray arr = res.getJSONArray("obj");
                            // setPageAdd runs only after a non-empty page is added, so an empty
                            // page or a failure leaves the counter unchanged and the next pull
                            // asks for the same page again.
                            if (arr != null && !arr.isEmpty()) {
                                List<RoomBean> rooms = arr.toJavaList(RoomBean.class);
                                mListView.updateAddData(rooms);
                                mListView.setPageAdd();
                                // After appending, the list scrolls to the position it reports
                                // from getScrollToPosition.
                                mListView.smoothScrollToPosition(mListView.getScrollToPosition());
                            }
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
     * Adverts are requested with the "all" key and the string "0"; a successful non-empty reply is
     * handed to the list, while any other reply leaves the list unchanged.
     */
    private void getQueryAdvert() {
        try {
            AdvertService.getInstance().query(mContext, TAG, AdvertService.AdvertKey.all, "0", new DefaultNetCallback(mContext) {
                @Override
                public void preRequest() {
                    super.preRequest();
                }

                @Override
                public void successCallback(int code, String msg, JSONObject res) {
                    super.successCallback(code, msg, res);
                    if (code == NetManager.Code_Success) {
                        if (res.containsKey("obj")) {
                            JSONArray arr = res.getJSONArray("obj");
                            if (arr != null && !arr.isEmpty()) {
                                List<AdvertBean> adverts = arr.toJavaList(AdvertBean.class);
                                mListView.updateAdverts(adverts);
                            }
                        }
                    }
                }

                @Override
                public void fail() {
                    super.fail();
                    // A failed advert request also ends any refresh that is still showing.
                    endRefreshing();
                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

}

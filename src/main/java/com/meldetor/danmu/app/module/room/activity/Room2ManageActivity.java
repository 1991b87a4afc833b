/*
 * Lists the rooms returned by AccountService.getManageRooms, which takes no id, in a
 * pull-to-refresh list covered by a loading frame. The first load shows the loading state and
 * calls getRooms; a pull-down refresh and the frame's reload button call the same method. On
 * success the frame is cleared, then switched to its empty state when the reply is not a success
 * or holds no rooms. On a callback failure or a thrown ServiceException it shows a network-error
 * state instead. Tapping a room opens Room2ContentActivity with that room's id.
 */
package com.meldetor.danmu.app.module.room.activity;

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
import com.meldetor.danmu.app.entity.ManageRoomBean;
import com.meldetor.danmu.app.module.room.view.RoomManageListView;
import com.meldetor.danmu.app.net.AccountService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.view.NavView;
import com.meldetor.danmu.app.widget.LoadingFrameView;

import java.util.List;

public class Room2ManageActivity extends BaseSwipeBackActivity
        implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private final String TAG = Room2ManageActivity.class.getSimpleName();

    private BGARefreshLayout mRefreshLayout;
    private RoomManageListView mListView;
    /**
     * An overlay with loading, empty and network-error states, driven only from the getRooms
     * callbacks.
     */
    private LoadingFrameView mLoadingView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_2_manage);
        // initView runs first because initData uses mLoadingView, which is assigned there.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.OnNavListener() {
            @Override
            public void onClick(NavView.NavBtnType type) {
                switch (type) {
                    case LeftBtnIcon:
                        finish();
                        break;
                }
            }
        });

        initRefresh();

        mListView = findViewById(R.id.RoomManageListView);
        mListView.setOnRoomClickListener(new RoomManageListView.OnRoomClickListener() {
            @Override
            public void onClick(ManageRoomBean bean) {
                // Unlike the room list screen, a tap opens the room directly without checking for
                // an account.
                Room2ContentActivity.toActivity(mActivity, String.valueOf(bean.getRid()));
            }
        });

        mLoadingView = findViewById(R.id.LoadingFrameView);
        mLoadingView.setOnLoadingLayoutListener(new LoadingFrameView.OnLoadingLayoutListener() {
            @Override
            public void onReload() {//重新加载
                // A retry from the error or empty state takes the same path as a pull-down refresh
                // and does not call startLoading.
                getRooms();
            }
        });
    }

    @Override
    protected void initData() {
        // The loading state is shown only for the first load; a refresh or a reload skips it.
        mLoadingView.startLoading();
        getRooms();
    }

    private void initRefresh() {
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mContext, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        mRefreshLayout.setIsShowLoadingMoreView(false);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        Log.i(TAG, "--onBGARefreshLayoutBeginRefreshing--");
        getRooms();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Returning false reports that no load-more is in progress; the footer is hidden anyway.
        return false;
    }

    private void getRooms() {
        // Resets the paging state so each reload starts again from the first page.
        mListView.setPageDefault();
        mListView.setHasMoreData(true);
        try {
            AccountService.getInstance().getManageRooms(mContext, TAG, new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String msg, JSONObject object) {
                    super.successCallback(code, msg, object);
                    endRefreshing();
                    // loaded() is called before the checks, so a notData call below can still
                    // switch the frame to its empty state.
                    mLoadingView.loaded();
                    if (code == NetManager.Code_Success && object.containsKey("obj")) {
                        JSONArray jsonArray = object.getJSONArray("obj");
                        // An empty array is treated like a missing one: the frame shows its empty
                        // state and updateData is not called, so the list keeps its old items.
                        if (jsonArray == null || jsonArray.isEmpty()) {
                            mLoadingView.notData(null);
                            return;
                        }
                        List<ManageRoomBean> list = jsonArray.toJavaList(ManageRoomBean.class);
                        mListView.updateData(list);
                    } else {
                        // Reached on a non-success code or when the "obj" key is absent.
                        mLoadingView.notData(null);
                    }
                }

                @Override
                public void fail() {
                    super.fail();
                    endRefreshing();
                    // The network-error state offers the reload button, which calls getRooms
                    // again.
                    mLoadingView.netError();
                }

                @Override
                public void preRequest() {
                    super.preRequest();
                }
            });
        } catch (ServiceException e) {
            // The request could not be issued, so the message is shown and the same error state as
            // a failed callback is set.
            ToastUtil.toast(mContext, e.getMsg());
            endRefreshing();
            mLoadingView.netError();
        }
    }

    public void endRefreshing() {
        mRefreshLayout.endRefreshing();
    }

    public static void toActivity(Activity activity) {
        Intent intent = new Intent(activity, Room2ManageActivity.class);
        activity.startActivity(intent);
    }
}

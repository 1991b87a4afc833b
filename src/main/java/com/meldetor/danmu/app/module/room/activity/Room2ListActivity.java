/*
 * Shows a pull-to-refresh list of rooms for a parent id that arrives as an intent extra, fetching
 * them through RoomService. onCreate runs initView, which wires the back button, the refresh
 * layout and the room tap handler, and then initData, which reads the id and starts the first
 * fetch. The first load and every pull-down refresh both go through getRooms, which resets the
 * list's paging and, on a successful reply, replaces the list contents. Success, failure and a
 * thrown ServiceException all stop the refresh indicator. Tapping a room opens
 * Room2ContentActivity when an account is logged in, and otherwise opens the login screen.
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
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.base.BaseSwipeBackActivity;
import com.meldetor.danmu.app.entity.RoomBean;
import com.meldetor.danmu.app.module.account.LoginActivity;
import com.meldetor.danmu.app.module.room.view.RoomListView;
import com.meldetor.danmu.app.net.RoomService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.view.NavView;

import java.util.List;

public class Room2ListActivity extends BaseSwipeBackActivity
        implements BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Serves as both the log tag and the request tag passed to RoomService.
     */
    private final String TAG = Room2ListActivity.class.getSimpleName();

    private BGARefreshLayout mRefreshLayout;
    private RoomListView mListView;

    /**
     * The extra key written by toActivity and read by initData.
     */
    private static final String KEY_DATA_PID = "KEY_DATA_PID";
    /**
     * Stays null if the intent lacks the extra, yet a pull-down refresh still calls getRooms with
     * it.
     */
    private String pid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because getRooms uses mListView and mRefreshLayout,
        // which are set in initView.
        setContentView(R.layout.activity_room_2_list);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.OnNavListener() {
            @Override
            public void onClick(NavView.NavBtnType type) {
                // Only the left icon is handled; the other button types do nothing.
                switch (type) {
                    case LeftBtnIcon:
                        finish();
                        break;
                }
            }
        });

        initRefresh();

        mListView = findViewById(R.id.RoomListView);
        mListView.setOnRoomClickListener(new RoomListView.OnRoomClickListener() {
            @Override
            public void onItemClick(RoomBean bean) {
                // The login check runs on each tap against the app-wide account, so logging in
                // later takes effect without reloading the list.
                if (DanmuApp.instance.account == null) {
                    LoginActivity.toActivity(mActivity);
                    ToastUtil.toast(mContext, "请登录");
                } else {
                    Room2ContentActivity.toActivity(mActivity, String.valueOf(bean.getRid()));
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Without the extra, no first fetch happens and the list stays empty until the user pulls
        // to refresh.
        if (!getIntent().hasExtra(KEY_DATA_PID)) {
            return;
        }

        pid = getIntent().getStringExtra(KEY_DATA_PID);

        getRooms();
    }

    private void initRefresh() {
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mContext, true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        // The load-more footer is hidden, so only a pull-down refresh starts a load.
        mRefreshLayout.setIsShowLoadingMoreView(false);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        Log.i(TAG, "--onBGARefreshLayoutBeginRefreshing--");
        getRooms();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Returning false tells the layout that no load-more is in progress.
        return false;
    }

    private void getRooms() {
        // Resets the paging state before each full reload, so the new data starts again from the
        // first page.
        mListView.setPageDefault();
        mListView.setHasMoreData(true);
        try {
            RoomService.getInstance().getRooms(mContext, TAG, pid, new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String msg, JSONObject object) {
                    super.successCallback(code, msg, object);
                    // The indicator is stopped before the result is checked, so it also stops when
                    // the code is not success or "obj" is absent.
                    endRefreshing();
                    // A non-success code or a missing "obj" key leaves the current list untouched.
                    if (code == NetManager.Code_Success && object.containsKey("obj")) {
                        JSONArray jsonArray = object.getJSONArray("obj");
                        // A missing array leaves the list as it was. An empty one clears it.
                        if (jsonArray == null) {
                            return;
                        }
                        // fastjson maps each array element onto the fields of a RoomBean.
                        List<RoomBean> list = jsonArray.toJavaList(RoomBean.class);
                        mListView.updateData(list);
                    }
                }

                @Override
                public void fail() {
                    super.fail();
                    endRefreshing();
                }

                @Override
                public void preRequest() {
                    super.preRequest();
                }
            });
        } catch (ServiceException e) {
            // The error message is shown and the indicator is stopped here directly when the
            // request cannot be issued.
            ToastUtil.toast(mContext, e.getMsg());
            endRefreshing();
        }
    }

    public void endRefreshing() {
        mRefreshLayout.endRefreshing();
    }

    /**
     * Callers start the screen through this method, which keeps the extra key private to the
     * class.
     */
    public static void toActivity(Activity activity, String pid) {
        Intent intent = new Intent(activity, Room2ListActivity.class);
        intent.putExtra(KEY_DATA_PID, pid);
        activity.startActivity(intent);
    }
}

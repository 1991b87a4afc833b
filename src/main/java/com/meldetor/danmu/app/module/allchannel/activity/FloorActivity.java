/*
 * Shows a paged list of items for one floor, whose id arrives as a string extra on the launching
 * intent. The first page is loaded on creation, on retry from the loading view and on pull-down
 * refresh, and each load replaces the list. Load-more appends the next page. After a non-empty
 * first page, floor adverts are requested and merged into the same list. The loading frame shows
 * loading, no-data or network-error states, and the success and failure callbacks close the
 * refresh layout's indicators through endRefreshing and endLoadingMore.
 */
package com.meldetor.danmu.app.module.allchannel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseSwipeBackActivity;
import com.meldetor.danmu.app.entity.AdvertBean;
import com.meldetor.danmu.app.entity.FloorBean;
import com.meldetor.danmu.app.entity.FloorItemBean;
import com.meldetor.danmu.app.module.allchannel.view.ProgramThemeRecyclerView;
import com.meldetor.danmu.app.module.refresh.BaseRefresh;
import com.meldetor.danmu.app.net.AdvertService;
import com.meldetor.danmu.app.net.FloorService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.StringUtil;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.view.NavView;
import com.meldetor.danmu.app.widget.LoadingFrameView;

import java.util.List;

public class FloorActivity extends BaseSwipeBackActivity implements BaseRefresh,BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Intent extra key for the floor id string; toActivity writes it and initData reads it back.
     */
    private static final String KEY_FLOOR_DATA = "key_floor_data";

    private NavView mNavView;
    private ProgramThemeRecyclerView mListView;
    private BGARefreshLayout mRefreshLayout;
    private LoadingFrameView mLoadingView;
    /**
     * Floor id sent with every floor request; stays null when the activity is started without the
     * extra.
     */
    private String mDataFloor;


    /**
     * dataFloor is passed through the intent and later handed to FloorService as the floor id.
     */
    public static void toActivity(Activity activity, String dataFloor) {
        Intent intent = new Intent(activity, FloorActivity.class);
        intent.putExtra(KEY_FLOOR_DATA, dataFloor);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floor);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        mNavView = findViewById(R.id.NavView);
        mListView = findViewById(R.id.ProgramRecyclerView);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mLoadingView = findViewById(R.id.LoadingFrameView);
        //BGA refresh
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(mContext, true));

        // Only the left icon button closes the screen; other nav button types are ignored.
        mNavView.setOnNavListener(type -> {
            if (type.equals(NavView.NavBtnType.LeftBtnIcon))
                finish();
        });

        mLoadingView.setOnLoadingLayoutListener(new LoadingFrameView.OnLoadingLayoutListener() {
            @Override
            public void onReload() {
                // Retrying from an error or no-data state reloads from the first page, not from
                // the current page.
                getData();
            }
        });
        mListView.setOnProgramClickListener(new ProgramThemeRecyclerView.OnProgramClickListener() {
            @Override
            public void onItemClick(FloorItemBean bean) {
                FloorItemBean.onAction2FloorItem(FloorActivity.this,bean);
            }

            @Override
            public void onClick2Advert(AdvertBean bean) {
                AdvertBean.onAction2MsgItem(mActivity,bean);
            }
        });
    }

    @Override
    protected void initData() {
        // Without the extra nothing is requested and the loading view is never started, so
        // mDataFloor stays null.
        if (!getIntent().hasExtra(KEY_FLOOR_DATA))
            return;
        mLoadingView.startLoading();
        mDataFloor = getIntent().getStringExtra(KEY_FLOOR_DATA);
        getData();
    }

    private void getData() {
        // Each first-page load resets paging and sets more data back to true, so a pull refresh
        // after paging has stopped can page again.
        mListView.setPageDefault();
        mListView.setHasMoreData(true);
        try {
            FloorService.getInstance().getFloor(mContext, FloorActivity.class.getSimpleName(), mDataFloor, mListView.getPage(), mListView.getPageSize(), new DefaultNetCallback(mContext) {
                @Override
                public void preRequest() {
                    super.preRequest();
                }

                @Override
                public void successCallback(int code, String msg, JSONObject jsonObject) {
                    super.successCallback(code, msg, jsonObject);
                    // Ends the pull indicator before any checks, so the no-data returns below also
                    // stop it.
                    endRefreshing();
                    // A non-success code, a missing or null "obj", an unparsable floor or a floor
                    // with no items all end in the no-data state; the title is set only once a
                    // FloorBean is parsed.
                    if (code != NetManager.Code_Success || !jsonObject.containsKey("obj")) {
                        mLoadingView.notData(null);
                        return;
                    }
                    JSONObject obj = jsonObject.getJSONObject("obj");
                    if (obj == null)
                    {
                        mLoadingView.notData(null);
                        return;
                    }
                    FloorBean floorBean = obj.toJavaObject(FloorBean.class);
                    if (floorBean == null)
                    {
                        mLoadingView.notData(null);
                        return;
                    }
                    mNavView.setNavTitle(floorBean.getName());
                    final List<FloorItemBean> data = floorBean.getItems();
                    if (data == null || data.isEmpty())
                    {
                        mLoadingView.notData(null);
                        return;
                    }
                    mListView.updateData(data);
                    // A refresh replaces the whole list, so the view scrolls back to the top.
                    mListView.smoothScrollToPosition(0);
                    mLoadingView.loaded();
                    // Adverts are requested only after a non-empty first page; load-more never
                    // requests them.
                    getQueryAdvert();
                }

                @Override
                public void fail() {
                    super.fail();
                    endRefreshing();
                    mLoadingView.netError();
                }
            });
        } catch (ServiceException e) {
            // getFloor can throw before any callback runs, so the refresh indicator has to be
            // ended here as well.
            ToastUtil.toast(mContext,e.getMsg());
            endRefreshing();
        }
    }

    /**
     * 获取专题广告数据
     */
    private void getQueryAdvert(){
        try {
            // fail adds nothing to the base callback, so a failed advert request leaves the floor
            // list shown without adverts.
            AdvertService.getInstance().query(mContext, FloorActivity.class.getSimpleName(), AdvertService.AdvertKey.floor, "0", new DefaultNetCallback(mContext) {
                @Override
                public void preRequest() {
                    super.preRequest();
                }

                @Override
                public void successCallback(int code, String msg, JSONObject object) {
                    super.successCallback(code, msg, object);
                    if (code != NetManager.Code_Success || !object.containsKey("obj"))
                        return;
                    JSONArray jsonArray = object.getJSONArray("obj");
                    if (jsonArray == null || jsonArray.isEmpty())
                        return;
                    final List<AdvertBean> adBeans = jsonArray.toJavaList(AdvertBean.class);
                    mListView.updateAdvertsWithSomeRules(adBeans);
                }

                @Override
                public void fail() {
                    super.fail();
                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext,e.getMsg());
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        getData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        if (StringUtil.isEmpty(mDataFloor))
            return true;
        try {
            // Requests getNextPage, but the page counter is advanced by setPageAdd only after a
            // non-empty result, so a failed or empty load does not move it.
            FloorService.getInstance().getFloor(mContext, FloorActivity.class.getSimpleName(), mDataFloor, mListView.getNextPage(), mListView.getPageSize(), new DefaultNetCallback(mContext) {
                @Override
                public void preRequest() {
                    super.preRequest();
                }

                @Override
                public void successCallback(int code, String msg, JSONObject jsonObject) {
                    super.successCallback(code, msg, jsonObject);
                    endLoadingMore();
                    // A bad code or a missing or null "obj" only stops the loading indicator; only
                    // an unparsable floor or an empty item list turns further paging off.
                    if (code != NetManager.Code_Success || !jsonObject.containsKey("obj"))
                        return;
                    JSONObject obj = jsonObject.getJSONObject("obj");
                    if (obj == null)
                        return;
                    FloorBean floorBean = obj.toJavaObject(FloorBean.class);
                    if (floorBean == null)
                    {
                        mListView.setHasMoreData(false);
                        return;
                    }
                    final List<FloorItemBean> data = floorBean.getItems();
                    if (data == null || data.isEmpty())
                    {
                        mListView.setHasMoreData(false);
                        return;
                    }
                    mListView.updateAddData(data);
                    mListView.setPageAdd();
                    // Runs after setPageAdd and scrolls to (page-1)*pageSize; with page 3 and a
                    // page size of 20 that is position 40.
                    mListView.smoothScrollToPosition((mListView.getPage()-1)*mListView.getPageSize());
                }

                @Override
                public void fail() {
                    super.fail();
                    endLoadingMore();
                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext,e.getMsg());
            // As in getData, a thrown ServiceException skips the callbacks, so the load-more
            // indicator is closed here.
            endLoadingMore();
        }
        return true;
    }

    @Override
    public void endRefreshing() {
        // Called from the floor request callbacks to close the pull-down indicator.
        mRefreshLayout.endRefreshing();
    }

    @Override
    public void endLoadingMore() {
        mRefreshLayout.endLoadingMore();
    }
}

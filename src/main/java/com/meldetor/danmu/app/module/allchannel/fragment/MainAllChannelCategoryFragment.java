/*
 * Shows the live channel categories as a list of channel groups, each holding the channels that
 * can be opened. getAllChannelGroup requests every group from ChannelService, drops the groups
 * without channels and passes the rest to ChannelGroupListView, while the loading frame tracks the
 * request state. Tapping a channel opens ChannelActivity for that channel's cid, and the loading
 * view's retry repeats the same request.
 */
package com.meldetor.danmu.app.module.allchannel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseFragment;
import com.meldetor.danmu.app.entity.ChannelBean;
import com.meldetor.danmu.app.entity.ChannelGroupBean;
import com.meldetor.danmu.app.module.allchannel.activity.ChannelActivity;
import com.meldetor.danmu.app.module.allchannel.view.ChannelCategoryItemGridView;
import com.meldetor.danmu.app.module.allchannel.view.ChannelGroupListView;
import com.meldetor.danmu.app.net.ChannelService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.widget.LoadingFrameView;

import java.util.Iterator;
import java.util.List;

/**
 * 直播分类
 */
public class MainAllChannelCategoryFragment extends BaseFragment {

    /**
     * Passed to ChannelService as the request tag.
     */
    private final String TAG = MainAllChannelCategoryFragment.class.getSimpleName();

    private LoadingFrameView mLoadingView;
    private ChannelGroupListView channelGroupListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and then reused, so initView and startLoading run only on
        // the first onCreateView; later calls return the cached view as it is.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.fragment_main_all_channel_category, container, false);
            initView();
            mLoadingView.startLoading();
        }
        return mRootView;
    }

    @Override
    protected void initView() {
        channelGroupListView = findViewById(R.id.ChannelGroupListView);
        channelGroupListView.setOnChannelGroupListener(new ChannelCategoryItemGridView.OnChannelItemListener() {
            @Override
            public void onAction(ChannelBean bean) {
                // The numeric cid is turned into a string because ChannelActivity takes the
                // channel id as a string.
                ChannelActivity.toActivity(mActivity,String.valueOf(bean.getCid()));
            }
        });

        mLoadingView = findViewById(R.id.LoadingFrameView);
        mLoadingView.setOnLoadingLayoutListener(new LoadingFrameView.OnLoadingLayoutListener() {
            @Override
            public void onReload() {
                getAllChannelGroup();
            }
        });
    }

    @Override
    protected void initData() {
        getAllChannelGroup();
    }

    private void getAllChannelGroup() {
        try {
            ChannelService.getInstance().getAllChannelGroup(mContext, TAG, new DefaultNetCallback(mContext) {
                @Override
                public void preRequest() {
                    super.preRequest();
                }

                @Override
                public void successCallback(int code, String msg, JSONObject jsonObject) {
                    super.successCallback(code, msg, jsonObject);
                    // A non-success code, or a missing, null or empty "obj" array, ends in the
                    // no-data state.
                    if (code != NetManager.Code_Success || !jsonObject.containsKey("obj")) {
                        mLoadingView.notData(null);
                        return;
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("obj");
                    if (null == jsonArray || jsonArray.isEmpty()) {
                        mLoadingView.notData(null);
                        return;
                    }
                    final List<ChannelGroupBean> data = jsonArray.toJavaList(ChannelGroupBean.class);
                    //过滤掉没有channel的数据
                    Iterator<ChannelGroupBean> iterator = data.iterator();
                    while(iterator.hasNext()){
                        ChannelGroupBean bean = iterator.next();
                        if(bean.getChannels() != null && !bean.getChannels().isEmpty())
                            continue;
                        iterator.remove();
                    }
                    // If every group was filtered out, an empty list is still passed and the view
                    // is marked loaded rather than no-data.
                    channelGroupListView.updateData(data);
                    mLoadingView.loaded();
                }

                @Override
                public void fail() {
                    super.fail();
                    // A failed request shows the network-error state, from which onReload can
                    // retry.
                    mLoadingView.netError();
                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext,e.getMsg());
            // A ServiceException thrown by the call itself shows the load-error state instead of
            // the network-error one.
            mLoadingView.loadError();
        }
    }
}

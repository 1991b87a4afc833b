/*
 * A three-level browse screen: platform groups, the channels in the selected group, and the
 * programs of the selected channel. Once the activity is created it requests all channel groups,
 * drops groups with no channels, preselects the first group and shows its channels. It then
 * fetches the program list of that group's first channel. Tapping a group or a channel refreshes
 * the lists below it, and tapping a program opens Room2ListActivity with the program's pid as a
 * string. LoadingFrameView tracks only the group request, and its reload retries that request;
 * program results are shown through a toast or by clearing the program list.
 */
package com.meldetor.danmu.app.module.hotpreview.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseFragment;
import com.meldetor.danmu.app.entity.ChannelBean;
import com.meldetor.danmu.app.entity.ChannelGroupBean;
import com.meldetor.danmu.app.entity.ProgramBean;
import com.meldetor.danmu.app.module.hotpreview.view.ProgramChannelFilterListView;
import com.meldetor.danmu.app.module.hotpreview.view.ProgramItemFilterListView;
import com.meldetor.danmu.app.module.hotpreview.view.ProgramPlatformFilterListView;
import com.meldetor.danmu.app.module.room.activity.Room2ListActivity;
import com.meldetor.danmu.app.net.ChannelService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.widget.LoadingFrameView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description: 热门点播，所有节目列表
 */
public class HotPreviewAllProgramFragment extends BaseFragment {
    private final String TAG = HotPreviewAllProgramFragment.class.getSimpleName();

    private ProgramPlatformFilterListView mListView2Platform;
    private ProgramChannelFilterListView mListView2Channel;
    private ProgramItemFilterListView mListView2Item;

    private LoadingFrameView mLoadingView;
    /**
     * Filtered groups, in the same order as the platform list, so a clicked position indexes this
     * list directly.
     */
    private List<ChannelGroupBean> channelGroups;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hot_preview_all_program,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must come before initData, because initData calls getChannelGroup, which uses
        // mLoadingView and the list views.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        mListView2Platform = findViewById(R.id.ProgramPlatformFilterListView);
        mListView2Platform.setOnPlatformFilterClickListener(new ProgramPlatformFilterListView.OnPlatformFilterClickListener(){
            @Override
            public void onClick(int position) {
                // The platform view was given channelGroups itself, so its click position matches
                // this index.
                ChannelGroupBean chooseBean = channelGroups.get(position);
                updateChannelView(chooseBean);
            }
        });
        mListView2Channel = findViewById(R.id.ProgramChannelFilterListView);
        mListView2Channel.setOnChannelFilterClickListener(new ProgramChannelFilterListView.OnChannelFilterClickListener(){
            @Override
            public void onClick(int position, Integer cid) {
                Log.i(TAG,"position:" + position + " cid" + cid);
                updateItemView(cid);
            }
        });
        mListView2Item = findViewById(R.id.ProgramItemFilterListView);
        mListView2Item.setOnItemFilterClickListener(new ProgramItemFilterListView.OnItemFilterClickListener(){
            @Override
            public void onClick(int position, ProgramBean item) {
                // A null pid becomes an empty string; otherwise the number is turned into its
                // decimal text.
                Room2ListActivity.toActivity(mActivity,item.getPid() == null ? "":item.getPid() + "");
            }
        });

        mLoadingView = findViewById(R.id.LoadingFrameView);
        mLoadingView.setOnLoadingLayoutListener(new LoadingFrameView.OnLoadingLayoutListener(){
            @Override
            public void onReload() {
                // Reload retries only the group request; the item list keeps whatever it showed
                // before.
                getChannelGroup();
            }
        });
    }

    @Override
    protected void initData() {
        channelGroups = new ArrayList<>();
        getChannelGroup(); //进行数据加载
    }

    //切换频道集合
    private void updateChannelView(ChannelGroupBean chooseBean) {
        // A null group, or one with no channels, leaves the channel and program lists unchanged.
        if (chooseBean == null ) return;
        if (chooseBean.getChannels() != null && !chooseBean.getChannels().isEmpty()) {
            List<ChannelBean> channels = chooseBean.getChannels();
            ChannelBean firstBean = channels.get(0);
            // The concern flag is set on the first channel before the list reaches the channel
            // view, and that same channel's programs are then fetched.
            firstBean.setConcern(true);
            mListView2Channel.updateData(channels); //channels：某一分区中的频道集合
            //加载场次节目列表
            updateItemView(firstBean.getCid());
        }
    }

    //更行节目列表
    private void updateItemView(Integer cid) {
        //加载场次节目列表
        getProgramList(cid);
        // The program list is made visible right away, before the request returns; the response
        // later fills it or clears it.
        mListView2Item.setVisibility(View.VISIBLE);
    }


    //获取平台列表
    private void getChannelGroup(){
        mLoadingView.startLoading();
        try {
            ChannelService.getInstance().getAllChannelGroup(mContext, TAG, new DefaultNetCallback(mContext){
                @Override
                public void successCallback(int code, String msg, JSONObject jsonObject) {
                    super.successCallback(code, msg, jsonObject);
                    // The if/else pairs have no braces. The else after the containsKey block
                    // belongs to containsKey, and the final else belongs to the code check, so a
                    // wrong code and a missing obj both show the no-data state.
                    if (code == NetManager.Code_Success)
                        if (jsonObject.containsKey("obj")){
                            JSONArray groupArray = jsonObject.getJSONArray("obj");
                            if (groupArray == null || groupArray.isEmpty()){
                                mLoadingView.notData(null);
                                return;
                            }

                            // fastjson maps each JSON element of obj onto a ChannelGroupBean.
                            List<ChannelGroupBean> list = groupArray.toJavaList(ChannelGroupBean.class);
                            Iterator<ChannelGroupBean> iterator = list.iterator();
                            // Uses the iterator's remove to drop groups while iterating. For
                            // example, with 3 groups where the second has no channels, 2 remain.
                            while (iterator.hasNext()){
                                ChannelGroupBean group = iterator.next();  //分区
                                if (group.getChannels() == null || group.getChannels().isEmpty()){
                                    iterator.remove();
                                }
                            }
                            // Appended, not replaced, to whatever channelGroups already holds.
                            channelGroups.addAll(list);
                            if (channelGroups.isEmpty()){
                                mLoadingView.notData(null);
                                return;
                            }
                            // The first remaining group is preselected so the channel and program
                            // lists have something to show at once.
                            ChannelGroupBean chooseBean = channelGroups.get(0);
                            chooseBean.setSelected(true);
                            mListView2Platform.updateData(channelGroups);

                            //可以开始显示界面
                            updateChannelView(chooseBean);
                            // The page is marked loaded as soon as the groups and channels are
                            // set; the program request is still running.
                            mLoadingView.loaded();
                        }else{
                            mLoadingView.notData(null);
                        }
                    else{
                        mLoadingView.notData(null);
                    }
                }

                @Override
                public void fail() {
                    super.fail();
                    // A network failure shows the error state, from which onReload can retry.
                    mLoadingView.netError();
                }

                @Override
                public void preRequest() {
                    super.preRequest();
                }
            });
        } catch (ServiceException e) {
            // ServiceException comes from setting up the request, not from the response; it is
            // shown as a toast plus the load-error state.
            ToastUtil.toast(mContext,e.getMsg());
            mLoadingView.loadError();
        }
    }

    //根据频道分区id获取节目列表，不分页
    private void getProgramList(Integer cid) {
        try {
            ChannelService.getInstance().getProgramList(mContext, TAG, String.valueOf(cid), new DefaultNetCallback(mContext){
                @Override
                public void successCallback(int code, String msg, JSONObject jsonObject) {
                    super.successCallback(code, msg, jsonObject);
                    if (code == NetManager.Code_Success){
                        if (jsonObject.containsKey("obj")){
                            JSONArray programArray = jsonObject.getJSONArray("obj");
                            if (programArray == null || programArray.isEmpty()){
                                // An empty array, a missing obj or a non-success code each toast
                                // "暂无播放内容" and clear the list, so the previous channel's programs
                                // do not stay on screen.
                                ToastUtil.toast(mContext,"暂无播放内容");
                                mListView2Item.clearData();
                                return;
                            }
                            List<ProgramBean> list = programArray.toJavaList(ProgramBean.class);
                            mListView2Item.updateData(list);
                        }else{
                            ToastUtil.toast(mContext,"暂无播放内容");
                            mListView2Item.clearData();
                        }
                    }else{
                        ToastUtil.toast(mContext,"暂无播放内容");
                        mListView2Item.clearData();
                    }
                }

                @Override
                public void fail() {
                    // A failed program request leaves the item list as it was.
                    super.fail();
                }

                @Override
                public void preRequest() {
                    super.preRequest();
                }
            });

        } catch (ServiceException e) {
            // A setup error only shows a toast; the loading view and the item list are left
            // untouched.
            ToastUtil.toast(mContext,e.getMsg());
        }
    }
}

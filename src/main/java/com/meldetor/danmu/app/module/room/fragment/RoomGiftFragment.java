/*
 * One page of the gift panel, showing the props of a single PropGroupBean in a
 * RoomGiftRecyclerView. The group can arrive before or after the view exists. setData pushes it to
 * the list if the list is already built, and initView pushes it when the view is created later.
 * selectedItem answers from the list once it exists and otherwise falls back to the group's first
 * prop.
 */
package com.meldetor.danmu.app.module.room.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseFragment;
import com.meldetor.danmu.app.entity.PropBean;
import com.meldetor.danmu.app.entity.PropGroupBean;
import com.meldetor.danmu.app.module.room.view.RoomGiftRecyclerView;

import java.util.List;

/**
 * 礼物面板的一页：一个道具分组的礼物
 */
public class RoomGiftFragment extends BaseFragment {

    private RoomGiftRecyclerView mListView;

    /**
     * Set only through setData and null until then.
     */
    private PropGroupBean data;

    public RoomGiftFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_room_gift, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    protected void initView() {
        // Called from onActivityCreated, after onCreateView has set mRootView, so findViewById can
        // resolve the list.
        mListView = findViewById(R.id.RoomGiftRecyclerView);
        if (data != null) {
            mListView.updateData(data.getProps());
        }
    }

    @Override
    protected void initData() {
    }

    public void setData(PropGroupBean data) {
        this.data = data;
        // Before initView runs, mListView is null and the group is only stored, for initView to
        // apply later.
        if (mListView != null) {
            mListView.updateData(data.getProps());
        }
    }

    /**
     * 选中的礼物；没点过就是第一个，分组为空返回 null
     */
    public PropBean selectedItem() {
        List<PropBean> props = data != null ? data.getProps() : null;
        if (props == null || props.isEmpty()) {
            return null;
        }
        // 页面还没建好时列表是空的
        if (mListView == null) {
            // Example: a group with props [a, b] whose view has not been built yet returns a.
            return props.get(0);
        }
        return mListView.selected();
    }
}

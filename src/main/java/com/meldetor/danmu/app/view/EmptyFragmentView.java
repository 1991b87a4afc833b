/*
 * A fragment that shows a fixed empty layout and does no other work. Its view is inflated without
 * attaching to the container, and the initView and initData hooks run once the activity exists;
 * both are empty here.
 */
package com.meldetor.danmu.app.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseFragment;

/**
 * 页面为空，或该页面不需要任何的处理时为空的Fragment
 */
public class EmptyFragmentView extends BaseFragment {

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_empty, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        initData();
    }
}

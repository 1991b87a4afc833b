/*
 * Hot preview tab: a tab strip over a ViewPager with two child pages, a hot preview home page and
 * an all-programs page. onCreateView inflates the layout, then onActivityCreated runs initView and
 * then initData, in that order, because initData needs mViewPager and mTabLayout to be looked up
 * first. The titles and fragments are built once per onActivityCreated, and the pager adapter
 * reads both lists by index.
 */
package com.meldetor.danmu.app.module.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidkun.xtablayout.XTabLayout;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseFragment;
import com.meldetor.danmu.app.module.hotpreview.fragment.HotPreviewAllProgramFragment;
import com.meldetor.danmu.app.module.hotpreview.fragment.HotPreviewHomeFragment;

import java.util.ArrayList;
import java.util.List;

//热门预告
public class MainHotPreviewFragment extends BaseFragment {
    private XTabLayout mTabLayout;
    private ViewPager mViewPager;

    private List<String> mTitles;
    private List<Fragment> mFragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_hot_preview, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        mTabLayout = findViewById(R.id.MainHotPreviewTabTool);
        mViewPager = findViewById(R.id.MainHotPreviewViewPager);
    }

    @Override
    protected void initData() {
        // 两个页面各自加载数据
        mTitles = new ArrayList<>();
        mTitles.add("热门预告");
        mTitles.add("全部节目");
        mFragments = new ArrayList<>();
        mFragments.add(new HotPreviewHomeFragment());
        mFragments.add(new HotPreviewAllProgramFragment());

        // Uses the child fragment manager so the pages are nested in this fragment. getItem
        // returns the prebuilt instances from mFragments, so mTitles and mFragments must keep the
        // same length and the same order; for example, index 1 pairs the all-programs title with
        // HotPreviewAllProgramFragment.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles.get(position);
            }
        });
        // Linked after setAdapter so the tab strip can build one tab per page, labelled from
        // getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
    }
}

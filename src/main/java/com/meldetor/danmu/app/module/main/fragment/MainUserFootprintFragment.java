/*
 * Footprint tab: a login prompt when logged out, or a pager of follow, subscription and history
 * pages when logged in. updateView runs on creation, on every resume and whenever the tab is
 * shown, and it switches between the two containers by login state. It rebuilds the pager only
 * when none exists yet or when DanmuApp's token differs from pagerToken. As a result, a different
 * login gets fresh child fragments, while returning to the tab under the same login keeps the
 * existing pages.
 */
package com.meldetor.danmu.app.module.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidkun.xtablayout.XTabLayout;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.base.BaseFragment;
import com.meldetor.danmu.app.module.account.LoginActivity;
import com.meldetor.danmu.app.module.footprint.fragment.FootprintUserFollowFragment;
import com.meldetor.danmu.app.module.footprint.fragment.FootprintUserHistoryFragment;
import com.meldetor.danmu.app.module.footprint.fragment.FootprintUserSubscriptionFragment;

import java.util.ArrayList;
import java.util.List;

//足迹：关注、订阅、历史，都要登录
public class MainUserFootprintFragment extends BaseFragment {
    private View loginView;
    private View contentView;
    private XTabLayout mTabLayout;
    private ViewPager mViewPager;

    private List<String> mTitles;
    private List<Fragment> mFragments;
    // 页面是为哪次登录建的，换了登录就重建，列表按新用户加载
    private String pagerToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_user_footprint, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        loginView = findViewById(R.id.View_login);
        contentView = findViewById(R.id.View_content);
        mTabLayout = findViewById(R.id.MainUserFootprintTabTool);
        mViewPager = findViewById(R.id.MainUserFootprintViewPager);
        findViewById(R.id.Btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.toActivity(mActivity);
            }
        });

        // Titles are filled once in initView; initPager reuses them and relies on their order
        // matching the three fragments it creates.
        mTitles = new ArrayList<>();
        mTitles.add("关注");
        mTitles.add("订阅");
        mTitles.add("历史");
    }

    @Override
    protected void initData() {
        updateView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, even while hidden, so coming back from LoginActivity after a login
        // switches straight to the content view.
        updateView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateView();
        }
    }

    private void updateView() {
        // Logging out only swaps the containers; the old pager and pagerToken are kept, and on the
        // next login the token comparison decides whether they are reused.
        if (!DanmuApp.getInstance().isLogin()) {
            loginView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            return;
        }
        loginView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        String token = DanmuApp.getInstance().token;
        // Example: with token A, the pager is built and pagerToken becomes A; after a login that
        // yields token B, TextUtils.equals(B, A) is false, so new fragments replace the old ones.
        // TextUtils.equals treats two nulls as equal.
        if (mFragments == null || !TextUtils.equals(token, pagerToken)) {
            pagerToken = token;
            initPager();
        }
    }

    private void initPager() {
        mFragments = new ArrayList<>();
        mFragments.add(new FootprintUserFollowFragment());
        mFragments.add(new FootprintUserSubscriptionFragment());
        mFragments.add(new FootprintUserHistoryFragment());

        // A new adapter replaces the old one, so after a rebuild each page starts from a freshly
        // created fragment.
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
        // Relinked after every rebuild so the tabs follow the current adapter.
        mTabLayout.setupWithViewPager(mViewPager);
    }
}

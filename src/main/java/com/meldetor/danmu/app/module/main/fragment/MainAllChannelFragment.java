/*
 * Shows the channel screen: a search bar with an unread-message badge, above a tab strip and pager
 * whose first three pages are fixed (category, recommended, all) and whose remaining pages are one
 * theme page per channel returned by the server. Once the activity is created, initView wires the
 * views and initData requests the theme list. Each callback outcome of that request, including
 * failure or an empty list, reaches updateThemes, which builds the fragment and title lists once
 * and hands them to the pager adapter and tab layout. The unread count is fetched on each resume
 * and after opening messages, and it toggles the badge.
 */
package com.meldetor.danmu.app.module.main.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.androidkun.xtablayout.XTabLayout;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseFragment;
import com.meldetor.danmu.app.entity.ChannelBean;
import com.meldetor.danmu.app.module.allchannel.fragment.MainAllChannelCategoryFragment;
import com.meldetor.danmu.app.module.allchannel.fragment.MainAllChannelRecommendFragment;
import com.meldetor.danmu.app.module.allchannel.fragment.MainAllChannelThemeFragment;
import com.meldetor.danmu.app.module.allchannel.fragment.MainAllChannelWholeFragment;
import com.meldetor.danmu.app.module.msg.AppMsgActivity;
import com.meldetor.danmu.app.module.search.SearchActivity;
import com.meldetor.danmu.app.net.FloorService;
import com.meldetor.danmu.app.net.MsgService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.ScreenUtil;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.view.CommonSearchView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

//频道
public class MainAllChannelFragment extends BaseFragment {
    /**
     * Used as the log tag and also passed to the services with each request.
     */
    private final String TAG = MainAllChannelFragment.class.getSimpleName();


    private CommonSearchView commonSearchView;
    private XTabLayout mainAllChannelTabTool;
    private ViewPager mainAllChannelViewPager;

    /**
     * Holds the last theme list applied by updateThemes; it is created in initData before the
     * theme request starts.
     */
    private List<ChannelBean> channels;

    /**
     * Page titles, index-aligned with mFragments; the adapter's getCount uses this list's size, so
     * both lists must grow together.
     */
    private List<String> mainAllChannelTabTitle;
    /**
     * Null until the first theme response is applied; updateThemes uses that null as its
     * build-once flag, and showFragment and the tab listener index into it.
     */
    private List<Fragment> mFragments;

    /**
     * Text view of the tab most recently passed to updateTabView.
     */
    private TextView tv_tab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_all_channel, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, because the request started by initData ends in callbacks that
        // use the tab layout and pager looked up there.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        commonSearchView = findViewById(R.id.CommonSearchView);
        commonSearchView.setOnActionClickListener(new CommonSearchView.OnActionClickListener() {
            @Override
            public void onSearchClick() {
                SearchActivity.toActivity(mActivity);
            }

            @Override
            public void onMsgClick() {
                AppMsgActivity.toActivity(mActivity);
                // Opening messages also re-requests the unread count, so the badge can be cleared.
                getNoReadCount();
            }
        });

        mainAllChannelTabTool = findViewById(R.id.MainAllChallenlTabTool);
        mainAllChannelViewPager = findViewById(R.id.MainAllChallenlViewPager);
    }

    @Override
    protected void initData() {
        channels = new ArrayList<>();
        getThemes();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge each time the fragment comes back to the foreground.
        getNoReadCount();
    }

    // 初始化fragments
    private void initFragments() {
        // The three fixed pages take positions 0 to 2 and theme pages are appended after them,
        // which is why the tab listener treats positions above 2 as theme pages.
        mFragments = new ArrayList<>();
        mFragments.add(new MainAllChannelCategoryFragment());
        mFragments.add(new MainAllChannelRecommendFragment());
        mFragments.add(new MainAllChannelWholeFragment());
    }

    // 初始化Titles
    private void initTitles() {
        mainAllChannelTabTitle = new ArrayList<>();
        // Titles follow the same order as the fixed fragments in initFragments.
        mainAllChannelTabTitle.add("分类");
        mainAllChannelTabTitle.add("推荐");
        mainAllChannelTabTitle.add("全部");
    }

    //显示指定fragment
    public void showFragment(int index) {
        // mFragments is only set once updateThemes has run, so this must not be called before the
        // theme response is applied. Example: with two themes there are 5 pages, so indexes 0 to 4
        // are accepted and 5 is ignored.
        if (index < 0 || index >= mFragments.size()) {
            return;
        }
        mainAllChannelTabTool.getTabAt(index).select();
        mainAllChannelViewPager.setCurrentItem(index);
    }

    /*
     * 获取主题列表
     * */
    private void getThemes() {
        try {
            // If starting the request throws a ServiceException, only a toast is shown and
            // updateThemes is not reached, so no pages are built.
            FloorService.getInstance().getThemes(mContext, TAG, new DefaultNetCallback(mContext) {
                @Override
                public void preRequest() {
                    super.preRequest();

                }

                @Override
                public void successCallback(int statusCode, String msg, JSONObject object) {
                    super.successCallback(statusCode, msg, object);
                    // A non-success code or a body without obj falls back to an empty list, so
                    // only the three fixed pages appear.
                    if (statusCode == NetManager.Code_Success && object.containsKey("obj")) {
                        JSONArray jsonArray = object.getJSONArray("obj");
                        // An empty or missing theme list still gives the three fixed pages.
                        if (jsonArray == null || jsonArray.isEmpty()) {
                            updateThemes(new ArrayList<ChannelBean>());
                            return;
                        }
                        // fastjson maps each element to a ChannelBean; its cname becomes the tab
                        // title and its cid the theme page's id.
                        List<ChannelBean> channels = jsonArray.toJavaList(ChannelBean.class);
                        updateThemes(channels);
                    } else {
                        updateThemes(new ArrayList<ChannelBean>());
                    }
                }

                @Override
                public void fail() {
                    super.fail();
                    updateThemes(new ArrayList<ChannelBean>());
                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

    private void updateThemes(List<ChannelBean> list) {
        // A null list leaves mFragments null, so a later call could still build the pages.
        if (list == null) {
            return;
        }
        // Theme pages are built only once. After the first list is applied, even an empty one,
        // later responses are ignored, so the adapter and tabs are not rebuilt.
        if (mFragments != null) {
            return;
        }
        channels.clear();
        channels.addAll(list);
        initFragments();
        initTitles();

        // Example: themes A and B give the titles 分类, 推荐, 全部, A, B and five fragments, with A's
        // page at index 3.
        for (ChannelBean channelBean : list) {
            mainAllChannelTabTitle.add(channelBean.getCname());
            MainAllChannelThemeFragment mainAllChannelThemeFragment = new MainAllChannelThemeFragment();
            mainAllChannelThemeFragment.setThemeCid(channelBean.getCid());
            mFragments.add(mainAllChannelThemeFragment);
        }

        updateViewPagerAndTabLayout();
    }

    //设置自定义布局
    private void initCustomTabLayout() {
        // Replaces each tab's view with layout_tab_item and copies the title at the same index;
        // tab 1, the default tab, starts selected and enlarged to 26dp converted to pixels. The
        // tabs must already exist, so this only works after setupWithViewPager has created them.
        for (int i = 0; i < mainAllChannelTabTool.getTabCount(); i++) {
            Log.e(TAG, "initCustomTabLayout: " + mainAllChannelTabTitle.get(i));
            XTabLayout.Tab tab = mainAllChannelTabTool.getTabAt(i);
            tab.setCustomView(R.layout.layout_tab_item);
            if (i == 1) {
                tab.getCustomView().findViewById(R.id.tv_tab).setSelected(true);
                ((TextView) tab.getCustomView().findViewById(R.id.tv_tab)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dip2px(mContext, 26));
            }

            TextView textView = tab.getCustomView().findViewById(R.id.tv_tab);
            textView.setText(mainAllChannelTabTitle.get(i));
        }
    }

    private void updateViewPagerAndTabLayout() {
        // The adapter reads mFragments and the title list on demand and returns the stored
        // fragment instances, so both lists must be filled before it is set.
        mainAllChannelViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mainAllChannelTabTitle.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return mainAllChannelTabTitle.get(position);
            }
        });

        mainAllChannelTabTool.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // Keeps the pager in step with a tab the user taps.
                mainAllChannelViewPager.setCurrentItem(tab.getPosition());

                // Only theme pages, index 3 and up, get an explicit visible hint when their tab is
                // chosen.
                if (tab.getPosition() > 2) {
                    mFragments.get(tab.getPosition()).setUserVisibleHint(true);
                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
        // setupWithViewPager builds the tabs from the adapter's page titles; the page-change
        // listener then moves the tab selection as the pager is swiped.
        mainAllChannelTabTool.setupWithViewPager(mainAllChannelViewPager);
        mainAllChannelViewPager.addOnPageChangeListener(new XTabLayout.TabLayoutOnPageChangeListener(mainAllChannelTabTool));

        // Must come after the tabs exist, since defaultTab fetches tab 1.
        defaultTab();
    }

    /**
     * Makes each tab of a standard TabLayout as wide as its text, with padding pixels of margin on
     * each side, instead of sharing the width equally. The work is posted so it runs after layout,
     * when the tab views exist.
     */
    public static void setTabWidth(TabLayout tabLayout, int padding) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {

                        View tabView = mTabStrip.getChildAt(i);

                        // 设置当前tab的mTextView的反射对象
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);
                        // Padding is cleared so the tab width equals the text width alone.
                        tabView.setPadding(0, 0, 0, 0);

                        // 必须初始化textView宽度，不然继续是平分状态
                        int width = 0;
                        width = mTextView.getWidth();
                        // A width of 0 means the text view has not been laid out yet; measure(0,
                        // 0) passes unspecified specs on both axes, so the measured width is the
                        // text's natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        // 设置tab左右间距
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        // Example: text 60px wide with padding 10 gives a 60px tab with 10px
                        // margins, taking 80px of the strip.
                        params.leftMargin = padding;
                        params.rightMargin = padding;
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    // An exception ends the loop, so tabs after the failing one keep their default
                    // width.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateTabView(TabLayout.Tab tab, boolean isSelected) {
        // The selected size 22 is in the default scaled-pixel unit, while the unselected size is
        // 16dp converted to pixels, so the two sizes use different units.
        tv_tab = tab.getCustomView().findViewById(R.id.tv_tab);
        if (isSelected) {
            tv_tab.setSelected(true);
            tv_tab.setTextSize(22);
            tv_tab.setTextColor(getResources().getColor(R.color.orange));
        } else {
            tv_tab.setSelected(false);
            tv_tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dip2px(mContext, 16));
            tv_tab.setTextColor(getResources().getColor(R.color.grey));
        }
    }

    private void defaultTab() {
        //页面打开默认选推荐
        mainAllChannelTabTool.getTabAt(1).select();
        // Tab and pager are both set to index 1; the three fixed pages guarantee that index
        // exists.
        mainAllChannelViewPager.setCurrentItem(1);
    }

    private void getNoReadCount() {
        try {
            MsgService.getInstance().getNoReadCount(mContext, TAG,
                    new DefaultNetCallback(mContext) {
                        @Override
                        public void preRequest() {
                            super.preRequest();
                        }

                        @Override
                        public void successCallback(int statusCode, String msg, JSONObject object) {
                            super.successCallback(statusCode, msg, object);
                            // The badge shows only for a count above zero; a non-success code or a
                            // body without obj leaves it unchanged.
                            if (statusCode == NetManager.Code_Success && object.containsKey("obj")) {
                                int count = object.getInteger("obj");
                                if (count > 0) {
                                    commonSearchView.setShowBadge(true);
                                } else {
                                    commonSearchView.setShowBadge(false);
                                }
                            }
                        }

                        @Override
                        public void fail() {
                            super.fail();
                        }
                    });
        } catch (ServiceException e) {
            // If the request cannot be started, only a toast is shown and the badge keeps its
            // state.
            ToastUtil.toast(mContext, e.getMsg());
        }
    }

}

/*
 * Base for the app's fragments that loads data lazily. onActivityCreated marks the view as ready,
 * setUserVisibleHint records visibility, and both onStart and setUserVisibleHint lead into
 * lazyLoad, which runs initData() at most once and only when both flags are set. Reflection finds
 * fragments that declare their own onActivityCreated, and lazyLoad leaves those alone.
 */
package com.meldetor.danmu.app.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment 基类。ViewPager 里的页面懒加载：视图建好并且对用户可见时调用一次 initData()。
 * 在自己的 onActivityCreated 里调用 initData() 的页面不再懒加载。
 */
public abstract class BaseFragment extends Fragment {
    protected View mRootView;
    protected Context mContext;
    protected Activity mActivity;

    protected boolean isPrepared;//视图已建好
    protected boolean isVisible;//对用户可见
    protected boolean isFirst = true;//还未加载数据

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mContext = activity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        lazyLoad();
    }

    /**
     * Either trigger may come first. A page shown before its view exists waits for onStart, and a
     * page created off screen waits for the visibility hint. Once isFirst is cleared, later calls
     * do nothing.
     */
    private void lazyLoad() {
        if (isPrepared && isVisible && isFirst && !loadsItself()) {
            isFirst = false;
            initData();
        }
    }

    /**
     * Walks from the runtime class up to BaseFragment, stopping before it, so an override in any
     * class in between counts. getDeclaredMethod also finds private declarations.
     */
    private boolean loadsItself() {
        for (Class<?> c = getClass(); c != BaseFragment.class; c = c.getSuperclass()) {
            try {
                c.getDeclaredMethod("onActivityCreated", Bundle.class);
                return true;
            } catch (NoSuchMethodException e) {
                // 继续看父类
            }
        }
        return false;
    }

    /**
     * Uses mRootView when a subclass has set it, otherwise the fragment's current view.
     */
    protected <T extends View> T findViewById(int id) {
        return mRootView != null ? mRootView.<T>findViewById(id) : getView().<T>findViewById(id);
    }

    protected abstract void initView();

    protected abstract void initData();
}

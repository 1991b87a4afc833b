/*
 * Callbacks a child page calls when pull-to-refresh or load-more finishes.
 */
package com.meldetor.danmu.app.module.refresh;

/**
 * 下拉刷新和上拉加载结束时由子页面回调。
 */
public interface BaseRefresh {
    void endRefreshing();

    void endLoadingMore();
}

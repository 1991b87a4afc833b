package com.meldetor.danmu.app.base;

/**
 * 二级页面的基类（左上角返回）。
 */
public abstract class BaseSwipeBackActivity extends BaseActivity {
}

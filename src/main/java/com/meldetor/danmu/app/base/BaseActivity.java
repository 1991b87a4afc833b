/*
 * Base for the app's activities: onCreate stores the activity as both mContext and mActivity and
 * registers it with ActivityController, and onDestroy unregisters it before the platform teardown,
 * so registration lasts from creation to destruction. Subclasses that override onCreate or
 * onDestroy must call super to keep that pairing.
 */
package com.meldetor.danmu.app.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.meldetor.danmu.app.util.ActivityController;

/**
 * 所有页面的基类。子类在 setContentView 之后自己调用 initView() 和 initData()。
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        ActivityController.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityController.removeActivity(this);
        super.onDestroy();
    }

    protected abstract void initView();

    protected abstract void initData();
}

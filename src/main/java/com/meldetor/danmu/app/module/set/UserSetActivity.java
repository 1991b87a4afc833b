/*
 * Main settings screen listing account security, cache, version, about and sign-out items.
 * initView registers this activity as the click handler for every item, initData fills the version
 * item from the application, and onClick routes each item id to its action. The account item
 * branches on whether the application currently holds an account. Sign-out clears that account
 * before handing over to the login screen.
 */
package com.meldetor.danmu.app.module.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.base.BaseSwipeBackActivity;
import com.meldetor.danmu.app.module.account.LoginActivity;
import com.meldetor.danmu.app.view.IconKeyValueItemView;
import com.meldetor.danmu.app.view.NavView;

public class UserSetActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    public static final String TAG = "UserSetActivity";

    private IconKeyValueItemView accountSafeItem;
    private IconKeyValueItemView clearCacheItem;
    private IconKeyValueItemView softVersionItem;
    private IconKeyValueItemView aboutusItem;
    private IconKeyValueItemView logoutItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_set);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        final NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.OnNavListener() {
            @Override
            public void onClick(NavView.NavBtnType navBtn) {
                if (navBtn == NavView.NavBtnType.LeftBtnIcon) {
                    finish();
                }
            }
        });

        accountSafeItem = findViewById(R.id.Item_accountSafe);
        accountSafeItem.setOnClickListener(this);
        clearCacheItem = findViewById(R.id.Item_clearCache);
        clearCacheItem.setOnClickListener(this);
        softVersionItem = findViewById(R.id.Item_softVersion);
        softVersionItem.setOnClickListener(this);
        aboutusItem = findViewById(R.id.Item_aboutus);
        aboutusItem.setOnClickListener(this);
        logoutItem = findViewById(R.id.Item_logout);
        logoutItem.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Runs after initView in onCreate, so softVersionItem is already bound when its value is
        // set.
        softVersionItem.setValue(DanmuApp.getInstance().getVersionName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Item_accountSafe:
                onAccountItemClick();
                break;
            case R.id.Item_softVersion:
                // Starts a latest-version check and passes it this screen's TAG and the framework
                // fragment manager.
                new AppVersionUpdate(mContext, TAG, getFragmentManager()).getAppLastVersion();
                break;
            case R.id.Item_aboutus:
                Set2AboutUsActivity.toActivity(mActivity);
                break;
            case R.id.Item_logout:
                signOut();
                break;
        }
    }

    /**
     * With no account in the application the user is sent to log in; otherwise they go on to the
     * security screen.
     */
    private void onAccountItemClick() {
        if (DanmuApp.getInstance().account == null) {
            LoginActivity.toActivity(mActivity);
        } else {
            UserSet2SafeActivity.toActivity(mActivity);
        }
    }

    /**
     * Clears the stored account before opening login. Finishing afterwards removes this screen
     * from the back stack, so Back from login does not return here.
     */
    private void signOut() {
        DanmuApp.getInstance().clearAccount();
        LoginActivity.toActivity(mActivity);
        finish();
    }

    /**
     * Starts this screen from the given activity with no extras.
     */
    public static void toActivity(Activity act) {
        Intent intent = new Intent(act, UserSetActivity.class);
        act.startActivity(intent);
    }

}

/*
 * Security settings screen that shows the signed-in user's bound phone number and opens the
 * change-password and bind-phone screens. initView wires the back button and both items to this
 * activity's click handler. onResume then reads the application-wide account and writes its
 * formatted phone into the bind-phone item. Because the refresh happens on every resume rather
 * than once in onCreate, the value is read again each time the user comes back here, for example
 * after binding a new phone.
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
import com.meldetor.danmu.app.entity.AccountBean;
import com.meldetor.danmu.app.util.StringUtil;
import com.meldetor.danmu.app.view.IconKeyValueItemView;
import com.meldetor.danmu.app.view.NavView;

public class UserSet2SafeActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    private final String TAG = UserSet2SafeActivity.class.getSimpleName();

    private IconKeyValueItemView update2pwdItem;
    private IconKeyValueItemView bindPhoneItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_set_2_safe);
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
        update2pwdItem = findViewById(R.id.Item_update2pwd);
        update2pwdItem.setOnClickListener(this);
        bindPhoneItem = findViewById(R.id.Item_bindPhone);
        bindPhoneItem.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the shared account on every resume; it can be null when nobody is signed in, and
        // updateView handles that case.
        updateView(DanmuApp.getInstance().account);
    }

    private void updateView(AccountBean account) {
        // With no account the phone item keeps whatever value it last showed, or its layout
        // default.
        if (account == null) return;

        bindPhoneItem.setValue(StringUtil.formatPhone(account.getPhone()));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; only the two items registered in initView reach
        // this handler.
        switch (v.getId()) {
            case R.id.Item_update2pwd:
                UpdatePwd2PhoneActivity.toActivity(mActivity);
                break;
            case R.id.Item_bindPhone:
                UserSet2BindPhoneActivity.toActivity(mActivity);
                break;
        }
    }

    public static void toActivity(Activity act) {
        Intent intent = new Intent(act, UserSet2SafeActivity.class);
        act.startActivity(intent);
    }

}

/*
 * The "me" screen: it shows the cached account from DanmuApp, or a logged-out state, and routes
 * the menu items to their screens. Each time the fragment becomes visible, through onResume while
 * not hidden or through onHiddenChanged to shown, onShow first redraws from the cached account and
 * then, when logged in, requests the current user from AccountService. A successful reply is
 * stored back into DanmuApp with setAccount and the screen redraws, so cached data appears at once
 * and fresh data follows when the reply arrives. The account, room management and recharge items
 * require login and send a logged-out user to LoginActivity instead.
 */
package com.meldetor.danmu.app.module.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.base.BaseFragment;
import com.meldetor.danmu.app.entity.AccountBean;
import com.meldetor.danmu.app.module.account.LoginActivity;
import com.meldetor.danmu.app.module.center.activity.UserRechargeActivity;
import com.meldetor.danmu.app.module.msg.AppMsgActivity;
import com.meldetor.danmu.app.module.room.activity.Room2ManageActivity;
import com.meldetor.danmu.app.module.set.UserSet2AccountActivity;
import com.meldetor.danmu.app.module.set.UserSetActivity;
import com.meldetor.danmu.app.net.AccountService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.StringUtil;
import com.meldetor.danmu.app.util.ToastUtil;

//我的
public class MainUserCenterFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = MainUserCenterFragment.class.getSimpleName();

    private ImageView iconImg;
    private TextView nameTxt;
    private TextView signatureTxt;
    private View loginBtn;
    private View balanceView;
    private TextView boneTxt;
    private TextView dogFoodTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_user_center, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before initData because updateView writes into the views that initView
        // looks up.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        iconImg = findViewById(R.id.ImageView_icon);
        nameTxt = findViewById(R.id.TextView_name);
        signatureTxt = findViewById(R.id.TextView_signature);
        loginBtn = findViewById(R.id.Btn_login);
        balanceView = findViewById(R.id.View_balance);
        boneTxt = findViewById(R.id.TextView_bone);
        dogFoodTxt = findViewById(R.id.TextView_dogFood);

        findViewById(R.id.View_header).setOnClickListener(this);
        findViewById(R.id.Item_account).setOnClickListener(this);
        findViewById(R.id.Item_manageRoom).setOnClickListener(this);
        findViewById(R.id.Item_recharge).setOnClickListener(this);
        findViewById(R.id.Item_msg).setOnClickListener(this);
        findViewById(R.id.Item_set).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        updateView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs while this fragment is hidden behind another tab, so this check keeps
        // a hidden tab from redrawing and sending a request.
        if (!isHidden()) {
            onShow();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Switching tabs with show and hide does not call onResume, so this branch covers coming
        // back to the tab.
        if (!hidden) {
            onShow();
        }
    }

    private void onShow() {
        // Redraws from the cached account before any request so something shows immediately; a
        // logged-out user gets no request at all.
        updateView();
        if (DanmuApp.getInstance().isLogin()) {
            getCurrentUser();
        }
    }

    private void updateView() {
        AccountBean account = DanmuApp.getInstance().account;
        // No account means logged out: the login button is shown and the balances are hidden, and
        // the method returns before any account field is read.
        if (account == null) {
            iconImg.setImageResource(R.drawable.user_default_icon);
            nameTxt.setText("未登录");
            signatureTxt.setText("登录后查看骨头和狗粮");
            loginBtn.setVisibility(View.VISIBLE);
            balanceView.setVisibility(View.GONE);
            return;
        }
        // Loads the icon cropped to a circle, showing the default icon while it loads.
        Glide.with(mContext)
                .load(account.getIcon())
                .apply(new RequestOptions().circleCrop().placeholder(R.drawable.user_default_icon))
                .into(iconImg);
        // Falls back to the formatted phone number when the name is empty; for example, an account
        // with no name set shows its phone instead.
        nameTxt.setText(StringUtil.isEmpty(account.getName()) ? StringUtil.formatPhone(account.getPhone()) : account.getName());
        signatureTxt.setText(StringUtil.format(account.getPersonalitySignature()));
        loginBtn.setVisibility(View.GONE);
        balanceView.setVisibility(View.VISIBLE);
        // Both balances pass through StringUtil.format2Int before being inserted into their string
        // resources.
        boneTxt.setText(getResources().getString(R.string.user_bone_balance_value, StringUtil.format2Int(account.getBone())));
        dogFoodTxt.setText(getResources().getString(R.string.main_user_dog_food_balance_value, StringUtil.format2Int(account.getDogFood())));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.View_header:
                // The header opens account settings when logged in and the login screen otherwise,
                // without the toast that checkLogin shows.
                if (DanmuApp.getInstance().isLogin()) {
                    UserSet2AccountActivity.toActivity(mActivity);
                } else {
                    LoginActivity.toActivity(mActivity);
                }
                break;
            case R.id.Item_account:
                if (checkLogin()) {
                    UserSet2AccountActivity.toActivity(mActivity);
                }
                break;
            case R.id.Item_manageRoom:
                if (checkLogin()) {
                    Room2ManageActivity.toActivity(mActivity);
                }
                break;
            case R.id.Item_recharge:
                if (checkLogin()) {
                    UserRechargeActivity.toActivity(mActivity);
                }
                break;
            // Messages and settings open with no login check.
            case R.id.Item_msg:
                AppMsgActivity.toActivity(mActivity);
                break;
            case R.id.Item_set:
                UserSetActivity.toActivity(mActivity);
                break;
        }
    }

    // 未登录时去登录
    private boolean checkLogin() {
        // Returns false after starting LoginActivity and showing a toast, so callers only need to
        // test the result.
        if (DanmuApp.getInstance().isLogin()) {
            return true;
        }
        LoginActivity.toActivity(mActivity);
        ToastUtil.toast(mContext, "请登录");
        return false;
    }

    private void getCurrentUser() {
        try {
            AccountService.getInstance().getCurrentUser(mContext, TAG, new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int status, String msg, JSONObject data) {
                    // The superclass callback runs first. Only Code_Success replaces the cached
                    // account with the obj entry of data; any other status just shows msg.
                    super.successCallback(status, msg, data);
                    if (status == NetManager.Code_Success) {
                        // Writing the account into DanmuApp makes it the one that every later
                        // updateView reads.
                        DanmuApp.getInstance().setAccount(data.getObject("obj", AccountBean.class));
                        updateView();
                    } else {
                        ToastUtil.toast(mContext, msg);
                    }
                }
            });
        } catch (ServiceException e) {
            // A ServiceException thrown while starting the request is shown as a toast with its
            // message instead of propagating.
            ToastUtil.toast(mContext, e.getMsg());
        }
    }
}

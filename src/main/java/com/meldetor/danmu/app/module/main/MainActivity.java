/*
 * Hosts the main screen, where a tab bar switches among five lazily created fragments that share
 * one container, with only one shown at a time. On start it shows a splash unless opened from
 * login, requests a batch of runtime permissions, creates the OSS client service and checks for an
 * app update. It also runs the comment-share flow: shareCommentSendDogFood stores the comment,
 * asks for permissions where needed and opens a share panel. The platform chosen there triggers a
 * retweet request and, on success, a share through the UMeng SDK. Back must be pressed twice
 * within two seconds to exit.
 */
package com.meldetor.danmu.app.module.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.base.BaseActivity;
import com.meldetor.danmu.app.entity.AccountBean;
import com.meldetor.danmu.app.entity.GPointBean;
import com.meldetor.danmu.app.entity.RetweetInfoBean;
import com.meldetor.danmu.app.module.main.fragment.MainAllChannelFragment;
import com.meldetor.danmu.app.module.main.fragment.MainHotCommentFragment;
import com.meldetor.danmu.app.module.main.fragment.MainHotPreviewFragment;
import com.meldetor.danmu.app.module.main.fragment.MainUserCenterFragment;
import com.meldetor.danmu.app.module.main.fragment.MainUserFootprintFragment;
import com.meldetor.danmu.app.module.room.dialog.SharePanelMenuDialog;
import com.meldetor.danmu.app.module.set.AppVersionUpdate;
import com.meldetor.danmu.app.module.set.UpdatePwd2PhoneActivity;
import com.meldetor.danmu.app.net.GPointService;
import com.meldetor.danmu.app.net.OSSClientService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.ActivityController;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.view.MainTabView;
import com.meldetor.danmu.app.view.SplashView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity {
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Read from the comeFrom extra in onCreate; the value login makes initView skip the splash.
     */
    private String mComeFrom;
    //<editor-fold desc="变量">
    //退出时间
    private long exitTime;

    //</editor-fold>

    //<editor-fold desc="view">
    // Fragments
    private final int FRAGMENT_SIZE = 5;
    private FragmentManager mFragmentManager;
    /**
     * Slot i holds the fragment for tab i and stays null until that tab is first shown; the array
     * is sized by FRAGMENT_SIZE in initFragments.
     */
    private Fragment[] mFragments;
    private MainTabView mainTabView;
    /**
     * Last chosen tab index; it starts at 0, so the first tab is shown on launch.
     */
    private int mainTabPosition = 0;
    //</editor-fold>

    //<editor-fold desc="friend">
    private SharePanelMenuDialog sharePanelMenu = null;
    /**
     * The dialog and its listener are built once and reused on later calls. Both share buttons
     * start the retweet for their platform and dismiss the panel at once, without waiting for the
     * request.
     */
    private void onShowSharePanelMenu() {
        if (sharePanelMenu == null) {
            sharePanelMenu = new SharePanelMenuDialog();
            sharePanelMenu.setOnActionClickListener(new SharePanelMenuDialog.OnActionClickListener() {
                @Override
                public void onWechat() {
                    roomShareBarrageSendDogFood(SHARE_MEDIA.WEIXIN);
                    sharePanelMenu.dismiss();
                }

                @Override
                public void onWxcircle() {
                    roomShareBarrageSendDogFood(SHARE_MEDIA.WEIXIN_CIRCLE);
                    sharePanelMenu.dismiss();
                }

                @Override
                public void onCancel() {
                    sharePanelMenu.dismiss();
                }
            });
        }
        sharePanelMenu.show(getSupportFragmentManager(), "SharePanelMenuDialog");
    }
    /**
     * Reports the UMeng share outcome to the user as a toast; onStart does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.toast(mContext, "成功了");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.toast(mContext, "失败");

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.toast(mContext, "取消了");
        }
    };
    ////分享弹幕送狗粮
    public void roomShareBarrageSendDogFood(final SHARE_MEDIA platform) {
        // Reads gPointBean, so shareCommentSendDogFood must have stored a comment first. The
        // request asks the server to record the retweet, and a ServiceException thrown while
        // making it is shown as a toast instead of propagating.
        try {
            GPointService.getInstance().retweet(mContext, TAG, String.valueOf(gPointBean.getGid()), new DefaultNetCallback(mContext) {
                @Override
                public void preRequest() {
                    super.preRequest();
                }

                @Override
                public void successCallback(int resultCode, String message, JSONObject obj) {
                    super.successCallback(resultCode, message, obj);
                    // A share follows only when the code is a success, the reply has an obj entry
                    // and that entry parses to a RetweetInfoBean; any other reply ends after the
                    // default callback handling.
                    if (resultCode == NetManager.Code_Success) {
                        if (obj.containsKey("obj")) {
                            RetweetInfoBean retweetInfo = obj.getObject("obj", RetweetInfoBean.class);
                            if (retweetInfo != null) {
                                AccountBean user = retweetInfo.getUser();
                                // When the reply carries the user, their new dog-food total is
                                // pushed to the app-wide state.
                                if (user != null)
                                    DanmuApp.getInstance().updateDogFood(user.getDogFood());

                                // The server's content is replaced, so the share description is
                                // the shared comment's text behind its label.
                                retweetInfo.setContent("精彩评论："+gPointBean.getContent());
                                // The web card takes its link, title and thumbnail from the server
                                // reply, and umShareListener receives the outcome.
                                UMWeb web = new UMWeb(retweetInfo.getUrl());
                                web.setTitle(retweetInfo.getTitle());//标题
                                web.setDescription(retweetInfo.getContent());//描述
                                web.setThumb(new UMImage(MainActivity.this, retweetInfo.getIcon()));
                                new ShareAction(MainActivity.this)
                                        .withMedia(web)
                                        .setPlatform(platform)
                                        .setCallback(umShareListener)
                                        .share();
                            }
                        }
                    }
                }

                @Override
                public void fail() {
                    super.fail();
                }
            });
        } catch (ServiceException e) {
            ToastUtil.toast(mContext, e.getMsg());
        }

    }
    /**
     * The comment being shared; it is set on each shareCommentSendDogFood call and read later when
     * the retweet request runs.
     */
    private GPointBean gPointBean;
    public void shareCommentSendDogFood(GPointBean gPointBean) {
        this.gPointBean = gPointBean;
        // GPS权限请求
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions rxPermissions = new RxPermissions(this);
            List<String> permissionList = new ArrayList<String>();
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
            rxPermissions.request(permissionList.toArray(new String[0])).subscribe(granted -> {
                Log.i(TAG, "----permission----" + granted);
                if (granted) {
                    onShowSharePanelMenu();
                }
            });
        } else {
            onShowSharePanelMenu();
        }
    }
    //</editor-fold>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mComeFrom = getIntent().getStringExtra("comeFrom");
        // Must be set before initView, which shows the first tab through this manager.
        mFragmentManager = getSupportFragmentManager();
        initView();
        initData();
    }

    @Override
    protected void initView() {
        // The splash is skipped only when comeFrom equals login; a missing or empty extra still
        // shows it.
        if(TextUtils.isEmpty(mComeFrom) || !mComeFrom.equals("login")){
            SplashView.showSplashView(this, 3, R.drawable.jt1, new SplashView.OnSplashViewActionListener() {
                @Override
                public void onSplashImageClick(String actionUrl) {
                }

                @Override
                public void onSplashViewDismiss(boolean initiativeDismiss) {
                }
            });
        }
        // Must run before showFragment, which reads mFragments.length.
        initFragments();
        mainTabView = findViewById(R.id.MainTab);
        mainTabView.setOnTabChangeListener(new MainTabView.OnTabChangeListener() {
            @Override
            public boolean onTabChange(boolean intercept, int position) {
                // Stores the tab so the field matches what is displayed, then swaps the visible
                // fragment.
                mainTabPosition = position;
                showFragment(position);
                return true;
            }
        });
        showFragment(mainTabPosition);
    }

    private void initFragments() {
        mFragments = new Fragment[FRAGMENT_SIZE];
    }

    public void showFragment(int position) {
        // Positions outside 0 to 4 are ignored, and no transaction is started.
        if (position < 0 || position >= mFragments.length) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Everything is hidden first, then the chosen fragment is added on first use or shown
        // again. After the commit exactly one fragment is visible, and the hidden ones keep their
        // state.
        hideFragments(transaction);
        switch (position) {
            case 0:
                if (mFragments[0] == null) {
                    mFragments[0] = new MainAllChannelFragment();
                    transaction.add(R.id.MainFragmentContainer, mFragments[0]);
                } else {
                    transaction.show(mFragments[0]);
                }
                break;
            case 1:
                if (mFragments[1] == null) {
                    mFragments[1] = new MainHotPreviewFragment();
                    transaction.add(R.id.MainFragmentContainer, mFragments[1]);
                } else {
                    transaction.show(mFragments[1]);
                }
                break;
            case 2:
                if (mFragments[2] == null) {
                    mFragments[2] = new MainUserFootprintFragment();
                    transaction.add(R.id.MainFragmentContainer, mFragments[2]);
                } else {
                    transaction.show(mFragments[2]);
                }
                break;
            case 3:
                if (mFragments[3] == null) {
                    mFragments[3] = new MainHotCommentFragment();
                    transaction.add(R.id.MainFragmentContainer, mFragments[3]);
                } else {
                    transaction.show(mFragments[3]);
                }
                break;
            case 4:
                if (mFragments[4] == null) {
                    mFragments[4] = new MainUserCenterFragment();
                    transaction.add(R.id.MainFragmentContainer, mFragments[4]);
                } else {
                    transaction.show(mFragments[4]);
                }
                transaction.show(mFragments[4]);
                break;
        }
        transaction.commit();
    }

    private void hideFragments(FragmentTransaction transaction) {
        // Guards a call made before initFragments has built the array.
        if (mFragments == null || mFragments.length <= 0) {
            return;
        }
        for (Fragment fragment : mFragments) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
    }

    /**
     * Switches to tab 2 and also moves the tab bar's highlight, which showFragment alone does not
     * do.
     */
    public void showFragmentFollow() {
        showFragment(2);
        mainTabView.setCurrentItem(2);
    }
    /**
     * Permission results are only logged, and for this batch RxPermissions reports true only when
     * every listed permission is granted. The update check runs whatever the user grants.
     */
    @Override
    protected void initData() {
        // 提前初始化OSSClientService
        OSSClientService.getInstance();
        // 获取必要权限
        RxPermissions rxPermissions = new RxPermissions(this);
        // 照相权限
        rxPermissions.request(
                Manifest.permission.CAMERA,
                // 外部存储读写权限
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                // GPS地址权限
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_APN_SETTINGS,
                // 读取手机状态
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                // 悬浮窗权限
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_LOGS,
                Manifest.permission.SET_DEBUG_APP).subscribe(granted -> {
            if (granted) {
                Log.i(TAG, "rxPermissions:" + granted);
            }
        });
        new AppVersionUpdate(mContext, TAG, getFragmentManager()).getAppLastVersion();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the UMeng share resources held for this activity's context.
        UMShareAPI.get(mContext).release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results so the UMeng SDK can complete shares that returned from
        // another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back is handled. Because exitTime starts at 0, the first press
        // always shows the hint and stamps the time. Presses at 0 ms and 1500 ms exit the app,
        // while presses at 0 ms and 2500 ms only show the hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 判断上次点击返回键的时间和当前时间的差值是否在手动设定的退出应用时间差之内
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                // 不在就提示用户再次点击才退出，并把此次点击的时间点赋值给上次的时间变量
                ToastUtil.toast(mContext, R.string.msg_double_back_click);
                exitTime = System.currentTimeMillis();
            } else {
                // 在就退出应用
                ActivityController.finishAllActivity();
                ActivityController.appExit(this);
            }
            // Back is consumed in both branches, so the default finish never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 跳转到主页面
     *
     * @param from
     * @param msg
     */
    public static void toActivity(Activity from, String msg) {
        // The msg value becomes the comeFrom extra read in onCreate; passing login skips the
        // splash.
        Intent intent = new Intent(from, MainActivity.class);
        intent.putExtra("comeFrom",msg);
        from.startActivity(intent);
    }

}

/*
 * Signs a user in, either with a typed account and password or with a QQ or WeChat identity
 * fetched through the UMeng social SDK. Both paths end with a token from the server that is stored
 * on the app object. getCurrentUser then loads the account profile, and only when that second
 * request succeeds does the screen open MainActivity and finish. The activity-result, saved-state
 * and destroy callbacks are forwarded to UMShareAPI so the SDK can finish the authorization
 * screens it launches from here.
 */
package com.meldetor.danmu.app.module.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.utils.Log;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.base.BaseSwipeBackActivity;
import com.meldetor.danmu.app.cache.AppCache;
import com.meldetor.danmu.app.entity.AccountBean;
import com.meldetor.danmu.app.module.main.MainActivity;
import com.meldetor.danmu.app.net.AccountService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.view.NavView;

import java.util.Map;

public class LoginActivity extends BaseSwipeBackActivity {
    /**
     * Used both as the log tag and as the request tag handed to every AccountService call below.
     */
    private final String TAG = LoginActivity.class.getSimpleName();

    private EditText accountEt, pwdEt;
    private TextView loginBtn;
    private ImageView wechatBtn, qqBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initView must run before initData, because initData writes into accountEt, which
        // initView assigns; in the other order accountEt would still be null.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.OnNavListener() {
            @Override
            public void onClick(NavView.NavBtnType navBtnType) {
                // Only the left icon closes the screen; taps on any other nav button are ignored.
                if (navBtnType == NavView.NavBtnType.LeftBtnIcon) {
                    finish();
                }
            }
        });

        accountEt = findViewById(R.id.EditText_account);
        pwdEt = findViewById(R.id.EditText_pwd);
        loginBtn = findViewById(R.id.Btn_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click2Login();
            }
        });

        //找回密码
        findViewById(R.id.Btn_find_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires mContext to be an Activity, because the target screen is
                // started from it.
                FindPwd2PhoneActivity.toActivity((Activity) mContext);
            }
        });
        //注册
        findViewById(R.id.Btn_reg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegActivity.toActivity((Activity) mContext);
            }
        });

        qqBtn = findViewById(R.id.Btn_qq);
        wechatBtn = findViewById(R.id.Btn_wechat);
        qqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQQLogin();
            }
        });
        wechatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWechatLogin();
            }
        });
    }

    @Override
    protected void initData() {
        // Fills the account field with the value AppCache holds, so the user normally only has to
        // type the password.
        String account = AppCache.getInstance(mContext).getPhone2Account();
        accountEt.setText(account);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result on lets the SDK finish the getPlatformInfo call started in
        // onWechatLogin or onQQLogin and invoke that listener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the SDK drop what it holds for this activity once the screen is gone.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the SDK's pending authorization state in the bundle in case the activity is
        // recreated while the user is in the other app.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    /**
     * ------------------------------ 登录相关----------------------------------------------
     */

    private void click2Login() {
        // Both values are sent as typed, with no trimming and no empty check here. A
        // ServiceException thrown by AccountService.login is caught below and its message shown as
        // a toast.
        final String uname = accountEt.getText().toString();
        final String pwd = pwdEt.getText().toString();
        try {
            AccountService.getInstance().login(mContext, TAG, uname, pwd, new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String msg, JSONObject jo) {
                    super.successCallback(code, msg, jo);
                    // Only Code_Success stores a token and goes on. Any other code shows the
                    // server's msg, and the user stays on this screen.
                    if (code == NetManager.Code_Success) {
                        String token = jo.getString("obj");
                        // The token is stored before getCurrentUser runs, because that request is
                        // sent without the token being passed to it.
                        DanmuApp.getInstance().setToken(uname, token);
                        ToastUtil.toast(mContext, mContext.getResources().getString(R.string.msg_login_is_success));

                        getCurrentUser();
                    } else {
                        ToastUtil.toast(mContext, msg);
                    }
                }

                // These overrides and the matching ones below only call super, so the default
                // DefaultNetCallback behaviour is kept.
                @Override
                public void preRequest() {
                    super.preRequest();
                }

                @Override
                public void fail() {
                    super.fail();
                }
            });
        } catch (ServiceException ex) {
            ToastUtil.toast(mContext, ex.getMsg());
        }
    }

    private void onWechatLogin() {

        // On completion the map's openid, gender, iconurl and name values go to platformUserLogin,
        // with share_media.toString() as the platform. Errors and cancels are only logged, so the
        // user stays on this screen with no message.
        UMAuthListener umAuthListener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Log.i(TAG, "---onWechatLogin---onStart---" + share_media);
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                Log.i(TAG, "---onWechatLogin---onComplete---" + share_media);
                Log.i(TAG, "---onWechatLogin---onComplete---" + action);
                // only the keys are logged, the values hold platform tokens
                Log.i(TAG, "---onWechatLogin---onComplete---" + map.keySet());
                String openId = map.get("openid");
                // Gender encoding: a missing key keeps -1, a value that trims to "男" gives 1, and
                // any other value gives 0.
                int gender = -1;
                if (map.get("gender") != null) {
                    gender = map.get("gender").trim().equals("男") ? 1 : 0;
                }
                String iconUrl = map.get("iconurl");
                String name = map.get("name");
                // Keys missing from the map arrive here as null and are passed on unchanged.
                platformUserLogin(openId, share_media.toString(), name, iconUrl, gender);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                Log.i(TAG, "---onWechatLogin---onError---" + throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                Log.i(TAG, "---onWechatLogin---onCancel---" + action);
            }
        };


        UMShareAPI.get(mContext).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
    }

    private void onQQLogin() {
        // Same listener body as the WeChat one, differing only in the platform asked for and the
        // log text, so a change to the field mapping must be made in both.
        UMAuthListener umAuthListener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Log.i(TAG, "---onQQLogin---onStart---" + share_media);
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
                Log.i(TAG, "---onQQLogin---onComplete---" + share_media);
                Log.i(TAG, "---onQQLogin---onComplete---" + action);
                // only the keys are logged, the values hold platform tokens
                Log.i(TAG, "---onQQLogin---onComplete---" + map.keySet());
                String openId = map.get("openid");
                int gender = -1;
                if (map.get("gender") != null) {
                    gender = map.get("gender").trim().equals("男") ? 1 : 0;
                }
                String iconUrl = map.get("iconurl");
                String name = map.get("name");
                platformUserLogin(openId, share_media.toString(), name, iconUrl, gender);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                Log.i(TAG, "---onQQLogin---onError---" + throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                Log.i(TAG, "---onQQLogin---onCancel---" + action);
            }
        };
        UMShareAPI.get(mContext).getPlatformInfo(this, SHARE_MEDIA.QQ, umAuthListener);
    }

    /**
     * 使用第三方平台登录系统
     *
     * @param openId   第三方用户id
     * @param platform 第三方用户平台
     * @param nickname 第三方用户昵称
     * @param headImg  第三方用户头像地址
     * @param sex      性别
     */
    private void platformUserLogin(String openId, final String platform, String nickname, String headImg, Integer sex) {
        // Sends the platform identity to the server. On Code_Success the returned token is stored
        // and getCurrentUser finishes the login, the same way the password path does.
        try {
            AccountService.getInstance().platformUserLogin(mContext, TAG, openId, platform, nickname, headImg, sex, new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String msg, JSONObject jo) {
                    super.successCallback(code, msg, jo);
                    if (code == NetManager.Code_Success) {
                        String token = jo.getString("obj");
                        // Unlike the password path, the token is written straight to the field and
                        // no account name is recorded with it.
                        DanmuApp.instance.token = token;

                        getCurrentUser();
                    } else {
                        ToastUtil.toast(mContext, msg);
                    }
                }

                @Override
                public void preRequest() {
                    super.preRequest();
                }

                @Override
                public void fail() {
                    super.fail();
                }
            });
        } catch (ServiceException ex) {
            ToastUtil.toast(mContext, ex.getMsg());
        }
    }

    //获取服务器上当前用户信息
    private void getCurrentUser() {
        try {
            // Second step of both login paths, and the only place the screen leaves. If this
            // request fails, the token is already stored but the user stays here.
            AccountService.getInstance().getCurrentUser(mContext, TAG, new DefaultNetCallback(mContext) {
                @Override
                public void successCallback(int code, String msg, JSONObject jo) {
                    super.successCallback(code, msg, jo);
                    if (code == NetManager.Code_Success) {
                        // "obj" is parsed into an AccountBean and stored before anything else,
                        // with null as the second argument of setAccount.
                        AccountBean bean = jo.getObject("obj", AccountBean.class);
                        DanmuApp.instance.setAccount(bean, null);
                        // Runs after setAccount, so the new account is already in place when it
                        // starts.
                        DanmuApp.instance.initUmeng();

                        ToastUtil.toast(mContext, mContext.getResources().getString(R.string.msg_login_is_success));
                        MainActivity.toActivity(mActivity, "login");
                        // Finishing here removes the login screen, so going back from MainActivity
                        // does not return to it.
                        finish();
                    } else {
                        ToastUtil.toast(mContext, msg);
                    }
                }

                @Override
                public void preRequest() {
                    super.preRequest();
                }

                @Override
                public void fail() {
                    super.fail();
                }
            });
        } catch (ServiceException ex) {
            ToastUtil.toast(mContext, ex.getMsg());
        }
    }

    /**
     * Plain start; the login screen is pushed on top of the caller's task.
     */
    public static void toActivity(Activity activity) {
        Intent i = new Intent(activity, LoginActivity.class);
        activity.startActivity(i);
    }

    public static void toActivity2Clear(Activity activity) {
        Intent i = new Intent(activity, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the whole existing task first, so the login
        // screen becomes its only activity and back leaves the app.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(i);
    }
}

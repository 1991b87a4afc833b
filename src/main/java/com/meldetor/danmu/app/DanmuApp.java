/*
 * Holds the process-wide application singleton and the logged-in user's state (account, token,
 * userId, phone) in public fields, mirrored into AppCache. On start, onCreate runs init, which
 * records the context and instance, restores the user from cache, asks the server for the current
 * user, then sets up Umeng analytics, share platforms and push, and OSSClientService. Login, token
 * updates and field edits all go through setAccount, which writes both the fields and the cache.
 * clearAccount resets the fields and drops only the cached token.
 */
package com.meldetor.danmu.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.PlatformConfig;
import com.meldetor.danmu.app.cache.AppCache;
import com.meldetor.danmu.app.entity.AccountBean;
import com.meldetor.danmu.app.net.AccountService;
import com.meldetor.danmu.app.net.OSSClientService;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.StringUtil;
import com.meldetor.danmu.app.util.ToastUtil;

public class DanmuApp extends Application {
    /**
     * Also passed as the request tag in getCurrentUser.
     */
    private static final String TAG = DanmuApp.class.getSimpleName();
    /**
     * Assigned in init, so it stays null until onCreate has run.
     */
    public static DanmuApp instance;
    private Context mContext;
    public AccountBean account;//当前登录用户
    public String token;//当前登录用户
    public String userId;//当前登录用户
    public String phone;// 当前账号登录手机号


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "---onCreate---");
        init();

    }

    public Context getContext() {
        return mContext;
    }

    public static DanmuApp getInstance() {
        return instance;
    }

    /**
     * mContext must be set before initAccount, because every AppCache lookup is given it.
     */
    private void init() {
        mContext = getApplicationContext();
        instance = this;

        initAccount();

        initUmeng();

        OSSClientService.getInstance();

    }

    /**
     * Push registration reports back asynchronously. On success the device is aliased under the
     * userId held at callback time, with alias type "barrage".
     */
    public void initUmeng() {
        UMConfigure.setLogEnabled(true);
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "", UMConfigure.DEVICE_TYPE_PHONE, "");
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i(TAG, "---deviceToken---" + deviceToken);
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                mPushAgent.addAlias(userId, "barrage", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean isSuccess, String message) {
                        Log.i(TAG, "---addAlias--" + isSuccess);
                        Log.i(TAG, "---message--" + message);
                    }
                });
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.i(TAG, "---deviceToken---" + s + " ---s1---" + s1);
            }
        });

    }

    /**
     * account is loaded only when both token and userId are cached. The server refresh in
     * getCurrentUser runs whether or not anything was cached.
     */
    private void initAccount() {
        token = AppCache.getInstance(mContext).getToken();
        userId = AppCache.getInstance(mContext).getUserId();
        phone = AppCache.getInstance(mContext).getPhone2Account();
        if (token != null && userId != null) {
            account = AppCache.getInstance(mContext).getAccountByUid(userId);
            OSSClientService.getInstance();
        }
        getCurrentUser();
    }


    /**
     * A null acc changes nothing. userId and account are always overwritten, but the cache is
     * written only for a non-empty uid or phone. A null token keeps the current token. The phone
     * field is not touched here.
     */
    public void setAccount(AccountBean acc, String token) {
        if (acc != null) {
            userId = acc.getUserid();
            account = acc;
            if (!StringUtil.isEmpty(acc.getUserid())) {
                AppCache.getInstance(mContext).setAccountByUid(userId, acc);
                AppCache.getInstance(mContext).setUserId(userId);
            }

            if (!StringUtil.isEmpty(acc.getPhone())) {
                AppCache.getInstance(mContext).setAccountByPhone(acc.getPhone(), acc);
                AppCache.getInstance(mContext).setPhone2Account(acc.getPhone());
            }

            if (token != null) {
                AppCache.getInstance(mContext).setToken(token);
                this.token = token;
            }
        }
    }

    /**
     * Passes a null token, so the stored token is kept.
     */
    public void setAccount(AccountBean acc) {
        setAccount(acc, null);
    }


    /**
     * The token field takes the new value even when it is null, but the cache is written only for
     * a non-null token.
     */
    public void setToken(String phone, String token) {
        this.token = token;
        if (token != null) {
            AppCache.getInstance(mContext).setToken(token);
        }

        //当前登录用户获取或创建实例
        AccountBean acc = AppCache.getInstance(mContext).getAccountByPhone(phone);
        if (acc == null) {
            acc = AppCache.getInstance(mContext).getAccountByUid(phone);
            if (acc == null) {
                acc = new AccountBean();
                acc.setPhone(phone);
                setAccount(acc, token);
            }
        }
        //保存登录用户信息
        setAccount(acc, token);
    }

    /**
     * Login is judged only by account being non-null; token is not checked.
     */
    public boolean isLogin() {
        return account != null;
    }

    /**
     * Cached account records and the uid and phone keys stay in AppCache; only the token is
     * removed.
     */
    public void clearAccount() {
        account = null;
        token = null;
        userId = null;
        phone = null;
        AppCache.getInstance(mContext).removeToken();
    }

    /**
     * A ServiceException thrown by the request call is shown as a toast.
     */
    private void getCurrentUser() {
        try {
			AccountService.getInstance().getCurrentUser(mContext, TAG, new DefaultNetCallback(mContext) {
				@Override
				public void successCallback(int code, String msg, JSONObject data) {
					super.successCallback(code, msg, data);
					// On the success code, the "obj" entry of data becomes the account through
					// setAccount, keeping the current token.
					if (code == NetManager.Code_Success) {
						AccountBean acc = data.getObject("obj", AccountBean.class);
						setAccount(acc);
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
		}catch (ServiceException e){
            ToastUtil.toast(mContext,e.getMsg());
        }
    }

    public int getVersionCode() {
        PackageManager pm=getPackageManager();
        try {
            PackageInfo pkgInfo=pm.getPackageInfo(getPackageName(), 0);
            return pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to 1 if the package is not found.
            return 1;
        }
    }

    public String getVersionName() {
        PackageManager pm=getPackageManager();
        try {
            PackageInfo pkgInfo=pm.getPackageInfo(getPackageName(), 0);
            return pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to "1.0.0" if the package is not found.
            return "1.0.0";
        }
    }

    /**
     * Empty input is ignored. Otherwise the current account is changed and passed back through
     * setAccount, so its uid and phone cache entries are rewritten.
     */
    public void updateBone(String bone) {
        if (StringUtil.isEmpty(bone)) {
            return;
        }
        account.setBone(bone);
        setAccount(account);
    }

    /**
     * Same flow as updateBone, for the dog food value.
     */
    public void updateDogFood(String dogFood) {
        if (StringUtil.isEmpty(dogFood)) {
            return;
        }
        account.setDogFood(dogFood);
        setAccount(account);
    }

}

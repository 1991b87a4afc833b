// Stand-in for the Umeng share SDK (com.umeng.socialize), written for this app. Platform sign-in is
// an outside service that isn't here: getPlatformInfo answers the listener on the main thread with
// onStart, then onComplete(platform, 0, map) where map has "openid" = "<platform>_" + an id made
// locally and kept per install (SharedPreferences) and "name" = "<platform display name>用户"
// (e.g. "QQ用户", "微信用户"), "iconurl" = "" (no avatar: the app sends it as is, and a null would
// stop the request); no "gender". No network.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static UMShareAPI instance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        SharedPreferences sp = mContext.getSharedPreferences("umeng_share_standin", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("uid", uid).apply();
        }
        final Map<String, String> map = new HashMap<>();
        map.put("openid", platform + "_" + uid);
        map.put("name", platform.getShowWord() + "用户");
        map.put("iconurl", "");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, 0, map);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void release() {
    }
}

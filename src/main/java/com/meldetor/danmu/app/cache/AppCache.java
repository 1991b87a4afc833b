/*
 * Wraps one SharedPreferences file behind typed getters and setters. It stores plain strings for
 * the token, user id, phone and selected color, and stores AccountBean objects as fastjson strings
 * under a key prefix plus a uid or a phone. The search history is a capped list kept as a JSON
 * array string. getInstance hands out one shared object per Application context. Every write uses
 * apply(), so the in-memory value changes at once and the disk write happens in the background.
 */
package com.meldetor.danmu.app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.meldetor.danmu.app.entity.AccountBean;

/**
 * 本地缓存（SharedPreferences），对象用 fastjson 存成 JSON。没有存过的返回 null。
 */
public class AppCache {
    private static final String NAME = "danmu_cache";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_ACCOUNT_UID = "account_uid_";
    private static final String KEY_ACCOUNT_PHONE = "account_phone_";
    private static final String KEY_SEARCH_HISTORY = "searchHistory";
    private static final String KEY_SELECTED_COLOR = "selectedColor";
    private static final int SEARCH_HISTORY_MAX = 10;

    /**
     * Rebuilt by getInstance when the application context changes; access goes through the
     * synchronized getInstance.
     */
    private static AppCache instance;
    private final Context appContext;
    private final SharedPreferences sp;

    private AppCache(Context appContext) {
        this.appContext = appContext;
        sp = appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 跟随当前的 Application：进程里换了 Application 时重新打开
     */
    public static synchronized AppCache getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Compares by reference, so any Activity of the same Application gets the same instance.
        if (instance == null || instance.appContext != appContext) {
            instance = new AppCache(appContext);
        }
        return instance;
    }

    public String getToken() {
        return sp.getString(KEY_TOKEN, null);
    }

    public void setToken(String token) {
        sp.edit().putString(KEY_TOKEN, token).apply();
    }

    public void removeToken() {
        sp.edit().remove(KEY_TOKEN).apply();
    }

    public String getUserId() {
        return sp.getString(KEY_USER_ID, null);
    }

    public void setUserId(String userId) {
        sp.edit().putString(KEY_USER_ID, userId).apply();
    }

    public String getPhone2Account() {
        return sp.getString(KEY_PHONE, null);
    }

    public void setPhone2Account(String phone) {
        sp.edit().putString(KEY_PHONE, phone).apply();
    }

    /**
     * The key is the prefix joined with the uid, so uid "42" reads "account_uid_42". The phone
     * lookup uses its own prefix, so one account can be stored under both keys.
     */
    public AccountBean getAccountByUid(String uid) {
        return JSON.parseObject(sp.getString(KEY_ACCOUNT_UID + uid, null), AccountBean.class);
    }

    /**
     * Stores a JSON snapshot; later changes to the account object are not seen until it is saved
     * again.
     */
    public void setAccountByUid(String uid, AccountBean account) {
        sp.edit().putString(KEY_ACCOUNT_UID + uid, JSON.toJSONString(account)).apply();
    }

    public AccountBean getAccountByPhone(String phone) {
        return JSON.parseObject(sp.getString(KEY_ACCOUNT_PHONE + phone, null), AccountBean.class);
    }

    public void setAccountByPhone(String phone, AccountBean account) {
        sp.edit().putString(KEY_ACCOUNT_PHONE + phone, JSON.toJSONString(account)).apply();
    }

    /**
     * 搜索历史，最近的在前；没有时为空数组
     */
    public JSONArray getSearchHistory() {
        JSONArray history = JSON.parseArray(sp.getString(KEY_SEARCH_HISTORY, null));
        return history == null ? new JSONArray() : history;
    }

    public void saveSearchHistory(String name) {
        JSONArray history = getSearchHistory();
        // Dropping an earlier copy first keeps each name once, so saving a repeated name moves it
        // to the front: [a, b, c] plus b gives [b, a, c].
        history.remove(name);
        history.add(0, name);
        // Trims from the end, the oldest side. With 10 entries and a new name, the list reaches 11
        // and the last entry is removed.
        while (history.size() > SEARCH_HISTORY_MAX) {
            history.remove(history.size() - 1);
        }
        sp.edit().putString(KEY_SEARCH_HISTORY, history.toJSONString()).apply();
    }

    /**
     * With the key removed, getSearchHistory returns a new empty array next time.
     */
    public void clearSearchHistory() {
        sp.edit().remove(KEY_SEARCH_HISTORY).apply();
    }

    public String getSelectedColor() {
        return sp.getString(KEY_SELECTED_COLOR, null);
    }

    public void saveSelectedColor(String color) {
        sp.edit().putString(KEY_SELECTED_COLOR, color).apply();
    }
}

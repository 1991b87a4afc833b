package com.meldetor.danmu.app;

import com.meldetor.danmu.AppTest;
import com.meldetor.danmu.app.cache.AppCache;
import com.meldetor.danmu.app.entity.AccountBean;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class DanmuAppTest extends AppTest {

    @Test
    public void startRestoresCachedSessionAndRefreshesIt() {
        login(USER_PHONE);
        DanmuApp app = DanmuApp.getInstance();
        String uid = app.account.getUserid();
        AccountBean stale = new AccountBean();
        stale.setPhone(USER_PHONE);
        stale.setName("旧名字");
        AppCache.getInstance(app).setAccountByUid(uid, stale);

        // A new start: the fields are empty until onCreate reads the cache (logout only drops the
        // cached token, so it is put back).
        String token = app.token;
        app.clearAccount();
        AppCache.getInstance(app).setToken(token);
        app.onCreate();

        assertEquals("旧名字", app.account.getName());
        waitFor("the refreshed account", () -> !"旧名字".equals(app.account.getName()));
        assertEquals(uid, app.account.getUserid());
        assertEquals(USER_PHONE, app.account.getPhone());
    }
}

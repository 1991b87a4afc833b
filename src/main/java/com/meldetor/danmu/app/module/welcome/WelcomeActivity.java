/*
 * Splash screen that shows the welcome image and then opens the main screen. initView shows the
 * splash view and initData records the start time. When the splash is dismissed, toMainActivity
 * makes sure at least one second has passed since that start time before it opens the main screen
 * and finishes this one.
 */
package com.meldetor.danmu.app.module.welcome;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.base.BaseActivity;
import com.meldetor.danmu.app.module.main.MainActivity;
import com.meldetor.danmu.app.util.ToastUtil;
import com.meldetor.danmu.app.view.SplashView;

public class WelcomeActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initView();
        initData();
    }


    /**
     * Set when the delayed hand-off runs, so a later delayed post cannot open the main screen a
     * second time.
     */
    private boolean hasSkip;
    private long startTime;

    @Override
    protected void initView() {
        // The splash callbacks show their argument in a toast; when it goes away the main screen
        // follows.
        SplashView.showSplashView(this, 3, R.drawable.welcome_bg, new SplashView.OnSplashViewActionListener() {
            @Override
            public void onSplashImageClick(String actionUrl) {
                ToastUtil.toast(WelcomeActivity.this.mContext, actionUrl);
            }

            @Override
            public void onSplashViewDismiss(boolean initiativeDismiss) {
                ToastUtil.toast(WelcomeActivity.this.mContext, initiativeDismiss + "");
                toMainActivity();
            }
        });
    }

    @Override
    protected void initData() {
        startTime = System.currentTimeMillis();
    }

    private void toMainActivity() {
        // Remaining part of the one-second minimum. A dismissal 400 ms after startTime gives a 600
        // ms delay; at or past 1000 ms the value is zero or negative, and the switch happens at
        // once.
        long duration = 1000 - (System.currentTimeMillis() - startTime);

        // The no-argument Handler binds to the looper of the thread that calls this method, so the
        // delayed run happens on that thread.
        Handler handler = new Handler();
        if (duration > 0) {
            Runnable toMainActivityRun = new Runnable() {
                @Override
                public void run() {
                    if (!hasSkip) {
                        hasSkip = true;
                        MainActivity.toActivity(mActivity, "welcome");
                        finish();
                    }
                }
            };
            handler.postDelayed(toMainActivityRun, duration);
        } else {
            MainActivity.toActivity(mActivity, "welcome");
            finish();
        }
    }
}

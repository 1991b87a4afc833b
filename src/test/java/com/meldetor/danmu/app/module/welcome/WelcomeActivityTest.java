/*
 * Tests the launcher screen. The home-screen launch intent must resolve to WelcomeActivity, whose
 * splash counts down from 3 s and either runs out or is skipped. The welcome screen then finishes
 * and starts the main screen. splash searches a window's view tree depth-first, so a null result
 * shows the splash was removed.
 */
package com.meldetor.danmu.app.module.welcome;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldetor.danmu.AppTest;
import com.meldetor.danmu.app.module.main.MainActivity;
import com.meldetor.danmu.app.view.SplashView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends AppTest {

    private static SplashView splash(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SplashView) {
                return (SplashView) child;
            }
            // A nested group that holds the splash is searched a second time to return it.
            if (child instanceof ViewGroup && splash((ViewGroup) child) != null) {
                return splash((ViewGroup) child);
            }
        }
        return null;
    }

    /** The splash's "跳过 Ns" button. */
    private static TextView skip(WelcomeActivity welcome) {
        SplashView splash = splash((ViewGroup) welcome.getWindow().getDecorView());
        assertNotNull(splash);
        // The skip button is the splash's second child, at index 1.
        return (TextView) splash.getChildAt(1);
    }

    private static WelcomeActivity launcher() {
        // The intent is limited to the app's package, so the check is against the manifest's
        // launcher entry.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.meldetor.danmu");
        assertEquals(WelcomeActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        return start(WelcomeActivity.class, launch);
    }

    @Test
    public void splashThenMainScreen() {
        WelcomeActivity welcome = launcher();
        assertEquals("跳过 3s", skip(welcome).getText().toString());
        // After two of the three seconds the button shows 1s, and no screen has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("跳过 1s", skip(welcome).getText().toString());
        assertNull(shadowOf(welcome).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At three seconds the splash removes itself.
        assertNull(splash((ViewGroup) welcome.getWindow().getDecorView()));
        // 欢迎页至少停留 1 秒（按真实时钟算）
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(welcome.isFinishing());
        MainActivity main = next(welcome, MainActivity.class);
        // The main screen is told it came from the welcome screen, and it shows its own splash.
        assertEquals("welcome", main.getIntent().getStringExtra("comeFrom"));
        assertNotNull(splash((ViewGroup) main.getWindow().getDecorView()));
    }

    @Test
    public void skipGoesToTheMainScreen() {
        WelcomeActivity welcome = launcher();
        assertTrue(skip(welcome).performClick());
        // Skipping removes the splash at once, without waiting for the countdown.
        assertNull(splash((ViewGroup) welcome.getWindow().getDecorView()));
        // A further 1000 ms passes before the welcome screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(welcome.isFinishing());
        next(welcome, MainActivity.class);
    }
}

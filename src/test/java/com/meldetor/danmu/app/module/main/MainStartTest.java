/*
 * Robolectric tests of the main screen: the launch from the welcome screen, the bottom tabs and
 * the double back press that exits. startMain opens MainActivity with a "comeFrom" extra of
 * "login", and channelPager finds the channel ViewPager. Each test that reads channel tabs waits
 * until that pager has an adapter. visibleFragment reads the support fragment manager to find
 * which fragment the container shows, so the tab test can tell whether a fragment was kept or made
 * again.
 */
package com.meldetor.danmu.app.module.main;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.androidkun.xtablayout.XTabLayout;
import com.meldetor.danmu.AppTest;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.module.main.fragment.MainAllChannelFragment;
import com.meldetor.danmu.app.module.main.fragment.MainHotCommentFragment;
import com.meldetor.danmu.app.module.main.fragment.MainHotPreviewFragment;
import com.meldetor.danmu.app.module.main.fragment.MainUserCenterFragment;
import com.meldetor.danmu.app.module.main.fragment.MainUserFootprintFragment;
import com.meldetor.danmu.app.module.welcome.WelcomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainStartTest extends AppTest {

    /**
     * Opens the main screen as if coming from login, through the "comeFrom" extra, without going
     * through the welcome screen.
     */
    private static MainActivity startMain() {
        return start(MainActivity.class, new Intent().putExtra("comeFrom", "login"));
    }

    private static ViewPager channelPager(MainActivity main) {
        return main.findViewById(R.id.MainAllChallenlViewPager);
    }

    @Test
    public void launcherReachesMainScreenWithChannelsFromServer() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        // Runs the main looper five seconds ahead, so work the welcome screen posted with a delay
        // of up to five seconds has run before the started activity is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity main = next(welcome, MainActivity.class);
        assertTrue(welcome.isFinishing());

        // Tabs are read only after the pager has an adapter, which the test takes as the sign that
        // channel data has arrived.
        waitFor("the channel pages", () -> channelPager(main).getAdapter() != null);
        XTabLayout tabs = main.findViewById(R.id.MainAllChallenlTabTool);
        assertEquals("分类", tabs.getTabAt(0).getText());
        assertEquals("推荐", tabs.getTabAt(1).getText());
        assertEquals("全部", tabs.getTabAt(2).getText());
        // Three fixed tabs come first, so a count above three means at least one theme page came
        // from the server.
        assertTrue("one page per theme", tabs.getTabCount() > 3);
        // The pager opens on index 1, the second fixed tab, rather than on the first.
        assertEquals(1, channelPager(main).getCurrentItem());
    }

    @Test
    public void bottomTabsOpenTheirFragmentsAndKeepState() {
        MainActivity main = startMain();
        waitFor("the channel pages", () -> channelPager(main).getAdapter() != null);
        // Page 2 is chosen before leaving, so the last assertion can check that the channels tab
        // comes back on the same page.
        channelPager(main).setCurrentItem(2);
        Fragment channels = visibleFragment(main);
        assertTrue(channels instanceof MainAllChannelFragment);

        // tabs and types are parallel arrays: clicking tabs[i] must show a fragment of types[i].
        int[] tabs = {R.id.Tab_hot_preview, R.id.Tab_user_footprint, R.id.Tab_hot_comment, R.id.Tab_user_center};
        Class<?>[] types = {MainHotPreviewFragment.class, MainUserFootprintFragment.class,
                MainHotCommentFragment.class, MainUserCenterFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            // Idling runs the fragment transaction posted by the click before the visible fragment
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(types[i].isInstance(visibleFragment(main)));
        }

        click(main, R.id.Tab_all_channel);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame requires the very same instance, so the channels fragment must have been
        // hidden and shown again, not rebuilt, and its pager still on page 2.
        assertSame(channels, visibleFragment(main));
        assertEquals(2, channelPager(main).getCurrentItem());
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        MainActivity main = startMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first back press only shows the hint toast and leaves the activity running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.msg_double_back_click), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // The second press comes at once, with no clock advance, so it falls inside the two-second
        // window and finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    /**
     * Returns the only fragment in MainFragmentContainer that is not hidden, and fails if none or
     * more than one is shown, since tabs stay in the manager and are switched by hiding.
     */
    private static Fragment visibleFragment(MainActivity main) {
        Fragment shown = null;
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment.getId() == R.id.MainFragmentContainer && !fragment.isHidden()) {
                assertTrue("one fragment shown", shown == null);
                shown = fragment;
            }
        }
        assertNotNull(shown);
        return shown;
    }
}

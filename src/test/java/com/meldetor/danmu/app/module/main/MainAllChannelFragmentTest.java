/*
 * Checks the channel tabs of the main screen: with the server reachable, theme tabs follow three
 * fixed pages, and with `danmu.server` pointed at an unreachable port only the three fixed pages
 * remain.
 */
package com.meldetor.danmu.app.module.main;

import android.support.v4.view.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.meldetor.danmu.AppTest;
import com.meldetor.danmu.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MainAllChannelFragmentTest extends AppTest {

    @Test
    public void themesLoadIntoTabs() {
        MainActivity main = openMain();
        XTabLayout tabs = main.findViewById(R.id.MainAllChallenlTabTool);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append(' ');
        }
        // Each title is followed by one space, hence the trailing space.
        assertEquals("分类 推荐 全部 星河卫视 青柠卫视 体育频道 ", titles.toString());
        ViewPager pager = main.findViewById(R.id.MainAllChallenlViewPager);
        assertEquals(6, pager.getAdapter().getCount());
        // Pager and tab bar both start on page 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void fixedPagesWithoutThemes() {
        String server = System.getProperty("danmu.server");
        // Nothing listens on local port 9, so the theme request fails. The `finally` block
        // restores the property for later tests.
        System.setProperty("danmu.server", "http://127.0.0.1:9");
        try {
            XTabLayout tabs = openMain().findViewById(R.id.MainAllChallenlTabTool);
            assertEquals(3, tabs.getTabCount());
            assertEquals("全部", tabs.getTabAt(2).getText());
        } finally {
            System.setProperty("danmu.server", server);
        }
    }
}

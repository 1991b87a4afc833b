/*
 * Drives the search screens. A keyword goes into the search box through the keyboard's search
 * action. The result screen is taken once the search screen has asked for it, and each tapped
 * result row is checked by the screen it starts and the id it passes. History and hot chips are
 * found by their text, both on the screen in use and on a search screen opened anew, so history
 * must outlive one visit. Searches that are refused, find nothing, or are tapped while logged out
 * are checked by their toasts and by which screen, if any, they start.
 */
package com.meldetor.danmu.app.module.search;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.meldetor.danmu.AppTest;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.module.account.LoginActivity;
import com.meldetor.danmu.app.module.allchannel.activity.ChannelActivity;
import com.meldetor.danmu.app.module.main.MainActivity;
import com.meldetor.danmu.app.module.room.activity.Room2ContentActivity;
import com.meldetor.danmu.app.module.room.activity.Room2ListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {

    /** The search screen, opened from the search bar of the channels tab. */
    private static SearchActivity openSearch() {
        MainActivity main = openMain();
        click(main, R.id.View_search);
        return next(main, SearchActivity.class);
    }

    /** Types the keyword and presses the keyboard's search key. */
    private static void search(SearchActivity search, String keyword) {
        type(search, R.id.EditText_search, keyword);
        // Firing the editor action, rather than pressing a button, runs the box's
        // IME_ACTION_SEARCH handling, which is the same path the keyboard's search key takes.
        search.<EditText>findViewById(R.id.EditText_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The screen the activity asked for last (the main screen also asks for permissions). */
    private static String asked(Activity activity) {
        // peek leaves the intent queued, so results can still take the screen with next after
        // waitFor has seen it. A missing intent, or one with no component, gives null.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    private static SearchResultActivity results(SearchActivity search) {
        // The result screen is not asked for at once, so this polls until the search screen's last
        // requested start names SearchResultActivity.
        waitFor("search results", () -> SearchResultActivity.class.getName().equals(asked(search)));
        return next(search, SearchResultActivity.class);
    }

    private static void opened(Activity from, Class<?> type, String value) {
        // getNextStartedActivity consumes the intent, so consecutive taps are each checked against
        // their own start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Reads the value under whichever key the extras list first. With a single extra, that is
        // the id passed, such as "1002" for the room list.
        assertEquals(value, intent.getExtras().getString(intent.getExtras().keySet().iterator().next()));
    }

    @Test
    public void keywordSearchKeepsHistoryAndOpensResults() {
        login(USER_PHONE);
        SearchActivity search = openSearch();
        search(search, "星河");
        SearchResultActivity result = results(search);
        View history = search.findViewById(R.id.History_Search);
        // The keyword is already in the history while the result screen is open.
        assertTrue(find(history, "星河") != null);

        View list = result.findViewById(R.id.SearchResultListView);
        waitFor("rows", () -> find(list, "星河新闻早知道") != null);
        // Each kind of row opens its own screen with its own id: the channel row opens
        // ChannelActivity, then the room list, then the room content.
        tap(list, "星河卫视");
        opened(result, ChannelActivity.class, "1");
        tap(list, "星河新闻");
        opened(result, Room2ListActivity.class, "1002");
        tap(list, "星河新闻早知道");
        opened(result, Room2ContentActivity.class, "5014");

        // The history stays for the next visit.
        assertTrue(find(openSearch().findViewById(R.id.History_Search), "星河") != null);
    }

    @Test
    public void chipsSearchAndHistoryClears() {
        SearchActivity search = openSearch();
        search(search, "足球");
        results(search);
        // Tapping a hot chip fills the box with its text and searches at once, with no keyboard
        // action.
        tap(search.findViewById(R.id.Hot_Search), "大戏看北京");
        assertEquals("大戏看北京", text(search, R.id.EditText_search));
        View list = results(search).findViewById(R.id.SearchResultListView);
        waitFor("rows", () -> find(list, "大戏看北京戏迷之家") != null);
        // A history chip searches its keyword again, which is why results is waited for once more.
        tap(search.findViewById(R.id.History_Search), "足球");
        results(search);
        View history = search.findViewById(R.id.History_Search);
        assertTrue("a chip search keeps no history", find(history, "大戏看北京") == null && find(history, "足球") != null);

        click(search, R.id.TextView_clear_history);
        // Clearing empties the live history row and the stored history; the stored one is checked
        // on a newly opened search screen.
        assertNull(find(history, "足球"));
        assertNull(find(openSearch().findViewById(R.id.History_Search), "足球"));
    }

    @Test
    public void searchRefusalsAndLoggedOutResult() {
        SearchActivity search = openSearch();
        // An empty keyword is refused with a toast, read at once with no waiting.
        search(search, "");
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        search(search, "没有这个节目");
        waitForToast("未搜索到相关内容");
        // A search with no match only shows a toast. No result screen is started, yet the keyword
        // is still kept in history.
        assertNull(asked(search));
        assertTrue(find(search.findViewById(R.id.History_Search), "没有这个节目") != null);

        search(search, "体育");
        SearchResultActivity result = results(search);
        // No one is logged in here, so tapping a result row leads to the login screen with a toast
        // instead of the channel.
        tap(result.findViewById(R.id.SearchResultListView), "体育频道");
        assertEquals(LoginActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
    }
}

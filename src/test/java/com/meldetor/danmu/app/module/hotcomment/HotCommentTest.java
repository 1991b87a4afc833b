/*
 * Covers the hot comment tab and its detail screen: list paging, like and oppose toggles from the
 * list and from the detail, paging of replies, commenting and replying, sharing for dog food,
 * reporting and refused actions. Tests reach the screens through `hotComments`, or through
 * `detail`, which taps a tab row and follows to the started activity. Each action is a click
 * confirmed by `waitForToast`, then by icons read back as the drawable resource ids they were
 * created from. `replying` edits one server reply before the UI reads it. Steps that open a dialog
 * go through `menu` for the bottom menu and `send` for the reply box.
 */
package com.meldetor.danmu.app.module.hotcomment;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetor.danmu.AppTest;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.module.hotcomment.activity.HotCommentDetailActivity;
import com.meldetor.danmu.app.module.main.MainActivity;
import com.meldetor.danmu.app.module.room.dialog.SharePanelMenuDialog;
import com.meldetor.danmu.app.net.GPointService;

import org.junit.Test;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HotCommentTest extends AppTest {

    @Test
    public void hotCommentsTabListsRefreshesAndLoadsMore() {
        ListView list = hotComments();
        // The first page holds 10 comments.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("非诚勿扰官方弹幕房", text(row(list, 0), R.id.TextView_title));
        assertEquals("嘉宾的自我介绍太有意思了，全场笑翻", text(row(list, 0), R.id.TextView_content));

        refresh(list);
        assertEquals(10, list.getAdapter().getCount());
        refreshOf(list).beginLoadingMore();
        // The second page adds two, so the last comment sits at index 11.
        waitFor("second page", () -> list.getAdapter().getCount() == 12);
        assertEquals("课代表来划重点了", text(row(list, 11), R.id.TextView_content));
    }

    @Test
    public void likeAndOpposeFromTheList() throws Exception {
        newLoggedInUser();
        ListView list = hotComments();
        tap(list, 1, R.id.Btn_like);
        waitForToast("点赞成功");
        tap(list, 1, R.id.Btn_oppose);
        waitForToast("反对成功");
        refresh(list);
        // Both pressed icons survive the refresh, so the server keeps a like and an oppose on the
        // same comment together.
        assertEquals(R.drawable.hot_comments_like_press, icon(row(list, 1), R.id.ImageView_like));
        assertEquals(R.drawable.hot_comments_unlike_press, icon(row(list, 1), R.id.ImageView_oppose));

        // A second tap on each button cancels its mark, with its own toast and the normal icon.
        tap(list, 1, R.id.Btn_like);
        waitForToast("取消点赞成功");
        assertEquals(R.drawable.hot_comments_like_normal, icon(row(list, 1), R.id.ImageView_like));
        tap(list, 1, R.id.Btn_oppose);
        waitForToast("取消反对成功");
        assertEquals(R.drawable.hot_comments_unlike_normal, icon(row(list, 1), R.id.ImageView_oppose));
    }

    @Test
    public void quickLikesEachMarkTheirOwnComment() throws Exception {
        newLoggedInUser();
        ListView list = hotComments();
        // the second tap comes before the first reply
        row(list, 1).findViewById(R.id.Btn_like).performClick();
        row(list, 2).findViewById(R.id.Btn_like).performClick();
        settle();
        waitFor("rows redrawn", () -> true);
        // Both rows must end pressed: each reply has to mark the comment it was sent for, not the
        // one tapped last.
        assertEquals(R.drawable.hot_comments_like_press, icon(row(list, 1), R.id.ImageView_like));
        assertEquals(R.drawable.hot_comments_like_press, icon(row(list, 2), R.id.ImageView_like));
    }

    @Test
    public void recycledReplyRowShowsNoUserOfTheRowBefore() throws Exception {
        // Removes `userBean` from the second reply. With the comment header at position 0, that
        // reply is adapter position 2.
        replying("/gpoint/queryGPointComments", reply -> reply.getJSONArray("obj").getJSONObject(1).remove("userBean"), () -> {
            ListView list = detail(0).findViewById(R.id.HotCommentDetailListView);
            waitFor("replies", () -> list.getAdapter().getCount() > 2);
            // Builds row 1's view and passes it as the recycled view for position 2. The user name
            // must then be blank rather than left over from row 1.
            View row = list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list);
            assertEquals("", text(row, R.id.TextView_userName));
        });
    }

    @Test
    public void likeAndOpposeFromTheDetail() throws Exception {
        newLoggedInUser();
        HotCommentDetailActivity detail = detail(4);
        click(detail, R.id.Btn_like);
        waitForToast("点赞成功");
        // `android.R.id.content` is the activity's content root, so the icon is looked up anywhere
        // in the detail layout.
        assertEquals(R.drawable.hot_comments_like_press, icon(detail.findViewById(android.R.id.content), R.id.ImageView_like));
        click(detail, R.id.Btn_oppose);
        waitForToast("反对成功");
        click(detail, R.id.Btn_like);
        waitForToast("取消点赞成功");
        click(detail, R.id.Btn_oppose);
        waitForToast("取消反对成功");
        assertEquals(R.drawable.hot_comments_like_normal, icon(detail.findViewById(android.R.id.content), R.id.ImageView_like));
        assertEquals(R.drawable.hot_comments_unlike_normal, icon(detail.findViewById(android.R.id.content), R.id.ImageView_oppose));
    }

    @Test
    public void detailShowsHeaderAndPagesReplies() throws Exception {
        newLoggedInUser();
        // Twelve comments give one page of 10 replies and a second page of 2.
        for (int i = 1; i <= 12; i++) {
            String content = "第" + i + "楼";
            request(reply -> GPointService.getInstance().comment(DanmuApp.getInstance(), "test", "3", content, null, reply));
        }
        HotCommentDetailActivity detail = detail(2);
        ListView list = detail.findViewById(R.id.HotCommentDetailListView);
        assertEquals("我家那小子热聊", text(detail, R.id.TextView_commentTitle));
        assertEquals("小子又被妈妈念叨了哈哈", text(detail, R.id.TextView_commentContent));
        // One header row plus the first 10 replies. The newest reply, 第12楼, is first at row 1.
        waitFor("first page of replies", () -> list.getAdapter().getCount() == 1 + 10);
        assertEquals("第12楼", text(row(list, 1), R.id.TextView_content));

        // 一行一行往下滑，剩下不到 4 行时加载下一页
        for (int i = 2; i < 11 && list.getAdapter().getCount() == 11; i++) {
            row(list, i);
            waitFor("scrolled", () -> true);
        }
        waitFor("second page of replies", () -> list.getAdapter().getCount() > 1 + 10);
        // The second page starts at index 11 with 第2楼.
        assertEquals("第2楼", text(row(list, 11), R.id.TextView_content));
    }

    @Test
    public void commentOnItAndReplyToAReply() throws Exception {
        newLoggedInUser();
        // New replies must show the logged-in user's name.
        String me = DanmuApp.getInstance().account.getName();
        HotCommentDetailActivity detail = detail(0);
        ListView list = detail.findViewById(R.id.HotCommentDetailListView);
        waitFor("replies", () -> list.getAdapter().getCount() > 1);

        click(detail, R.id.Btn_comment);
        // The hint 评论内容 marks a plain comment; a reply box names its target instead.
        send(detail, "评论内容", "说得对");
        waitForToast("评论成功");
        // A new comment is inserted at row 1, directly under the header.
        assertEquals(me, text(row(list, 1), R.id.TextView_userName));
        assertEquals("说得对", text(row(list, 1), R.id.TextView_content));

        // 点一条别人的回复（房管阿弹的“同意，笑得停不下来”），选“回复”
        int target = position(list, "同意，笑得停不下来");
        list.performItemClick(row(list, target), target, target);
        menu("回复");
        send(detail, "回复 房管阿弹", "我也是");
        waitForToast("回复成功");
        // The newest reply again takes row 1, and its content carries the "回复<name>:" prefix.
        assertEquals("回复房管阿弹:我也是", text(row(list, 1), R.id.TextView_content));

        // 服务器记下了回复和它的对象：重新打开详情能看到
        HotCommentDetailActivity again = detail(0);
        ListView list2 = again.findViewById(R.id.HotCommentDetailListView);
        waitFor("replies from the server", () -> list2.getAdapter().getCount() > 1);
        assertEquals("回复房管阿弹:我也是", text(row(list2, 1), R.id.TextView_content));
        assertEquals(me, text(row(list2, 1), R.id.TextView_userName));
        assertEquals("说得对", text(row(list2, 2), R.id.TextView_content));
    }

    @Test
    public void shareFromTheDetailForDogFood() throws Exception {
        newLoggedInUser();
        // Dog food is stored as a string, so it is parsed to a number to check the +5 after
        // sharing.
        long dogFood = Long.parseLong(DanmuApp.getInstance().account.getDogFood());
        // Both permissions are granted before the share, so the share panel opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        HotCommentDetailActivity detail = detail(5);
        click(detail, R.id.Btn_navRightIcon);
        waitFor("share panel", () -> detail.getSupportFragmentManager().findFragmentByTag("SharePanelMenuDialog") != null);
        ((SharePanelMenuDialog) detail.getSupportFragmentManager().findFragmentByTag("SharePanelMenuDialog"))
                .getDialog().findViewById(R.id.Btn_wechat).performClick();
        waitForToast("成功了");
        assertEquals(String.valueOf(dogFood + 5), DanmuApp.getInstance().account.getDogFood());
    }

    @Test
    public void reportAReply() throws Exception {
        newLoggedInUser();
        HotCommentDetailActivity detail = detail(1);
        ListView list = detail.findViewById(R.id.HotCommentDetailListView);
        waitFor("replies", () -> list.getAdapter().getCount() > 1);
        int row = position(list, "求歌名");
        list.performItemClick(row(list, row), row, row);
        menu("举报");
        waitForToast("已举报");
    }

    @Test
    public void emptyCommentAndLoggedOutReportAreRefused() {
        HotCommentDetailActivity detail = detail(1);
        ListView list = detail.findViewById(R.id.HotCommentDetailListView);
        waitFor("replies", () -> list.getAdapter().getCount() > 1);
        int count = list.getAdapter().getCount();
        // 空评论：客户端拦下，不发请求
        click(detail, R.id.Btn_comment);
        // An empty comment is refused before any request, so the row count must not change.
        send(detail, "评论内容", "");
        waitForToast("评论内容不能为空");
        assertEquals(count, list.getAdapter().getCount());
        // 未登录举报：服务器拒绝，告诉用户
        int row = position(list, "求歌名");
        list.performItemClick(row(list, row), row, row);
        menu("举报");
        // Logged out, the report reaches the server and its refusal is shown as a toast.
        waitForToast("登录已失效，请重新登录");
    }

    /** The hot comments tab, its first page loaded. */
    private static ListView hotComments() {
        MainActivity main = mainTab(R.id.Tab_hot_comment);
        ListView list = main.findViewById(R.id.HotCommentHomeListView);
        // Waits only for a non-empty list, not for an exact count.
        waitFor("hot comments", () -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** Opens the detail of a hot comment by tapping its row in the tab. */
    private static HotCommentDetailActivity detail(int position) {
        ListView list = hotComments();
        list.performItemClick(row(list, position), position, position);
        // The list's context is the MainActivity hosting the tab, so the detail activity is
        // followed from it.
        return next((MainActivity) list.getContext(), HotCommentDetailActivity.class);
    }

    private static void tap(ListView list, int position, int id) {
        assertTrue(row(list, position).findViewById(id).performClick());
        waitFor("row redrawn", () -> true);
    }

    private static int icon(View parent, int id) {
        // Robolectric's drawable shadow reports the resource id a drawable was inflated from, so
        // icon states compare as resource ids.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int position(ListView list, String content) {
        // Starts after the header views so the detail's header is never matched. `endsWith` also
        // finds replies that carry a "回复…:" prefix.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (text(row(list, i), R.id.TextView_content).endsWith(content)) return i;
        }
        // Fails the test with the reply text when no row matches.
        throw new AssertionError("no reply " + content);
    }

    /** Picks an item of the bottom menu. */
    private static void menu(String item) {
        // The bottom menu is taken to be the most recently shown dialog.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(clickText(menu.getWindow().getDecorView(), item));
    }

    /**
     * Searches depth-first and clicks the first TextView whose text equals `text` exactly. It
     * returns false when none is found or when the click ran no listener.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Types into the reply box the screen opened (checking its hint) and presses the IME's send. */
    private static void send(HotCommentDetailActivity detail, String hint, String content) {
        // The reply box is a framework `DialogFragment`, so it is found through
        // `getFragmentManager`, not the support manager.
        waitFor("reply box", () -> detail.getFragmentManager().findFragmentByTag("CommentReplyDialog") != null);
        Dialog dialog = ((DialogFragment) detail.getFragmentManager().findFragmentByTag("CommentReplyDialog")).getDialog();
        EditText box = dialog.findViewById(R.id.EditText_reply);
        assertEquals(hint, box.getHint().toString());
        box.setText(content);
        // Sends the keyboard's send action to the box, as pressing the IME's send key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }
}

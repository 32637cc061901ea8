/*
 * Drives the main screen's moment feed end to end under Robolectric against the stub server. Each
 * test seeds users and posts through the harness, signs in a fresh verified user, then calls
 * openFeed, which builds MainActivity and keeps the two pull-to-refresh lists that the assertions
 * read. The tests cover favouring, photo viewing, the overflow menu, the filter drawer, paging to
 * an empty page, a late page reply racing a refresh, deleting one's own post and a portrait that
 * cannot load. Server answers arrive asynchronously, so checks go through waitFor. StubServer.hold
 * and release keep a request in flight so a test can order events around it.
 */
package com.jalribex.limicampus.fragment;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.MainActivity;
import com.jalribex.limicampus.activity.moment.MomentHarness;
import com.jalribex.limicampus.application.LiMiCampusApplication;
import com.jalribex.limicampus.view.MomentView;
import com.jalribex.limicampus.view.ShowImagesDialog;
import com.netease.nim.uikit.api.NimUIKit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.jalribex.limicampus.activity.login.SignInTest.answered;
import static com.jalribex.limicampus.activity.topic.TopicTest.answer;
import static com.jalribex.limicampus.activity.topic.TopicTest.pullHeld;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFeedTest extends MomentHarness {

    /**
     * Set by openFeed; every test calls it before it touches main, skills or actions.
     */
    MainActivity main;
    PullToRefreshListView skills;
    PullToRefreshListView actions;

    /**
     * The post text is handed to the harness's feed along with the activity; the returned array
     * has the skills list at index 0 and the actions list at index 1.
     */
    private void openFeed(String shown) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView[] lists = feed(main, shown);
        skills = lists[0];
        actions = lists[1];
    }

    /**
     * Calls the listener the popup registered, passing the item found by id, so the menu never has
     * to be shown or tapped.
     */
    private static void choose(PopupMenu menu, int id) {
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
    }

    /**
     * Compares only against the latest toast, so tests that wait for the same text twice reset
     * ShadowToast before the second wait.
     */
    private static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feed() throws Exception {
        // The returned array uses the key, value, key, value layout that deleteRemovesTheItem
        // builds by hand, so b[1] is the author's id, later compared with the chat session that
        // was opened.
        String[] b = user("13600000101", "1", "2", "202");
        // Only this post has a value in the third argument; the test expects it in the skills list
        // and not in the actions list.
        post(b, "B的技能", "2", "");
        post(b, "B的动态", "", "/seed/b1.png,/seed/b2.png");
        signInNewVerifiedUser("13600000100", "六百", "0");
        openFeed("B的动态");
        waitFor(() -> row(skills, "B的技能") != null);
        MomentView skill = row(skills, "B的技能");
        // Equal tops mean the skill label and the detail text sit on one row.
        assertEquals(skill.findViewById(R.id.skill).getTop(), skill.findViewById(R.id.detail_txt).getTop());
        assertFalse(texts(actions).contains("B的技能"));
        MomentView m = row(actions, "B的动态");

        // The count in tv_favor changes only after the server answers, hence the wait for "1".
        m.findViewById(R.id.btn_favor).performClick();
        waitFor(() -> "1".equals(((TextView) m.findViewById(R.id.tv_favor)).getText().toString()));
        ViewGroup photos = m.findViewById(R.id.photo_container);
        assertEquals(2, photos.getChildCount());
        // The second photo is tapped so the check covers more than the first child opening the
        // image viewer.
        photos.getChildAt(1).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShowImagesDialog);

        m.findViewById(R.id.btn_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Another user's post has no delete item; deleteRemovesTheItem checks the opposite case
        // for one's own post.
        assertNull(menu.getMenu().findItem(R.id.delete));
        // All three choices go through the same menu object, so its listener must still work after
        // each call.
        choose(menu, R.id.sendmsg);
        assertEquals(b[1], NimUIKit.lastP2PSession);
        choose(menu, R.id.report);
        waitFor(() -> toast("举报成功，我们会尽快处理"));
        // Blocking the author must drop the post from actions. A downward pull of 600 then
        // refreshes skills and must drop the skill as well.
        choose(menu, R.id.black);
        waitFor(() -> !texts(actions).contains("B的动态"));
        pull(skills, 600);
        // The size check keeps a list that is empty or not loaded yet from passing.
        waitFor(() -> !texts(skills).contains("B的技能") && texts(skills).size() > 0);
    }

    /**
     * Closing the drawer first makes this a fresh open, and clicking select starts the load of
     * filter options. The grids are re-read inside the wait because the sections appear later. The
     * wait ends once there are five sections and the first grid has more than one item.
     */
    private GridView[] openDrawer() {
        DrawerLayout drawer = main.findViewById(R.id.select_drawer);
        drawer.closeDrawer(Gravity.END, false);
        main.findViewById(R.id.select).performClick();
        drawer.openDrawer(Gravity.END, false);
        ViewGroup sections = main.findViewById(R.id.select_container);
        GridView[] grids = new GridView[5];
        waitFor(() -> {
            for (int i = 0; i < sections.getChildCount(); i++) {
                grids[i] = sections.getChildAt(i).findViewById(R.id.gridlayout);
            }
            return sections.getChildCount() == 5 && grids[0].getChildCount() > 1;
        });
        return grids;
    }

    /**
     * Returns false for an empty grid instead of throwing on getChildAt(0).
     */
    private static boolean first(GridView grid, String text) {
        return grid.getChildCount() > 0 && text.equals(((TextView) grid.getChildAt(0)).getText().toString());
    }

    @Test
    public void filtersReachTheRequest() throws Exception {
        // The two authors differ in every argument after the phone number, which the drawer
        // choices below filter on.
        post(user("13600000102", "1", "2", "202"), "电子科大男生", "", "");
        post(user("13600000103", "0", "3", "301"), "交大女生", "", "");
        signInNewVerifiedUser("13600000104", "六百四", "1");
        openFeed("交大女生");

        GridView[] g = openDrawer();
        // Picking a school in grid 0 loads its majors into grid 1. Picking the second school
        // replaces them, and waiting for a different first major proves the reload happened.
        g[0].getChildAt(0).performClick();
        waitFor(() -> first(g[1], "计算机科学与技术"));
        g[1].getChildAt(0).performClick();
        g[0].getChildAt(1).performClick();
        waitFor(() -> first(g[1], "通信工程"));
        // OK applies the choices: the second author's post must drop out and the first author's
        // must appear.
        main.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> !texts(actions).contains("交大女生"));
        waitFor(() -> texts(actions).contains("电子科大男生"));

        // Adding the first option of the fourth section narrows the result so the first author's
        // post no longer matches.
        openDrawer()[3].getChildAt(0).performClick();
        main.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> !texts(actions).contains("电子科大男生"));

        openDrawer();
        // Clear followed by OK must bring back the unfiltered feed with both posts.
        main.findViewById(R.id.btn_clear).performClick();
        main.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> texts(actions).containsAll(Arrays.asList("电子科大男生", "交大女生")));
    }

    @Test
    public void clearAndOkBeforeTheOptionsLoad() throws Exception {
        post(user("13600000150", "0", "1", "101"), "筛选未到", "", "");
        signInNewVerifiedUser("13600000151", "六五一", "1");
        openFeed("筛选未到");
        // The filter-options request is held, so Clear and OK run while the drawer is still empty;
        // once the request is released, the feed must still show the post.
        StubServer.hold("Action/filtrateList");
        main.findViewById(R.id.select).performClick();
        ((DrawerLayout) main.findViewById(R.id.select_drawer)).openDrawer(Gravity.END, false);
        // Waits until exactly one filtrateList request is held, so the clicks below surely come
        // before the options arrive.
        waitFor(() -> StubServer.held("Action/filtrateList") == 1);
        main.findViewById(R.id.btn_clear).performClick();
        main.findViewById(R.id.btn_ok).performClick();
        StubServer.release("Action/filtrateList");
        waitFor(() -> texts(actions).contains("筛选未到"));
    }

    @Test
    public void savingAPictureNotShownSaysSo() throws Exception {
        // The photo path is one the test expects not to load. Long-pressing its page and
        // confirming must toast the save failure.
        post(user("13600000152", "0", "1", "101"), "图没到", "", "/missing.png");
        signInNewVerifiedUser("13600000153", "六五三", "1");
        openFeed("图没到");
        ((ViewGroup) row(actions, "图没到").findViewById(R.id.photo_container)).getChildAt(0).performClick();
        ShowImagesDialog dialog = (ShowImagesDialog) ShadowDialog.getLatestDialog();
        ViewPager pager = dialog.findViewById(R.id.vp_images);
        waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performLongClick();
        // The long press opens a confirm dialog; its positive button starts the save.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> toast("图片保存失败"));
    }

    @Test
    public void pagingEndsOnAnEmptyPage() throws Exception {
        String[] e = user("13600000105", "0", "1", "101");
        // Eleven posts, 页0 to 页10, one more than the ten rows of the first page, so paging has
        // more to load.
        for (int i = 0; i <= 10; i++) {
            post(e, "页" + i, "", "");
        }
        signInNewVerifiedUser("13600000106", "六百六", "1");
        openFeed("页10");
        assertEquals(10, texts(actions).size());
        // A one-element array lets the lambda read the count taken before each pull.
        int[] n = new int[1];
        do {
            n[0] = texts(actions).size();
            // Cleared so an end toast from an earlier round can't end this round's wait.
            ShadowToast.reset();
            pull(actions, -600);
            // A round ends when rows grow or the end toast shows; the loop stops at the first
            // round that added nothing.
            waitFor(() -> texts(actions).size() > n[0] || toast("没有更多"));
        } while (texts(actions).size() > n[0]);
        // Reaching the oldest post means all eleven have loaded.
        assertTrue(texts(actions).contains("页0"));
        ShadowToast.reset();
        // One more pull past the end must toast again and leave the count unchanged.
        pull(actions, -600);
        waitFor(() -> toast("没有更多"));
        assertEquals(n[0], texts(actions).size());

        // A downward refresh goes back to the first page: ten rows, with the newest first.
        pull(actions, 600);
        waitFor(() -> texts(actions).size() == 10);
        assertEquals("页10", texts(actions).get(0));
    }

    @Test
    public void aStalePageDoesNotReplaceTheFeed() throws Exception {
        String[] e = user("13600000140", "0", "1", "101");
        for (int i = 0; i <= 10; i++) {
            post(e, "旧页" + i, "", "");
        }
        signInNewVerifiedUser("13600000141", "六四一", "1");
        openFeed("旧页10");
        answered();
        List<String> first = texts(actions);
        // Holding indexList makes the load-more and the refresh both wait at the server; pullHeld
        // waits until 1 and then 2 requests are held.
        StubServer.hold("Action/indexList");
        pullHeld(actions, -600, "Action/indexList", 1);
        pullHeld(actions, 600, "Action/indexList", 2);
        // Both held requests are answered before the release. Whatever order they complete in, the
        // feed must still equal the list captured before, so a late page can't replace it.
        answer("Action/indexList", 0);
        answer("Action/indexList", 0);
        StubServer.release("Action/indexList");
        assertEquals(first, texts(actions));
    }

    @Test
    public void deleteRemovesTheItem() throws Exception {
        signInNewVerifiedUser("13600000107", "六百七", "1");
        // Built by hand in the key, value layout that user returns, with the signed-in user's id
        // and token, so post and api act as this user.
        String[] me = {"id", LiMiCampusApplication.getUserId_2(), "token", LiMiCampusApplication.getUserToken()};
        String id = post(me, "删掉我", "", "");
        openFeed("删掉我");
        row(actions, "删掉我").findViewById(R.id.btn_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // On one's own post the menu has exactly one item, delete.
        assertEquals(1, menu.getMenu().size());
        choose(menu, R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !texts(actions).contains("删掉我"));
        // The server must now answer Fail for the deleted post's discussion, which shows the
        // delete reached the server and not just the list.
        assertEquals("Fail", api("Action/discussList", me[0], me[1], me[2], me[3], "action_id", id, "page", "1")
                .get("status").asText());
    }

    @Test
    public void portraitShowsItsPlaceholderWhenItCannotLoad() throws Exception {
        String[] u = user("13600000108", "0", "1", "101");
        // Points the author's portrait at a path the test expects not to load; the row must then
        // show the placeholder.
        api("User/uploadUserHeadImg", u[0], u[1], u[2], u[3], "images", "/missing.png");
        post(u, "头像坏了", "", "");
        signInNewVerifiedUser("13600000109", "六百九", "1");
        openFeed("头像坏了");
        ImageView portrait = row(actions, "头像坏了").findViewById(R.id.img_portrait);
        // Checking the resource id the drawable was created from tells the touxiang placeholder
        // apart from any other drawable.
        waitFor(() -> portrait.getDrawable() != null
                && shadowOf(portrait.getDrawable()).getCreatedFromResId() == R.drawable.touxiang);
    }
}

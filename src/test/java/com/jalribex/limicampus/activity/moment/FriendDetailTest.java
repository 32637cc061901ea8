/*
 * Opens a profile page by tapping the portrait on a feed row, then checks the profile's texts, the
 * chat and more-menu actions, and how blocking or a deletion shows after a reload. openFrom stores
 * the MainActivity it builds in main, so later steps reach the same home feed.
 */
package com.jalribex.limicampus.activity.moment;

import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.MainActivity;
import com.jalribex.limicampus.activity.user.MyMomentActivity;
import com.jalribex.limicampus.application.LiMiCampusApplication;
import com.netease.nim.uikit.api.NimUIKit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FriendDetailTest extends MomentHarness {

    private MainActivity main;

    private FriendDetailActivity openFrom(String moment) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 1 of feed is the 动态 list, where the moments tapped here are posted without a
        // skill.
        row(feed(main, moment)[1], moment).findViewById(R.id.img_portrait).performClick();
        return next(main, FriendDetailActivity.class, null);
    }

    /**
     * Gathers every displayed text under root through collectTexts, for assertions about what is
     * shown rather than about adapter items.
     */
    private static List<String> shown(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    @Test
    public void userPage() throws Exception {
        String[] b = user("13600000130", "1", "2", "202");
        // Skill id "3" files this moment as a skill, so the profile shows both it and the plain
        // moment.
        post(b, "他的技能", "3", "");
        post(b, "他的动态", "", "");
        signInNewVerifiedUser("13600000131", "六三一", "0");
        FriendDetailActivity page = openFrom("他的动态");
        View root = page.getWindow().getDecorView();
        waitFor(() -> shown(root).contains("电子科技大学 | 2015级 微电子科学与工程"));
        waitFor(() -> shown(root).contains("他的动态") && shown(root).contains("编程"));
        // user names the account 用户 plus phone.substring(8); for "13600000130" that gives "130".
        assertEquals("用户130", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());

        page.findViewById(R.id.btn_liao).performClick();
        // The chat button opens a peer-to-peer session with the profile user's id, b[1].
        assertEquals(b[1], NimUIKit.lastP2PSession);
        page.findViewById(R.id.btn_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Another user's menu has no delete item; its report and block items are fired through the
        // menu's listener directly.
        assertNull(menu.getMenu().findItem(R.id.delete));
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.report));
        waitFor(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.black));
        waitFor(() -> "已屏蔽该用户".equals(ShadowToast.getTextOfLatestToast()));
        PullToRefreshListView actions = feed(main, "他的动态")[1];
        // A positive dy pulls down and reloads the feed from the start; after that the blocked
        // user's moment must be gone.
        pull(actions, 600);
        waitFor(() -> !texts(actions).contains("他的动态"));
    }

    @Test
    public void myMoments() throws Exception {
        signInNewVerifiedUser("13600000132", "六三二", "1");
        // Laid out in the same key, value order that user returns, so it can be passed to post and
        // api.
        String[] me = {"id", LiMiCampusApplication.getUserId_2(), "token", LiMiCampusApplication.getUserToken()};
        String moment = post(me, "我自己的", "", "");
        FriendDetailActivity own = openFrom("我自己的");
        assertEquals(View.GONE, own.findViewById(R.id.btn_more).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.btn_liao).getVisibility());

        main.findViewById(R.id.tab_user).performClick();
        waitFor(() -> true);
        main.findViewById(R.id.action).performClick();
        MyMomentActivity mine = next(main, MyMomentActivity.class, null);
        PullToRefreshListView list = mine.findViewById(R.id.moment_list);
        waitFor(() -> texts(list).contains("我自己的"));

        // deleted elsewhere: the reload's empty first page empties the list and shows the placeholder
        api("Action/multiFunction", me[0], me[1], me[2], me[3], "type", "delete", "action_id", moment);
        pull(list, 600);
        waitFor(() -> texts(list).isEmpty() && shown(list).contains("这里什么都没有"));
    }
}

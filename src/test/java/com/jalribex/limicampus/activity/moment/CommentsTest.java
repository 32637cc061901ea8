/*
 * Drives the comments screen of a moment against the stub server. Other users' comments are
 * created through api, then a fresh user opens the screen from the home feed or from the message
 * list. The tests check paging, sending, and the comment count shown in the moment header and in
 * the feed row, waiting with waitFor because loads finish asynchronously.
 */
package com.jalribex.limicampus.activity.moment;

import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.MainActivity;
import com.jalribex.limicampus.view.MomentView;
import com.jalribex.limicampus.view.model.CommentItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.jalribex.limicampus.activity.login.SignInTest.answered;
import static com.jalribex.limicampus.activity.topic.TopicTest.answer;
import static com.jalribex.limicampus.activity.topic.TopicTest.pullHeld;
import static org.junit.Assert.assertEquals;

public class CommentsTest extends MomentHarness {

    /**
     * Walks the adapter rather than the on-screen rows, so comments scrolled out of view still
     * count; items that are not CommentItem, or that have null content, are skipped.
     */
    private static List<String> comments(PullToRefreshListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getRefreshableView().getAdapter().getCount(); i++) {
            Object item = list.getRefreshableView().getAdapter().getItem(i);
            if (item instanceof CommentItem && ((CommentItem) item).getContent() != null) {
                texts.add(((CommentItem) item).getContent());
            }
        }
        return texts;
    }

    /**
     * Reads the count a moment view shows in tv_comment; this works for both the screen's header
     * and a feed row.
     */
    private static String count(View moment) {
        return ((TextView) moment.findViewById(R.id.tv_comment)).getText().toString();
    }

    /**
     * The input box is reached as tv_comment inside the edit_comment container, the same id as the
     * count view but under a different parent.
     */
    private static void send(CommentsActivity c, String text) {
        ((TextView) c.findViewById(R.id.edit_comment).findViewById(R.id.tv_comment)).setText(text);
        c.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void comments() throws Exception {
        String[] b = user("13600000111", "1", "2", "202");
        // The author adds 11 comments (i runs 0 to 10), one more than the first page holds, so a
        // second page with one comment exists.
        String id = post(b, "求评论", "", "");
        for (int i = 0; i <= 10; i++) {
            api("Action/discussAction", b[0], b[1], b[2], b[3], "action_id", id, "content", "评论" + i);
        }
        signInNewVerifiedUser("13600000110", "六一〇", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView feed = feed(main, "求评论")[1];
        row(feed, "求评论").findViewById(R.id.btn_comment).performClick();

        // next fills this with the start request, which back needs later to hand the result to
        // MainActivity.
        IntentForResult[] request = new IntentForResult[1];
        CommentsActivity c = next(main, CommentsActivity.class, request);
        PullToRefreshListView list = c.findViewById(R.id.comment_scroll);
        MomentView head = c.findViewById(R.id.moment);
        waitFor(() -> comments(list).size() == 10);
        assertEquals("11", count(head));
        // Pulling up loads the next page; 评论0, the oldest, arrives only there, so pages run newest
        // first.
        pull(list, -600);
        waitFor(() -> comments(list).contains("评论0"));
        // Cleared so the wait can only see a toast from this second pull, which finds no further
        // page and leaves 11 comments.
        ShadowToast.reset();
        pull(list, -600);
        waitFor(() -> "没有更多".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, comments(list).size());

        send(c, "我也来说两句😀");
        waitFor(() -> "12".equals(count(head)));
        // The sent comment comes back at the top with the count at 12 while the list holds 10
        // again, so sending reloads from the first page instead of appending.
        waitFor(() -> "我也来说两句😀".equals(comments(list).get(0)));
        assertEquals(10, comments(list).size());

        c.findViewById(R.id.title_bar_back).performClick();
        // Only after the result is handed back does the feed row's count go from 11 to 12.
        back(main, request[0], c);
        waitFor(() -> "12".equals(count(row(feed, "求评论"))));
    }

    @Test
    public void aPageAskedForTwiceIsAddedOnce() throws Exception {
        String[] b = user("13600000114", "1", "2", "202");
        String id = post(b, "评论翻页", "", "");
        for (int i = 0; i <= 10; i++) {
            api("Action/discussAction", b[0], b[1], b[2], b[3], "action_id", id, "content", "页评" + i);
        }
        signInNewVerifiedUser("13600000115", "六一五", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(feed(main, "评论翻页")[1], "评论翻页").findViewById(R.id.btn_comment).performClick();
        CommentsActivity c = next(main, CommentsActivity.class, null);
        PullToRefreshListView list = c.findViewById(R.id.comment_scroll);
        waitFor(() -> comments(list).size() == 10);
        // Both pulls run while Action/discussList is held, so two requests for the same second
        // page are outstanding before either is answered. After both replies the one remaining
        // comment must be added once: 10 + 1 = 11.
        answered();
        StubServer.hold("Action/discussList");
        pullHeld(list, -600, "Action/discussList", 1);
        pullHeld(list, -600, "Action/discussList", 2);
        answer("Action/discussList", 0);
        answer("Action/discussList", 0);
        StubServer.release("Action/discussList");
        assertEquals(11, comments(list).size());
    }

    @Test
    public void sendsFromAMessage() throws Exception {
        String[] me = user("13600000112", "0", "1", "101");
        String id = post(me, "有人评论我", "", "");
        String[] other = user("13600000113", "1", "2", "202");
        api("Action/discussAction", other[0], other[1], other[2], other[3], "action_id", id, "content", "路过");
        signIn("13600000112");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        main.findViewById(R.id.msg).performClick();
        MessageActivity messages = next(main, MessageActivity.class, null);
        waitFor(() -> {
            TextView t = messages.findViewById(R.id.tv_moment);
            return t != null && "有人评论我".equals(t.getText().toString());
        });
        messages.findViewById(R.id.moment).performClick();

        CommentsActivity c = next(messages, CommentsActivity.class, null);
        MomentView head = c.findViewById(R.id.moment);
        // The post has one comment from the other user, so the header starts at 1 and sending one
        // makes it 2.
        waitFor(() -> "1".equals(count(head)));
        send(c, "谢谢");
        waitFor(() -> "2".equals(count(head)));
    }
}

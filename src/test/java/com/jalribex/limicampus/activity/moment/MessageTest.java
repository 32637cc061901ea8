/*
 * Exercises the message screen for topic-post activity. Another user comments on and likes the
 * signed-in user's topic post through the server. The tests then check the unread badge on the
 * home screen, the comment and like tabs, opening the post or the liker's profile from a row,
 * clearing all messages, recounting on resume, and that two overlapping page requests leave the
 * comment list intact. topicPost and the TopicTest helpers prepare the server, while comments and
 * row read the MessageActivity lists.
 */
package com.jalribex.limicampus.activity.moment;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalribex.limicampus.AppHarness;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.MainActivity;
import com.jalribex.limicampus.activity.topic.TopicCommentsActivity;
import com.jalribex.limicampus.application.LiMiCampusApplication;
import com.jalribex.limicampus.view.MyDropFake;
import com.jalribex.limicampus.view.model.CommentMsgItem;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.jalribex.limicampus.activity.topic.TopicTest.answer;
import static com.jalribex.limicampus.activity.topic.TopicTest.api;
import static com.jalribex.limicampus.activity.topic.TopicTest.find;
import static com.jalribex.limicampus.activity.topic.TopicTest.next;
import static com.jalribex.limicampus.activity.topic.TopicTest.pullHeld;
import static com.jalribex.limicampus.activity.topic.TopicTest.texts;
import static com.jalribex.limicampus.activity.topic.TopicTest.user;
import static com.jalribex.limicampus.activity.login.SignInTest.answered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A 2000dp tall screen lets more rows be laid out as list children, which is what row searches.
 */
@Config(qualifiers = "h2000dp")
public class MessageTest extends AppHarness {

    private static final ObjectMapper JSON = new ObjectMapper();

    @Test
    public void messages() throws Exception {
        // TopicTest.user returns {id, token}, so other[0] is the id and other[1] the token.
        String[] other = user("13700000012", "消息乙");
        signInNewVerifiedUser("13700000011", "消息甲", "1");
        String post = topicPost(LiMiCampusApplication.getUserId_2(), LiMiCampusApplication.getUserToken(), "甲的消息帖");
        api("topic/discussAction", "id", other[0], "token", other[1], "topic_action_id", post, "content", "乙的评论");
        api("topic/clickAction", "id", other[0], "token", other[1], "topic_action_id", post);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyDropFake badge = main.findViewById(R.id.unread);
        // One comment plus one like makes the home badge show 2.
        waitFor(() -> badge.isShown() && "2".equals(badge.getText().toString()));
        main.findViewById(R.id.tab_message).performClick();
        waitFor(() -> texts(main).contains("暂无聊天记录"));
        main.findViewById(R.id.title_right_tv).performClick();
        main.findViewById(R.id.tab_home).performClick();

        main.findViewById(R.id.msg).performClick();
        // This two-argument next is TopicTest's form, and its result is passed to buildActivity as
        // the intent.
        MessageActivity msgs = Robolectric.buildActivity(MessageActivity.class, next(main, MessageActivity.class)).setup().get();
        waitFor(() -> texts(msgs).contains("乙的评论"));
        MyDropFake favorDot = msgs.findViewById(R.id.unread_favor);
        waitFor(() -> favorDot.isShown() && "1".equals(favorDot.getText().toString()));
        answered();
        waitFor(() -> true);
        // Only the comment tab has been shown so far, so its adapter holds the single comment and
        // its dot is hidden, while the like dot still shows 1.
        assertEquals(1, msgs.commentsAdapter.getCount());
        assertFalse(msgs.findViewById(R.id.unread_comment).isShown());
        row(msgs.commentView.getRefreshableView()).findViewById(R.id.moment).performClick();
        TopicCommentsActivity comments = Robolectric.buildActivity(TopicCommentsActivity.class,
                next(msgs, TopicCommentsActivity.class)).setup().get();
        waitFor(() -> texts(comments).contains("乙的评论") && texts(comments).contains("甲的消息帖"));
        ((EditText) find(comments.getWindow().getDecorView(), EmojiconEditText.class)).setText("甲的回复");
        comments.findViewById(R.id.btn_send).performClick();
        waitFor(() -> texts(comments).contains("甲的回复"));

        msgs.findViewById(R.id.tv_favor).performClick();
        waitFor(() -> texts(msgs).contains("赞了你") && !favorDot.isShown());
        answered();
        waitFor(() -> true);
        assertEquals(1, msgs.favorAdapter.getCount());
        row(msgs.favorView.getRefreshableView()).findViewById(R.id.img_portrait).performClick();
        FriendDetailActivity friend = Robolectric.buildActivity(FriendDetailActivity.class,
                next(msgs, FriendDetailActivity.class)).setup().get();
        waitFor(() -> texts(friend).contains("消息乙"));

        // Clearing asks for confirmation; after the positive button, both tabs show their empty
        // texts and the home badge is hidden.
        msgs.findViewById(R.id.tv_clear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(msgs).containsAll(Arrays.asList("暂时没有收到评论", "暂时没有收到赞")));
        assertFalse(texts(msgs).contains("乙的评论") || texts(msgs).contains("赞了你") || badge.isShown());
    }

    @Test
    public void badgeCountsUnread() throws Exception {
        String[] other = user("13700000014", "消息丁");
        signInNewVerifiedUser("13700000013", "消息丙", "1");
        String post = topicPost(LiMiCampusApplication.getUserId_2(), LiMiCampusApplication.getUserToken(), "丙的消息帖");
        api("topic/discussAction", "id", other[0], "token", other[1], "topic_action_id", post, "content", "一");
        api("topic/discussAction", "id", other[0], "token", other[1], "topic_action_id", post, "content", "二");
        api("topic/clickAction", "id", other[0], "token", other[1], "topic_action_id", post);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        MyDropFake badge = main.findViewById(R.id.unread);
        // Two comments plus one like give 3.
        waitFor(() -> badge.isShown() && "3".equals(badge.getText().toString()));
        main.findViewById(R.id.msg).performClick();
        Robolectric.buildActivity(MessageActivity.class, next(main, MessageActivity.class)).setup();
        // Opening the message screen reads the two comments, leaving only the like counted: 3 − 2
        // = 1.
        waitFor(() -> "1".equals(badge.getText().toString()));

        // Keeps more than a second between the comments being read and the new comment.
        Thread.sleep(1100);
        api("topic/discussAction", "id", other[0], "token", other[1], "topic_action_id", post, "content", "三");
        // Pausing and resuming MainActivity makes the badge recount: the unread like plus the new
        // comment gives 2.
        controller.pause().resume();
        waitFor(() -> "2".equals(badge.getText().toString()));
    }

    @Test
    public void aStalePageDoesNotReplaceTheMessages() throws Exception {
        String[] other = user("13700000016", "消息己");
        signInNewVerifiedUser("13700000015", "消息戊", "1");
        String post = topicPost(LiMiCampusApplication.getUserId_2(), LiMiCampusApplication.getUserToken(), "戊的消息帖");
        // Eleven comments (i from 0 to 10) make a first page of 10 and a second page of 1.
        for (int i = 0; i <= 10; i++) {
            api("topic/discussAction", "id", other[0], "token", other[1], "topic_action_id", post, "content", "评" + i);
        }
        MessageActivity msgs = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitFor(() -> msgs.commentsAdapter.getCount() == 10);
        answered();
        List<String> first = comments(msgs);
        String route = "Message/commentList";
        StubServer.hold(route);
        // A load-more pull (dy -600) and then a refresh pull (dy 600) are both made while
        // Message/commentList is held, so two requests are outstanding at once.
        pullHeld(msgs.commentView, -600, route, 1);
        pullHeld(msgs.commentView, 600, route, 2);
        answer(route, 0);
        answer(route, 0);
        StubServer.release(route);
        // Once both replies are in, the list must equal exactly the first page captured before the
        // pulls.
        assertEquals(first, comments(msgs));
    }

    /**
     * Casts every adapter item to CommentMsgItem and collects its comment text in adapter order.
     */
    static List<String> comments(MessageActivity msgs) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < msgs.commentsAdapter.getCount(); i++) {
            texts.add(((CommentMsgItem) msgs.commentsAdapter.getItem(i)).getComments());
        }
        return texts;
    }

    /**
     * Returns the first on-screen child that holds a moment view, so only laid-out rows are found;
     * throws an AssertionError when there is none.
     */
    static View row(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.moment) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no message row");
    }

    /** A post by this user in the first topic; its topic_action_id. */
    static String topicPost(String id, String token, String content) throws Exception {
        // Always posts in the first topic listed on page 1 of topic/allTopicList.
        String topic = JSON.readTree(api("topic/allTopicList", "page", "1")).path("data").get(0).path("topic_id").asText();
        api("topic/addTopicAction", "id", id, "token", token, "topic_id", topic, "content", content, "pic", "");
        // The new post is matched by content on page 1 of the topic's "new" list, so the content
        // must be unique to return the right topic_action_id. A post missing from that page ends
        // in an AssertionError.
        for (JsonNode p : JSON.readTree(api("topic/oneTopicList", "topic_id", topic, "type", "new", "page", "1"))
                .path("data").path("actionList")) {
            if (content.equals(p.path("content").asText())) {
                return p.path("topic_action_id").asText();
            }
        }
        throw new AssertionError("no post");
    }
}

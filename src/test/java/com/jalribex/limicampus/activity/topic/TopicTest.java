/*
 * Robolectric tests drive the topic screens against a local stub server: the topic list, the
 * new-topic form, a topic's detail pages for latest and hottest posts, a new post with a picked
 * photo, and a post's comments. The rest of the file holds helpers the tests share. Seed data is
 * posted straight to the server's /apps/ routes through api and user, while the app makes its own
 * requests through the client kept in OkHttpUtils. To reach a screen, a test clicks a control,
 * takes the intent that the click started through next, and builds the target activity from it.
 * Results are handed back by hand with receiveResult. stalePagesDoNotReachTheLists holds requests
 * at the server, releases them with answer, and checks that the lists end up unchanged.
 */
package com.jalribex.limicampus.activity.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalribex.limicampus.AppHarness;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.MainActivity;
import com.jalribex.limicampus.activity.moment.MomentHarness;
import com.jalribex.limicampus.http.OkHttpUtils;
import com.jalribex.limicampus.view.TopicBriefView;
import com.jalribex.limicampus.view.TopicView;
import com.jalribex.limicampus.view.model.TopicBriefItem;
import com.jalribex.limicampus.view.model.TopicItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.jalribex.limicampus.activity.login.SignInTest.answered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall 2000dp screen lets the list views lay out many rows at once, which row and item depend
 * on because they search only the rows currently attached as children.
 */
@Config(qualifiers = "h2000dp")
public class TopicTest extends AppHarness {

    @Test
    public void topics() throws Exception {
        // This user exists only on the server and is never signed in to the app; its {id, token}
        // pair lets the test post as someone else later.
        String[] other = user("13700000002", "话题乙");
        signInNewVerifiedUser("13700000001", "话题甲", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_around).performClick();
        // The topic button is looked up only after it appears, because the tab's content is not
        // there right after the click.
        waitFor(() -> main.findViewById(R.id.btn_topic) != null);
        main.findViewById(R.id.btn_topic).performClick();
        // The controller is kept so that pause().resume() can later make the list load again.
        ActivityController<TopicListActivity> lc = Robolectric.buildActivity(TopicListActivity.class,
                next(main, TopicListActivity.class)).setup();
        TopicListActivity list = lc.get();
        // A preset topic on the server shows up once the first page has loaded.
        waitFor(() -> row(list, "食堂美食推荐") != null);

        list.findViewById(R.id.title_right_tv).performClick();
        NewTopicActivity newTopic = start(list, NewTopicActivity.class);
        // The form checks the title before the abstract, so an empty form gets the title message
        // first.
        newTopic.findViewById(R.id.btnOk).performClick();
        assertEquals("请填写话题名称", ShadowToast.getTextOfLatestToast());
        ((EditText) newTopic.findViewById(R.id.tv_topic_title)).setText("甲的话题");
        newTopic.findViewById(R.id.btnOk).performClick();
        assertEquals("请填写话题简介", ShadowToast.getTextOfLatestToast());
        ((EditText) newTopic.findViewById(R.id.tv_topic_abstract)).setText("甲的简介");
        newTopic.findViewById(R.id.btnOk).performClick();
        waitFor(newTopic::isFinishing);
        // The finished form does not refresh the list by itself; pausing and resuming the list
        // makes it load again, which brings in the new topic.
        lc.pause().resume();
        waitFor(() -> row(list, "甲的话题") != null);

        row(list, "甲的话题").findViewById(R.id.topic_container).performClick();
        TopicDetailActivity detail = start(list, TopicDetailActivity.class);
        // The placeholder text shows that the new topic starts with no posts.
        waitFor(() -> texts(detail).contains("这里还没有内容"));
        // A post by the other user, made straight on the server, is later the target of the report
        // and block actions.
        api("topic/addTopicAction", "id", other[0], "token", other[1], "topic_id",
                detail.topicBriefItem.getTopicId(), "content", "乙的帖子", "pic", "");

        detail.findViewById(R.id.btn_add).performClick();
        Intent add = next(detail, NewTopicMomentActivity.class);
        NewTopicMomentActivity post = Robolectric.buildActivity(NewTopicMomentActivity.class, add).setup().get();
        post.findViewById(R.id.title_right_tv).performClick();
        // Posting with empty text is refused before any photo is needed.
        assertEquals("写点什么吧", ShadowToast.getTextOfLatestToast());
        // Writes the decoded PNG constant into the public Pictures directory so that the picker
        // has an image to list.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "t7.png"))) {
            out.write(Base64.getDecoder().decode(PNG));
        }
        ViewGroup tiles = post.findViewById(R.id.photo_container);
        tiles.getChildAt(0).findViewById(R.id.img).performClick();
        // the picker's back button hands back an empty selection
        shadowOf(post).receiveResult(next(post, PickerActivity.class), 19901026,
                new Intent().putParcelableArrayListExtra("select_result", new ArrayList<Media>()));
        // An empty selection leaves the tile row as it was, with one tile.
        assertEquals(1, tiles.getChildCount());
        tiles.getChildAt(0).findViewById(R.id.img).performClick();
        Intent pick = next(post, PickerActivity.class);
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pick).setup().get();
        // The picker's file list is the first ListView found in a depth-first walk of its window.
        ListView files = (ListView) find(picker.getWindow().getDecorView(), ListView.class);
        files.performItemClick(files.getChildAt(0), 0, 0);
        ((ViewGroup) files.getParent()).getChildAt(2).performClick();
        // The picker and the post screen are built separately, so the picker's result code and
        // intent are copied across by hand.
        shadowOf(post).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ((EditText) post.findViewById(R.id.tv_detail)).setText("甲的帖子");
        post.findViewById(R.id.title_right_tv).performClick();
        waitFor(post::isFinishing);
        // RESULT_OK with no data is handed to the detail screen so that it loads its posts again.
        shadowOf(detail).receiveResult(add, Activity.RESULT_OK, null);
        waitFor(() -> item(detail, "甲的帖子") != null && item(detail, "乙的帖子") != null);
        // The photo URL points into the server's upload folder, which shows the picked image was
        // uploaded with the post.
        assertTrue(item(detail, "甲的帖子").getTopicItem().getPhotoUrl().contains("/uploads/user/images/"));
        assertFalse(texts(detail).contains("这里还没有内容"));

        item(detail, "甲的帖子").findViewById(R.id.btn_favor).performClick();
        // One favor from the signed-in user raises the shown count to 1.
        waitFor(() -> "1".equals(text(item(detail, "甲的帖子"), R.id.tv_favor)));
        menu(item(detail, "乙的帖子"), R.id.report);
        waitFor(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
        // Blocking the other author takes that author's post off the page.
        menu(item(detail, "乙的帖子"), R.id.black);
        waitFor(() -> item(detail, "乙的帖子") == null);

        item(detail, "甲的帖子").findViewById(R.id.btn_comment).performClick();
        Intent open = next(detail, TopicCommentsActivity.class);
        TopicCommentsActivity comments = Robolectric.buildActivity(TopicCommentsActivity.class, open).setup().get();
        // The header's comment button moves focus to the comment input, which the next line
        // checks.
        comments.topicView.findViewById(R.id.btn_comment).performClick();
        assertTrue(comments.tvComments.isFocused());
        comments.tvComments.setText("甲的评论");
        comments.findViewById(R.id.btn_send).performClick();
        waitFor(() -> texts(comments).contains("甲的评论") && "1".equals(text(comments.topicView, R.id.tv_comment)));
        comments.findViewById(R.id.title_bar_back).performClick();
        // The comments screen's result is passed back so that the detail row can show the new
        // comment count of 1.
        shadowOf(detail).receiveResult(open, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        waitFor(() -> "1".equals(text(item(detail, "甲的帖子"), R.id.tv_comment)));

        menu(item(detail, "甲的帖子"), R.id.delete);
        // Deleting asks for confirmation first; only the positive button removes the post.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> item(detail, "甲的帖子") == null);
    }

    @Test
    public void hottestAsksForHot() throws Exception {
        String[] a = user("13700000003", "话题丙");
        String[] b = user("13700000004", "话题丁");
        // User a creates the topic; user b later favors one of its posts.
        api("topic/addtopic", "id", a[0], "token", a[1], "title", "热度话题", "content", "比热度");
        String topic = "";
        // Scans the first page of all topics for the title; the last match wins, and topic stays
        // empty if there is none.
        for (JsonNode t : JSON.readTree(api("topic/allTopicList", "page", "1")).path("data")) {
            topic = "热度话题".equals(t.path("title").asText()) ? t.path("topic_id").asText() : topic;
        }
        // Two posts go up in order, the older one first.
        for (String text : new String[]{"旧而热", "新而冷"}) {
            api("topic/addTopicAction", "id", a[0], "token", a[1], "topic_id", topic, "content", text, "pic", "");
        }
        // In the "new" order the newest post comes first, so index 1 is the older post, 旧而热, which
        // b then favors.
        String hot = JSON.readTree(api("topic/oneTopicList", "topic_id", topic, "type", "new", "page", "1"))
                .path("data").path("actionList").get(1).path("topic_action_id").asText();
        api("topic/clickAction", "id", b[0], "token", b[1], "topic_action_id", hot);

        TopicListActivity list = Robolectric.buildActivity(TopicListActivity.class).setup().get();
        waitFor(() -> row(list, "热度话题") != null);
        row(list, "热度话题").findViewById(R.id.topic_container).performClick();
        TopicDetailActivity detail = start(list, TopicDetailActivity.class);
        waitFor(() -> item(detail, "新而冷") != null);
        // On the latest page, item with null text gives the first post, the newer one.
        assertEquals("新而冷", item(detail, null).getTopicItem().getDetail());
        detail.findViewById(R.id.tv_hottest).performClick();
        waitFor(() -> item(detail, "旧而热") != null);
        // The hottest page puts the favored older post first, with a favor count of 1.
        assertEquals("旧而热", item(detail, null).getTopicItem().getDetail());
        assertEquals("1", item(detail, null).getTopicItem().getFavor());
    }

    @Test
    public void hiddenTopicLeavesList() throws Exception {
        String[] a = user("13700000006", "话题己");
        // The topic is made by another user, so the signed-in user's menu on its row offers
        // disincline.
        api("topic/addtopic", "id", a[0], "token", a[1], "title", "不想看的话题", "content", "隐藏");
        signInNewVerifiedUser("13700000005", "话题戊", "1");
        TopicListActivity list = Robolectric.buildActivity(TopicListActivity.class).setup().get();
        waitFor(() -> row(list, "不想看的话题") != null);
        menu(row(list, "不想看的话题"), R.id.disincline);
        waitFor(() -> row(list, "不想看的话题") == null);
        assertEquals("不再显示该话题", ShadowToast.getTextOfLatestToast());

        // A freshly built list loads from the server again; the hidden topic staying absent shows
        // the server keeps the choice.
        TopicListActivity again = Robolectric.buildActivity(TopicListActivity.class).setup().get();
        waitFor(() -> row(again, "食堂美食推荐") != null);
        assertNull(row(again, "不想看的话题"));
    }

    /** Pulls the list (dy &lt; 0 up) once its last spinner has closed; waits until n calls of route are held. */
    public static void pullHeld(PullToRefreshBase<?> list, int dy, String route, int n) {
        // Advancing the main looper by a second lets the previous refresh finish closing before
        // the next pull starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MomentHarness.pull(list, dy);
        // n counts every call of route held so far, including ones held by earlier pulls that have
        // not been answered.
        waitFor(() -> StubServer.held(route) == n);
    }

    /** Lets the index-th held call of route answer, and the app take in its reply. */
    public static void answer(String route, int index) throws Exception {
        // The app's OkHttp client is a private static field, so it is read by reflection with a
        // null receiver.
        Field client = OkHttpUtils.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
        // The count of running calls is taken before the release, so a drop below it means the
        // released call has completed in the app.
        int running = calls.runningCallsCount();
        StubServer.answer(route, index);
        waitFor(() -> calls.runningCallsCount() < running);
        // A condition that is already true runs waitFor once more, after the call has left the
        // dispatcher, so the app can take in the reply.
        waitFor(() -> true);
    }

    @Test
    public void stalePagesDoNotReachTheLists() throws Exception {
        String[] a = user("13700000007", "话题庚");
        api("topic/addtopic", "id", a[0], "token", a[1], "title", "十一帖", "content", "翻页");
        String topic = "";
        for (JsonNode t : JSON.readTree(api("topic/allTopicList", "page", "1")).path("data")) {
            topic = "十一帖".equals(t.path("title").asText()) ? t.path("topic_id").asText() : topic;
        }
        // Eleven posts, 帖0 to 帖10, are made, with 帖10 the newest.
        for (int i = 0; i <= 10; i++) {
            api("topic/addTopicAction", "id", a[0], "token", a[1], "topic_id", topic, "content", "帖" + i, "pic", "");
        }
        ActivityController<TopicListActivity> lc = Robolectric.buildActivity(TopicListActivity.class).setup();
        TopicListActivity list = lc.get();
        waitFor(() -> row(list, "十一帖") != null);
        row(list, "十一帖").findViewById(R.id.topic_container).performClick();
        TopicDetailActivity detail = start(list, TopicDetailActivity.class);
        waitFor(() -> item(detail, "帖10") != null);
        // The pager moves to the hottest page (index 1), and item then searches that page for 帖10.
        detail.topicPager.setCurrentItem(1, false);
        waitFor(() -> item(detail, "帖10") != null);
        answered();
        // These snapshots, taken before any held call, are what the lists must still equal at the
        // end.
        List<String> topics = titles(list);
        List<String> latest = posts(detail.latestView);
        List<String> hottest = posts(detail.hottestView);
        // While the route is held, the resume starts one list load and the pull a second, so two
        // calls are held.
        StubServer.hold("topic/allTopicList");
        lc.pause().resume();
        pullHeld(list.topicListView, -600, "topic/allTopicList", 2);
        // Both held calls are let through, each by answering index 0.
        answer("topic/allTopicList", 0);
        answer("topic/allTopicList", 0);
        StubServer.release("topic/allTopicList");
        String route = "topic/oneTopicList";
        StubServer.hold(route);
        // Each page gets one pull in each direction; both calls are held, then both are answered.
        for (PullToRefreshListView page : new PullToRefreshListView[]{detail.hottestView, detail.latestView}) {
            detail.topicPager.setCurrentItem(page == detail.latestView ? 0 : 1, false);
            pullHeld(page, -600, route, 1);
            pullHeld(page, 600, route, 2);
            answer(route, 0);
            answer(route, 0);
        }
        StubServer.release(route);
        // The comments go on 帖10, the post whose row is then opened.
        String post = item(detail, "帖10").getTopicItem().getTopicActionId();
        for (int i = 0; i <= 10; i++) {
            api("topic/discussAction", "id", a[0], "token", a[1], "topic_action_id", post, "content", "评" + i);
        }
        item(detail, "帖10").findViewById(R.id.btn_comment).performClick();
        TopicCommentsActivity comments = start(detail, TopicCommentsActivity.class);
        // The first load of the 11 comments shows 10 of them.
        waitFor(() -> comments.commentList.size() == 10);
        answered();
        StubServer.hold("topic/discussList");
        pullHeld(comments.listView, -600, "topic/discussList", 1);
        // Two pulls in the same direction are both held before either is answered.
        pullHeld(comments.listView, -600, "topic/discussList", 2);
        answer("topic/discussList", 0);
        answer("topic/discussList", 0);
        StubServer.release("topic/discussList");
        // Ten loaded plus the one remaining comment gives 11; a count of 12 would mean the two
        // replies both appended the last comment.
        assertEquals(11, comments.commentList.size());
        assertEquals(topics, titles(list));
        assertEquals(latest, posts(detail.latestView));
        assertEquals(hottest, posts(detail.hottestView));
    }

    /** The titles the topic list holds. */
    static List<String> titles(TopicListActivity list) {
        // Reads the adapter rather than the child views, so rows that are not laid out are counted
        // too; entries that are not TopicBriefItem are skipped.
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.topicListView.getRefreshableView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TopicBriefItem) {
                titles.add(((TopicBriefItem) adapter.getItem(i)).getTitle());
            }
        }
        return titles;
    }

    /** The texts of the posts a page of the topic holds. */
    static List<String> posts(PullToRefreshListView page) {
        // Entries marked as titles are left out, so only post texts are collected, in adapter
        // order.
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = page.getRefreshableView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TopicItem && !((TopicItem) adapter.getItem(i)).isTitle()) {
                texts.add(((TopicItem) adapter.getItem(i)).getDetail());
            }
        }
        return texts;
    }

    /**
     * The popup is not clicked through its UI; its listener is called directly with the item that
     * matches id.
     */
    static void menu(View row, int id) {
        row.findViewById(R.id.btn_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
    }

    /**
     * The view found under id is cast to TextView.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Base64 text of the image file that the photo test writes for the picker.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * Builds and sets up an activity of the given type from the intent that from started for it.
     */
    static <T extends Activity> T start(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, next(from, type)).setup().get();
    }

    /** The next activity started from activity for type, skipping others (permission requests). */
    public static Intent next(Activity activity, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        // Running out of started intents fails the test with the missing type's name.
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /**
     * Depth-first search in pre-order that returns the first view that is an instance of type, the
     * view itself included, or null.
     */
    public static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects texts from the whole window, starting at the decor view.
     */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Searches only the attached child rows, so a topic whose row is not laid out gives null.
     */
    static TopicBriefView row(TopicListActivity list, String title) {
        ListView lv = list.topicListView.getRefreshableView();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View v = lv.getChildAt(i);
            if (v instanceof TopicBriefView && title.equals(((TopicBriefView) v).getTopicBriefItem().getTitle())) {
                return (TopicBriefView) v;
            }
        }
        return null;
    }

    /** The row of the post with this text (null: the first post) on the page shown (最新 or 最热). */
    static TopicView item(TopicDetailActivity detail, String text) {
        // Pager index 0 is the latest page; any other index is the hottest page.
        PullToRefreshListView page = detail.topicPager.getCurrentItem() == 0 ? detail.latestView : detail.hottestView;
        ListView lv = page.getRefreshableView();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View v = lv.getChildAt(i);
            if (v instanceof TopicView && !((TopicView) v).getTopicItem().isTitle()
                    && (text == null || text.equals(((TopicView) v).getTopicItem().getDetail()))) {
                return (TopicView) v;
            }
        }
        return null;
    }

    /**
     * One shared mapper parses the server's JSON replies for every helper.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /** A form POST to the server's address path; the answer's text. */
    public static String api(String path, String... keyValues) throws IOException {
        // keyValues are read as key, value pairs: ("page", "1") becomes the form field page=1, and
        // an odd count fails when the last key has no value.
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        Request request = new Request.Builder().url(StubServer.start() + "/apps/" + path).post(form.build()).build();
        // Each call uses a new client, not the app's one, and try-with-resources closes the
        // response once its body is read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** A new verified user made through the server's addresses: {id, token}. */
    public static String[] user(String phone, String name) throws IOException {
        // The login code is the one the stub server recorded for this phone after the SMS request.
        api("Sms/startSendSms", "phone", phone);
        JsonNode data = JSON.readTree(api("User/login", "phone", phone, "code",
                StubServer.smsCode(phone))).get("data");
        String[] user = {data.get("id").asText(), data.get("token").asText()};
        // The basic info and the school info are filled in after login, using the new id and
        // token.
        api("User/perfectUserBasicInfo", "id", user[0], "token", user[1], "true_name", name, "sex", "0");
        api("user/perfectUserInfo", "id", user[0], "token", user[1], "college", "2", "school", "201", "grade", "4");
        return user;
    }
}

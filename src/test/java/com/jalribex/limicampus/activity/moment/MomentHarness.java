package com.jalribex.limicampus.activity.moment;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalribex.limicampus.AppHarness;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.view.MomentView;
import com.jalribex.limicampus.view.model.MomentItem;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the tests of the moment screens. */
public abstract class MomentHarness extends AppHarness {

    /** A form POST to a server address, as another user's phone makes it. */
    public static JsonNode api(String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        Request rq = new Request.Builder().url(StubServer.start() + "/apps/" + path).post(form.build()).build();
        try (Response rs = new OkHttpClient().newCall(rq).execute()) {
            return new ObjectMapper().readTree(rs.body().string());
        }
    }

    /** A verified user 用户+last 3 digits, made through the server: {"id", id, "token", token}. */
    public static String[] user(String phone, String sex, String college, String major) throws Exception {
        api("Sms/startSendSms", "phone", phone);
        JsonNode d = api("User/login", "phone", phone, "code", StubServer.smsCode(phone)).get("data");
        String[] u = {"id", d.get("id").asText(), "token", d.get("token").asText()};
        api("User/perfectUserBasicInfo", u[0], u[1], u[2], u[3], "true_name", "用户" + phone.substring(8), "sex", sex);
        api("user/perfectUserInfo", u[0], u[1], u[2], u[3], "college", college, "school", major, "grade", "1");
        return u;
    }

    /** Posts a moment as this user; returns its id. */
    public static String post(String[] u, String content, String skillId, String images) throws Exception {
        api("Publish/publishDynamic", u[0], u[1], u[2], u[3], "content", content, "red_token", "",
                "skill_id", skillId, "images", images, "video", "");
        return api("Action/myActionList", u[0], u[1], u[2], u[3], "user_id", u[1], "page", "1",
                "type", skillId.isEmpty() ? "action" : "skill").get("data").get("action_list").get(0).get("action_id").asText();
    }

    /** The home lists {技能, 动态} of a MainActivity once one of them shows this moment. */
    public static PullToRefreshListView[] feed(Activity main, String shown) {
        ViewPager pager = main.findViewById(R.id.home_pager);
        waitFor(() -> pager.getChildCount() == 2);
        // the pager lays page 0 left of page 1
        boolean firstIsSkill = pager.getChildAt(0).getLeft() < pager.getChildAt(1).getLeft();
        PullToRefreshListView[] lists = {(PullToRefreshListView) pager.getChildAt(firstIsSkill ? 0 : 1),
                (PullToRefreshListView) pager.getChildAt(firstIsSkill ? 1 : 0)};
        waitFor(() -> row(lists[0], shown) != null || row(lists[1], shown) != null);
        return lists;
    }

    /** The texts of all the moments a list holds, on screen or not. */
    public static List<String> texts(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (item instanceof MomentItem) {
                texts.add(((MomentItem) item).getDetail().trim());
            }
        }
        return texts;
    }

    /** The row on screen showing this moment, or null. */
    public static MomentView row(PullToRefreshListView list, String text) {
        ListView lv = list.getRefreshableView();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View c = lv.getChildAt(i);
            if (c instanceof MomentView && text.equals(((MomentView) c).getMomentItem().getDetail().trim())) {
                return (MomentView) c;
            }
        }
        return null;
    }

    /** Swipes (dy &lt; 0 up) until the list refreshes, as a user scrolls to its end and pulls on. */
    public static void pull(PullToRefreshBase<?> v, int dy) {
        for (int i = 0; i < 20 && !v.isRefreshing(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            long t = SystemClock.uptimeMillis();
            float x = v.getWidth() / 2f;
            float y = v.getHeight() / 2f;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int k = 1; k <= 40; k++) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + k, MotionEvent.ACTION_MOVE, x, y + dy * k / 40f, 0));
            }
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
        }
        if (!v.isRefreshing()) {
            throw new AssertionError("no refresh");
        }
    }

    /** Builds the next activity of this class that from started; out[0] gets its request. */
    public static <T extends Activity> T next(Activity from, Class<T> cls, IntentForResult[] out) {
        IntentForResult r;
        do {
            r = shadowOf(from).getNextStartedActivityForResult();
        } while (!r.intent.getComponent().getClassName().equals(cls.getName()));
        if (out != null) {
            out[0] = r;
        }
        return Robolectric.buildActivity(cls, r.intent).setup().get();
    }

    /** Hands a finished activity's result to the one that started it. */
    public static void back(Activity to, IntentForResult request, Activity done) {
        shadowOf(to).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }
}

/*
 * Covers the people-nearby screen: gender filters, the personal-sign popup, clearing one's
 * location, the empty view, one-shot location and paging after a restart. Static helpers give the
 * device a GPS fix, read the grid's adapter items, drive the overflow menu, and post forms
 * straight to the stub server's /apps/ API to set up or check server state. TripTest reuses
 * pullUp, and this class uses TripTest's open, started and texts helpers.
 */
package com.jalribex.limicampus.activity.around;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalribex.limicampus.AppHarness;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.MainActivity;
import com.jalribex.limicampus.activity.moment.FriendDetailActivity;
import com.jalribex.limicampus.application.LiMiCampusApplication;
import com.jalribex.limicampus.util.LocationUtils;
import com.jalribex.limicampus.view.model.AroundPeopleItem;
import com.jalribex.limicampus.view.popup.EditSignPopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PeopleAroundTest extends AppHarness {

    /**
     * Both location permissions are granted together, and the deny case answers for both in this
     * same order.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /** The device grants location and has a GPS fix here. */
    static void deviceAt(double lat, double lng) {
        // Granting first and then setting the last known GPS fix lets the app read a location
        // without a real provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    static GridView grid(PeopleAroundActivity p) {
        // The view under people_list is a pull-to-refresh wrapper, so the inner GridView is
        // unwrapped to reach adapter and children.
        return ((PullToRefreshGridView) p.findViewById(R.id.people_list)).getRefreshableView();
    }

    /**
     * Reads the adapter's items, not the shown children, so rows scrolled off screen are counted
     * too.
     */
    static List<AroundPeopleItem> people(PeopleAroundActivity p) {
        List<AroundPeopleItem> list = new ArrayList<>();
        for (int i = 0; i < grid(p).getAdapter().getCount(); i++) {
            list.add((AroundPeopleItem) grid(p).getAdapter().getItem(i));
        }
        return list;
    }

    static boolean all(PeopleAroundActivity p, Predicate<AroundPeopleItem> test, String name) {
        List<AroundPeopleItem> list = people(p);
        // Also requiring one item with the given name stops an empty or still-loading list from
        // passing, since allMatch on an empty stream is true.
        return list.stream().allMatch(test) && list.stream().anyMatch(i -> name.equals(i.getName()));
    }

    static void menu(PeopleAroundActivity p, int item) {
        // The click builds the popup menu. Its listener is then called directly with the item
        // found by id, because the shadow menu does not take taps on items.
        p.findViewById(R.id.ico_right).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Builds a form from alternating key and value arguments, so an odd count throws when the last
     * key has no value. The body is returned as text, and an IOException fails the test.
     */
    static String api(String path, String... keyValues) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        Request request = new Request.Builder().url(StubServer.start() + "/apps/" + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void peopleAroundByGenderWithSignAndClear() {
        signInNewVerifiedUser("13800000011", "近邻", "1");
        deviceAt(30.63, 104.08);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_around).performClick();
        PeopleAroundActivity p = TripTest.open(PeopleAroundActivity.class, main.findViewById(R.id.btn_around));
        // Entering the screen both loads the grid and opens the sign popup, so the test waits for
        // both before using the popup.
        waitFor(() -> grid(p).getChildCount() > 0 && popup() instanceof EditSignPopupWindow);

        PopupWindow sign = popup();
        ((EditText) sign.getContentView().findViewById(R.id.tv_sign)).setText("周末去爬山");
        sign.getContentView().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> !sign.isShowing());
        menu(p, R.id.sign);
        // Reopening through the menu must give a new popup that already shows the saved sign.
        waitFor(() -> popup() != sign && popup() instanceof EditSignPopupWindow);
        assertEquals("周末去爬山", ((EditText) popup().getContentView().findViewById(R.id.tv_sign)).getText().toString());
        popup().getContentView().findViewById(R.id.btn_close).performClick();

        menu(p, R.id.girl);
        // The girl filter must leave no item with gender 1 and must include the user with that
        // name. The boy filter below checks the reverse.
        waitFor(() -> all(p, i -> i.getGender() != 1, "李雪"));
        menu(p, R.id.boy);
        waitFor(() -> all(p, i -> i.getGender() == 1, "王强"));
        waitFor(() -> grid(p).getChildCount() > 0);
        Intent friend = TripTest.started(grid(p).getChildAt(0).findViewById(R.id.img_portrait));
        assertEquals(FriendDetailActivity.class.getName(), friend.getComponent().getClassName());
        // Tapping the first cell's portrait opens that person's detail, passing the id of adapter
        // item 0 as "userId".
        assertEquals(people(p).get(0).getUserId(), friend.getStringExtra("userId"));

        menu(p, R.id.clear);
        assertTrue(p.isFinishing());
        String id = LiMiCampusApplication.getUserId_2(), token = LiMiCampusApplication.getUserToken();
        // After clear, the server is polled until a nearby request for this user returns its
        // location-failure message.
        waitFor(() -> api("near/nearUserList", "id", id, "token", token, "lat", "0", "lng", "0").contains("定位失败"));
    }

    @Test
    public void genderWithNobodyAroundShowsTheEmptyView() throws IOException {
        signInNewVerifiedUser("13800000014", "独行", "1");
        String id = LiMiCampusApplication.getUserId_2(), token = LiMiCampusApplication.getUserToken();
        // Blocks every user the server lists near this point with sex 0, and asks again until no
        // "user_id" comes back, so later pages are blocked as well.
        for (String girls; (girls = api("near/nearUserList", "id", id, "token", token, "lat", "30.63", "lng", "104.08", "sex", "0")).contains("user_id"); ) {
            for (JsonNode girl : new ObjectMapper().readTree(girls).get("data")) {
                api("Action/multiFunction", "id", id, "token", token, "type", "black", "user_id", girl.get("user_id").asText());
            }
        }
        deviceAt(30.63, 104.08);
        PeopleAroundActivity p = Robolectric.buildActivity(PeopleAroundActivity.class).setup().get();
        waitFor(() -> !people(p).isEmpty());
        menu(p, R.id.girl);
        // With every girl blocked, the girl filter must fall back to the empty view's text.
        waitFor(() -> TripTest.texts(p.getWindow().getDecorView()).contains("这里什么都没有"));
        assertTrue(people(p).isEmpty());
    }

    @Test
    public void noLocationShowsTheEmptyView() {
        signInNewVerifiedUser("13800000012", "无踪", "0");
        // Zeroed coordinates leave the app with no fix to fall back on when the permission is
        // denied.
        LocationUtils.latitude = "0";
        LocationUtils.longitude = "0";
        PeopleAroundActivity p = Robolectric.buildActivity(PeopleAroundActivity.class).setup().get();
        // The screen asks for location with request code 1, which is the code the denial below is
        // sent back with.
        assertEquals(1, shadowOf(p).getLastRequestedPermission().requestCode);
        int denied = PackageManager.PERMISSION_DENIED;
        p.onRequestPermissionsResult(1, LOCATION, new int[]{denied, denied});
        waitFor(() -> TripTest.texts(p.getWindow().getDecorView()).contains("这里什么都没有"));
        assertTrue(ShadowToast.showedToast("暂未获取到位置信息,请稍后再试"));
    }

    @Test
    public void locatingTwiceGivesOneFixAndClearingLeavesNone() {
        signInNewVerifiedUser("13800000051", "两次", "1");
        // The fix is cleared first so the count below can come only from these calls.
        LocationUtils.clearLocation();
        assertFalse(LocationUtils.hasLocation());
        deviceAt(30.63, 104.08);
        int[] fixes = {0};
        LocationUtils.OnLocate counted = new LocationUtils.OnLocate() {
            @Override
            public void onSuccess(String latitude, String longitude) {
                fixes[0]++;
            }

            @Override
            public void onFailed(String msg) {
            }
        };
        LocationUtils.getOnceLocation(counted);
        LocationUtils.getOnceLocation(counted);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Two calls before the looper runs must lead to a single success callback, and a fix is
        // stored afterwards.
        assertEquals(1, fixes[0]);
        assertTrue(LocationUtils.hasLocation());
    }

    @Test
    public void comingBackKeepsThePagesLoaded() throws IOException {
        // Makes 10 users through SMS login with the server's code, placed at latitudes 30.60 to
        // 30.69, so the first page is full and a second page is likely.
        for (int k = 0; k < 10; k++) {
            String phone = "1380000020" + k;
            api("Sms/startSendSms", "phone", phone);
            JsonNode user = new ObjectMapper().readTree(api("User/login", "phone", phone, "code", StubServer.smsCode(phone))).get("data");
            api("near/addSite", "id", user.get("id").asText(), "token", user.get("token").asText(), "lat", "30.6" + k, "lng", "104");
        }
        signInNewVerifiedUser("13800000013", "翻页", "1");
        deviceAt(30.63, 104.08);
        ActivityController<PeopleAroundActivity> screen = Robolectric.buildActivity(PeopleAroundActivity.class).setup();
        PeopleAroundActivity p = screen.get();
        waitFor(() -> people(p).size() == 10);
        pullUp(p);
        // A pull-up past the footer must load a second page on top of the first 10.
        waitFor(() -> people(p).size() > 10);
        int loaded = people(p).size();
        // Runs a full pause-to-resume round trip on the same activity; the items loaded before it
        // must still be there afterwards.
        screen.pause().stop().restart().start().resume();
        pullUp(p);
        // A further pull either adds items or gets the "no more" toast from the server; in both
        // cases the list must not shrink.
        waitFor(() -> people(p).size() != loaded || "没有更多".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(people(p).size() >= loaded);
    }

    static void pullUp(PeopleAroundActivity p) {
        pullUp((PullToRefreshGridView) p.findViewById(R.id.people_list));
    }

    /** Scrolls the list to its end and drags it up past the footer, as a finger does. */
    static void pullUp(PullToRefreshAdapterViewBase<? extends AbsListView> view) {
        // Scrolls to the last item and lets the main looper settle, so the pull-up starts from the
        // list's end.
        view.getRefreshableView().setSelection(view.getRefreshableView().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Each pair is an action code and a y value: 0 down at the centre, 2 moves going up 30, 40
        // and then 400 px, and 1 up. All events share one timestamp and use the centre x.
        for (float[] e : new float[][]{{0, y}, {2, y - 30}, {2, y - 40}, {2, y - 400}, {1, y - 400}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], x, e[1], 0));
        }
        // One second of main-looper time lets the refresh start and its response be handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}

/*
 * Takes a weekend trip from the around tab through detail and order form to the pay result, and
 * checks the unpaid order in the user's list. It also feeds simulated WeChat pay answers into the
 * app's entry screen, races a pull-up against a held first page, and tries buying before a trip's
 * detail has loaded. started and open turn a click into the next started intent and build its
 * activity; texts, list and row read what a screen shows. PeopleAroundTest uses these helpers too.
 */
package com.jalribex.limicampus.activity.around;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalribex.limicampus.AppHarness;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.MainActivity;
import com.jalribex.limicampus.activity.user.MyOrderActivity;
import com.jalribex.limicampus.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripTest extends AppHarness {

    /** Clicks v and returns the intent it starts (waiting for replies that start it). */
    static Intent started(View v) {
        // Earlier started intents are drained first, so the intent returned is the one this click
        // or its server reply starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        v.performClick();
        // peek does not consume the intent, so the get below still returns it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, View v) {
        Intent intent = started(v);
        // Fails unless the click started exactly the expected activity class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        collectTexts(v, texts);
        return texts;
    }

    static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** The shown row of the list that holds this text, or null. */
    static View row(ListView rows, String text) {
        // Only children that are laid out are searched, so a row scrolled out of view is not
        // found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** 周边 → 周末 → the first trip (青城山一日游, ¥88) → 立即预订. */
    static OrderTripActivity orderForm(MainActivity main) {
        main.findViewById(R.id.tab_around).performClick();
        // More than 3 rows on the around list is the sign that its content has loaded before the
        // weekend button is used.
        waitFor(() -> list(main, R.id.around_list).getCount() > 3);
        TripActivity trips = open(TripActivity.class, main.findViewById(R.id.btn_weekend));
        ListView rows = list(trips, R.id.list);
        waitFor(() -> row(rows, "青城山一日游") != null);
        TripDetailActivity detail = open(TripDetailActivity.class, row(rows, "青城山一日游"));
        TextView name = detail.findViewById(R.id.tv_name_detail);
        // The detail's name starts blank, and waiting for it makes sure the detail has loaded
        // before buying.
        waitFor(() -> name.getText().toString().startsWith("青城山一日游"));
        return open(OrderTripActivity.class, detail.findViewById(R.id.btn_buy));
    }

    @Test
    public void tripOrderedByAlipayFailsUnpaidAndIsListed() {
        signInNewVerifiedUser("13800000001", "行者", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OrderTripActivity order = orderForm(main);
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.around_banner)).getChildAt(0);
        assertEquals(3, banner.getAdapter().getCount());
        assertTrue(texts(main.findViewById(R.id.around_list)).contains("精选活动"));

        EditText phone = order.findViewById(R.id.tv_phone);
        assertEquals("13800000001", phone.getText().toString());
        // At the starting count of 1, minus leaves the count at 1.
        order.findViewById(R.id.btn_minus).performClick();
        assertEquals("1", ((TextView) order.findViewById(R.id.tv_num)).getText().toString());
        phone.setText("1380000");
        order.findViewById(R.id.btn_pay).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000001");
        order.findViewById(R.id.btn_plus).performClick();
        // Plus brings the count to 2, so the total is 2 × 88 = 176.00.
        assertEquals("￥176.00", ((TextView) order.findViewById(R.id.tv_amount)).getText().toString());
        order.findViewById(R.id.btn_alipay).performClick();
        PayResultActivity result = open(PayResultActivity.class, order.findViewById(R.id.btn_pay));
        // The pay result screen lists the failure title and message, then the retry and home
        // buttons, in that order.
        assertEquals("[支付失败, 支付失败, 重新支付, 返回首页]", texts(result.getWindow().getDecorView()).toString());
        assertEquals(MainActivity.class.getName(), started(result.findViewById(R.id.btn_right)).getComponent().getClassName());
        // The left button only closes the result, which leaves the order form open so the user can
        // pay again.
        result.findViewById(R.id.btn_left).performClick();
        assertTrue(result.isFinishing());
        assertFalse(order.isFinishing());

        main.findViewById(R.id.tab_user).performClick();
        MyOrderActivity orders = open(MyOrderActivity.class, main.findViewById(R.id.order));
        ListView rows = list(orders, R.id.order_list);
        waitFor(() -> row(rows, "未支付") != null);
        List<String> row = texts(row(rows, "未支付"));
        // The unpaid row must show the trip, a quantity of 2 and the 176.00 total.
        assertTrue(row.toString(), row.containsAll(Arrays.asList("未支付", "青城山一日游 | 问道青城 天然氧吧", "数量：2", "总价：￥176.00")));
    }

    @Test
    public void weChatAnswersThroughItsEntryScreen() {
        signInNewVerifiedUser("13800000002", "微信", "0");
        OrderTripActivity order = orderForm(Robolectric.buildActivity(MainActivity.class).setup().get());
        ShadowLog.clear();
        order.findViewById(R.id.btn_pay).performClick();
        // The SDK finds no WeChat app here and sends nothing.
        waitFor(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.startsWith("pay fail")));
        // The error codes -1, -2 and 0 are each sent through the entry screen. It finishes at once
        // and starts the pay result with isSuccess false for all three.
        for (int code : new int[]{-1, -2, 0}) {
            WXPayEntryActivity entry = open(WXPayEntryActivity.class, weChatAnswer(code));
            assertTrue(entry.isFinishing());
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
            assertEquals(false, result.getBooleanExtra("isSuccess", true));
        }
    }

    /** A view whose click sends WeChat's pay answer with this errCode to the app, as WeChat sends it. */
    static View weChatAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        View v = new View(RuntimeEnvironment.getApplication());
        v.setOnClickListener(x -> MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        return v;
    }

    @Test
    public void pullWhileTheFirstPageLoadsListsItOnce() throws Exception {
        signInNewVerifiedUser("13800000004", "慢网", "0");
        // The server holds requests to this path until they are answered or released, so the test
        // controls the order of the replies.
        StubServer.hold("weekend/WeekendIndex");
        TripActivity trips = Robolectric.buildActivity(TripActivity.class).setup().get();
        waitFor(() -> StubServer.held("weekend/WeekendIndex") == 1);
        PeopleAroundTest.pullUp((PullToRefreshListView) trips.findViewById(R.id.list));
        // The pull-up sends a second page request while the first is still held, so two are
        // waiting.
        waitFor(() -> StubServer.held("weekend/WeekendIndex") == 2);
        // Only the first held request is answered, and the trip row appears from it before the
        // rest are released.
        StubServer.answer("weekend/WeekendIndex", 1);
        waitFor(() -> row(list(trips, R.id.list), "青城山一日游") != null);
        StubServer.release("weekend/WeekendIndex");
        settleRequests();
        // Both replies have now been handled, yet the trip must be in tripList only once.
        assertEquals(1, trips.tripList.stream().filter(t -> "青城山一日游".equals(t.getName())).count());
    }

    @Test
    public void buyNeedsTheLoadedDetail() {
        signInNewVerifiedUser("13800000003", "急客", "1");
        // "999" is an id the server has no trip for, so the detail never loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TripDetailActivity.class).putExtra("tripId", "999");
        TripDetailActivity detail = Robolectric.buildActivity(TripDetailActivity.class, intent).setup().get();
        waitFor(() -> "该行程不存在".equals(ShadowToast.getTextOfLatestToast()));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        detail.findViewById(R.id.btn_buy).performClick();
        // With no loaded detail, buy must start nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

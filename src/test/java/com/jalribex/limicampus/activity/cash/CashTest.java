/*
 * Robolectric tests that drive the balance, deposit, password, withdrawal and transaction-record
 * screens against a stub server, plus static helpers that the envelope tests reuse. Screens are
 * built directly or from the launch intent the app just started: started drains the shadow
 * application's started-activity queue until it finds the wanted class, and next builds and sets
 * up the activity from that intent. Server state is prepared without the UI through post, which
 * sends form fields to the stub server's /apps/ paths; login, send, open and fund chain such calls
 * to give the signed-in user a balance. Results of child screens are handed back by hand with
 * receiveResult.
 */
package com.jalribex.limicampus.activity.cash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalribex.limicampus.AppHarness;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.MainActivity;
import com.jalribex.limicampus.application.LiMiCampusApplication;
import com.jalribex.limicampus.database.DBManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CashTest extends AppHarness {

    /**
     * Takes one user from a funded balance of 10.00 through a deposit, setting a payment password,
     * a full withdrawal and a refused second withdrawal, then checks both entries in the record
     * list.
     */
    @Test
    public void balanceDepositPasswordWithdrawRecords() throws Exception {
        String phone = "13900010001";
        signInNewVerifiedUser(phone, "钱多多", "1");
        // Gives the new user the 10.00 that the balance label is expected to show.
        fund("10.00");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_user).performClick();
        main.findViewById(R.id.cash).performClick();
        // The controller is kept so that pause().resume() can make the balance screen reload
        // later.
        ActivityController<MyBalanceActivity> bc = next(MyBalanceActivity.class);
        MyBalanceActivity balance = bc.get();
        TextView tvBalance = balance.findViewById(R.id.tv_balance);
        TextView hint = balance.findViewById(R.id.tv_setp_hint);
        // The balance arrives through a request, so the test waits instead of asserting at once.
        waitFor(() -> "10.00".contentEquals(tvBalance.getText()));
        assertEquals("请设置支付密码", hint.getText().toString());

        balance.findViewById(R.id.btn_deposit).performClick();
        DepositActivity deposit = next(DepositActivity.class).get();
        // No light status bar here, so the title bar's status-bar strip is tinted status_bar_light.
        assertEquals(deposit.getResources().getColor(R.color.status_bar_light),
                ((ColorDrawable) deposit.findViewById(R.id.status_bar).getBackground()).getColor());
        deposit.findViewById(R.id.sel_alipay).performClick();
        ((EditText) deposit.findViewById(R.id.tv_amount)).setText("20");
        // Deposits 20 through the first payment option; only the toast is checked, and the balance
        // still reads 10.00 further down.
        deposit.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "充值成功，余额稍后到账".equals(ShadowToast.getTextOfLatestToast()));

        balance.findViewById(R.id.btn_set_password).performClick();
        setPassword(next(SetPasswordActivity.class).get(), phone, "135790");
        // Cycling the screen reloads it, which is what turns the hint from the set-password prompt
        // into the change-password prompt.
        bc.pause().resume();
        waitFor(() -> "点击修改支付密码".contentEquals(hint.getText()));
        assertEquals("10.00", tvBalance.getText().toString());

        balance.findViewById(R.id.btn_withdraw).performClick();
        WithdrawActivity withdraw = next(WithdrawActivity.class).get();
        ((EditText) withdraw.findViewById(R.id.tv_withdraw_amount)).setText("10.00");
        // With no payout account on file, confirming the withdrawal of 10.00 launches the account
        // screen instead of finishing.
        withdraw.findViewById(R.id.btn_ok).performClick();
        Intent toAccount = started(SetAliPayAccountActivity.class);
        SetAliPayAccountActivity account = Robolectric.buildActivity(SetAliPayAccountActivity.class, toAccount).setup().get();
        account.findViewById(R.id.btn_getcode).performClick();
        // The code exists on the stub server only after the request reaches it, so the fields are
        // filled after this wait.
        waitFor(() -> StubServer.smsCode(phone) != null);
        ((EditText) account.findViewById(R.id.tv_code)).setText(StubServer.smsCode(phone));
        ((EditText) account.findViewById(R.id.tv_alipay_account)).setText("qian@example.com");
        ((EditText) account.findViewById(R.id.tv_alipay_name)).setText("钱多多");
        account.findViewById(R.id.btn_confirm).performClick();
        waitFor(account::isFinishing);
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        // The account screen's result code is returned to the withdrawal screen by hand, and that
        // makes the withdrawal screen finish.
        shadowOf(withdraw).receiveResult(toAccount, shadowOf(account).getResultCode(), null);
        assertTrue(withdraw.isFinishing());
        bc.pause().resume();
        // 10.00 withdrawn from 10.00 leaves 0.00 once the screen reloads.
        waitFor(() -> "0.00".contentEquals(tvBalance.getText()));
        balance.findViewById(R.id.btn_withdraw).performClick();
        // A second attempt right after the first is refused synchronously, with no new screen
        // started.
        assertEquals("提现太频繁，暂无法完成提现操作", ShadowToast.getTextOfLatestToast());

        balance.findViewById(R.id.title_right_tv).performClick();
        TransactionRecordActivity records = next(TransactionRecordActivity.class).get();
        // The records screen shows the withdrawal as -10.00 and the funding envelope as +10.00.
        waitFor(() -> texts(records.getWindow().getDecorView()).contains("-10.00"));
        assertTrue(texts(records.getWindow().getDecorView()).contains("+10.00"));
    }

    /**
     * Checks the empty record list, paging of 11 records, a withdrawal above the balance and the
     * spacing rule between withdrawals, bracketed at 6 and 8 days.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void recordsEmptyThenPagedWithdrawRefusedAndWeeklyLimit() throws Exception {
        String phone = "13900010002";
        signInNewVerifiedUser(phone, "穷学生", "1");
        TransactionRecordActivity records = Robolectric.buildActivity(TransactionRecordActivity.class).setup().get();
        waitFor(() -> texts(records.getWindow().getDecorView()).contains("暂无记录"));
        // The funding gives one record; each loop round sends a 0.01 envelope paid from the
        // balance and cancels it, so the balance ends at 0.01 and the paging checks expect 1 + 5 ×
        // 2 = 11 records.
        fund("0.01");
        // Built as {id, token, phone}, the order in which send reads its user.
        String[] user = {me()[0], me()[1], phone};
        for (int i = 0; i < 5; i++) {
            post("Publish/cancelDynamic", "id", user[0], "token", user[1], "red_token", send(user, "0.01", "1", "2"));
        }
        TransactionRecordActivity paged = Robolectric.buildActivity(TransactionRecordActivity.class).setup().get();
        // The first page stops at 10 rows.
        waitFor(() -> paged.cashRecordAdapter.getCount() == 10);
        View list = paged.findViewById(R.id.list_record);
        // Drags the list up from y 800 to 400 in 10-pixel steps, 41 events sharing one timestamp,
        // first ACTION_DOWN and then ACTION_MOVE, so that the next page with the 11th record
        // loads.
        long t = SystemClock.uptimeMillis();
        for (int y = 800, action = MotionEvent.ACTION_DOWN; y >= 400; y -= 10, action = MotionEvent.ACTION_MOVE) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        waitFor(() -> paged.cashRecordAdapter.getCount() == 11);

        MyBalanceActivity balance = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
        waitFor(() -> "0.01".contentEquals(((TextView) balance.findViewById(R.id.tv_balance)).getText()));
        balance.findViewById(R.id.btn_withdraw).performClick();
        WithdrawActivity withdraw = next(WithdrawActivity.class).get();
        ((EditText) withdraw.findViewById(R.id.tv_withdraw_amount)).setText("10.5");
        // 10.5 is above the 0.01 balance, so the refusal toast comes at once and no account screen
        // starts.
        withdraw.findViewById(R.id.btn_ok).performClick();
        assertEquals("余额不足，无法提现", ShadowToast.getTextOfLatestToast());

        // One day is 86,400,000 ms; the last withdrawal time is written to the local database as
        // an epoch-millisecond string.
        long day = 24 * 3600000L;
        // Six days ago is still too recent for a new withdrawal.
        DBManager.updateUserWithdraw(LiMiCampusApplication.getUserId_2(), String.valueOf(System.currentTimeMillis() - 6 * day));
        // The user signs out and in between the database write and the click, and the balance
        // screen built above is clicked again.
        signOutAndIn(phone);
        balance.findViewById(R.id.btn_withdraw).performClick();
        assertEquals("提现太频繁，暂无法完成提现操作", ShadowToast.getTextOfLatestToast());
        // Eight days ago is far enough back: this time the click starts the withdrawal screen.
        DBManager.updateUserWithdraw(LiMiCampusApplication.getUserId_2(), String.valueOf(System.currentTimeMillis() - 8 * day));
        signOutAndIn(phone);
        balance.findViewById(R.id.btn_withdraw).performClick();
        started(WithdrawActivity.class);
    }

    /**
     * Logs out from the user tab of a fresh main screen, accepts the confirmation dialog and signs
     * the same phone back in.
     */
    private static void signOutAndIn(String phone) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_user).performClick();
        main.findViewById(R.id.btn_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        signIn(phone);
    }

    /**
     * Requests an SMS code, waits for the stub to hold it, types the password in both fields and
     * waits until the screen finishes; the caller builds the screen and reads its result.
     */
    static void setPassword(SetPasswordActivity activity, String phone, String password) {
        activity.findViewById(R.id.btn_getcode).performClick();
        waitFor(() -> StubServer.smsCode(phone) != null);
        ((EditText) activity.findViewById(R.id.tv_code)).setText(StubServer.smsCode(phone));
        ((EditText) activity.findViewById(R.id.tv_password)).setText(password);
        ((EditText) activity.findViewById(R.id.tv_password_confirm)).setText(password);
        activity.findViewById(R.id.btn_confirm).performClick();
        waitFor(activity::isFinishing);
    }

    /**
     * Gathers the texts of the view tree through the harness's collectTexts into a new list.
     */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    /** Waits for a start of this screen (other starts, such as permission requests, skipped). */
    static Intent started(Class<?> type) {
        Intent[] found = new Intent[1];
        // Each poll takes one intent off the queue; launches of other classes, or launches with no
        // component, are discarded and cannot be seen by a later call. The one-slot array carries
        // the match out of the lambda.
        waitFor(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Returns the set-up controller, not the activity, so callers can pause and resume the screen.
     */
    static <T extends Activity> ActivityController<T> next(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup();
    }

    /**
     * One shared Jackson mapper for parsing stub replies.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /** {id, token, phone} of a user signed in through the server's addresses. */
    static String[] login(String phone) throws Exception {
        // Asking for a code first makes smsCode return one for the login request.
        post("Sms/startSendSms", "phone", phone);
        // Reads id and token from the reply's data object; a reply without data fails here with a
        // NullPointerException.
        JsonNode data = JSON.readTree(post("User/login", "phone", phone, "code", StubServer.smsCode(phone))).get("data");
        return new String[]{data.get("id").asText(), data.get("token").asText(), phone};
    }

    /** The user sets the payment password 999999 and sends an envelope paid from the balance; its token. */
    static String send(String[] user, String yuan, String num, String type) throws Exception {
        // Each call sets the payment password to 999999 again with a fresh code, so the password
        // is known whatever the user set before.
        post("Sms/startSendSms", "phone", user[2]);
        post("user/paymentCodeaction", "id", user[0], "token", user[1], "code", StubServer.smsCode(user[2]),
                "password1", "999999", "password2", "999999");
        // path() and asText() yield an empty string instead of throwing when the reply has no data
        // or no red_token.
        return JSON.readTree(post("Publish/sendRedpacket", "id", user[0], "token", user[1], "money", yuan, "num", num,
                "type", type, "password", "999999", "trade_no", "")).path("data").path("red_token").asText();
    }

    /**
     * Holds only the id and token of the app's current session; callers add the phone when send
     * needs a third element.
     */
    static String[] me() {
        return new String[]{LiMiCampusApplication.getUserId_2(), LiMiCampusApplication.getUserToken()};
    }

    static void open(String[] user, String red) throws Exception {
        post("Publish/openRedPacked", "id", user[0], "token", user[1], "red_token", red);
    }

    /** The seed user 13900000001 sends a one-share envelope, which the signed-in user takes. */
    static void fund(String yuan) throws Exception {
        // One share of the given amount, type "2", sent by the seed user and opened by whoever is
        // signed in now.
        open(me(), send(login("13900000001"), yuan, "1", "2"));
    }

    /**
     * keyValues alternates names and values and must have an even length, or keyValues[i + 1]
     * throws.
     */
    static String post(String api, String... keyValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        // StubServer.start() supplies the base address that each request is built on.
        Request request = new Request.Builder().url(StubServer.start() + "/apps/" + api).post(form.build()).build();
        // A new OkHttpClient is made per call; try-with-resources closes the response after its
        // body is read as a string.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}

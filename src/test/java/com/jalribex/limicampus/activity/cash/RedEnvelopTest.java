/*
 * Robolectric tests of envelopes attached to moments: creating and paying one, the password lock
 * and the refund on cancel, and how the feed shows envelopes that are taken, used up or limited by
 * type. Paying goes through popup windows read from the shadow application: putCash submits the
 * editor, pay waits for a fresh payment popup and taps its digit keys, and feedMoment finds a
 * published moment by its text in a new main screen. Server setup and screen launches reuse
 * CashTest's static helpers, and results of child screens are passed back by hand.
 */
package com.jalribex.limicampus.activity.cash;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalribex.limicampus.AppHarness;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.MainActivity;
import com.jalribex.limicampus.activity.moment.NewMomentActivity;
import com.jalribex.limicampus.view.MomentView;
import com.jalribex.limicampus.view.popup.PayPopupWindow;
import com.jalribex.limicampus.view.popup.PayTypePopupWindow;
import com.jalribex.limicampus.view.popup.RedEnvelopPopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.jalribex.limicampus.activity.cash.CashTest.fund;
import static com.jalribex.limicampus.activity.cash.CashTest.me;
import static com.jalribex.limicampus.activity.cash.CashTest.next;
import static com.jalribex.limicampus.activity.cash.CashTest.open;
import static com.jalribex.limicampus.activity.cash.CashTest.post;
import static com.jalribex.limicampus.activity.cash.CashTest.send;
import static com.jalribex.limicampus.activity.cash.CashTest.setPassword;
import static com.jalribex.limicampus.activity.cash.CashTest.started;
import static com.jalribex.limicampus.activity.cash.CashTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RedEnvelopTest extends AppHarness {

    /**
     * Toast text for a payment that does not match the envelope; only its absence is asserted.
     */
    private static final String MISMATCH = "支付金额与红包金额不符，请联系客服";

    /**
     * Publishes a 0.10 envelope in 2 shares with a moment, then a second user opens it from the
     * feed.
     */
    @Test
    public void sendWithMomentThenGrabInFeed() throws Exception {
        String phone = "13900010011", text = "抢红包啦 " + phone;
        signInNewVerifiedUser(phone, "红包姐", "0");
        // 0.10 covers the whole envelope.
        fund("0.10");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_publish).performClick();
        NewMomentActivity moment = next(NewMomentActivity.class).get();
        ((EditText) moment.findViewById(R.id.tv_detail)).setText(text);
        moment.findViewById(R.id.btn_cash).performClick();
        Intent toEdit = started(EditRedEnvelopActivity.class);
        EditRedEnvelopActivity edit = Robolectric.buildActivity(EditRedEnvelopActivity.class, toEdit).setup().get();
        // No payment password exists yet, so submitting the editor starts the password screen.
        putCash(edit, "0.10", "2");
        Intent toPassword = started(SetPasswordActivity.class);
        SetPasswordActivity password = Robolectric.buildActivity(SetPasswordActivity.class, toPassword).setup().get();
        setPassword(password, phone, "246802");
        // Returning the password screen's result to the editor makes it show the payment popup,
        // which must read 0.10.
        shadowOf(edit).receiveResult(toPassword, shadowOf(password).getResultCode(), null);
        pay("0.10", "246802");
        waitFor(edit::isFinishing);
        assertFalse(ShadowToast.showedToast(MISMATCH));
        // The editor's result intent carries the envelope back to the moment, which is then
        // published.
        shadowOf(moment).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        moment.findViewById(R.id.title_right_tv).performClick();
        waitFor(moment::isFinishing);

        // A second new user replaces the first in the app session.
        signInNewVerifiedUser("13900010012", "抢包哥", "1");
        feedMoment(text).findViewById(R.id.hongbao).performClick();
        View envelope = popup().getContentView();
        envelope.findViewById(R.id.btn_chai).performClick();
        // The grabber's own name appears in the popup once the open request is answered.
        waitFor(() -> texts(envelope).contains("抢包哥"));
        assertTrue(envelope.findViewById(R.id.hongbao_open).isShown());
    }

    /**
     * Covers paying without a balance, three wrong passwords locking payment, unlocking by
     * resetting the password, and the refund when the moment is dropped.
     */
    @Test
    public void shortBalanceWrongPasswordLockAndCancelRefund() throws Exception {
        String phone = "13900010021";
        signInNewVerifiedUser(phone, "小气鬼", "0");
        // The password is set first, so the editor goes straight to choosing how to pay.
        setPassword(Robolectric.buildActivity(SetPasswordActivity.class).setup().get(), phone, "112233");
        NewMomentActivity moment = Robolectric.buildActivity(NewMomentActivity.class).setup().get();
        moment.findViewById(R.id.btn_cash).performClick();
        Intent toEdit = started(EditRedEnvelopActivity.class);
        EditRedEnvelopActivity edit = Robolectric.buildActivity(EditRedEnvelopActivity.class, toEdit).setup().get();
        putCash(edit, "0.01", "1");
        // With a zero balance the payment-type popup appears instead of the password keypad, and
        // the external option answers with a toast.
        waitFor(() -> popup() instanceof PayTypePopupWindow);
        popup().getContentView().findViewById(R.id.btn_alipay).performClick();
        waitFor(() -> "支付成功，余额稍后到账".equals(ShadowToast.getTextOfLatestToast()));

        fund("0.01");
        // Each round resubmits the editor and enters 332211 instead of 112233; pay's wait for a
        // newer popup keeps a round from reusing the previous one.
        for (int i = 0; i < 3; i++) {
            putCash(edit, "0.01", "1");
            pay("0.01", "332211");
        }
        // After the third wrong entry payment is locked, and the editor stays open.
        waitFor(() -> ShadowToast.showedToast("支付密码错误次数过多,支付功能已被锁定，请到个人中心重置支付密码"));
        assertFalse(edit.isFinishing());
        MyBalanceActivity balance = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
        // The balance screen's hint reports the lock as well.
        waitFor(() -> "账户已锁定，请重置支付密码".contentEquals(((TextView) balance.findViewById(R.id.tv_setp_hint)).getText()));

        // Setting the password again lifts the lock, so the same editor can now pay 0.01.
        setPassword(Robolectric.buildActivity(SetPasswordActivity.class).setup().get(), phone, "112233");
        putCash(edit, "0.01", "1");
        pay("0.01", "112233");
        waitFor(edit::isFinishing);
        shadowOf(moment).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The moment labels the attached amount in yuan.
        assertEquals("0.01元", ((TextView) moment.findViewById(R.id.tv_cash)).getText().toString());
        // Leaving the moment asks for confirmation; accepting it finishes the screen.
        moment.findViewById(R.id.title_left_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(moment::isFinishing);
        // The 0.01 paid from the balance shows there again after the moment is dropped.
        MyBalanceActivity after = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
        waitFor(() -> "0.01".contentEquals(((TextView) after.findViewById(R.id.tv_balance)).getText()));
    }

    /**
     * Three one-share 0.01 envelopes from one user: one already taken by the viewer, one used up
     * by its sender, and one of type "0", whose popup shows a restriction instead of opening.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void takenGoneAndGenderStates() throws Exception {
        String phone = "13900010031";
        signInNewVerifiedUser(phone, "发包妹", "0");
        fund("0.03");
        String[] sender = {me()[0], me()[1], phone};
        String girls = send(sender, "0.01", "1", "0"), gone = send(sender, "0.01", "1", "2"), taken = send(sender, "0.01", "1", "2");
        // Each envelope is published as a moment whose content is its own token, so feedMoment can
        // find it by that text.
        for (String red : new String[]{girls, gone, taken}) {
            post("Publish/publishDynamic", "id", sender[0], "token", sender[1], "content", red, "red_token", red,
                    "skill_id", "", "images", "", "video", "");
        }
        signInNewVerifiedUser("13900010032", "晚来哥", "1");
        // Both views are found before their shares are taken through the server.
        MomentView takenView = feedMoment(taken);
        MomentView goneView = feedMoment(gone);
        // The viewer takes its share through the server, and the sender takes the only share of
        // the other envelope.
        open(me(), taken);
        open(sender, gone);

        takenView.findViewById(R.id.hongbao).performClick();
        View envelope = popup().getContentView();
        envelope.findViewById(R.id.btn_chai).performClick();
        // Opening an envelope the viewer already took still lists the viewer among the takers.
        waitFor(() -> texts(envelope).contains("晚来哥"));
        // A second tap goes straight to the opened state.
        takenView.findViewById(R.id.hongbao).performClick();
        assertTrue(popup().getContentView().findViewById(R.id.hongbao_open).isShown());

        goneView.findViewById(R.id.hongbao).performClick();
        View goneEnvelope = popup().getContentView();
        goneEnvelope.findViewById(R.id.btn_chai).performClick();
        // The used-up envelope reports that nothing is left.
        waitFor(() -> texts(goneEnvelope).contains("红包已经抢光了"));

        feedMoment(girls).findViewById(R.id.hongbao).performClick();
        // The type "0" envelope shows its restriction text to this viewer without a grab.
        assertTrue(texts(popup().getContentView()).contains("女神的红包，宅男走开"));
    }

    /**
     * Fills amount and share count and submits; what opens next depends on the password and the
     * balance.
     */
    private static void putCash(EditRedEnvelopActivity edit, String amount, String num) {
        ((EditText) edit.findViewById(R.id.tv_amount)).setText(amount);
        ((EditText) edit.findViewById(R.id.tv_num)).setText(num);
        edit.findViewById(R.id.btn_put_cash).performClick();
    }

    private static void pay(String amount, String password) {
        // The popup current before the call is remembered, so the wait only ends on a newer
        // PayPopupWindow.
        PopupWindow before = popup();
        waitFor(() -> popup() != before && popup() instanceof PayPopupWindow);
        View pay = popup().getContentView();
        // The popup must show the amount being paid before any digit is entered.
        assertEquals(amount, ((TextView) pay.findViewById(R.id.tv_pay_amount)).getText().toString());
        for (char c : password.toCharArray()) {
            // Keypad keys are found by a tag equal to their digit.
            pay.findViewWithTag(String.valueOf(c)).performClick();
        }
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The moment with this text in the home feed's action list of a new main screen. */
    private static MomentView feedMoment(String text) {
        // Each call builds a new main screen and switches to its action list before searching.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_action).performClick();
        MomentView[] found = new MomentView[1];
        // The assignment inside the condition keeps the last search result for the return.
        waitFor(() -> (found[0] = find(main.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    /**
     * Depth-first search for the first MomentView whose texts include text; a MomentView without
     * it is not searched further, and a view that is not a group ends the loop at once.
     */
    private static MomentView find(View view, String text) {
        if (view instanceof MomentView) {
            return texts(view).contains(text) ? (MomentView) view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MomentView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

/*
 * Robolectric tests of signing out, signing in with an SMS code, input checks on the login screen,
 * and where sign-in leads depending on profile and review state. Its public static helpers are
 * shared with SignUpTest: next takes the very next started intent without waiting and asserts its
 * class, login drives the login screen until it finishes, and answered waits for the app's own
 * HTTP client to go idle. The stub server issues SMS codes and sets review states, and the NIM
 * client's status shows whether the chat sign-in ran.
 */
package com.jalribex.limicampus.activity.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalribex.limicampus.AppHarness;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.MainActivity;
import com.jalribex.limicampus.activity.user.ModifyStudentInfoActivity;
import com.jalribex.limicampus.application.LiMiCampusApplication;
import com.jalribex.limicampus.http.OkHttpUtils;
import com.jalribex.limicampus.nim.IMUserManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Scanner;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppHarness {

    /**
     * Unlike CashTest.next it neither waits nor skips: the next started intent must exist and be
     * of this class, or the test fails.
     */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A main screen on its 我的 tab. */
    public static ActivityController<MainActivity> me() {
        // The controller is returned so callers can pause and resume the screen to refresh it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_user).performClick();
        waitFor(() -> true);
        return main;
    }

    /**
     * Types the phone, requests a code and waits until the stub server holds one for it.
     */
    public static void askCode(LoginActivity login, String phone) {
        type(login, R.id.tv_phone, phone);
        login.findViewById(R.id.btn_getcode).performClick();
        waitFor(() -> StubServer.smsCode(phone) != null);
    }

    /**
     * Signs in through the login screen with the stub's code and waits until that screen finishes.
     */
    public static void login(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        askCode(login, phone);
        type(login, R.id.tv_logincode, StubServer.smsCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
    }

    /**
     * Also asserts that the screen started after sign-in is of class then, and returns it built.
     */
    public static <T extends Activity> T login(String phone, Class<T> then) {
        login(phone);
        return next(then);
    }

    /**
     * Accepts the newest alert dialog.
     */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** Waits until every request the app has sent is answered (the server has read what it asks). */
    public static void answered() throws ReflectiveOperationException {
        // Reads OkHttpUtils' client field by reflection; get(null) works because the field is
        // static.
        Field client = OkHttpUtils.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
        // Done once no call is running or queued in that client's dispatcher.
        waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
    }

    /**
     * Signs out, checks the cleared session, views the agreement, then signs back in and sees the
     * profile restored.
     */
    @Test
    public void signsOutAndInWithSmsCode() throws Exception {
        String phone = "13500000001";
        signInNewVerifiedUser(phone, "周杰", "1");
        ActivityController<MainActivity> controller = me();
        MainActivity main = controller.get();
        assertEquals("退出登录", text(main, R.id.btn_logout));
        main.findViewById(R.id.btn_logout).performClick();
        confirm();
        // Signing out clears the login flag, empties the user id and logs out of the NIM client.
        assertEquals(false, LiMiCampusApplication.isLogin());
        assertEquals("", LiMiCampusApplication.getUserId_2());
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
        // Sign-out opens the login screen; closing it leaves the user signed out.
        next(LoginActivity.class).findViewById(R.id.btn_close).performClick();
        // Resuming refreshes the tab, so the button shows the sign-in label instead.
        controller.pause().resume();
        assertEquals("立即登录", text(main, R.id.btn_logout));
        main.findViewById(R.id.btn_logout).performClick();
        LoginActivity login = next(LoginActivity.class);

        login.findViewById(R.id.btn_agreement).performClick();
        AgreementActivity agreement = next(AgreementActivity.class);
        String page = shadowOf(agreement.webview).getLastLoadedUrl();
        assertEquals("file:///android_asset/agreements.html", page);
        try (InputStream in = agreement.getAssets().open(page.substring("file:///android_asset/".length()))) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<title>用户协议</title>"));
        }
        askCode(login, phone);
        type(login, R.id.tv_logincode, StubServer.smsCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        MainActivity home = next(MainActivity.class);
        // The NIM sign-in completes after the main screen opens, so the test waits for it.
        waitFor(() -> NIMClient.getStatus() == StatusCode.LOGINED);
        home.findViewById(R.id.tab_user).performClick();
        waitFor(() -> "周杰".equals(text(home, R.id.user_name)));
        assertEquals("已认证", text(home, R.id.tv_ischecked));
    }

    /**
     * Rejects malformed phones and codes locally and a wrong code through the server, leaving the
     * user signed out.
     */
    @Test
    public void refusesBadPhoneAndWrongCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ten digits and a number containing a letter are both refused before any code is
        // requested.
        for (String phone : new String[]{"1350000000", "135000000a1"}) {
            type(login, R.id.tv_phone, phone);
            login.findViewById(R.id.btn_getcode).performClick();
            assertEquals("手机号格式有误", text(login, R.id.tv_error));
        }
        askCode(login, "13500000002");
        String code = StubServer.smsCode("13500000002");
        // A code containing a letter fails the format check without a request.
        type(login, R.id.tv_logincode, "12a4");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("验证码格式有误", text(login, R.id.tv_error));
        // Picks a well-formed code that is sure to differ from the real one.
        type(login, R.id.tv_logincode, code.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.btn_login).performClick();
        // The wrong-code message comes from the server reply, so the test waits for it.
        waitFor(() -> "验证码错误".equals(text(login, R.id.tv_error)));
        assertEquals(false, login.isFinishing());
        assertEquals(false, LiMiCampusApplication.isLogin());
    }

    /**
     * Routes a user without a profile through name and school input, then checks how review states
     * change the user tab and its check button.
     */
    @Test
    public void routesByProfileAndReviewState() throws ReflectiveOperationException {
        String phone = "13500000004";
        InputNameActivity name = login(phone, InputNameActivity.class);
        type(name, R.id.tv_name, "赵敏");
        name.findViewById(R.id.btn_next).performClick();
        waitFor(name::isFinishing);
        // Backing out of the school step goes to the main screen, whose tab then shows the
        // unverified label.
        next(InputStudentInfoActivity.class).findViewById(R.id.title_left_tv).performClick();
        MainActivity main = next(MainActivity.class);
        main.findViewById(R.id.tab_user).performClick();
        waitFor(() -> "未认证".equals(text(main, R.id.tv_ischecked)));
        main.findViewById(R.id.check).performClick();
        next(ModifyStudentInfoActivity.class);
        // Signing in again without school info returns to the school input screen.
        login(phone, InputStudentInfoActivity.class);

        String checked = "13500000005";
        IMUserManager.logout();
        signInNewVerifiedUser(checked, "孙丽", "0");
        waitFor(() -> NIMClient.getStatus() == StatusCode.LOGINED);
        // For state 1 the label reads verified and the NIM sign-in follows; for state 3 the label
        // reads failed.
        for (int state : new int[]{1, 3}) {
            IMUserManager.logout();
            StubServer.review(checked, state);
            login(checked);
            // The NIM client is still signed out right after the login screen finishes.
            assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
            MainActivity home = next(MainActivity.class);
            home.findViewById(R.id.tab_user).performClick();
            waitFor(() -> state == 1 ? "已认证".equals(text(home, R.id.tv_ischecked)) && NIMClient.getStatus() == StatusCode.LOGINED
                    : "认证失败".equals(text(home, R.id.tv_ischecked)));
        }
        ActivityController<MainActivity> controller = me();
        MainActivity home = controller.get();
        waitFor(() -> "认证失败".equals(text(home, R.id.tv_ischecked)));
        // Letting earlier requests finish first keeps them from reading the review state set next.
        answered();
        StubServer.review(checked, 1);
        controller.pause().resume();
        // After the change and a resume the label reads 认证中, and the check button opens the
        // checking screen.
        waitFor(() -> "认证中".equals(text(home, R.id.tv_ischecked)));
        home.findViewById(R.id.check).performClick();
        next(CheckingActivity.class);
    }
}

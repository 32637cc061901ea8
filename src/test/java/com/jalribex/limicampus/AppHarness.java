package com.jalribex.limicampus;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalribex.limicampus.activity.login.LoginActivity;
import com.jalribex.limicampus.http.OkHttpUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as it starts (the real Application from the manifest), against the
 * stub server, which is started in-process on a free loopback port before the app's first request.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    @BeforeClass
    public static void startServer() {
        System.setProperty("limicampus.server", StubServer.start());
        System.setProperty("limicampus.upload", StubServer.uploadHost());
    }

    /**
     * Lets the app's requests still in flight answer within the test that made them, so that no
     * answer reaches the main looper while the next test's application is being set up.
     */
    @After
    public void settleRequests() throws Exception {
        Field client = OkHttpUtils.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) client.get(null)).dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds: the app's requests answer on other threads
     * and reach it through the main looper.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /**
     * Signs in through the login screen as a user does: phone, 获取验证码, the code the server
     * printed, 登录. Returns once the login screen has finished.
     */
    public static void signIn(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.tv_phone)).setText(phone);
        login.findViewById(R.id.btn_getcode).performClick();
        waitFor(() -> StubServer.smsCode(phone) != null);
        ((EditText) login.findViewById(R.id.tv_logincode)).setText(StubServer.smsCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
    }

    /**
     * Makes a new user who has done the sign-up steps (name, gender, school) and passed review,
     * through the server's own addresses, then signs in as that user.
     */
    public static void signInNewVerifiedUser(String phone, String name, String sex) {
        try {
            String api = StubServer.start() + "/apps/";
            post(api + "Sms/startSendSms", "phone", phone);
            JsonNode data = JSON.readTree(post(api + "User/login", "phone", phone, "code",
                    StubServer.smsCode(phone))).get("data");
            String id = data.get("id").asText();
            String token = data.get("token").asText();
            post(api + "User/perfectUserBasicInfo", "id", id, "token", token, "true_name", name, "sex", sex);
            post(api + "user/perfectUserInfo", "id", id, "token", token, "college", "1", "school", "101",
                    "grade", "5");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        signIn(phone);
    }

    private static final ObjectMapper JSON = new ObjectMapper();

    private static String post(String url, String... keyValues) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /**
     * The texts shown under root, in layout order.
     */
    public static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}

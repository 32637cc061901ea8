/*
 * Checks how DataProvider screens server answers by code and data before its callback sees them,
 * for both GET and form POST, using a MockWebServer. answer queues one body, sends one request and
 * waits until onError or onComplete stores a non-null result. nextStarted then reports which
 * screen, if any, that answer opened. setUp starts the server and MainActivity and drains every
 * activity the main screen started, so each test sees only the starts caused by its own requests.
 */
package com.jalribex.limicampus.http;

import android.content.Intent;

import com.jalribex.limicampus.AppHarness;
import com.jalribex.limicampus.activity.MainActivity;
import com.jalribex.limicampus.activity.login.CheckingActivity;
import com.jalribex.limicampus.activity.login.LoginActivity;
import com.jalribex.limicampus.activity.user.ModifyStudentInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * DataProvider screens GET and form-POST answers before the caller sees them.
 */
public class DataProviderTest extends AppHarness {

    private MockWebServer server;
    /**
     * Holds either the boxed error code or the content. It is reset to null before each request so
     * the wait only sees the new answer.
     */
    private Object result;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // an activity is in front, as in the app
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> true);
        // Each call pops one started intent; the loop ends at the first null.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what the main screen itself started
        }
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Object answer(String body, boolean post) {
        // The default path is the login endpoint, which gets the general screening.
        return answer(body, post, "/index.php/apps/User/login");
    }

    /**
     * One queued body answers exactly one request.
     */
    private Object answer(String body, boolean post, String path) {
        server.enqueue(new MockResponse().setBody(body));
        result = null;
        HttpDataCallBack callBack = new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {
                result = errorCode;
            }

            @Override
            public void onComplete(Object content) {
                result = content;
            }
        };
        String url = server.url(path).toString();
        if (post) {
            new DataProvider().postProvider(url, new FormBody.Builder().add("a", "b").build(), callBack);
        } else {
            new DataProvider().getProvider(url, new Headers.Builder().build(), callBack);
        }
        waitFor(() -> result != null);
        return result;
    }

    private String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Gives the class name of the next started activity, or null when none is left.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void expiredLoginOpensLoginAndWithholdsTheAnswer() {
        // The same body is sent by GET and then by POST. Code 1000 must come back as
        // CODE_NO_PERMISSION and open LoginActivity both times.
        for (boolean post : new boolean[]{false, true}) {
            assertEquals(ErrorCode.CODE_NO_PERMISSION, answer("{\"code\":1000,\"data\":2}", post));
            assertEquals(LoginActivity.class.getName(), nextStarted());
        }
    }

    @Test
    public void myCenterAndImTokenKeepTheirAnswerOnExpiredLogin() {
        String body = "{\"code\":1000,\"data\":2}";
        // The mycenter and getToken paths are exceptions: the code-1000 body reaches the caller
        // unchanged and no screen opens.
        assertEquals(body, answer(body, true, "/index.php/apps/User/mycenter"));
        assertEquals(body, answer(body, true, "/index.php/apps/Im/getToken"));
        assertNull(nextStarted());
    }

    @Test
    public void uncheckedAndCheckingIdentityOpenTheirScreens() {
        // With code 0, data 0 opens ModifyStudentInfoActivity and data 1 opens CheckingActivity;
        // in both cases the caller gets CODE_NO_PERMISSION instead of the body.
        assertEquals(ErrorCode.CODE_NO_PERMISSION, answer("{\"code\":0,\"data\":0}", false));
        assertEquals(ModifyStudentInfoActivity.class.getName(), nextStarted());
        assertEquals(ErrorCode.CODE_NO_PERMISSION, answer("{\"code\":0,\"data\":1}", true));
        assertEquals(CheckingActivity.class.getName(), nextStarted());
    }

    @Test
    public void otherAnswersReachTheCaller() {
        String body = "{\"status\":\"Success\",\"code\":0,\"data\":{\"id\":\"1\"}}";
        assertEquals(body, answer(body, false));
        assertEquals(body, answer(body, true));
        // Code 0 with data 2 is outside the screened cases, so the body reaches the caller as
        // sent.
        assertEquals("{\"code\":0,\"data\":2}", answer("{\"code\":0,\"data\":2}", false));
        assertNull(nextStarted());
    }
}

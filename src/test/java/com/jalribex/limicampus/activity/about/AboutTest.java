/*
 * Opens the About screen the way a user does, from the user tab, and checks how the version check
 * answers for different update records on the stub server. serverUpdate reaches into the server's
 * live data with reflection, so edits to the returned node change what the server offers. The
 * forced-update test therefore restores the record in a finally block, because the first test
 * expects V1.1.0 to be offered without force.
 */
package com.jalribex.limicampus.activity.about;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalribex.limicampus.AppHarness;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends AppHarness {

    /**
     * Clicking "about" can follow other activity starts, so started intents are popped until the
     * one for AboutActivity comes up, and that intent is then used to build the screen.
     */
    private static AboutActivity openAbout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        main.findViewById(R.id.tab_user).performClick();
        main.findViewById(R.id.about).performClick();
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (!AboutActivity.class.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(AboutActivity.class, next).setup().get();
    }

    /**
     * Reads the most recent popup the shadow application saw, so a new popup replaces the earlier
     * one as the answer.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The version the stub server offers, from its data file. */
    private static ObjectNode serverUpdate() throws Exception {
        Field f = StubServer.class.getDeclaredField("campus");
        f.setAccessible(true);
        Object campus = f.get(null);
        Field data = campus.getClass().getDeclaredField("data");
        data.setAccessible(true);
        return (ObjectNode) ((JsonNode) data.get(campus)).get("update");
    }

    @Test
    public void aboutShowsVersionAndOffersTheNewerOne() {
        AboutActivity about = openAbout();
        assertEquals("1.0.0", text(about.getWindow().getDecorView(), R.id.tv_version));
        TextView update = about.findViewById(R.id.tv_update);
        // The update button's label changes only once the server's answer arrives, so the test
        // waits for it before looking for the popup.
        waitFor(() -> "立即更新".contentEquals(update.getText()));
        PopupWindow popup = popup();
        View content = popup.getContentView();
        assertTrue(popup.isShowing());
        assertEquals("版本升级 V1.1.0", text(content, R.id.tv_update_title));
        // The popup's title and notes come from the server's update record, with its lines joined
        // by newlines.
        assertEquals("新增周边游订单查询\n优化红包领取体验\n修复若干问题", text(content, R.id.tv_update_detail));

        update.performClick();
        // The download goes out as an ACTION_VIEW intent for the apk named after the offered
        // version.
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().endsWith("/download/limicampus-V1.1.0.apk"));
        content.findViewById(R.id.btn_cancle).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void forcedUpdateStaysAndCurrentVersionIsNotOffered() throws Exception {
        ObjectNode server = serverUpdate();
        try {
            // Setting version V2.0.0 with is_force 1 makes the server offer a forced update for
            // the next screen that asks.
            server.put("version", "V2.0.0").put("is_force", 1);
            AboutActivity about = openAbout();
            waitFor(() -> "立即更新".contentEquals(((TextView) about.findViewById(R.id.tv_update)).getText()));
            PopupWindow forced = popup();
            View content = forced.getContentView();
            // A forced update shows only the force button and hides the container that holds the
            // cancel choice.
            assertTrue(content.findViewById(R.id.btn_force).isShown());
            assertFalse(content.findViewById(R.id.btn_container).isShown());
            View window = content.getRootView();
            // A touch at y = -20 lands above the popup's window, which is an outside tap. Together
            // with the back key press and release, it must not dismiss a forced popup.
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, -20, 0));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(forced.isShowing());
            // Back still reaches the activity and finishes it, even though the popup stays up.
            assertTrue(about.isFinishing());

            server.put("version", "V1.0.0").put("is_force", 0);
            AboutActivity current = openAbout();
            // When the version is current, no change on screen can be waited for, so the test
            // waits 1.5 seconds of wall time for the check to finish.
            long end = System.currentTimeMillis() + 1500;
            waitFor(() -> System.currentTimeMillis() > end);
            assertEquals("已是最新版本", text(current.getWindow().getDecorView(), R.id.tv_update));
            // The latest popup is still the forced one, which shows that no new update popup was
            // opened for the current version.
            assertSame(forced, popup());
        } finally {
            server.put("version", "V1.1.0").put("is_force", 0);
        }
    }
}

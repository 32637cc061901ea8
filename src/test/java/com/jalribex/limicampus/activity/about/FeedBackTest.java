/*
 * Drives the feedback form end to end: an empty submit, picking two photos through the media
 * picker, then a full submit. It checks both the record the stub server stored and the image bytes
 * it serves back. Photos are written to the public pictures folder so the picker lists them. The
 * picker's result is handed back to the form by hand, and the server's stored feedback is read
 * with reflection from its private list.
 */
package com.jalribex.limicampus.activity.about;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.GridLayout;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dmcbig.mediapicker.PickerActivity;
import com.jalribex.limicampus.AppHarness;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedBackTest extends AppHarness {

    /**
     * Base64 image data that is written as both picked files and later compared byte for byte with
     * the uploaded copies.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    @Test
    public void feedbackWithPhotosIsStored() throws Exception {
        signInNewVerifiedUser("13100000001", "反馈人", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        main.findViewById(R.id.tab_user).performClick();
        main.findViewById(R.id.feedback).performClick();
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (!FeedBackActivity.class.getName().equals(next.getComponent().getClassName()));
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, next).setup().get();

        feedback.findViewById(R.id.btn_submit).performClick();
        // Submitting with no text must not send anything; it shows a toast instead.
        assertEquals("写点什么吧", ShadowToast.getTextOfLatestToast());

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Both file names begin with "i10", which is the prefix the picker loop below selects by.
        for (String name : new String[]{"i10a.png", "i10b.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(Base64.decode(PNG, Base64.DEFAULT));
            }
        }
        GridLayout grid = feedback.findViewById(R.id.photo_container);
        // Cell 0 of the grid is the add-photo cell. With no photos yet, the picker is asked for up
        // to 9.
        grid.getChildAt(0).findViewById(R.id.img).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivity();
        assertEquals(9, pick.getIntExtra("max_select_count", 0));
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pick).setup().get();
        // This walks the picker's layout by position: child 1 of its root is the file list and
        // child 2 is the confirm view, so a change to that layout breaks these casts.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(1);
        for (int i = 0; i < list.getCount(); i++) {
            // Selects each row whose item text starts with "i10", which selects exactly the two
            // files written above.
            if (String.valueOf(list.getItemAtPosition(i)).startsWith("i10")) {
                list.performItemClick(null, i, i);
            }
        }
        root.getChildAt(2).performClick();
        // Robolectric does not carry a finished activity's result back on its own, so the picker's
        // result code and intent are delivered to the form directly.
        shadowOf(feedback).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Two photo cells plus the add cell make 3 children. The add cell is now at index 2, and
        // it asks for 9 - 2 = 7 more.
        assertEquals(3, grid.getChildCount());
        grid.getChildAt(2).findViewById(R.id.img).performClick();
        assertEquals(7, shadowOf(feedback).getNextStartedActivity().getIntExtra("max_select_count", 0));

        feedback.findViewById(R.id.type3).performClick();
        ((EditText) feedback.findViewById(R.id.tv_detail)).setText("希望加夜间模式");
        ((EditText) feedback.findViewById(R.id.tv_phone)).setText("qq 10001");
        feedback.findViewById(R.id.btn_submit).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The feedback type from the third choice is stored as the string "3", and the contact
        // text is stored as typed.
        Map<String, Object> stored = stored("希望加夜间模式");
        assertEquals("3", stored.get("type"));
        assertEquals("qq 10001", stored.get("phone"));
        // The server stores the pictures as one comma-joined string of paths, so two uploads split
        // into two paths.
        String[] pics = ((String) stored.get("pic")).split(",");
        assertEquals(2, pics.length);
        // Picture paths are served from the host root, so "/index.php" is cut from the address
        // StubServer.start() returns.
        String host = StubServer.start().replace("/index.php", "");
        for (String pic : pics) {
            // Each path is an upload folder named with 8 digits, then digits, an underscore, 4
            // digits and .png.
            assertTrue(pic.matches("/uploads/user/images/\\d{8}/\\d+_\\d{4}\\.png"));
            try (Response file = new OkHttpClient().newCall(new Request.Builder().url(host + pic).build()).execute()) {
                assertArrayEquals(Base64.decode(PNG, Base64.DEFAULT), file.body().bytes());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> stored(String info) throws Exception {
        Field f = StubServer.class.getDeclaredField("campus");
        f.setAccessible(true);
        Object campus = f.get(null);
        Field fb = campus.getClass().getDeclaredField("feedback");
        fb.setAccessible(true);
        for (Map<String, Object> one : (List<Map<String, Object>>) fb.get(campus)) {
            if (info.equals(one.get("info"))) {
                return one;
            }
        }
        throw new AssertionError("not stored");
    }
}

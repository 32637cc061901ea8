/*
 * Covers publishing a moment from NewMomentActivity. Media files are written to external storage
 * before each test, the editor is opened from the home publish button, and media is chosen through
 * PickerActivity, whose result is handed back by hand. The posted moment is then looked up in the
 * home feed. request links openEditor, which starts the editor, to send, which passes the editor's
 * result back to main.
 */
package com.jalribex.limicampus.activity.moment;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.fasterxml.jackson.databind.JsonNode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.MainActivity;
import com.jalribex.limicampus.activity.VideoActivity;
import com.jalribex.limicampus.activity.cash.EditRedEnvelopActivity;
import com.jalribex.limicampus.view.MomentView;
import com.jalribex.limicampus.view.model.MomentItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewMomentTest extends MomentHarness {

    /**
     * Written as the image files and compared byte for byte with what the server serves for a
     * posted photo.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP438AAAAQBAYDFKhhdAAAAAElFTkSuQmCC");
    /**
     * Written as the video file and compared with the bytes served from the played video's path.
     */
    static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p'};

    MainActivity main;
    IntentForResult[] request = new IntentForResult[1];
    NewMomentActivity editor;

    @Before
    public void media() throws Exception {
        // Storage permissions come first so the picker may read the files written below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        write(Environment.DIRECTORY_DCIM, "a.png", PNG);
        write(Environment.DIRECTORY_DCIM, "b.png", PNG);
        write(Environment.DIRECTORY_MOVIES, "v.mp4", MP4);
    }

    private static void write(String dir, String name, byte[] bytes) throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(dir);
        // mkdirs creates the public folder when missing, because Files.write does not create
        // parent folders.
        folder.mkdirs();
        Files.write(new File(folder, name).toPath(), bytes);
    }

    private void openEditor(String text) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_publish).performClick();
        editor = next(main, NewMomentActivity.class, request);
        ((TextView) editor.findViewById(R.id.tv_detail)).setText(text);
    }

    /** The add tile, 照片 (negative) or 视频 (positive), then ticks the first files in the picker. */
    private Intent addMedia(int button, int count) {
        ViewGroup grid = editor.findViewById(R.id.photo_container);
        // The add tile is the grid's last child, after any media already added.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.img).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        waitFor(() -> true);
        IntentForResult[] pick = new IntentForResult[1];
        PickerActivity picker = next(editor, PickerActivity.class, pick);
        // The picker's layout is reached by child position: child 1 of its root is the file list
        // and child 2 confirms the selection.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView files = (ListView) root.getChildAt(1);
        for (int i = 0; i < count; i++) {
            files.performItemClick(files.getChildAt(i), i, i);
        }
        root.getChildAt(2).performClick();
        // Robolectric does not deliver the picker's result by itself, so back hands it to the
        // editor, which then fills the grid.
        back(editor, pick[0], picker);
        return pick[0].intent;
    }

    /** 发送, then the posted moment as the feed shows it. */
    private MomentView send(String text) {
        editor.findViewById(R.id.title_right_tv).performClick();
        // Posting finishes the editor, and its result must reach main before the feed is searched.
        waitFor(editor::isFinishing);
        back(main, request[0], editor);
        PullToRefreshListView[] lists = feed(main, text);
        MomentView row = row(lists[0], text);
        // The moment may land in either home list, so the skills list is tried first, then 动态.
        return row != null ? row : row(lists[1], text);
    }

    private static byte[] get(String url) throws Exception {
        try (Response rs = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return rs.body().bytes();
        }
    }

    @Test
    public void postsPhotosWithALabel() throws Exception {
        signInNewVerifiedUser("13600000120", "六二〇", "1");
        openEditor("两张照片");
        editor.findViewById(R.id.btn_tag).performClick();
        GridView labels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.label_container);
        // The label grid fills asynchronously; child 1 is the label asserted below, 吉他.
        waitFor(() -> labels.getChildCount() > 1);
        labels.getChildAt(1).performClick();
        assertEquals("吉他", ((TextView) editor.findViewById(R.id.tv_tag)).getText().toString());
        assertEquals(9, addMedia(BUTTON_NEGATIVE, 2).getIntExtra("max_select_count", 0));

        MomentItem posted = send("两张照片").getMomentItem();
        assertEquals("吉他", posted.getSkill());
        assertEquals(2, posted.getPhotolist().size());
        // The second photo's URL must serve exactly the PNG bytes written in media.
        assertArrayEquals(PNG, get(posted.getPhotolist().get(1)));
    }

    @Test
    public void backingOutOfThePickerKeepsTheAddTile() throws Exception {
        signInNewVerifiedUser("13600000123", "六二三", "1");
        openEditor("");
        ViewGroup grid = editor.findViewById(R.id.photo_container);
        for (int button : new int[]{BUTTON_POSITIVE, BUTTON_NEGATIVE}) {
            // With an empty editor the add tile is the only child, at index 0; both the video
            // branch and the photo branch are tried.
            grid.getChildAt(0).findViewById(R.id.img).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            waitFor(() -> true);
            IntentForResult[] pick = new IntentForResult[1];
            next(editor, PickerActivity.class, pick);
            // the picker's back button hands back an empty selection
            shadowOf(editor).receiveResult(pick[0].intent, 19901026,
                    new Intent().putParcelableArrayListExtra("select_result", new ArrayList<Media>()));
            // An empty selection must leave just the add tile.
            assertEquals(1, grid.getChildCount());
        }
    }

    private static double balance(String[] me) throws Exception {
        return api("User/mycash", me[0], me[1], me[2], me[3]).get("data").get("money").asDouble();
    }

    /** Attaches an envelope as EditRedEnvelopActivity returns it; returns the token. */
    private String attachEnvelope(String[] me, String money) throws Exception {
        // Creating the envelope on the server takes its money from the balance; its red_token is
        // what the editor posts with the moment.
        JsonNode data = api("Publish/sendRedpacket", me[0], me[1], me[2], me[3], "money", money, "num", "2",
                "type", "2", "password", "123456", "trade_no", "").get("data");
        editor.findViewById(R.id.btn_cash).performClick();
        IntentForResult edit;
        // Skips started activities until the EditRedEnvelopActivity request turns up.
        do {
            edit = shadowOf(editor).getNextStartedActivityForResult();
        } while (!edit.intent.getComponent().getClassName().equals(EditRedEnvelopActivity.class.getName()));
        // Delivers the amount and token as that activity's result would, without running it.
        shadowOf(editor).receiveResult(edit.intent, 1704, new Intent().putExtra("amount", money)
                .putExtra("redToken", data.get("red_token").asText()));
        assertEquals(money + "元", ((TextView) editor.findViewById(R.id.tv_cash)).getText().toString());
        return data.get("red_token").asText();
    }

    @Test
    public void videoWithAnEnvelopeAndCancellingRefunds() throws Exception {
        String phone = "13600000122";
        String[] me = user(phone, "1", "1", "101");
        // 500 cents makes a balance of 5.00; after the 1.5 envelope, 3.5 remains.
        giveBalance(me[1], 500);
        api("Sms/startSendSms", "phone", phone);
        // Sets the payment password 123456 that sendRedpacket is given, using the SMS code the
        // stub server issued.
        api("user/paymentCodeaction", me[0], me[1], me[2], me[3], "password1", "123456", "password2", "123456",
                "code", StubServer.smsCode(phone));
        signIn(phone);

        openEditor("视频红包");
        assertEquals(102, addMedia(BUTTON_POSITIVE, 1).getIntExtra("select_mode", 0));
        String token = attachEnvelope(me, "1.5");
        MomentView row = send("视频红包");
        assertEquals(token, row.getMomentItem().getRedEnvelopToken());
        assertEquals(View.VISIBLE, row.findViewById(R.id.hongbao).getVisibility());
        assertEquals(3.5, balance(me), 0.001);
        // Tapping the video starts VideoActivity with a path whose bytes must match MP4.
        row.findViewById(R.id.img_video).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertArrayEquals(MP4, get(play.getStringExtra("path")));
        Robolectric.buildActivity(VideoActivity.class, play).setup();

        openEditor("不发了");
        attachEnvelope(me, "1.0");
        // A second envelope of 1.0 lowers the balance to 2.5 before anything is sent.
        assertEquals(2.5, balance(me), 0.001);
        editor.findViewById(R.id.title_left_tv).performClick();
        // Confirming the exit finishes the editor with RESULT_CANCELED, and the 1.0 is refunded,
        // bringing the balance back to 3.5.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        waitFor(editor::isFinishing);
        assertEquals(NewMomentActivity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertEquals(3.5, balance(me), 0.001);
    }

    /** Deposits stay unpaid here, so the balance to pay from is set on the stand-in server. */
    private static void giveBalance(String userId, long cents) throws Exception {
        // Reflection follows StubServer's static campus field to its users map, keyed by user id,
        // and sets that user's cents field directly.
        Field f = StubServer.class.getDeclaredField("campus");
        f.setAccessible(true);
        Object campus = f.get(null);
        f = campus.getClass().getDeclaredField("users");
        f.setAccessible(true);
        Object user = ((Map<?, ?>) f.get(campus)).get(userId);
        f = user.getClass().getDeclaredField("cents");
        f.setAccessible(true);
        f.setLong(user, cents);
    }
}

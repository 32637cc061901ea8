/*
 * Robolectric tests of sign-up: a new user uploads a portrait, enters name and gender, picks
 * school, major and grade and submits for review; a second test checks that the college chooser
 * groups names by initial letter and has a touch index. portrait fakes the album pick and the
 * UCrop crop by inserting a MediaStore row, writing a small PNG to its file and returning both
 * results by hand. choose starts a chooser from a button, picks a row by its label and returns the
 * chooser's result to the caller.
 */
package com.jalribex.limicampus.activity.login;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalribex.limicampus.AppHarness;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.MainActivity;
import com.jalribex.limicampus.activity.choose.ChooseCollegeActivity;
import com.jalribex.limicampus.activity.choose.ChooseGradeActivity;
import com.jalribex.limicampus.activity.choose.ChooseMajorActivity;
import com.jalribex.limicampus.nim.IMUserManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static com.jalribex.limicampus.activity.login.SignInTest.login;
import static com.jalribex.limicampus.activity.login.SignInTest.next;
import static com.jalribex.limicampus.activity.login.SignInTest.text;
import static com.jalribex.limicampus.activity.login.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends AppHarness {

    /** Picks a new album picture with the button and crops it; the upload then runs. */
    public static void portrait(Activity a, int button) throws Exception {
        // Granted before the click so that the next started-for-result intent is the album pick
        // the code reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(button).performClick();
        ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "me.png");
        // The inserted row's DATA column gives the file path; an 8×8 PNG is written there so the
        // picked image exists on disk.
        Uri picked = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor c = a.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            file = new File(c.getString(0));
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the picked URI makes the screen start the crop, whose input must be that file.
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(file), crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The crop is faked by copying the picture to the requested output path and returning that
        // URI.
        Files.copy(file.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
    }

    /** Opens the chooser the button starts and picks the row named name. */
    public static void choose(Activity a, int button, Class<? extends Activity> type, String name) {
        a.findViewById(button).performClick();
        // The chooser must be the class asked for.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(type, started.intent).setup().get();
        ListView list = chooser.findViewById(R.id.l1);
        // Rows arrive asynchronously, so the list must be non-empty before the scan.
        waitFor(() -> list.getCount() > 0);
        int i = 0;
        // Scans rows by their t2 label; name must be present, or the scan runs past the last row.
        while (!name.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.t2)).getText())) {
            i++;
        }
        // Clicks position i with no view and id i, then passes the chooser's result code and
        // intent back to the caller.
        list.performItemClick(null, i, i);
        shadowOf(a).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void newUserFillsNameAndSchoolToReview() throws Exception {
        IMUserManager.logout();
        InputNameActivity name = login("13500000011", InputNameActivity.class);
        portrait(name, R.id.img_portrait);
        // The portrait upload runs after the crop result and reports back with a toast.
        waitFor(() -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));
        type(name, R.id.tv_name, "张伟");
        name.findViewById(R.id.btn_boy).performClick();
        name.findViewById(R.id.btn_next).performClick();
        waitFor(name::isFinishing);

        InputStudentInfoActivity school = next(InputStudentInfoActivity.class);
        school.findViewById(R.id.sel_major).performClick();
        // Choosing a major needs a school first.
        assertEquals("请先选择学校!", ShadowToast.getTextOfLatestToast());
        choose(school, R.id.sel_school, ChooseCollegeActivity.class, "西南交通大学");
        choose(school, R.id.sel_major, ChooseMajorActivity.class, "土木工程");
        choose(school, R.id.sel_school, ChooseCollegeActivity.class, "四川大学");
        // Changing the school clears the chosen major.
        assertEquals("", text(school, R.id.tv_major));
        choose(school, R.id.sel_grade, ChooseGradeActivity.class, "2019级");
        school.findViewById(R.id.title_right_tv).performClick();
        // Submitting without a major is refused.
        assertEquals("请完善信息再提交", ShadowToast.getTextOfLatestToast());
        choose(school, R.id.sel_major, ChooseMajorActivity.class, "汉语言文学");
        school.findViewById(R.id.title_right_tv).performClick();
        waitFor(school::isFinishing);

        next(CheckingActivity.class).findViewById(R.id.btn_back_home).performClick();
        MainActivity main = next(MainActivity.class);
        main.findViewById(R.id.tab_user).performClick();
        waitFor(() -> NIMClient.getStatus() == StatusCode.LOGINED);
        // The tab shows school and major joined by " | ".
        assertEquals("四川大学 | 汉语言文学", text(main, R.id.user_school));
        main.findViewById(R.id.check).performClick();
        // The check button now opens the pass screen.
        next(CheckPassActivity.class);
    }

    /**
     * Checks that the four colleges are sorted and headed by pinyin initial and that touching the
     * index bar selects the first row of a letter.
     */
    @Test
    public void collegeIndexGroupsByPinyinAndJumps() {
        ChooseCollegeActivity choose = Robolectric.buildActivity(ChooseCollegeActivity.class).setup().get();
        ListView list = choose.findViewById(R.id.l1);
        waitFor(() -> list.getCount() == 4);
        StringBuilder rows = new StringBuilder();
        // Each row contributes its initial when the header is visible, otherwise "-", then its
        // name; the second X college shows "-" because it belongs to the group above it.
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView letter = row.findViewById(R.id.t1);
            rows.append(letter.getVisibility() == View.VISIBLE ? letter.getText() : "-")
                    .append(((TextView) row.findViewById(R.id.t2)).getText()).append(' ');
        }
        assertEquals("D电子科技大学 S四川大学 X西南交通大学 -西南财经大学 ", rows.toString());
        View bar = choose.findViewById(R.id.s1);
        // The bar is drawn once onto a bitmap of its own size before it receives touches.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // The bar's height splits into 27 equal slots; a touch at slot × (k + 0.5) hits the middle
        // of slot k.
        int slot = bar.getHeight() / 27;
        // Slot 24 selects row 2, the X group, slot 1 leaves row 2 selected, and slot 19 selects
        // row 1, the S group.
        for (int[] letterRow : new int[][]{{24, 2}, {1, 2}, {19, 1}}) {
            long t = SystemClock.uptimeMillis();
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, slot * (letterRow[0] + 0.5f), 0));
            assertEquals(letterRow[1], list.getSelectedItemPosition());
        }
    }
}

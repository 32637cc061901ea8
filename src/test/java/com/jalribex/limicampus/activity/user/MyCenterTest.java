/*
 * Tests the signed-in user's center on the main screen: the profile values it shows, edits made in
 * the user detail screen, and a new student-info submission after a failed review. Two further
 * tests cover a detail screen that fails to load and portrait uploads that fail. Most steps use
 * helpers imported from the sign-in and sign-up tests. The center reads changes only after the
 * controller is paused and resumed.
 */
package com.jalribex.limicampus.activity.user;

import android.app.ProgressDialog;
import android.widget.ImageView;

import com.jalribex.limicampus.AppHarness;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.MainActivity;
import com.jalribex.limicampus.activity.choose.ChooseCollegeActivity;
import com.jalribex.limicampus.activity.choose.ChooseMajorActivity;
import com.jalribex.limicampus.activity.login.CheckingActivity;
import com.jalribex.limicampus.activity.login.LoginActivity;
import com.jalribex.limicampus.application.LiMiCampusApplication;
import com.jalribex.limicampus.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.jalribex.limicampus.activity.login.SignInTest.confirm;
import static com.jalribex.limicampus.activity.login.SignInTest.me;
import static com.jalribex.limicampus.activity.login.SignInTest.next;
import static com.jalribex.limicampus.activity.login.SignInTest.text;
import static com.jalribex.limicampus.activity.login.SignInTest.type;
import static com.jalribex.limicampus.activity.login.SignUpTest.choose;
import static com.jalribex.limicampus.activity.login.SignUpTest.portrait;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyCenterTest extends AppHarness {

    /**
     * Gives the drawable resource the gender icon was created from, as recorded by Robolectric's
     * shadow.
     */
    private static int genderIcon(MainActivity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.user_gender)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsCenterAndSavesEdits() throws Exception {
        String phone = "13500000021";
        signInNewVerifiedUser(phone, "刘洋", "1");
        ActivityController<MainActivity> controller = me();
        MainActivity main = controller.get();
        waitFor(() -> "刘洋".equals(text(main, R.id.user_name)));
        assertEquals("四川大学 | 计算机科学与技术", text(main, R.id.user_school));
        assertEquals("￥0.00", text(main, R.id.tv_cash));
        assertEquals("0", text(main, R.id.tv_news));
        // A user signed in with "1" as the third argument shows the boy icon here and 男 in the
        // detail screen.
        assertEquals(R.drawable.xb_ic_boy, genderIcon(main));

        main.findViewById(R.id.btn_user_detail).performClick();
        // The detail screen is started for a result, so its intent is kept to hand the result back
        // later.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, started.intent).setup().get();
        waitFor(() -> "男".equals(text(detail, R.id.tv_gender)));
        assertEquals("2019级", text(detail, R.id.tv_grade));
        portrait(detail, R.id.user_photo);
        waitFor(() -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));
        type(detail, R.id.tv_name, "刘阳");
        detail.findViewById(R.id.user_gender).performClick();
        // Confirming the gender dialog switches the gender, shown later by the girl icon.
        confirm();
        detail.findViewById(R.id.title_bar_back).performClick();
        waitFor(detail::isFinishing);
        // The result is delivered by hand, and the center only shows the new name and icon after
        // pause and resume.
        shadowOf(main).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        controller.pause().resume();
        waitFor(() -> "刘阳".equals(text(main, R.id.user_name)));
        assertEquals(R.drawable.xb_ic_girl, genderIcon(main));

        // With review state 3 the center shows 认证失败 for this phone.
        StubServer.review(phone, 3);
        controller.pause().resume();
        waitFor(() -> "认证失败".equals(text(main, R.id.tv_ischecked)));
        main.findViewById(R.id.check).performClick();
        ModifyStudentInfoActivity modify = next(ModifyStudentInfoActivity.class);
        waitFor(() -> "计算机科学与技术".equals(text(modify, R.id.tv_major)));
        assertEquals("刘阳", text(modify, R.id.tv_name));
        assertEquals("女", text(modify, R.id.tv_gender));
        choose(modify, R.id.sel_school, ChooseCollegeActivity.class, "电子科技大学");
        // Choosing a new school clears the chosen major.
        assertEquals("", text(modify, R.id.tv_major));
        choose(modify, R.id.sel_major, ChooseMajorActivity.class, "软件工程");
        modify.findViewById(R.id.title_right_tv).performClick();
        // The started intent is checked with peek so that next can still take it from the queue.
        waitFor(() -> CheckingActivity.class.getName().equals(
                shadowOf(modify).peekNextStartedActivity().getComponent().getClassName()));
        next(CheckingActivity.class);
        controller.pause().resume();
        waitFor(() -> "电子科技大学 | 软件工程".equals(text(main, R.id.user_school)));
        assertEquals("已认证", text(main, R.id.tv_ischecked));
    }

    @Test
    public void detailLeavesWhenItCannotLoad() {
        signInNewVerifiedUser("13500000023", "孙丽", "0");
        // The detail screen closes itself when its info request gets a 500.
        StubServer.refuse("User/infolist", 500);
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        waitFor(detail::isFinishing);
    }

    @Test
    public void portraitUploadEndsWhenSessionExpired() throws Exception {
        signInNewVerifiedUser("13500000022", "吴磊", "1");
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        waitFor(() -> "吴磊".equals(text(detail, R.id.tv_name)));
        // the server refuses the upload token: the upload ends
        StubServer.refuse("Qiniuyun/getUploadToken", 200);
        portrait(detail, R.id.user_photo);
        // The newest dialog is the upload's progress dialog; it closing marks the end of the
        // refused upload.
        ProgressDialog refused = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !refused.isShowing());
        // The stored token for the current user is overwritten, so the next upload runs with a
        // session that is no longer valid.
        AppUtils.writeUserIdToken(LiMiCampusApplication.getUserId_2(), "expired");
        portrait(detail, R.id.user_photo);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // The expired session ends with the login screen started.
        next(LoginActivity.class);
    }
}

/*
 * Abstract base for the app's activities: onCreate sets the layout from getContentView, pans the
 * window for the soft keyboard, then calls initView, and resume, pause and touch events are also
 * passed to Bugtags. Subclasses navigate through helpers that start or finish an activity with a
 * slide animation chosen by CHANGE_MODE. They gate actions through the login and identity checks,
 * which open the needed screen and return false. Back presses go to exitActivity, and
 * autoScrollView keeps its scroll offset in one field shared by every listener it adds.
 */
package com.jalribex.limicampus.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.bugtags.library.Bugtags;
import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.login.CheckingActivity;
import com.jalribex.limicampus.activity.login.LoginActivity;
import com.jalribex.limicampus.activity.user.ModifyStudentInfoActivity;
import com.jalribex.limicampus.application.LiMiCampusApplication;
import com.jalribex.limicampus.util.CacheUtils;
import com.jalribex.limicampus.util.PhoneUtils;
import com.jalribex.limicampus.view.TitleBar;

public abstract class BaseActivity extends AppCompatActivity {

    // 跳到大学选择界面
    public static final int REQUEST_COLLEGE = 1701;

    // 跳到专业选择界面
    public static final int REQUEST_MAJOR = 1702;

    // 跳到年级选择界面
    public static final int REQUEST_GRADE = 1703;

    // 跳到金额输入界面
    public static final int REQUEST_CASH_AMOUNT = 1704;

    /**
     * Request codes here run 1701 to 1711 with no repeats; keep any new one distinct so a
     * subclass's onActivityResult can tell which screen answered.
     */
    public static final int REQUEST_COMMENT_CHANGE = 1705;

    // 跳到提现界面
    public static final int REQUEST_WITHDRAW = 1706;

    // 用户信息刷新
    public static final int REQUEST_USER_INFO_REFRESH = 1707;

    // 跳到新发帖子界面
    public static final int REQUEST_NEW_MOMENT = 1708;

    // 跳到密码界面
    public static final int REQUEST_PASSWORD = 1709;

    // 跳到新建话题界面
    public static final int REQUEST_NEW_TOPIC = 1710;

    // 跳到GPS界面
    public static final int REQUEST_GPS = 1711;

    /**
     * 转场方式
     */
    public enum CHANGE_MODE {
        /**
         * Opening slides the new screen in from the right and the old one out to the left;
         * finishWithAnim reverses this.
         */
        LEFT_RIGHT,
        /**
         * Opening slides the new screen in from below; finishWithAnim uses the down and up
         * animations instead.
         */
        UP_DOWN
    }

    /**
     * 内容布局
     *
     * @return 布局文件资源
     */
    protected abstract int getContentView();

    /**
     * 初始化布局组件
     */
    protected abstract void initView();

    /**
     * 以特殊方式退出Activity
     */
    protected abstract void exitActivity();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView runs, or the views initView looks up would not
        // exist yet.
        setContentView(getContentView());
        // With pan mode the window is shifted rather than resized when the keyboard opens, which
        // is the case autoScrollView measures against.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Bugtags is notified after the framework call, and onPause mirrors this so the two hooks
        // stay paired.
        Bugtags.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(this);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is reported to Bugtags first; the result of normal dispatch is returned
        // unchanged.
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Activity内跳转
     *
     * @param targetActivity
     * @param mode
     */
    public void startWithAnim(Class<?> targetActivity, CHANGE_MODE mode) {
        Intent intent = new Intent(this, targetActivity);
        // The animation applies only because overridePendingTransition is called right after
        // startActivity; moving it elsewhere drops the custom slide.
        startActivity(intent);
        // There is no default branch: any other mode keeps the system transition, and a null mode
        // throws a NullPointerException at the switch.
        switch (mode) {
            case LEFT_RIGHT:
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case UP_DOWN:
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                break;
        }
    }

    /**
     * Activity间跳转
     *
     * @param intent
     * @param mode
     */
    public void startWithAnim(Intent intent, CHANGE_MODE mode) {
        startActivity(intent);
        switch (mode) {
            case LEFT_RIGHT:
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case UP_DOWN:
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                break;
        }
    }

    /**
     * Always uses the left-right slide; use the two-argument version for up-down.
     */
    public void startWithAnim(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Returns true only when the MIUI or Flyme helper reports success; Flyme is tried only if MIUI
     * fails. On Android M and above the light-status-bar flag is still set, yet false is returned
     * when neither helper succeeds.
     */
    public boolean setStatusTextColorDark(TitleBar titleBar) {
        boolean setStatusTextColor = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (!PhoneUtils.MIUISetStatusBarLightMode(getWindow(), true)
                && !PhoneUtils.FlymeSetStatusBarLightMode(getWindow(), true)) {
            if (titleBar != null) {
                // Fallback when no vendor helper worked: the title bar gets a fixed status bar
                // colour resource so its content stays readable.
                titleBar.setStatusBarColor(R.color.status_bar_light);
            }
            setStatusTextColor = false;
        }

        return setStatusTextColor;
    }


    /**
     * Returns true if a user is logged in; otherwise opens LoginActivity sliding up and returns
     * false, so callers should stop the guarded action.
     */
    public boolean hasUserLogined() {
        boolean hasUserLogined = false;
        if (!LiMiCampusApplication.isLogin()) {
            Intent intent = new Intent();
            intent.setClass(LiMiCampusApplication.getInstance(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startWithAnim(intent, CHANGE_MODE.UP_DOWN);

        } else {
            hasUserLogined = true;
        }

        return hasUserLogined;
    }


    /**
     * Runs the login check first, so a logged-out user is sent to login and false is returned. An
     * unchecked identity opens ModifyStudentInfoActivity and a pending one opens CheckingActivity,
     * both returning false; any other status returns true.
     */
    public boolean hasUserChecked() {
        boolean hasUserChecked = false;
        if (hasUserLogined()) {
            if (CacheUtils.getIdentity_status() == CacheUtils.IDENTITY_STATUS.unchecked) {
                Intent intent = new Intent();
                intent.setClass(LiMiCampusApplication.getInstance(), ModifyStudentInfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startWithAnim(intent, CHANGE_MODE.LEFT_RIGHT);
            } else if (CacheUtils.getIdentity_status() == CacheUtils.IDENTITY_STATUS.checking) {
                Intent intent = new Intent();
                intent.setClass(LiMiCampusApplication.getInstance(), CheckingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startWithAnim(intent, CHANGE_MODE.LEFT_RIGHT);
            } else {
                hasUserChecked = true;
            }
        }

        return hasUserChecked;
    }

    /**
     * Same as the title bar version but with no colour fallback; the caller must handle a false
     * result itself.
     */
    public boolean setStatusTextColorDark() {
        boolean setStatusTextColor = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (!PhoneUtils.MIUISetStatusBarLightMode(getWindow(), true)
                && !PhoneUtils.FlymeSetStatusBarLightMode(getWindow(), true)) {
            setStatusTextColor = false;
        }

        return setStatusTextColor;
    }

    /**
     * On Android M and above only the fullscreen flag is set, which clears the light-status-bar
     * flag. The vendor helpers are asked to turn light mode off, and false is returned when
     * neither succeeds.
     */
    public boolean setStatusTextColorLight() {
        boolean setStatusTextColor = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (!PhoneUtils.MIUISetStatusBarLightMode(getWindow(), false)
                && !PhoneUtils.FlymeSetStatusBarLightMode(getWindow(), false)) {
            setStatusTextColor = false;
        }

        return setStatusTextColor;
    }


    /**
     * 启动新的Activity,并要求其处理之后返回处理结果
     *
     * @param targetActivity
     * @param requestCode
     * @param mode
     */
    public void startForResultWithAnim(Class<?> targetActivity, int requestCode, CHANGE_MODE mode) {
        Intent intent = new Intent(this, targetActivity);
        // As with startActivity, the transition override must follow immediately; the mode switch
        // below has the same null and default behaviour.
        startActivityForResult(intent, requestCode);
        switch (mode) {
            case LEFT_RIGHT:
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case UP_DOWN:
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                break;
        }
    }


    public void startForResultWithAnim(Intent intent, int requestCode, CHANGE_MODE mode) {
        // Same as the Class version but keeps the caller's intent, so its extras and flags reach
        // the target.
        startActivityForResult(intent, requestCode);
        switch (mode) {
            case LEFT_RIGHT:
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case UP_DOWN:
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so exitActivity must finish the activity itself or
        // back does nothing.
        exitActivity();
    }


    /**
     * Running total scrolled by autoScrollView; it is reset to 0 only when the keyboard is judged
     * hidden.
     */
    private int scrollToPosition = 0;

    /**
     * Each call adds another global layout listener to root, and all of them read and write the
     * same scrollToPosition.
     */
    public void autoScrollView(final View root, final View scrollToView) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Rect rect = new Rect();
                //获取root在窗体的可视区域
                root.getWindowVisibleDisplayFrame(rect);
                //获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
                //若不可视区域高度大于150，则键盘显示
                if (rootInvisibleHeight > 150) {
                    int[] location = new int[2];
                    //获取scrollToView在窗体的坐标
                    scrollToView.getLocationInWindow(location);
                    //计算root滚动高度，使scrollToView在可见区域的底部
                    int scrollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
                    // The value adds up because scrolling moves the view. After a first pass of
                    // +100, the next layout sees top 900, so 900 + 200 - 1100 = 0, and the offset
                    // stays at 100 instead of growing.
                    scrollToPosition += scrollHeight;

                } else {
                    //键盘隐藏
                    scrollToPosition = 0;
                }
                // Applied on every layout pass, including the hidden case, which scrolls root back
                // to 0.
                root.scrollTo(0, scrollToPosition);
            }
        });
    }


    /**
     * finish comes first, then the reverse animations, so the closing screen leaves the way it
     * entered.
     */
    public void finishWithAnim(CHANGE_MODE mode) {
        finish();
        switch (mode) {
            case LEFT_RIGHT:
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case UP_DOWN:
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                break;
        }
    }


}

package com.jalribex.limicampus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.moment.NewMomentActivity;
import com.jalribex.limicampus.fragment.FragmentAround;
import com.jalribex.limicampus.fragment.FragmentHome;
import com.jalribex.limicampus.fragment.FragmentMessage;
import com.jalribex.limicampus.fragment.FragmentUser;
import com.jalribex.limicampus.view.model.MomentItem;

/**
 * The launcher: four tabs (首页, 周边, 消息, 我的) switched by hide/show, and the publish button.
 * The home header, the home pager and the filter drawer sit in this layout, where FragmentHome
 * and SelectDrawer look them up; FragmentHome's own view sits in home_container over the
 * message button.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by LoginActivity after a sign-in. A new MainActivity loads its lists anyway and clears it;
     * an existing one reloads the home lists on its next resume.
     */
    public static boolean isNewLogin = false;

    private static final int TAB_HOME = 0;
    private static final String[] TAGS = {"home", "around", "message", "user"};

    Fragment[] fragments = new Fragment[4];
    TextView[] tabs = new TextView[4];
    int curTab = TAB_HOME;

    View homePanel;
    DrawerLayout selectDrawer;

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        homePanel = findViewById(R.id.home_panel);
        selectDrawer = (DrawerLayout) findViewById(R.id.select_drawer);

        tabs[0] = (TextView) findViewById(R.id.tab_home);
        tabs[1] = (TextView) findViewById(R.id.tab_around);
        tabs[2] = (TextView) findViewById(R.id.tab_message);
        tabs[3] = (TextView) findViewById(R.id.tab_user);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.btn_publish).setOnClickListener(this);
        isNewLogin = false;

        // All four are added once (or found again after a restore) and then only hidden and shown.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = fm.findFragmentByTag(TAGS[i]);
            if (fragments[i] == null) {
                fragments[i] = newTab(i);
                ft.add(i == TAB_HOME ? R.id.home_container : R.id.main_container, fragments[i], TAGS[i]);
            }
        }
        ft.commit();
        selectTab(TAB_HOME);
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 1:
                return new FragmentAround();
            case 2:
                return new FragmentMessage();
            case 3:
                return new FragmentUser();
            default:
                return new FragmentHome();
        }
    }

    /**
     * Shows the tab at index and hides the others; the home header and pager show with the home tab
     * only, and the filter drawer opens only there.
     */
    public void selectTab(int index) {
        curTab = index;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                ft.show(fragments[i]);
            } else {
                ft.hide(fragments[i]);
            }
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.app_main_theme : R.color.app_text));
        }
        ft.commit();
        homePanel.setVisibility(index == TAB_HOME ? View.VISIBLE : View.GONE);
        selectDrawer.setDrawerLockMode(index == TAB_HOME
                ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh sign-in reloads the home lists for the new user.
        if (isNewLogin) {
            isNewLogin = false;
            selectTab(TAB_HOME);
            FragmentHome fragmentHome = (FragmentHome) fragments[TAB_HOME];
            fragmentHome.resetSkillPage();
            fragmentHome.resetActionPage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_home:
                selectTab(0);
                break;
            case R.id.tab_around:
                selectTab(1);
                break;
            case R.id.tab_message:
                selectTab(2);
                break;
            case R.id.tab_user:
                selectTab(3);
                break;
            case R.id.btn_publish:
                if (hasUserChecked()) {
                    startForResultWithAnim(NewMomentActivity.class, REQUEST_NEW_MOMENT, CHANGE_MODE.UP_DOWN);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentHome fragmentHome = (FragmentHome) fragments[TAB_HOME];
        switch (requestCode) {
            // A moment opened from the home lists comes back under "REQUEST_COMMENT_CHANGE".
            case REQUEST_COMMENT_CHANGE:
                if (data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        fragmentHome.refreshMomentItem((MomentItem) b.getSerializable("REQUEST_COMMENT_CHANGE"));
                    }
                }
                break;
            case REQUEST_NEW_MOMENT:
                if (resultCode == RESULT_OK) {
                    selectTab(TAB_HOME);
                    fragmentHome.onNewMomentRefreshList();
                }
                break;
        }
    }

    @Override
    protected void exitActivity() {
        finish();
    }
}

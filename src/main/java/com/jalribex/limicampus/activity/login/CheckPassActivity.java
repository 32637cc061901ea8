/*
 * Shows the result screen of student verification, which has two ways out. The title bar's back
 * action and the back-home button both finish this screen with the left-right animation, so the
 * user returns to the activity that opened it.
 */
package com.jalribex.limicampus.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.view.TitleBar;

/**
 * 认证通过界面
 */

public class CheckPassActivity extends BaseActivity implements View.OnClickListener{
    TextView btn_back_home;
    TitleBar titleBar;

    @Override
    protected void initView() {
        btn_back_home = (TextView) findViewById(R.id.btn_back_home);
        btn_back_home.setOnClickListener(this);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.show("back","学生认证",null);
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onLeft() {
                exitActivity();
            }

            @Override
            public void onRight() {

            }
        });

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_check_pass;
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back_home:
                // This finishes this screen rather than starting MainActivity, so the user lands
                // on whatever activity lies beneath it.
                finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
                break;
        }
    }
}

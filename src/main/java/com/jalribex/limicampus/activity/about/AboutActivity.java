/*
 * Shows the app's version name and, from onCreate, asks AppUtils.checkUpdate whether a newer
 * release exists. When the check reports an update, or one the user ignored, the update label
 * turns to the theme color and reads 立即更新, and the returned UpdateInfo is kept. Tapping the label
 * can then start an APK download from that info's update URL. A failed check only shows a toast,
 * and the title bar's back arrow closes the screen with a left-right animation.
 */
package com.jalribex.limicampus.activity.about;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.http.bean.update.UpdateInfo;
import com.jalribex.limicampus.util.AppUtils;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.view.TitleBar;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void initView() {
        btnUpdate = (LinearLayout)findViewById(R.id.update);

        tvUpdate = (TextView)findViewById(R.id.tv_update);
        // Starts in the hint color; the update callbacks switch it to the theme color once an
        // update is known.
        tvUpdate.setTextColor(getResources().getColor(R.color.app_text_hint));
        tvUpdate.setOnClickListener(this);

        tvVersion = (TextView)findViewById(R.id.tv_version);
        tvVersion.setText(AppUtils.getVersionName(this));

        titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.show("back","关于粒米",null);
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
        return R.layout.activity_about;
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The V prefix turns a version name such as 1.2.0 into V1.2.0. That form is passed to
        // checkUpdate and compared in onClick.
        curVersion = "V"+AppUtils.getVersionName(this);

        AppUtils.checkUpdate(curVersion, new AppUtils.OnCheckUpdate() {
            @Override
            public void onSuccess(boolean needUpdate, boolean isForce, UpdateInfo updateInfo) {
                if (needUpdate){
                    tvUpdate.setText("立即更新");
                    tvUpdate.setTextColor(getResources().getColor(R.color.app_main_theme));

                    mUpdateInfo = updateInfo;
                }
            }

            @Override
            public void onFailed(String msg) {
                DialogUtils.showShortToast(msg);
            }

            // An ignored update still arms the label the same way as a found one, so the user can
            // download it from here.
            @Override
            public void onIgnore(UpdateInfo updateInfo) {
                tvUpdate.setText("立即更新");
                tvUpdate.setTextColor(getResources().getColor(R.color.app_main_theme));

                mUpdateInfo = updateInfo;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_update:
                // Both conditions must hold: an UpdateInfo has arrived, and curVersion sorts
                // before latestVersion in plain String order. That order compares character by
                // character, so V1.10 sorts before V1.9.
                if (mUpdateInfo != null && curVersion.compareTo(latestVersion)<0) {
                    AppUtils.downloadAPK(this, mUpdateInfo.getUpdate_url());
                }
                break;
        }
    }

    LinearLayout btnUpdate;
    TextView tvUpdate;
    TextView tvVersion;
    String curVersion = "null";
    String latestVersion = "null";
    TitleBar titleBar;

    UpdateInfo mUpdateInfo =null;
}

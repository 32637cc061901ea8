/*
 * Collects college, major and grade for student verification, each picked on its own chooser
 * screen opened for a result. onActivityResult stores each chosen name and id, shows the name, and
 * mirrors both into the CacheUtils objects. The major chooser needs the college id, and picking a
 * new college clears the major. The title bar's right action checks that all three ids are set,
 * caches them, uploads them and, on a success reply, moves on to CheckingActivity. The left action
 * opens MainActivity instead.
 */
package com.jalribex.limicampus.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.activity.MainActivity;
import com.jalribex.limicampus.activity.choose.ChooseCollegeActivity;
import com.jalribex.limicampus.activity.choose.ChooseGradeActivity;
import com.jalribex.limicampus.activity.choose.ChooseMajorActivity;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.util.CacheUtils;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.view.TitleBar;

/**
 * 填写学生信息界面
 */

public class InputStudentInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * collegeID holds "0", the value onClick reads as no college chosen. majorID and gradeID stay
     * null until their chooser returns.
     */
    String college, major, grade, collegeID, majorID, gradeID;
    private RelativeLayout btnSelectSchool, btnSelectMajor, btnSelectGrade;
    private TextView txtSchool, txtMajor, txtGrade;
    private TitleBar titleBar;
    private RelativeLayout hint;
    private ImageView btnHideHint;

    public InputStudentInfoActivity() {
        // A missing college is still caught on submit: a major can only be picked once collegeID
        // is no longer "0", so until then majorID stays null.
        collegeID = "0";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // hint is also registered with this listener but has no case here, so tapping it does
            // nothing.
            case R.id.btn_hide_hint:
                hint.setVisibility(View.GONE);
                break;
            case R.id.sel_school:
                // The request codes must match the cases in onActivityResult.
                startForResultWithAnim(ChooseCollegeActivity.class, REQUEST_COLLEGE, CHANGE_MODE.LEFT_RIGHT);
                break;
            case R.id.sel_major:
                // Majors are listed per school, so the chooser receives the college id as the
                // "schoolId" extra.
                if ("0".equals(collegeID)) {
                    DialogUtils.showShortToast("请先选择学校!");
                } else {
                    intent = new Intent();
                    intent.putExtra("schoolId", collegeID);
                    intent.setClass(this,ChooseMajorActivity.class);
                    startForResultWithAnim(intent,REQUEST_MAJOR, CHANGE_MODE.LEFT_RIGHT);
                }
                break;
            case R.id.sel_grade:
                startForResultWithAnim(ChooseGradeActivity.class, REQUEST_GRADE, CHANGE_MODE.LEFT_RIGHT);
                break;
        }
    }

    @Override
    protected void initView() {
        hint = (RelativeLayout) findViewById(R.id.hint);
        hint.setOnClickListener(this);
        btnHideHint = (ImageView) findViewById(R.id.btn_hide_hint);
        btnHideHint.setOnClickListener(this);
        btnSelectSchool = (RelativeLayout) findViewById(R.id.sel_school);
        btnSelectSchool.setOnClickListener(this);
        btnSelectMajor = (RelativeLayout) findViewById(R.id.sel_major);
        btnSelectMajor.setOnClickListener(this);
        btnSelectGrade = (RelativeLayout) findViewById(R.id.sel_grade);
        btnSelectGrade.setOnClickListener(this);
        txtSchool = (TextView) findViewById(R.id.tv_school);
        txtMajor = (TextView) findViewById(R.id.tv_major);
        txtGrade = (TextView) findViewById(R.id.tv_grade);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.show("暂不","学生认证","提交");
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onLeft() {
                exitActivity();
            }

            @Override
            public void onRight() {
                // All three ids must be non-null. For example, with a college and grade picked but
                // no major, majorID is null and the upload is skipped.
                if (collegeID == null || majorID == null || gradeID == null) {
                    DialogUtils.showShortToast("请完善信息再提交");
                } else {
                    // The cache is written before the upload starts, so it holds these values
                    // whatever the reply.
                    CacheUtils.getCollege().setName(college);
                    CacheUtils.getCollege().setCoid(collegeID);
                    CacheUtils.getMajor().setName(major);
                    CacheUtils.getMajor().setScid(majorID);
                    CacheUtils.getMajor().setCollegeID(collegeID);
                    CacheUtils.getGrade().setName(grade);
                    CacheUtils.getGrade().setId(gradeID);
                    DataProviderCenter.getInstance().uploadSchoolInfo(collegeID, majorID, gradeID, new HttpDataCallBack() {
                        @Override
                        public void onError(int errorCode) {

                        }

                        @Override
                        public void onComplete(Object content) {
                            if (JsonUtils.isSuccess(content.toString())) {
                                // The waiting screen is started and this one is finished, so back
                                // does not return to the form.
                                startWithAnim(CheckingActivity.class, CHANGE_MODE.LEFT_RIGHT);
                                finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
                            }
                        }
                    });
                }
            }
        });

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_check_school;
    }

    @Override
    protected void exitActivity() {
        // Skipping opens MainActivity; this screen is not finished here.
        startWithAnim(MainActivity.class, CHANGE_MODE.LEFT_RIGHT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle b;
        // resultCode is never read, so any returned intent carrying the extras is accepted. Each
        // branch returns early on a missing intent, bundle or name, leaving earlier picks
        // unchanged.
        switch (requestCode) {
            case REQUEST_COLLEGE:
                if (data != null) {
                    b = data.getExtras();
                    if(null == b){
                        return;
                    }
                    college = b.getString("college");
                    if (college == null) {
                        return;
                    } else {
                        college = college.trim();
                    }
                    // A bundle without "collegeID" makes this null, which then blocks submission
                    // in onRight.
                    collegeID = b.getString("collegeID");
                    // The majors belong to a college, so a new college needs its major chosen again.
                    majorID = null;
                    // The label is cleared too, so it no longer shows a major from the old
                    // college.
                    txtMajor.setText("");
                    txtSchool.setText(college);
                    CacheUtils.getCollege().setCoid(collegeID);
                    CacheUtils.getCollege().setName(college);
                    // The cached major is tied to the new college straight away, matching the
                    // reset above.
                    CacheUtils.getMajor().setCollegeID(collegeID);
                }
                break;
            case REQUEST_MAJOR:
                if (data != null) {
                    b = data.getExtras();
                    if(null == b){
                        return;
                    }
                    major = b.getString("major");
                    if (major == null) {
                        return;
                    } else {
                        major = major.trim();
                    }
                    // A missing "majorID" extra leaves this null, so submission stays blocked even
                    // though the name is shown.
                    majorID = b.getString("majorID");
                    txtMajor.setText(major);
                    CacheUtils.getMajor().setScid(majorID);
                    CacheUtils.getMajor().setName(major);
                }
                break;
            case REQUEST_GRADE:
                if (data != null) {
                    b = data.getExtras();
                    if(null == b){
                        return;
                    }
                    grade = b.getString("grade");
                    if (grade == null) {
                        return;
                    } else {
                        grade = grade.trim();
                    }
                    // The grade id is stored as the chooser sent it; only the display name is
                    // trimmed.
                    gradeID = b.getString("gradeID");
                    txtGrade.setText(grade);
                    CacheUtils.getGrade().setId(gradeID);
                    CacheUtils.getGrade().setName(grade);
                }
                break;

        }
    }
}

/*
 * Lets the user fill in and submit a school identity (real name, gender, college, major, grade)
 * and replace their portrait. On creation it fetches the current school info, which fills the
 * fields, the cached user info and the three id fields. The college, major and grade pickers
 * report back through onActivityResult, which updates those ids and the cache. The title bar's
 * right action validates the form, submits it, and opens the checking screen once the server
 * accepts it. The portrait path runs album, then crop, then upload, with a permission request in
 * between when needed.
 */
package com.jalribex.limicampus.activity.user;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.activity.choose.ChooseCollegeActivity;
import com.jalribex.limicampus.activity.choose.ChooseGradeActivity;
import com.jalribex.limicampus.activity.choose.ChooseMajorActivity;
import com.jalribex.limicampus.activity.login.CheckingActivity;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.bean.user.UserSchoolInfoReturn;
import com.jalribex.limicampus.util.CacheUtils;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.ImageUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.util.StringUtils;
import com.jalribex.limicampus.view.TitleBar;
import com.yalantis.ucrop.UCrop;

public class ModifyStudentInfoActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout btnSelectName;
    private RelativeLayout btnSelectPortrait;
    private RelativeLayout btnSelectGender;
    private RelativeLayout btnSelectSchool;
    private RelativeLayout btnSelectMajor;
    private RelativeLayout btnSelectGrade;
    private RelativeLayout hint;


    ImageView btnHideHint;

    private EditText txtName;
    private TextView txtGender;
    private TextView txtSchool;
    private TextView txtMajor;
    private TextView txtGrade;

    private TitleBar titleBar;
    ImageView imgPortrait;

    /**
     * The name and id pairs below are filled from the server reply and from the pickers. The
     * submit action reads only the ids, so a null id means that part of the form is unfinished.
     */
    String college;
    String collegeID;
    String major;
    String majorID;
    String grade;
    String gradeID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reply writes into views that initView looks up, so those fields must exist before it
        // arrives.
        getUserInfoFromServer();
    }

    private void getUserInfoFromServer() {
        DataProviderCenter.getInstance().getSchoolInfo(new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onComplete(Object content) {
                // Only a "Success" status is parsed further; any other status toasts the server's
                // "msg" field.
                String st = JsonUtils.getValue(content.toString(), "status");
                if ("Success".equals(st)) {
                    UserSchoolInfoReturn info = JsonUtils.getObjectFromNode(content.toString(), "data", UserSchoolInfoReturn.class);
                    if (info == null) {
                        DialogUtils.showShortToast("身份认证信息获取失败");
                    } else {
                        // Each id is stored alongside its display name, so submitting without
                        // opening a picker resends the ids the server already holds.
                        college = info.getCollege().getName();
                        collegeID = info.getCollege().getCoid();
                        major = info.getSchool().getName();
                        majorID = info.getSchool().getScid();
                        grade = info.getGrade().getName();
                        gradeID = info.getGrade().getId();
                        CacheUtils.refreshUserInfo(info);
                        ImageUtils.showRoundPhoto(ModifyStudentInfoActivity.this, CacheUtils.getHead_pic(), R.drawable.touxiang, imgPortrait);
                        txtName.setText(info.getTrue_name());
                        txtGender.setText(info.getSex());
                        txtSchool.setText(college);
                        txtMajor.setText(major);
                        txtGrade.setText(grade);
                    }
                } else {
                    DialogUtils.showShortToast(JsonUtils.getValue(content.toString(), "msg"));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_hide_hint:
                hint.setVisibility(View.GONE);
                break;
            case R.id.sel_portrait://设置头像
                ImageUtils.openAlbumWithCheck(this);
                break;
            case R.id.sel_gender://设置性别
                DialogUtils.showDialog(this, "请选择您的性别：", "男", "女", new DialogUtils.DialogCallBack() {
                    @Override
                    public void onOk() {
                        // The gender label depends only on which dialog callback fires: onOk
                        // writes 女 and onCancel writes 男. Submit later maps that label to a code.
                        txtGender.setText("女");
                    }

                    @Override
                    public void onCancel() {
                        txtGender.setText("男");
                    }
                });
                break;
            case R.id.sel_school://设置学校
                // The request codes must match the cases in onActivityResult.
                startForResultWithAnim(ChooseCollegeActivity.class,
                        REQUEST_COLLEGE,
                        BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                break;
            case R.id.sel_major://设置班级
                // Majors are listed per college, so the college id is passed to the picker as
                // "schoolId". Without a college the picker cannot be opened.
                if (collegeID == null) {
                    DialogUtils.showShortToast("请先选择学校!");
                    break;
                }
                Intent intent = new Intent();
                intent.putExtra("schoolId", collegeID);
                intent.setClass(this, ChooseMajorActivity.class);
                startForResultWithAnim(intent,
                        REQUEST_MAJOR,
                        BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                break;
            case R.id.sel_grade:
                startForResultWithAnim(ChooseGradeActivity.class,
                        REQUEST_GRADE,
                        BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                break;
        }
    }

    @Override
    protected void initView() {
        btnSelectName = (RelativeLayout) findViewById(R.id.sel_name);
        btnSelectName.setOnClickListener(this);

        btnSelectPortrait = (RelativeLayout) findViewById(R.id.sel_portrait);
        btnSelectPortrait.setOnClickListener(this);

        btnSelectGender = (RelativeLayout) findViewById(R.id.sel_gender);
        btnSelectGender.setOnClickListener(this);

        btnSelectSchool = (RelativeLayout) findViewById(R.id.sel_school);
        btnSelectSchool.setOnClickListener(this);

        btnSelectMajor = (RelativeLayout) findViewById(R.id.sel_major);
        btnSelectMajor.setOnClickListener(this);

        btnSelectGrade = (RelativeLayout) findViewById(R.id.sel_grade);
        btnSelectGrade.setOnClickListener(this);

        hint = (RelativeLayout) findViewById(R.id.hint);
        hint.setOnClickListener(this);

        btnHideHint = (ImageView) findViewById(R.id.btn_hide_hint);
        btnHideHint.setOnClickListener(this);

        imgPortrait = (ImageView) findViewById(R.id.img_portrait);

        // Returning "" rejects the whole inserted chunk when any character in it is neither
        // Chinese nor a letter, and returning null keeps the input as typed. For example, pasting
        // "ab1" inserts nothing, while "ab" goes in unchanged.
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!StringUtils.isChinese(source.charAt(i)) && !StringUtils.isLetter(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };

        txtName = (EditText) findViewById(R.id.tv_name);
        // The character filter runs before the 10-character cap, which matches the upper bound
        // checked on submit.
        txtName.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(10)});

        txtGender = (TextView) findViewById(R.id.tv_gender);
        txtSchool = (TextView) findViewById(R.id.tv_school);
        txtMajor = (TextView) findViewById(R.id.tv_major);
        txtGrade = (TextView) findViewById(R.id.tv_grade);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.show("暂不", "身份认证", "提交");
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onLeft() {
                exitActivity();
            }

            @Override
            public void onRight() {
                String name = txtName.getText().toString();
                // The checks run in order, and each failure stops with its own toast: all three
                // ids first, then a length of 2 to 10, then the name being all Chinese or all
                // letters. A mixed name such as "张a" passes the input filter but fails the last
                // check.
                if (collegeID == null || majorID == null || gradeID == null) {
                    DialogUtils.showShortToast("请完善信息再提交");
                } else {
                    if (name.length() < 2 || name.length() > 10) {
                        DialogUtils.showShortToast("姓名应为2-10个字符");
                    } else {
                        if (!(StringUtils.isChinese(name) || StringUtils.isLetter(name))) {
                            DialogUtils.showShortToast("姓名应为全中文或全英文");
                        } else {
                            // The label 男 maps to "1". Every other label maps to "0", including an
                            // empty one when the server sent no gender.
                            String gender = "0";
                            if ("男".equals(txtGender.getText())) {
                                gender = "1";
                            }
                            // The cache takes the new name and gender once the server has saved them.
                            final String savedGender = gender;
                            DataProviderCenter.getInstance().modifySchoolInfo(name, gender, collegeID, majorID, gradeID, new HttpDataCallBack() {
                                @Override
                                public void onError(int errorCode) {

                                }

                                @Override
                                public void onComplete(Object content) {
                                    String st = JsonUtils.getValue(content.toString(), "status");
                                    if ("Success".equals(st)) {
                                        CacheUtils.setTrue_name(name);
                                        CacheUtils.setGender(savedGender);
                                        // Only after the cache has been updated does the checking
                                        // screen open, so it sees the submitted name and gender.
                                        startWithAnim(CheckingActivity.class,
                                                BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                                    } else {
                                        DialogUtils.showShortToast(JsonUtils.getValue(content.toString(), "msg"));
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_modify_student_info;
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(BaseActivity.CHANGE_MODE.LEFT_RIGHT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case ImageUtils.PERMISSION_REQUEST_CODE:
                // The grant handler covers only the album permission, and only its first result is
                // checked. When granted, it continues the flow that openAlbumWithCheck began.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImageUtils.openSystemAlbum(this);
                } else {
                    DialogUtils.showShortToast("请开启相册权限");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The crop step is the last stage of the portrait flow. Its result is shown in
            // imgPortrait at once, before the upload finishes.
            case ImageUtils.REQUEST_CROP://裁剪图片的回调
                if (resultCode == RESULT_OK) {
                    ImageUtils.showCroppedPhoto(this, data, imgPortrait);
                    uploadPic(ImageUtils.getResultUri(data));
                } else {
                    // Any result other than RESULT_OK gives this toast. An error result from the
                    // cropper also shows the data string carried back by the crop error.
                    DialogUtils.showShortToast("裁剪图片失败");
                }
                if (resultCode == UCrop.RESULT_ERROR) {
                    DialogUtils.showShortToast(data.getDataString());
                }
                break;
            case REQUEST_GRADE:
                // The picker results do not check resultCode: a result is applied whenever it
                // carries extras and a non-null name. Backing out without extras leaves the
                // current values alone.
                if (data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        grade = b.getString("grade");
                        if (grade != null) {
                            grade = grade.trim();
                            gradeID = b.getString("gradeID");
                            txtGrade.setText(grade);
                            // The cached grade object is updated in place, so the cache changes
                            // before anything is submitted.
                            CacheUtils.getGrade().setId(gradeID);
                            CacheUtils.getGrade().setName(grade);
                        }
                    }
                }
                break;
            case REQUEST_COLLEGE:
                if (data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        college = b.getString("college");
                        if (college != null) {
                            college = college.trim();
                            collegeID = b.getString("collegeID");
                            // The majors belong to a college, so a new college needs its major chosen again.
                            majorID = null;
                            txtMajor.setText("");
                            txtSchool.setText(college);
                            CacheUtils.getCollege().setCoid(collegeID);
                            CacheUtils.getCollege().setName(college);
                            CacheUtils.getMajor().setCollegeID(collegeID);
                        }
                    }
                }
                break;
            case REQUEST_MAJOR:
                if (data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        major = b.getString("major");
                        if (major != null) {
                            major = major.trim();
                            majorID = b.getString("majorID");
                            txtMajor.setText(major);
                            // The id and name go into the cached major object, which the college
                            // case has already tied to the chosen college.
                            CacheUtils.getMajor().setScid(majorID);
                            CacheUtils.getMajor().setName(major);
                        }
                    }
                }
                break;
            case ImageUtils.IMAGE_REQUEST_CODE://打开相册的回调
                if (resultCode == RESULT_OK) {
                    // Album selection hands its data to the cropper, whose result returns under
                    // REQUEST_CROP.
                    ImageUtils.cutPortrait(this, data);
                }
                break;
        }
    }

    private void uploadPic(String uri) {
        // The upload is sent after the preview has already changed. A failure only shows a toast,
        // and the preview is not reverted.
        DataProviderCenter.getInstance().uploadPortrait(this, uri, new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onComplete(Object content) {
                String st = JsonUtils.getValue(content.toString(), "status");
                if ("Success".equals(st)) {
                    DialogUtils.showShortToast("头像更新成功");
                } else {
                    DialogUtils.showShortToast(JsonUtils.getValue(content.toString(), "msg"));
                }

            }
        });
    }
}

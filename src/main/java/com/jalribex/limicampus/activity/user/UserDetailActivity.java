/*
 * Shows the user's profile and lets the user edit the name, gender and portrait. The details are
 * fetched when the screen is created, stored through CacheUtils and read back from it into the
 * views; if the fetch fails, the screen closes. Name and gender are sent only from exitActivity,
 * which the title bar's back button calls: it validates the name, uploads both, updates the cache
 * on success and finishes with RESULT_OK or RESULT_CANCELED. The portrait goes through a
 * permission check and the album, then cropping, then upload, and each step resumes from
 * onRequestPermissionsResult or onActivityResult by its request code.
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
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.bean.user.UserDetailReturn;
import com.jalribex.limicampus.util.CacheUtils;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.ImageUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.util.StringUtils;
import com.jalribex.limicampus.view.TitleBar;
import com.yalantis.ucrop.UCrop;

/**
 * 用户详细信息
 **/
public class UserDetailActivity extends BaseActivity implements View.OnClickListener {
    TitleBar titleBar;
    EditText tvName;
    TextView tvGender;
    TextView tvSchool;
    TextView tvMajor;
    TextView tvGrade;
    RelativeLayout btnGender, btnPortrait, btnName;
    ImageView imgPortrait;

    @Override
    protected void initView() {
        // 输入框输入规则
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                for (int i = start; i < end; i++) {
                    if (!StringUtils.isChinese(source.charAt(i)) && !StringUtils.isLetter(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };

        tvName = (EditText) findViewById(R.id.tv_name);
        // The length filter caps input at 10 characters, the same upper bound that
        // uploadNameGender checks. The lower bound of 2 is checked only when leaving.
        tvName.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(10)});
        tvGender = (TextView) findViewById(R.id.tv_gender);
        tvSchool = (TextView) findViewById(R.id.tv_school);
        tvMajor = (TextView) findViewById(R.id.tv_major);
        tvGrade = (TextView) findViewById(R.id.tv_grade);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        btnPortrait = (RelativeLayout) findViewById(R.id.user_photo);
        btnPortrait.setOnClickListener(this);
        btnGender = (RelativeLayout) findViewById(R.id.user_gender);
        btnGender.setOnClickListener(this);
        btnName = (RelativeLayout) findViewById(R.id.user_name);
        btnName.setOnClickListener(this);
        imgPortrait = (ImageView) findViewById(R.id.img_portrait);
        titleBar.show("back", "个人资料", null);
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
        return R.layout.activity_user_detail;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs once for each creation of the screen, so the details are not fetched again
        // when the screen is only resumed.
        refreshUserInfo();
    }

    // 请求并更新用户信息
    private void refreshUserInfo() {
        // Without the details the name is empty and leaving would fail its check, so a failed
        // load closes the screen.
        DataProviderCenter.getInstance().getUserDetailInfo(new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {
                finishWithAnim(BaseActivity.CHANGE_MODE.LEFT_RIGHT);
            }

            @Override
            public void onComplete(Object content) {
                // Only the exact status string "Success" counts. Any other value shows the
                // server's msg and closes the screen.
                String st = JsonUtils.getValue(content.toString(), "status");
                if (!"Success".equals(st)) {
                    DialogUtils.showShortToast(JsonUtils.getValue(content.toString(), "msg"));
                    finishWithAnim(BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                } else {
                    UserDetailReturn info = JsonUtils.getObjectFromNode(content.toString(), "data", UserDetailReturn.class);
                    // Apart from the portrait URL, the views are filled from the cache that was
                    // just refreshed, not from info directly. A null data node leaves the screen
                    // open with its fields unchanged.
                    if (info != null) {
                        CacheUtils.refreshUserInfo(info);
                        tvName.setText(CacheUtils.getTrue_name());
                        tvGender.setText(CacheUtils.getGender());
                        tvSchool.setText(CacheUtils.getCollege().getName());
                        tvMajor.setText(CacheUtils.getMajor().getName());
                        tvGrade.setText(CacheUtils.getGrade().getName());
                        ImageUtils.showRoundPhoto(UserDetailActivity.this, info.getHead_pic(), R.drawable.touxiang, imgPortrait);
                    }
                }
            }
        });
    }

    // 上传用户修改后的姓名和性别
    private void uploadNameGender() {
        String gender = "0";
        if ("男".equals(tvGender.getText())) {
            gender = "1";
        }
        String name = tvName.getText().toString();

        // The checks run in order, and a failure only shows a toast: no request is sent and the
        // screen stays open so the name can be corrected. Example: "王" fails the length check. A
        // name that mixes Chinese and letters gets past the input filter one character at a time,
        // but this check stops it unless one of the whole-string tests accepts it.
        if (name.length() < 2 || name.length() > 10) {
            DialogUtils.showShortToast("姓名应为2-10个字符");
        } else if (!StringUtils.isChinese(name) && !StringUtils.isLetter(name)) {
            DialogUtils.showShortToast("姓名应为全中文或全英文");
        } else {
            // The cache takes the name and gender only once the server has saved them.
            DataProviderCenter.getInstance().uploadNameGender(name,
                    gender, new HttpDataCallBack() {
                        @Override
                        public void onError(int errorCode) {
                            // Any failure, whether network or server, still closes the screen. It
                            // reports RESULT_CANCELED to the caller and leaves the cache
                            // unchanged.
                            setResult(RESULT_CANCELED);
                            finishWithAnim(BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                        }

                        @Override
                        public void onComplete(Object content) {
                            if (!JsonUtils.isSuccess(content.toString())) {
                                setResult(RESULT_CANCELED);
                                finishWithAnim(BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                            } else {
                                // name is the validated value captured before the request, but the
                                // gender label is read again here, when the reply arrives.
                                CacheUtils.setTrue_name(name);
                                CacheUtils.setGender(tvGender.getText().toString());
                                DialogUtils.showShortToast(JsonUtils.getValue(content.toString(), "msg"));
                                setResult(RESULT_OK);
                                finishWithAnim(BaseActivity.CHANGE_MODE.LEFT_RIGHT);
                            }
                        }
                    });
        }
    }

    @Override
    protected void exitActivity() {
        // Leaving goes through the upload, so the screen finishes only from the upload callbacks.
        // A name that fails validation keeps the screen open.
        uploadNameGender();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // 点击修改性别，弹出的二选一的对话框
            case R.id.user_gender:
                // The dialog callbacks only set the label. Nothing is sent until the user leaves
                // and uploadNameGender runs.
                DialogUtils.showDialog(UserDetailActivity.this, "请选择您的性别："
                        , "男", "女", new DialogUtils.DialogCallBack() {
                            @Override
                            public void onOk() {
                                tvGender.setText("女");
                            }

                            @Override
                            public void onCancel() {
                                tvGender.setText("男");
                            }
                        });
                break;
            // 点击修改头像，检查权限后打开相册
            case R.id.user_photo:
                ImageUtils.openAlbumWithCheck(UserDetailActivity.this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // 相册权限请求
            case ImageUtils.PERMISSION_REQUEST_CODE:
                // Only the first entry of grantResults is checked. An empty array, which Android
                // returns when the request is interrupted, counts as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImageUtils.openSystemAlbum(UserDetailActivity.this);
                } else {
                    DialogUtils.showShortToast("你没有开启权限");
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The cropped image is shown once the server has saved it.
            case ImageUtils.REQUEST_CROP:// 裁剪图片成功，更新头像
                // The upload takes the cropped image's URI from data, and the callback reuses the
                // same Intent to display it. A failed upload leaves the old portrait in place.
                if (resultCode == RESULT_OK) {
                    // 向服务器上传头像
                    DataProviderCenter.getInstance().uploadPortrait(this, ImageUtils.getResultUri(data), new HttpDataCallBack() {
                        @Override
                        public void onError(int errorCode) {
                            DialogUtils.showShortToast("头像上传失败");
                        }

                        @Override
                        public void onComplete(Object content) {
                            String st = JsonUtils.getValue(content.toString(), "status");
                            if ("Success".equals(st)) {
                                ImageUtils.showCroppedPhoto(UserDetailActivity.this, data, imgPortrait);
                                DialogUtils.showShortToast("头像更新成功");
                            } else {
                                DialogUtils.showShortToast(JsonUtils.getValue(content.toString(), "msg"));
                            }
                        }
                    });
                } else {
                    DialogUtils.showShortToast("裁剪图片失败");
                }

                // 裁剪出错
                if (resultCode == UCrop.RESULT_ERROR) {
                    DialogUtils.showShortToast(data.getDataString());
                }
                break;
            case ImageUtils.IMAGE_REQUEST_CODE:// 从相册选择图片返回
                // A picked image goes on to cutPortrait, and a cancelled pick does nothing.
                if (resultCode == RESULT_OK) {
                    // 裁剪照片
                    ImageUtils.cutPortrait(this, data);
                }
                break;
            default:
                break;
        }
    }

}

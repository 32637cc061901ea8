/*
 * Collects the user's name, gender and portrait during sign-up. The name field is filtered as it
 * is typed, then checked again when Next is tapped, before uploadNameGender sends it. On a success
 * reply, the values are cached and the flow moves on to InputStudentInfoActivity. Tapping the
 * portrait goes through a permission request, the album and a crop step, and the results arrive in
 * onRequestPermissionsResult and onActivityResult. The cropped image is uploaded at once, apart
 * from the Next button.
 */
package com.jalribex.limicampus.activity.login;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.util.CacheUtils;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.ImageUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.util.StringUtils;
import com.jalribex.limicampus.view.TitleBar;
import com.yalantis.ucrop.UCrop;

/**
 * 填写姓名、性别、头像界面
 */
public class InputNameActivity extends BaseActivity implements View.OnClickListener {

    ImageView btnBoy, btnGirl;
    TextView btnNext;
    EditText etName;
    ImageView imgPortrait;

    /**
     * This starts false, so a user who never taps a gender button is sent as gender "0", the same
     * value as girl.
     */
    boolean isBoy = false;
    TitleBar titleBar;

    @Override
    protected void initView() {
        btnBoy = (ImageView) findViewById(R.id.btn_boy);
        btnBoy.setOnClickListener(this);

        btnGirl = (ImageView) findViewById(R.id.btn_girl);
        btnGirl.setOnClickListener(this);

        // Rejects the whole inserted chunk if any char in it is neither Chinese nor a letter.
        // Returning "" drops the chunk, and returning null keeps it as typed, so pasting "ab1"
        // inserts nothing.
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

        etName = (EditText) findViewById(R.id.tv_name);
        // Filters run in array order, so the char check comes before the 10-char cap. The cap
        // matches the upper bound checked in uploadNameGender.
        etName.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(10)});

        btnNext = (TextView) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);

        imgPortrait = (ImageView) findViewById(R.id.img_portrait);
        imgPortrait.setOnClickListener(this);


        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.show(null, "完善个人信息", null);

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_input_name;
    }

    @Override
    protected void exitActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_boy:
                // The two gender buttons act as a radio pair: the chosen one gets its pressed
                // drawable, and the other's background is cleared.
                btnBoy.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_boy_pre));
                btnGirl.setBackground(null);
                isBoy = true;
                break;
            case R.id.btn_girl:
                btnGirl.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_girl_pre));
                btnBoy.setBackground(null);
                isBoy = false;
                break;
            case R.id.btn_next:
                uploadNameGender();
                break;
            case R.id.img_portrait:
                ImageUtils.openAlbumWithCheck(this);
                break;
        }
    }

    /**
     * 上传姓名、性别
     */
    private void uploadNameGender() {
        String name = etName.getText().toString();
        // The lower bound catches empty or one-char names: for example, a single character has
        // length 1 and stops here.
        if (name.length() < 2 || name.length() > 10) {
            DialogUtils.showShortToast("姓名应为2-10个字符");
            return;
        }
        // Per-char filtering lets a mix of Chinese and letters through, so the whole string is
        // checked again here.
        if (!StringUtils.isChinese(name) && !StringUtils.isLetter(name)) {
            DialogUtils.showShortToast("姓名应为全中文或全英文");
            return;
        }
        // Gender is sent as "1" for boy and "0" otherwise.
        String gender = "0";
        if (isBoy) {
            gender = "1";
        }
        // The anonymous callback can only capture effectively final locals, and gender is
        // reassigned above, so it is copied here.
        final String savedGender = gender;

        // Cached only once the server has saved them; DataProvider shows a failed request.
        DataProviderCenter.getInstance().uploadNameGender(name, gender, new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onComplete(Object content) {
                if (JsonUtils.isSuccess(content.toString())) {
                    CacheUtils.setTrue_name(name);
                    CacheUtils.setGender(savedGender);
                    // This screen is finished, so it is not left beneath the student-info screen.
                    finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
                    startWithAnim(InputStudentInfoActivity.class, CHANGE_MODE.LEFT_RIGHT);
                }
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case ImageUtils.PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the first grant result is read, so the request is treated as a single
                    // permission.
                    ImageUtils.openSystemAlbum(this);
                } else {
                    DialogUtils.showShortToast("你没有开启权限");
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ImageUtils.IMAGE_REQUEST_CODE:
                // The picked image is handed to the crop step, whose outcome returns here under
                // REQUEST_CROP.
                if (resultCode == RESULT_OK) {
                    ImageUtils.cutPortrait(this, data);
                }
                break;
            case ImageUtils.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    // The preview is shown once the server has saved the new portrait.
                    //上传头像 获取文件path
                    DataProviderCenter.getInstance().uploadPortrait(this, ImageUtils.getResultUri(data), new HttpDataCallBack() {
                        @Override
                        public void onError(int errorCode) {
                            DialogUtils.showShortToast("头像上传失败");
                        }

                        @Override
                        public void onComplete(Object content) {
                            if (JsonUtils.isSuccess(content.toString())) {
                                ImageUtils.showCroppedPhoto(InputNameActivity.this, data, imgPortrait);
                                DialogUtils.showShortToast("头像更新成功");
                            }
                        }
                    });
                } else {
                    DialogUtils.showShortToast("裁剪图片失败");
                }
                // 裁剪出错时显示错误信息
                if (resultCode == UCrop.RESULT_ERROR) {
                    DialogUtils.showShortToast(data.getDataString());
                }
                break;
        }

    }
}

/*
 * Runs the phone-number login screen: the user asks for a code, which starts a 60-second resend
 * countdown, then submits the phone and code to the login request. getVerificationCode and
 * getDebugVerificationCode both send the code request and share the timer field, which onDestroy
 * cancels; the debug variant also fills the code field from the reply. checkVerificationCode
 * checks the code locally and sends the login. A reply with status "Success" is cached and its
 * user id and token are written. The screen then routes by identity status and user info status to
 * profile entry, to MainActivity, or simply closes.
 */
package com.jalribex.limicampus.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.activity.MainActivity;
import com.jalribex.limicampus.application.LiMiCampusApplication;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.bean.login.UserLoginReturn;
import com.jalribex.limicampus.nim.IMUserManager;
import com.jalribex.limicampus.util.AppUtils;
import com.jalribex.limicampus.util.CacheUtils;
import com.jalribex.limicampus.util.DebugUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.util.StringUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
  TextView btnAgreement;
    
    TextView btn_getcode;
    TextView btn_login;
    ImageView btn_close;
    EditText tv_phone;
    EditText tv_logincode;
    TextView tvError;
    View rootView;
    /** The resend countdown, stopped when the screen goes. */
    CountDownTimer timer;

    @Override
    protected void initView() {
        rootView = findViewById(R.id.root);
        tvError = (TextView) findViewById(R.id.tv_error);
        tvError.setVisibility(View.GONE);

        btn_login = (TextView) findViewById(R.id.btn_login);
        btn_close = (ImageView) findViewById(R.id.btn_close);
        tv_phone = (EditText) findViewById(R.id.tv_phone);
        tv_logincode = (EditText) findViewById(R.id.tv_logincode);
        btn_getcode = (TextView) findViewById(R.id.btn_getcode);

        // Both fields use the phone input class, so the keyboard offers digits for the 11-digit
        // phone and the 4-digit code.
        tv_phone.setInputType(InputType.TYPE_CLASS_PHONE);
        tv_logincode.setInputType(InputType.TYPE_CLASS_PHONE);
        btnAgreement = (TextView) findViewById(R.id.btn_agreement);
        btnAgreement.setOnClickListener(this);
        btn_getcode.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        btn_login.setOnClickListener(this);

        // With signupDebug on, the phone field starts filled with a fixed number so the code can
        // be requested at once.
        if (DebugUtils.signupDebug){
            tv_phone.setText("13555555555");
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void exitActivity() {
        // Used by the close button, so leaving without logging in slides out up-down.
        finishWithAnim(CHANGE_MODE.UP_DOWN);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusTextColorDark();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_close:
                // Closing marks the application as not logged in before the screen goes.
                LiMiCampusApplication.setLogin(false);
                exitActivity();
                break;
            case R.id.btn_agreement:
                startWithAnim(AgreementActivity.class, CHANGE_MODE.LEFT_RIGHT);
                break;
            case R.id.btn_getcode:
                tvError.setVisibility(View.GONE);
                // verificationCodeDebug picks the variant that also copies the code from the reply
                // into the code field.
                if (DebugUtils.verificationCodeDebug){
                    getDebugVerificationCode();
                }else{
                    getVerificationCode();
                }
                break;
            case R.id.btn_login:
                checkVerificationCode();
                break;

        }
    }

    private void checkVerificationCode(){
        String codeNum = tv_logincode.getText().toString();
        // The code must be exactly 4 characters and pass StringUtils.isNumeric, so "123" or "12a4"
        // shows the format error and sends no request.
        if (codeNum.length()!=4||!StringUtils.isNumeric(codeNum)){
            tvError.setVisibility(View.VISIBLE);
            tvError.setText("验证码格式有误");
        }else{
            // Final because the callback captures it and stores it with CacheUtils.setPhone on
            // success.
            final String phoneNum = tv_phone.getText().toString();
            DataProviderCenter.getInstance().login(phoneNum, codeNum, new HttpDataCallBack() {
                @Override
                public void onError(int errorCode) {

                }

                @Override
                public void onComplete(Object content) {
                    // A null here means the reply could not be read as UserLoginReturn, so the raw
                    // "msg" field is shown instead.
                    UserLoginReturn userLoginReturn = JsonUtils.getObject(content.toString(), UserLoginReturn.class);
                    if (userLoginReturn == null){
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText(JsonUtils.getValue(content.toString(), "msg"));
                    }else{
                        // Only the exact status string "Success" counts as a login; any other
                        // status shows the server's message.
                        if (userLoginReturn.getStatus().equals("Success")){
                            //登陆成功
                            //refresh user info
                            CacheUtils.refreshUserInfo(userLoginReturn);
                            // Cached user info and phone are saved to the DB before the id and
                            // token are written.
                            CacheUtils.setPhone(phoneNum);
                            CacheUtils.saveCacheToDB();

                            String userId = userLoginReturn.getData().getId();
                            String token = userLoginReturn.getData().getToken();
                            // Login flag, MainActivity.isNewLogin and navigation happen only when
                            // writeUserIdToken reports true; a false result only shows the
                            // write-failure text.
                            if(AppUtils.writeUserIdToken(userId, token)){
                                LiMiCampusApplication.setLogin(true);
                                MainActivity.isNewLogin = true;
                                int userStatus = userLoginReturn.getData().getUser_info_status();
                                int identityStatus = userLoginReturn.getData().getIdentity_status();
                                // The server's identity status is compared with the ordinal of
                                // CacheUtils.IDENTITY_STATUS, so that enum's order must match the
                                // server's numbers.
                                if (identityStatus== CacheUtils.IDENTITY_STATUS.unchecked.ordinal()){
                                    // For an unchecked identity, user_info_status 0 goes to name
                                    // entry, 1 goes to student info entry, and any other value
                                    // just closes this screen.
                                    switch (userStatus){
                                        case 0:
                                            startWithAnim(InputNameActivity.class, CHANGE_MODE.LEFT_RIGHT);
                                            finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
                                            break;
                                        case 1:
                                            startWithAnim(InputStudentInfoActivity.class, CHANGE_MODE.LEFT_RIGHT);
                                            finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
                                            break;
                                        default:
                                            finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
                                            break;
                                    }
                                }else{
                                    // The IM login runs only for a checked identity; any other
                                    // status that is not unchecked still opens MainActivity, but
                                    // without it.
                                    if (identityStatus== CacheUtils.IDENTITY_STATUS.checked.ordinal()) {
                                        IMUserManager.getUserTokenLogin(userId, token);
                                    }

                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startWithAnim(intent, CHANGE_MODE.UP_DOWN);
                                    finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
                                }

                            }else{
                                tvError.setVisibility(View.VISIBLE);
                                tvError.setText("用户信息写入失败");
                            }

                        }else{
                            tvError.setVisibility(View.VISIBLE);
                            tvError.setText(userLoginReturn.getMsg());
                        }
                    }

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null until a code request succeeds; cancelling stops ticks that would touch
        // this screen's views after it is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void getVerificationCode() {
        String phoneNum = tv_phone.getText().toString();
        // The phone must have exactly 11 characters and pass StringUtils.isPhoneNumber before a
        // code is requested.
        if (phoneNum.length()!=11||!StringUtils.isPhoneNumber(phoneNum)){
            tvError.setVisibility(View.VISIBLE);
            tvError.setText("手机号格式有误");
        }else{           
            DataProviderCenter.getInstance().getCode(phoneNum, new HttpDataCallBack() {
                @Override
                public void onError(int errorCode) {

                }

                @Override
                public void onComplete(Object content) {
                    // A failed reply shows its "msg" field and leaves the button enabled so the
                    // user can try again.
                    if (!JsonUtils.isSuccess(content.toString())){
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText(JsonUtils.getValue(content.toString(), "msg"));
                    }else {
                        // The button stays disabled for 60 seconds; each 1000 ms tick shows whole
                        // seconds left, e.g. 59999 ms shows 59, and onFinish restores the button
                        // label.
                        btn_getcode.setEnabled(false);
                        timer = new CountDownTimer(60*1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                btn_getcode.setText(millisUntilFinished/1000 + "秒后重发");
                            }

                            @Override
                            public void onFinish() {
                                btn_getcode.setEnabled(true);
                                btn_getcode.setText("获取验证码");
                            }
                        };
                        timer.start();
                    }



                }
            });
        }
    }

    /**
     * Same checks and countdown as getVerificationCode, used when verificationCodeDebug is on.
     */
    private void getDebugVerificationCode(){
        String phoneNum = tv_phone.getText().toString();
        //如果长度不对，则返回
        if (phoneNum.length()!=11||!StringUtils.isPhoneNumber(phoneNum)) {
            tvError.setVisibility(View.VISIBLE);
            tvError.setText("手机号格式有误");
        } else {
            DataProviderCenter.getInstance().getCode(phoneNum, new HttpDataCallBack() {
                @Override
                public void onError(int errorCode) {

                }

                @Override
                public void onComplete(Object content) {
                    if (!JsonUtils.isSuccess(content.toString())) {
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText(JsonUtils.getValue(content.toString(), "msg"));
                    } else {
                        // The reply's "data" value is put straight into the code field, so login
                        // can be pressed without typing it.
                        String code = JsonUtils.getValue(content.toString(), "data");
                        tv_logincode.setText(code);
                        btn_getcode.setEnabled(false);
                        timer = new CountDownTimer(60 * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                btn_getcode.setText(millisUntilFinished / 1000 + "秒后重发");
                            }

                            @Override
                            public void onFinish() {
                                btn_getcode.setEnabled(true);
                                btn_getcode.setText("获取验证码");
                            }
                        };
                        timer.start();
                    }
                }
            });

        }
    }
}

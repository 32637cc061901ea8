/*
 * Lets the user set a payment password using an SMS verification code. initView shows a masked
 * hint built from the cached phone and wires the title bar and the two buttons, and onClick sends
 * each tap to the matching method. The get-code path asks the server for a code, then disables the
 * button and runs a 60-second countdown before enabling it again; in debug mode the code from the
 * reply is also filled in. The confirm path sends code, password and confirmation, and on a
 * success reply marks the cached password status OK, returns RESULT_OK and closes. The timer field
 * holds the latest countdown so onDestroy can cancel it.
 */
package com.jalribex.limicampus.activity.cash;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.database.table.UserBean;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.util.CacheUtils;
import com.jalribex.limicampus.util.DebugUtils;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.util.StringUtils;
import com.jalribex.limicampus.view.TitleBar;

/**
 * 设置支付密码
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {
    //页面标题栏
    TitleBar titleBar;
    //页面提示
    TextView tvTip;
    //填写验证码
    EditText tvCode;
    //设置密码
    EditText tvPassword;
    EditText tvPasswordConfirm;
    TextView btnGetcode;
    //提交
    TextView btnOk;
    /**
     * Checked first by getPasswordVerificationCode for the phone to send the code to; when it is
     * null the cached phone is used.
     */
    UserBean userBean;
    /** The resend countdown, cancelled when the page is destroyed. */
    CountDownTimer timer;

    @Override
    protected void initView() {
        //用户注册的手机号
        String phone = CacheUtils.getPhone();

        // A missing phone or one shorter than 11 characters is replaced by an 11-character
        // fallback, so the substring(7, 11) call below stays in range.
        if (phone == null || phone.length()<11){
            phone = "130xxxx0000";
        }
        tvTip = (TextView) findViewById(R.id.tv_set_password_hint);
        // Only the first three and last four characters are shown, e.g. "13812345678" gives "138
        // xxxx 5678".
        tvTip.setText(getText(R.string.set_password_hint) + phone.substring(0, 3) + " xxxx " + phone.substring(7, 11));

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.show(null, "设置支付密码", null);
        titleBar.setBackgroundById(R.drawable.line);
        titleBar.setStatusBarColor(R.color.white);
        titleBar.setTextColor(R.color.black);
        titleBar.setLeftIco(R.drawable.hb_btn_back);
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onLeft() {
                exitActivity();
            }

            @Override
            public void onRight() {

            }
        });

        tvCode = (EditText) findViewById(R.id.tv_code);
        tvPassword = (EditText) findViewById(R.id.tv_password);
        tvPasswordConfirm = (EditText) findViewById(R.id.tv_password_confirm);

        btnGetcode = (TextView) findViewById(R.id.btn_getcode);
        btnGetcode.setOnClickListener(this);

        btnOk = (TextView) findViewById(R.id.btn_confirm);
        btnOk.setOnClickListener(this);

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_set_password;
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // titleBar is assigned in initView, so this call needs super.onCreate to have run initView
        // first; otherwise it would get null.
        setStatusTextColorDark(titleBar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a countdown that is still running, so its ticks don't keep changing btnGetcode
        // after the page is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                confirmPassword();
                break;
            case R.id.btn_getcode:
                // The debug path sends the code the same way but also writes the code returned by
                // the server into the code field.
                if(DebugUtils.verificationCodeDebug) {
                    getDebugPasswordVerificationCode();
                }else {
                    getPasswordVerificationCode();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 确认设置支付密码
     */
    private void confirmPassword() {
        //获取填写的验证码
        String code = tvCode.getText().toString();
        //获取填写的密码
        String password = tvPassword.getText().toString();
        //获取填写的确认密码
        String passwordConfirm = tvPasswordConfirm.getText().toString();

        // The three fields are sent unchecked, so the server decides whether they are valid; an
        // error or a non-success reply leaves the page unchanged.
        DataProviderCenter.getInstance().updatePassword(code, password, passwordConfirm, new HttpDataCallBack() {
            @Override
            public void onError(int status) {

            }

            @Override
            public void onComplete(Object obj) {
                if (JsonUtils.isSuccess(obj.toString())) {
                    // The toast text is the server's "msg" field.
                    DialogUtils.showShortToast(JsonUtils.getValue(obj.toString(), "msg"));
                    // Setting the status and RESULT_OK tells the rest of the app and the calling
                    // page that a password now exists.
                    CacheUtils.setPasswordStatus(CacheUtils.PASSWORD_STATUS.OK);
                    setResult(RESULT_OK);
                    exitActivity();
                }
            }
        });
    }

    /**
     * 发送验证码
     */
    private void getPasswordVerificationCode() {

        String phoneNum = userBean != null ? userBean.getPhone() : CacheUtils.getPhone();

        // Only an 11-character value that passes isPhoneNumber is sent; for anything else the tap
        // does nothing.
        if(phoneNum == null || phoneNum.length() != 11 || ! StringUtils.isPhoneNumber(phoneNum)) {
            return;
        }

        DataProviderCenter.getInstance().getCode(phoneNum, new HttpDataCallBack() {
            @Override
            public void onError(int status) {

            }

            @Override
            public void onComplete(Object obj) {
                // The button is disabled once any reply arrives, whether or not it reports
                // success, so a new code can be requested only after the countdown.
                btnGetcode.setEnabled(false);

                // 60000 ms in total with a tick every 1000 ms, so the label counts down from about
                // 59 seconds.
                timer = new CountDownTimer(60000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division drops the milliseconds, e.g. 59400 ms left gives
                        // "59秒后重发".
                        btnGetcode.setText(millisUntilFinished / 1000 + "秒后重发");

                    }

                    @Override
                    public void onFinish() {
                        // When the countdown ends the button is enabled again and gets its
                        // original label back.
                        btnGetcode.setEnabled(true);
                        btnGetcode.setText("获取验证码");
                    }
                };

                timer.start();
            }
        });
    }
    /**
     * 发送验证码  debug
     */
    private void getDebugPasswordVerificationCode() {

        // Unlike the normal path, only the cached phone is used here.
        String phoneNum = CacheUtils.getPhone();

        if(phoneNum == null || phoneNum.length() != 11 || ! StringUtils.isPhoneNumber(phoneNum)) {
            return;
        }

        DataProviderCenter.getInstance().getCode(phoneNum, new HttpDataCallBack() {
            @Override
            public void onError(int status) {

            }

            @Override
            public void onComplete(Object obj) {
                // The reply's "data" field is taken as the code, so the user doesn't have to type
                // it.
                String code = JsonUtils.getValue(obj.toString(),"data");
                tvCode.setText(code);
                btnGetcode.setEnabled(false);

                timer = new CountDownTimer(60000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        btnGetcode.setText(millisUntilFinished / 1000 + "秒后重发");

                    }

                    @Override
                    public void onFinish() {
                        btnGetcode.setEnabled(true);
                        btnGetcode.setText("获取验证码");
                    }
                };

                timer.start();
            }
        });
    }

}

/*
 * Collects an Alipay account, holder name and SMS code, then submits a withdrawal of the amount
 * passed in the "money" extra. The code button requests an SMS code for the phone number and
 * starts a 60-second resend countdown. A debug flag switches to a variant that also fills the code
 * field from the response. A successful withdrawal records the current time in the cache and
 * database, where MyBalanceActivity reads it to block another withdrawal within a week, and
 * finishes with RESULT_OK.
 */
package com.jalribex.limicampus.activity.cash;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.application.LiMiCampusApplication;
import com.jalribex.limicampus.database.DBManager;
import com.jalribex.limicampus.database.table.UserBean;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.util.CacheUtils;
import com.jalribex.limicampus.util.DebugUtils;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.util.StringUtils;
import com.jalribex.limicampus.util.TimeUtils;
import com.jalribex.limicampus.view.TitleBar;

/**
 * 设置支付宝账号页面
 */

public class SetAliPayAccountActivity extends BaseActivity implements View.OnClickListener{
	TitleBar titleBar;
	EditText tvAliPayAccount;
	EditText tvAliPayName;
	EditText tvCode;
	TextView tvTip;
	TextView btnGetcode;
	TextView btnOk;
	UserBean userBean;
	String money = "0";
	/** The resend countdown, cancelled when the page is destroyed. */
	CountDownTimer timer;

	@Override
	protected void initView() {
		String phone = CacheUtils.getPhone();
		// A null or short number falls back to a placeholder so the substrings below stay in
		// range.
		if(phone==null||phone.length()<11){
			phone = "130xxxx0000";
		}
		tvTip = (TextView)findViewById(R.id.tv_set_alipay_hint);
		// Only the first three digits and the digits at positions 7 to 10 are shown, e.g.
		// "13812345678" becomes "138 xxxx 5678".
		tvTip.setText(getText(R.string.set_alipay_account_hint)+phone.substring(0,3)+" xxxx "+phone.substring(7,11));

		titleBar = (TitleBar)findViewById(R.id.title_bar);
		titleBar.show(null,"支付宝账号",null);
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

		tvCode = (EditText)findViewById(R.id.tv_code);
		tvAliPayAccount = (EditText)findViewById(R.id.tv_alipay_account);
		tvAliPayName = (EditText)findViewById(R.id.tv_alipay_name);

		btnGetcode = (TextView)findViewById(R.id.btn_getcode);
		btnGetcode.setOnClickListener(this);
		btnOk = (TextView)findViewById(R.id.btn_confirm);
		btnOk.setOnClickListener(this);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_set_ali_pay_account;
	}

	@Override
	protected void exitActivity() {
		// Leaving by the back button reports RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED);
		finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusTextColorDark(titleBar);
		// Replaces the "0" default; getStringExtra returns null when the caller sends no "money"
		// extra.
		money = getIntent().getStringExtra("money");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timer != null){
			timer.cancel();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_confirm:
				withdraw();
				break;
			case R.id.btn_getcode:
				if(DebugUtils.verificationCodeDebug)
					getDebugPasswordVerificationCode();
				else
					getPasswordVerificationCode();
				break;
		}
	}

	private void withdraw(){
		String code = tvCode.getText().toString();
		String alipayAccount = tvAliPayAccount.getText().toString();
		String alipayName = tvAliPayName.getText().toString();
		// In withdraw debug mode the requested amount is forced to "0.1", whatever was passed in.
		if(DebugUtils.withdrawDebug){
			money = "0.1";
		}
		DataProviderCenter.getInstance().withdraw(
				money, code,
				alipayAccount, alipayName,
				new HttpDataCallBack() {
					@Override
					public void onError(int errorCode) {

					}

					@Override
					public void onComplete(Object content) {
						if(JsonUtils.isSuccess(content.toString())){
							DialogUtils.showShortToast(JsonUtils.getValue(content.toString(),"msg"));
							// The same millisecond timestamp goes to the cache and to the user's
							// database row, and the cached copy is what the one-week check reads.
							String time = String.valueOf(TimeUtils.getTimeMillis());
							CacheUtils.setLastWithdrawTime(time);
							DBManager.updateUserWithdraw(LiMiCampusApplication.getUserId_2(),time);
							setResult(RESULT_OK);
							finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
						}
					}
				}
		);
	}


	private void getPasswordVerificationCode(){
		// userBean 未赋值时使用缓存中的手机号
		String phoneNum = userBean != null ? userBean.getPhone() : CacheUtils.getPhone();

		// A missing or invalid number skips the request with no toast, unlike the debug variant.
		if (phoneNum != null && phoneNum.length() == 11 && StringUtils.isPhoneNumber(phoneNum)) {
			DataProviderCenter.getInstance().getCode(phoneNum,
					new HttpDataCallBack() {
						@Override
						public void onError(int errorCode) {

						}

						@Override
						public void onComplete(Object content) {
							// The button is disabled and the countdown started as soon as any
							// response arrives; the response body is not inspected.
							btnGetcode.setEnabled(false);
							// Ticks once a second for 60 seconds, and the label shows whole
							// seconds left by integer division, e.g. 42,300 ms gives "42秒后重发".
							// onFinish re-enables the button and restores its label.
							timer = new CountDownTimer(1000 * 60, 1000) {

								public void onTick(long millisUntilFinished) {
									btnGetcode.setText((millisUntilFinished / 1000) + "秒后重发");
								}

								public void onFinish() {
									btnGetcode.setEnabled(true);
									btnGetcode.setText("获取验证码");
								}

							};
							timer.start();
						}
					}
			);
		}
	}


	private void getDebugPasswordVerificationCode(){
		String phoneNum = CacheUtils.getPhone();

		if (phoneNum != null && phoneNum.length() == 11 && StringUtils.isPhoneNumber(phoneNum)) {
			DataProviderCenter.getInstance().getCode(phoneNum,
					new HttpDataCallBack() {
						@Override
						public void onError(int errorCode) {

						}

						@Override
						public void onComplete(Object content) {
							// The debug response carries the code in "data", which is put straight
							// into the code field.
							String code = JsonUtils.getValue(content.toString(),"data");
							tvCode.setText(code);
							btnGetcode.setEnabled(false);
							timer = new CountDownTimer(1000 * 60, 1000) {

								public void onTick(long millisUntilFinished) {
									btnGetcode.setText((millisUntilFinished / 1000) + "秒后重发");
								}

								public void onFinish() {
									btnGetcode.setEnabled(true);
									btnGetcode.setText("获取验证码");
								}

							};
							timer.start();
						}
					}
			);
		}
		else {
			DialogUtils.showCenterToast("手机号格式有误", false);
		}
	}

}

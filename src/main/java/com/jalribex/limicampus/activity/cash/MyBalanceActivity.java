/*
 * Shows the user's cash balance and payment password state, and links to deposit, password
 * setting, withdrawal and the transaction record. Each onResume fetches the balance from the
 * server, caches it with the password state and redraws the view. Withdrawal is refused when the
 * cached last withdrawal time is within one week.
 */
package com.jalribex.limicampus.activity.cash;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.ErrorCode;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.util.CacheUtils;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.util.TimeUtils;
import com.jalribex.limicampus.view.TitleBar;

/**
 * 我的余额页面
 */

public class MyBalanceActivity extends BaseActivity implements View.OnClickListener{
	TextView tvBalance;
	TextView tvSetPHint;

	TextView btnDeposit;
	LinearLayout btnSetPassword;
	TextView btnWithdraw;

	TitleBar titleBar;

	@Override
	protected void initView() {
		btnDeposit = (TextView)findViewById(R.id.btn_deposit);
		btnDeposit.setOnClickListener(this);

		btnSetPassword = (LinearLayout)findViewById(R.id.btn_set_password);
		btnSetPassword.setOnClickListener(this);
		tvSetPHint = (TextView)findViewById(R.id.tv_setp_hint);

		btnWithdraw = (TextView)findViewById(R.id.btn_withdraw);
		btnWithdraw.setOnClickListener(this);

		tvBalance = (TextView)findViewById(R.id.tv_balance);

		titleBar = (TitleBar)findViewById(R.id.title_bar);
		titleBar.show("back","我的现金","交易记录");
		titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
			@Override
			public void onLeft() {
				exitActivity();
			}

			@Override
			public void onRight() {
				startWithAnim(TransactionRecordActivity.class,CHANGE_MODE.LEFT_RIGHT);
			}
		});
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_my_balance;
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
	protected void onResume() {
		super.onResume();
		// Refetched on every resume, not only on creation, so changes made on the deposit,
		// password or withdraw screens appear on return.
		getMyBalance();
	}

	/**
	 * 拉取数据
	 */
	private void getMyBalance(){
		DataProviderCenter.getInstance().getMyCash(
				new HttpDataCallBack() {
					@Override
					public void onError(int errorCode) {
						// Error CODE_NO_PERMISSION closes the screen instead of leaving a stale balance.
						if(errorCode == ErrorCode.CODE_NO_PERMISSION){
							exitActivity();
						}
					}

					@Override
					public void onComplete(Object content) {
						if(JsonUtils.isSuccess(content.toString())){
							String data = JsonUtils.getJsonFromNode(content.toString(),"data");
							double cash = JsonUtils.getDoubleValue(data, "money");
							int status = JsonUtils.getIntValue(data, "is_set_passwd");
							// The is_set_passwd number indexes the PASSWORD_STATUS constants in
							// declaration order, and refreshView reads the cached value back.
							CacheUtils.setPasswordStatus(CacheUtils.PASSWORD_STATUS.values()[status]);
							CacheUtils.setCash(cash);
							refreshView(cash);
						}
					}
				}
		);
	}

	private void refreshView(double cash){
		// Always shows two decimals, e.g. 3.5 becomes "3.50".
		String result = String.format("%.2f",cash);
		tvBalance.setText(result);
		if(CacheUtils.getPasswordStatus() == CacheUtils.PASSWORD_STATUS.OK){
			tvSetPHint.setText("点击修改支付密码");
		}else if(CacheUtils.getPasswordStatus() == CacheUtils.PASSWORD_STATUS.NOTSET){
			tvSetPHint.setText("请设置支付密码");
		}else {
			tvSetPHint.setText("账户已锁定，请重置支付密码");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_deposit:
				startWithAnim(DepositActivity.class,CHANGE_MODE.UP_DOWN);
				break;
			case R.id.btn_set_password:
				startWithAnim(SetPasswordActivity.class,CHANGE_MODE.LEFT_RIGHT);
				break;
			case R.id.btn_withdraw:
				// The time read here is the one SetAliPayAccountActivity stores after a successful
				// withdrawal; when it falls within a week the withdraw screen is not opened.
				String lasttime = CacheUtils.getLastWithdrawTime();
				if(TimeUtils.isWithinOneWeek(lasttime)){
					DialogUtils.showShortToast("提现太频繁，暂无法完成提现操作");
					return;
				}
				startWithAnim(WithdrawActivity.class,CHANGE_MODE.UP_DOWN);
				break;
		}
	}
}

/*
 * Takes a withdrawal amount and passes it on to SetAliPayAccountActivity. initView shows the
 * cached cash balance and adds an input filter that limits the amount field to at most four
 * integer digits and two decimals. On confirm, onClick checks that the amount is numeric, not
 * above the balance and within 10 to 2000, unless withdrawDebug skips the checks. It then starts
 * the next page for a result. When that page returns RESULT_OK for REQUEST_WITHDRAW, this page
 * closes too.
 */
package com.jalribex.limicampus.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.util.CacheUtils;
import com.jalribex.limicampus.util.DebugUtils;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.StringUtils;
import com.jalribex.limicampus.view.TitleBar;

/**
 * 提现
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener {
    //页面标题栏
    TitleBar titleBar;
    //确认提现按钮
    TextView btnOk;
    //提现金额
    EditText tvAmount;
    //可提现金额
    TextView tvCanWithDraw;

    @Override
    protected void initView() {
        //标题栏
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.show("取消", "提现", null);
        titleBar.setBackgroundById(R.drawable.line);
        titleBar.setTextColor(R.color.black);
        titleBar.setStatusBarColor(R.color.white);
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onLeft() {
                exitActivity();
            }

            @Override
            public void onRight() {

            }
        });
        //设置确认按钮
        btnOk = (TextView) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        //设置提现金额输入框
        tvAmount = (EditText) findViewById(R.id.tv_withdraw_amount);
        //设置可提现金额
        tvCanWithDraw = (TextView) findViewById(R.id.tv_amount);
        // The available balance shown comes from the cache, the same value the confirm check
        // compares against.
        tvCanWithDraw.setText(String.valueOf(CacheUtils.getCash()));
        //输入的小数点后只能有两位数字
        // 设置只能输入浮点型
        tvAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        //设置输入格式
        tvAmount.setFilters(new InputFilter[]{new InputFilter() {
            // Under the InputFilter contract, returning null keeps the typed text, "" drops it,
            // and any other string replaces it.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // A point typed into an empty field becomes "0.", so the amount never starts with
                // a bare point.
                if (source.equals(".") && dest.toString().length() == 0) {
                    return "0.";
                }
                // The substring starts at the point and includes it, so length 3 means two
                // decimals already exist. E.g. "12.34" gives ".34", and further input after the
                // point is refused; the integer part stays editable.
                if (dest.toString().contains(".")) {
                    int index = dest.toString().indexOf(".");
                    String substr = dest.toString().substring(index);
                    if (substr.length() == 3 && dstart > index) {
                        return "";
                    }
                } else {
                    // With no point yet, at most four integer digits are allowed: "2000" refuses a
                    // fifth digit but still accepts ".".
                    if (dest.toString().length() >= 4 && !source.equals(".")) {
                        return "";
                    }
                }
                return null;
            }
        }});
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_with_draw;
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusTextColorDark(titleBar);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                //获取输入的提现金额
                String amount = tvAmount.getText().toString();
                 // In withdraw debug mode every check is skipped and the text is passed on exactly
                 // as typed, even if empty.
                 if( DebugUtils.withdrawDebug){
                    //debug模式直接进入下一页面
                    Intent intent = new Intent();
                    intent.putExtra("money", amount);
                    intent.setClass(WithdrawActivity.this, SetAliPayAccountActivity.class);
                    startForResultWithAnim(intent, REQUEST_WITHDRAW, CHANGE_MODE.UP_DOWN);
                }else {
                    //判断提现的额度是否能提现
                    if (!StringUtils.isNumeric(amount.replaceFirst("\\.", "")) || "".equals(amount)) {
                        //判断输入是否正确
                        DialogUtils.showShortToast("请输入正确的提现金额");
                    } else {
                        // Reached only when the text is not empty and is numeric once its first
                        // point is removed, e.g. "12.5" checks as "125"; a second point fails that
                        // check.
                        double money = Double.valueOf(amount);
                        // The balance check comes first, so an amount above the balance gets the
                        // balance message even if it is also out of range.
                        if (money > CacheUtils.getCash()) {
                            //写入的提现金额是否已超过可提现金额
                            DialogUtils.showShortToast("余额不足，无法提现");
                        } else if(money<10||money>2000){
                            //最少十元，最多2000元
                            DialogUtils.showShortToast("单次提现金额10~2000元");
                        }else {
                            Intent intent = new Intent();
                            intent.putExtra("money", amount);
                            intent.setClass(WithdrawActivity.this, SetAliPayAccountActivity.class);
                            // The amount is sent as typed under "money". Request code REQUEST_WITHDRAW is
                            // matched in onActivityResult.
                            startForResultWithAnim(intent, REQUEST_WITHDRAW, CHANGE_MODE.UP_DOWN);
                        }
                    }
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
            case REQUEST_WITHDRAW:
                // Only RESULT_OK closes this page. A cancelled result leaves the user here with
                // the typed amount kept.
                if (resultCode == RESULT_OK) {
                    //提现完成，关闭当前页面
                    finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
                }
                break;
            default:
                break;
        }
    }
}

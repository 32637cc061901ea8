/*
 * Lets the user enter a top-up amount and pay it through WeChat or Alipay. initView wires the
 * title bar, the two method selectors and an input filter that limits how the amount can be typed.
 * onClick validates the text and then hands the original string to the chosen payment helper.
 * depositType is the one piece of state shared between the selector clicks and the confirm click.
 * Payment results only produce toasts; nothing here updates a balance.
 */
package com.jalribex.limicampus.activity.cash;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.alipay.AliPayUtils;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.StringUtils;
import com.jalribex.limicampus.view.TitleBar;
import com.jalribex.limicampus.wxapi.WeChatUtils;

public class DepositActivity extends BaseActivity implements View.OnClickListener{
    TitleBar titleBar;
    LinearLayout btnAlipay, btnWechat;
    TextView btnOk;
    EditText tvAmount;
    ImageView imgWechat, imgAlipay;

    private enum DEPOSIT_TYPE {
        WECHAT, ALIPAY
    } ;
    /**
     * Starts as WECHAT and is changed only by the selector clicks, which also swap the two icons.
     */
    DEPOSIT_TYPE depositType = DEPOSIT_TYPE.WECHAT;

    @Override
    protected void initView() {
        titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.show("取消", "充值", null);
        titleBar.setBackgroundById(R.drawable.line);
        titleBar.setStatusBarColor(R.color.white);
        titleBar.setTextColor(R.color.black);
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
            @Override
            public void onLeft() {
                exitActivity();
            }

            @Override
            public void onRight() {

            }
        });

        btnAlipay = (LinearLayout)findViewById(R.id.sel_alipay);
        btnAlipay.setOnClickListener(this);
        btnWechat = (LinearLayout)findViewById(R.id.sel_wechat);
        btnWechat.setOnClickListener(this);
        btnOk = (TextView)findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        tvAmount = (EditText)findViewById(R.id.tv_amount);
        imgWechat = (ImageView)findViewById(R.id.img_wechat);
        imgAlipay = (ImageView)findViewById(R.id.img_alipay);

        // Gives a numeric keyboard with a decimal point; the filter below limits the text's shape
        // but not its value, which onClick checks.
        tvAmount.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // 限制整数部分最多3位、小数部分最多2位
        tvAmount.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if (source.equals(".") && dest.toString().length() == 0) {
                            return "0.";
                        }

                        if (dest.toString().contains(".")) {
                            int index = dest.toString().indexOf(".");
                            int length = dest.toString().substring(index).length();
                            if (length == 3) {
                                return "";
                            }
                        }else{
                            if (dest.toString().length() >= 3&&!source.equals(".")) {
                                return "";
                            }
                        }
                        return null;
                    }
                }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_deposit;
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(CHANGE_MODE.UP_DOWN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusTextColorDark(titleBar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                String inputAmount = tvAmount.getText().toString();
                // Removing the dots lets isNumeric vet the digits; empty text, or text made only
                // of dots, is rejected here.
                String forCheck = inputAmount.replace(".","");
                if(!StringUtils.isNumeric(forCheck) || "".equals(forCheck)){
                    DialogUtils.showShortToast("请输入正确的充值金额");
                }else{
                    double amount;
                    // Text like "1.2.3" passes the digit check (it becomes "123") but fails
                    // parsing, which shows the toast and leaves the switch.
                    try {
                        amount = Double.valueOf(inputAmount);
                    } catch (NumberFormatException e) {
                        DialogUtils.showShortToast("请输入正确的充值金额");
                        break;
                    }
                    // The accepted range is 10 to 200 inclusive; for example, "9.99" is refused
                    // while "10" or "200.00" goes through.
                    if(amount < 10.0 || amount > 200.0){
                        DialogUtils.showShortToast("建议充值金额为10-200元");
                    }else{
                        // The raw input string, not the parsed double, is what reaches the payment
                        // helper.
                        if(depositType == DEPOSIT_TYPE.ALIPAY) {
                            AliPayUtils.payV2App(this, inputAmount, new AliPayUtils.OnResult() {
                                @Override
                                public void onSuccess(double amount, String tradeNum) {
                                    DialogUtils.showShortToast("充值成功");
                                }

                                @Override
                                public void onFail() {
                                    DialogUtils.showShortToast("充值成功，余额稍后到账");
                                }
                            });
                        } else {
                            WeChatUtils.appPay(this, inputAmount, new WeChatUtils.OnResult() {
                                @Override
                                public void onSuccess(double amount, String tradeNum) {
                                    DialogUtils.showShortToast("充值成功");
                                }

                                @Override
                                public void onFail(String msg) {
                                    DialogUtils.showShortToast(msg);
                                }
                            });
                        }
                    }
                }
                break;
            case R.id.sel_alipay:
                // Each selector acts only when switching from the other method, so tapping the one
                // already chosen does nothing. Otherwise it swaps the pressed and normal icons.
                if(depositType != DEPOSIT_TYPE.WECHAT)
                    return;
                depositType = DEPOSIT_TYPE.ALIPAY;
                imgAlipay.setImageResource(R.drawable.cz_btn_pre);
                imgWechat.setImageResource(R.drawable.cz_btn_nor);
                break;
            case R.id.sel_wechat:
                if(depositType != DEPOSIT_TYPE.ALIPAY) {
                    return;
                }
                depositType = DEPOSIT_TYPE.WECHAT;
                imgWechat.setImageResource(R.drawable.cz_btn_pre);
                imgAlipay.setImageResource(R.drawable.cz_btn_nor);
                break;

        }
    }
}

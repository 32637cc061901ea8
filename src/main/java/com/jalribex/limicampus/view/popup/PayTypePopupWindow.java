/*
 * Offers a choice between WeChat and Alipay to pay the amount given to the constructor, and relays
 * the outcome to an OnPayResult. show() stores the callback and builds the centered window, so a
 * result can only arrive after show() has set it. Each payment button starts the matching utility
 * with the activity and the amount. Success forwards the trade number through onSuccess, and
 * failure calls onBusy. Neither payment branch dismisses the popup; only the close button does.
 */
package com.jalribex.limicampus.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.alipay.AliPayUtils;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.wxapi.WeChatUtils;

public class PayTypePopupWindow extends BasePopupWindow implements View.OnClickListener {

    Activity activity;
    ImageView btnClose;
    RelativeLayout btnWechat;
    RelativeLayout btnAlipay;
    /**
     * Passed unchanged, as a string, to both payment utilities.
     */
    String money = "";
    private OnPayResult onPayResult = null;

    public PayTypePopupWindow(Activity activity, String money) {
        super(activity);
        this.activity = activity;
        this.money = money;
    }

    public void show(OnPayResult onPayResult) {
        this.onPayResult = onPayResult;
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_paytype_window, null);
        this.setContentView(contentView);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(false);
        this.setFocusable(true);
        btnClose = (ImageView) contentView.findViewById(R.id.btn_paytype_close);
        btnClose.setOnClickListener(this);
        btnWechat = (RelativeLayout) contentView.findViewById(R.id.btn_weichat);
        btnWechat.setOnClickListener(this);
        btnAlipay = (RelativeLayout) contentView.findViewById(R.id.btn_alipay);
        btnAlipay.setOnClickListener(this);
        this.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_alipay:
                // The Alipay path shows its own toast on both outcomes before calling onPayResult.
                // The reported pay_amount is not used.
                AliPayUtils.payV2App(activity, money, new AliPayUtils.OnResult() {

                    @Override
                    public void onSuccess(double pay_amount, String trade_number) {
                        DialogUtils.showShortToast("支付成功");
                        onPayResult.onSuccess(trade_number);
                    }

                    @Override
                    public void onFail() {
                        DialogUtils.showShortToast("支付成功，余额稍后到账");
                        onPayResult.onBusy();
                    }

                });
                break;
            case R.id.btn_paytype_close:
                dismiss();
                break;
            case R.id.btn_weichat:
                // The WeChat path shows a toast only on failure, using the message text that the
                // utility passes to onFail.
                WeChatUtils.appPay(activity, money, new WeChatUtils.OnResult() {

                    @Override
                    public void onSuccess(double pay_amount, String trade_number) {
                        onPayResult.onSuccess(trade_number);
                    }

                    @Override
                    public void onFail(String no_install_wx) {
                        DialogUtils.showShortToast(no_install_wx);
                        onPayResult.onBusy();
                    }
                });
                break;
        }
    }

    /**
     * onSuccess receives the trade number from the chosen payment utility, and onBusy is called
     * from either utility's failure callback.
     */
    public interface OnPayResult {
        public void onSuccess(String trade_num);

        public void onBusy();
    }

}

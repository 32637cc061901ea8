/*
 * Shows the result of a trip payment from the boolean extra "isSuccess", which is false when
 * absent. initView sets up the success state, including a hint with a tappable span that places a
 * call. showResult rewrites the title, icon, hint and button labels only for a failure. The two
 * buttons change meaning with isSuccess: after success they open the main screen or the order
 * list, and after failure they return to the order screen or open the main screen.
 */
package com.jalribex.limicampus.activity.around;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.activity.MainActivity;
import com.jalribex.limicampus.activity.user.MyOrderActivity;
import com.jalribex.limicampus.util.AppUtils;
import com.jalribex.limicampus.view.TitleBar;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {

    TextView tvPayStatus, tvSuccessHint, btnLeft, btnRight;
    ImageView imgPayStatus;

    TitleBar titleBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusTextColorDark(titleBar);

        isSuccess = getIntent().getBooleanExtra("isSuccess", false);
        showResult();
    }

    /**
     * Stays false unless the Intent says otherwise, and is read by both showResult and onClick.
     */
    boolean isSuccess = false;

    private void showResult() {
        // Success needs no changes here because initView already set the success title and hint.
        if (!isSuccess) {
            titleBar.setTitle("支付失败");

            imgPayStatus.setImageResource(R.drawable.dd_ic_no);
            tvPayStatus.setText("支付失败");
            tvSuccessHint.setVisibility(View.GONE);
            btnLeft.setText("重新支付");
            btnRight.setText("返回首页");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                // On failure, finishing reveals OrderTripActivity, which showPayResult leaves open
                // after a failed payment, so the order can be paid again.
                if (isSuccess) {
                    startWithAnim(MainActivity.class, CHANGE_MODE.LEFT_RIGHT);
                } else {
                    // 重新支付
                    exitActivity();
                }
                break;
            case R.id.btn_right:
                if (isSuccess) {
                    // 跳转订单页面
                    startWithAnim(MyOrderActivity.class, CHANGE_MODE.LEFT_RIGHT);
                    // Finishing after opening the order list keeps this result page from coming
                    // back on Back.
                    exitActivity();
                } else {
                    // 返回首页
                    startWithAnim(MainActivity.class, CHANGE_MODE.LEFT_RIGHT);
                }
                break;
        }
    }

    @Override
    protected void initView() {
        tvPayStatus = (TextView) findViewById(R.id.tv_pay_status);
        tvSuccessHint = (TextView) findViewById(R.id.tv_success_hint);
        btnLeft = (TextView) findViewById(R.id.btn_left);
        btnRight = (TextView) findViewById(R.id.btn_right);

        imgPayStatus = (ImageView) findViewById(R.id.img_pay_status);

        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);

        SpannableStringBuilder spannable;
        spannable = new SpannableStringBuilder(getString(R.string.pay_success));

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        tvSuccessHint.setMovementMethod(LinkMovementMethod.getInstance());

        // The span covers fixed character offsets 35 to 47 of the pay_success string. If that text
        // changes, these offsets must change with it, and offsets past its length make setSpan
        // throw.
        spannable.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {

                AppUtils.call("400-000-0000");

            }

            @Override
            public void updateDrawState(TextPaint ds) {

                // super.updateDrawState is not called, so the default link underline is not
                // applied and only the theme color is set.
                ds.setColor(getResources().getColor(R.color.app_main_theme));
            }
        }, 35, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvSuccessHint.setText(spannable);


        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTextColor(R.color.black);
        titleBar.setBackgroundById(R.drawable.line);
        titleBar.setStatusBarColor(R.color.white);

        titleBar.show(null, "支付成功", null);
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

    }


    @Override
    protected int getContentView() {
        return R.layout.activity_pay_result;
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
    }
}

/*
 * Builds and submits a trip order for the TripDetail passed in the Intent extra "tripDetail", then
 * hands the server's payment data to the Alipay or WeChat Pay helper. initView binds the views and
 * sends every click to onClick, and onCreate then fills the screen through refreshInfo, which also
 * sets the booking date to today. The fields num, type and mYear/mMonth/mDay are changed by the
 * quantity buttons, the payment rows and the date picker. getPayInfo reads them when the pay
 * button passes phone validation. The payment callback ends in showPayResult, which opens
 * PayResultActivity.
 */
package com.jalribex.limicampus.activity.around;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalribex.limicampus.R;
import com.jalribex.limicampus.activity.BaseActivity;
import com.jalribex.limicampus.alipay.AliPayUtils;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.bean.around.TripDetail;
import com.jalribex.limicampus.util.CacheUtils;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.ImageUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.util.StringUtils;
import com.jalribex.limicampus.util.TimeUtils;
import com.jalribex.limicampus.view.TitleBar;
import com.jalribex.limicampus.wxapi.WeChatUtils;

import java.util.Calendar;

public class OrderTripActivity extends BaseActivity implements View.OnClickListener {

    TitleBar titleBar;
    ImageView imgTrip, btnMinus, btnPlus, btnClear;
    ImageView chooseWechat, chooseAlipay;
    TextView tvTripName, tvFeature, tvSingleAmount, tvAmount, tvDate, tvNum, btnPay;
    EditText tvPhone, tvRemark;
    RelativeLayout btnWechat, btnAlipay, btnChooseDate;

    /**
     * Ticket count, kept between 1 and 99 by the minus and plus handlers. It starts at 1, so
     * refreshInfo can show the single price as the first total.
     */
    int num = 1;
    String phone = "", date = "", remark = "";
    /**
     * Last formatted total, written by getAmount each time the count changes.
     */
    String amount = "";

    TripDetail tripDetail;

    @Override
    protected void initView() {
        imgTrip = (ImageView) findViewById(R.id.img_trip);
        btnMinus = (ImageView) findViewById(R.id.btn_minus);
        btnPlus = (ImageView) findViewById(R.id.btn_plus);
        btnClear = (ImageView) findViewById(R.id.btn_clear);
        chooseWechat = (ImageView) findViewById(R.id.img_choose_weichat);
        chooseAlipay = (ImageView) findViewById(R.id.img_choose_alipay);

        tvTripName = (TextView) findViewById(R.id.tv_name);
        tvFeature = (TextView) findViewById(R.id.tv_feature);
        tvNum = (TextView) findViewById(R.id.tv_num);
        tvSingleAmount = (TextView) findViewById(R.id.tv_single_amount);
        tvDate = (TextView) findViewById(R.id.tv_order_date);
        tvAmount = (TextView) findViewById(R.id.tv_amount);
        btnPay = (TextView) findViewById(R.id.btn_pay);

        tvPhone = (EditText) findViewById(R.id.tv_phone);
        tvRemark = (EditText) findViewById(R.id.tv_remarks);

        btnWechat = (RelativeLayout) findViewById(R.id.btn_weichat);
        btnAlipay = (RelativeLayout) findViewById(R.id.btn_alipay);
        btnChooseDate = (RelativeLayout) findViewById(R.id.btn_choose_date);

        tvRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the remark holds text, and this also runs
                // when btn_clear empties the field.
                if ("".equals(s.toString())) {
                    btnClear.setVisibility(View.GONE);
                } else {
                    btnClear.setVisibility(View.VISIBLE);
                }
            }
        });
        btnMinus.setOnClickListener(this);
        btnPlus.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        btnChooseDate.setOnClickListener(this);
        btnAlipay.setOnClickListener(this);
        btnWechat.setOnClickListener(this);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTextColor(R.color.black);
        titleBar.setBackgroundById(R.drawable.line);
        titleBar.setStatusBarColor(R.color.white);

        titleBar.show(null, "提交订单", null);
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
        return R.layout.activity_order_trip;
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusTextColorDark(titleBar);

        tripDetail = (TripDetail) getIntent().getSerializableExtra("tripDetail");
        // With no trip passed in, only a toast is shown and refreshInfo is skipped, so the labels
        // stay blank.
        if (tripDetail == null) {
            DialogUtils.showShortToast("没有找到该活动");
        } else {
            refreshInfo();
        }

    }

    private void refreshInfo() {
        // Sets the booking date to today, so getPayInfo sends today's date if the picker is never
        // used.
        Calendar ca = Calendar.getInstance();
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DAY_OF_MONTH);

        tvTripName.setText(tripDetail.getName());
        tvFeature.setText(tripDetail.getFeature());
        tvSingleAmount.setText("￥" + tripDetail.getPrice());
        tvPhone.setText(CacheUtils.getPhone());
        // Matches the single price because num is still 1 here.
        tvAmount.setText("￥" + tripDetail.getPrice());

        // Uses the first trip image as the cover, so getImages must hold at least one entry or
        // get(0) throws.
        ImageUtils.showPhoto(this, tripDetail.getImages().get(0), R.drawable.loading_img, imgTrip);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Declaration order matters: getPayInfo sends ordinal()+1, so alipay goes to the server as "1"
     * and wechat as "2". Reordering the constants changes the code sent.
     */
    enum PAY_TYPE {
        alipay, wechat
    }

    /**
     * WeChat stays selected until the Alipay row is tapped.
     */
    PAY_TYPE type = PAY_TYPE.wechat;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_alipay:
                // Tapping the row that is already selected changes nothing, so the two check icons
                // never both show as selected.
                if (type != PAY_TYPE.alipay) {
                    type = PAY_TYPE.alipay;
                    chooseAlipay.setImageResource(R.drawable.cz_btn_pre);
                    chooseWechat.setImageResource(R.drawable.cz_btn_nor);
                }
                break;
            case R.id.btn_choose_date:
                pickDate();
                break;
            case R.id.btn_clear:
                tvRemark.setText("");
                break;
            case R.id.btn_minus:
                // Example: at num 2 a press takes the inner branch, sets the ic_jian01 icon, drops
                // num to 1 and shows the single price as the total. At 1 the press does nothing.
                if (num > 1) {
                    if (num <= 2) {
                        btnMinus.setImageResource(R.drawable.ic_jian01);
                    }
                    num--;
                    tvNum.setText(String.valueOf(num));
                    tvAmount.setText("￥" + getAmount());
                }
                break;
            case R.id.btn_pay:
                if (num <= 99 && num >= 0) {

                    phone = tvPhone.getText().toString();
                    // Only a number accepted by StringUtils.isPhoneNumber reaches getPayInfo. An
                    // empty field gets the "cannot be empty" toast and anything else gets the
                    // format toast.
                    if (!phoneNumberValiable()) {
                        if ("".equals(phone)) {
                            DialogUtils.showCenterToast("联系电话不能为空", false);
                        } else {
                            DialogUtils.showCenterToast("手机号码格式不正确", false);
                        }
                    } else {
                        getPayInfo();
                    }
                }
                break;

            case R.id.btn_plus:
                // Capped at 99. Any increase swaps the minus icon back to ic_jian02, undoing the
                // icon set when the count fell to 1.
                if (num < 99) {
                    btnMinus.setImageResource(R.drawable.ic_jian02);
                    num++;
                    tvNum.setText(String.valueOf(num));
                    tvAmount.setText("￥" + getAmount());
                }
                break;
            case R.id.btn_weichat:
                if (type != PAY_TYPE.wechat) {
                    type = PAY_TYPE.wechat;
                    chooseAlipay.setImageResource(R.drawable.cz_btn_nor);
                    chooseWechat.setImageResource(R.drawable.cz_btn_pre);
                }
                break;
        }
    }


    /**
     * On success this screen finishes behind the result page. On failure it stays open with its
     * inputs, so the result page's retry button can return here.
     */
    private void showPayResult(boolean result) {
        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("isSuccess", result);
        startWithAnim(intent);

        if (result) {
            exitActivity();
        }
    }

    int mYear, mMonth, mDay;

    private void pickDate() {

        // The dialog opens on the last chosen date, or on today from refreshInfo. Picking a date
        // overwrites the three fields that getPayInfo later reads.
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                mYear = year;
                mMonth = month;
                mDay = dayOfMonth;
                Calendar calendar = Calendar.getInstance();
                // DatePicker reports months from 0, the same base Calendar.set expects, so the
                // month is passed through unchanged.
                calendar.set(mYear, mMonth, mDay);
                String time = TimeUtils.getFormatedDateString(calendar
                        .getTime());
                tvDate.setText(time);
            }
        }, mYear, mMonth, mDay);

        // The picker allows only dates from now to 365 days ahead.
        dialog.getDatePicker().setMinDate(TimeUtils.getTimeMillis());
        // one year in milliseconds
        long allyear = 365L * 24 * 3600 * 1000;
        // The L suffix on the line above keeps the product in long arithmetic. As an int,
        // 31,536,000,000 would overflow past 2,147,483,647.
        dialog.getDatePicker().setMaxDate(TimeUtils.getTimeMillis() + allyear);
        dialog.show();

    }

    // 获取支付信息,直接调起支付平台
    private void getPayInfo() {
        // The remark and date are read only at submit time. The date is formatted with
        // getFormatedDate2 for the request, not with the label's getFormatedDateString.
        remark = tvRemark.getText().toString();

        Calendar calendar = Calendar.getInstance();
        calendar.set(mYear, mMonth, mDay);
        String time = TimeUtils.getFormatedDate2(calendar.getTime());

        // Every parameter is sent as a string: trip id, count, remark, date, phone and the pay
        // type code from the enum ordinal.
        DataProviderCenter.getInstance().getTripOrder(String.valueOf(tripDetail.getId()), String.valueOf(num), remark, time, phone, String.valueOf(type.ordinal() + 1), new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onComplete(Object content) {
                if (JsonUtils.isSuccess(content.toString())) {
                    // When getValue returns null for "data", the node is read again through
                    // getJsonFromNode before it is handed to a payment helper.
                    String info = JsonUtils.getValue(content.toString(), "data");
                    if (info == null) {
                        info = JsonUtils.getJsonFromNode(content.toString(), "data");
                    }
                    // type is read when the response arrives, so the SDK used follows the row
                    // selected at that moment.
                    if (type == PAY_TYPE.alipay) {
                        AliPayUtils.weakupAlipay(OrderTripActivity.this, info, new AliPayUtils.OnResult() {
                            @Override
                            public void onSuccess(double amount, String tradeNum) {
                                showPayResult(true);
                            }

                            public void onFail() {
                                showPayResult(false);
                            }
                        });
                    } else {
                        WeChatUtils.weakupWechat(OrderTripActivity.this, info, new WeChatUtils.OnResult() {
                            @Override
                            public void onSuccess(double amount, String tradeNum) {
                                showPayResult(true);
                            }

                            @Override
                            public void onFail(String msg) {
                                showPayResult(false);
                            }

                        });
                    }
                }
            }
        });
    }


    /**
     * Checks the phone field, which onClick copies into phone just before calling this.
     */
    private boolean phoneNumberValiable() {

        if (StringUtils.isPhoneNumber(phone)) {
            return true;
        } else {
            return false;
        }
    }

    private String getAmount() {
        // Example: num 3 at a price of 25.5 gives 76.5, formatted to two decimals as "76.50" and
        // kept in amount.
        float total = num * tripDetail.getPrice();
        amount = String.format("%.2f", total);
        return amount;
    }


}

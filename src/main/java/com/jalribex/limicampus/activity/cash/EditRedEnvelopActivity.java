/*
 * Builds a reward red envelope from an amount, a count and an audience choice, pays for it, and
 * returns the result to the caller. A click on the put-cash button validates the inputs, fetches
 * the balance and picks one of three routes: external payment when the balance is short, the
 * password screen when no password is set, or a password popup. Each route ends in pay, which
 * posts the envelope and then either finishes with the amount and token or acts on the server's
 * error code. amount and num are kept in fields so the flow can restart after the password screen
 * returns.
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
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.util.CacheUtils;
import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.JsonUtils;
import com.jalribex.limicampus.util.StringUtils;
import com.jalribex.limicampus.view.TitleBar;
import com.jalribex.limicampus.view.popup.PayPopupWindow;
import com.jalribex.limicampus.view.popup.PayTypePopupWindow;

/**
 * 新建红包页面
 */

public class EditRedEnvelopActivity extends BaseActivity implements View.OnClickListener{

    TextView btnAll;
    TextView btnBoy;
    TextView btnGirl;
	EditText tvAmount;
    EditText tvNum;
    TextView btnPutCash;

    TitleBar titleBar;
    /**
     * Audience choice, defaulting to everyone; its ordinal is what the server receives, so GIRL is
     * sent as "0", BOY as "1" and ALL as "2".
     */
    PEOPLE peopleType = PEOPLE.ALL;
    String amount;
    String num;

    /**
     * The declaration order fixes the codes posted in pay, so reordering the constants changes the
     * value sent for each audience.
     */
    enum PEOPLE{
        GIRL,
        BOY,
        ALL
    }

    @Override
    protected void initView() {
        btnAll = (TextView)findViewById(R.id.btn_all);
        btnBoy = (TextView)findViewById(R.id.btn_boy);
        btnGirl = (TextView)findViewById(R.id.btn_girl);
        tvAmount = (EditText)findViewById(R.id.tv_amount);
        tvNum = (EditText)findViewById(R.id.tv_num);
        btnPutCash = (TextView)findViewById(R.id.btn_put_cash);
        btnGirl.setOnClickListener(this);
        btnBoy.setOnClickListener(this);
        btnAll.setOnClickListener(this);
        btnPutCash.setOnClickListener(this);

        titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.show(null,"打赏红包",null);
        titleBar.setBackgroundById(R.drawable.line);
        titleBar.setTextColor(R.color.black);
        titleBar.setStatusBarColor(R.color.white);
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
        tvAmount.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Limits the amount field to at most three integer digits and two decimals while typing;
        // returning "" drops the keystroke and returning null accepts it unchanged.
        tvAmount.setFilters(new InputFilter[] { new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // A point typed into an empty field becomes "0.", so the amount never starts with
                // a bare point.
                if (source.equals(".")&&dest.toString().length()==0){
                    return "0.";
                }
                // Once two decimals exist, e.g. "12.34" (".34" has length 3), any further insert
                // after the point is refused; the integer part stays editable.
                if (dest.toString().contains(".")) {
                    int index = dest.toString().indexOf(".");
                    int length = dest.toString().substring(index).length();
                    if (length == 3 && dstart > index) {// 小数点后 有2位了，不允许继续输入
                        return "";
                    } else {
                        return null;
                    }
                } else {
                    // 整数部分最多3位
                    if (dest.toString().length() >=3&&!source.equals(".")){
                        return "";
                    }else{
                        return null;
                    }
                }
            }
        } });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_edit_red_envelop;
    }

    @Override
    protected void exitActivity() {
        finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and uses titleBar, so initView must have assigned it by then.
        setStatusTextColorDark(titleBar);
    }

    @Override
    public void onClick(View v) {
        // The three audience buttons act as a radio group. Each case sets peopleType and repaints
        // all three buttons, giving the chosen one the pressed background and white text and the
        // others the normal background and red text.
        switch (v.getId()){
            case R.id.btn_all:
                peopleType = PEOPLE.ALL;
                btnBoy.setBackground(getResources().getDrawable(R.drawable.radio_nor));
                btnGirl.setBackground(getResources().getDrawable(R.drawable.radio_nor));
                btnAll.setBackground(getResources().getDrawable(R.drawable.radio_pre));
                btnAll.setTextColor(getResources().getColor(R.color.white));
                btnBoy.setTextColor(getResources().getColor(R.color.red_cash));
                btnGirl.setTextColor(getResources().getColor(R.color.red_cash));
                break;
            case R.id.btn_boy:
                peopleType = PEOPLE.BOY;
                btnBoy.setBackground(getResources().getDrawable(R.drawable.radio_pre));
                btnGirl.setBackground(getResources().getDrawable(R.drawable.radio_nor));
                btnAll.setBackground(getResources().getDrawable(R.drawable.radio_nor));
                btnAll.setTextColor(getResources().getColor(R.color.red_cash));
                btnBoy.setTextColor(getResources().getColor(R.color.white));
                btnGirl.setTextColor(getResources().getColor(R.color.red_cash));
                break;
            case R.id.btn_girl:
                peopleType = PEOPLE.GIRL;
                btnBoy.setBackground(getResources().getDrawable(R.drawable.radio_nor));
                btnGirl.setBackground(getResources().getDrawable(R.drawable.radio_pre));
                btnAll.setBackground(getResources().getDrawable(R.drawable.radio_nor));
                btnAll.setTextColor(getResources().getColor(R.color.red_cash));
                btnBoy.setTextColor(getResources().getColor(R.color.red_cash));
                btnGirl.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.btn_put_cash:
                // Stored in fields rather than locals because onActivityResult reuses them to
                // restart payment after a password is set.
                amount = tvAmount.getText().toString();
                num = tvNum.getText().toString();
                if("".equals(amount)||"".equals(num)){
                    DialogUtils.showShortToast("请输入红包金额和数量");
                    break;
                }
                // Points are removed before the digit check, so "12.5" is tested as "125"; the
                // range checks below then parse the full text.
                String tmp = amount.replace(".","");
                if(!(StringUtils.isNumeric(tmp)&&StringUtils.isNumeric(num))){
                    DialogUtils.showShortToast("请输入正确的红包金额和数量");
                    break;
                }
                // Checks run in order (emptiness, digits, count, amount), and the first failure
                // shows its toast and stops. For example, amount "0." passes the digit check but
                // parses to 0.0 and is rejected as below 0.01.
                int redNum = Integer.valueOf(num);
                if(redNum<1||redNum>100){
                    DialogUtils.showShortToast("红包数量为1-100个");
                    break;
                }
                double amountD= Double.valueOf(amount);
                if(amountD<0.01||amountD>100){
                    DialogUtils.showShortToast("红包金额应为0.01-100元");
                    break;
                }
                payMoneyFromDifferentWay(amount,num);
                break;
        }
    }

    private void payMoneyFromDifferentWay(final String amount,final String num){
        // The balance is fetched first, so the route is chosen from the server's figure and not
        // from a cached one.
        DataProviderCenter.getInstance().getMyCash(
                new HttpDataCallBack() {
                    @Override
                    public void onError(int errorCode) {

                    }

                    @Override
                    public void onComplete(Object content) {
                        if(JsonUtils.isSuccess(content.toString())){
                            String data = JsonUtils.getJsonFromNode(content.toString(),"data");
                            double cash = JsonUtils.getDoubleValue(data, "money");
                            int status = JsonUtils.getIntValue(data, "is_set_passwd");
                            // The balance and password state are written to CacheUtils, and the
                            // NOTSET check below reads the status back from there.
                            CacheUtils.setPasswordStatus(CacheUtils.PASSWORD_STATUS.values()[status]);
                            CacheUtils.setCash(cash);
                            double amountD= Double.valueOf(amount);
                            // A short balance, e.g. 5.00 against an amount of 8, opens the
                            // external payment choice; its trade number is passed to pay with an
                            // empty password.
                            if(cash<amountD){
                                PayTypePopupWindow popupWindow = new PayTypePopupWindow(EditRedEnvelopActivity.this,amount);
                                popupWindow.show(new PayTypePopupWindow.OnPayResult() {
                                    @Override
                                    public void onSuccess(String tradeNum) {
                                        pay(amount,num,"",tradeNum);
                                    }

                                    @Override
                                    public void onBusy() {

                                    }
                                });
                            }else{
                                if(CacheUtils.getPasswordStatus() == CacheUtils.PASSWORD_STATUS.NOTSET){
                                    // Request code REQUEST_PASSWORD is picked up in onActivityResult, which
                                    // restarts this flow once a password has been set.
                                    startForResultWithAnim(SetPasswordActivity.class,REQUEST_PASSWORD, CHANGE_MODE.LEFT_RIGHT);
                                }else {
                                    // The entered password is passed to pay with an empty trade
                                    // number, so each request carries only one of the two.
                                    PayPopupWindow popupWindow = new PayPopupWindow(EditRedEnvelopActivity.this, new PayPopupWindow.OnComplete() {
                                        @Override
                                        public void onComplete(String p) {
                                            pay(amount,num,p,"");
                                        }
                                    });
                                    popupWindow.show(amount);
                                }
                            }
                        }
                    }
                }
        );

    }

    private void pay(final String amount, final String num, String password, String tradeNum){
        // Posts the amount, the count, the audience ordinal and whichever of password or trade
        // number the chosen route produced.
        DataProviderCenter.getInstance().newRedEnvelop(amount,
                num, String.valueOf(peopleType.ordinal()), password,
                tradeNum,
                new HttpDataCallBack() {
                    @Override
                    public void onError(int errorCode) {

                    }

                    @Override
                    public void onComplete(Object content) {
                        if(!JsonUtils.isSuccess(content.toString())){
                            int code = JsonUtils.getIntValue(content.toString(), "code");
                            // Failure codes decide the next step: 1 opens the password screen, 2
                            // reports a locked payment function, 3 does nothing, and 4 falls back
                            // to external payment and retries pay with the new trade number. Any
                            // other code is ignored.
                            switch (code){
                                case 1:
                                    startForResultWithAnim(SetPasswordActivity.class,REQUEST_PASSWORD, CHANGE_MODE.LEFT_RIGHT);
                                    break;
                                case 2:
                                    DialogUtils.showShortToast("支付密码错误次数过多,支付功能已被锁定，请到个人中心重置支付密码");
                                    break;
                                case 3:
                                    break;
                                case 4:
                                    PayTypePopupWindow popupWindow = new PayTypePopupWindow(EditRedEnvelopActivity.this,amount);
                                    popupWindow.show(new PayTypePopupWindow.OnPayResult() {
                                        @Override
                                        public void onSuccess(String tradeNum) {
                                            pay(amount,num,"",tradeNum);
                                        }

                                        @Override
                                        public void onBusy() {

                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }
                        }else {
                            String data = JsonUtils.getJsonFromNode(content.toString(),"data");
                            double money = JsonUtils.getDoubleValue(data,"money");
                            String redToken = JsonUtils.getValue(data,"red_token");
                            // An empty red_token counts as failure even when the response reports
                            // success.
                            if("".equals(redToken)){
                                DialogUtils.showShortToast("红包发布失败");
                            }else {
                                String moneyStr = String.valueOf(money);
                                // Compares the typed amount with the server's as numbers ("10" and
                                // 10.0 match). The warning does not stop the result from being returned.
                                if(Double.valueOf(amount) != money){
                                    DialogUtils.showShortToast("支付金额与红包金额不符，请联系客服");
                                }
                                DialogUtils.showShortToast(JsonUtils.getValue(content.toString(),"msg"));
                                Intent intent = new Intent();
                                // The caller gets the server's money as text, e.g. 10.0 as "10.0",
                                // not the typed amount, together with the token;
                                // REQUEST_CASH_AMOUNT is used as the result code.
                                intent.putExtra("amount",moneyStr);
                                intent.putExtra("redToken",redToken);
                                setResult(REQUEST_CASH_AMOUNT,intent);
                                finishWithAnim(CHANGE_MODE.LEFT_RIGHT);
                            }


                        }
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both password detours, from the no-password branch and from server code 1, return here.
        // Only RESULT_OK restarts from the balance fetch with the saved amount and num; any other
        // result leaves the page as it is.
        switch (requestCode){
            case REQUEST_PASSWORD:
                if(resultCode == RESULT_OK){
                    payMoneyFromDifferentWay(amount,num);
                }
                break;
        }
    }
}

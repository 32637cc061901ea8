package com.jalribex.limicampus.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.util.DebugUtils;
import com.jalribex.limicampus.util.JsonUtils;

import java.util.Map;

/**
 * Pays an order string with Alipay. Alipay's answer alone does not count as paid: the server is
 * asked about the order's out_trade_no, and the amount reported is its "data" value.
 */
public class AliPayUtils {

    /** Alipay in the server's pay types (WeChat is "2"). */
    private static final String PAY_TYPE = "1";
    /** Alipay's resultStatus for a paid order. */
    private static final String PAID = "9000";

    public interface OnResult {
        void onSuccess(double amount, String tradeNum);

        void onFail();
    }

    /**
     * Deposit: asks the server for a signed recharge order of money and pays it.
     */
    public static void payV2App(final Activity activity, String money, final OnResult onResult) {
        // In debug mode every deposit is charged 0.01 regardless of the amount passed in.
        if (DebugUtils.alipayDebug) {
            money = "0.01";
        }
        DataProviderCenter.getInstance().getOrderInfoSigned(money, PAY_TYPE, new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {
                onResult.onFail();
            }

            @Override
            public void onComplete(Object content) {
                if (JsonUtils.isSuccess(content.toString())) {
                    pay(activity, JsonUtils.getValue(content.toString(), "data"), true, onResult);
                } else {
                    onResult.onFail();
                }
            }
        });
    }

    /**
     * Pays an order string the caller already got from the server; null reports a failure.
     */
    public static void weakupAlipay(Activity activity, String orderInfo, OnResult onResult) {
        pay(activity, orderInfo, false, onResult);
    }

    /**
     * PayTask blocks, so it runs on its own thread; the result is handled on the main thread.
     */
    private static void pay(final Activity activity, final String orderInfo, final boolean deposit, final OnResult onResult) {
        if (orderInfo == null || orderInfo.isEmpty()) {
            onResult.onFail();
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkPaid(result, deposit, onResult);
                    }
                });
            }
        }).start();
    }

    private static void checkPaid(Map<String, String> result, boolean deposit, final OnResult onResult) {
        if (!PAID.equals(result.get("resultStatus"))) {
            onResult.onFail();
            return;
        }
        String response = JsonUtils.getJsonFromNode(result.get("result"), "alipay_trade_app_pay_response");
        final String outTradeNo = JsonUtils.getValue(response, "out_trade_no");
        HttpDataCallBack callBack = new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {
                onResult.onFail();
            }

            @Override
            public void onComplete(Object content) {
                if (JsonUtils.isSuccess(content.toString())) {
                    onResult.onSuccess(JsonUtils.getDoubleValue(content.toString(), "data"), outTradeNo);
                } else {
                    onResult.onFail();
                }
            }
        };
        if (deposit) {
            DataProviderCenter.getInstance().getDepositeState(outTradeNo, PAY_TYPE, callBack);
        } else {
            DataProviderCenter.getInstance().getOrderPayState(outTradeNo, callBack);
        }
    }
}

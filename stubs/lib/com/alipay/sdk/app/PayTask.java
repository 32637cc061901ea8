// Stand-in for the Alipay SDK's PayTask (Alipay can't be reached here, and no payment can be made): it
// answers unpaid ("4000"). Only tests may set PAID, which answers "9000" with the trade response that
// Alipay would return for the order (its out_trade_no and total_amount read from biz_content).
package com.alipay.sdk.app;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** For tests only: true makes every payment succeed. Default false: nothing is paid. */
    public static volatile boolean PAID = false;

    public PayTask(Activity activity) {
    }

    /**
     * Blocks like Alipay's own; call it off the main thread. Returns resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        if (!PAID) {
            answer.put("resultStatus", "4000");
            answer.put("result", "");
            answer.put("memo", "订单支付失败");
            return answer;
        }
        JSONObject order = new JSONObject();
        try {
            for (String pair : orderInfo.split("&")) {
                if (pair.startsWith("biz_content=")) {
                    order = JSONObject.parseObject(URLDecoder.decode(pair.substring("biz_content=".length()), "UTF-8"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject response = new JSONObject();
        response.put("code", "10000");
        response.put("msg", "Success");
        response.put("out_trade_no", order.getString("out_trade_no"));
        response.put("total_amount", order.getString("total_amount"));
        response.put("trade_no", String.valueOf(System.currentTimeMillis()));
        JSONObject result = new JSONObject();
        result.put("alipay_trade_app_pay_response", response);
        answer.put("resultStatus", "9000");
        answer.put("result", result.toJSONString());
        answer.put("memo", "");
        return answer;
    }
}

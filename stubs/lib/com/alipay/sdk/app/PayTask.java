// Stand-in for the Alipay SDK's PayTask (Alipay can't be reached here, and no payment can be made): it
// answers every payment unpaid ("4000").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Blocks like Alipay's own; call it off the main thread. Returns resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "4000");
        answer.put("result", "");
        answer.put("memo", "订单支付失败");
        return answer;
    }
}

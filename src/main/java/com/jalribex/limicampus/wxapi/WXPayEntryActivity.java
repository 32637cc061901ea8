/*
 * onCreate passes the launching intent to the WeChat API, which calls onResp with the payment
 * result. When handleIntent returns false, the screen closes at once.
 */
package com.jalribex.limicampus.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen WeChat answers a payment to: hands WeChat's result to WeChatUtils.showResult and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WeChatUtils.getApi(this).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    /**
     * Requests from WeChat are not acted on.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WeChatUtils.showResult(resp);
        finish();
    }
}

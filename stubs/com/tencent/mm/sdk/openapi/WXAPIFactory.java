/*
 * Stand-in for the WeChat SDK's factory, which can't be had here. The intents it reads carry
 * "wx_kind" ("req" or "resp"), "wx_transaction", and "wx_req_type" for a request or
 * "wx_err_code" and "wx_err_str" for a response.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                String kind = intent == null ? null : intent.getStringExtra("wx_kind");
                if ("req".equals(kind)) {
                    handler.onReq(new BaseReq(intent.getIntExtra("wx_req_type", 0), intent.getStringExtra("wx_transaction")));
                    return true;
                }
                if ("resp".equals(kind)) {
                    BaseResp resp = new BaseResp();
                    resp.transaction = intent.getStringExtra("wx_transaction");
                    resp.errCode = intent.getIntExtra("wx_err_code", 0);
                    resp.errStr = intent.getStringExtra("wx_err_str");
                    handler.onResp(resp);
                    return true;
                }
                return false;
            }
        };
    }
}

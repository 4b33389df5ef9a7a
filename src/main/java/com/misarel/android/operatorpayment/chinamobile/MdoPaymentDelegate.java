/*
 * Pays for an order by sending a text message. buy wraps the trade in an order that reads its pay
 * code under "MDOPayCode", then runs doPayment on the UI thread. doPayment appends a
 * platform-specific channel code to the pay code and sends it with dialog texts taken from the
 * order's "meta" parameters. Every outcome is passed back to the caller's callback on the GL
 * thread. Order ids come from the MAC-plus-time generator.
 */
package com.misarel.android.operatorpayment.chinamobile;

import android.content.Context;

import com.misarel.android.InvokeCallback;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.operatorpayment.OPPayment;
import com.misarel.android.operatorpayment.OrderIdGenerator;
import com.misarel.android.platform.AnimalOrder;
import com.misarel.android.platform.PaymentResult;
import com.misarel.android.platform.model.GoodsMeta;
import com.misarel.android.utils.LogUtils;
import com.misarel.android.utils.MapHelper;
import com.misarel.android.utils.SmsUtil;
import com.misarel.android.utils.StringUtil;

import java.util.Map;

/**
 * Mdo代理
 */
public class MdoPaymentDelegate implements OPPayment {
    private static final String SMS_DEST = "10658077016622";

    private Context mContext;

    public MdoPaymentDelegate() {
        // Defaults to the shared activity, so MainActivityHolder.ACTIVITY must already be set when
        // the no-argument constructor runs.
        this(MainActivityHolder.ACTIVITY);
    }

    public MdoPaymentDelegate(Context context) {
        mContext = context;
    }

    @Override
    public String getConsumerName() {
        return "mdo";
    }

    @Override
    public String generateOrderId() {
        return OrderIdGenerator.genOrderId();
    }

    @Override
    public void buy(String tradeId, Map<String, Object> params, final InvokeCallback callback) {
        final AnimalOrder order = new AnimalOrder(tradeId, params) {
            @Override
            protected String getKeyOfPayCode() {
                return "MDOPayCode";
            }
        };

        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doPayment(order, callback);
            }
        });
    }

    /**
     * Maps the current platform to its channel code; any platform not listed leaves null, which
     * makes doPayment fail the order.
     */
    private String getChannelId() {
        String channelId = null;
        switch (MainActivityHolder.PLATFORM){
            case BAIDUAPP:
                channelId = "622001";
                break;
            case BAIDU_91:
                channelId = "622006";
                break;
            case DUOKU:
                channelId = "622009";
                break;
        }
        return channelId;
    }

    private void doPayment(final AnimalOrder order, final InvokeCallback callback) {
        final String channelId = getChannelId();
        final GoodsMeta goodsMeta = order.getGoodsMeta();
        // A blank pay code or an unlisted platform ends the payment with error code 0 before any
        // message is sent.
        if (StringUtil.isBlank(goodsMeta.getPayCode()) || channelId == null) {
            MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(0, "channelId or payCode is null");
                }
            });
        } else {
            SmsUtil.SendMessageLocals locals = getSendMessageLocals(order);
            // The code sent is the goods pay code followed directly by the channel code, with no
            // separator.
            String realPayCode = goodsMeta.getPayCode() + channelId;
            LogUtils.d("MdoPaymentDelegate", "payCode=" + realPayCode + ",text=" + locals.getText());
            InvokeCallback sendCallback = new InvokeCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The trade id fills both id fields, and the channel code is looked up again
                    // instead of reusing the captured value.
                    final PaymentResult paymentResult = PaymentResult.createResult(order.getTradeId(), order.getTradeId(), getChannelId(), null);
                    MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(paymentResult.asMap());
                        }
                    });
                }

                @Override
                public void onError(final int errorCode, final String errExtra) {
                    MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // The sender reports error code 0 for a declined send, so that is
                            // surfaced as a cancel; any other code stays an error.
                            if (errorCode == 0) {
                                callback.onCancel();
                            } else {
                                callback.onError(errorCode, errExtra);
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {
                    MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCancel();
                        }
                    });
                }
            };
            SmsUtil.sendAnimalTextMessage(SMS_DEST, realPayCode, locals, sendCallback);
        }
    }

    private SmsUtil.SendMessageLocals getSendMessageLocals(AnimalOrder order) {
        SmsUtil.SendMessageLocals locals = new SmsUtil.SendMessageLocals();
        locals.setTitle("提示");
        locals.setConfirmLabel("确认购买");
        locals.setCancelLabel("取消购买");
        locals.setSendSuccessMsg("购买成功！");
        locals.setSendFailMsg("购买失败！");
        
        // Reads the "meta" map from the raw order parameters and takes its "MDOText" entry; if
        // either is absent the message text is null.
        MapHelper tradeDetails = new MapHelper(order.getRawParams());
        Map<String, Object> goodsMetaDetail = tradeDetails.getValue("meta", null);
        MapHelper goodsMetaDetailMapHelper = new MapHelper(goodsMetaDetail);
        String mdoText = goodsMetaDetailMapHelper.optString("MDOText", null);

        locals.setText(mdoText);
        return locals;
    }
}

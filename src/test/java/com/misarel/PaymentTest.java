package com.misarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.misarel.android.MainActivityHolder;
import com.misarel.android.MetaInfo;
import com.misarel.android.UserIdHolder;
import com.misarel.android.gsp.GspProxy;
import com.misarel.android.operatorpayment.OrderIdGenerator;
import com.misarel.android.operatorpayment.chinamobile.MdoPaymentDelegate;
import com.misarel.android.operatorpayment.uni.UniPayment;
import com.misarel.android.platform.AnimalOrder;
import com.misarel.android.platform.PlatformHelper;
import com.misarel.android.platform.PlatformType;
import com.misarel.android.platform.model.GoodsMeta;
import com.misarel.gsp.android.base.CallbackBase;
import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.payment.Sku;
import com.unicom.dcLoader.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.channelbilling.ChannelBilling;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Waits for the answer while the main looper runs what was posted to it. */
    static String await(Recorder recorder) throws InterruptedException {
        for (int i = 0; i < 100 && recorder.kind == null; i++) {
            ShadowLooper.idleMainLooper();
            recorder.await(100);
        }
        return recorder.kind;
    }

    private static Map<String, Object> order(String key, Object payCode) {
        Map<String, Object> meta = new HashMap<String, Object>();
        meta.put(key, payCode);
        meta.put("price", 0.57);
        meta.put("MDOText", "Buy 60 gems?");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("meta", meta);
        return params;
    }

    @Test
    public void storePurchasesGoThroughTheirChannelAndAnswerUnpaid() throws Exception {
        ScreenTest.startMainActivity();
        Recorder google = new Recorder();
        GspProxy.getInstance().buy("gems60", "1.99", "USD", google.transaction());
        assertEquals("fail:" + GspErrorCode.SERVICE_UNAVAILABLE, await(google));
        assertTrue(((String) google.result).startsWith("billing response 3"));

        Recorder gash = new Recorder();
        GspProxy.getInstance().buyWithChannel("gash", "gems60", "50", "TWD", gash.transaction());
        assertEquals("fail:" + GspErrorCode.PAYMENT_FAILED, await(gash));
        assertEquals("gash: gems60 unpaid", gash.result);

        Recorder other = new Recorder();
        GspProxy.getInstance().buyWithChannel("paypal", "gems60", "50", "TWD", other.transaction());
        assertTrue(await(other).endsWith("SERVICE_UNAVAILABLE"));

        Recorder recharge = new Recorder();
        GspProxy.getInstance().buyWithGash(150, recharge.transaction());
        assertEquals("gash: 150 unpaid", (await(recharge) == null ? null : recharge.result));

        ChannelBilling.setPaid(true);
        try {
            Recorder mycard = new Recorder();
            GspProxy.getInstance().buyWithChannel("MYCARD", "gems60", "50", "TWD", mycard.transaction());
            assertEquals("success", await(mycard));
            assertTrue(((String) mycard.result).startsWith("mycard:gems60:"));

            Recorder notANumber = new Recorder();
            GspProxy.getInstance().buyWithChannel("MYCARD", "gems60", "fifty", "TWD", notANumber.transaction());
            assertNull(notANumber.await(300));
        } finally {
            ChannelBilling.setPaid(false);
        }
    }

    @Test
    public void skuListsComeOnlyFromAKnownChannelThatHasOne() throws Exception {
        ScreenTest.startMainActivity();
        final Recorder recorder = new Recorder();
        CallbackBase<List<Sku>> callback = new CallbackBase<List<Sku>>() {
            @Override
            public void onSuccess(List<Sku> result) {
                recorder.onSuccess(result);
            }

            @Override
            public void onFail(GspErrorCode error, String message) {
                recorder.onError(error.ordinal(), message);
            }
        };
        GspProxy.getInstance().getValidSkuList("unknown", Arrays.asList("gems60"), "en", callback);
        assertNull(recorder.await(300));
        GspProxy.getInstance().getValidSkuList("gash", Arrays.asList("gems60"), "en", callback);
        assertEquals("gash has no product list", recorder.result);
    }

    @Test
    public void orderIdsHaveTheirThreeForms() {
        String mac = MetaInfo.getMacAddress();
        String id = OrderIdGenerator.genOrderId();
        assertTrue(id.startsWith(mac == null ? "000000000000" : mac));
        assertTrue(id.substring(id.length() - 12).matches("\\d{12}"));
        assertTrue(OrderIdGenerator.genCMGameOrderId().matches("\\d{16}"));

        UserIdHolder.setUserId("255");
        assertTrue(OrderIdGenerator.genCMGameOrderIdNew().matches("A000000FF[0-9A-F]{7}"));
        UserIdHolder.setUserId("player");
        assertTrue(OrderIdGenerator.genCMGameOrderIdNew().matches("\\d{16}"));
    }

    private void smsSent(int resultCode) {
        Intent sent = shadowOf(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()).getSavedIntent();
        app.sendOrderedBroadcast(sent, null, null, null, resultCode, null, null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void mdoPaymentConfirmsThenSendsThePayCodeBySms() throws Exception {
        ScreenTest.startMainActivity();
        MainActivityHolder.setPlatformType(PlatformType.DUOKU);
        Recorder blank = new Recorder();
        new MdoPaymentDelegate().buy("t0", order("MDOPayCode", " "), blank);
        assertEquals("error", await(blank));
        assertEquals(0, blank.code);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        Recorder paid = new Recorder();
        new MdoPaymentDelegate().buy("t1", order("MDOPayCode", " 30000 "), paid);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Buy 60 gems?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("10658077016622", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("30000622009", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        smsSent(Activity.RESULT_OK);
        assertEquals("success", await(paid));
        assertEquals(ScreenTest.glThreadName(MainActivityHolder.ACTIVITY), paid.thread);
        assertEquals("t1", ((Map<?, ?>) paid.result).get("tradeId"));

        Recorder failed = new Recorder();
        new MdoPaymentDelegate().buy("t2", order("MDOPayCode", "30000"), failed);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        smsSent(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals("cancel", await(failed));

        MainActivityHolder.setPlatformType(PlatformType.GOOGLEPLAY);
        Recorder noChannel = new Recorder();
        new MdoPaymentDelegate().buy("t3", order("MDOPayCode", "30000"), noChannel);
        assertEquals("error", await(noChannel));
    }

    @Test
    public void unicomPaymentChecksTheSimAndPayCodeAndMapsTheSdkCodes() throws Exception {
        ScreenTest.startMainActivity();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Recorder noSim = new Recorder();
        new UniPayment().buy("u0", order("uniPayCode2", "90123007"), noSim);
        assertEquals("cancel", await(noSim));
        assertTrue(StartTest.logged("init UniPayment:channelId=00022256"));

        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator("46001");
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        Recorder airplane = new Recorder();
        new UniPayment().buy("u1", order("uniPayCode2", "90123007"), airplane);
        assertEquals("cancel", await(airplane));
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);

        Recorder blank = new Recorder();
        new UniPayment().buy("u2", order("uniPayCode2", ""), blank);
        assertEquals("error", await(blank));
        assertEquals("param invalid", blank.result);

        Recorder unpaid = new Recorder();
        new UniPayment().buy("u3", order("uniPayCode2", "90123007"), unpaid);
        assertEquals("error", await(unpaid));
        assertEquals(2, unpaid.code);
        assertEquals(blank.thread, unpaid.thread);
        try {
            String[][] codes = {{"15", "success"}, {"9", "success"}, {"3", "cancel"}};
            for (String[] code : codes) {
                Utils.setResultCode(Integer.parseInt(code[0]));
                Recorder recorder = new Recorder();
                new UniPayment().buy("u4", order("uniPayCode2", "90123007"), recorder);
                assertEquals(code[0], code[1], await(recorder));
            }
        } finally {
            Utils.setResultCode(2);
        }
    }

    @Test
    public void anOrderReadsItsMetaWithDefaults() {
        AnimalOrder order = new AnimalOrder("t", order("code", " 007 ")) {
            @Override
            protected String getKeyOfPayCode() {
                return "code";
            }
        };
        GoodsMeta meta = order.getGoodsMeta();
        assertEquals("007", meta.getPayCode());
        assertEquals(57, meta.getMoneyInFen());
        assertEquals(0L, order.getUid());
        assertEquals(1, order.getAmount());

        Map<String, Object> noMeta = new HashMap<String, Object>();
        noMeta.put("uid", 8.0);
        order = new AnimalOrder("t", noMeta) {
            @Override
            protected String getKeyOfPayCode() {
                return "code";
            }
        };
        assertNull(order.getGoodsMeta().getPayCode());
        assertEquals(8L, order.getUid());
    }

    @Test
    public void platformsAreFoundByNameAndGiveTheirWeChatId() {
        assertEquals(PlatformType.GOOGLEPLAY, PlatformType.platformTypeOf("GooglePlay"));
        assertEquals(PlatformType.HE, PlatformType.platformTypeOf(null));
        MainActivityHolder.setPlatformType(PlatformType.QQ);
        assertEquals("YOUR_WX_APP_ID_1", PlatformHelper.getWXAppId());
        MainActivityHolder.setPlatformType(PlatformType.GOOGLEPLAY);
        assertEquals("YOUR_WX_APP_ID_DEFAULT", PlatformHelper.getWXAppId());
    }
}

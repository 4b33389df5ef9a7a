/*
 * Carrier billing through the Unicom SDK. Each purchase is turned into an order whose pay code
 * comes from the order meta under a Unicom-specific key. The device's SIM and the pay code are
 * checked first, and only the code's last three characters go to the SDK. SDK result codes are
 * mapped onto the shared InvokeCallback. The constructor posts SDK setup to the UI thread and
 * reads a channel id from an asset on the calling thread. buy posts its work through the same
 * runOnUiThread path, so it relies on the constructor's runnable having set mPayUtils first.
 */
package com.misarel.android.operatorpayment.uni;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.misarel.android.InvokeCallback;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.MetaInfo;
import com.misarel.android.R;
import com.misarel.android.operatorpayment.OPPayment;
import com.misarel.android.operatorpayment.OrderIdGenerator;
import com.misarel.android.platform.AnimalOrder;
import com.misarel.android.platform.PaymentResult;
import com.misarel.android.platform.model.GoodsMeta;
import com.misarel.android.utils.DeviceStateChecker;
import com.misarel.android.utils.StringUtil;
import com.unicom.dcLoader.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Carrier billing through the Unicom SDK. Payment and SDK setup run on the UI thread; early
 * failures and the SDK's results are reported back on the GL thread.
 */
public class UniPayment implements OPPayment {
  private static final String TAG = "UniPayment";

  /**
   * Asset whose first line is taken as the channel id.
   */
  private static final String CHANNEL_FILE = "premessable.txt";

  /**
   * Null when the asset cannot be opened or read; in this class it is only logged.
   */
  private String channelId;
  /**
   * Fixed entries set once in the constructor: consumer name "unicom" and currency "CNY".
   */
  private final Map<String, String> extraInfo;
  private Context mContext;

  /**
   * Assigned only inside the UI-thread runnable, so it stays null until that runnable has run.
   */
  private Utils mPayUtils;

  public UniPayment() {
    this(MainActivityHolder.ACTIVITY);
  }

  public UniPayment(final Context context) {
    this.mContext = context;
    // The SDK instance and initSDK must run on the UI thread; the three resource strings are only
    // logged.
    MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mPayUtils = Utils.getInstances();
        Resources res = mContext.getResources();
        String appName = res.getString(R.string.animal_app_name);
        String fcTel = res.getString(R.string.animal_fc_tel);
        String company = res.getString(R.string.animal_company_name);
        Log.d(TAG, "appName:" + appName + ",fcTel:" + fcTel +",company:" + company);
        mPayUtils.initSDK(context, 1);
      }
    });
    this.extraInfo = new HashMap<>();
    extraInfo.put("consumer", "unicom");
    extraInfo.put("consumer_currency", "CNY");
    // Runs on the calling thread, so it may finish before the posted SDK setup does.
    channelId = loadChannelId(context);
    Log.d(TAG, "init UniPayment:channelId=" + channelId);
  }

  /**
   * Reads just the first line of the asset. Any exception, such as a missing file, is logged and
   * gives null. Besides returning the value, it also writes the channelId field.
   */
  private String loadChannelId(Context context) {
    try {
      InputStream in = context.getAssets().open(CHANNEL_FILE);
      if (in != null) {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        channelId = reader.readLine();
        reader.close();
      } else {
        channelId = null;
      }
      in.close();
    } catch (Exception e) {
      Log.e(TAG, "loadChannelId exception:", e);
      channelId = null;
    }
    return channelId;
  }

  @Override
  public String getConsumerName() {
    return "unicom";
  }

  @Override
  public String generateOrderId() {
    return OrderIdGenerator.genOrderId();
  }

  @Override
  public void buy(String orderId, Map<String, Object> orderParams, final InvokeCallback callback) {
    // The anonymous subclass supplies "uniPayCode2" as the key. AnimalOrder's constructor already
    // uses that key to read the pay code from the meta map.
    final AnimalOrder order = new AnimalOrder(orderId, orderParams){

      @Override
      protected String getKeyOfPayCode() {
        return "uniPayCode2";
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
   * Checks run in order. Airplane mode on, or no ready China Unicom SIM, reports onCancel rather
   * than an error. A blank pay code reports onError with code 0. Only then is the SDK called.
   * Every outcome reaches the callback on the GL thread.
   */
  private void doPayment(final AnimalOrder order, final InvokeCallback callback) {
    if (DeviceStateChecker.getInstance().isAirPlaneModeOn() ||
            !DeviceStateChecker.getInstance().isSimCardAlready(MetaInfo.NetOperatorType.CHINA_UNICOM)) {
      MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
        @Override
        public void run() {
          callback.onCancel();
        }
      });
    } else {
      final GoodsMeta goodsMeta = order.getGoodsMeta();
      String payCode = goodsMeta.getPayCode();
      if (StringUtil.isBlank(payCode)) {
        // 参数非法
        MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
          @Override
          public void run() {
            callback.onError(0, "param invalid");
          }
        });
      } else {
        Utils.UnipayPayResultListener payResultListener = new Utils.UnipayPayResultListener() {

          @Override
          public void PayResult(String orderNo, final int resultCode, final String payType) {
            MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
              @Override
              public void run() {
                // SDK codes 15 and 9 count as success and 3 as a user cancel. Any other code is
                // passed to onError with payType as the message. On success the trade id fills
                // both id arguments of the result.
                if (resultCode == 15 || resultCode == 9) {
                  PaymentResult result = PaymentResult.createResult(order.getTradeId(), order.getTradeId(), getConsumerName(), null);
                  callback.onSuccess(result.asMap());
                } else if (resultCode == 3) {
                  // user cancel
                  callback.onCancel();
                } else {
                  callback.onError(resultCode, payType);
                }
              }
            });
          }
        };
        Log.d(TAG, "unipay paycode " + payCode);
        // Keeps only the last three characters, e.g. "ABC0001" becomes "001". A pay code shorter
        // than three characters makes substring throw.
        payCode = payCode.substring(payCode.length() - 3);
        mPayUtils.pay(mContext, payCode, payResultListener);
      }
    }

  }


}

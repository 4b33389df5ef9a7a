/*
 * Sets up push notifications from the notification config and shows the messages that arrive. init
 * checks that the config has is_open and service_type. When is_open is true it takes the GCM path
 * (device and manifest checks, Google registration, then a background call that sends the
 * registration id, game user id and MAC address to the server) or the GCN path (starting
 * NotificationService with app credentials, period and URL). handleNotification posts a status-bar
 * notification, broadcasts the message and reports receipt to GspDcAgent. destroy cancels any
 * pending registration and runs GCM cleanup only if init last chose GCM.
 */
package com.misarel.gsp.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.GspModule;
import com.misarel.gsp.android.config.GspConfigManager;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.notification.gcn.NotificationService;

import java.util.Map;

public class GspNotificationAgent implements GspModule {

	public static final String LOG_TAG = GspNotificationAgent.class.getName();

	private GspNotificationAgent() {
	};

	private static GspNotificationAgent instance = new GspNotificationAgent();

	/**
	 * Static and set by each init; destroy reads it to decide whether GCMRegistrar cleanup
	 * applies.
	 */
	private static boolean isGcm = false;

	public static GspNotificationAgent getInstance() {
		return instance;
	}

	/**
	 * Holds the running server-registration task so destroy can cancel it; onPostExecute clears it
	 * again.
	 */
	private AsyncTask<Void, Void, Void> mRegisterTask = null;

	@Override
	public void init(Context context) throws GspException {
		Log.d(LOG_TAG, ">>>>> Begin init Gsp Notification Module >>>>>");
		Map<String, Object> configInfo = GspConfigManager.getInstance()
				.getNotificationConfig(context);
		if (configInfo == null || configInfo.isEmpty()) {
			throw new GspException(
					" Notification module init interrupt, the config is null ");
		}
		String isOpen = (String) configInfo.get("is_open");
		String serviceType = (String) configInfo.get("service_type");
		if (isOpen == null) {
			throw new GspException(
					" Notification module init interrupt, the is_open is null ");
		}

		if (serviceType == null) {
			throw new GspException(
					" Notification module init interrupt, the service_type is null ");
		}

		// Compared without case, so "TRUE" opens the module. Any other value, such as "false" or
		// "yes", and any service_type that is neither GCM nor GCN, ends init with nothing
		// registered and no error.
		if (isOpen.equalsIgnoreCase("true")) {
			if (serviceType.equalsIgnoreCase(TYPE.GCM.toString())) {
				isGcm = true;
				String senderId = (String) configInfo.get("sender_id");
				/*** 注册google推送服务 */
				if (senderId == null || "".equalsIgnoreCase(senderId)) {
					throw new GspException(
							" Notification module init interrupt, the sender_id is required ");
				}
				Log.d(LOG_TAG, "notification module ,the senderId=" + senderId);
				registeredForGcm(context, senderId);
			} else if (serviceType.equalsIgnoreCase(TYPE.GCN.toString())) {
				isGcm = false;
				/*** 注册GCN推送服务 */
				String loopPeriod = (String) configInfo.get("loop_period");
				String pushUrl = (String) configInfo.get("push_url");
				String gspAppId = GspMetaHive.getInstance().getGspAppId();
				// The app secret from GspMetaHive is what goes out as gspAppKey.
				String gspAppKey = GspMetaHive.getInstance().getGspAppSecret();
				registeredForGcn(context, gspAppId, gspAppKey, loopPeriod,
						pushUrl);
			}
		}
	}

	@Override
	public void setGameUserId(String userId) throws GspException {
		// The userId argument is not used; init is rerun so the GCM path picks up the game user id
		// from GspMetaHive. Without an environment context, nothing happens.
		Context context = GspEnvironment.getInstance().getAndroidContext();
		if (context != null) {
			init(context);
		}
	}

	@Override
	public Map moduleInfo() throws GspException {
		return null;
	}

	/**
	 * 向推送服务注册应用
	 * 
	 * @param context
	 * @param gspAppId
	 * @param gspAppKey
	 * @param period
	 * @param pushUrl
	 */
	public void registeredForGcn(Context context, String gspAppId,
			String gspAppKey, String period, String pushUrl) {
		// The values are passed as string extras under these keys, and period or pushUrl is null
		// when the config lacks loop_period or push_url.
		Intent intent = new Intent(context, NotificationService.class);
		intent.putExtra("gspAppId", gspAppId);
		intent.putExtra("gspAppKey", gspAppKey);
		intent.putExtra("period", period);
		intent.putExtra("pushurl", pushUrl);
		context.startService(intent);
	}

	/***
	 * 向Google Server 注册应用
	 * 
	 * @param context
	 * @param senderId
	 */
	private void registeredForGcm(final Context context, String senderId) {
		// GCMRegistrar throws when the device or manifest lacks GCM support; registration is then
		// dropped after logging.
		try {
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("registeredOnGCMServer", "no google api service");
			return;
		}
		final String regId = GCMRegistrar.getRegistrationId(context);
		Log.d(LOG_TAG, "notification module ,从Google服务器获得的RegistrationId="
				+ regId);
		// 如果在本地查询不到gcm_regId（regid）就自动注册,获得gcm_regId（就是
		// 注册后的regid，发送消息是必须知道每个设备的regid）并存储
		if (regId.equals("")) {
			Log.d(LOG_TAG,
					"notification module ,从Google服务器获得的RegistrationId是空串，重新注册");
			GCMRegistrar.register(context, senderId);
		} else {
			final String gameUserId = GspMetaHive.getInstance().getGameUserId();
			Log.d(LOG_TAG, ">>>>> gameUserId=" + gameUserId);
			// 游戏user_id为空时，无需注册
			if (gameUserId == null || "".equalsIgnoreCase(gameUserId)) {
				Log.d(LOG_TAG, ">>>>> gameUserId is null,return...");
				return;
			}

			// Older platform versions need a Looper on the thread that creates an AsyncTask, so
			// one is prepared when init runs on a thread without one.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}

			mRegisterTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					String macAddress = GspMetaInfo.getMacAddress(context);
					Log.d(LOG_TAG, "macAddress=" + macAddress);
					boolean successRegisteredOnServer = ServerUtilities
							.register(context, gameUserId, regId,
									macAddress);
					// When the server call fails, the device's GCM registration is also dropped.
					if (!successRegisteredOnServer) {
						// 在服务器注册不成功，则将本地已注册的也销毁掉
						GCMRegistrar.unregister(context);
					} else {
						Log.d(LOG_TAG,
								"notification module ,成功将从GCM获得的RegId注册到GSP服务端");
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					mRegisterTask = null;
				}

			};
			// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool is
			// named here to run this task in parallel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mRegisterTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
			} else {
				mRegisterTask.execute(new Void[] { null, null, null });
			}
		}
	}

	/**
	 * 销毁游戏对通知服务的资源
	 * 
	 * @param context
	 */
	public void destroy(Context context) {
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		if (isGcm) {
			GCMRegistrar.onDestroy(context);
		}
	}

	/**
	 * 处理通知消息
	 * 
	 * @param context
	 * @param message
	 * @param id
	 * @param nid
	 */
	public void handleNotification(Context context, String message, String id,
			int nid) {
		// notifies user
		generateNotification(context, message, id, nid);
		Intent raw = new Intent(
				"com.misarel.gsp.android.notification.HANDLE_MESSAGE"); // 自定义一个Intent的Action，用来指明需要处理的消息
		raw.putExtra("gsp.notify", message);
		context.sendBroadcast(raw);
		// Receipt is reported only when both id and message are non-empty; the notification and
		// broadcast happen regardless.
		if (id.length() > 0 && message.length() > 0) {

			Log.d(LOG_TAG, "ready dc 88 point");
			GspDcAgent.dcReceiveNotification_88(context, id, null);
		}
	}

	/**
	 * 产生通知，展示在系统通知栏
	 * 
	 * @param context
	 * @param message
	 * @param id
	 * @param nid
	 */
	private void generateNotification(Context context, String message,
			String id, int nid) {
		String title = GspMetaInfo.getAppName(context);
		int icon = GspMetaInfo.getIcon(context);
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		Intent notificationIntent = context.getPackageManager()
				.getLaunchIntentForPackage(
						context.getApplicationInfo().packageName);
		notificationIntent.putExtra("id", id);
		notificationIntent.putExtra("msg", message); // 消息内容
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// nid is both the request code and the notification id, so a second message with the same
		// nid replaces the shown one, and FLAG_UPDATE_CURRENT swaps in its new extras.
		PendingIntent pi = PendingIntent.getActivity(context, nid,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, message, pi);
		// Tapping the notification dismisses it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(nid, notification);
	}

	/**
	 * The names are compared without case against service_type, so "gcn" picks GCN.
	 */
	public enum TYPE {
		GCM, GCN
	};

}

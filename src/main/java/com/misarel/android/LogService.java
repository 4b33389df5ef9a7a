/*
 * Runs a started Android service that uploads error and crash log files from an errorlogs folder
 * next to the app's files directory. onCreate reads StartupConfig.plist from the assets to get the
 * upload URL, then starts one UploadLog loop on a single-thread executor. The static Uploading
 * flag ensures later onCreate calls start no more loops. The loop scans about once a second, and
 * only while MainActivityHolder.ACTIVITY is null. It posts each log to a URL chosen by the file's
 * suffix and deletes the file after a successful upload.
 */
package com.misarel.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.misarel.android.utils.FileUtils;
import com.misarel.android.utils.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogService extends Service {

	/**
	 * Pause between scans, in milliseconds.
	 */
	static final int UploadLogInterval = 1000;

	static final String TAG = LogService.class.getName();

	static final ExecutorService es = Executors.newSingleThreadExecutor();

	private static class UploadLog implements Runnable {

		private static final int LogTypeError = 1;
		private static final int LogTypeCrash = 2;
		private static final int LogTypeUnknow = 0;
		private File errorLogDir;
		private String uploadUrl;
		private String crashReportUrl;
		private Map<String, String> logInfoMap = new HashMap<String, String>();

		public UploadLog(File errorLogDir, String uploadUrl) {
			this.errorLogDir = errorLogDir;
			this.uploadUrl = uploadUrl;
			int index = uploadUrl.lastIndexOf('/');
			crashReportUrl = uploadUrl.substring(0, index)
					+ "/crashreport.php";
		}

		@Override
		public void run() {
			while (true) {
				// Skips the scan while an activity is registered, but still sleeps.
				boolean act = MainActivityHolder.ACTIVITY != null;
				if (!act) {
					// Loads loginfo.dat only while the map is still empty, so a file that yields
					// no valid pairs is read again on every pass.
					if (logInfoMap.isEmpty()) {
						File logInfoFile = new File(errorLogDir, "loginfo.dat");
						if (logInfoFile.exists()) {
							try {
								String content = FileUtils
										.readFileToString(logInfoFile);
								String[] lines = content.split("\n");
								for (String line : lines) {
									String[] kv = line.split("=");
									// Keeps only key=value lines with exactly one '='. A value
									// that itself contains '=' splits into three parts and is
									// dropped.
									if (kv.length == 2) {
										logInfoMap.put(kv[0], kv[1]);
									}
								}
							} catch (IOException e) {
								Log.i(TAG, "LogService " + e.getMessage(), e);
							}
						}
					}
					// listFiles() returns null while the log directory does not exist yet
					File[] logFiles = errorLogDir.listFiles();
					if (logFiles == null)
						logFiles = new File[0];
					for (File logFile : logFiles) {
						if (!logFile.isFile())
							continue;
						int logType = LogTypeUnknow;
						String name = logFile.getName();
						String url = uploadUrl;
						// Renames only the name sent in the URL: "a.dmp" becomes
						// "ANDROID_CC_a.dmp.crash" and is then routed as a crash.
						if (name.endsWith(".dmp")) {
							name = "ANDROID_CC_" + name + ".crash";
						}
						if (name.endsWith(".log")) {
							logType = LogTypeError;
						} else if (name.endsWith(".crash")) {
							logType = LogTypeCrash;
							url = crashReportUrl;
						}
						// Files with any other suffix are skipped, including the .info.dat
						// sidecars.
						if (logType == LogTypeUnknow)
							continue;
						File logInfoFile = new File(logFile.getAbsolutePath()
								+ ".info.dat");
						String logInfo = "";
						// A per-file sidecar is used exactly as written. Otherwise, query pairs
						// are built from logInfoMap with URL-encoded values, while keys are left
						// as they are.
						if (logInfoFile.exists()) {
							try {
								logInfo = FileUtils.readFileToString(logInfoFile);
							} catch (IOException e) {
								Log.i(TAG, "LogService " + e.getMessage(), e);
							}
						} else {
							boolean begin = true;
							StringBuilder infoBuilder = new StringBuilder();
							for (Map.Entry<String, String> entry : logInfoMap.entrySet()) {
								if (!begin) {
									infoBuilder.append("&");
								}
								try {
									infoBuilder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
								} catch (UnsupportedEncodingException e) {
									Log.i(TAG, e.getMessage(), e);
								}
								begin = false;
							}
							logInfo = infoBuilder.toString();
						}
						// With no sidecar and an empty map, logInfo is "" and the URL ends with
						// "&".
						url += "?file=" + name + "&" + logInfo;
						try {
							byte[] data = FileUtils.readFileToBytes(logFile);
							HttpUtil.post(url, data);
							// The file and its sidecar are deleted only after the post succeeds. A
							// failed upload is kept and retried on the next pass.
							logFile.delete();
							if(logInfoFile.exists()) {
								logInfoFile.delete();
							}
							Log.i(TAG, "LogService Success to upload log to " + url);
						} catch (Exception e) {
							Log.e(TAG, "LogService Unable to upload log to " + url);
						}
					}
				}
				try {
					Thread.sleep(UploadLogInterval);
				} catch (InterruptedException e) {
					Log.e(TAG, "LogService " + e.getMessage(), e);
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns no binder, so the service can only be started, not bound.
		return null;
	}

	/**
	 * Set before the config is read, so if reading the config fails, a later onCreate does not try
	 * again in the same process.
	 */
	private volatile static boolean Uploading = false;

	@Override
	public void onCreate() {
		Log.i(TAG, "LogService onCreate");
		super.onCreate();
		if (!Uploading) {
			Log.i(TAG, "LogService Uploading begin");
			Uploading = true;
			String filesDir = this.getFilesDir().getAbsolutePath();
			String uploadUrl = null;
			try {
				PlistDictionary dict = PlistDictionary.mapFromAssetsFile(this,
						"StartupConfig.plist");
				// If reading the plist throws, or logging is disabled, uploadUrl stays null and no
				// upload loop starts.
				boolean enable = dict.getBool("LogServiceEnabled");
				if (enable) {
					uploadUrl = dict.getString("LogUploadUrl");
				}
			}catch (Exception e) {
				Log.e(TAG, "LogService " + e.getMessage(), e);
			}
			if (uploadUrl != null) {
				// The folder sits beside filesDir, not inside it.
				es.execute(new UploadLog(new File(filesDir + "/../errorlogs"), uploadUrl));
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "LogService onDestroy");
		super.onDestroy();
	}

}

/*
 * Reads and writes plain text on the system clipboard through the Activity stored by init, which
 * must run before either method because both use it directly.
 */
package com.misarel.android.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {

	private static Activity activity;

	public static void init(Activity gameActivity) {
		ClipboardUtil.activity = gameActivity;
	}

	/**
	 * Posts the write to the UI thread, so true only means no Error was thrown while posting, or
	 * while running when already on the UI thread; exceptions are not caught and propagate.
	 */
	public static boolean setClipboardText(final String key, final String dataText) {
		boolean returnValue = true;
		try {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LogUtils.e("test", "setClipboardText line101000");
					Object clip = activity.getSystemService(Context.CLIPBOARD_SERVICE);
					LogUtils.e("test", "setClipboardText line28");
					((ClipboardManager) clip).setPrimaryClip(ClipData.newPlainText(key, dataText));
					LogUtils.e("test", "setClipboardText line34");
				}
			});
		} catch (Error err) {
			LogUtils.e("test", "error cached");
			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * Reads on the calling thread and returns the text of the first clip item.
	 */
	public static String getClipboardText(String key) {
		String returnText = "";
		ClipboardManager clipboardManager = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = clipboardManager.getPrimaryClip();
		// an empty clipboard or a non-text item yields ""
		if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
			returnText = clip.getItemAt(0).getText().toString();
		}
		return returnText;
	}
}

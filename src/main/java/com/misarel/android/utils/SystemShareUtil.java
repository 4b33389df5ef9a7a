/*
 * Shares text through ACTION_SEND using the Activity stored by init, optionally pinned to one
 * installed app matched by a name fragment, and started directly or through a chooser depending on
 * the title. The public methods return false for null text; share returns false only when a
 * requested app can't be matched.
 */
package com.misarel.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class SystemShareUtil {
	public static final int DATA_TYPE_TEXT = 1;
	public static final int DATA_TYPE_IMAGE = 2;
	
	private static Activity activity;

	public static void init(Activity gameActivity) {
		SystemShareUtil.activity = gameActivity;
	}

	public static boolean shareText(String dataText, String title) {
		if (dataText == null) {
			return false;
		}
		return share(DATA_TYPE_TEXT, dataText, title,null);
	}
	
	public static boolean shareTextWithApp(String appPackgeName, String dataText, String title) {
		if (dataText == null) {
			return false;
		}
		return share(DATA_TYPE_TEXT, dataText, title,appPackgeName);
	}

	/**
	 * Maps null, the empty string and "default" to the literal "default", which share reads as no
	 * chooser.
	 */
	private static String checkTitle(String title) {		
		if (title == null || "".equals(title) || "default".equals(title)) {
			return "default";
		}
		return title;
	}

	private static boolean share(int dataType, Object data, String title,String appPackageName) {
		final Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		switch (dataType) {
		case DATA_TYPE_TEXT:
			sendIntent.putExtra(Intent.EXTRA_TEXT, data.toString());
			sendIntent.setType("text/plain");
			break;
		case DATA_TYPE_IMAGE:
			sendIntent.putExtra(Intent.EXTRA_STREAM, data.toString());
			sendIntent.setType("image/jpeg");
			break;
		default:
			break;
		}
		
		// The string "null" counts as no target app, like null and the empty string.
		if( appPackageName != null && !"null".equals(appPackageName) && !"".equals(appPackageName) ){
			boolean intentEnabled = false;
			List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(sendIntent,  0);
			
			if(!resInfo.isEmpty())
			{
				for(ResolveInfo info : resInfo)
				{
					// Package and activity names are lowercased but the fragment is not, so it
					// must be lowercase to match; for example "twitter" matches
					// com.twitter.android, and the first such entry wins.
					if( info.activityInfo.packageName.toLowerCase().contains(appPackageName)
					|| info.activityInfo.name.toLowerCase().contains(appPackageName) ) {
						sendIntent.setPackage(info.activityInfo.packageName);
						intentEnabled = true;
						break;
					}
				}
			}
			if( !intentEnabled ){
				return false;
			}
		}
		
		String checkedTitle = checkTitle(title);
		// The reference comparison holds because checkTitle returns its own "default" literal for
		// every default case; any other title goes through a chooser.
		if (checkedTitle == "default") {
			activity.startActivity(sendIntent);
		} else {
			activity.startActivity(Intent.createChooser(sendIntent,
					checkedTitle));
		}
		
		return true;
	}
	

}

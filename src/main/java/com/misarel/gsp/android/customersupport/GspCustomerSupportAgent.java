/*
 * Exposes Jira-based customer support screens through one eagerly created shared instance that
 * serves as a GspModule. init hands the Android context to HEJiraParams, and setGameUserId stores
 * the user id there. Each show method reads that id back first and quietly does nothing while it
 * is null or empty. So setGameUserId has to run before any dialog or activity can open; after
 * that, each method either shows the contact dialog or starts one feedback activity from the given
 * context.
 */
package com.misarel.gsp.android.customersupport;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.atlassian.jconnect.droid.HEJiraParams;
import com.atlassian.jconnect.droid.activity.FeedbackActivity;
import com.atlassian.jconnect.droid.activity.FeedbackInboxActivity;
import com.atlassian.jconnect.droid.activity.FeedbackMainActivity;
import com.atlassian.jconnect.droid.dialog.ContactUsDialog;
import com.misarel.gsp.android.GspModule;
import com.misarel.gsp.android.exception.GspException;

import java.util.Map;

public class GspCustomerSupportAgent implements GspModule{

	private GspCustomerSupportAgent(){

	};
	/**
	 * Created when the class loads, so getInstance never returns null and never builds a second
	 * instance.
	 */
	private static GspCustomerSupportAgent instance = new GspCustomerSupportAgent();

	public static GspCustomerSupportAgent getInstance() {
		return instance;
	}

	/**
	 * 创建反馈问题Dialog
	 */
	public void showJiraDialog(Context context){
		String userId = HEJiraParams.getInstace().getUid();
		// With no user id set the call is dropped, and this only logs; nothing tells the caller
		// the dialog was skipped.
		if (userId==null || userId.equals("")) {
			Log.i("GspCustomerSupportAgent","userId=" + userId);	
			return;
		}

		ContactUsDialog.showDialog(context);
	}

	/**
	 * 启动反馈问题Activity
	 */
	public void showJiraFeedbackActivity(Context context){
		Log.i("GspCustomerSupportAgent","showJiraFeedbackActivity  Enter");
		String userId = HEJiraParams.getInstace().getUid();
		if (userId==null || userId.equals("")) {
			Log.i("GspCustomerSupportAgent","showJiraFeedbackActivity   userId==null||userId.equals('')   return");	
			return;
		}

		// The intent only names the target activity and carries no extras; the activity has to get
		// the user and settings from HEJiraParams.
		Intent feedbackActivityIntent = new Intent(context, FeedbackActivity.class);
		context.startActivity(feedbackActivityIntent);
		Log.i("GspCustomerSupportAgent","showJiraFeedbackActivity   end");
	}

	/**
	 * 启动Jira收件箱Activity
	 */
	public void showJiraFeedbackInboxActivity(Context context){
		String userId = HEJiraParams.getInstace().getUid();
		if (userId==null || userId.equals("")) {
			return;
		}

		Intent feedbackInboxIntent = new Intent(context, FeedbackInboxActivity.class);
		context.startActivity(feedbackInboxIntent);
	}

	/**
	 * 启动反馈主界面Activity
	 */
	public void showJiraFeedbackMainActivity(Context context){
		Log.i("GspCustomerSupportAgent","showJiraFeedbackMainActivity  Enter");
		String userId = HEJiraParams.getInstace().getUid();
		if (userId==null || userId.equals("")) {
			Log.i("GspCustomerSupportAgent","showJiraFeedbackMainActivity   userId==null||userId.equals('')   return");	
			return;
		}

		Intent feedbackMainIntent = new Intent(context, FeedbackMainActivity.class);
		context.startActivity(feedbackMainIntent);
		Log.i("GspCustomerSupportAgent","showJiraFeedbackMainActivity   end");
	}

	@Override
	public void init(Context context) throws GspException {
		//初始化设置
		HEJiraParams.getInstace().init(context);
		
	}

	@Override
	public void setGameUserId(String in_sGUID) throws GspException {
		// This uid is the value every show method checks, so passing null or an empty string turns
		// all of them into no-ops.
		HEJiraParams.getInstace().setUid(in_sGUID);
	}
	@Override
	public Map moduleInfo() throws GspException {
		// The module gives no info map, so callers get null here.
		return null;
	}
}

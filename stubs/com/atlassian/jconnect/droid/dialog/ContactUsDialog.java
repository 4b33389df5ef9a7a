/*
 * Stand-in for JIRA Mobile Connect's contact dialog, which can't be had here: it offers the
 * feedback screen.
 */
package com.atlassian.jconnect.droid.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.atlassian.jconnect.droid.activity.FeedbackActivity;

public class ContactUsDialog {

    public static void showDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Contact us")
                .setPositiveButton("Send feedback", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, FeedbackActivity.class));
                    }
                })
                .setNegativeButton("Close", null)
                .show();
    }
}

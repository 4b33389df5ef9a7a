/*
 * Stand-in for JIRA Mobile Connect's feedback screen, which can't be had here: a plain screen
 * with its title.
 */
package com.atlassian.jconnect.droid.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class FeedbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(title());
        setContentView(title);
    }

    protected String title() {
        return "Send feedback";
    }
}

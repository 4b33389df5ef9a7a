/*
 * Stand-in for JIRA Mobile Connect's feedback main screen, which can't be had here.
 */
package com.atlassian.jconnect.droid.activity;

public class FeedbackMainActivity extends FeedbackActivity {
    @Override
    protected String title() {
        return "Customer support";
    }
}

/*
 * Stand-in for JIRA Mobile Connect's feedback inbox screen, which can't be had here.
 */
package com.atlassian.jconnect.droid.activity;

public class FeedbackInboxActivity extends FeedbackActivity {
    @Override
    protected String title() {
        return "Feedback inbox";
    }
}

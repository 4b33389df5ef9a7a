/*
 * Shows modal dialogs on the UI thread of MainActivityHolder.ACTIVITY and hands the user's answer
 * to an InvokeCallback on the GL thread, so the result arrives only through the callback. The
 * positive button leads to onSuccess and the negative button to onCancel. Touches outside cannot
 * cancel the dialogs, and a back release closes one only on its second occurrence, which also
 * reports onCancel.
 */
package com.misarel.android.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

import com.misarel.android.InvokeCallback;
import com.misarel.android.MainActivityHolder;

public class DialogUtil {
	/**
	 * Asks a yes/no question; onSuccess always receives null because there is no input to report.
	 */
	public static void alertDialog(final String message,
			final String yesText, final String noText,
			final InvokeCallback callback) {

		Log.i("DialogUtil", "alertDialog enter.");

		MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {

			// the first back key release is consumed without closing the dialog
			private boolean backReleasedOnce = false;

			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivityHolder.ACTIVITY);
				builder.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(yesText,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										// The click handler runs on the UI thread, so the callback
										// is moved to the GL thread; the dialog itself closes
										// through the button's default dismissal.
										MainActivityHolder.ACTIVITY
												.runOnGLThread(new Runnable() {
													public void run() {
														callback.onSuccess(null);
													}
												});
									}
								})
						.setNegativeButton(noText,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										MainActivityHolder.ACTIVITY
												.runOnGLThread(new Runnable() {
													public void run() {
														callback.onCancel();
													}
												});
									}
								})
						.setOnKeyListener(new DialogInterface.OnKeyListener() {

							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								// Only back key releases are handled here; the matching key-down
								// events and all other keys return false and keep their default
								// handling.
								if ((keyCode == KeyEvent.KEYCODE_BACK)
										&& (event.getAction() == KeyEvent.ACTION_UP)) {
									// backReleasedOnce belongs to this one Runnable, so every
									// dialog starts over. The first release only arms the flag.
									// The second dismisses the dialog and reports a cancel.
									if (backReleasedOnce) {
										dialog.dismiss();
										MainActivityHolder.ACTIVITY
												.runOnGLThread(new Runnable() {
													public void run() {
														callback.onCancel();
													}

												});
									}
									// Set after the check, so the release that arms the flag
									// cannot also dismiss: the first release leaves the dialog
									// open and the second closes it.
									backReleasedOnce = true;
									// Returning true consumes the release so the dialog's own key
									// handling never sees it.
									return true;
								}
								return false;
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		// When called off the UI thread, this logs before the dialog has been built.
		Log.i("DialogUtil", "alertDialog end.");
	}

    /**
     * Same flow as alertDialog with an EditText as the dialog body; the positive button reports
     * the field's text to onSuccess.
     */
    public static void dialogWithEditor(final String message,
                               final String positiveButtonText, final String negativeButtonText, final String defaultText,
                               final InvokeCallback callback) {

        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {

            // the first back key release is consumed without closing the dialog
            private boolean backReleasedOnce = false;

            public void run() {

                // Created fresh for each dialog and captured by the positive listener, which reads
                // it only after the button is pressed.
                final EditText editText = new EditText(MainActivityHolder.ACTIVITY);
                editText.setFocusable(true);
                // A null defaultText leaves the field empty instead of passing null to setText.
                if(defaultText != null){
                    editText.setText(defaultText);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        MainActivityHolder.ACTIVITY);
                builder.setView(editText);
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(positiveButtonText,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        MainActivityHolder.ACTIVITY
                                                .runOnGLThread(new Runnable() {
                                                    public void run() {
                                                        // The text is read when this task runs on the GL
                                                        // thread, after the click.
                                                        callback.onSuccess(editText.getText().toString());
                                                    }
                                                });
                                    }
                                })
                        .setNegativeButton(negativeButtonText,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        MainActivityHolder.ACTIVITY
                                                .runOnGLThread(new Runnable() {
                                                    public void run() {
                                                        callback.onCancel();
                                                    }
                                                });
                                    }
                                })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {

                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                // Same two-release back rule as alertDialog, with its own flag per
                                // call: the first release arms backReleasedOnce, the second
                                // dismisses and reports onCancel, and both are consumed.
                                if ((keyCode == KeyEvent.KEYCODE_BACK)
                                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                                    if (backReleasedOnce) {
                                        dialog.dismiss();
                                        MainActivityHolder.ACTIVITY
                                                .runOnGLThread(new Runnable() {
                                                    public void run() {
                                                        callback.onCancel();
                                                    }

                                                });
                                    }
                                    backReleasedOnce = true;
                                    return true;
                                }
                                return false;
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

	public static void main(String[] args) {

	}
}

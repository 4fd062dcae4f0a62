/*
 * Stand-in for the Scoreloop SDK, which is not served here: puts the terms of service to the
 * player in a dialog and answers with the player's choice. No Scoreloop server is reached.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.scoreloop.client.android.core.model.Continuation;

public class ScoreloopManager {
	public void askUserToAcceptTermsOfService(Activity activity, final Continuation<Boolean> continuation) {
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				continuation.withValue(which == DialogInterface.BUTTON_POSITIVE, null);
			}
		};
		new AlertDialog.Builder(activity)
		.setCancelable(false)
		.setMessage("Scoreloop: do you accept the terms of service?")
		.setPositiveButton("Accept", answer)
		.setNegativeButton("Decline", answer)
		.show();
	}
}

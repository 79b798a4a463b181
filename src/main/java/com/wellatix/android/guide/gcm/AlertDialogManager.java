package com.wellatix.android.guide.gcm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a push message as a simple dialog with an OK button.
 */
public class AlertDialogManager {

	/**
	 * @param pContext
	 *            an activity context, since the dialog needs a window
	 */
	public void showAlertDialog(Context pContext, String pTitle, String pMessage) {
		new AlertDialog.Builder(pContext)
				.setTitle(pTitle)
				.setMessage(pMessage)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface pDialog, int pWhich) {
						pDialog.dismiss();
					}
				})
				.show();
	}
}

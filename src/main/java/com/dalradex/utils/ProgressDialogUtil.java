package com.dalradex.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One waiting dialog at a time, shown while a screen talks to the server.
 */
public class ProgressDialogUtil {

	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Context context, String message) {
		dismiss();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void dismiss() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}

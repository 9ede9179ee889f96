/*
 * Wraps a non-cancelable AlertDialog holding a progress bar and a tip text: the constructor
 * inflates and configures everything, showProgress displays it, setProgress moves the bar, and
 * dismiss closes it for good.
 */
package com.dalradex.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalradex.inventory.R;

public class SpeedProgressDlg{

	private AlertDialog mAlertDialog;

	private ProgressBar progressBar = null;

	public SpeedProgressDlg(Context context,String message) {

		if(TextUtils.isEmpty(message)){
			// A null or empty message falls back to a fixed waiting text.
			message="wait...";
		}
		if (mAlertDialog == null) {
			mAlertDialog = new AlertDialog.Builder(context,R.style.CustomProgressDialog).create();
		}

		View view = LayoutInflater.from(context).inflate(R.layout.custom_speed_dialog_view, null);
		mAlertDialog.setView(view, 0, 0, 0, 0);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.setCancelable(false);

		progressBar  =(ProgressBar)view.findViewById(R.id.progressBar1);
		progressBar.setProgress(0);

		TextView tvTip = (TextView)view.findViewById(R.id.tvTip);
		tvTip.setText(message);

	}

	public void showProgress() {
		if (mAlertDialog != null && !mAlertDialog.isShowing()) {
			mAlertDialog.show();
		}
	}

	public void setProgress(int t){

		if(progressBar!=null){
			progressBar.setProgress(t);
		}
	}

	public void dismiss() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
		// The reference is cleared even if the dialog was never shown, so showProgress afterwards
		// does nothing.
		mAlertDialog = null;
	}
}

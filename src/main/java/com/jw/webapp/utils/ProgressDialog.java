/*
 * A modal waiting dialog built from the ProgressDialog style and the view_progress_dialog layout,
 * which touches outside it never dismiss.
 */
package com.jw.webapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.jw.webapp.R;

/**
 * 等待浮动提示框
 *
 */
public class ProgressDialog extends Dialog {

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This runs even when the dialog is not cancelable, so the back key dismisses it in every
		// case.
		this.dismiss();
	}

	public ProgressDialog(Context context) {
		this(context, true);
	}

	public ProgressDialog(Context context, boolean cancelable) {
		super(context, R.style.ProgressDialog);
		setContentView(R.layout.view_progress_dialog);
		setCancelable(cancelable);
		// 制止用户点击外部取消
		this.setCanceledOnTouchOutside(false);
	}

	public ProgressDialog(Context context, String message) {
		super(context, R.style.ProgressDialog);
		setContentView(R.layout.view_progress_dialog);
		setCanceledOnTouchOutside(false);
		this.SetMessage(message);
	}

	/**
	 * Needs a TextView with id message in the layout. setContentView must run before this so that
	 * findViewById can find it.
	 */
	public void SetMessage(String msg) {
		TextView txt = (TextView) findViewById(R.id.message);
		txt.setText(msg);
	}
}

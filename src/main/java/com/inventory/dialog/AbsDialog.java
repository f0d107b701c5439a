/*
 * Base dialog that keeps the Context it was built with. For subclasses that run requests, it
 * manages at most one progress dialog on top of itself.
 */
package com.inventory.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.inventory.activity.utils.UITools;

public class AbsDialog extends Dialog {

	private Dialog progressDialog;

	protected Context mContext;

	public AbsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.mContext = context;
	}

	public AbsDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	public AbsDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * Nothing is shown once the context is finished. An existing progress dialog is dismissed
	 * first, so repeated calls never stack two.
	 */
	protected void showProgressDialog() {
		if (!UITools.isContextFinish(this.mContext)) {
			if (null != progressDialog) {
				hideProgressDialog();
				progressDialog = new ProgressDialog(mContext);
				progressDialog.show();
			} else {
				progressDialog = new ProgressDialog(mContext);
				progressDialog.show();
			}
		}
	}

	protected void hideProgressDialog() {
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}

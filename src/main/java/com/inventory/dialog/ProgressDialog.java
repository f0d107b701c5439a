/*
 * Shows a centred loading indicator from a fixed layout; the themed constructor is private, so
 * every instance uses the CustomProgressDialog style.
 */
package com.inventory.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.dradelix.inventory.R;

public class ProgressDialog extends Dialog {
	
	private Context mContext;
	private View progressBar;
	
	@SuppressLint("InlinedApi")
	private ProgressDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();
	}
	
	public ProgressDialog(Context context) {
		this(context, R.style.CustomProgressDialog);
	}
	
	private void init() {
		setContentView(R.layout.dialog_progress_hot_wheel);
		progressBar = findViewById(R.id.loading_progress);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		// Touches outside the window do not close it, so it stays until code dismisses it.
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	@Override
	public void cancel() {
		// A back-key cancel is turned into a plain dismiss, skipping the base cancel handling.
		dismiss();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}

}

/*
 * Shows a yes/no confirmation with a description line and reports the choice to a listener. Done
 * reports true and Cancel reports false, each after the dialog has been dismissed.
 */
package com.inventory.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inventory.activity.utils.UITools;
import com.dradelix.inventory.R;

public class DialogInformation extends AbsDialog {
	
	private TextView txtTitle;
	private OnEventListener mOnEventListener;
	
	public DialogInformation(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initViews();
	}

	public DialogInformation(Context context, int theme) {
		super(context, theme);
		initViews();
	}

	public DialogInformation(Context context) {
		this(context, R.style.DialogFullScreen);
	}
	
	@SuppressWarnings("deprecation")
	private void initViews() {
		setContentView(R.layout.dialog_info);
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x44000000));
		// Same full-screen translucent layout as the input dialog, with a larger top margin from
		// UITools.XH.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UITools.XW(400),ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, UITools.XH(300), 0, 0);
		View root = findViewById(R.id.dialog_root);
		root.setLayoutParams(lp);
		txtTitle = (TextView) findViewById(R.id.dialog_desc);
		findViewById(R.id.dialog_cancel).setOnClickListener(mClickListener);
		findViewById(R.id.dialog_done).setOnClickListener(mClickListener);
	}
	
	public void setData(String desc) {
		txtTitle.setText(desc);
	}
	
	public void setOnEventListener(OnEventListener l) {
		mOnEventListener = l;
	}
	
	@Override
	public void show() {
		super.show();
	}

	
	@Override
	public void cancel() {
		// Routing cancel to dismiss means a back-key cancel closes the dialog without calling
		// result, and the base Dialog cancel handling is skipped.
		dismiss();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.dialog_cancel:
				dismiss();
				// The listener is optional; with none set the buttons only close the dialog.
				if(mOnEventListener != null)mOnEventListener.result(false);
				break;
			case R.id.dialog_done:
				dismiss();
				if(mOnEventListener != null)mOnEventListener.result(true);
				break;
			}
		}
	};
	
	public interface OnEventListener {
		public void result(boolean code);
	}

}

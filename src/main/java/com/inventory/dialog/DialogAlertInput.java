/*
 * Shows a single-line input prompt with a title and an optional marker view, opening the keyboard
 * on the text field when shown and hiding it when dismissed. Done closes the dialog and then
 * passes the field's text to the listener, while Cancel only closes it.
 */
package com.inventory.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inventory.activity.utils.KeyBoardUtils;
import com.inventory.activity.utils.TextTools;
import com.inventory.activity.utils.UITools;
import com.dradelix.inventory.R;

public class DialogAlertInput extends AbsDialog {
	
	private EditText etInput;
	private TextView txtTitle;
	private View viewFlag;
	private InputMethodManager imm;
	private OnEventListener mOnEventListener;
	
	public DialogAlertInput(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initViews();
	}

	public DialogAlertInput(Context context, int theme) {
		super(context, theme);
		initViews();
	}

	public DialogAlertInput(Context context) {
		this(context, R.style.DialogFullScreen);
	}
	
	@SuppressWarnings("deprecation")
	private void initViews() {
		setContentView(R.layout.dialog_input);
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
        getWindow().setGravity(Gravity.CENTER);
        // The window fills the screen behind a translucent backdrop, while the content root gets
        // its width and top margin from UITools.XW and UITools.XH.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x44000000));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UITools.XW(400),ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, UITools.XH(260), 0, 0);
		View root = findViewById(R.id.dialog_root);
		root.setLayoutParams(lp);
		viewFlag = findViewById(R.id.dialog_input_flag);
		etInput = (EditText) findViewById(R.id.dialog_input_num);
		txtTitle = (TextView) findViewById(R.id.dialog_input_title);
		findViewById(R.id.dialog_input_cancel).setOnClickListener(mClickListener);
		findViewById(R.id.dialog_input_done).setOnClickListener(mClickListener);
		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	public void setData(boolean flag, String title) {
		// GONE removes the marker from the layout rather than leaving an empty gap.
		viewFlag.setVisibility(flag ? View.VISIBLE : View.GONE);
		txtTitle.setText(title);
	}
	
	public void setEditText(String txt){
		etInput.setText(txt);
	}
	
	public void setSuccessBtnText(String txt){
		((TextView)findViewById(R.id.dialog_input_done)).setText(txt);
	}
	
	public void setOnEventListener(OnEventListener l) {
		mOnEventListener = l;
	}
	
	@Override
	public void show() {
		super.show();
		// Posted so the keyboard request runs after show() returns, with the cursor placed at the
		// end of any preset text.
		etInput.post(new Runnable() {
			@SuppressLint("InlinedApi")
			@Override
			public void run() {
				KeyBoardUtils.showInputMethod(imm, etInput);
				TextTools.setEditTextEndSelection(etInput);
			}
		});
	}

	
	@Override
	public void cancel() {
		super.cancel();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// The keyboard is hidden on every dismiss, so both the Done and Cancel paths close it.
		KeyBoardUtils.hideInputMethod(imm, etInput);
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.dialog_input_cancel:
				dismiss();
				break;
			case R.id.dialog_input_done:
				// The dialog is dismissed before the listener runs, and the text is passed as
				// typed: untrimmed and possibly empty.
				dismiss();
				if(mOnEventListener != null)mOnEventListener.input(etInput.getText().toString());
				break;
			}
		}
	};
	
	public interface OnEventListener {
		public void input(String item);
	}

}

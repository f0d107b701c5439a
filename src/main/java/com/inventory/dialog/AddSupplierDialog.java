/*
 * Full-screen form for entering one supplier name and sending it to the server through
 * GlobalApiTask. Save checks that the name is not empty, shows the inherited progress dialog and
 * starts addSuppliers. The callback hides the progress dialog and reports the outcome with a
 * toast. A successful add clears the field but leaves the dialog open, so several suppliers can be
 * added in a row; only the back button dismisses it.
 */
package com.inventory.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.AddSupplierControllerTask;
import com.inventory.activity.utils.UITools;
import com.inventory.activity.view.BaseEditText;
import com.dradelix.inventory.R;

public class AddSupplierDialog extends AbsDialog {

	public AddSupplierDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	public AddSupplierDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public AddSupplierDialog(Context context) {
		this(context, R.style.DialogFullScreen);
	}

	/**
	 * Runs from the constructor body, after the field initializers, so mClickListener and the
	 * callback already exist when the buttons are wired. The window is stretched to fill the
	 * screen.
	 */
	private void init() {
		setContentView(R.layout.dialog_add_supplier);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		etInput = (BaseEditText) findViewById(R.id.add_supplier_et_name);
		findViewById(R.id.add_supplier_back).setOnClickListener(mClickListener);
		findViewById(R.id.add_supplier_btn_save).setOnClickListener(mClickListener);
	}

	@Override
	public void show() {
		super.show();
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_supplier_back:
				dismiss();
				break;
			case R.id.add_supplier_btn_save:
				save();
				break;
			}
		}
	};

	private EditText etInput;

	private void save() {
		String name = etInput.getText().toString();
		if (TextUtils.isEmpty(name)) {
			UITools.showToast(mContext, mContext.getResources().getString(R.string.suppLiererror));
		} else {

			showProgressDialog();
			GlobalApiTask.i().addSuppliers(name, mAddSupplierTaskCallBack);
		}
	}

	private AddSupplierControllerTask.CallBack mAddSupplierTaskCallBack = new AddSupplierControllerTask.CallBack() {
		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<?> info) {
			// A status of 1 marks success; any other status shows the server's own error message.
			if (info.getStatus() == 1) {
				etInput.setText(null);
				hideProgressDialog();
				UITools.showToast(mContext, mContext.getResources().getString(R.string.suppLiertrue));
			} else {
				hideProgressDialog();
				UITools.showToast(mContext, info.getErrorMsg());
			}
		}

		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			// Task or network failures show a generic request-error message instead of the error
			// details.
			hideProgressDialog();
			UITools.showToast(mContext, mContext.getResources().getString(R.string.requesterror));
		}
	};
}

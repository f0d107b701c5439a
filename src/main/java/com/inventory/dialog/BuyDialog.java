/*
 * Full-screen form for adding a product to the buy list, with quantity, cost, list price, purchase
 * date and supplier. setData must come before the date or save buttons are used, since both read
 * pageBean. Date and supplier are picked in child dialogs whose callbacks write back into the
 * form. Save reads each field back into pageBean and sends it with add2BuyList. Only a status of 1
 * hands pageBean to the listener and closes the dialog.
 */
package com.inventory.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.WaresItem;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.AddToBuyListControllerTask;
import com.lansanix.logic.PrivateProperty;
import com.lansanix.utils.Logger;
import com.inventory.activity.utils.KeyBoardUtils;
import com.inventory.activity.utils.TextTools;
import com.inventory.domain.BuyDialogBean;
import com.dradelix.inventory.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BuyDialog extends AbsDialog {

	private EditText etQuantity;
	private EditText etCost;
	private EditText etPrice;
	private TextView txtDate;
	private TextView txtSupplier;

	private InputMethodManager imm;

	public BuyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	public BuyDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public BuyDialog(Context context) {
		this(context, R.style.DialogFullScreen);

	}

	/**
	 * Runs after the field initializers, so mClickListener is already set when the six click
	 * targets are wired.
	 */
	private void init() {
		setContentView(R.layout.dialog_buy);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		etQuantity = (EditText) findViewById(R.id.buy_et_quantity);
		etCost = (EditText) findViewById(R.id.buy_et_cost);
		etPrice = (EditText) findViewById(R.id.buy_et_price);
		txtDate = (TextView) findViewById(R.id.buy_txt_date);
		txtSupplier = (TextView) findViewById(R.id.buy_txt_supplier);

		findViewById(R.id.buy_btn_save).setOnClickListener(mClickListener);
		findViewById(R.id.buy_btn_cancal).setOnClickListener(mClickListener);
		findViewById(R.id.buy_layout_cost).setOnClickListener(mClickListener);
		findViewById(R.id.buy_layout_price).setOnClickListener(mClickListener);
		findViewById(R.id.buy_btn_date).setOnClickListener(mClickListener);
		findViewById(R.id.buy_btn_supplier).setOnClickListener(mClickListener);

		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * State shared by the form: refreshUi reads it, the date picker writes its date, and saveCost
	 * fills every field before sending it.
	 */
	private BuyDialogBean pageBean;

	public void setData(BuyDialogBean bean, WaresItem item) {
		this.pageBean = bean;
		refreshUi();
	}

	private void refreshUi() {
		// A zero quantity shows as 1. A whole quantity drops its decimals: 3.0 gives 30 % 10 = 0
		// and shows "3", while 2.5 gives 25 % 10 = 5 and shows "2.5".
		if (pageBean.getQuantity() == 0) {
			etQuantity.setText("1");
		} else {
			if (pageBean.getQuantity() * 10 % 10 == 0) {
				etQuantity.setText(String.valueOf((int) pageBean.getQuantity()));
			} else {
				etQuantity.setText(String.valueOf(pageBean.getQuantity()));
			}
		}

		// A zero or negative cost leaves the field with whatever text the layout gives it.
		if (pageBean.getCost() > 0) {
			etCost.setText(String.valueOf(pageBean.getCost()));
		}

		// A leading dollar sign is stripped, so "$12.99" shows as 12.99.
		etPrice.setText(pageBean.getListPrice().startsWith("$") ? pageBean.getListPrice().substring(1) : pageBean
				.getListPrice());

		Date d;
		if (pageBean.getDate() > 0) {
			d = new Date(pageBean.getDate());
		} else {
			d = new Date();
		}

		// The US locale keeps weekday and month names in English, so saveCost can parse the text
		// back with the same pattern.
		txtDate.setText(new SimpleDateFormat("EEE,MMM dd yyyy", Locale.US).format(d));

		// An empty supplier shows the text NOT SET, which saveCost turns back into an empty
		// string.
		if (TextUtils.isEmpty(pageBean.getSupplier())) {
			txtSupplier.setText("NOT SET");
		} else {
			txtSupplier.setText(pageBean.getSupplier());
		}

	}

	private OnEventListener mOnEventListener;

	public void setOnEventListener(OnEventListener l) {
		mOnEventListener = l;
	}

	public static interface OnEventListener {
		public void save(BuyDialogBean pageBean);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buy_btn_cancal:
				BuyDialog.this.dismiss();
				break;
			case R.id.buy_layout_cost:
				etCost.requestFocus();
				KeyBoardUtils.showInputMethod(imm, etCost);
				TextTools.setEditTextEndSelection(etCost);

				break;
			case R.id.buy_layout_price:
				etPrice.requestFocus();
				KeyBoardUtils.showInputMethod(imm, etPrice);
				TextTools.setEditTextEndSelection(etPrice);
				break;
			case R.id.buy_btn_date:
				Calendar calendar = Calendar.getInstance();
				if (pageBean.getDate() > 0) {
					calendar.setTime(new Date(pageBean.getDate()));
				}
				CustomDatePickerDialog dialog = new CustomDatePickerDialog(mContext, calendar);
				dialog.setOnEventListener(mDateEventListener);
				dialog.show();
				break;
			case R.id.buy_btn_supplier:
				SupplierDialog supplierDialog = new SupplierDialog(mContext);
				supplierDialog.setOnEventListener(mSupplierEventListener);
				supplierDialog.show();
				break;

			case R.id.buy_btn_save:
				Logger.i("--->UN save cost!");
				saveCost();
				break;
			}
		}
	};

	@Override
	public void show() {
		super.show();

		// Posting defers the keyboard until the dialog's views are attached, then opens it on the
		// cost field with the cursor at the end.
		etPrice.post(new Runnable() {

			@Override
			public void run() {
				KeyBoardUtils.showInputMethod(imm, etCost);
				TextTools.setEditTextEndSelection(etCost);
			}
		});

	}

	/**
	 * A quantity or cost that cannot be parsed, including an empty field, is stored as 0 and the
	 * save still goes ahead.
	 */
	private void saveCost() {
		float quantity;
		try {
			quantity = Float.valueOf(etQuantity.getText().toString().trim());
			pageBean.setQuantity(quantity);
		} catch (Exception e) {
			pageBean.setQuantity(0);
		}

		float cost;
		try {
			cost = Float.valueOf(etCost.getText().toString().trim());
			pageBean.setCost(cost);
		} catch (Exception e) {
			pageBean.setCost(0);
		}

		try {
			// The date is read from the shown text, not from pageBean, so a picked time of day is
			// lost. The parsed value is midnight of that day in the default time zone, and a parse
			// failure stores 0.
			String ds = txtDate.getText().toString().trim();
			SimpleDateFormat sdf = new SimpleDateFormat("EEE,MMM dd yyyy", Locale.US);
			Date d = sdf.parse(ds);
			pageBean.setDate(d.getTime());
		} catch (Exception e) {
			pageBean.setDate(0);
		}

		String listPrice = etPrice.getText().toString().trim();

		String supplier = txtSupplier.getText().toString();

		if ("NOT SET".equals(supplier)) {
			supplier = "";
		}

		pageBean.setListPrice(listPrice);
		pageBean.setSupplier(supplier);

		showProgressDialog();
		// Quantity and cost are sent as float text, so a quantity of 2 goes out as "2.0".
		GlobalApiTask.i().add2BuyList(pageBean.getProductId(), String.valueOf(pageBean.getQuantity()),
				String.valueOf(pageBean.getCost()), pageBean.getListPrice(), pageBean.getDate(),
				mAddBuyListTaskCallBack);
	}

	private CustomDatePickerDialog.OnEventListener mDateEventListener = new CustomDatePickerDialog.OnEventListener() {
		@Override
		public void save(long time) {
			// Keeps pageBean and the shown text in step, because saveCost later re-parses the
			// text.
			pageBean.setDate(time);
			txtDate.setText(new SimpleDateFormat("EEE,MMM dd yyyy", Locale.US).format(new Date(time)));
		}
	};

	private AddToBuyListControllerTask.CallBack mAddBuyListTaskCallBack = new AddToBuyListControllerTask.CallBack() {

		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<?> info) {
			if (info.getStatus() == 1) {
				Logger.i("--->UN save complete\uff01");
				hideProgressDialog();
				// The listener is skipped if the dialog was closed while the request ran; the
				// dialog is dismissed either way.
				if (mOnEventListener != null && isShowing()) {
					mOnEventListener.save(pageBean);
				}
				BuyDialog.this.dismiss();
			} else {
				// A rejected save only hides the progress dialog, leaving the form open for
				// another try.
				hideProgressDialog();
			}
		}

		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			hideProgressDialog();
		}
	};

	private SupplierDialog.OnEventListener mSupplierEventListener = new SupplierDialog.OnEventListener() {
		@Override
		public void selectItem(String supplier) {
			txtSupplier.setText(String.valueOf(supplier));
			// The choice is also stored under KEY_SUPPLIER in PrivateProperty.
			PrivateProperty.getInstance().addPrivateProperties(PrivateProperty.KEY_SUPPLIER, supplier);
		}
	};
}

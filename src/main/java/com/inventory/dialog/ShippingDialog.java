/*
 * Shows a full-screen dialog that loads the shipping rate and sales tax from the API when it
 * appears, lets the user edit each through a DialogAlertInput, and sends both back on save. Values
 * live in the two TextViews as display strings, the shipping rate with a leading "$" and the tax
 * with a trailing "%". The cache fields hold the last text taken from the server, or the defaults.
 * Save strips the symbols before sending, and it sends only when the text differs from the cache.
 */
package com.inventory.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.ShippingTaxRate;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.AddShippingTaxRateControllerTask;
import com.lansanix.core.task.GetShippingTaxRateControllerTask;
import com.lansanix.utils.Logger;
import com.inventory.activity.utils.UITools;
import com.dradelix.inventory.R;

public class ShippingDialog extends AbsDialog{
	private TextView txtShipping;
	private TextView txtSalestax;
	
	/**
	 * Snapshot of the text last loaded from the server, or the defaults set in init. save compares
	 * against it to decide whether anything was edited.
	 */
	private String cacheShipping;
	private String cacheTaxe;
	
	public ShippingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}
	
	public ShippingDialog(Context context, int theme) {
		super(context, theme);
		init();
	}
	
	public ShippingDialog(Context context) {
		// The one-argument form always uses the full-screen style.
		this(context, R.style.DialogFullScreen);
	}
	
	private void init() {
		setContentView(R.layout.dialog_shipping);
		// Applied after setContentView so the window stretches to fill the screen whatever the
		// layout's own size.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		txtShipping = (TextView) findViewById(R.id.shipping_txt_shipping);
		txtSalestax = (TextView) findViewById(R.id.shipping_txt_salestax);
		
		findViewById(R.id.shipping_cancel).setOnClickListener(mClickListener);
		findViewById(R.id.shipping_btn_salestax).setOnClickListener(mClickListener);
		findViewById(R.id.shipping_btn_shipping).setOnClickListener(mClickListener);
		findViewById(R.id.shipping_btn_save).setOnClickListener(mClickListener);
		
		// These placeholders stay visible, and serve as the cache, until the fetch started in
		// show() returns data.
		cacheShipping = "$0";
		cacheTaxe = "0%";
		txtShipping.setText(cacheShipping);
		txtSalestax.setText(cacheTaxe);
	}
	
	@Override
	public void show() {
		super.show();
		// Each path of the fetch callback hides this progress dialog again.
		showProgressDialog();
		GlobalApiTask.i().getShipping(mGetShippingTaxeTaskCallBack);
	}
	
	/**
	 * A null payload leaves both the labels and the caches unchanged. For example, a shipping rate
	 * of 5 and a tax rate of 8 display "$5" and "8%", and the caches copy that text, so saving
	 * without edits is reported as no change.
	 */
	private void refreshUi(ShippingTaxRate shipping) {
		if (shipping != null) {
			txtShipping.setText("$" + shipping.getShippingrate());
			txtSalestax.setText(shipping.getTaxrate() + "%");
			
			cacheShipping = txtShipping.getText().toString();
			cacheTaxe = txtSalestax.getText().toString();
		}
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shipping_cancel:
				dismiss();
				break;
				
			case R.id.shipping_btn_shipping:
				DialogAlertInput shippingInput = new DialogAlertInput(mContext);
				shippingInput.setData(true, "SHIPPING RATE PER POUND");
				String sp = txtShipping.getText().toString();
				// Removes the "$" so the input box gets a bare number, for example "$5" becomes
				// "5". The listener adds the "$" back.
				if (sp.startsWith("$")) sp = sp.substring(1);
				shippingInput.setEditText(sp);
				shippingInput.setOnEventListener(new DialogAlertInput.OnEventListener() {
					@Override
					public void input(String content) {
						// Only the label changes here, not cacheShipping, so save() then sees a
						// difference.
						txtShipping.setText("$" + content);
					}
				});
				shippingInput.show();
				break;
				
			case R.id.shipping_btn_salestax:
				DialogAlertInput salesTaxInput = new DialogAlertInput(mContext);
				salesTaxInput.setData(false, "SALESTAX");
				String ss = txtSalestax.getText().toString();
				// Drops the trailing "%", for example "8%" becomes "8", before it is handed to the
				// input box.
				if (ss.endsWith("%")) ss = ss.substring(0, ss.length()-1);
				salesTaxInput.setEditText(ss);
				salesTaxInput.setOnEventListener(new DialogAlertInput.OnEventListener() {
					@Override
					public void input(String content) {
						txtSalestax.setText(content + "%");
					}
				});
				salesTaxInput.show();
				break;
				
			case R.id.shipping_btn_save:
				save();
				break;

			default:
				break;
			}
		}
	};
	
	
	
	private GetShippingTaxRateControllerTask.CallBack mGetShippingTaxeTaskCallBack = new GetShippingTaxRateControllerTask.CallBack() {
		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<ShippingTaxRate> info) {
			// Status 1 is treated as success. Any other status shows the server's error message
			// instead, and the labels keep their current text.
			if(info.getStatus() == 1){
				refreshUi(info.getData());
				hideProgressDialog();
			}else{
				hideProgressDialog();
				UITools.showToast(mContext, info.getErrorMsg());
			}
		}
		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			hideProgressDialog();
			UITools.showToast(mContext, getContext().getString(R.string.requesterror));
		}
	};
	
	private void save() {
		String ship = txtShipping.getText().toString();
		String taxe = txtSalestax.getText().toString();
		
		// Text equal to the cache counts as unchanged, even if the user edited a value and typed
		// it back to the same text.
		if (cacheShipping.equals(ship) && cacheTaxe.equals(taxe)) {
			UITools.showToast(mContext, mContext.getResources().getString(R.string.noupdateshipping));
		} else {
			// If only the "$" was left, stripping it gives an empty string, which is sent as "0".
			// The tax is handled the same way, so "%" alone becomes "0".
			if (ship.startsWith("$")) ship = ship.substring(1);
			if (ship == null || "".equals(ship)) ship = "0";
			if (taxe.endsWith("%")) taxe = taxe.substring(0, taxe.length()-1);
			if (taxe == null || "".equals(taxe)) taxe = "0";
			Logger.i("--->UN save. User Input. shipping:" + ship+ ", taxe:" + taxe);
			showProgressDialog();
			GlobalApiTask.i().addShipping(ship, taxe, mAddShippingTaxeTaskCallBack);
			// The dialog closes right after the request starts, without waiting for it. The
			// outcome comes only through mAddShippingTaxeTaskCallBack.
			dismiss();
		}
	}
	
	private AddShippingTaxRateControllerTask.CallBack mAddShippingTaxeTaskCallBack = new AddShippingTaxRateControllerTask.CallBack() {
		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<?> info) {
			hideProgressDialog();
			// A successful request gives no feedback. Only a status other than 1 shows a toast.
			if(info.getStatus() != 1){
				UITools.showToast(mContext, info.getErrorMsg());
			}
		}
		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			hideProgressDialog();
			UITools.showToast(mContext, getContext().getString(R.string.requesterror));
		}
	};
}

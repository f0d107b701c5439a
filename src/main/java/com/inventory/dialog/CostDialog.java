/*
 * Shows a full-screen cost editor where the user enters a list price and a unit cost, picks a
 * fulfillment channel, and sees the fee breakdown and net profit returned by a calculator request.
 * Changing the channel or pressing Done on the keyboard sends a recalculation. Save first sends an
 * add-cost request; when that reports status 1, it runs a recalculation whose result goes to the
 * listener before the dialog closes. The exitDialogFlag field is the shared state that tells the
 * calculator callback which of these two paths it is finishing. setData must be called before any
 * request, because both requests read the item and listing it stores.
 */
package com.inventory.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.Fees;
import com.lansanix.bean.OfferListings;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.WaresItem;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.AddCostControllerTask;
import com.lansanix.core.task.CalculatorControllerTask;
import com.lansanix.logic.PrivateProperty;
import com.lansanix.utils.Logger;
import com.inventory.activity.utils.KeyBoardUtils;
import com.inventory.activity.utils.TextTools;
import com.dradelix.inventory.R;

import java.util.Locale;

public class CostDialog extends AbsDialog {

	private OnEventListener mOnEventListener;
	/**
	 * False for plain recalculations and set true only after a successful save, so that the next
	 * calculator success stores the price, notifies the listener and closes the dialog instead of
	 * only redrawing fees.
	 */
	private boolean exitDialogFlag = false;
	
	/**
	 * Channel values matched against setData's channelType and sent to the calculator; FBA is
	 * chosen whenever rbFba is checked, otherwise MFN.
	 */
	public final static String CHANNEL_TYPE_FBA = "Fba";
	public final static String CHANNEL_TYPE_MFN = "MerchantFulfilled";

	private EditText etPrice, etCost, etProfit;
	private RadioButton rbMfn, rbFba;
	private TextView txtValue, txtKey;
	private InputMethodManager imm;
	/**
	 * Both are set only by setData; loadCalculator reads the item's ASIN and load2AddCost the
	 * listing's product id, so a request made while either is null throws NullPointerException.
	 */
	private WaresItem mWaresItem;
	private OfferListings mOfferListings;

	public CostDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public CostDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	public CostDialog(Context context) {
		this(context, R.style.DialogFullScreen);
	}

	@SuppressWarnings("deprecation")
	private void init() {
		setContentView(R.layout.dialog_cost);
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		rbMfn = (RadioButton) findViewById(R.id.cost_rb_mfn);
		rbFba = (RadioButton) findViewById(R.id.cost_rb_fba);
		etPrice = (EditText) findViewById(R.id.cost_et_price);
		etCost = (EditText) findViewById(R.id.cost_et_cost);
		etProfit = (EditText) findViewById(R.id.cost_et_profit);
		txtKey = (TextView) findViewById(R.id.cost_txt_key);
		txtValue = (TextView) findViewById(R.id.cost_txt_value);
		findViewById(R.id.cost_btn_cancal).setOnClickListener(mClickListener);
		findViewById(R.id.cost_layout_price).setOnClickListener(mClickListener);
		findViewById(R.id.cost_layout_cost).setOnClickListener(mClickListener);
		findViewById(R.id.cost_btn_save).setOnClickListener(mClickListener);
		rbFba.setOnClickListener(mClickListener);
		rbMfn.setOnClickListener(mClickListener);
		etPrice.setOnEditorActionListener(mEditorActionListener);
		etCost.setOnEditorActionListener(mEditorActionListener);
		imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The five labels never change, so they are set once; buildContentValues writes its rows
		// in the same order so the key and value columns line up line by line.
		txtKey.setText(buildContentKeys());
	}

	/**
	 * 设置显示数据
	 * 
	 * @param listPrice
	 *            卖出价格
	 * @param cost
	 *            成本
	 * @param waresItem
	 *            商品基本信息
	 * @param obj
	 *            可能从外部带进来的有关Cost的信息对象
	 */
	public void setData(String listPrice, float cost, String channelType,
			WaresItem waresItem, Object obj, OfferListings offerListings) {
		mOfferListings = offerListings;
		mWaresItem = waresItem;
		// channelType and listPrice must be non-null; a channel matching neither constant leaves
		// both radio buttons as they were.
		if (channelType.equals(CHANNEL_TYPE_FBA)) {
			rbFba.setChecked(true);
		} else if (channelType.equals(CHANNEL_TYPE_MFN)) {
			rbMfn.setChecked(true);
		}
		// A single leading dollar sign is removed so the field holds a bare number, e.g. "$19.99"
		// becomes "19.99".
		etPrice.setText(listPrice.startsWith("$") ? listPrice.substring(1)
				: listPrice);
		etCost.requestFocus();
		// A zero cost shows an empty field rather than "0.0"; 12.5f shows "12.5".
		etCost.setText(cost == 0.0f ? "" : String.valueOf(cost));
		// Fees from an earlier calculation are shown at once; any other object, or null, leaves
		// the profit and breakdown untouched.
		if (obj instanceof Fees) {
			refreshFees((Fees) obj);
		}
	}

	public void setOnEventListener(OnEventListener l) {
		mOnEventListener = l;
	}

	/**
	 * 通过字符格式化成一定的格式赋值到UI界面展示
	 * 
	 * @param fees
	 *            消费类目
	 */
	private void refreshFees(Fees fees) {
		if (fees != null) {
			// US currency formatting, e.g. a net profit of 12.5 is shown as "$12.50".
			etProfit.setText(java.text.NumberFormat
					.getCurrencyInstance(Locale.US).format(fees.getNetprofit()));
			txtValue.setText(buildContentValues(fees));
		}
	}

	private void loadCalculator(Float cost, String channelType, Double listPrice) {
		// The progress dialog stays up until one of the calculator callbacks hides it.
		showProgressDialog();
		// Numbers are sent as strings via String.valueOf, so a price parsed from "1,250.00" goes
		// out as "1250.0".
		GlobalApiTask.i().getCalculator(mWaresItem.getAsin(), channelType,
				String.valueOf(listPrice), String.valueOf(cost),
				mCalculatorTaskCallBack);
	}

	/**
	 * 构建消费类目Key标示
	 */
	private String buildContentKeys() {
		StringBuffer sb = new StringBuffer();
		sb.append("Commission").append("\n");
		sb.append("VCF").append("\n");
		sb.append("FBA Fees").append("\n");
		sb.append("Shipping").append("\n");
		sb.append("Sales Tax");
		return sb.toString();
	}

	/**
	 * 构建消费类目value
	 */
	private String buildContentValues(Fees fees) {
		StringBuffer sb = new StringBuffer();
		sb.append(
				java.text.NumberFormat.getCurrencyInstance(Locale.US).format(
						fees.getCommission())).append("\n");
		sb.append(
				java.text.NumberFormat.getCurrencyInstance(Locale.US).format(
						fees.getVcf())).append("\n");
		// The FBA Fees row is the sum of three fee parts, e.g. 1.00 + 1.06 + 0.50 is shown as
		// "$2.56".
		sb.append(
				java.text.NumberFormat.getCurrencyInstance(Locale.US).format(
						fees.getOrderhandling() + fees.getPickpack()
								+ fees.getWeightbased()))
				.append("\n");
		// Shipping shows the cost followed by the per-pound rate, e.g. "$3.00(Rate of $0.50/lb)".
		sb.append(
				java.text.NumberFormat.getCurrencyInstance(Locale.US).format(
						fees.getShippingCost()))
				.append("(")
				.append("Rate of ")
				.append(java.text.NumberFormat
						.getCurrencyInstance(Locale.US).format(
								fees.getShippingrate())).append("/lb)")
				.append("\n");
		// The tax rate is appended unformatted, with a percent sign, after the formatted tax
		// amount.
		sb.append(
				java.text.NumberFormat.getCurrencyInstance(Locale.US).format(
						fees.getTaxCost()))
				.append("(").append(fees.getTaxrate()).append("%)");
		return sb.toString();
	}

	@SuppressLint("InlinedApi")
	@Override
	public void show() {
		super.show();
		// Posting defers the keyboard request until the queued runnable runs on the UI thread
		// after show() returns, and moves the cursor to the end of the cost text.
		etCost.post(new Runnable() {
			@Override
			public void run() {
				KeyBoardUtils.showInputMethod(imm, etCost);
				TextTools.setEditTextEndSelection(etCost);
			}
		});
	}

	/**
	 * 更新重新计算cost来自EditText的输入
	 */
	private void load2RefreshCost() {
		// Empty or non-numeric price or cost throws NumberFormatException here. The exception is
		// caught, so no request is sent, and a save's progress dialog is hidden. Grouping commas,
		// as in "1,250.00", are dropped before parsing.
		try {
			double listPrice = Double
					.valueOf(etPrice.getText().toString().trim().replace(",", ""));
			float cost = Float.valueOf(etCost.getText().toString().trim());
			// With neither radio checked the request goes out as MFN.
			String channelType = rbFba.isChecked() ? CHANNEL_TYPE_FBA
					: CHANNEL_TYPE_MFN;
			Logger.i("---> Get user input values. cost ："
					+ cost
					+ ", listPrice : "
					+ listPrice
					+ ", channelType : " + channelType);
			loadCalculator(cost, channelType, listPrice);
		} catch (NumberFormatException e) {
			hideProgressDialog();
			Logger.e("--->UN load2RefreshCost Type conversion exception！");
		}
	}

	/**
	 * 保存来自EditText输入的cost
	 */
	private void load2AddCost() {
		try {
			Logger.i("--->UN load2AddCost");
			// Empty fields are sent as "0" and also written back as "0", so the recalculation that
			// follows a successful save can parse them instead of failing on empty text.
			String listPrice = etPrice.getText().toString().trim();
			if (listPrice == null || "".equals(listPrice)) {
				listPrice = "0";
				etPrice.setText("0");
			}
			String cost = etCost.getText().toString().trim();
			if (cost == null || "".equals(cost)) {
				cost = "0";
				etCost.setText("0");
			}
			String channelType = rbFba.isChecked() ? CHANNEL_TYPE_FBA
					: CHANNEL_TYPE_MFN;
			Logger.i("---> " + " Get user input values. cost ：" + cost
					+ ", listPrice : " + listPrice + ", channelType : "
					+ channelType);
			// Shown here and kept through the follow-up recalculation; the add-cost callbacks hide
			// it on failure and the calculator callback hides it after success.
			showProgressDialog();
			// Price and cost go out as the trimmed field text without parsing, so grouping commas
			// are sent as typed.
			GlobalApiTask.i()
			.addCost(mOfferListings.getProductid(), cost, listPrice, mAddCostTaskCallBack);
		} catch (NumberFormatException e) {
			Logger.e("--->UN load2AddCost Type conversion exception！");
		}
	}
	
	/**
	 * 保存成功后将EditText的输入和计算结果回传给监听者
	 */
	private void refreshSave(Fees fees) {
		try {
			Logger.i("--->UN load2AddCost");
			String listPrice = etPrice.getText().toString().trim();
			// If the cost text does not parse, the catch skips both storing the price and
			// notifying the listener, while the calculator callback still hides progress and
			// closes the dialog.
			float cost = Float.valueOf(etCost.getText().toString().trim());
			String channelType = rbFba.isChecked() ? CHANNEL_TYPE_FBA
					: CHANNEL_TYPE_MFN;
			Logger.i("---> " + " Get user input values. cost ：" + cost
					+ ", listPrice : " + listPrice + ", channelType : "
					+ channelType);
			// The price is stored as the trimmed text, commas kept, not as the parsed number.
			PrivateProperty.getInstance().addPrivateProperties(PrivateProperty.KEY_LIST_PRICE, listPrice);
				
			if (mOnEventListener != null) {
				mOnEventListener.refresh(channelType, listPrice,
						cost, fees);
			}
		} catch (NumberFormatException e) {
			Logger.e("--->UN refreshSave Type conversion exception！");
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@SuppressLint("InlinedApi")
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.cost_btn_cancal:
				dismiss();
				break;
			// By the time onClick runs the clicked radio is already checked, so load2RefreshCost
			// reads the newly chosen channel; resetting the flag keeps this recalculation from
			// closing the dialog.
			case R.id.cost_rb_mfn:
				Logger.i("--->UN click mfn!");
				exitDialogFlag = false;
				load2RefreshCost();
				break;
			case R.id.cost_rb_fba:
				Logger.i("--->UN click fba!");
				exitDialogFlag = false;
				load2RefreshCost();
				break;
			// Tapping a row focuses its field, opens the keyboard and puts the cursor after the
			// existing text.
			case R.id.cost_layout_price:
				Logger.i("--->UN click price!");
				etPrice.requestFocus();
				KeyBoardUtils.showInputMethod(imm, etPrice);
				TextTools.setEditTextEndSelection(etPrice);
				break;
			case R.id.cost_layout_cost:
				Logger.i("--->UN click cost!");
				etCost.requestFocus();
				KeyBoardUtils.showInputMethod(imm, etCost);
				TextTools.setEditTextEndSelection(etCost);
				break;
			case R.id.cost_btn_save:
				Logger.i("--->UN save cost!");
				load2AddCost();
				break;
			}
		}
	};

	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the Done action is consumed; returning false for other actions leaves them to
			// the default handling.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				KeyBoardUtils.hideInputMethod(imm, v);
				Logger.i("--->UN Click the OK button！ ");
				exitDialogFlag = false;
				load2RefreshCost();
				return true;
			}
			return false;
		}
	};

	/**
	 * 往后台再执行一次计算
	 */
	private CalculatorControllerTask.CallBack mCalculatorTaskCallBack = new CalculatorControllerTask.CallBack() {

		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<Fees> info) {
			Logger.i("--->UN info : " + info);
			// After a save, the result goes to the listener and the dialog closes; otherwise only
			// the profit and breakdown are redrawn and the dialog stays open.
			if(exitDialogFlag) {
				refreshSave(info.getData());
				hideProgressDialog();
				dismiss();
				return;
			}
			refreshFees(info.getData());
			hideProgressDialog();
		}

		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			// A failed calculation keeps the previously shown fees; in the save path the dialog
			// stays open and the listener is not called, even though the add-cost request
			// succeeded.
			hideProgressDialog();
		}
	};
	
	private AddCostControllerTask.AddCostControllerTaskCallBack mAddCostTaskCallBack = new AddCostControllerTask.AddCostControllerTaskCallBack() {		

		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean info) {
			// Status 1 is the only success case; it marks the save path and reuses the calculator
			// to get fees for the listener. Any other status just hides the progress dialog and
			// leaves the dialog open.
			if(info.getStatus() == 1) {
				Logger.i("--->UN save complete！");
				exitDialogFlag = true;
				load2RefreshCost();
			} else {
				hideProgressDialog();
			}
		}

		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			hideProgressDialog();
		}
	};

	/**
	 * Receives the channel, the price text, the parsed cost and the recalculated fees once a save
	 * succeeds.
	 */
	public interface OnEventListener {
		public void refresh(String channelType, String listPrice, float cost, Fees fees);
	}

}

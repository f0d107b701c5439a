/*
 * Fragment that shows a product's competing offers in three columns (Amazon-fulfilled, merchant
 * new, merchant used) above a fee estimate with net profit and ROI. setData must run before
 * onActivityCreated, which sends an offer-listings request and a calculator request at once. Their
 * callbacks set bits in httpSuccessFlag, and hidePgsDialog closes the progress dialog only after
 * both have finished. Clicks on offers, the profit value and the buy button, plus results from the
 * cost, buy and input dialogs, update the shared listPrice and localCost and then rerun the
 * calculator.
 */
package com.inventory.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.BuyItem;
import com.lansanix.bean.Fees;
import com.lansanix.bean.OfferItem;
import com.lansanix.bean.OfferListings;
import com.lansanix.bean.PageBean;
import com.lansanix.bean.WaresItem;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.CalculatorControllerTask;
import com.lansanix.core.task.GetOfferListingsControllerTask;
import com.lansanix.logic.BuyListLogic;
import com.lansanix.logic.PrivateProperty;
import com.lansanix.utils.Logger;
import com.inventory.activity.utils.UITools;
import com.inventory.activity.view.BaseTextView;
import com.inventory.activity.view.OfferItemTextView;
import com.inventory.activity.widget.WaresInfoHeaderView;
import com.inventory.dialog.BuyDialog;
import com.inventory.dialog.CostDialog;
import com.inventory.dialog.DialogAlertInput;
import com.inventory.domain.BuyDialogBean;
import com.dradelix.inventory.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class WaresInfoFragment extends AbsFragment {

	/**
	 * Bit flags combined in httpSuccessFlag; INIT_SUCCESS means the first load is still pending,
	 * and the other two mark which request has answered.
	 */
	private static final int INFO_SUCCESS = 1;
	private static final int CAL_SUCCESS = 2;
	private static final int INIT_SUCCESS = 4;

	private Context mContext;

	private OnEventListener mOnEventListener;
	private WaresInfoHeaderView waresItemView;
	private LinearLayout layoutContentNew;
	private LinearLayout layoutContentUsed;
	private LinearLayout layoutContentFba;
	
	private TextView txtBuy;
	private TextView txtBuyNum;
	private TextView txtGrossKey;
	private TextView txtGrossValue;
	private TextView txtRoi;
	
	private WaresItem waresItem;
	/**
	 * Zero means no buy cost is entered yet; it turns off the ROI figure and leaves the cost input
	 * box empty.
	 */
	private Float localCost = 0f;
	private String channelType = "Fba";

	/**
	 * Kept as a US currency string; before it goes to the calculator, it is parsed back by
	 * removing "$" and ",".
	 */
	private String listPrice; // $10

	private int httpSuccessFlag = 0;
	private BuyDialogBean mBuyDialogBean;
	private OfferListings mOfferListings;
	/**
	 * The first click on the profit value asks for a buy cost, and every later click opens the
	 * full CostDialog.
	 */
	private boolean editDialogFlag = false;
	
	public void setContext(Context context){
		mContext = context;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A context given earlier through setContext takes priority over the host activity.
		if(mContext == null){
			mContext = activity;
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wares_info, null);
		waresItemView = (WaresInfoHeaderView)view.findViewById(R.id.wares_info);
		layoutContentNew = (LinearLayout)view.findViewById(R.id.wares_list_new);
		layoutContentUsed = (LinearLayout)view.findViewById(R.id.wares_list_used);
		layoutContentFba = (LinearLayout)view.findViewById(R.id.wares_list_fba);
		
		txtBuy = (TextView)view.findViewById(R.id.wares_btn_buy);
		txtBuyNum = (TextView)view.findViewById(R.id.wares_btn_buy_num);
		txtGrossKey = (TextView)view.findViewById(R.id.wares_txt_gross_key);
		txtGrossValue = (TextView)view.findViewById(R.id.wares_txt_gross_value);
		txtRoi = (TextView)view.findViewById(R.id.wares_txt_roi);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showProgressDialog();
		waresItemView.setData(waresItem,"Large Standard");
		if(waresItem != null){
			// Sets the pending-load bit before either request can answer, so hidePgsDialog waits
			// for both callbacks.
			httpSuccessFlag |= INIT_SUCCESS;
			GlobalApiTask.i().getOfferListings(waresItem.getAsin(), waresItem.getProductCategory(),String.valueOf(waresItem.getCompetitivePriceNew()), mWaresInfoTaskCallBack);
			loadCalculator(waresItem.getCompetitivePriceNew(), localCost, "Fba");
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		if(mOnEventListener != null){
			mOnEventListener.showCustomMenu(true);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(mOnEventListener != null){
			mOnEventListener.showCustomMenu(false);
		}
	}

	public void setData(WaresItem item) {
		waresItem = item;
		if(waresItem != null){
			// For example, 10.0 becomes "$10.00"; a zero price gives "$0.00", which hidePgsDialog
			// later replaces with the lowest new offer.
			listPrice = NumberFormat.getCurrencyInstance(Locale.US).format(item.getCompetitivePriceNew());
		}
	}
	
	public void setOnEventListener(OnEventListener l) {
		mOnEventListener = l;
	}
	
	private void loadCalculator(Double listPrice, Float cost, String type) {
		// Sends no request once the context is finishing; the callbacks make the same check before
		// they touch views.
		if(!UITools.isContextFinish(mContext)){
			GlobalApiTask.i().getCalculator(waresItem.getAsin(), type, String.valueOf(listPrice), String.valueOf(cost), mCalculatorTaskCallBack);
		}
	}
	
	private void refreshUi(OfferListings bean) {
		if(bean != null){
			mOfferListings = bean;
			waresItemView.refreshSizeTier(bean.getTier());
			
			// All three columns are cleared first, so a repeat response replaces the rows instead
			// of adding to them.
			layoutContentNew.removeAllViews();
			layoutContentUsed.removeAllViews();
			layoutContentFba.removeAllViews();
			
			if(bean.getOffers() != null){
				for(OfferItem item : bean.getOffers()){
					// "Amazon" and "AmazonPrice" go to the FBA column, "Merchant" is split by
					// condition with anything other than "New" shown as used, and any other
					// channel is left out.
					if(item.getFulfillmentChannel().equalsIgnoreCase("Amazon") || item.getFulfillmentChannel().equalsIgnoreCase("AmazonPrice")){
						layoutContentFba.addView(buildItem(item, layoutContentFba.getChildCount(), OfferItemTextView.TYPE_FBA));
					}else if(item.getFulfillmentChannel().equalsIgnoreCase("Merchant")){
						if(item.getItemCondition().equalsIgnoreCase("New")){
							layoutContentNew.addView(buildItem(item, layoutContentNew.getChildCount(), OfferItemTextView.TYPE_NEW));
						}else{
							layoutContentUsed.addView(buildItem(item, layoutContentUsed.getChildCount(), OfferItemTextView.TYPE_USED));
						}
					}
				}
				// Pads the shorter columns with empty rows so the three lists line up row for row.
				autoAdd();
			}
		}
	}
	
	private void refreshUi(Fees bean) {
		if(bean != null){
			// The Fees object is stored as the view's tag so that CostDialog can be handed the
			// latest result.
			txtGrossValue.setTag(bean);
			txtGrossValue.setText(NumberFormat.getCurrencyInstance(Locale.US).format(bean.getNetprofit()));

			if(localCost != 0){
				NumberFormat numFormat = NumberFormat.getNumberInstance(Locale.US);
				numFormat.setMaximumFractionDigits(2);
				// ROI is net profit over cost plus tax; for example, profit 5, cost 20 and tax 5
				// give 5*100/25 = "20%". With no cost, the previous ROI text stays.
				String value = numFormat.format(bean.getNetprofit()*100/(localCost + bean.getTaxCost()));
				txtRoi.setText(value+"%");
			}
		}
	}
	
	private GetOfferListingsControllerTask.CallBack mWaresInfoTaskCallBack = new GetOfferListingsControllerTask.CallBack() {
		@Override
		public void onSuccess(ApiTaskInfo taskInfo,PageBean<OfferListings> info) {
			// The bit is set before the context check, so the dialog can still be closed after the
			// screen has gone.
			httpSuccessFlag = httpSuccessFlag | INFO_SUCCESS;
			if(!UITools.isContextFinish(mContext)){
				// Only a status of 1 refreshes the columns; any other status leaves them empty,
				// but the load still counts as finished.
				if(info.getStatus() == 1){
					refreshUi(info.getData());
				}
			}
			hidePgsDialog();
		}

		@Override
		public void onError(ApiTaskInfo taskInfo,CommonError error) {
			httpSuccessFlag = httpSuccessFlag | INFO_SUCCESS;
			hidePgsDialog();
			UITools.showToast(mContext, mContext.getString(R.string.requesterror));
		}
	};
	
	private CalculatorControllerTask.CallBack mCalculatorTaskCallBack = new CalculatorControllerTask.CallBack() {
		@Override
		public void onSuccess(ApiTaskInfo taskInfo,PageBean<Fees> info) {
			Logger.i("--->UN info : "+info);
			httpSuccessFlag = httpSuccessFlag | CAL_SUCCESS;
			if(!UITools.isContextFinish(mContext)){
				refreshUi(info.getData());
			}
			hidePgsDialog();
		}

		@Override
		public void onError(ApiTaskInfo taskInfo,CommonError error) {
			// A failed fee calculation still counts as finished, so the progress dialog can close;
			// no message is shown.
			httpSuccessFlag = httpSuccessFlag | CAL_SUCCESS;
			hidePgsDialog();
		}
	};
	
	private OfferItemTextView buildItem(OfferItem item, int index,int type) {
		OfferItemTextView baseText = new OfferItemTextView(mContext);
		baseText.refreshByType(type);
		if(item != null){
			baseText.setOfferItem(item);
			StringBuffer sb = new StringBuffer();
			// Prefixes "o" when this offer's landed price equals the product's competitive new
			// price, and "a" for the AmazonPrice channel. Both letters can appear, as in "oa".
			if(waresItem.getCompetitivePriceNew()==item.getLandedPriceAmount()){
				sb.append("o");
			}
			if(item.getFulfillmentChannel().equalsIgnoreCase("AmazonPrice")){
				sb.append("a"); 
			}
			int subIndex = sb.length();
			if(subIndex>0){
				sb.append(" ").append(baseText.getText().toString());
				SpannableStringBuilder builder = new SpannableStringBuilder(sb);
				ForegroundColorSpan graySpan = new ForegroundColorSpan(0xFF787878);
				// The spans cover only the prefix letters, indexes 0 to subIndex, so they show
				// gray and bold while the offer text stays as it was.
				builder.setSpan(graySpan, 0, subIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				TypefaceSpan typefaceSpan = new TypefaceSpan("default-bold");
				builder.setSpan(typefaceSpan, 0, subIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				StyleSpan boldSpan = new StyleSpan(Typeface.BOLD); // 加粗
				builder.setSpan(boldSpan, 0, subIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				baseText.setText(builder);
			}
			// Only real offers get the click listener; placeholder rows built with a null item do
			// nothing when clicked.
			baseText.setOnClickListener(mClickListener);
		}
		// Odd positions in each column get a light gray background, so rows are striped by their
		// index within that column.
		if(index%2 != 0){
			baseText.setBackgroundColor(0xfff7f7f7);
		}
		return baseText;
	}
	
	private void autoAdd(){
		int count = 0;
		// Uses the largest of the three column sizes; for example, new 3, used 1 and FBA 2 give 3,
		// so used gets two blank rows and FBA gets one.
		if(layoutContentNew.getChildCount() > layoutContentUsed.getChildCount()){
			count = layoutContentNew.getChildCount();
		}else{
			count = layoutContentUsed.getChildCount();
		}
		if(count <= layoutContentFba.getChildCount()){
			count = layoutContentFba.getChildCount();
		}
		
		autoAddItem(layoutContentNew, count);
		autoAddItem(layoutContentUsed, count);
		autoAddItem(layoutContentFba, count);
	}
	
	private void autoAddItem(ViewGroup group, int count){
		// Passes the current child count as the index, so the blank rows continue the striping of
		// the real rows.
		for(int i= group.getChildCount(); i<count; i++){
			group.addView(buildItem(null, group.getChildCount(),0));
		}
	}
	
	private void hidePgsDialog(){
		// Calculator calls made after the first load don't set the pending bit, so they fall
		// through to the else branch and close the dialog right away.
		if((httpSuccessFlag & INIT_SUCCESS) == INIT_SUCCESS){
			if((httpSuccessFlag & INFO_SUCCESS) == INFO_SUCCESS && (httpSuccessFlag & CAL_SUCCESS) == CAL_SUCCESS){
				hideProgressDialog();
				// Clearing the pending bit makes this block run once per initial load.
				httpSuccessFlag &= ~INIT_SUCCESS;
				// With no competitive price, the lowest landed price among the real new offers
				// becomes the list price; if only placeholders exist, the stored list price is
				// used, or "$0.00" when none is stored.
				if(listPrice.equals(NumberFormat.getCurrencyInstance(Locale.US).format(0.00)) && layoutContentNew != null){
					if(layoutContentNew.getChildCount()>0){
						List<Double> prices = new ArrayList<Double>();
						for(int i=0;i< layoutContentNew.getChildCount();i++){
							View v = layoutContentNew.getChildAt(i);
							if(v instanceof OfferItemTextView){
								OfferItemTextView ov = (OfferItemTextView)v;
								if(ov.getOfferItem() != null){
									prices.add(ov.getOfferItem().getLandedPriceAmount());
								}
							}
						}
						if(prices.size()>0){
							listPrice = NumberFormat.getCurrencyInstance(Locale.US).format(Collections.min(prices));
						}else{
							String local = PrivateProperty.getInstance().getKeyValue(PrivateProperty.KEY_LIST_PRICE);
							if(local==null||local.length()==0){
								local = "$0.00";
							}
							listPrice = local;
						}
					}
				}
				// The profit value and buy button respond to clicks only after the first load has
				// fully completed.
				txtGrossValue.setOnClickListener(mClickListener);
				txtBuy.setOnClickListener(mClickListener);
			}
		}else{
			hideProgressDialog();
		}
		
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wares_btn_buy:
				BuyDialog buyDialog = new BuyDialog(mContext);
				buyDialog.setOnEventListener(mBuyEventListener);
				// The bean is built once with the cost, supplier and IDs known at that time, then
				// reused; only its list price is updated on each open.
				if(mBuyDialogBean == null){
					mBuyDialogBean = new BuyDialogBean(0f, localCost, waresItem == null ? null:waresItem.getListPrice(), System.currentTimeMillis(), PrivateProperty.getInstance().getKeyValue(PrivateProperty.KEY_SUPPLIER), mOfferListings == null ? null : mOfferListings.getProductid(),waresItem == null ? null:waresItem.getAsin());
				}
				mBuyDialogBean.setListPrice(listPrice);
				buyDialog.setData(mBuyDialogBean, waresItem);
				buyDialog.show();
				break;
			case R.id.wares_txt_gross_value:
				if (!editDialogFlag) {
					editDialogFlag = true;
					DialogAlertInput input = new DialogAlertInput(mContext);
					input.setData(true,"Buy Cost");
					input.setEditText(localCost == 0 ? "":String.valueOf(localCost));
					input.setSuccessBtnText("Save");
					input.setOnEventListener(mInputDialogEventListener);
					input.show();
				}else {
					CostDialog costDialog = new CostDialog(mContext);
					costDialog.setData(listPrice, localCost, channelType, waresItem, txtGrossValue.getTag(), mOfferListings);
					costDialog.setOnEventListener(mCostEventListener);
					costDialog.show();
				}
				break;
			default:
				if(v instanceof BaseTextView){
					OfferItemTextView txt = (OfferItemTextView)v;
					// The instanceof check also rejects rows whose offer is null.
					if(txt.getOfferItem() instanceof OfferItem){
						showProgressDialog();
						OfferItem item = txt.getOfferItem();
						// The tapped offer's landed price becomes the working list price, and fees
						// are recalculated for the FBA channel with the current cost.
						listPrice = NumberFormat.getCurrencyInstance(Locale.US).format(item.getLandedPriceAmount());
						loadCalculator(item.getLandedPriceAmount(), localCost, "Fba");
					}
				}
				break;
			}

		}
	};
	
	private CostDialog.OnEventListener mCostEventListener = new CostDialog.OnEventListener() {
		
		@Override
		public void refresh(String ct, String lp, float c, Fees fees) {
			listPrice = lp;
			localCost = c;
			channelType = ct;
			txtGrossKey.setText("Net");
			if(!UITools.isContextFinish(mContext)){
				refreshUi(fees);
			}
		}
	};
	
	private BuyDialog.OnEventListener mBuyEventListener = new BuyDialog.OnEventListener() {
		// Only the first save sends the extra calculator request; every save still updates the
		// state and makes the request after addItem.
		boolean isEnable = true;
		@Override
		public void save(BuyDialogBean bean) {
			if(isEnable){
				txtGrossKey.setText("Net");
				localCost = bean.getCost();
				double price = Double.valueOf(bean.getListPrice().replace("$", "").replace(",", ""));
				loadCalculator(price, localCost, "Fba");
				isEnable = false;
			}
			localCost = bean.getCost();
			listPrice = bean.getListPrice();
			mBuyDialogBean = bean;
			NumberFormat format = NumberFormat.getInstance();
	        // Shows the quantity without decimals; for example, 3.0 appears as "x3".
	        format.setMaximumFractionDigits(0);
			if(txtBuyNum != null){
				txtBuyNum.setText("x"+format.format(bean.getQuantity()));
			}
			// A parse error or a failed addItem is swallowed here; the calculator request that
			// follows addItem is then skipped, but the fields set above keep their new values.
			try {
				BuyListLogic.getInstance().addItem(new BuyItem(bean.getQuantity(),bean.getCost(),bean.getListPrice(),bean.getDate(),bean.getSupplier(),bean.getProductId(),bean.getAsin(),waresItem));
				loadCalculator(Double.valueOf(bean.getListPrice().replace("$", "").replace(",", "")), bean.getCost(), "Fba");
			} catch (Exception e) {
			}
		}
	};
	
	private DialogAlertInput.OnEventListener mInputDialogEventListener = new DialogAlertInput.OnEventListener() {
		@Override
		public void input(String content) {
			try {
				// Non-numeric input throws at this step, before any state or text has changed.
				localCost = Float.valueOf(content);
				txtGrossKey.setText("Net");
				showProgressDialog();
				// Strips the "$" and grouping commas so "$1,250.00", "$12.50" and "12.50" all parse.
				double price = Double.valueOf(listPrice.replace("$", "").replace(",", ""));
				loadCalculator(price, localCost, "Fba");
			} catch (NumberFormatException e) {
			}
		}
	};
	
	/**
	 * The host's custom menu is switched on in onResume and off in onStop.
	 */
	public interface OnEventListener{
		public void showCustomMenu(boolean isShow);
	}
}

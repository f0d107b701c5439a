/*
 * Shows a full-screen list of supplier names fetched from the API each time the dialog is shown.
 * Tapping a row closes the dialog and passes that name to the optional OnEventListener. The add
 * button opens an AddSupplierDialog on top, and the back button closes this one.
 */
package com.inventory.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lansanix.api.domain.ApiTaskInfo;
import com.lansanix.api.domain.CommonError;
import com.lansanix.bean.PageBean;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.GetSupplierControllerTask;
import com.inventory.activity.utils.UITools;
import com.inventory.adapter.SupplierAdapter;
import com.dradelix.inventory.R;

import java.util.List;

public class SupplierDialog extends AbsDialog{
	private SupplierAdapter sAdapter;
	private ListView listView;
	
	/**
	 * May stay null, in which case a tap just closes the dialog.
	 */
	private OnEventListener mOnEventListener;

	public SupplierDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		// Assigned before init() because init passes mContext to the SupplierAdapter.
		mContext = context;
		init();
	}
	
	public SupplierDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();
	}
	
	public SupplierDialog(Context context) {
		this(context, R.style.DialogFullScreen);
	}
	
	private void init() {
		setContentView(R.layout.dialog_supplier);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		
		listView = (ListView) findViewById(R.id.supplier_list);
		sAdapter = new SupplierAdapter(mContext);
		listView.setAdapter(sAdapter);
		listView.setOnItemClickListener(mItemClickListener);
		
		findViewById(R.id.supplier_add).setOnClickListener(mClickListener);
		findViewById(R.id.supplier_back).setOnClickListener(mClickListener);
	}
	
	public void setOnEventListener(OnEventListener l) {
		this.mOnEventListener = l;
	}
	
	@Override
	public void show() {
		super.show();
		// Empties the list so entries from an earlier showing are not visible while the new fetch
		// runs.
		sAdapter.setItems(null);
		GlobalApiTask.i().getSuppliers(mGetSupplierTaskCallBack);
		showProgressDialog();
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			dismiss();
			// The name is read from the adapter at the tapped position. The dialog is dismissed
			// before the listener runs.
			if (mOnEventListener != null) mOnEventListener.selectItem(sAdapter.getItem(position));
		}
	};
	
	private GetSupplierControllerTask.CallBack mGetSupplierTaskCallBack = new GetSupplierControllerTask.CallBack() {
		@Override
		public void onError(ApiTaskInfo taskInfo, CommonError error) {
			hideProgressDialog();
			UITools.showToast(mContext, mContext.getResources().getString(R.string.requesterror));
		}
		@Override
		public void onSuccess(ApiTaskInfo taskInfo, PageBean<List<String>> info) {
			if(info.getStatus() == 1){
				// The payload is a list of plain supplier name strings, which replaces the
				// adapter's items.
				sAdapter.setItems(info.getData());
				hideProgressDialog();
			}else{
				hideProgressDialog();
				UITools.showToast(mContext, info.getErrorMsg());
			}
		}
	};
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.supplier_add:
				// This dialog's own list is fetched again only on its next show().
				AddSupplierDialog addSupplierDialog = new AddSupplierDialog(mContext);
				addSupplierDialog.show();
				break;
				
			case R.id.supplier_back:
				dismiss();
				break;

			default:
				break;
			}
		}
	};
	
	
	/**
	 * Receives the supplier name string of the tapped row.
	 */
	public interface OnEventListener {
		void selectItem(String item);
	}
}

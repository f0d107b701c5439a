/*
 * Feeds a list view with purchase entries, one BuyItemWidget per row, and turns row events into
 * calls on a single outside listener. The caller pushes entries in with setItems. Deletes and
 * edits come back through OnEventListener, and the adapter never changes its own list in response,
 * so the listener must call setItems again.
 */
package com.inventory.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lansanix.bean.BuyItem;
import com.inventory.activity.widget.BuyItemWidget;

import java.util.ArrayList;
import java.util.List;

public class BuyListAdapter extends BaseAdapter {

	/**
	 * The adapter's own list; setItems empties it and refills it from the caller's list rather
	 * than keeping the caller's list object.
	 */
	private List<BuyItem> mItems = new ArrayList<BuyItem>();
	private Context mContext;

	public BuyListAdapter(Context context) {
		this.mContext = context;
	}

	public void setItems(List<BuyItem> items) {
		if (items == null || items.size() == 0) {
			mItems.clear();
			notifyDataSetChanged();
			return;
		}
		mItems.clear();
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public BuyItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BuyItemWidget buyItemWidget;
		// A new row gets the forwarding listener once. A recycled row already has it, so only its
		// cached data is cleared before the new item is bound.
		if (convertView == null) {
			buyItemWidget = new BuyItemWidget(mContext);
			buyItemWidget.setOnEventListener(mBuyEventListener);
		} else {
			buyItemWidget = (BuyItemWidget) convertView;
			buyItemWidget.clearCacheData();
		}
		buyItemWidget.setData(getItem(position));
		return buyItemWidget;
	}

	/**
	 * Passes row events on to mOnEventListener: deleteItem becomes delete and notifyDatas becomes
	 * edit. Both do nothing while no listener is set.
	 */
	private BuyItemWidget.OnEventListener mBuyEventListener = new BuyItemWidget.OnEventListener() {

		@Override
		public void deleteItem(BuyItem buyItem) {
			if (mOnEventListener != null) {

				mOnEventListener.delete(buyItem);
			}
		}

		@Override
		public void notifyDatas() {
			if (mOnEventListener != null) {
				mOnEventListener.edit();
			}
		}
	};

	private OnEventListener mOnEventListener;

	public void setOnEventListener(OnEventListener l) {
		mOnEventListener = l;
	}

	public static interface OnEventListener {
		public void edit();

		public void delete(BuyItem item);
	}

}

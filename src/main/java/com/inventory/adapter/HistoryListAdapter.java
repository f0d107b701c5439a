/*
 * Shows history entries as rows of HistoryItemView and, unlike a plain list adapter, carries out
 * row deletions itself. When a row asks for a delete, the adapter tells the outside listener,
 * drops the entry from the shown list, and removes it from the HistoryLogic store by its getAsin
 * value. If that leaves the list empty, it also calls close on the listener.
 */
package com.inventory.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lansanix.bean.WaresItem;
import com.lansanix.logic.HistoryLogic;
import com.inventory.activity.widget.HistoryItemView;

import java.util.ArrayList;
import java.util.List;

public class HistoryListAdapter extends BaseAdapter {

	private List<WaresItem> mItems = new ArrayList<WaresItem>();
	private Context mContext;

	public HistoryListAdapter(Context context) {
		this.mContext = context;
	}

	public void setItems(List<WaresItem> items) {
		if (items == null || items.size() == 0) {
			mItems.clear();
			notifyDataSetChanged();
		} else {
			mItems.clear();
			mItems.addAll(items);
			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public WaresItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryItemView historyItemView;
		// Recycled rows already hold mHistoryEventListener, so only new rows get it. Each row also
		// receives its position, which it hands back on delete.
		if (convertView == null) {
			historyItemView = new HistoryItemView(mContext);
			historyItemView.setOnEventListener(mHistoryEventListener);
		} else {
			historyItemView = (HistoryItemView) convertView;
			historyItemView.clearCacheData();
		}
		historyItemView.setData(getItem(position), position);
		return historyItemView;
	}

	private OnEventListener mOnEventListener;

	public void setOnEventListener(OnEventListener l) {
		mOnEventListener = l;
	}

	public static interface OnEventListener {
		public void delete(int position);

		public void close();
	}

	private HistoryItemView.OnEventListener mHistoryEventListener = new HistoryItemView.OnEventListener() {

		@Override
		public void deleteItem(int position) {
			// The listener is told before the removal, so the position still points at the entry
			// being deleted.
			if (mOnEventListener != null) {
				mOnEventListener.delete(position);
			}
			// remove from the list, then from the stored history
			WaresItem waresItem = mItems.remove(position);

			notifyDataSetChanged();
			// Removing the last entry triggers close on the listener.
			if (mItems.size() == 0) {
				if (mOnEventListener != null) {
					mOnEventListener.close();
				}
			}
			HistoryLogic.getInstance().removeByAsin(waresItem.getAsin());
		}
	};
}

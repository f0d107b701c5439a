/*
 * Feeds a list view from its own copy of the supplier names, building each row as a padded text
 * view sized from the design grid. Callers replace the whole list through setItems, which redraws
 * the list.
 */
package com.inventory.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.inventory.activity.utils.UITools;
import com.inventory.activity.view.BaseTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplier names, one text row each.
 */
public class SupplierAdapter extends BaseAdapter {

	/**
	 * Owned copy: later changes to the caller's list do not show until setItems runs again.
	 */
	private List<String> mItems = new ArrayList<String>();
	private Context mContext;

	public SupplierAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * A null list empties the rows.
	 */
	public void setItems(List<String> items) {
		mItems.clear();
		if (items != null) {
			mItems.addAll(items);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public String getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseTextView txtName;
		// Styling is applied only when a row is first built; recycled rows keep it and just get
		// new text.
		if (convertView == null) {
			txtName = new BaseTextView(mContext);
			// e.g. 30 x 25 design pixels become 45 x 37 on a 1080 x 1920 screen.
			txtName.setPadding(UITools.XW(30), UITools.XH(25), UITools.XW(30), UITools.XH(25));
			txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(28));
			txtName.setTextColor(0xff333333);
		} else {
			txtName = (BaseTextView) convertView;
		}
		txtName.setText(getItem(position));
		return txtName;
	}
}

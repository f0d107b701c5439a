/*
 * Shows search results in a plain ListView through an inner adapter that draws each WaresItem with
 * a reusable WaresItemView. Results arrive only through refreshUi, which copies them into the
 * adapter and shows an info view when there are none. Tapping a row adds its item to HistoryLogic
 * and then passes it to the registered OnEventListener. onResume redraws the rows and scrolls to
 * the top without changing the data.
 */
package com.inventory.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lansanix.bean.WaresItem;
import com.lansanix.logic.HistoryLogic;
import com.inventory.activity.widget.WaresItemView;
import com.dradelix.inventory.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表
 * 
 */
public class SearchListFragment extends AbsFragment {

	private OnEventListener mOnEventListener;

	private ListView listSearch;
	private WaresListAdapter wAdapter;
	private View infoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		wAdapter = new WaresListAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search_list, container, false);
		listSearch = (ListView) rootView.findViewById(R.id.search_list);
		// Turns off the scrolling cache and keeps the scrollbar from fading.
		listSearch.setScrollingCacheEnabled(false);
		listSearch.setScrollbarFadingEnabled(false);

		// The adapter is attached here, since onActivityCreated does nothing beyond the superclass
		// call.
		listSearch.setAdapter(wAdapter);
		infoView = rootView.findViewById(R.id.search_info);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		refreshListView();

	}

	public void refreshListView() {
		// Null checks let this run before onCreate or onCreateView without failing; it changes no
		// data.
		if (wAdapter != null) {
			wAdapter.notifyDataSetChanged();
		}

		if (listSearch != null) {
			listSearch.setSelection(0);
		}
	}

	public void setOnEventListener(OnEventListener l) {
		mOnEventListener = l;
	}

	/**
	 * Needs onCreate and onCreateView to have run, because wAdapter, listSearch and infoView are
	 * used without null checks.
	 */
	public void refreshUi(List<WaresItem> list) {
		wAdapter.setItems(list);

		if (list != null && list.size() != 0) {
			listSearch.setSelection(0);
			infoView.setVisibility(View.GONE);
		} else {
			// With no results the info view shows over an empty list and the scroll position is
			// left as it was.
			infoView.setVisibility(View.VISIBLE);
		}
	}

	public class WaresListAdapter extends BaseAdapter implements android.view.View.OnClickListener {

		private Context mContext;
		/**
		 * The adapter's own list: setItems copies into it with addAll, so later changes to the
		 * caller's list do not show until setItems is called again.
		 */
		private List<WaresItem> mItems = new ArrayList<WaresItem>();

		public WaresListAdapter(Context context) {

			mContext = context;
		}

		public void setItems(List<WaresItem> items) {
			// Null and empty input both just clear the rows.
			if (items == null || items.size() == 0) {
				mItems.clear();
				this.notifyDataSetChanged();
				return;
			}

			mItems.clear();
			mItems.addAll(items);
			this.notifyDataSetChanged();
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
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WaresItemView waresItemView;
			if (convertView == null) {
				waresItemView = new WaresItemView(mContext);
				// The click listener is set only on new views; recycled views keep it, so every
				// row view reports to this adapter.
				waresItemView.setOnClickListener(this);
			} else {
				waresItemView = (WaresItemView) convertView;

				// A recycled view drops the cached data of its previous item before the new item
				// is set.
				waresItemView.clearCacheData();
			}

			waresItemView.setData(getItem(position));
			return waresItemView;
		}

		@Override
		public void onClick(View v) {
			if (v instanceof WaresItemView) {
				WaresItemView itemView = (WaresItemView) v;
				WaresItem item = itemView.getData();
				// The item is added to history before the listener check, so it is recorded even
				// when no listener is set.
				HistoryLogic.getInstance().addItem(item);
				if (mOnEventListener != null) {
					mOnEventListener.clickItem(item);
				}
			}
		}
	};

	public interface OnEventListener {
		public void clickItem(WaresItem item);
	}

}

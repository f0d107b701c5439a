/*
 * Shows the history items held by the HistoryLogic singleton in a swipeable list with a clear
 * button. Setup is split across lifecycle calls: onCreate makes the adapter, onCreateView finds
 * the list and clear button, and onActivityCreated attaches the adapter, loads the items and wires
 * the button and swipe listener. Clearing asks for confirmation before emptying the store. Tapping
 * a row while none is open hands its WaresItem to the registered OnEventListener.
 */
package com.inventory.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansanix.bean.WaresItem;
import com.lansanix.logic.HistoryLogic;
import com.inventory.activity.utils.UITools;
import com.inventory.adapter.HistoryListAdapter;
import com.inventory.dialog.DialogInformation;
import com.dradelix.inventory.R;
import com.swipelistview.BaseSwipeListViewListener;
import com.swipelistview.SwipeListView;

import java.util.List;

public class HistoryListFragment extends AbsFragment {

	private View rootView;
	private View btnClear;

	private OnEventListener mOnEventListener;
	private SwipeListView listHistory;
	private HistoryListAdapter historyAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		historyAdapter = new HistoryListAdapter(getActivity());
		historyAdapter.setOnEventListener(mAdapterEventListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_history_list, container, false);
		listHistory = (SwipeListView) rootView.findViewById(R.id.history_list);
		// Screen width minus a scaled 160 is used as the swipe offset, the same as for the buy
		// list.
		listHistory.setOffsetLeft(UITools.SCREEN_WIDTH - UITools.XW(160));
		// Keeps the scrollbar visible instead of letting it fade out.
		listHistory.setScrollbarFadingEnabled(false);
		btnClear = rootView.findViewById(R.id.history_btn_clear);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (listHistory != null) {
			listHistory.setSelection(0);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Uses listHistory and btnClear without null checks, so onCreateView must already have
		// run.
		listHistory.setAdapter(historyAdapter);
		List<WaresItem> historyList = HistoryLogic.getInstance().getHistoryItems();
		refreshUi(historyList);

		btnClear.setOnClickListener(mClickListener);

		listHistory.setSwipeListViewListener(new BaseSwipeListViewListener() {
			// Open-row count, kept the same way as in the buy list: a front tap while it is above
			// zero only closes rows.
			private int openCount = 0;

			@Override
			public void onOpened(int position, boolean toRight) {
				super.onOpened(position, toRight);
				openCount++;
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
				super.onClosed(position, fromRight);
				if (openCount > 0) {
					openCount--;
				}
			}

			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				clickItem(position);
			}

			@Override
			public void onClickBackView(int position) {
				super.onClickBackView(position);

				listHistory.closeOpenedItems();
				openCount = 0;
			}

			private void clickItem(int position) {
				// 避免动画有两个Item同时接收点击事件的情况
				if (openCount > 0) {
					listHistory.closeOpenedItems();
					openCount = 0;
					return;
				}

				// 如果数据列表为0 或者传入的值不合理
				if (position < 0 || position >= historyAdapter.getCount()) {
					return;
				}

				WaresItem item = historyAdapter.getItem(position);
				listHistory.closeOpenedItems();

				if (mOnEventListener != null) {
					mOnEventListener.clickItem(item);
				}
			}
		});
	}

	public void setOnEventListener(OnEventListener l) {
		mOnEventListener = l;
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A new confirmation dialog is built on each tap; its answer goes to
			// mInfoEventListener.
			DialogInformation dialog = new DialogInformation(getActivity());
			dialog.setData(getResources().getString(R.string.clearlist));
			dialog.setOnEventListener(mInfoEventListener);
			dialog.show();
		}
	};

	private void refreshUi(List<WaresItem> list) {
		// An empty list hides the root view and gives the adapter null, the same as a null list.
		if (list != null && list.size() != 0) {
			rootView.setVisibility(View.VISIBLE);
			historyAdapter.setItems(list);
		} else {
			rootView.setVisibility(View.INVISIBLE);
			historyAdapter.setItems(null);
		}
	}

	private DialogInformation.OnEventListener mInfoEventListener = new DialogInformation.OnEventListener() {

		@Override
		public void result(boolean sure) {
			if (sure) {
				// Empties the store, then hides the view without reloading it.
				HistoryLogic.getInstance().deleteAll();
				refreshUi(null);
			}
		}
	};
	private HistoryListAdapter.OnEventListener mAdapterEventListener = new HistoryListAdapter.OnEventListener() {

		@Override
		public void delete(int position) {
			// Only animates the row at that position shut; nothing is removed from the data here.
			if (listHistory != null) {
				listHistory.closeAnimate(position);
			}
		}

		@Override
		public void close() {
			// When the adapter reports close, the view is hidden and the adapter emptied without
			// checking what the store still holds.
			refreshUi(null);
		}

	};

	/**
	 * Implemented by the host to open a tapped history entry.
	 */
	public interface OnEventListener {
		public void clickItem(WaresItem item);
	}
}

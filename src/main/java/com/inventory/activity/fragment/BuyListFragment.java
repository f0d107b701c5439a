/*
 * Shows the buy list held by the BuyListLogic singleton in a swipeable list, and lets the user
 * export it, clear it, delete rows or open an entry. onCreate builds the adapter, onCreateView
 * finds the list and buttons, and onActivityCreated attaches the adapter, loads the items and
 * installs the swipe listener, so that order is required. Each change to the data goes through
 * BuyListLogic and then refreshUi, which hides the whole root view when the list is empty. Tapping
 * a row while none is open passes its BuyItem to the registered OnEventListener.
 */
package com.inventory.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansanix.bean.BuyItem;
import com.lansanix.logic.BuyListLogic;
import com.lansanix.utils.Logger;
import com.inventory.activity.utils.UITools;
import com.inventory.adapter.BuyListAdapter;
import com.inventory.dialog.DialogInformation;
import com.dradelix.inventory.R;
import com.swipelistview.BaseSwipeListViewListener;
import com.swipelistview.SwipeListView;

import java.util.List;

public class BuyListFragment extends AbsFragment {

	private View rootView;

	private OnEventListener mOnEventListener;

	private SwipeListView listBuy;
	private BuyListAdapter buyAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buyAdapter = new BuyListAdapter(getActivity());
		buyAdapter.setOnEventListener(mAdapterEventListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_buy_list, container, false);
		listBuy = (SwipeListView) rootView.findViewById(R.id.buy_list);
		// Passes the screen width minus a scaled 160 as the swipe offset, so how far a row opens
		// follows the device width.
		listBuy.setOffsetLeft(UITools.SCREEN_WIDTH - UITools.XW(160));

		rootView.findViewById(R.id.buy_btn_send_emal).setOnClickListener(mClickListener);
		rootView.findViewById(R.id.buy_btn_clear).setOnClickListener(mClickListener);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (listBuy != null) {
			// Scrolls back to the first row each time the fragment resumes.
			listBuy.setSelection(0);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Needs onCreateView to have run, since listBuy is used without a null check.
		listBuy.setAdapter(buyAdapter);
		List<BuyItem> buyList = BuyListLogic.getInstance().getBuyItems();
		refreshUi(buyList);

		listBuy.setSwipeListViewListener(new BaseSwipeListViewListener() {
			// Number of rows currently open: raised on each open, lowered on each close but never
			// below zero; for example two opens and one close leave 1, so the next front tap only
			// closes rows.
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

				// Closing every open row makes zero the correct count again.
				listBuy.closeOpenedItems();
				openCount = 0;
			}

			private void clickItem(int position) {
				// 避免动画有两个Item同时接收点击事件的情况
				if (openCount > 0) {
					listBuy.closeOpenedItems();
					openCount = 0;
					return;
				}

				// 如果数据列表为0 或者传入的值不合理
				if (position < 0 || position >= buyAdapter.getCount()) {
					return;
				}

				// Closes any row still opening before handing the item to the listener.
				BuyItem item = buyAdapter.getItem(position);
				listBuy.closeOpenedItems();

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
			switch (v.getId()) {
			case R.id.buy_btn_send_emal:
				// A null or empty result counts as a failed export and is only logged in the else
				// branch.
				String dataPath = BuyListLogic.getInstance().save2File();
				Logger.i("--->UN 文件路径:" + dataPath);

				if (!TextUtils.isEmpty(dataPath)) {
					try {
						// Adds the file scheme so Uri.parse yields a file URI for the attachment.
						dataPath = "file://" + dataPath;
						String[] email = {};

						Intent i = new Intent(Intent.ACTION_SEND);
						i.putExtra(Intent.EXTRA_CC, email);
						i.putExtra(Intent.EXTRA_SUBJECT, "InventoryLab Buy List");
						Uri uri = Uri.parse(dataPath);
						i.putExtra(Intent.EXTRA_STREAM, uri);

						Logger.i("--->UN 转码后的文件路径:" + uri);

						i.setType("text/csv");
						// The chooser lets the user pick which app sends the CSV attachment.
						startActivity(Intent.createChooser(i, "Choose Email Client"));
					} catch (Exception e) {
						UITools.showToast(BuyListFragment.this.getActivity(), "not find emal client!");
					}
				} else {
					Logger.e("--->un 本地化邮件附件失败！");
				}
				break;
			case R.id.buy_btn_clear:
				// Clearing waits for confirmation; the answer comes back through
				// mInfoEventListener.
				DialogInformation dialog = new DialogInformation(getActivity());
				dialog.setData(getResources().getString(R.string.clearlist));
				dialog.setOnEventListener(mInfoEventListener);
				dialog.show();

				break;
			default:
				break;
			}
		}
	};

	private void refreshUi(List<BuyItem> list) {
		// Null and empty lists are treated alike: the root view is made invisible, keeping its
		// space, and the adapter gets null.
		if (list != null && list.size() != 0) {
			rootView.setVisibility(View.VISIBLE);
			buyAdapter.setItems(list);
		} else {
			rootView.setVisibility(View.INVISIBLE);
			buyAdapter.setItems(null);
		}
	}

	private DialogInformation.OnEventListener mInfoEventListener = new DialogInformation.OnEventListener() {
		@Override
		public void result(boolean sure) {
			if (sure) {
				// Deletes from the store first; refreshUi(null) then hides the view without
				// reading the store again.
				BuyListLogic.getInstance().deleteAll();
				refreshUi(null);
			}
		}
	};
	/**
	 * Row actions reported by the adapter; each closes open rows first so no swiped row stays open
	 * over changed data.
	 */
	private BuyListAdapter.OnEventListener mAdapterEventListener = new BuyListAdapter.OnEventListener() {
		@Override
		public void delete(BuyItem item) {
			if (listBuy != null) {
				listBuy.closeOpenedItems();
			}

			// Removes by the item's ASIN, then reloads the whole list from BuyListLogic so the
			// view matches the store.
			BuyListLogic.getInstance().removeByAsin(item.getAsin());
			List<BuyItem> buyList = BuyListLogic.getInstance().getBuyItems();
			refreshUi(buyList);
		}

		@Override
		public void edit() {
			if (listBuy != null) {
				listBuy.closeOpenedItems();
			}
		}
	};

	/**
	 * Implemented by the host to open a tapped buy entry.
	 */
	public interface OnEventListener {
		public void clickItem(BuyItem item);
	}
}

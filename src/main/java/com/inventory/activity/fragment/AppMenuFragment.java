/*
 * Inflates a menu layout and sends clicks on all eleven menu views to one shared click listener,
 * which passes the clicked view on to the registered OnEventListener's changePage. A flag
 * remembers whether the count view should be shown, so a value set before the view exists still
 * takes effect in onResume. An ASIN and title pair is kept by setAsin and read back through the
 * getters; nothing in this class reads them itself.
 */
package com.inventory.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradelix.inventory.R;

/**
 * APP 菜单列表
 * 
 */
public class AppMenuFragment extends AbsFragment {

	private View rootView;
	private View customCount;
	private boolean showCustomUi = false;

	/**
	 * Receives menu clicks; while it is null, clicks are silently ignored.
	 */
	private OnEventListener mOnEventListener;
	private String asin;
	private String title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.menu_navi_list, null);
		customCount = rootView.findViewById(R.id.menu_costom_count);

		rootView.findViewById(R.id.menu_book).setOnClickListener(mClickListener);
		rootView.findViewById(R.id.menu_buy).setOnClickListener(mClickListener);
		rootView.findViewById(R.id.menu_camel).setOnClickListener(mClickListener);
		rootView.findViewById(R.id.menu_ebay).setOnClickListener(mClickListener);
		rootView.findViewById(R.id.menu_google).setOnClickListener(mClickListener);
		rootView.findViewById(R.id.menu_histroy).setOnClickListener(mClickListener);
		rootView.findViewById(R.id.menu_logout).setOnClickListener(mClickListener);
		rootView.findViewById(R.id.menu_prime).setOnClickListener(mClickListener);
		rootView.findViewById(R.id.menu_keepa).setOnClickListener(mClickListener);
		rootView.findViewById(R.id.menu_taxe).setOnClickListener(mClickListener);
		rootView.findViewById(R.id.menu_restrictions).setOnClickListener(mClickListener);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reapplies the stored flag, because showCustomContentFlag may have run before
		// onCreateView, while customCount was still null.
		showCustomContentFlag(showCustomUi);
	}

	/**
	 * 显示或隐藏自定义内容计数视图
	 */
	public void showCustomContentFlag(boolean flg) {
		showCustomUi = flg;
		// customCount is null until onCreateView runs; GONE rather than INVISIBLE, so the hidden
		// view takes no layout space.
		if (customCount != null) {
			customCount.setVisibility(flg ? View.VISIBLE : View.GONE);
		}
	}

	public void setOnEventListener(OnEventListener l) {
		mOnEventListener = l;
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mOnEventListener != null) {
				// The listener gets the clicked view itself and must tell the menu items apart by
				// it, for example by its id.
				mOnEventListener.changePage(v);
			}
		}
	};

	public interface OnEventListener {
		public void changePage(View v);
	}

	public String getAsin() {
		return asin;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Both values are replaced together, so an older title never stays paired with a newer ASIN.
	 */
	public void setAsin(String asin, String title) {
		this.asin = asin;
		this.title = title;
	}

}

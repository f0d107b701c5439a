/*
 * A list row for one WaresItem that shows its image, title, category, offers and rank, with each
 * value under a grey label built by formatTitle. setData binds an item and enables the image tap,
 * which opens WebActivity on a product page built from the item's getAsin value. clearCacheData
 * resets the image to def_icn and removes the tap, and getData returns the bound item. setData
 * reads the item's fields directly, so it needs a non-null item.
 */
package com.inventory.activity.widget;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansanix.bean.WaresItem;
import com.inventory.activity.WebActivity;
import com.inventory.activity.utils.UITools;
import com.inventory.activity.view.AsyncLoaderImageView;
import com.dradelix.inventory.R;

public class WaresItemView extends LinearLayout {

	public interface OnEventListener {

		void forwardWeb();
	}

	/**
	 * Each label ends in a newline so its value sits on a second line. The label's length is the
	 * offset passed to formatTitle.
	 */
	private static final String CATEGORY = "CATEGORY\n";
	private static final String SIZE_TIER = "SIZE TIER\n";
	private static final String RANK = "RANK\n";
	private static final String OFFERS = "OFFERS\n";
	// --------------------------------------------------ACTION LISTENERS--------------------------------------------------//
	private View.OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// setData attaches this listener, so mWaresItem is normally set here; the null branch
			// shows a toast instead of launching.
			if (mWaresItem == null) {
				UITools.ShowCustomToast(getContext(), "\n数据异常\n");
			} else {
				// The page title and URL travel as the TITLE and URL extras; the URL is a fixed
				// product path plus getAsin.
				Intent intent = new Intent(getContext(), WebActivity.class);
				intent.putExtra("TITLE", "Amazon");
				intent.putExtra("URL", "http://www.amazon.com/gp/product/"
						+ mWaresItem.getAsin());
				getContext().startActivity(intent);
			}
		}
	};

	// --------------------------------------------------LIFE CYCLES--------------------------------------------------//
	public WaresItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public WaresItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();

	}

	public WaresItemView(Context context) {
		super(context);
		initViews();
	}

	// --------------------------------------------------INNER METHODS--------------------------------------------------//
	private void initViews() {
		// Sizes come from UITools.XW and XH applied to fixed numbers, and COMPLEX_UNIT_PX takes
		// the results as pixels. No click listener is set here.
		LayoutInflater.from(getContext()).inflate(R.layout.view_item_wares,
				this);
		ivIcon = (AsyncLoaderImageView) findViewById(R.id.wares_item_img);
		ivIcon.getLayoutParams().width = UITools.XW(81);
		ivIcon.getLayoutParams().height = UITools.XH(81);
		txtTitle = (TextView) findViewById(R.id.wares_item_title);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(26));
		txtCategory = (TextView) findViewById(R.id.wares_item_category);
		txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(24));
		txtOffers = (TextView) findViewById(R.id.wares_item_offers);
		txtOffers.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(24));

		txtRank = (TextView) findViewById(R.id.wares_item_rank);
		txtRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(24));
	}

	// --------------------------------------------------EVENT METHODS--------------------------------------------------//
	private OnEventListener mOnEventListener;

	public void setOnEventListener(OnEventListener l) {
		mOnEventListener = l;
	}

	private AsyncLoaderImageView ivIcon;
	private TextView txtTitle;
	private TextView txtCategory;

	private TextView txtOffers;
	private TextView txtRank;

	private WaresItem mWaresItem;

	/**
	 * Calling this again with another item overwrites every row. The listener reads mWaresItem at
	 * tap time, so it follows the newest item. Counts use locale grouping: 2500 offers shows as
	 * "2,500" in an English locale.
	 */
	public void setData(WaresItem item) {
		mWaresItem = item;
		ivIcon.load(item.getImgUrl(), UITools.XW(81), UITools.XH(81));
		txtTitle.setText(item.getTitle());
		txtCategory.setText(formatTitle(
				CATEGORY + item.getProductCategory(), CATEGORY.length()));
		txtOffers.setText(formatTitle(OFFERS + String.format("%,d", item.getOffersAny()), OFFERS.length()));
		txtRank.setText(formatTitle(RANK + String.format("%,d", item.getSalesRank()), RANK.length()));
		// The click is attached only once data exists, which matches its removal in
		// clearCacheData.
		ivIcon.setOnClickListener(mClickListener);
	}

	/**
	 * The placeholder replaces any loaded image. Without the listener, taps do nothing until the
	 * next setData. The texts and mWaresItem are kept.
	 */
	public void clearCacheData() {
		ivIcon.setImageResource(R.drawable.def_icn);
		ivIcon.setOnClickListener(null);
	}

	/**
	 * Offset is the label length: with "RANK\n" (5 characters), indexes 0 to 4 turn grey and the
	 * number keeps the view's color.
	 */
	private SpannableStringBuilder formatTitle(String desc, int offset) {
		SpannableStringBuilder style = new SpannableStringBuilder(desc);
		ForegroundColorSpan span = new ForegroundColorSpan(0xFF969696);
		style.setSpan(span, 0, offset, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	/**
	 * Returns the last item bound by setData; clearCacheData leaves it in place.
	 */
	public WaresItem getData() {
		return mWaresItem;
	}
}

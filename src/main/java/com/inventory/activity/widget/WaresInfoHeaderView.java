/*
 * A header that shows one WaresItem: its image, its title, and its category, size tier, rank and
 * offer count, each value under a grey label. setData fills every row from the item plus a
 * separately supplied size tier, and refreshSizeTier later rewrites only the tier. Tapping the
 * image opens WebActivity on a product page built from the item's getAsin value, or shows a toast
 * when no item is set.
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

public class WaresInfoHeaderView extends LinearLayout {

	/**
	 * Each label ends in a newline so the value sits on the next line. formatTitle greys just
	 * the label, newline included.
	 */
	private static final String CATEGORY = "CATEGORY\n";
	private static final String SIZE_TIER = "SIZE TIER\n";
	private static final String RANK = "RANK\n";
	private static final String OFFERS = "OFFERS\n";

	public interface OnEventListener {

		void forwardWeb();
	}

	// --------------------------------------------------ACTION LISTENERS--------------------------------------------------//
	private View.OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// The listener is attached in initViews before any data exists, so a tap can come
			// while mWaresItem is still null.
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
	public WaresInfoHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public WaresInfoHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();

	}

	public WaresInfoHeaderView(Context context) {
		super(context);
		initViews();
	}

	// --------------------------------------------------INNER METHODS--------------------------------------------------//
	private void initViews() {
		// Sizes come from UITools.XW and XH applied to fixed numbers: 81 for the image, 26 for the
		// title and 24 for the rows. COMPLEX_UNIT_PX takes those results as pixels.
		LayoutInflater.from(getContext()).inflate(R.layout.widget_header_wares,
				this);
		ivIcon = (AsyncLoaderImageView) findViewById(R.id.wares_info_img);
		ivIcon.getLayoutParams().width = UITools.XW(81);
		ivIcon.getLayoutParams().height = UITools.XH(81);

		txtTitle = (TextView) findViewById(R.id.wares_info_title);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(26));
		txtCategory = (TextView) findViewById(R.id.wares_info_categroy);
		txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(24));

		txtSize = (TextView) findViewById(R.id.wares_info_size);
		txtSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(24));

		txtRank = (TextView) findViewById(R.id.wares_info_rank);
		txtRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(24));

		txtOffers = (TextView) findViewById(R.id.wares_info_offers);
		txtOffers.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(24));

		ivIcon.setOnClickListener(mClickListener);
	}

	// --------------------------------------------------EVENT METHODS--------------------------------------------------//
	private OnEventListener mOnEventListener;

	public void setOnEventListener(OnEventListener l) {
		mOnEventListener = l;
	}

	private AsyncLoaderImageView ivIcon;
	private TextView txtTitle;
	private TextView txtCategory;
	private TextView txtSize;
	private TextView txtOffers;
	private TextView txtRank;

	private WaresItem mWaresItem;

	/**
	 * With a null item only the size tier is written, and the other views keep their old contents.
	 * Counts are grouped by the default locale: in an English locale a rank of 1234567 shows as
	 * "1,234,567" under the RANK label.
	 */
	public void setData(WaresItem item, String sizeTier) {
		mWaresItem = item;
		if (item != null) {
			ivIcon.load(item.getImgUrl(), UITools.XW(81), UITools.XH(81));
			txtTitle.setText(item.getTitle());
			txtCategory.setText(formatTitle(
					CATEGORY + item.getProductCategory(), CATEGORY.length()));
			txtRank.setText(formatTitle(
					RANK + String.format("%,d", item.getSalesRank()),
					RANK.length()));
			txtOffers.setText(formatTitle(
					OFFERS + String.format("%,d", item.getOffersAny()),
					OFFERS.length()));
		}
		// This line runs for null items too; a null sizeTier is printed as the text null by string
		// concatenation.
		txtSize.setText(formatTitle(SIZE_TIER + sizeTier, SIZE_TIER.length()));
	}

	public void refreshSizeTier(String tier) {
		txtSize.setText(formatTitle(SIZE_TIER + tier, SIZE_TIER.length()));
	}

	/**
	 * Resource id 0 leaves the image empty; the texts and mWaresItem are not touched.
	 */
	public void clearCacheData() {
		ivIcon.setImageResource(0);
	}

	/**
	 * Greys indexes 0 to offset-1. For "OFFERS\n12" with offset 7, only "OFFERS\n" is grey and
	 * "12" keeps the view's own color. EXCLUSIVE_EXCLUSIVE stops the span from growing over text
	 * inserted at its ends.
	 */
	private SpannableStringBuilder formatTitle(String desc, int offset) {
		SpannableStringBuilder style = new SpannableStringBuilder(desc);
		ForegroundColorSpan span = new ForegroundColorSpan(0xFF969696);
		style.setSpan(span, 0, offset, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}
}

/*
 * Shows one purchased item as a row inflated from a layout, with an icon, a title and three
 * labelled lines for cost, list price and quantity. initViews inflates the layout into this view,
 * looks up the children and scales their sizes through UITools. setData fills the children from a
 * BuyItem, and clearCacheData restores the default icon for reuse. Each labelled line comes from
 * formatTitle, which greys the label and leaves the value in the default colour.
 */
package com.inventory.activity.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansanix.bean.BuyItem;
import com.inventory.activity.utils.UITools;
import com.inventory.activity.view.AsyncLoaderImageView;
import com.dradelix.inventory.R;

import java.text.NumberFormat;
import java.util.Locale;

public class BuyItemView extends LinearLayout {

    private TextView txtTitle;
    private TextView txtCost;
    private TextView txtPrice;
    private TextView txtQuantity;
    private AsyncLoaderImageView ivIcon;
    /**
     * Each constant is a label ending in a newline. formatTitle greys exactly the label's length.
     */
    private static final String QUANTITY = "QUANTITY\n";
    private static final String COST_PRICE = "COST PRICE\n";
    private static final String LIST_PRICE = "LIST PRICE\n";

    public BuyItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public BuyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BuyItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_item_wares, this);
        ivIcon = (AsyncLoaderImageView) findViewById(R.id.wares_item_img);

        // The existing layout params are changed in place. That is enough here because the view
        // has not been laid out yet.
        ivIcon.getLayoutParams().width = UITools.XW(81);
        ivIcon.getLayoutParams().height = UITools.XH(81);

        txtTitle = (TextView) findViewById(R.id.wares_item_title);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(26));

        // The ids do not match the fields: the category slot shows cost, offers shows list price
        // and rank shows quantity.
        txtCost = (TextView) findViewById(R.id.wares_item_category);
        txtCost.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(24));

        txtPrice = (TextView) findViewById(R.id.wares_item_offers);
        txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(24));

        txtQuantity = (TextView) findViewById(R.id.wares_item_rank);
        txtQuantity.setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(24));
    }

    public void setData(BuyItem item) {
        if (item != null) {
            // Without a wares item, the icon and title keep whatever they showed before.
            if (item.getWaresItem() != null) {
                ivIcon.load(item.getWaresItem().getImgUrl(), UITools.XW(81), UITools.XH(81));
                txtTitle.setText(item.getWaresItem().getTitle());
            }
            // Example: a cost of 12.5 gives "COST PRICE\n$12.50", and the first 11 characters are
            // grey.
            txtCost.setText(formatTitle(COST_PRICE
                            + NumberFormat.getCurrencyInstance(Locale.US).format(item.getCost()),
                    COST_PRICE.length()));
            // The list price is appended as it is, with no currency formatting.
            txtPrice.setText(formatTitle(LIST_PRICE
                    + item.getListPrice(), LIST_PRICE.length()));
            NumberFormat f = NumberFormat.getNumberInstance();
            // With no fraction digits allowed, a fractional quantity is rounded to a whole number;
            // for example, 2.6 shows as 3.
            f.setMaximumFractionDigits(0);
            txtQuantity.setText(formatTitle(QUANTITY + f.format(item.getQuantity()), QUANTITY.length()));
        }
    }

    public void clearCacheData() {
        ivIcon.setImageResource(R.drawable.def_icn);
    }

    private SpannableStringBuilder formatTitle(String desc, int offset) {
        SpannableStringBuilder builder = new SpannableStringBuilder(desc);
        ForegroundColorSpan span = new ForegroundColorSpan(0xff969696);
        // The span runs from 0 to offset, which covers the label and its newline.
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the grey span.
        builder.setSpan(span, 0, offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
    public interface OnEventListener {
        void forwardWeb();
    }
}

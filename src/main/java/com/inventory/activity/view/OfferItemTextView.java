/*
 * A centred text cell for one marketplace offer. setOfferItem stores the offer and shows its
 * landed price in US currency format, followed by its subcondition in parentheses. refreshByType
 * separately chooses a text colour and a channel label from one of three type constants. Until
 * refreshByType runs, the colour stays at its default and getChannelType returns null.
 */
package com.inventory.activity.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import com.lansanix.bean.OfferItem;
import com.inventory.activity.utils.UITools;
import com.dradelix.inventory.R;

import java.text.NumberFormat;
import java.util.Locale;

public class OfferItemTextView extends BaseTextView {
    public OfferItemTextView(Context context) {
        super(context);
        init();
    }

    public static final int TYPE_NEW = 1;
    public static final int TYPE_USED = 2;
    public static final int TYPE_FBA = 3;
    private OfferItem offerItem;
    private String channelType;

    private void init() {
        setId(0);
        setPadding(0, UITools.XH(20), 0, UITools.XH(20));
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(26));
    }

    public OfferItem getOfferItem() {
        return offerItem;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setOfferItem(OfferItem offerItem) {
        this.offerItem = offerItem;
        // A null offer is stored, but the previous text stays on screen.
        if (this.offerItem != null) {
            StringBuffer buff = new StringBuffer();
            // Example: a landed price of 12.5 with subcondition "Good" shows as "$12.50(Good)".
            buff.append(NumberFormat.getCurrencyInstance(Locale.US).format(this.offerItem.getLandedPriceAmount())).append("(").append(this.offerItem.getItemSubcondition()).append(")");
            setText(buff.toString());
        }
    }

    public void refreshByType(int type) {
        // Any value other than the three constants leaves both the colour and the channel type
        // unchanged.
        switch (type) {
            case TYPE_FBA:
                setTextColor(getResources().getColor(R.color.offer_green));
                channelType = "Fba";
                break;
            case TYPE_NEW:
                setTextColor(getResources().getColor(R.color.offer_red));
                channelType = "New";
                break;
            case TYPE_USED:
                setTextColor(getResources().getColor(R.color.offer_bule));
                channelType = "Used";
                break;
        }
    }
}

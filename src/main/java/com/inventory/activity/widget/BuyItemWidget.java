/*
 * A purchase row that wraps a BuyItemView with edit and delete buttons inflated from a layout. It
 * keeps the BuyItem last passed to setData, and both buttons act on that item. Delete opens a
 * confirmation dialog and, if confirmed, hands the item to the registered listener for removal.
 * Edit opens a BuyDialog prefilled from the item. On save, it replaces the entry with the same
 * ASIN in BuyListLogic, shows the rebuilt item and asks the listener to refresh.
 */
package com.inventory.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansanix.bean.BuyItem;
import com.lansanix.logic.BuyListLogic;
import com.inventory.activity.utils.UITools;
import com.inventory.dialog.BuyDialog;
import com.inventory.dialog.DialogInformation;
import com.inventory.domain.BuyDialogBean;
import com.dradelix.inventory.R;

public class BuyItemWidget extends FrameLayout {

    private BuyItemView buyItemView;
    private BuyItem mBuyItem;

    public BuyItemWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public BuyItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BuyItemWidget(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_item_buy, this);

        TextView txtEdit = (TextView) findViewById(R.id.buy_item_edit);
        TextView txtDelete = (TextView) findViewById(R.id.buy_item_delete);

        txtEdit.getLayoutParams().width = UITools.XW(160);
        txtDelete.getLayoutParams().width = UITools.XW(160);

        buyItemView = (BuyItemView) findViewById(R.id.buy_swipe_item_content);

        txtEdit.setOnClickListener(mClickListener);
        txtDelete.setOnClickListener(mClickListener);
    }

    public void setData(BuyItem item) {
        // Both the click handlers and the dialog callbacks read this field, so they act on the
        // item currently shown, including after a recycled row is rebound.
        mBuyItem = item;
        buyItemView.setData(item);
    }

    public void clearCacheData() {
        buyItemView.clearCacheData();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buy_item_delete:
                    DialogInformation infoDialog = new DialogInformation(getContext());
                    infoDialog.setOnEventListener(mInfoDialogEventListener);
                    infoDialog.setData(getContext().getString(R.string.deleteItem));
                    infoDialog.show();
                    break;
                case R.id.buy_item_edit:
                    BuyDialog dialog = new BuyDialog(getContext());
                    dialog.setOnEventListener(mBuyEventListener);
                    // mBuyItem is read without a null check, so setData must have run first. The
                    // dialog gets a bean copied from the item, and BuyListLogic changes only in
                    // save.
                    BuyDialogBean bean=new BuyDialogBean(mBuyItem.getQuantity(),mBuyItem.getCost(),mBuyItem.getListPrice(),mBuyItem.getDate(),mBuyItem.getSupplier(),mBuyItem.getProductId(),mBuyItem.getAsin());
                    dialog.setData(bean,mBuyItem.getWaresItem());
                    dialog.show();
                    break;
            }
        }
    };
    private DialogInformation.OnEventListener mInfoDialogEventListener = new DialogInformation.OnEventListener() {
        @Override
        public void result(boolean result) {
            // A cancelled dialog or a missing listener leaves the item in place.
            if(result&&mOnEventListener!=null){
                mOnEventListener.deleteItem(mBuyItem);
            }
        }
    };

    /**
     * Optional; each callback checks it for null before use.
     */
    private OnEventListener mOnEventListener;

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    public interface OnEventListener {
        void deleteItem(BuyItem item);
        void notifyDatas();
    }

    private BuyDialog.OnEventListener mBuyEventListener = new BuyDialog.OnEventListener() {
        @Override
        public void save(BuyDialogBean bean) {
            // Removing by ASIN before adding makes the save replace the old entry instead of
            // adding a second one with the same ASIN.
            BuyListLogic.getInstance().removeByAsin(bean.getAsin());
            BuyItem item=new BuyItem(bean.getQuantity(), bean.getCost(), bean.getListPrice(), bean.getDate(),
                    bean.getSupplier(), bean.getProductId(), bean.getAsin(), mBuyItem.getWaresItem());
            BuyListLogic.getInstance().addItem(item);
            // Updates this row at once; notifyDatas then lets the owner refresh the rest.
            setData(item);
            if(mOnEventListener!=null)
                mOnEventListener.notifyDatas();
        }
    };
}

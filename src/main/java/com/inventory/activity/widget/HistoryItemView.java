/*
 * A history list row that wraps a WaresItemView with a delete button inflated from a layout.
 * setData shows the item and records its list position. Tapping delete reports that position to
 * the registered listener, which performs the removal. Only the index is kept, so setData must run
 * each time the row is rebound, or a tap reports a stale position.
 */
package com.inventory.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansanix.bean.WaresItem;
import com.inventory.activity.utils.UITools;
import com.dradelix.inventory.R;

//查询历史ListView的每个item
public class HistoryItemView extends FrameLayout {

    private WaresItemView waresItemView;
    /**
     * Holds 0 until setData is first called.
     */
    private int position;

    public HistoryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public HistoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HistoryItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_item_history, this);

        TextView txtDelete = (TextView) findViewById(R.id.histroy_item_delete);

        // The delete button gets a fixed width scaled through UITools.XW.
        txtDelete.getLayoutParams().width = UITools.XW(160);

        waresItemView = (WaresItemView) findViewById(R.id.history_swipe_item_content);

        txtDelete.setOnClickListener(mClickListener);
    }

    public void setData(WaresItem item, int position) {
        this.position = position;
        waresItemView.setData(item);
    }

    public void clearCacheData() {
        waresItemView.clearCacheData();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener registered, the tap does nothing.
            if (mOnEventListener != null) {
                mOnEventListener.deleteItem(position);
            }
        }
    };

    private OnEventListener mOnEventListener;

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    public interface OnEventListener {
        void deleteItem(int position);
    }
}

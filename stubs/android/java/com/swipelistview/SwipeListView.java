package com.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.dradelix.inventory.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the SwipeListView library (no registry serves it), written from the calls the app
 * makes. Each row holds a back view under a front view, named by the swipeBackView and
 * swipeFrontView attributes. Swiping a row left moves its front view aside, leaving offsetLeft of
 * it in view, so the back view's buttons show; swiping right closes it. Taps on a row are
 * reported as front-view or back-view clicks.
 */
public class SwipeListView extends ListView {

    private final int mFrontViewId;
    private final int mBackViewId;
    private final int mTouchSlop;
    private float mOffsetLeft;
    private BaseSwipeListViewListener mListener;
    private final Set<Integer> mOpened = new HashSet<Integer>();

    private float mDownX;
    private float mDownY;
    private int mDownPosition = INVALID_POSITION;
    private boolean mSwiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
        // Only the two view ids are read here; the library also reads swipeOffsetLeft and its
        // other swipe attributes from XML, and when either view id is missing it falls back to ids
        // named swipelist_frontview and swipelist_backview, throwing if those are missing too,
        // whereas here a missing id stays 0.
        mFrontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
        mBackViewId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, 0);
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOffsetLeft(float offsetLeft) {
        mOffsetLeft = offsetLeft;
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        mListener = listener;
    }

    public void closeOpenedItems() {
        for (Integer position : new HashSet<Integer>(mOpened)) {
            close(position);
        }
    }

    /**
     * Moves the row back at once, unlike the library, which animates the close.
     */
    public void closeAnimate(int position) {
        close(position);
    }

    private void close(int position) {
        if (mOpened.remove(position)) {
            moveFront(position, 0);
            if (mListener != null) {
                mListener.onClosed(position, false);
            }
        }
    }

    private void open(int position) {
        if (mOpened.add(position) && mListener != null) {
            mListener.onOpened(position, false);
        }
        moveFront(position, -openDistance());
    }

    private float openDistance() {
        return Math.max(0, getWidth() - mOffsetLeft);
    }

    private View frontView(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        return row == null ? null : row.findViewById(mFrontViewId);
    }

    private void moveFront(int position, float x) {
        View front = frontView(position);
        if (front != null) {
            front.setTranslationX(x);
        }
    }

    /**
     * Rows are recycled, so each laid-out row gets the front position of the item it now shows.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            int position = getFirstVisiblePosition() + i;
            moveFront(position, mOpened.contains(position) ? -openDistance() : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onTouchDown(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ACTION_DOWN was already recorded by onInterceptTouchEvent, which sees every down.
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            if (isSwipe(ev)) {
                float start = mOpened.contains(mDownPosition) ? -openDistance() : 0;
                float x = Math.max(-openDistance(), Math.min(0, start + ev.getX() - mDownX));
                moveFront(mDownPosition, x);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mSwiping) {
                mSwiping = false;
                View front = frontView(mDownPosition);
                if (front != null && front.getTranslationX() < -openDistance() / 2) {
                    open(mDownPosition);
                } else {
                    close(mDownPosition);
                    moveFront(mDownPosition, 0);
                }
                // The list itself saw only the press, so it is told the gesture ended.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
            onTap(ev);
            break;
        case MotionEvent.ACTION_CANCEL:
            mSwiping = false;
            moveFront(mDownPosition, mOpened.contains(mDownPosition) ? -openDistance() : 0);
            break;
        }
        return super.onTouchEvent(ev);
    }

    private void onTouchDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
        mSwiping = false;
    }

    private boolean isSwipe(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        if (!mSwiping && mDownPosition != INVALID_POSITION && Math.abs(dx) > mTouchSlop
                && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
            mSwiping = true;
        }
        return mSwiping;
    }

    /**
     * A tap left of an open row's front view edge is on its front view; to the right of it, on
     * its back view.
     */
    private void onTap(MotionEvent ev) {
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == INVALID_POSITION || position != mDownPosition || mListener == null) {
            return;
        }
        View front = frontView(position);
        boolean onBack = mOpened.contains(position) && front != null
                && ev.getX() >= front.getRight() + front.getTranslationX();
        if (onBack && mBackViewId != 0) {
            mListener.onClickBackView(position);
        } else {
            mListener.onClickFrontView(position);
        }
    }
}

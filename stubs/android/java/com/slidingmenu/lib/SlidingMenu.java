package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's view (no registry serves it), written from the calls the
 * app makes. The menu (behind view) lies under the content (above view); showMenu slides the
 * content aside so that only behindOffset of it stays in view, showContent slides it back. With
 * TOUCHMODE_FULLSCREEN a sideways swipe on the content drags it open; with TOUCHMODE_NONE it
 * doesn't. While the menu shows, a tap or swipe on the content strip closes it.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private final int mTouchSlop;

    private int mMode = LEFT;
    private int mBehindOffset;
    private int mShadowWidth;
    private boolean mFadeEnabled;
    private float mFadeDegree;
    private float mBehindScrollScale;
    private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;

    private boolean mMenuShowing;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private float mDownOffset;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOpenOffset(0);
    }

    public void setContent(View view) {
        fill(mAbove, view);
    }

    public void setMenu(View view) {
        fill(mBehind, view);
    }

    private static void fill(FrameLayout frame, View view) {
        frame.removeAllViews();
        frame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * Only stored; no shadow is drawn, unlike the library, which draws its shadow drawable this
     * wide along the content's edge.
     */
    public void setShadowWidth(int width) {
        mShadowWidth = width;
    }

    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        setOpenOffset(mMenuShowing ? getMaxOffset() : 0);
    }

    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    /**
     * The content jumps open at once, unlike the library, whose showMenu() slides it open with an
     * animation.
     */
    public void showMenu() {
        mMenuShowing = true;
        setOpenOffset(getMaxOffset());
    }

    public void showContent() {
        mMenuShowing = false;
        setOpenOffset(0);
    }

    /**
     * How far the content may slide: the whole width less the part of it left in view.
     */
    private int getMaxOffset() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, width - mBehindOffset);
    }

    /**
     * Places the content at the given distance from the left edge, scrolls and fades the menu
     * behind it to match, and keeps the menu out of the way while it is fully covered.
     */
    private void setOpenOffset(float offset) {
        int max = getMaxOffset();
        float fraction = max == 0 ? 0 : offset / max;
        mAbove.setTranslationX(mMode == LEFT ? offset : -offset);
        mBehind.setTranslationX(-(1 - fraction) * max * mBehindScrollScale);
        mBehind.setAlpha(mFadeEnabled ? 1 - mFadeDegree * (1 - fraction) : 1);
        mBehind.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setOpenOffset(mMenuShowing ? getMaxOffset() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownOffset = mAbove.getTranslationX();
            mDragging = false;
            // A touch on the content strip beside an open menu belongs to the menu.
            return mMenuShowing && ev.getX() >= mDownOffset;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - mDownX;
            boolean canDrag = mMenuShowing || mTouchModeAbove == TOUCHMODE_FULLSCREEN;
            if (canDrag && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                mDragging = true;
            }
            return mDragging;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            return mMenuShowing;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - mDownX;
            if (!mDragging && Math.abs(dx) > mTouchSlop) {
                mDragging = true;
            }
            if (mDragging) {
                setOpenOffset(Math.max(0, Math.min(getMaxOffset(), mDownOffset + dx)));
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mDragging && mAbove.getTranslationX() > getMaxOffset() / 2f) {
                showMenu();
            } else {
                showContent();
            }
            mDragging = false;
            return true;
        default:
            return true;
        }
    }
}

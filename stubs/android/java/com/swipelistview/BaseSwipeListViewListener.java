package com.swipelistview;

/**
 * Stand-in for the SwipeListView library's listener base (no registry serves it): every event is
 * a no-op here, and a list overrides the ones it wants. Positions are adapter positions.
 */
public class BaseSwipeListViewListener {

    /**
     * The library's listener also has onMove, onDismiss and more.
     */
    public void onOpened(int position, boolean toRight) {
    }

    public void onClosed(int position, boolean fromRight) {
    }

    public void onClickFrontView(int position) {
    }

    public void onClickBackView(int position) {
    }
}

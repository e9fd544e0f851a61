package com.torlevia.cmarccompany.interfaces;

/**
 * Single-method callback invoked when more items should be loaded.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}

/*
 * Pages a list driven by a LinearLayoutManager. Each onScrolled compares the adapter's item count
 * with the count seen last, to spot a shrink (a reset) or growth (the asked-for page arrived).
 * When nothing is pending and the last visible row is close to the end, it calls the subclass's
 * onLoadMore with the next page number. The three fields are the only state and carry over between
 * callbacks; resetState puts them back to their starting values.
 */
package com.prinovel.utils;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end. The screen loads page 0 itself,
 * so the first call asks for page 1. A page is asked for once; the next one only after the list
 * has grown, so a request that brings nothing stops further requests.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    // How many rows from the end the next page is asked for.
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    // True from the start, as page 0 is on its way.
    private boolean loading = true;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // The list was replaced by a shorter one (a refresh): count pages from 0 again. An empty
        // list waits for its page 0.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }
        // The list grew, so the page asked for has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // For example, with 20 items and the last visible row at position 15, 15 + 5 > 20 fails.
        // At position 16 it passes, so page currentPage + 1 is asked for with a totalItemsCount of
        // 20.
        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            // Set after the call, so a further scroll callback before the list grows asks for
            // nothing more.
            loading = true;
        }
    }

    /** Starts paging again for a list that was replaced, as for a new search key. */
    public void resetState() {
        currentPage = 0;
        previousTotalItemCount = 0;
        loading = true;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}

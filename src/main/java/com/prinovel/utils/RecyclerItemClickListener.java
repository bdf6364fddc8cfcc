/*
 * Feeds every touch that the RecyclerView offers for interception into a GestureDetector. When the
 * detector reports a finished single tap, it passes the child under the touch point and that
 * child's adapter position to the callback. onInterceptTouchEvent always returns false, so
 * RecyclerView never routes the gesture to onTouchEvent, which stays empty.
 */
package com.prinovel.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a tap on a row of a RecyclerView with the row's view and adapter position. The touch is
 * not consumed, so the row's own click listeners still work.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent answer true for the up event
                // that ends a single tap. That answer is the signal checked in
                // onInterceptTouchEvent.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // The detector sees every event so it can tell when a tap ends.
        if (gestureDetector.onTouchEvent(e) && child != null && listener != null) {
            int position = view.getChildAdapterPosition(child);
            // NO_POSITION is returned for a child being removed or while adapter changes are
            // pending, so taps on such rows are dropped.
            if (position != RecyclerView.NO_POSITION)
                listener.onItemClick(child, position);
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

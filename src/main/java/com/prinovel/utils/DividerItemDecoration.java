/*
 * Subclasses the support library's divider and adds no behaviour; the context and orientation pass
 * straight through.
 */
package com.prinovel.utils;

import android.content.Context;

/**
 * The support library's divider under the name the screens import; orientation is
 * VERTICAL (1) or HORIZONTAL (0).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}

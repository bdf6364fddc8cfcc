/*
 * Sets alpha, translation and scale from the pager's position value: 0 is the page shown, negative
 * values lie to the left and positive ones to the right. Pages one full width or more away are
 * made transparent; the page at or left of centre is reset to its normal look.
 */
package com.prinovel.utils;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page leaving to the left slides away as usual; the page coming from the right stays in
 * place under it, fading in and growing from three quarters of its size.
 */
public class PageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position <= -1 || position >= 1) {
            // Off screen.
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            page.setAlpha(1f - position);
            // Cancels the normal slide so the page stays behind the current one.
            page.setTranslationX(page.getWidth() * -position);
            // Scale runs linearly from 1 at position 0 down to 0.75 at position 1. For example,
            // position 0.5 gives 0.75 + 0.25 * 0.5 = 0.875.
            float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}

/*
 * One-method callback that list adapters use to pass an int back to the screen that owns them.
 */
package com.prinovel.interfaces;

/**
 * Callback from a list row to its screen. Adapters pass a row position, or 1 after an add and 0
 * after a minus or removal.
 */
public interface ButtonClick {
    void onButtonClicked(int pos);
}

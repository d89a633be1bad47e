package com.nortetra.anydeskandroid;

/**
 * A destination shown on the home screen that may consume the back key; returns true when it did.
 */
public interface BackPressHandler {
    boolean handleBackPressed();
}

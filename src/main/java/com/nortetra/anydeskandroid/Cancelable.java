package com.nortetra.anydeskandroid;

/**
 * Lets long work poll whether it should stop.
 */
public interface Cancelable extends BackPressHandler {

    boolean isCancelled();

    /** The home screen's back key: MainFragment scrolls its list back up instead of leaving. */
    @Override
    default boolean handleBackPressed() {
        return isCancelled();
    }
}

package com.nortetra.anydeskandroid;

/**
 * Lets long work poll whether it should stop.
 */
public interface Cancelable {

    boolean isCancelled();
}

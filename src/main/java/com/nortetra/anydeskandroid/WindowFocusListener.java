/*
 * Callback told when a window gains or loses input focus.
 */
package com.nortetra.anydeskandroid;

public interface WindowFocusListener {

    void onWindowFocusChanged(boolean hasFocus);
}

package com.nortetra.anydeskandroid;

import android.view.KeyEvent;

/**
 * Receives key events forwarded by the activity or a root view; returns true when the event was
 * consumed.
 */
public interface KeyHandler {
	boolean onKeyEvent(KeyEvent event);
}

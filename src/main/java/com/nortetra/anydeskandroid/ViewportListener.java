/*
 * Receives viewport offset changes and reset requests; RemoteViewport both implements and calls
 * it.
 */
package com.nortetra.anydeskandroid;

public interface ViewportListener {
	void onViewportMoved(int offsetX, int offsetY);

	void onReset();
}

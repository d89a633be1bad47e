/*
 * Callbacks from a file list view to its owner: item clicks, long clicks, touches and selection
 * changes, raw motion events, and drag-scroll positions for each pointer.
 */
package com.nortetra.anydeskandroid;

import android.view.MotionEvent;
import android.view.View;

public interface ViewEventListener {
    void onItemLongClick(View v, FileEntry entry, int adapterPosition);

    void onItemClick(FileEntry entry);

    void onItemTouched(FileEntry entry);

    void onItemSelected(FileEntry entry, boolean selected, boolean isLast);

	boolean onRosterMotionEvent(MotionEvent ev);

	void onDragScroll(int pointerId, float x, float y);
}

package com.nortetra.anydeskandroid;

import android.view.MotionEvent;
import android.view.View;

/**
 * Callbacks from file list views for drag and drop, selection and raw pointer input.
 */
public interface ViewEventListener {
    void onDrop(View view, FileEntry fileEntry, int fileListPosition);

    void onDetach(FileEntry fileEntry);

    void onAttach(FileEntry fileEntry);

    void onSelect(FileEntry fileEntry, boolean isSelected, boolean isExtendSelection);

	boolean onEvent(MotionEvent motionEvent);

	void onPointer(int action, float x, float y);
}

/*
 * Tracks one file-manager drag from the first touch to the platform drag. Callers set the source,
 * view, entry and start point and arm the drag; a later move of the tracked pointer then starts a
 * system drag. The shadow icon shows a folder or file image and a badge counting the entry's
 * names. Cancelling is posted to the main handler, which stops any system drag, clears the icon
 * and forgets all per-drag state.
 */
package com.nortetra.anydeskandroid;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.nortetra.anydeskandroid.gui.element.DragShadowView;
import com.nortetra.anydeskandroif.R;
import app.session.FileManagerViewModel;

/**
 * Owns drag-and-drop state for the file manager GUI.
 */
public class DragDropController implements View.OnGenericMotionListener, View.OnTouchListener {

	public static class DragPayload {
		public final boolean isDirectory;
		public final FileEntry item;

		DragPayload(boolean isDirectory, FileEntry item) {
			this.isDirectory = isDirectory;
			this.item = item;
		}
	}

	public interface DragListener {
		/** Called right before a drag is started. */
		void onDragPrepare();
	}

	public enum DragMode {
		DEFAULT,
		SELECTED_FILES_UPDATED_MID_DRAG,
		SELECTED_AND_DELETED_MID_DRAG
	}

	/**
	 * Fixed at construction and passed as the first DragPayload argument of every drag this
	 * controller starts.
	 */
	private final boolean enabled;
	/**
	 * Divisors that convert raw pointer movement into the units compared against the 0.1
	 * threshold.
	 */
	private final double scaleX, scaleY;

	/**
	 * Shadow view reused for every drag; after release it is null, and both shadow building and
	 * drag start then do nothing.
	 */
	private DragShadowView iconView;
	private FileEntry dragSource;
	private View dragView;
	private FileManagerViewModel.FileListing dragEntry;
	private DragMode dragMode = DragMode.DEFAULT;
	private int pointerId;
	private float startX, startY;
	/**
	 * Armed from outside through setDragActive; the first qualifying move clears it, so one arming
	 * starts at most one drag.
	 */
	private boolean dragActive = false;
	private DragListener dragListener;

	public DragDropController(boolean enabled, DragShadowView iconView, double scaleX, double scaleY) {
		this.enabled = enabled;
		this.iconView = iconView;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	/**
	 * Returns null without an icon or entry; otherwise updates the shared icon's image and badge
	 * and remeasures it so the builder sees the new size. For example, an entry holding three
	 * names shows a badge of 3.
	 */
	private View.DragShadowBuilder createShadowBuilder() {
		DragShadowView icon = iconView;
		FileManagerViewModel.FileListing entry = dragEntry;
		if (icon == null || entry == null) {
			return null;
		}
		View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(icon);
		icon.setIcon(entry.isDirectory ? R.drawable.ic_filemanager_folder : R.drawable.ic_filemanager_file);
		int numEntries = entry.names.size();
		icon.setBadge(numEntries);
		icon.remeasure();

		return shadowBuilder;
	}

	private void startDragInternal(ClipData clipData, Object dragPayload, int flags) {
		View view = dragView;
		DragShadowView icon = iconView;
		FileManagerViewModel.FileListing entry = dragEntry;
		FileEntry source = dragSource;
		// The drag is skipped silently unless view, icon, entry and source are all set.
		if (view == null || icon == null || entry == null || source == null) {
			return;
		}

		View.DragShadowBuilder shadowBuilder = createShadowBuilder();
		if (shadowBuilder == null) {
			return;
		}
		// The listener runs before the platform call, so it can prepare the UI before the drag
		// begins.
		DragListener listener = dragListener;
		if (listener != null) {
			listener.onDragPrepare();
		}
		// startDragAndDrop exists from Android N; older releases use startDrag.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			startLegacyDrag(view, clipData, shadowBuilder, dragPayload, flags);
		} else {
			startDragAndDropApi(view, clipData, shadowBuilder, dragPayload, flags);
		}
	}

	public void setStartPoint(int pointerId, float x, float y) {
		this.pointerId = pointerId;
		startX = x;
		startY = y;
	}

	/**
	 * Keeps the icon, listener and start point; only per-drag references and the mode are reset.
	 */
	public void clearDragState() {
		dragSource = null;
		dragView = null;
		dragEntry = null;
		dragMode = DragMode.DEFAULT;
	}

	public void release() {
		clearDragState();
		if (iconView != null) {
			iconView.clearViews();
			iconView = null;
		}
		dragListener = null;
	}

	/**
	 * Always returns false, so the event also reaches other handlers.
	 */
	public boolean handleMotion(MotionEvent motionEvent) {
		switch (motionEvent.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				// Any lifted pointer disarms the drag and schedules a cancel, even a pointer other
				// than the tracked one.
				dragActive = false;
				cancel();
				return false;
			case MotionEvent.ACTION_MOVE:
				int index = motionEvent.getActionIndex();
				int moveId = motionEvent.getPointerId(index);
				float moveX = motionEvent.getX(index);
				float moveY = motionEvent.getY(index);
				if (pointerId == moveId) {
					// Example: a start at (100,100), a move to (103,104) and scale 2 give dx 1.5,
					// dy 2 and dist 2.5, which is above 0.1.
					double dx = (moveX - startX) / scaleX;
					double dy = (moveY - startY) / scaleY;
					double dist = Math.sqrt(dx * dx + dy * dy);
					if (dist > 0.1 && dragActive) {
						dragActive = false;
						startDragInternal(null, new DragPayload(enabled, dragSource), View.DRAG_FLAG_OPAQUE);
					}
				}
				break;
		}
		return false;
	}

	/**
	 * updateDragShadow needs Android N; below that the shadow stays as it was first built.
	 */
	public void updateShadow() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;
		View view = dragView;
		View.DragShadowBuilder shadowBuilder = createShadowBuilder();
		if (view != null && shadowBuilder != null) {
			view.updateDragShadow(shadowBuilder);
		}
	}

	@TargetApi(Build.VERSION_CODES.N)
	private static void startDragAndDropApi(View view, ClipData clipData, View.DragShadowBuilder shadowBuilder, Object dragPayload, int flags) {
		view.startDragAndDrop(clipData, shadowBuilder, dragPayload, flags);
	}

	private static void startLegacyDrag(View view, ClipData clipData, View.DragShadowBuilder shadowBuilder, Object dragPayload, int flags) {
		view.startDrag(clipData, shadowBuilder, dragPayload, flags);
	}

	public void cancel() {
		// Runs later on the main handler, so the drag state is still set when cancel returns.
		AppUtils.postToMainHandler(new Runnable() {
			@Override
			public void run() {
				cancelDrag();
			}
		});
	}

	private void cancelDrag() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			View view = dragView;
			if (view != null) {
				view.cancelDragAndDrop();
			}
		}
		DragShadowView icon = iconView;
		if (icon != null) {
			icon.clearIcon();
			icon.setBadge(0);
		}
		clearDragState();
		// Resets the tracked pointer to id 0 at the origin.
		setStartPoint(0, 0, 0);
	}

	public FileEntry getDragSource() {
		return dragSource;
	}

	public DragMode getDragMode() {
		return dragMode;
	}

	public FileManagerViewModel.FileListing getDragEntry() {
		return dragEntry;
	}

	public boolean isDragActive() {
		return dragActive;
	}

	public void setDragSource(FileEntry dragSource) {
		this.dragSource = dragSource;
	}

	public void setDragMode(DragMode dragMode) {
		this.dragMode = dragMode;
	}

	public void setDragView(View dragView) {
		this.dragView = dragView;
	}

	@Override
	public boolean onGenericMotion(View view, MotionEvent motionEvent) {
		return handleMotion(motionEvent);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		return handleMotion(motionEvent);
	}

	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	public void setDragActive(boolean dragActive) {
		this.dragActive = dragActive;
	}

	public void setDragEntry(FileManagerViewModel.FileListing dragEntry) {
		this.dragEntry = dragEntry;
	}
}

package com.nortetra.anydeskandroid.gui.element;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.nortetra.anydeskandroif.R;

/**
 * The pointer image of the overlay window. Hiding it also runs the hide callback, which lets the
 * overlay remove its window.
 */
public class PointerView extends AppCompatImageView {
	private Runnable hideCallback;

	public PointerView(Context context) {
		super(context);
		setImageResource(R.drawable.ic_pointer);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setHideCallback(Runnable callback) {
		hideCallback = callback;
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.INVISIBLE);

		Runnable callback = hideCallback;
		if (callback != null) {
			callback.run();
		}
	}

	/**
	 * The layout parameters were changed by the overlay; the new position is drawn on the next
	 * layout pass.
	 */
	public void onPositionChanged() {
		requestLayout();
	}

	public void release() {
		hideCallback = null;
	}
}

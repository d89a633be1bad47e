package com.nortetra.anydeskandroid.gui.element;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;

import com.nortetra.anydeskandroid.KeyHandler;

/**
 * Root view of the connection screen. It can hold the input focus of the soft keyboard without a
 * text field, and hands every key event to the key listener before the views below see it.
 */
public class ConnectionRootView extends FrameLayout {
	private KeyHandler keyEventListener;

	public ConnectionRootView(Context context) {
		super(context);
		init();
	}

	public ConnectionRootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setKeyEventListener(KeyHandler listener) {
		keyEventListener = listener;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		KeyHandler listener = keyEventListener;
		if (listener != null && listener.onKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

	/**
	 * No text is edited here: the keyboard sends plain key events, which reach dispatchKeyEvent.
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		outAttrs.inputType = InputType.TYPE_NULL;
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN;
		return new BaseInputConnection(this, false);
	}
}

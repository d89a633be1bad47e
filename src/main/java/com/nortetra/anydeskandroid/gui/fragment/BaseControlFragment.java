/*
 * Base for fragments whose hosting activity acts as both a ToggleListener and a MainView. onAttach
 * captures the host in both roles. onViewCreated and onStart push this fragment's drawer and
 * fullscreen preferences to the host, and onPause and onResume register this fragment with it as a
 * listener. Subclasses must answer isDrawerEnabled and may override isDrawerPinned and
 * isMainControlEnabled, which both return false by default. Both host references are cleared in
 * onDetach, so every host call checks for null first.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.nortetra.anydeskandroid.KeyHandler;
import com.nortetra.anydeskandroid.gui.MainView;
import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.anydeskandroid.gui.ToggleListener;

public abstract class BaseControlFragment extends Fragment implements KeyHandler
{
	private ToggleListener drawerControl;
	private MainView mainControl;

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		// The host must implement both interfaces; attaching to any other context throws a
		// RuntimeException at once instead of leaving a null host for later calls.
		if (!(context instanceof ToggleListener)) {
			throw new RuntimeException(context
									   + " must implement IDrawerControl");
		}
		drawerControl = (ToggleListener) context;

		if (!(context instanceof MainView)) {
			throw new RuntimeException(context
									   + " must implement IMainControl");
		}
		mainControl = (MainView) context;
	}

	@Override
	public boolean onKeyEvent(KeyEvent event)
	{
		int keyCode = event.getKeyCode();
		int action = event.getAction();

		// Escape is consumed on both key down and key up so no other handler acts on it, but
		// navigation runs only on ACTION_UP, so one press pops once.
		switch (keyCode) {
			case KeyEvent.KEYCODE_ESCAPE:
				if (action == KeyEvent.ACTION_UP) {
					NavHelper.popToMainFragment(getActivity());
				}
				return true;
			default:
				return false;
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		mainControl = null;
		drawerControl = null;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if (mainControl != null) {
			mainControl.setDrawerListener(this);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (mainControl != null) {
			mainControl.setCloseListener(this);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		if (drawerControl != null) {
			// Applied again on every start, not only in onViewCreated, so the host matches this
			// fragment again after another fragment changed it.
			drawerControl.setMuted(isDrawerEnabled());
			drawerControl.setVisible2(isDrawerPinned());
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		if (drawerControl != null) {
			drawerControl.setMuted(isDrawerEnabled());
		}

		if (mainControl != null) {
			mainControl.setFullscreen(isMainControlEnabled());
		}
	}

	protected boolean isDrawerPinned()
	{
		return false;
	}

	protected boolean isMainControlEnabled()
	{
		return false;
	}

	/**
	 * Is the nav drawer enabled for this fragment.
	 *
	 * @return True if the drawer is enabled.
	 */
	protected abstract boolean isDrawerEnabled();

	/**
	 * @return The main control.
	 */
	protected MainView getMainControl()
	{
		return mainControl;
	}

	protected MainView getMainView()
	{
		return getMainControl();
	}
}

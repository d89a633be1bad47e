/*
 * Sets up the connection settings screen: it inflates the wrapper layout and, after
 * BaseControlFragment has handled the view, sets the activity title to the localized connection
 * settings string. It answers true to both of the base class's switches for the drawer and the
 * main control.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

public class SettingsFragmentConnectionWrapper extends BaseControlFragment {
    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                   ViewGroup viewGroup,
                   Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_settings_connection_wrapper, viewGroup, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        requireActivity().setTitle(JniAdExt.getString("ad.cfg.connection.title"));
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected boolean isMainControlEnabled() {
        return true;
    }
}

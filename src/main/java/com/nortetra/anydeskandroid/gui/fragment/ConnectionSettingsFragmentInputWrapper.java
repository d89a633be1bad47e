/*
 * Hosts the input connection-settings layout as a screen titled from "ad.cfg.input.title". It is
 * registered with JniAdExt for session-state callbacks only between view creation and view
 * destruction. When a session starts it navigates to the main fragment. It reports to
 * BaseControlFragment that the drawer is enabled and that the main control depends on the license.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.input.LicenseKey;

public class ConnectionSettingsFragmentInputWrapper extends BaseControlFragment implements JniAdExt.FragmentLifecycleListener {

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onViewCreated, so no session callback reaches a
        // destroyed view.
        JniAdExt.removeFragmentLifecycleListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set the title
        requireActivity().setTitle(JniAdExt.translate("ad.cfg.input.title"));

        // Registered after the title is set, once the view exists.
        JniAdExt.addFragmentLifecycleListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection_settings_input_wrapper, container, false);
    }

    @Override
    public void onSessionStateChanged(boolean isSessionStarted) {
        if (isSessionStarted) {
            // Only a session start navigates; a false value is ignored.
            NavHelper.navigateToDestination(getActivity(), R.id.mainFragment);
        }
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected boolean isMainControlEnabled() {
        // Hidden exactly when the license includes the hide-session-banner feature.
        return !JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_HIDE_SESSION_BANNER);
    }

}

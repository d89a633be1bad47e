/*
 * Hosts the security connection-settings layout as a screen titled from "ad.cfg.sec.title". It
 * registers with JniAdExt for session-state callbacks when the view is created and unregisters on
 * view destruction. A starting session sends the user to the main fragment. It tells
 * BaseControlFragment that the drawer is enabled and that the main control is shown unless the
 * license hides the session banner.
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

public class ConnectionSettingsFragmentSecurityWrapper extends BaseControlFragment implements JniAdExt.FragmentLifecycleListener {

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated; without it a destroyed view could still
        // get callbacks.
        JniAdExt.removeFragmentLifecycleListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set the title
        requireActivity().setTitle(JniAdExt.translate("ad.cfg.sec.title"));

        JniAdExt.addFragmentLifecycleListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection_settings_security_wrapper, container, false);
    }

    @Override
    public void onSessionStateChanged(boolean isSessionStarted) {
        if (isSessionStarted) {
            // Navigates only when a session has started; a session end is ignored.
            NavHelper.navigateToDestination(getActivity(), R.id.mainFragment);
        }
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected boolean isMainControlEnabled() {
        // False exactly when the license has the hide-session-banner feature.
        return !JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_HIDE_SESSION_BANNER);
    }

}

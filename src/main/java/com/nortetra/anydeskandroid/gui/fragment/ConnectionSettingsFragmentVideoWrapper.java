/*
 * Hosts the video connection-settings layout as a screen titled from "ad.cfg.video.title". Between
 * view creation and view destruction it is registered with JniAdExt for session-state callbacks,
 * and a session start navigates to the main fragment. It reports to BaseControlFragment that the
 * drawer is enabled and that the main control depends on the license.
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

public class ConnectionSettingsFragmentVideoWrapper extends BaseControlFragment implements JniAdExt.FragmentLifecycleListener {

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration in onViewCreated so a destroyed view receives no session
        // callbacks.
        JniAdExt.removeFragmentLifecycleListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set the title
        requireActivity().setTitle(JniAdExt.translate("ad.cfg.video.title"));

        JniAdExt.addFragmentLifecycleListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection_settings_video_wrapper, container, false);
    }

    @Override
    public void onSessionStateChanged(boolean isSessionStarted) {
        if (isSessionStarted) {
            // Only a session start leaves this screen for the main fragment.
            NavHelper.navigateToDestination(getActivity(), R.id.mainFragment);
        }
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected boolean isMainControlEnabled() {
        // Hidden when the license grants the hide-session-banner feature, shown otherwise.
        return !JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_HIDE_SESSION_BANNER);
    }

}

/*
 * Hosts the audio connection-settings layout as its own screen, titled from the translated key
 * "ad.cfg.audio.title". It registers with JniAdExt for session-state callbacks when its view is
 * created and unregisters when the view is destroyed, so callbacks arrive only while the view
 * exists. A session start while the screen is up sends the user to the main fragment. It also
 * tells its BaseControlFragment base that the drawer is enabled and that the main control depends
 * on a license feature.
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

public class ConnectionSettingsFragmentAudioWrapper extends BaseControlFragment implements JniAdExt.FragmentLifecycleListener {

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration in onViewCreated, so a destroyed view gets no more session
        // callbacks.
        JniAdExt.removeFragmentLifecycleListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set the title
        requireActivity().setTitle(JniAdExt.translate("ad.cfg.audio.title"));

        JniAdExt.addFragmentLifecycleListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection_settings_audio_wrapper, container, false);
    }

    @Override
    public void onSessionStateChanged(boolean isSessionStarted) {
        if (isSessionStarted) {
            // Only a session start navigates away; a session end leaves the screen as it is.
            NavHelper.navigateToDestination(getActivity(), R.id.mainFragment);
        }
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected boolean isMainControlEnabled() {
        // False when the license has the hide-session-banner feature, true otherwise.
        return !JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_HIDE_SESSION_BANNER);
    }

}

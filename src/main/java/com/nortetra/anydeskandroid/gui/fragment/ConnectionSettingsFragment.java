/*
 * Hosts the connection-settings screen: it inflates the layout, sets the translated title and
 * receives lifecycle events from onViewCreated to onDestroyView, returning to the main fragment
 * when a session ends successfully. The drawer is always enabled, and the main control is enabled
 * unless the license includes the hide-session-banner feature.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.input.LicenseKey;

public class ConnectionSettingsFragment extends BaseControlFragment implements JniAdExt.FragmentLifecycleListener {
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated.
        JniAdExt.removeFragmentLifecycleListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().setTitle(JniAdExt.translate("ad.menu.session_settings"));
        JniAdExt.addFragmentLifecycleListener(this);
    }

    @Override
    public void onSessionEnded(boolean success) {
        // An unsuccessful end leaves the screen in place.
        if (success) {
            NavHelper.navigateToDestination(getActivity(), R.id.mainFragment);
        }
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected boolean isMainControlEnabled() {
        return !JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_HIDE_SESSION_BANNER);
    }
}

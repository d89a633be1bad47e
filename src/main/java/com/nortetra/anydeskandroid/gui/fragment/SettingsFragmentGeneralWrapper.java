/*
 * Hosts the general settings layout within BaseControlFragment. It sets the activity title from a
 * JniAdExt string once the view exists, and returns true for both the drawer and main-control
 * flags.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

public class SettingsFragmentGeneralWrapper extends BaseControlFragment {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set on each view creation, so it is applied again whenever the view is
        // recreated.
        this.requireActivity().setTitle(JniAdExt.getString("ad.cfg.connection.general"));
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_general_wrapper, container, false);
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

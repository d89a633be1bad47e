/*
 * Hosts the privacy settings layout inside BaseControlFragment. Once the view exists, it sets the
 * activity title from a translation key, and it returns true from both isDrawerEnabled and
 * isMainControlEnabled.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

public class SettingsFragmentPrivacyWrapper extends BaseControlFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot set to false, the fragment manager attaches this view and the
        // container only supplies layout parameters.
        return inflater.inflate(R.layout.fragment_settings_privacy_wrapper, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireActivity is a base class member; the title is set here once the view exists.
        this.requireActivity().setTitle(JniAdExt.translate("ad.cfg.priv.title"));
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

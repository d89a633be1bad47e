package com.nortetra.anydeskandroid.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

/**
 * Hosting page for the security settings: supplies the layout and the translated title.
 */
public class SettingsFragmentSecurityWrapper extends BaseControlFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_security_wrapper, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.requireActivity().setTitle(JniAdExt.translate("ad.cfg.sec.title"));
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

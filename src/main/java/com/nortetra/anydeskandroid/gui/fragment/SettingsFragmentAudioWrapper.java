package com.nortetra.anydeskandroid.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

/**
 * Screen that holds the audio settings; it sets the title and turns on the drawer and the main
 * control.
 */
public class SettingsFragmentAudioWrapper extends BaseControlFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireActivity() must be ready once the base class's onViewCreated has run, because the title is set
        // right after it.
        requireActivity().setTitle(JniAdExt.getStringResource("ad.cfg.audio.title"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_audio_wrapper, container, false);
    }
    @Override
    protected boolean isDrawerEnabled() { return true; }
    @Override
    protected boolean isMainControlEnabled() { return true; }
}

/*
 * Shows and edits two audio settings, transmission and output, as checkboxes backed by the native
 * config that JniAdExt exposes. onViewCreated binds the views, fills their labels from native
 * string resources, installs the checkbox listeners and runs refreshAudioSettings, which onResume
 * runs again. A refresh reads both modes, ticks the boxes, greys out controls whose config is
 * overridden and hides a group when its feature flags are off. While transmission is on, the audio
 * permission is requested, and a denial reported by AudioPermissionHelper turns transmission off
 * through disableTransmission. View references live only between onViewCreated and onDestroyView.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nortetra.anydeskandroid.AudioPermissionHelper;
import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import app.input.SettingKey;
import app.modes.ApmMode;
import app.modes.AutoMonitorMode;

public class SettingsFragmentAudio extends Fragment {
    private View transmissionGroup;
    private View outputGroup;
    private TextView transmissionTitle;
    private TextView transmissionDescription;
    private CheckBox transmissionCheckBox;
    private TextView outputTitle;
    private TextView outputDescription;
    private CheckBox outputCheckBox;
    /**
     * Built with the fragment itself, so it exists before any view does; its denial listener is
     * the only path into disableTransmission.
     */
    private final AudioPermissionHelper audioController = new AudioPermissionHelper(this, new AudioPermissionHelper.PermissionDeniedListener(){
        @Override
        public void onPermissionDenied(){
            SettingsFragmentAudio.this.disableTransmission();
        }
    });

    // Without the audio permission, transmission is switched off.
    private void disableTransmission(){
        // The denial callback can arrive after onDestroyView has cleared the views, so the checkbox may be
        // null here; the mode is still written.
        if(this.transmissionCheckBox != null){
            this.transmissionCheckBox.setChecked(false);
        }
        SettingsFragmentAudio.applyTransmissionMode(AutoMonitorMode.atm_inactive);
    }

    /**
     * Static and view-free, so it can run after the views are gone. The value goes to the native
     * config and is mirrored into the app preferences under the same key string, so both stores
     * hold the same mode, for example atm_inactive after a denial.
     */
    private static void applyTransmissionMode(AutoMonitorMode mode){
        int val = mode.getValue();
        JniAdExt.setConfigInt(SettingKey.KEY_AUDIO_TRANSMIT_MODE, val);
        AndroidUtils.putIntPref(MainApplication.getInstance().getPrefs(),
                SettingKey.KEY_AUDIO_TRANSMIT_MODE.getKey(), val);
    }

    private void refreshAudioSettings(){
        int transMode = JniAdExt.getConfigInt(SettingKey.KEY_AUDIO_TRANSMIT_MODE);
        int outMode = JniAdExt.getConfigInt(SettingKey.KEY_AUDIO_PLAYBACK_MODE);
        // Any stored mode other than atm_inactive counts as on, so every refresh with transmission
        // on asks for the permission again, and a denial then switches it off.
        if(transMode != AutoMonitorMode.atm_inactive.getValue()){
            this.audioController.requestAudioPermission(this);
        }
        ViewHelper.setCheckedState(this.transmissionCheckBox, transMode != AutoMonitorMode.atm_inactive.getValue());
        ViewHelper.setCheckedState(this.outputCheckBox, outMode != ApmMode.apm_inactive.getValue());
        // An overridden key is fixed outside this screen; its controls are disabled but still show
        // the stored value.
        boolean transEnabled = !JniAdExt.isConfigOverridden(SettingKey.KEY_AUDIO_TRANSMIT_MODE);
        boolean outputEnabled = !JniAdExt.isConfigOverridden(SettingKey.KEY_AUDIO_PLAYBACK_MODE);
        ViewHelper.setViewEnabled(this.transmissionDescription, transEnabled);
        ViewHelper.setViewEnabled(this.transmissionCheckBox, transEnabled);
        ViewHelper.setViewEnabled(this.outputDescription, outputEnabled);
        ViewHelper.setViewEnabled(this.outputCheckBox, outputEnabled);
        // The transmission group needs both flags: with KEY_FEATURE_ACCEPT true and
        // KEY_LOGIN_ENABLED false it is GONE. The output group depends on KEY_FEATURE_CONNECT
        // alone.
        int transVis = JniAdExt.getConfigBool(SettingKey.KEY_FEATURE_ACCEPT)
                && JniAdExt.getConfigBool(SettingKey.KEY_LOGIN_ENABLED) ? View.VISIBLE : View.GONE;
        int outVis = JniAdExt.getConfigBool(SettingKey.KEY_FEATURE_CONNECT)
                ? View.VISIBLE : View.GONE;
        ViewHelper.setViewVisibility(this.transmissionGroup, transVis);
        ViewHelper.setViewVisibility(this.outputGroup, outVis);
    }

    /**
     * The fragment can outlive its view hierarchy, so the references are dropped here and code
     * that runs later, such as disableTransmission, must check them for null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.transmissionGroup = null;
        this.outputGroup = null;
        this.transmissionTitle = null;
        this.transmissionDescription = null;
        this.transmissionCheckBox = null;
        this.outputTitle = null;
        this.outputDescription = null;
        this.outputCheckBox = null;
    }

    /**
     * Refreshes when onResume runs, so changes made elsewhere while the screen was away are picked up.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshAudioSettings();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The casts rely on the layout declaring these ids with these widget types; a mismatch
        // throws ClassCastException here.
        this.transmissionGroup = view.findViewById(R.id.settings_group_audio_transmission);
        this.outputGroup = view.findViewById(R.id.settings_group_audio_output);
        this.transmissionTitle = (TextView)view.findViewById(R.id.settings_audio_title_transmission);
        this.transmissionDescription = (TextView)view.findViewById(R.id.settings_audio_transmission_description);
        this.transmissionCheckBox = (CheckBox)view.findViewById(R.id.settings_audio_transmission_checkbox);
        this.outputTitle = (TextView)view.findViewById(R.id.settings_audio_title_output);
        this.outputDescription = (TextView)view.findViewById(R.id.settings_audio_output_description);
        this.outputCheckBox = (CheckBox)view.findViewById(R.id.settings_audio_output_checkbox);

        ViewHelper.forwardFocus(view.findViewById(R.id.settings_audio_transmission_layout),
                this.transmissionCheckBox);
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_audio_output_layout),
                this.outputCheckBox);

        // Labels come from native string resources looked up by key, not from Android resources.
        this.transmissionTitle.setText(JniAdExt.getStringResource("ad.cfg.audio.transmission"));
        this.transmissionDescription.setText(JniAdExt.getStringResource("ad.cfg.audio.transmission.active.android"));
        this.outputTitle.setText(JniAdExt.getStringResource("ad.cfg.audio.output"));
        this.outputDescription.setText(JniAdExt.getStringResource("ad.cfg.audio.output.active"));

        this.transmissionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The mode is saved before applyAudioTransmit runs, so a denial reported
                // afterwards overwrites it with atm_inactive.
                SettingsFragmentAudio.applyTransmissionMode(isChecked
                        ? AutoMonitorMode.atm_standard : AutoMonitorMode.atm_inactive);
                SettingsFragmentAudio.this.audioController.applyAudioTransmit(isChecked,
                        SettingsFragmentAudio.this);
            }
        });
        this.outputCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unlike transmission, the output mode is written only to the native config and is
                // not mirrored into the preferences.
                JniAdExt.setConfigInt(SettingKey.KEY_AUDIO_PLAYBACK_MODE, (isChecked
                        ? ApmMode.apm_standard : ApmMode.apm_inactive).getValue());
            }
        });
        // Runs once the listeners are installed, so the boxes show the stored state as soon as the
        // view exists; onResume refreshes again when the screen comes back.
        refreshAudioSettings();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings_audio, container, false);
    }
}

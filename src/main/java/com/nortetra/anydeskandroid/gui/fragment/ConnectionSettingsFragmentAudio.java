/*
 * Shows one checkbox for the session's audio transmission setting and keeps it in step with that
 * setting. The value is read as SettingsFlags: support and permission decide how the description
 * is drawn, and the enabled flag sets the check mark. Ticking the box writes back a new flags
 * value that holds only the enabled bit. A change to the audio privacy feature redraws the control
 * on the main thread, and both observers are registered from the end of onViewCreated until
 * onDestroyView.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.input.SettingsFlags;

import app.modes.PrivacyFeature;
import app.modes.SessionSetting;

public class ConnectionSettingsFragmentAudio extends Fragment implements JniAdExt.FragmentLifecycleListener, JniAdExt.ClientSettingsObserver {

    private TextView descriptionText;
    private CheckBox transmitCheckBox;

    /**
     * Passes "supported" and "supported and allowed" as the two flags for the description; for
     * example, a setting that is supported but not allowed gives true, then false.
     */
    private void updateTransmitState() {
        SettingsFlags value = new SettingsFlags(JniAdExt.getSessionSetting(SessionSetting.TRANSMIT_AUDIO));
        ViewHelper.setTextWithTransform(descriptionText,
                JniAdExt.translate("ad.menu.sound"),
                value.isSupported(),
                value.isSupported() && value.isAllowed());
        ViewHelper.setCheckedState(transmitCheckBox, value.isEnabled());
    }

    @Override
    public void onSessionEnded(boolean success) {
        if (success) {
            NavHelper.navigateToDestination(getActivity(), R.id.mainFragment);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        JniAdExt.removeClientSettingsObserver(this);

        JniAdExt.removeFragmentLifecycleListener(this);

        // Cleared after both observers are removed.
        descriptionText = null;
        transmitCheckBox = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection_settings_audio, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        descriptionText = view.findViewById(R.id.connection_settings_audio_transmission_description);
        transmitCheckBox = view.findViewById(R.id.connection_settings_audio_transmission_checkbox);
        ViewHelper.forwardFocus(view.findViewById(R.id.connection_settings_audio_transmission_layout), transmitCheckBox);

        // Runs before the change listener is attached, so setting the initial check mark does not
        // write the setting back.
        updateTransmitState();
        transmitCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the enabled bit is set; the value is built fresh rather than from the
                // current flags.
                SettingsFlags temp = new SettingsFlags();
                temp.setEnabled(isChecked);
                JniAdExt.setSessionSetting(SessionSetting.TRANSMIT_AUDIO, temp.getFlags());
            }
        });

        // Observers are registered last, after the views exist; onDestroyView removes both.
        JniAdExt.addFragmentLifecycleListener(ConnectionSettingsFragmentAudio.this);
        JniAdExt.addClientSettingsObserver(ConnectionSettingsFragmentAudio.this);
    }

    @Override
    public void onPrivacyFeatureChanged(final PrivacyFeature feature) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Changes to any other privacy feature are ignored.
                if (feature == PrivacyFeature.pf_audio) {
                    updateTransmitState();
                }
            }
        });
    }
}

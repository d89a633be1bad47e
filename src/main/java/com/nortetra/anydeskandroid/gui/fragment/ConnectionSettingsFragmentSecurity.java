/*
 * Shows and edits the lock-account session setting as a single checkbox row. The stored int is
 * wrapped in SettingsFlags: the supported and allowed flags set how the label is shown, and the
 * enabled flag sets the box. A click writes back a new SettingsFlags carrying only the enabled
 * choice. The row is refreshed on pf_lock_account changes, and the user is sent to the main
 * fragment when a session starts. Callbacks are registered at the end of onViewCreated and removed
 * in onDestroyView.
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

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.input.SettingsFlags;

import app.modes.PrivacyFeature;
import app.modes.SessionSetting;

public class ConnectionSettingsFragmentSecurity extends Fragment implements JniAdExt.FragmentLifecycleListener, JniAdExt.ClientSettingsObserver {

    /**
     * Set in onViewCreated and nulled in onDestroyView, so they exist only while the view does.
     */
    private TextView lockAccountDescription;
    private CheckBox lockAccountCheckBox;

    /**
     * Label is treated as supported when the setting is supported, and as allowed only when it is
     * both supported and allowed. The checkbox mirrors the enabled flag.
     */
    private void updateLockAccountView() {
        // get the current settings
        SettingsFlags lockAccountFlags = new SettingsFlags(JniAdExt.getSessionSettingInt(SessionSetting.LOCK_ACCOUNT));

        ViewHelper.setTextWithTransform(lockAccountDescription, JniAdExt.translate("ad.menu.lock_account"), lockAccountFlags.isSupported(), lockAccountFlags.isSupported() && lockAccountFlags.isAllowed());
        ViewHelper.setCheckedState(lockAccountCheckBox, lockAccountFlags.isEnabled());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters both callbacks before the view references are dropped.
        JniAdExt.removeClientSettingsObserver(this);
        JniAdExt.removeFragmentLifecycleListener(this);
        lockAccountDescription = null;
        lockAccountCheckBox = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get views
        lockAccountDescription = view.findViewById(R.id.connection_settings_security_lock_account_description);
        lockAccountCheckBox = view.findViewById(R.id.connection_settings_security_lock_account_checkbox);

        // link the row layout to its checkbox
        View lockAccountLayout = view.findViewById(R.id.connection_settings_security_lock_account_layout);
        ViewHelper.forwardFocus(lockAccountLayout, lockAccountCheckBox);

        // get the current settings
        updateLockAccountView();

        // set up listeners
        lockAccountCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // A new SettingsFlags holds only the enabled choice; the supported and allowed
                // flags read earlier are not copied into it.
                SettingsFlags flags = new SettingsFlags();
                flags.setEnabled(isChecked);
                JniAdExt.setSessionSettingInt(SessionSetting.LOCK_ACCOUNT, flags.getFlags());
            }
        });

        // Registration comes last, after the views and the listener are in place.
        JniAdExt.addFragmentLifecycleListener(this);

        // register as client settings observer
        JniAdExt.addClientSettingsObserver(this);
    }

    // inflate the view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection_settings_security, container, false);
    }

    // ClientSettingsObserver implementation

    @Override
    public void onPrivacyFeatureChanged(PrivacyFeature feature) {
        // The refresh is posted to the main thread because it changes views.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                switch (feature) {
                    case pf_lock_account:
                        updateLockAccountView();
                        break;
                    // Only the lock-account feature appears on this screen; other features are
                    // ignored.
                    default:
                        break;
                }
            }
        });
    }

    // FragmentLifecycleListener implementation

    @Override
    public void onSessionStateChanged(boolean isSessionStarted) {
        // A session start moves the user to the main fragment; a session end does nothing.
        if (isSessionStarted) {
            NavHelper.navigateToDestination(getActivity(), R.id.mainFragment);
        }
    }

}

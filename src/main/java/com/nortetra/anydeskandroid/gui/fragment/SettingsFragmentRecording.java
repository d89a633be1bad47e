/*
 * Shows toggles that turn recording of incoming and outgoing sessions on or off, stored in the
 * JniAdExt config as RemoteAssistanceMode codes. Turning a toggle on first writes disabled. It
 * then makes sure storage access exists, possibly through a permission request whose result
 * callback finishes the change. Only after that does it write enabled and call
 * MainApplication.onRecordingEnabled. refreshRecordingStates runs on view creation and on each
 * resume. It checks and enables the controls only when the license has the session recording
 * feature, hides each row when its feature flags are off, and shows a clickable overlay that
 * explains a missing license.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import app.input.LicenseFeatureMessage;
import app.input.LicenseKey;
import app.input.RasmFactory;
import app.input.SettingKey;
import app.modes.RemoteAssistanceMode;

import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.StoragePermissions;
import com.nortetra.anydeskandroid.gui.UserTriggeredToast;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import java.util.Collection;
import java.util.Map;

import app.netinfo.AppSettings;

public class SettingsFragmentRecording extends Fragment {

    /**
     * Passed to StoragePermissions.ensureFragmentStorageAccess while storage access is being
     * requested.
     */
    private final Logging logger = new Logging("SettingsFragmentRecording");
    /**
     * Shows the license message when one of the two overlays is tapped.
     */
    private final UserTriggeredToast toast = new UserTriggeredToast(this);
    private View incomingLayoutContainer;
    private TextView incomingDescription;
    private CheckBox incomingCheckBox;
    private View incomingToastOverlay;
    private View outgoingLayoutContainer;
    private TextView outgoingDescription;
    private CheckBox outgoingCheckBox;
    private View outgoingToastOverlay;
    /**
     * AndroidX requires registerForActivityResult to be called before the fragment is created, and
     * a field initializer satisfies that. The callback completes an enable that the checkbox
     * listener left pending.
     */
    private final ActivityResultLauncher<String[]> incomingPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
        @Override
        public void onActivityResult(Map<String, Boolean> permissionGranted) {
            if (permissionGranted == null) {
                // Nothing returned by the permission dialog
                return;
            }
            Collection<Boolean> permissionValues = permissionGranted.values();
            // incomingCheckBox is null if the view was destroyed while the dialog was open. The
            // setting changes only if every returned permission was granted. After a denial, the
            // disabled value written by the listener stays.
            if (incomingCheckBox != null && StoragePermissions.allTrue(permissionValues)) {
                incomingCheckBox.setChecked(true);
                JniAdExt.setConfigInt(SettingKey.KEY_RECORD_INCOMING, RemoteAssistanceMode.rasm_enabled.getCode());
                MainApplication.onRecordingEnabled(getContext());
            }
        }
    });
    /**
     * Same pattern as the incoming launcher, completing a pending enable of outgoing recording.
     */
    private final ActivityResultLauncher<String[]> outgoingPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
        @Override
        public void onActivityResult(Map<String, Boolean> permissionGranted) {
            if (permissionGranted == null) {
                // Nothing returned by the permission dialog
                return;
            }
            Collection<Boolean> permissionValues = permissionGranted.values();
            // This is skipped if the view is gone or any permission was denied, so the outgoing
            // value stays at the disabled code the listener wrote.
            if (outgoingCheckBox != null && StoragePermissions.allTrue(permissionValues)) {
                outgoingCheckBox.setChecked(true);
                JniAdExt.setConfigInt(SettingKey.KEY_RECORD_OUTGOING, RemoteAssistanceMode.rasm_enabled.getCode());
                MainApplication.onRecordingEnabled(getContext());
            }
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_recording, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.incomingLayoutContainer = view.findViewById(R.id.settings_recording_incoming_layout_container);
        this.incomingDescription = view.findViewById(R.id.settings_recording_incoming_description);
        this.incomingCheckBox = view.findViewById(R.id.settings_recording_incoming_checkbox);
        this.incomingToastOverlay = view.findViewById(R.id.settings_recording_incoming_toast_overlay);
        this.outgoingLayoutContainer = view.findViewById(R.id.settings_recording_outgoing_layout_container);
        this.outgoingDescription = view.findViewById(R.id.settings_recording_outgoing_description);
        this.outgoingCheckBox = view.findViewById(R.id.settings_recording_outgoing_checkbox);
        this.outgoingToastOverlay = view.findViewById(R.id.settings_recording_outgoing_toast_overlay);

        ViewHelper.forwardFocus(view.findViewById(R.id.settings_recording_incoming_layout), this.incomingCheckBox);
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_recording_outgoing_layout), this.outgoingCheckBox);

        this.incomingDescription.setText(JniAdExt.translate("ad.cfg.recording.incoming"));
        this.outgoingDescription.setText(JniAdExt.translate("ad.cfg.recording.outgoing"));

        this.incomingCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Disabled is written first, whatever the new state. Unchecking therefore
                        // turns recording off, and checking keeps it off until storage access is
                        // confirmed.
                        JniAdExt.setConfigInt(SettingKey.KEY_RECORD_INCOMING, RemoteAssistanceMode.rasm_disabled.getCode());

                        if (isChecked) {
                            // The box shows unchecked while access is still being resolved, so a
                            // request that is cancelled or denied leaves the display off.
                            ViewHelper.setCheckedState(incomingCheckBox, false);
                            if (!AppSettings.hasStorageAccess()) {
                                // When this returns false, the listener stops here and enabling is
                                // left to incomingPermissionLauncher's callback. When it returns
                                // true, the flow goes on as if access had been there from the
                                // start.
                                if (!StoragePermissions.ensureFragmentStorageAccess(SettingsFragmentRecording.this, incomingPermissionLauncher, logger)) {
                                    return;
                                }
                            }
                            // Example with storage access already present: disabled is written,
                            // the box is cleared, then these lines check the box again and write
                            // enabled.
                            MainApplication.onRecordingEnabled(getContext());
                            ViewHelper.setCheckedState(incomingCheckBox, true);
                            JniAdExt.setConfigInt(SettingKey.KEY_RECORD_INCOMING, RemoteAssistanceMode.rasm_enabled.getCode());
                        }
                    }
                });

        this.outgoingCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Same sequence as the incoming listener: write disabled, clear the box,
                        // confirm storage access, then enable.
                        JniAdExt.setConfigInt(SettingKey.KEY_RECORD_OUTGOING, RemoteAssistanceMode.rasm_disabled.getCode());

                        if (isChecked) {
                            ViewHelper.setCheckedState(outgoingCheckBox, false);
                            if (!AppSettings.hasStorageAccess()) {
                                // A false result leaves enabling to outgoingPermissionLauncher's
                                // callback.
                                if (!StoragePermissions.ensureFragmentStorageAccess(SettingsFragmentRecording.this, outgoingPermissionLauncher, logger)) {
                                    return;
                                }
                            }
                            MainApplication.onRecordingEnabled(getContext());
                            ViewHelper.setCheckedState(outgoingCheckBox, true);
                            JniAdExt.setConfigInt(SettingKey.KEY_RECORD_OUTGOING, RemoteAssistanceMode.rasm_enabled.getCode());
                        }
                    }
                });

        // Tapping an overlay explains that the license lacks session recording
        final View.OnClickListener sessionRecordingClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The license is checked again at click time, so the toast appears only if the
                // feature is still missing.
                if (!JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_SESSION_RECORDING)) {
                    toast.showToast(
                            SettingsFragmentRecording.this.getContext(),
                            JniAdExt.getLicenseFeatureMessage(LicenseFeatureMessage.LICENSE_FEATURE_SESSION_RECORDING));
                }
            }
        };

        this.outgoingToastOverlay.setOnClickListener(sessionRecordingClickListener);
        this.incomingToastOverlay.setOnClickListener(sessionRecordingClickListener);

        // Loads checked, enabled and visibility states once all views and listeners are set.
        refreshRecordingStates();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The permission callbacks test the checkboxes for null, because a result can arrive after
        // these references are cleared.
        this.incomingLayoutContainer = null;
        this.incomingDescription = null;
        this.incomingCheckBox = null;
        this.incomingToastOverlay = null;
        this.outgoingLayoutContainer = null;
        this.outgoingDescription = null;
        this.outgoingCheckBox = null;
        this.outgoingToastOverlay = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the values again on each resume, so changes to the license, the locks or the
        // feature flags made while the fragment was paused are shown.
        refreshRecordingStates();
    }

    private void refreshRecordingStates() {
        // Without this license feature, both boxes are shown unchecked and disabled, whatever the
        // stored config says.
        boolean isLicenseSessionRecording = JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_SESSION_RECORDING);

        // Checked only when the license allows recording and the stored code maps to rasm_enabled.
        // For example, a stored enabled code with no license still shows unchecked.
        ViewHelper.setCheckedState(
                this.incomingCheckBox,
                isLicenseSessionRecording && RasmFactory.fromInt(JniAdExt.getConfigInt(SettingKey.KEY_RECORD_INCOMING)) == RemoteAssistanceMode.rasm_enabled);

        ViewHelper.setCheckedState(
                this.outgoingCheckBox,
                isLicenseSessionRecording && RasmFactory.fromInt(JniAdExt.getConfigInt(SettingKey.KEY_RECORD_OUTGOING)) == RemoteAssistanceMode.rasm_enabled);

        // A row can be used only when it is licensed and its key is not locked.
        boolean settingRecordIncomingNotLocked = isLicenseSessionRecording && !JniAdExt.isSettingLocked(SettingKey.KEY_RECORD_INCOMING);
        boolean settingRecordOutgoingNotLocked = isLicenseSessionRecording && !JniAdExt.isSettingLocked(SettingKey.KEY_RECORD_OUTGOING);

        ViewHelper.setViewEnabled(this.incomingDescription, settingRecordIncomingNotLocked);
        ViewHelper.setViewEnabled(this.incomingCheckBox, settingRecordIncomingNotLocked);
        ViewHelper.setViewEnabled(this.outgoingDescription, settingRecordOutgoingNotLocked);
        ViewHelper.setViewEnabled(this.outgoingCheckBox, settingRecordOutgoingNotLocked);

        // The incoming row is visible only when both the accept flag and the login flag are true.
        // The outgoing row needs only the connect flag.
        boolean isAcceptAllowed = JniAdExt.getConfigBool(SettingKey.KEY_FEATURE_ACCEPT)
                && JniAdExt.getConfigBool(SettingKey.KEY_LOGIN_ENABLED);
        boolean isConnectAllowed = JniAdExt.getConfigBool(SettingKey.KEY_FEATURE_CONNECT);

        ViewHelper.setViewVisibility(this.incomingLayoutContainer, isAcceptAllowed ? View.VISIBLE : View.GONE);
        ViewHelper.setViewVisibility(this.outgoingLayoutContainer, isConnectAllowed ? View.VISIBLE : View.GONE);

        // The overlay appears only when the license is missing and the setting is not locked, so a
        // locked setting shows no license explanation.
        ViewHelper.setViewVisibility(
                this.incomingToastOverlay,
                !isLicenseSessionRecording && !JniAdExt.isSettingLocked(SettingKey.KEY_RECORD_INCOMING) ? View.VISIBLE : View.GONE);
        // By De Morgan's law, this is the same condition as the incoming overlay's, written with
        // the branches swapped: it is visible exactly when the license is missing and the key is
        // not locked.
        ViewHelper.setViewVisibility(
                this.outgoingToastOverlay,
                isLicenseSessionRecording || JniAdExt.isSettingLocked(SettingKey.KEY_RECORD_OUTGOING) ? View.GONE : View.VISIBLE);
    }
}

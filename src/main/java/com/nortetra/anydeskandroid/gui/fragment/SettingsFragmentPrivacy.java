package com.nortetra.anydeskandroid.gui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.DialogHelper;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.input.SettingKey;

/**
 * Privacy settings page: the display name shown to remote sides (edited in a text dialog) and the
 * telemetry consent, which is offered only while the telemetry feature is on. A locked display
 * name is shown but cannot be edited.
 */
public class SettingsFragmentPrivacy extends Fragment implements TextInputDialog.ResultListener {
    private DialogHelper dialogHelper;
    // blocks the listener while the stored value is shown
    private boolean suppressChanges = false;

    private TextView identityTitle;
    private View displayNameLayout;
    private TextView displayNameDescription;
    private TextView displayNameValue;

    private View telemetryGroup;
    private TextView telemetryTitle;
    private TextView telemetryDescription;
    private CheckBox telemetryCheckBox;

    private void refreshPrivacySettings() {
        suppressChanges = true;
        ViewHelper.setTextSafe(displayNameValue, JniAdExt.getConfigString(SettingKey.KEY_DISPLAY_NAME));
        boolean nameEnabled = !JniAdExt.isConfigOverridden(SettingKey.KEY_DISPLAY_NAME);
        ViewHelper.setViewEnabled(displayNameLayout, nameEnabled);
        ViewHelper.setViewEnabled(displayNameDescription, nameEnabled);
        ViewHelper.setViewEnabled(displayNameValue, nameEnabled);

        ViewHelper.setCheckedState(telemetryCheckBox, JniAdExt.getTelemetryConsent());
        ViewHelper.setViewVisibility(telemetryGroup,
                JniAdExt.getConfigBool(SettingKey.KEY_FEATURE_TELEMETRY) ? View.VISIBLE : View.GONE);
        suppressChanges = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_privacy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dialogHelper = new DialogHelper(getChildFragmentManager());

        identityTitle = view.findViewById(R.id.settings_privacy_title_identity);
        displayNameLayout = view.findViewById(R.id.settings_privacy_display_name_layout);
        displayNameDescription = view.findViewById(R.id.settings_privacy_display_name_description);
        displayNameValue = view.findViewById(R.id.settings_privacy_display_name_value);

        telemetryGroup = view.findViewById(R.id.settings_group_privacy_telemetry);
        telemetryTitle = view.findViewById(R.id.settings_privacy_title_telemetry);
        telemetryDescription = view.findViewById(R.id.settings_privacy_telemetry_description);
        telemetryCheckBox = view.findViewById(R.id.settings_privacy_telemetry_checkbox);
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_privacy_telemetry_layout), telemetryCheckBox);

        identityTitle.setText(JniAdExt.translate("ad.cfg.priv.identity"));
        displayNameDescription.setText(JniAdExt.translate("ad.cfg.priv.display_name"));
        telemetryTitle.setText(JniAdExt.translate("ad.telemetry.consent_title"));
        telemetryDescription.setText(JniAdExt.translate("ad.telemetry.consent_text"));

        displayNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copied to a local so the null check and the call use the same reference.
                DialogHelper helper = dialogHelper;
                if (helper != null) {
                    helper.showTextSettingsDialog(JniAdExt.translate("ad.cfg.priv.display_name"),
                            SettingKey.KEY_DISPLAY_NAME.getKey(),
                            JniAdExt.getConfigString(SettingKey.KEY_DISPLAY_NAME),
                            InputType.TYPE_CLASS_TEXT,
                            "[\r\n\t]");
                }
            }
        });

        telemetryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressChanges) return;
                JniAdExt.setTelemetryConsent(isChecked);
            }
        });
        refreshPrivacySettings();
    }

    /**
     * Refreshes on resume, so changes made elsewhere while the page was away are shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshPrivacySettings();
    }

    @Override
    public void onTextEntered(String key, String text) {
        // A null text means the dialog was cancelled.
        if (text == null || !SettingKey.KEY_DISPLAY_NAME.matches(key)) return;
        AppUtils.saveDisplayName(MainApplication.getInstance().getPrefs(), text);
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                refreshPrivacySettings();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released first, then cleared, so a click arriving late opens no dialog.
        dialogHelper.releaseFragmentManager();
        dialogHelper = null;
        identityTitle = null;
        displayNameLayout = null;
        displayNameDescription = null;
        displayNameValue = null;
        telemetryGroup = null;
        telemetryTitle = null;
        telemetryDescription = null;
        telemetryCheckBox = null;
    }
}

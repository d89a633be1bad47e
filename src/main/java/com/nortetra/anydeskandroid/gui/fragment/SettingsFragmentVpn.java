package com.nortetra.anydeskandroid.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.input.SettingKey;

/**
 * VPN settings page: the default for the automatic configuration of the VPN addresses in new
 * sessions. The checkbox writes the setting at once; a locked setting is shown but disabled.
 */
public class SettingsFragmentVpn extends Fragment {
    private TextView title;
    private TextView autoConfigDescription;
    private CheckBox autoConfigCheckBox;
    // blocks the listener while the stored value is shown
    private boolean suppressChanges = false;

    private void refreshSettings() {
        suppressChanges = true;
        ViewHelper.setCheckedState(autoConfigCheckBox, JniAdExt.getConfigBool(SettingKey.KEY_VPN_AUTO_CONFIG));
        boolean enabled = !JniAdExt.isConfigOverridden(SettingKey.KEY_VPN_AUTO_CONFIG);
        ViewHelper.setViewEnabled(autoConfigDescription, enabled);
        ViewHelper.setViewEnabled(autoConfigCheckBox, enabled);
        suppressChanges = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_vpn, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        title = view.findViewById(R.id.settings_vpn_title);
        autoConfigDescription = view.findViewById(R.id.settings_vpn_auto_config_description);
        autoConfigCheckBox = view.findViewById(R.id.settings_vpn_auto_config_checkbox);
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_vpn_auto_config_layout), autoConfigCheckBox);

        title.setText(JniAdExt.translate("ad.cfg.vpn.title"));
        autoConfigDescription.setText(JniAdExt.translate("ad.menu.vpn_auto_config"));

        autoConfigCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressChanges) return;
                JniAdExt.setConfigBool(SettingKey.KEY_VPN_AUTO_CONFIG, isChecked);
            }
        });
        refreshSettings();
    }

    /**
     * Refreshes on resume, so changes made elsewhere while the page was away are shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshSettings();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        title = null;
        autoConfigDescription = null;
        autoConfigCheckBox = null;
    }
}

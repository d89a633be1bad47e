package com.nortetra.anydeskandroid.gui.fragment;

import com.nortetra.anydeskandroif.R;

import app.input.SettingKey;

/**
 * VPN settings page: the default for the automatic configuration of the VPN addresses in new
 * sessions, on the one-checkbox page of SettingsFragmentFileTransfer.
 */
public class SettingsFragmentVpn extends SettingsFragmentFileTransfer {
    public SettingsFragmentVpn() {
        super(R.layout.fragment_settings_vpn,
                new int[] {R.id.settings_vpn_title, R.id.settings_vpn_auto_config_description,
                        R.id.settings_vpn_auto_config_checkbox, R.id.settings_vpn_auto_config_layout},
                SettingKey.KEY_VPN_AUTO_CONFIG, "ad.cfg.vpn.title", "ad.menu.vpn_auto_config");
    }
}

package com.nortetra.anydeskandroid.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.input.SettingsFlags;

import app.modes.SessionSetting;

/**
 * VPN settings page of the running session with one row: the automatic configuration of the VPN
 * addresses. The checkbox writes the session flag at once.
 */
public class ConnectionSettingsFragmentVpn extends Fragment implements JniAdExt.FragmentLifecycleListener {

    private TextView autoConfigDescription;
    private CheckBox autoConfigCheckBox;

    /**
     * The text shows supported and allowed state; the checkbox shows only the enabled bit.
     */
    private void updateAutoConfigView() {
        SettingsFlags flags = new SettingsFlags(JniAdExt.getSessionSettingInt(SessionSetting.VPN_AUTO_CONFIG));

        ViewHelper.setTextWithTransform(autoConfigDescription, JniAdExt.translate("ad.menu.vpn_auto_config"), flags.isSupported(), flags.isSupported() && flags.isAllowed());
        ViewHelper.setCheckedState(autoConfigCheckBox, flags.isEnabled());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        JniAdExt.removeFragmentLifecycleListener(this);
        autoConfigDescription = null;
        autoConfigCheckBox = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection_settings_vpn, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        autoConfigDescription = view.findViewById(R.id.connection_settings_vpn_auto_config_description);
        autoConfigCheckBox = view.findViewById(R.id.connection_settings_vpn_auto_config_checkbox);
        ViewHelper.forwardFocus(view.findViewById(R.id.connection_settings_vpn_auto_config_layout), autoConfigCheckBox);

        // State is applied before the listener is attached, so loading it writes nothing back.
        updateAutoConfigView();

        autoConfigCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingsFlags flags = new SettingsFlags();
                flags.setEnabled(isChecked);
                JniAdExt.setSessionSettingInt(SessionSetting.VPN_AUTO_CONFIG, flags.getFlags());
            }
        });

        JniAdExt.addFragmentLifecycleListener(this);
    }

    @Override
    public void onSessionStateChanged(boolean isSessionStarted) {
        if (isSessionStarted) {
            NavHelper.navigateToDestination(getActivity(), R.id.mainFragment);
        }
    }
}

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
 * Video settings page of the running session: showing the remote cursor and following it. Each
 * checkbox writes its session flag at once.
 */
public class ConnectionSettingsFragmentVideo extends Fragment implements JniAdExt.FragmentLifecycleListener {

    private TextView showCursorDescription;
    private CheckBox showCursorCheckBox;

    private TextView followCursorDescription;
    private CheckBox followCursorCheckBox;

    /**
     * The text shows supported and allowed state; the checkbox shows only the enabled bit.
     */
    private void updateFlagView(SessionSetting setting, String text, TextView description, CheckBox checkBox) {
        SettingsFlags flags = new SettingsFlags(JniAdExt.getSessionSettingInt(setting));

        ViewHelper.setTextWithTransform(description, text, flags.isSupported(), flags.isSupported() && flags.isAllowed());
        ViewHelper.setCheckedState(checkBox, flags.isEnabled());
    }

    private void bindFlag(final SessionSetting setting, CheckBox checkBox) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingsFlags flags = new SettingsFlags();
                flags.setEnabled(isChecked);
                JniAdExt.setSessionSettingInt(setting, flags.getFlags());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        JniAdExt.removeFragmentLifecycleListener(this);
        showCursorDescription = null;
        showCursorCheckBox = null;
        followCursorDescription = null;
        followCursorCheckBox = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection_settings_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showCursorDescription = view.findViewById(R.id.connection_settings_video_show_remote_cursor_description);
        showCursorCheckBox = view.findViewById(R.id.connection_settings_video_show_remote_cursor_checkbox);
        ViewHelper.forwardFocus(view.findViewById(R.id.connection_settings_video_show_remote_cursor_layout), showCursorCheckBox);

        followCursorDescription = view.findViewById(R.id.connection_settings_video_follow_remote_cursor_description);
        followCursorCheckBox = view.findViewById(R.id.connection_settings_video_follow_remote_cursor_checkbox);
        ViewHelper.forwardFocus(view.findViewById(R.id.connection_settings_video_follow_remote_cursor_layout), followCursorCheckBox);

        // State is applied before the listeners are attached, so loading it writes nothing back.
        updateFlagView(SessionSetting.SHOW_REMOTE_CURSOR, JniAdExt.translate("ad.menu.show_remote_cursor"), showCursorDescription, showCursorCheckBox);
        updateFlagView(SessionSetting.FOLLOW_REMOTE_CURSOR, JniAdExt.translate("ad.menu.follow_remote_cursor"), followCursorDescription, followCursorCheckBox);

        bindFlag(SessionSetting.SHOW_REMOTE_CURSOR, showCursorCheckBox);
        bindFlag(SessionSetting.FOLLOW_REMOTE_CURSOR, followCursorCheckBox);

        JniAdExt.addFragmentLifecycleListener(this);
    }

    @Override
    public void onSessionStateChanged(boolean isSessionStarted) {
        if (isSessionStarted) {
            NavHelper.navigateToDestination(getActivity(), R.id.mainFragment);
        }
    }
}

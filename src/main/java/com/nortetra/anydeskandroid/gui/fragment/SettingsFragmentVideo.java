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
 * Video settings page: the defaults for showing and following the remote cursor in new sessions.
 * Each checkbox writes its setting at once; a locked setting is shown but disabled.
 */
public class SettingsFragmentVideo extends Fragment {
    private TextView cursorTitle;
    private TextView showCursorDescription;
    private CheckBox showCursorCheckBox;
    private TextView followCursorDescription;
    private CheckBox followCursorCheckBox;
    // blocks the listeners while the stored values are shown
    private boolean suppressChanges = false;

    private void bindSetting(final SettingKey key, CheckBox checkBox) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressChanges) return;
                JniAdExt.setConfigBool(key, isChecked);
            }
        });
    }

    private void updateSetting(SettingKey key, TextView description, CheckBox checkBox) {
        ViewHelper.setCheckedState(checkBox, JniAdExt.getConfigBool(key));
        boolean enabled = !JniAdExt.isConfigOverridden(key);
        ViewHelper.setViewEnabled(description, enabled);
        ViewHelper.setViewEnabled(checkBox, enabled);
    }

    private void refreshVideoSettings() {
        suppressChanges = true;
        updateSetting(SettingKey.KEY_VIDEO_SHOW_REMOTE_CURSOR, showCursorDescription, showCursorCheckBox);
        updateSetting(SettingKey.KEY_VIDEO_FOLLOW_REMOTE_CURSOR, followCursorDescription, followCursorCheckBox);
        suppressChanges = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cursorTitle = view.findViewById(R.id.settings_video_title_cursor);
        showCursorDescription = view.findViewById(R.id.settings_video_show_remote_cursor_description);
        showCursorCheckBox = view.findViewById(R.id.settings_video_show_remote_cursor_checkbox);
        followCursorDescription = view.findViewById(R.id.settings_video_follow_remote_cursor_description);
        followCursorCheckBox = view.findViewById(R.id.settings_video_follow_remote_cursor_checkbox);

        ViewHelper.forwardFocus(view.findViewById(R.id.settings_video_show_remote_cursor_layout), showCursorCheckBox);
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_video_follow_remote_cursor_layout), followCursorCheckBox);

        cursorTitle.setText(JniAdExt.translate("ad.cfg.video.cursor"));
        showCursorDescription.setText(JniAdExt.translate("ad.menu.show_remote_cursor"));
        followCursorDescription.setText(JniAdExt.translate("ad.menu.follow_remote_cursor"));

        bindSetting(SettingKey.KEY_VIDEO_SHOW_REMOTE_CURSOR, showCursorCheckBox);
        bindSetting(SettingKey.KEY_VIDEO_FOLLOW_REMOTE_CURSOR, followCursorCheckBox);
        refreshVideoSettings();
    }

    /**
     * Refreshes on resume, so changes made elsewhere while the page was away are shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshVideoSettings();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cursorTitle = null;
        showCursorDescription = null;
        showCursorCheckBox = null;
        followCursorDescription = null;
        followCursorCheckBox = null;
    }
}

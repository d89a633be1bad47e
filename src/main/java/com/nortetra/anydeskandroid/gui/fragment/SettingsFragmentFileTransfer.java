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
 * File transfer settings page: whether the file lists show the parent folder entry. The checkbox
 * writes the setting at once; a locked setting is shown but disabled.
 */
public class SettingsFragmentFileTransfer extends Fragment {
    private TextView title;
    private TextView parentFolderDescription;
    private CheckBox parentFolderCheckBox;
    // blocks the listener while the stored value is shown
    private boolean suppressChanges = false;

    private void refreshSettings() {
        suppressChanges = true;
        ViewHelper.setCheckedState(parentFolderCheckBox, JniAdExt.getConfigBool(SettingKey.KEY_FILES_ENABLE_PARENT_FOLDER));
        boolean enabled = !JniAdExt.isConfigOverridden(SettingKey.KEY_FILES_ENABLE_PARENT_FOLDER);
        ViewHelper.setViewEnabled(parentFolderDescription, enabled);
        ViewHelper.setViewEnabled(parentFolderCheckBox, enabled);
        suppressChanges = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_filetransfer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        title = view.findViewById(R.id.settings_ft_title);
        parentFolderDescription = view.findViewById(R.id.settings_ft_parent_folder_description);
        parentFolderCheckBox = view.findViewById(R.id.settings_ft_parent_folder_checkbox);
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_ft_parent_folder_layout), parentFolderCheckBox);

        title.setText(JniAdExt.translate("ad.cfg.ft.title"));
        parentFolderDescription.setText(JniAdExt.translate("ad.cfg.ft.enable_parent_folder"));

        parentFolderCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressChanges) return;
                JniAdExt.setConfigBool(SettingKey.KEY_FILES_ENABLE_PARENT_FOLDER, isChecked);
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
        parentFolderDescription = null;
        parentFolderCheckBox = null;
    }
}

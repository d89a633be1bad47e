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
 * writes the setting at once; a locked setting is shown but disabled. SettingsFragmentVpn is the
 * same one-checkbox page with its own layout, texts and setting.
 */
public class SettingsFragmentFileTransfer extends Fragment {
    private final int layout;
    private final int[] ids; // title, description, checkbox, row
    private final SettingKey key;
    private final String[] texts; // title, description
    private TextView title;
    private TextView parentFolderDescription;
    private CheckBox parentFolderCheckBox;
    // blocks the listener while the stored value is shown
    private boolean suppressChanges = false;

    public SettingsFragmentFileTransfer() {
        this(R.layout.fragment_settings_filetransfer,
                new int[] {R.id.settings_ft_title, R.id.settings_ft_parent_folder_description,
                        R.id.settings_ft_parent_folder_checkbox, R.id.settings_ft_parent_folder_layout},
                SettingKey.KEY_FILES_ENABLE_PARENT_FOLDER, "ad.cfg.ft.title", "ad.cfg.ft.enable_parent_folder");
    }

    protected SettingsFragmentFileTransfer(int layout, int[] ids, SettingKey key, String... texts) {
        this.layout = layout;
        this.ids = ids;
        this.key = key;
        this.texts = texts;
    }

    private void refreshSettings() {
        suppressChanges = true;
        ViewHelper.setCheckedState(parentFolderCheckBox, JniAdExt.getConfigBool(key));
        boolean enabled = !JniAdExt.isConfigOverridden(key);
        ViewHelper.setViewEnabled(parentFolderDescription, enabled);
        ViewHelper.setViewEnabled(parentFolderCheckBox, enabled);
        suppressChanges = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        title = view.findViewById(ids[0]);
        parentFolderDescription = view.findViewById(ids[1]);
        parentFolderCheckBox = view.findViewById(ids[2]);
        ViewHelper.forwardFocus(view.findViewById(ids[3]), parentFolderCheckBox);

        title.setText(JniAdExt.translate(texts[0]));
        parentFolderDescription.setText(JniAdExt.translate(texts[1]));

        parentFolderCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressChanges) return;
                JniAdExt.setConfigBool(key, isChecked);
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

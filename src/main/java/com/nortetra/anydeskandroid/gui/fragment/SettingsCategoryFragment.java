/*
 * Builds the list of settings categories, adding each one only when its native settings and
 * feature flags are enabled, and shows it as a single-choice list. Clicking a category goes
 * through selectItem, which has NavHelper open the matching destination and records the list's
 * checked position. That position is saved in the bundle and read back in onViewCreated.
 * onViewStateRestored runs after that, looks up the activity's settingsDetails container and, only
 * if it exists, selects the saved position again so the details pane is filled on restore.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.anydeskandroid.gui.element.FileDragHandler;
import com.nortetra.anydeskandroid.gui.element.SettingsCategoryItem;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import java.util.ArrayList;

import app.input.SettingKey;

/**
 * Fragment that hosts the settings.
 * The left settings tree is shown including
 * that detailed settings are shown depending
 * on the selection.
 */
public class SettingsCategoryFragment extends ListFragment
{
    private View detailsView;
    private final Logging log = new Logging("SettingsCategoryFragment");
    /**
     * Defaults to 0, so a layout with a details pane opens the first category listed when no saved
     * position exists.
     */
    private int selectedPosition = 0;
    private FileDragHandler categoryAdapter;

    /**
     * navigates to the destination.
     *
     * @param listView list view of the settings categories
     * @param position position of the clicked category
     */
    private void selectItem(ListView listView, int position)
    {
        NavHelper.navigateToFragment(
                this,
                listView,
                position,
                detailsView,
                log
        );
        // Stores the list's checked item rather than the position argument; this value is what
        // gets saved and restored.
        selectedPosition = listView.getCheckedItemPosition();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
	    // Both are rebuilt for each view: the adapter in onViewCreated and the details view in
	    // onViewStateRestored.
	    categoryAdapter = null;
	    detailsView = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putInt("skey_selection", selectedPosition);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        // Without an activity neither the adapter nor the list is set up, so the list stays empty.
        if (activity == null)
        {
            return;
        }

        categoryAdapter = new FileDragHandler(activity);

	    ArrayList<SettingsCategoryItem> items = new ArrayList<>();

        // General settings need both incoming access and the interface configuration enabled.
        if (JniAdExt.isSettingEnabled(SettingKey.KEY_FEATURE_ACCEPT) &&
                JniAdExt.isSettingEnabled(SettingKey.KEY_CFG_ENABLE_INTERFACE))
        {
	        items.add(new SettingsCategoryItem(
			        "s_general",
			        R.drawable.ic_nav_settings_general,
			        JniAdExt.translate("ad.cfg.connection.general"),
			        SettingsFragmentGeneral.class,
			        R.id.settingsFragmentGeneralWrapper
	        ));
        }

        if (JniAdExt.isSettingEnabled(SettingKey.KEY_CFG_ENABLE_SECURITY))
        {
	        items.add(new SettingsCategoryItem(
			        "s_security",
			        R.drawable.ic_nav_settings_security,
			        JniAdExt.translate("ad.cfg.sec.title"),
			        SettingsFragmentSecurity.class,
			        R.id.settingsFragmentSecurityWrapper
	        ));
        }

        if (JniAdExt.isSettingEnabled(SettingKey.KEY_CFG_ENABLE_PRIVACY))
        {
	        items.add(new SettingsCategoryItem(
			        "s_privacy",
			        R.drawable.ic_nav_settings_privacy,
			        JniAdExt.translate("ad.cfg.priv.title"),
			        SettingsFragmentPrivacy.class,
			        R.id.settingsFragmentPrivacyWrapper
	        ));
        }

        // Input and video are offered only when outgoing connections are enabled, each behind its
        // own configuration flag.
        if (JniAdExt.isSettingEnabled(SettingKey.KEY_FEATURE_CONNECT))
        {
            if (JniAdExt.isSettingEnabled(SettingKey.KEY_CFG_ENABLE_INPUT))
            {
	            items.add(new SettingsCategoryItem(
			            "s_input",
			            R.drawable.ic_nav_settings_input,
			            JniAdExt.translate("ad.cfg.input.title"),
			            SettingsFragmentInput.class,
			            R.id.settingsFragmentInputWrapper
	            ));
            }

            if (JniAdExt.isSettingEnabled(SettingKey.KEY_CFG_ENABLE_VIDEO))
            {
	            items.add(new SettingsCategoryItem(
			            "s_video",
			            R.drawable.ic_nav_settings_monitor,
			            JniAdExt.translate("ad.cfg.video.title"),
			            SettingsFragmentVideo.class,
			            R.id.settingsFragmentVideoWrapper
	            ));
            }
        }

        // Audio is listed when either incoming access with login enabled or outgoing connections
        // are on, and the audio configuration is enabled.
        if (((JniAdExt.isSettingEnabled(SettingKey.KEY_FEATURE_ACCEPT) && JniAdExt.isSettingEnabled(SettingKey.KEY_LOGIN_ENABLED))
                || JniAdExt.isSettingEnabled(SettingKey.KEY_FEATURE_CONNECT))
                && JniAdExt.isSettingEnabled(SettingKey.KEY_CFG_ENABLE_AUDIO))
        {
	        items.add(new SettingsCategoryItem(
			        "s_audio",
			        R.drawable.ic_nav_settings_audio,
			        JniAdExt.translate("ad.cfg.audio.title"),
			        SettingsFragmentAudio.class,
			        R.id.settingsFragmentAudioWrapper
	        ));
        }

        if (JniAdExt.isSettingEnabled(SettingKey.KEY_FEATURE_VPN) && JniAdExt.isSettingEnabled(SettingKey.KEY_CFG_ENABLE_VPN))
        {
	        items.add(new SettingsCategoryItem(
			        "s_vpn",
			        R.drawable.ic_nav_settings_vpn,
			        JniAdExt.translate("ad.cfg.vpn.title"),
			        SettingsFragmentVpn.class,
			        R.id.settingsFragmentVpnWrapper
	        ));
        }

        if (JniAdExt.isSettingEnabled(SettingKey.KEY_CFG_ENABLE_CONNECTION))
        {
	        items.add(new SettingsCategoryItem(
			        "s_conn",
			        R.drawable.ic_nav_settings_connection,
			        JniAdExt.translate("ad.cfg.connection.title"),
			        SettingsFragmentConnection.class,
			        R.id.settingsFragmentConnectionWrapper
	        ));
        }

        // File transfer needs the file-manager feature, outgoing connections and its own
        // configuration flag.
        if (JniAdExt.isSettingEnabled(SettingKey.KEY_FEATURE_FILEMANAGER)
                && JniAdExt.isSettingEnabled(SettingKey.KEY_FEATURE_CONNECT)
                && JniAdExt.isSettingEnabled(SettingKey.KEY_CFG_ENABLE_FILETRANSFER))
        {
	        items.add(new SettingsCategoryItem(
			        "s_ft",
			        R.drawable.ic_nav_settings_filetransfer,
			        JniAdExt.translate("ad.cfg.ft.title"),
			        SettingsFragmentFileTransfer.class,
			        R.id.settingsFragmentFileTransferWrapper
	        ));
        }

        // Recording needs its configuration and feature flags, plus either outgoing connections or
        // incoming access with login enabled.
        if (JniAdExt.isSettingEnabled(SettingKey.KEY_CFG_ENABLE_RECORDING)
                && JniAdExt.isSettingEnabled(SettingKey.KEY_FEATURE_SESSION_RECORDING)
                && (JniAdExt.isSettingEnabled(SettingKey.KEY_FEATURE_CONNECT)
                || (JniAdExt.isSettingEnabled(SettingKey.KEY_FEATURE_ACCEPT)
                   && JniAdExt.isSettingEnabled(SettingKey.KEY_LOGIN_ENABLED))))
        {
	        items.add(new SettingsCategoryItem(
			        "s_rec",
			        R.drawable.ic_nav_settings_recording,
			        JniAdExt.translate("ad.cfg.recording.title"),
			        SettingsFragmentRecording.class,
			        R.id.settingsFragmentRecordingWrapper
	        ));
        }

	    categoryAdapter.setItems(items);

        setListAdapter(categoryAdapter);
        // Single choice lets getCheckedItemPosition in selectItem report the clicked category.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setDivider(null);

        if (savedInstanceState != null)
        {
            // Restored here because onViewStateRestored runs after onViewCreated and selects this
            // position.
            selectedPosition = savedInstanceState.getInt("skey_selection", 0);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity == null)
        {
            return;
        }

        detailsView = activity.findViewById(R.id.settingsDetails);
        // A null result means a single-pane layout, where no category is selected automatically.
        if (detailsView == null)
        {
            // no settings details layout
            return;
        }

        selectItem(getListView(), selectedPosition);
    }

    @Override
    public void onListItemClick(@NonNull ListView listView, @NonNull View view, int position, long id)
    {
        selectItem(listView, position);
    }
}

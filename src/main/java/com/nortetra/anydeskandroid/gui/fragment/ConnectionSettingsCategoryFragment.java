/*
 * Lists the connection-settings categories in a single-choice list and opens the matching settings
 * page for the picked row through NavHelper. The list always holds input, video, audio and
 * security, and VPN is added as a fifth entry only when that feature is enabled. The picked
 * position is saved across recreation and, when the activity has a details pane, applied again
 * once the view state is restored. A successful session end navigates back to the main fragment.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.anydeskandroid.gui.element.FileDragHandler;
import com.nortetra.anydeskandroid.gui.element.SettingsCategoryItem;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import java.util.ArrayList;

import app.input.SettingKey;

public class ConnectionSettingsCategoryFragment extends ListFragment implements JniAdExt.FragmentLifecycleListener {
    private FileDragHandler categoryAdapter;
    /**
     * Passed to NavHelper.navigateToFragment on every selection.
     */
    private final Logging logger = new Logging("ConnectionSettingsCategoryFragment");
    private View detailsView;
    /**
     * Index into the category list, where the default 0 selects input. It is restored from the
     * saved bundle in onViewCreated and taken from the list's checked position after each
     * navigation.
     */
    private int selectedPosition = 0;

    @Override
    public void onSessionEnded(boolean success) {
        if (success) {
            NavHelper.navigateToDestination(getActivity(), R.id.mainFragment);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        updateSelection(l, position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated so a destroyed view gets no lifecycle callbacks.
        JniAdExt.removeFragmentLifecycleListener(this);

        categoryAdapter = null;
        detailsView = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the selection so it survives recreation; onViewCreated reads it back with 0 as the default.
        outState.putInt("skey_selection", selectedPosition);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        JniAdExt.addFragmentLifecycleListener(this);

        categoryAdapter = new FileDragHandler(getActivity());

        ArrayList<SettingsCategoryItem> categories = new ArrayList<>();
        // Each item pairs an icon and a translated title with the fragment class to show and a
        // navigation id.
        categories.add(new SettingsCategoryItem("ss_input", R.drawable.ic_nav_settings_input, JniAdExt.translate("ad.cfg.input.title"), ConnectionSettingsFragmentInput.class, R.id.connectionSettingsFragmentInputWrapper));
        categories.add(new SettingsCategoryItem("ss_video", R.drawable.ic_nav_settings_monitor, JniAdExt.translate("ad.cfg.video.title"), ConnectionSettingsFragmentVideo.class, R.id.connectionSettingsFragmentVideoWrapper));
        categories.add(new SettingsCategoryItem("ss_audio", R.drawable.ic_nav_settings_audio, JniAdExt.translate("ad.cfg.audio.title"), ConnectionSettingsFragmentAudio.class, R.id.connectionSettingsFragmentAudioWrapper));
        categories.add(new SettingsCategoryItem("ss_security", R.drawable.ic_nav_settings_security, JniAdExt.translate("ad.cfg.sec.title"), ConnectionSettingsFragmentSecurity.class, R.id.connectionSettingsFragmentSecurityWrapper));

        // With the feature on, the list has five items; otherwise it has four. A saved position of
        // 4 can only refer to VPN.
        final boolean isVpnEnabled = JniAdExt.isFeatureEnabled(SettingKey.KEY_FEATURE_VPN);
        if (isVpnEnabled) {
            categories.add(new SettingsCategoryItem("ss_vpn", R.drawable.ic_nav_settings_vpn, JniAdExt.translate("ad.cfg.vpn.title"), ConnectionSettingsFragmentVpn.class, R.id.connectionSettingsFragmentVpnWrapper));
        }

        categoryAdapter.setItems(categories);
        setListAdapter(categoryAdapter);

        // Single choice lets getCheckedItemPosition report the picked row in updateSelection.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setDivider(null);

        // The saved position is read here but applied in onViewStateRestored, once the list view
        // state is back.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("skey_selection", 0);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The details view belongs to the activity layout; when it is absent, no category is
        // opened automatically, though clicks still navigate.
        detailsView = requireActivity().findViewById(R.id.connectionSettingsDetails);
        if (detailsView != null) {
            updateSelection(getListView(), selectedPosition);
        }
    }

    /**
     * Stores the list's checked position rather than the requested one, so the saved value matches
     * what the list shows.
     */
    private void updateSelection(@NonNull ListView l, int position) {
        NavHelper.navigateToFragment(this, l, position, detailsView, logger);
        selectedPosition = l.getCheckedItemPosition();
    }
}

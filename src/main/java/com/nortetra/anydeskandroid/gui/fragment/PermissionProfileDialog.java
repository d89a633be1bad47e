/*
 * Shows a dialog listing the permission profiles read from JniAdExt, narrowed by the text in its
 * input field, from which a profile can be opened, renamed, removed or created. onCreate loads the
 * profiles into the profiles list and copies them into profileStore, whose items feed the
 * RecyclerView adapter built later in onCreateDialog. Typing changes profileStore's filter.
 * Pressing Enter opens the first shown profile or, when nothing matches, starts creating one with
 * the typed text. Opening and naming go through DialogHelper child dialogs. Native changes arrive
 * through onPermissionProfilesChanged, which reloads the list on the main thread until onDestroy
 * unregisters the listener and clears the fields.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.input.SettingKey;
import app.dialog.BaseDialogFragment;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.DialogHelper;
import com.nortetra.anydeskandroid.PermissionProfile;
import com.nortetra.anydeskandroid.PlatformSupport;
import com.nortetra.anydeskandroid.FilterableList;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroid.gui.element.PermissionProfileListAdapter;
import com.nortetra.anydeskandroid.gui.element.SpeechInputHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import java.util.ArrayList;
import java.util.Collections;

public class PermissionProfileDialog extends BaseDialogFragment implements JniAdExt.SettingChangeListener, PermissionProfileDialogFragment.OnProfileNameListener
{

	/**
	 * Implemented by the parent fragment, which onCreate casts to this type. It is asked to create
	 * a profile when creation is allowed but the native layer reports that no custom profile can
	 * be added.
	 */
	public interface Host
	{
		void requestCreate();
	}

	private Host callback;
	private DialogHelper client;

	private AdEditText inputView;
	private View addButton;

	/**
	 * Full, unfiltered profile list from the last reload, and the source profileStore is refilled
	 * from. It is null after onDestroy, and the change callback checks for that before reloading.
	 */
	private ArrayList<PermissionProfile> profiles;
	private PermissionProfileListAdapter profileAdapter;
	/**
	 * Filtered copy of profiles. Its item list is handed to the adapter in onCreateDialog, and
	 * each change to it notifies that adapter.
	 */
	private final FilterableList<PermissionProfile> profileStore = new FilterableList<PermissionProfile>() {
		@Override
		public void onItemsChanged()
		{
			// Items can change before onCreateDialog has built the adapter, so the redraw is skipped until
			// then.
			if (profileAdapter == null)
				return;
			profileAdapter.notifyDataSetChanged();
		}
		@Override
		public void onFilterReset()
		{
			// Runs after every reload. It rebuilds the shown items from the full list through
			// addFiltered and then redraws, so the visible rows follow the latest native data.
			clear();
			addFiltered(profiles);
			onItemsChanged();
		}
	};

	private final PermissionProfileListAdapter.ItemListener adapterListener = new PermissionProfileListAdapter.ItemListener() {

		@Override
		public void onProfileLongClick(View view, PermissionProfile entry)
		{
			// Profiles that allow neither renaming nor removal ignore long clicks, so the menu
			// never opens with both items hidden.
			if (entry.renamable || entry.removable)
				showProfileMenu(view, entry);
		}

		@Override
		public void onProfileClick(PermissionProfile entry)
		{
			selectProfile(entry);
		}
	};

	private final AdEditText.TextListener inputListener = new AdEditText.TextListener() {

		@Override
		public void onTextChanged(String text)
		{
			// Each edit updates the filter, which changes the rows the adapter shows.
			profileStore.setFilter(text);
		}

		@Override
		public boolean onSubmit(String text)
		{
			ArrayList<PermissionProfile> entries = profileStore.getItems();
			// Enter opens the first row still shown. If the filter leaves no rows, it falls
			// through to creation with the typed text as the proposed name. For example, typing a
			// name that matches no profile and pressing Enter opens the name dialog preset with
			// that text. The key press is consumed in both cases.
			if (!entries.isEmpty()) {
				PermissionProfile entry = entries.get(0);
				if (entry != null) {
					selectProfile(entry);
				}
				return true;
			}
			requestCreateProfile();
			return true;
		}
	};

	/**
	 * Opens the edit dialog for the profile's id. Once onDestroy has cleared client, it does
	 * nothing.
	 */
	private void selectProfile(PermissionProfile entry)
	{
		if (client == null)
			return;
		client.showPermissionProfileEditDialog(entry.id);
	}

	/**
	 * A null first argument is what onProfileNameEntered reads as a request to create a new
	 * profile. The current input text, or an empty string if the field returns null, becomes the
	 * preset value.
	 */
	private void createProfileFromInput()
	{
		if (inputView == null)
			return;

		String text = inputView.getText();
		if (text == null)
			text = "";

		if(client == null)
			return;

		client.showPermissionProfileRenameDialog(null, text);
	}

	/**
	 * Nothing happens when the config forbids creation. If the native side allows another custom
	 * profile, the name dialog opens here; otherwise the parent Host handles the request.
	 */
	private void requestCreateProfile()
	{
		if (!JniAdExt.getConfigBool(SettingKey.KEY_PERM_PROFILES_CAN_CREATE))
			return;

		if (JniAdExt.canAddCustomProfile())
			createProfileFromInput();
		else if (callback != null)
			callback.requestCreate();
	}

	/**
	 * Replaces the full list with the native profiles, leaving it empty when the call returns
	 * null, then resets the filter so the shown rows are rebuilt. It needs profiles to be
	 * non-null, which is why the change callback checks it first.
	 */
	private void reloadProfiles()
	{
		PermissionProfile[] entries = JniAdExt.getPermissionProfiles();
		profiles.clear();
		if (entries != null)
			Collections.addAll(profiles, entries);
		profileStore.onFilterReset();
	}

	private void removeProfile(PermissionProfile entry)
	{
		// The lists are not changed here. They are refreshed only by reloadProfiles, which
		// onPermissionProfilesChanged runs.
		JniAdExt.deletePermissionProfile(entry.id);
	}

	private void renameProfile(PermissionProfile entry)
	{
		if (client == null)
			return;

		// A non-null first argument makes onProfileNameEntered rename rather than create. The id
		// also serves as the preset text.
		client.showPermissionProfileRenameDialog(entry.id, entry.id);
	}

	private void showProfileMenu(View view, final PermissionProfile entry)
	{
		// One menu holds both actions. Each item is shown only when the profile allows it, and its
		// title comes from the native string table.
		PopupMenu popupMenu = new PopupMenu(requireContext(), view);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item)
			{

				int itemId = item.getItemId();
				if (itemId == R.id.permission_profile_action_rename) {
					renameProfile(entry);
					return true;
				}
				if (itemId == R.id.permission_profile_action_remove) {
					removeProfile(entry);
					return true;
				}

				return false;
			}
		});
		popupMenu.inflate(R.menu.menu_permission_profile_item);

		MenuItem menuItem = popupMenu.getMenu().findItem(R.id.permission_profile_action_rename);
		menuItem.setTitle(JniAdExt.getStringResource("ad.cfg.sec.perm.profile.rename.button"));
		menuItem.setVisible(entry.renamable);

		menuItem = popupMenu.getMenu().findItem(R.id.permission_profile_action_remove);
		menuItem.setTitle(JniAdExt.getStringResource("ad.cfg.sec.perm.profile.remove.button"));
		menuItem.setVisible(entry.removable);

		// MenuItem.setContentDescription exists only from API 26, hence the version check before
		// fixed descriptions are set on both items.
		if (PlatformSupport.isRestricted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			popupMenu.getMenu().findItem(R.id.permission_profile_action_rename)
					.setContentDescription("permission_profile_action_rename");
			popupMenu.getMenu().findItem(R.id.permission_profile_action_remove)
					.setContentDescription("permission_profile_action_remove");
		}

		popupMenu.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Throws unless there is a parent fragment and it implements Host.
		callback = (Host)requireParentFragment();

		client = new DialogHelper(getChildFragmentManager());

		profiles = new ArrayList<PermissionProfile>();
		// Runs before any view exists. profileStore skips the redraw while profileAdapter is still
		// null.
		reloadProfiles();

		// Registered only after the first load, and unregistered in onDestroy so no callback reaches the
		// fields that are nulled there.
		JniAdExt.registerSettingChangeListener(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		JniAdExt.unregisterSettingChangeListener(this);

		if (inputView != null)
			inputView.release();

		if (client != null)
			client.releaseFragmentManager();

		callback = null;
		client = null;

		profiles = null;
		inputView = null;
		addButton = null;
	}

	@Override
	public void onProfileNameEntered(String name, String value)
	{
		// A null name comes from createProfileFromInput and means create a profile named value.
		// Otherwise name identifies the existing profile and value is its new name.
		if (name == null) {
			JniAdExt.createPermissionProfile(value);
		} else {
			JniAdExt.renamePermissionProfile(name, value);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Activity activity = requireActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(JniAdExt.getStringResource("ad.cfg.sec.perm.permission_profiles"));

		View view = activity.getLayoutInflater()
				.inflate(R.layout.fragment_dialog_permission_profile_list, null);

		inputView = view.findViewById(R.id.dialog_permission_profile_input_container);
		addButton = view.findViewById(R.id.dialog_permission_profile_list_new_item_btn);

		RecyclerView list = view.findViewById(R.id.dialog_permission_profile_list_items_view);

		// The adapter receives profileStore's items, which were already filled during onCreate.
		profileAdapter = new PermissionProfileListAdapter(profileStore.getItems());
		profileAdapter.setItemListener(adapterListener);
		list.setAdapter(profileAdapter);
		list.setLayoutManager(new LinearLayoutManager(getContext()));

		SpeechInputHelper.attachSpeechInput(this, inputView);
		// Regex character class of carriage return, line feed, tab, comma, semicolon and colon,
		// passed as the field's filter.
		inputView.setFilter("[\r\n\t,;:]");
		inputView.setTextListener(inputListener);

		TooltipCompat.setTooltipText(addButton, JniAdExt.getStringResource("ad.cfg.sec.perm.profile.add"));
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				requestCreateProfile();
			}
		});
		// The add button is hidden under the same config flag that makes requestCreateProfile
		// return early.
		ViewHelper.setViewVisibility(addButton, JniAdExt.getConfigBool(SettingKey.KEY_PERM_PROFILES_CAN_CREATE) ? View.VISIBLE : View.GONE);

		builder.setView(view);

		// The handler is empty because AlertDialog closes itself when any of its buttons is
		// pressed.
		builder.setPositiveButton(JniAdExt.getStringResource("ad.cfg.close"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});

		Dialog dialog = builder.create();
		// Taps outside the dialog do not close it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static PermissionProfileDialog newInstance()
	{
		return new PermissionProfileDialog();
	}

	@Override
	public void onPermissionProfilesChanged()
	{
		// The reload notifies the adapter, so it is posted to the main thread. It is skipped if
		// onDestroy has already nulled profiles.
		AppUtils.runOnMainThread(new Runnable() {
			@Override
			public void run()
			{
				if (profiles == null)
					return;
				reloadProfiles();
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
}

/*
 * Edits the tag list of one roster item in a dialog with two chip groups: tags assigned to the
 * item and known roster tags not yet assigned. Each side is an ArrayList kept sorted
 * case-insensitively for display and saving, paired with a HashSet that blocks duplicates. Moving
 * a tag changes both structures and resets that side's StringFilterList, whose onItemsChanged
 * rebuilds the chips through refreshChips. The search text filters both sides, and submitting it
 * or pressing the new-item button assigns the typed text as a tag. OK passes the assigned tags to
 * the parent fragment's TagsSaveListener.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.TooltipCompat;

import com.nortetra.anydeskandroid.DialogHelper;
import com.nortetra.anydeskandroid.PlatformSupport;
import com.nortetra.anydeskandroid.StringFilterList;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroid.gui.element.SpeechInputHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import app.dialog.BaseDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class RosterItemTagsDialogFragment extends BaseDialogFragment
{
	/**
	 * newTags must not be null, because the HashSet constructor throws NullPointerException on
	 * null; available tags keep the order returned by getRosterTags until onCreate sorts them.
	 */
	public static RosterItemTagsDialogFragment newInstance(
		long rosterItemId, String rosterItemAddress, ArrayList<String> newTags)
	{
		RosterItemTagsDialogFragment dialogFragment = new RosterItemTagsDialogFragment();

		Bundle args = new Bundle();
		args.putLong("skey_tag_roster_item_id", rosterItemId);
		args.putString("skey_tag_roster_item_addr", rosterItemAddress);
		args.putStringArrayList("skey_tag_roster_item_new_tags", newTags);

		HashSet<String> newTagsSet = new HashSet<>(newTags);

		String[] allTags = JniAdExt.getRosterTags();

		// all known tags that are not assigned yet, without duplicates
		HashSet<String> availableTagSet = new HashSet<>();
		ArrayList<String> availableTags = new ArrayList<>();
		for (String tag : allTags) {
			// Example: roster tags [a, b, a, c] with newTags [b] give available tags [a, c].
			if (!newTagsSet.contains(tag)) {
				if (availableTagSet.add(tag)) {
					availableTags.add(tag);
				}
			}
		}

		args.putStringArrayList("skey_tag_roster_item_available_tags", availableTags);

		dialogFragment.setArguments(args);
		return dialogFragment;
	}

	/**
	 * Created in onCreateDialog on the child fragment manager and released in onDestroy.
	 */
	private DialogHelper helper;

	private TagsSaveListener tagsListener;

	private AdEditText searchInput;
	private ChipGroup newTagsGroup;
	private ChipGroup availableTagsGroup;
	private View newItemButton;

	private long rosterItemId;

	/**
	 * Kept in step with newTagSet: the set answers membership, the list holds the sorted order
	 * that is shown and saved.
	 */
	private ArrayList<String> newTags;

	private HashSet<String> newTagSet;

	/**
	 * Same pairing as newTags, for tags that can still be assigned.
	 */
	private ArrayList<String> availableTags;
	private HashSet<String> availableTagSet;

	private String rosterItemAddress;

	/**
	 * Implemented by the parent fragment and called once, when OK is pressed, with the item id and
	 * the assigned tags in sorted order.
	 */
	public interface TagsSaveListener
	{
		void saveTags(long rosterItemId, String[] newTags);
	}

	private final StringFilterList newTagsSection = new StringFilterList()
	{
		@Override
		public void onFilterReset()
		{
			// Refills the section from the full newTags list through addFiltered, then rebuilds
			// the chips.
			this.clear();
			this.addFiltered(newTags);
			this.onItemsChanged();
		}

		@Override
		public void onItemsChanged()
		{
			refreshChips(/*isNew*/ true);
		}
	};

	private final StringFilterList availableTagsSection = new StringFilterList()
	{
		@Override
		public void onFilterReset()
		{
			this.clear();
			this.addFiltered(availableTags);
			this.onItemsChanged();
		}

		@Override
		public void onItemsChanged()
		{
			refreshChips(/*isNew*/ false);
		}
	};

	private final AdEditText.TextListener searchTextListener = new AdEditText.TextListener()
	{
		@Override
		public void onTextChanged(String s)
		{
			// Both sections use the same search text, so one query narrows both chip groups.
			availableTagsSection.setFilter(s);
			newTagsSection.setFilter(s);
		}

		@Override
		public boolean onSubmit(String s)
		{
			addTagFromInput();
			return true;
		}
	};

	private void removeAvailableTag(String tag)
	{
		// The set acts as the guard: removing a tag that is absent changes nothing and rebuilds no
		// chips.
		if (availableTagSet.remove(tag)) {
			availableTags.remove(tag);
			availableTagsSection.onFilterReset();
		}
	}

	private void addAvailableTag(String tag)
	{
		if (availableTagSet.add(tag)) {
			availableTags.add(tag);
			// Example: adding "beta" to [alpha, Gamma] gives [alpha, beta, Gamma] under
			// case-insensitive order.
			Collections.sort(availableTags, String.CASE_INSENSITIVE_ORDER);
			availableTagsSection.onFilterReset();
		}
	}

	private void removeNewTag(String tag)
	{
		if (newTagSet.remove(tag)) {
			newTags.remove(tag);
			newTagsSection.onFilterReset();
		}
	}

	private void addNewTag(String tag)
	{
		if (newTagSet.add(tag)) {
			newTags.add(tag);
			Collections.sort(newTags, String.CASE_INSENSITIVE_ORDER);
			newTagsSection.onFilterReset();
		}
	}

	/**
	 * A removed tag becomes available even if it was typed in and never came from the roster list.
	 */
	private void moveTagToAvailable(String tag)
	{
		removeNewTag(tag);
		addAvailableTag(tag);
	}

	private void moveTagToNew(String tag)
	{
		// The tag is added before it is removed from the available side; typed text that is not an
		// available tag is simply added, and a tag already assigned leaves newTags unchanged.
		addNewTag(tag);
		removeAvailableTag(tag);
	}

	private void addTagFromInput()
	{
		if (searchInput == null) {
			return;
		}

		String text = searchInput.getText();
		if (text == null) {
			return;
		}
		// Only null and empty text are rejected; the text is used as typed, without trimming.
		if (text.isEmpty()) {
			return;
		}

		moveTagToNew(text);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The parent fragment must implement TagsSaveListener, or the cast throws
		// ClassCastException.
		tagsListener = (TagsSaveListener) requireParentFragment();

		Bundle args = resolveArgs(savedInstanceState);
		rosterItemId = args.getLong("skey_tag_roster_item_id");
		rosterItemAddress = args.getString("skey_tag_roster_item_addr");
		newTags = args.getStringArrayList("skey_tag_roster_item_new_tags");
		if (newTags == null) {
			newTags = new ArrayList<>();
		}
		availableTags = args.getStringArrayList("skey_tag_roster_item_available_tags");
		if (availableTags == null) {
			availableTags = new ArrayList<>();
		}

		// The sets are built after the null defaults so both always exist; the lists are sorted in
		// place, including lists restored from saved state.
		newTagSet = new HashSet<>(newTags);
		availableTagSet = new HashSet<>(availableTags);

		Collections.sort(newTags, String.CASE_INSENSITIVE_ORDER);
		Collections.sort(availableTags, String.CASE_INSENSITIVE_ORDER);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (helper != null) {
			helper.releaseFragmentManager();
			helper = null;
		}

		searchInput.release();
		newItemButton.setOnClickListener(null);

		newTagsGroup = null;
		availableTagsGroup = null;
		searchInput = null;
		newItemButton = null;
		tagsListener = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putLong("skey_tag_roster_item_id", rosterItemId);
		outState.putString("skey_tag_roster_item_addr", rosterItemAddress);
		// The current edits are saved under the same keys as newInstance, so a recreated dialog
		// resumes them through resolveArgs.
		outState.putStringArrayList("skey_tag_roster_item_new_tags", newTags);
		outState.putStringArrayList("skey_tag_roster_item_available_tags", availableTags);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The chip groups already exist here because the dialog is created before onStart, so both
		// sections show their chips.
		availableTagsSection.onFilterReset();
		newTagsSection.onFilterReset();
	}

	/**
	 * Long-press alternative to tapping an available chip, with one menu item that assigns the
	 * tag.
	 */
	public void showAvailableTagMenu(View view, String tag)
	{
		PopupMenu popupMenu = new PopupMenu(requireContext(), view);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				int id = item.getItemId();
				if (id == R.id.menu_abook_roster_item_tag_add) {
					moveTagToNew(tag);
					return true;
				}
				return false;
			}
		});

		popupMenu.inflate(R.menu.menu_abook_item_tag_available);

		popupMenu.getMenu().findItem(R.id.menu_abook_roster_item_tag_add).setTitle(
				JniAdExt.getLocalizedString("ad.abook.tag.menu.add"));

		// Content descriptions are set only in UI test mode; MenuItem.setContentDescription exists
		// from API 26 (O) on.
		if (PlatformSupport.isUiTestMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			popupMenu.getMenu().findItem(R.id.menu_abook_roster_item_tag_add)
					.setContentDescription("menu_abook_roster_item_tag_add");
		}

		popupMenu.show();
	}

	/**
	 * Long-press alternative to tapping an assigned chip, with one menu item that unassigns the
	 * tag.
	 */
	public void showNewTagMenu(View view, String tag)
	{
		PopupMenu popupMenu = new PopupMenu(requireContext(), view);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				int id = item.getItemId();
				if (id == R.id.menu_abook_roster_item_tag_remove) {
					moveTagToAvailable(tag);
					return true;
				}
				return false;
			}
		});

		popupMenu.inflate(R.menu.menu_abook_item_tag_new);

		popupMenu.getMenu().findItem(R.id.menu_abook_roster_item_tag_remove).setTitle(
				JniAdExt.getLocalizedString("ad.abook.tag.menu.remove"));

		if (PlatformSupport.isUiTestMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			popupMenu.getMenu().findItem(R.id.menu_abook_roster_item_tag_remove)
					.setContentDescription("menu_abook_roster_item_tag_remove");
		}

		popupMenu.show();
	}

	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
	{
		Activity activity = requireActivity();

		androidx.appcompat.app.AlertDialog.Builder builder =
				new androidx.appcompat.app.AlertDialog.Builder(activity);

		LayoutInflater inflater = activity.getLayoutInflater();

		helper = new DialogHelper(getChildFragmentManager());

		builder.setTitle(JniAdExt.getLocalizedString("ad.abook.item.menu.manage_tags"));

		View layout = inflater.inflate(
				R.layout.fragment_dialog_roster_item_tags_edit,
				/*parent*/ null);

		TextView newTagsTitle = layout.findViewById(
				R.id.abook_roster_item_tags_edit_new_tags_title);
		newTagsGroup = layout.findViewById(
				R.id.abook_roster_item_tags_edit_new_tags);

		searchInput = layout.findViewById(R.id.abook_roster_item_tags_edit_search_layout);
		newItemButton = layout.findViewById(R.id.abook_roster_item_tags_edit_button_new_item);

		TextView availableTagsTitle = layout.findViewById(
				R.id.abook_roster_item_tags_edit_available_tags_title);
		availableTagsGroup = layout.findViewById(
				R.id.abook_roster_item_tags_edit_available_tags);

		TooltipCompat.setTooltipText(
				newItemButton,
				JniAdExt.getLocalizedString("ad.abook.tag.new.tooltip"));
		newItemButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				addTagFromInput();
			}
		});

		newTagsTitle.setText(String.format(
				JniAdExt.getLocalizedString("ad.abook.dlg.manage_tags.hint.own"), rosterItemAddress));

		availableTagsTitle.setText(JniAdExt.getLocalizedString("ad.abook.dlg.manage_tags.hint.all"));

		SpeechInputHelper.attachSpeechInput(this, searchInput);

		searchInput.setFilter("[\r\n\t]");
		searchInput.setTextListener(searchTextListener);

		builder.setView(layout);

		builder.setPositiveButton(JniAdExt.getLocalizedString("ad.dlg.ok"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The listener is read once into a local, because onDestroy may clear the field.
				TagsSaveListener ackListener = tagsListener;
				// newTags is copied rather than the filtered section, so tags hidden by the search
				// text are still saved, in sorted order.
				String[] array = new String[newTags.size()];
				for (int i = 0; i < array.length; i++) {
					array[i] = newTags.get(i);
				}
				if (ackListener != null) {
					ackListener.saveTags(rosterItemId, array);
				}
			}
		});

		builder.setNegativeButton(
				JniAdExt.getLocalizedString("ad.dlg.cancel"),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Dialog d = getDialog();
						if (d != null) {
							d.cancel();
						}
					}
				});
		Dialog result = builder.create();
		// Touching outside cancels the dialog, so the listener is not called and no tags are
		// saved.
		result.setCanceledOnTouchOutside(true);

		return result;
	}

	/**
	 * Rebuilds every chip in one group from its filtered items. It returns early when the view is
	 * gone, for example before onCreateDialog or after onDestroy.
	 */
	private void refreshChips(boolean isNew)
	{
		ViewGroup container = isNew ? newTagsGroup : availableTagsGroup;

		if (container == null) {
			return;
		}

		// The old chips are removed first so that a rebuild does not add to them.
		container.removeAllViews();

		StringFilterList list = isNew ? newTagsSection : availableTagsSection;
		ArrayList<String> items = list.getItems();

		if (items == null) {
			return;
		}

		LayoutInflater inflater = getLayoutInflater();
		for (String tag : items) {
			Chip chip = (Chip) inflater.inflate(
					R.layout.abook_tag_chip_edit,
					container,
					/*attachToRoot*/ false);

			chip.setText(tag);

			chip.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The tag is read from the chip text; the move resets this section, which
					// rebuilds every chip in the group, including the tapped one.
					String text = ((Chip) v).getText().toString();
					if (isNew) {
						moveTagToAvailable(text);
					} else {
						moveTagToNew(text);
					}
				}
			});

			chip.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					String text = ((Chip) v).getText().toString();
					if (isNew) {
						showNewTagMenu(v, text);
					} else {
						showAvailableTagMenu(v, text);
					}
					return true;
				}
			});

			container.addView(chip);
		}
	}
}

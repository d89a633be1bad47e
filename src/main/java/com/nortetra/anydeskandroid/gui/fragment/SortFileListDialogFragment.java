/*
 * Dialog for choosing the sort order and sort type of the local or remote file list. newInstance
 * validates the two ints and stores them as arguments. onCreate turns them back into a SortOrder
 * and a FileComparator. setupViews binds an icon that toggles the order and a spinner whose
 * position is used as the FileComparator ordinal. OK hands isLocal, sortType and sortOrder to the
 * parent fragment's OnSortListener, while Cancel reports nothing. The current choices are saved
 * under the argument keys, so a recreated dialog reopens with them.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.TooltipCompat;

import com.nortetra.anydeskandroid.FileComparator;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import app.input.SoOptionFactory;

import app.modes.SortOrder;

import app.dialog.BaseDialogFragment;

public class SortFileListDialogFragment
		extends BaseDialogFragment
{
	private final Logging logger = new Logging(
			"FileManagerSortFileListDialogFragment");

	private boolean isLocal;

	private SortOrder sortOrder;
	private FileComparator sortType;

	private ImageView sortOrderIcon;
	private Spinner sortTypeSpinner;

	private static void checkSortOrder(int value)
	{
		// Only the values of so_ascending and so_descending pass; any other int throws
		// IllegalArgumentException.
		if ((value != SortOrder.so_ascending.getValue())
				&& (value != SortOrder.so_descending.getValue())) {
			throw new IllegalArgumentException("invalid sort order");
		}
	}

	private static void checkSortType(int value)
	{
		// Accepts exactly the valid ordinals from 0 to values().length - 1, so onCreate can index
		// FileComparator.values() with the stored int.
		if (value < 0 || value >= FileComparator.values().length) {
			throw new IllegalArgumentException("invalid sort type");
		}
	}

	public static SortFileListDialogFragment newInstance(
			boolean is_local, int sort_order, int sort_type_local)
	{
		SortFileListDialogFragment dialog
				= new SortFileListDialogFragment();

		Bundle bundle = new Bundle();
		// Both checks run before anything is stored, so a bad value fails here in the caller
		// rather than later in onCreate.
		checkSortOrder(sort_order);
		checkSortType(sort_type_local);
		bundle.putBoolean("skey_is_local", is_local);
		bundle.putInt("skey_sort_order", sort_order);
		bundle.putInt("skey_sort_type_local", sort_type_local);
		dialog.setArguments(bundle);

		return dialog;
	}

	private void updateSortOrderIcon()
	{
		// Any order other than so_descending, so_default included, shows the ascending icon and
		// tooltip.
		boolean isDesc = (sortOrder == SortOrder.so_descending);

		ImageView icon = sortOrderIcon;
		ViewHelper.setImageResourceSafe(icon,
				isDesc ? R.drawable.ic_filemanager_sort_descending
						: R.drawable.ic_filemanager_sort_ascending);

		// setImageResourceSafe is handed the icon even when it may be null, but the tooltip call
		// is made only with a real view.
		if (icon != null) {
			TooltipCompat.setTooltipText(icon, isDesc
					? JniAdExt.getLocalizedString("ad.file_browser.sort.descending")
					: JniAdExt.getLocalizedString("ad.file_browser.sort.ascending"));
		}
	}

	private void updateSortTypeSelection(int pos)
	{
		AbsSpinner spinner = sortTypeSpinner;
		if (spinner == null) {
			return;
		}

		// Clamps the position into the spinner's range; for example -1 becomes 0, and
		// values().length becomes the last index.
		pos = Math.max(0, Math.min(FileComparator.values().length - 1, pos));
		spinner.setSelection(pos, false);
	}

	private void setupViews(View content_view)
	{
		if (content_view == null) {
			return;
		}

		TextView title = content_view.findViewById(
				R.id.dialog_filemanager_sort_title);
		sortOrderIcon = content_view.findViewById(
				R.id.dialog_filemanager_sort_order);
		sortTypeSpinner = content_view.findViewById(
				R.id.dialog_filemanager_sort_type);

		// The label order must match the FileComparator ordinals, because a spinner position is
		// turned back into a type with values()[position].
		CharSequence[] sortTypeNames = {
				JniAdExt.getLocalizedString("ad.file_browser.sort_header_file_name"),
				JniAdExt.getLocalizedString("ad.file_browser.sort_header_file_size"),
				JniAdExt.getLocalizedString("ad.file_browser.sort_header_last_modified_date")
		};

		ViewHelper.setTextSafe(title, isLocal
				? JniAdExt.getLocalizedString("ad.file_manager.this_device")
				: JniAdExt.getLocalizedString("ad.file_manager.remote_device"));

		updateSortOrderIcon();

		// Each click flips the order; so_default counts as ascending, so the first click makes it
		// descending. The choice is only reported when OK is pressed.
		sortOrderIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sortOrder = (sortOrder == SortOrder.so_descending)
						? SortOrder.so_ascending
						: SortOrder.so_descending;
				updateSortOrderIcon();
			}
		});

		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(requireContext(),
				R.layout.dialog_simple_spinner_text, sortTypeNames);
		adapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		sortTypeSpinner.setAdapter(adapter);

		// The initial selection comes from the restored sortType and is set before the selection
		// listener is attached.
		updateSortTypeSelection(sortType.ordinal());
		sortTypeSpinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id)
					{
						// The position indexes values() directly, which relies on the label order
						// above.
						sortType = FileComparator.values()[position];
						updateSortTypeSelection(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
					}
				});
	}

	/**
	 * An interface to send the collected data.
	 */
	public interface OnSortListener
	{
		/**
		 * Called when the selection was confirmed.
		 *
		 * @param is_local Whether the local file list is meant.
		 * @param type     Sort type.
		 * @param order    Sort order.
		 */
		void onSortSelected(boolean is_local, FileComparator type, SortOrder order);
	}

	/**
	 * The listener on which to send the result.
	 */
	private OnSortListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Be sure to call the super class.
		super.onCreate(savedInstanceState);

		listener = (OnSortListener) requireParentFragment();

		Bundle bundle = resolveArgs(savedInstanceState);
		isLocal = bundle.getBoolean("skey_is_local");
		sortOrder = SoOptionFactory.fromInt(
				bundle.getInt("skey_sort_order"));
		// An out-of-range int would throw here; newInstance's checkSortType and the ordinal
		// written in onSaveInstanceState keep the stored value valid.
		sortType = FileComparator.values()[
				bundle.getInt("skey_sort_type_local")];
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		sortOrder = null;
		sortType = null;
		sortOrderIcon = null;
		sortTypeSpinner = null;
		listener = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("skey_is_local", isLocal);

		// After onDestroyView clears these fields they may be null, so defaults are written instead to keep
		// the restored bundle valid.
		SortOrder order = sortOrder;
		if (order == null) {
			order = SortOrder.so_default;
		}
		outState.putInt("skey_sort_order", order.getValue());

		FileComparator type = sortType;
		if (type == null) {
			type = FileComparator.defaultOrder();
		}
		outState.putInt("skey_sort_type_local", type.ordinal());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
		builder.setTitle(JniAdExt.getLocalizedString("ad.file_browser.sort"));

		View view = requireActivity().getLayoutInflater().inflate(
				R.layout.fragment_dialog_filemanager_sort, null);
		setupViews(view);

		builder.setView(view)
				.setPositiveButton(JniAdExt.getLocalizedString("ad.dlg.ok"), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						final OnSortListener l = listener;
						if (l != null) {
							// Reports the values current at OK time, including icon toggles and
							// spinner picks made in this dialog.
							l.onSortSelected(isLocal, sortType, sortOrder);
						}
					}
				})
				.setNegativeButton(JniAdExt.getLocalizedString("ad.dlg.cancel"), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						Dialog d = SortFileListDialogFragment.this.getDialog();
						if (d != null) {
							d.cancel();
						}
					}
				});
		// Create the AlertDialog object and return it
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}
}

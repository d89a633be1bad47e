/*
 * Dialog for renaming a roster entry identified by a long id. newInstance stores the id and
 * current name as arguments. onCreate restores them through resolveArgs and takes the parent
 * fragment as the OnRosterRenameListener. onCreateDialog builds a text input prefilled with the
 * name. OK or a keyboard submit strips forbidden characters and passes the id and name to the
 * listener. No validation is applied, so any remaining text, including an empty string, is
 * reported.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroid.gui.element.SpeechInputHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.dialog.BaseDialogFragment;

public class RosterRenameDialogFragment
		extends BaseDialogFragment
{
	private AdEditText nameInput;

	private long rosterId;
	private String rosterName;

	public interface OnRosterRenameListener
	{
		/**
		 * Called when a name was confirmed.
		 *
		 * @param id      The roster id.
		 * @param name    The new name.
		 */
		default void onRosterRenamed(long id, String name)
		{
			// By default this forwards to onRosterRename, so a listener may implement either
			// method; if it overrides neither, a confirmed name is silently dropped.
			onRosterRename(id, name);
		}

		/**
		 * The home screen's handler for a confirmed name.
		 */
		default void onRosterRename(long id, String name)
		{
		}
	}

	private OnRosterRenameListener listener;

	private final AdEditText.TextListener textListener
			= new AdEditText.TextListener()
	{
		@Override
		public boolean onSubmit(String text)
		{
			// The submit key closes the dialog and then reports the name, exactly like OK;
			// returning true consumes the key.
			Dialog dialog = RosterRenameDialogFragment.this.getDialog();
			if (dialog != null) {
				dialog.dismiss();
			}
			submitName();
			return true;
		}

		@Override
		public void onTextChanged(String text)
		{
		}
	};

	public static RosterRenameDialogFragment newInstance(long id, String name)
	{
		RosterRenameDialogFragment dialog
				= new RosterRenameDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putLong("skey_rename_roster_id", id);
		bundle.putString("skey_rename_name", name);
		dialog.setArguments(bundle);

		return dialog;
	}

	private void submitName()
	{
		AdEditText input = nameInput;
		if (input == null) {
			return;
		}

		String text = input.getText();
		if (text != null) {
			// Matches the setFilter pattern in onCreateDialog; for example "a;b,c" becomes "abc"
			// before it reaches the listener.
			text = text.replaceAll("[;,\r\n]", "");
		}

		final OnRosterRenameListener l = listener;
		if ((text != null) && (l != null)) {
			l.onRosterRenamed(rosterId, text);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Be sure to call the super class.
		super.onCreate(savedInstanceState);

		// Throws if there is no parent fragment, and throws ClassCastException if the parent does
		// not implement OnRosterRenameListener.
		listener = (OnRosterRenameListener) requireParentFragment();

		Bundle bundle = resolveArgs(savedInstanceState);
		// getLong yields 0 when the key is absent.
		rosterId = bundle.getLong("skey_rename_roster_id");
		rosterName = bundle.getString("skey_rename_name");
		if (rosterName == null) {
			rosterName = "";
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		AdEditText input = nameInput;
		if (input != null) {
			input.release();
		}
		nameInput = null;
		listener = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putLong("skey_rename_roster_id", rosterId);

		// Saves the currently typed text so edits survive recreation, or the name read in onCreate
		// while there is no dialog view.
		String name = nameInput != null ? nameInput.getText() : rosterName;
		if (name == null) {
			name = "";
		}

		outState.putString("skey_rename_name", name);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Activity act = requireActivity();

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		LayoutInflater i = act.getLayoutInflater();

		builder.setTitle(JniAdExt.getLocalizedString("ad.connect.sd.tile.rename"));

		View contentView = i.inflate(R.layout.fragment_dialog_text, null);
		nameInput = contentView.findViewById(R.id.settings_dialog_text_input);

		nameInput.setTextWithSelection(rosterName, true);
		SpeechInputHelper.attachSpeechInput(this, nameInput);
		nameInput.setFilter("[;,\r\n]");
		nameInput.setTextListener(textListener);

		builder.setView(contentView)
				.setPositiveButton(JniAdExt.getLocalizedString("ad.dlg.ok"), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						submitName();
					}
				})
				.setNegativeButton(JniAdExt.getLocalizedString("ad.dlg.cancel"), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						Dialog d = RosterRenameDialogFragment.this.getDialog();
						if (d != null) {
							d.cancel();
						}
					}
				});
		// Create the AlertDialog object and return it
		Dialog dialog = builder.create();
		// Only OK, Cancel or back close the dialog; touches outside it are ignored.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}
}

/*
 * Dialog for entering a permission profile name, used to add a profile when the id is null and to
 * rename one otherwise. newInstance stores the id and name as arguments. onCreate reads them back
 * through resolveArgs and takes the parent fragment as the OnProfileNameListener. Each text change
 * asks JniAdExt.getProfileNameError for a message, shows it, and enables OK only when the message
 * is empty. OK or a keyboard submit strips forbidden characters and reports the name to the
 * listener.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroid.gui.element.SpeechInputHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.dialog.BaseDialogFragment;

public class PermissionProfileDialogFragment
		extends BaseDialogFragment
{
	private AdEditText nameInput;
	private TextView stateView;

	private Button okButton;

	private String profileId;
	private String profileName;

	public interface OnProfileNameListener
	{
		/**
		 * Called when a name was confirmed.
		 *
		 * @param id      the profile id.
		 * @param name    the new name.
		 */
		void onProfileNameEntered(String id, String name);
	}

	private OnProfileNameListener listener;

	private final AdEditText.TextListener textListener
			= new AdEditText.TextListener()
	{
		@Override
		public boolean onSubmit(String text)
		{
			String error = JniAdExt.getProfileNameError(text);
			// A non-empty error blocks submission but still returns true, so the submit key is
			// consumed and the dialog stays open for correction.
			if ((error != null) && !error.isEmpty()) {
				return true;
			}
			// The dialog is dismissed first; submitName can still read nameInput afterwards
			// because the field is only cleared in onDestroy.
			Dialog dialog = PermissionProfileDialogFragment.this.getDialog();
			if (dialog != null) {
				dialog.dismiss();
			}
			submitName();
			return true;
		}

		@Override
		public void onTextChanged(String text)
		{
			updateState(text);
		}
	};

	public static PermissionProfileDialogFragment newInstance(
			String id, String name)
	{
		PermissionProfileDialogFragment dialog
				= new PermissionProfileDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putString("skey_pp_id", id);
		bundle.putString("skey_pp_name", name);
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
			// Uses the same character class given to setFilter in onCreateDialog, so the listener
			// never receives line breaks, tabs, dots, commas, semicolons, colons or equals signs;
			// for example "a.b:c" becomes "abc".
			text = text.replaceAll("[\r\n\t.,;:=]", "");
		}

		final OnProfileNameListener l = listener;
		if ((text != null) && (l != null)) {
			l.onProfileNameEntered(profileId, text);
		}
	}

	private void updateState(String text)
	{
		TextView state = stateView;
		View button = okButton;

		String error = JniAdExt.getProfileNameError(text);
		// A null error is treated as no error, which enables OK and blanks the state text.
		if (error == null) {
			error = "";
		}

		if (state != null) {
			state.setText(error);
		}
		if (button != null) {
			button.setEnabled(error.isEmpty());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Be sure to call the super class.
		super.onCreate(savedInstanceState);

		// Throws if there is no parent fragment, and throws ClassCastException if the parent does
		// not implement OnProfileNameListener.
		listener = (OnProfileNameListener) requireParentFragment();

		Bundle bundle = resolveArgs(savedInstanceState);
		profileId = bundle.getString("skey_pp_id");
		profileName = bundle.getString("skey_pp_name");
		if (profileName == null) {
			profileName = "";
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Assumes onCreateDialog ran and nameInput is set; unlike the rename dialog there is no null check
		// here.
		nameInput.release();
		nameInput = null;
		stateView = null;
		okButton = null;
		listener = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putString("skey_pp_id", profileId);

		// While the input exists, its current text is saved so edits survive recreation; otherwise
		// the name read in onCreate is saved.
		String name = nameInput != null ? nameInput.getText() : profileName;
		if (name == null) {
			name = "";
		}

		outState.putString("skey_pp_name", name);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Activity act = requireActivity();

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		LayoutInflater i = act.getLayoutInflater();

		// A null profile id selects the add title; any other id selects the rename title.
		builder.setTitle((profileId == null)
				? JniAdExt.getLocalizedString("ad.cfg.sec.perm.profile.add")
				: JniAdExt.getLocalizedString("ad.cfg.sec.perm.profile.rename"));

		View contentView = i.inflate(R.layout.fragment_dialog_text, null);
		stateView = contentView.findViewById(
				R.id.settings_dialog_text_input_state);
		nameInput = contentView.findViewById(R.id.settings_dialog_text_input);

		nameInput.setTextWithSelection(profileName, true);
		SpeechInputHelper.attachSpeechInput(this, nameInput);
		nameInput.setFilter("[\r\n\t.,;:=]");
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
						Dialog d = PermissionProfileDialogFragment.this.getDialog();
						if (d != null) {
							d.cancel();
						}
					}
				});
		// Create the AlertDialog object and return it
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);

		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				// The positive button exists only once the dialog is shown, so it is fetched here.
				// It starts disabled, and updateState then enables it only if the prefilled name
				// has no error.
				PermissionProfileDialogFragment.this.okButton
						= ((AlertDialog) dialog).getButton(
						DialogInterface.BUTTON_POSITIVE);
				if (PermissionProfileDialogFragment.this.okButton != null) {
					PermissionProfileDialogFragment.this.okButton.setEnabled(
							false);
					updateState(PermissionProfileDialogFragment.this.nameInput
							.getText());
				}
			}
		});

		return dialog;
	}
}

/*
 * Shows a text prompt whose title, preset text, input type, regex filter and result key come from
 * the arguments built by newInstance. It reports the entered text, together with that key, to the
 * parent fragment, which must implement ResultListener. onCreate reads these values through
 * resolveArgs and turns nulls into empty strings. onSaveInstanceState writes them back under the
 * same keys, using the text as currently typed. OK or Enter reports the text; Cancel cancels
 * without reporting.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.dialog.BaseDialogFragment;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroid.gui.element.SpeechInputHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

public class TextInputDialog extends BaseDialogFragment
{

	/**
	 * The parent fragment, cast in onCreate. It is cleared in onDestroy, after which submitText
	 * reports nothing.
	 */
	private ResultListener resultListener;
	private AdEditText inputView;
	private String text;
	private String title;
	/**
	 * Tag passed back unchanged with the entered text.
	 */
	private String key;
	private int inputType;
	private String regexFilter;

	private final AdEditText.TextListener inputListener = new AdEditText.TextListener() {
		@Override
		public void onTextChanged(String text)
		{
		}

		@Override
		public boolean onSubmit(String text)
		{
			// Enter behaves like OK: it closes the dialog and reports the text.
			Dialog dlg = getDialog();
			if(dlg != null)
				dlg.dismiss();
			submitText();
			return true;
		}
	};

	/**
	 * Nothing is reported when the view was never built or has been released.
	 */
	private void submitText()
	{
		if (inputView == null)
			return;

		if (resultListener != null)
			resultListener.onTextEntered(key, inputView.getText());
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Throws unless there is a parent fragment and it implements ResultListener.
		resultListener = (ResultListener)requireParentFragment();

		// The returned bundle is read with the keys that both newInstance and onSaveInstanceState
		// write.
		Bundle savedState = resolveArgs(savedInstanceState);

		text = savedState.getString("skey_text");
		title = savedState.getString("skey_title");
		key = savedState.getString("skey_key");
		// Falls back to plain text when the key is absent.
		inputType = savedState.getInt("skey_input_type", InputType.TYPE_CLASS_TEXT);
		regexFilter = savedState.getString("skey_regex_filter");

		// After these checks no string field is null, so onCreateDialog and onSaveInstanceState
		// use them without checks.
		if (this.text == null)
			this.text = "";

		if (this.title == null)
			this.title = "";

		if (this.key == null)
			this.key = "";

		if (this.regexFilter == null)
			this.regexFilter = "";
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		resultListener = null;

		if (inputView != null)
			inputView.release();

		inputView = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Before onCreateDialog has run there is no dialog view, so the text read in onCreate is
		// saved instead.
		String currentText = inputView != null ? inputView.getText() : text;

		outState.putString("skey_text", currentText != null ? currentText : "");
		outState.putString("skey_title", title);
		outState.putString("skey_key", key);
		outState.putInt("skey_input_type", inputType);
		outState.putString("skey_regex_filter", regexFilter);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Activity activity = requireActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(title);

		LayoutInflater inflater = activity.getLayoutInflater();
		View rawView = inflater.inflate(R.layout.fragment_dialog_text, null);

		inputView = rawView.findViewById(R.id.settings_dialog_text_input);
		inputView.setInputType(inputType);
		inputView.setTextWithSelection(text, true);

		// no speech input for URI and password fields
		boolean minimalKeyboardSpec = AppUtils.hasIntFlags(inputType, InputType.TYPE_TEXT_VARIATION_URI)
				|| AppUtils.hasIntFlags(inputType, InputType.TYPE_TEXT_VARIATION_PASSWORD)
				|| AppUtils.hasIntFlags(inputType, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
				|| AppUtils.hasIntFlags(inputType, InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);

		if (!minimalKeyboardSpec) {
			SpeechInputHelper.attachSpeechInput(this, inputView);
		}

		inputView.setFilter(regexFilter);
		inputView.setTextListener(inputListener);
		builder.setView(rawView);

		builder.setPositiveButton(JniAdExt.getStringResource("ad.dlg.ok"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// Reports the text. The dialog then closes through AlertDialog's default
						// button handling.
						submitText();
					}
				});
		builder.setNegativeButton(JniAdExt.getStringResource("ad.dlg.cancel"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// Cancel goes through cancel() rather than dismiss(), so the fragment's
						// cancel path runs and no text is reported.
						Dialog dlg = getDialog();
						if (dlg != null)
							dlg.cancel();
					}
				});

		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Null strings are stored as empty strings, so onCreate finds non-null values in fresh
	 * arguments. The input type is stored as given.
	 */
	public static TextInputDialog newInstance(String title, String key, String text, int inputType, String regexFilter)
	{
		TextInputDialog dialog = new TextInputDialog();
		Bundle args = new Bundle();
		if (key == null)
			key = "";
		if (text == null)
			text = "";
		if (regexFilter == null)
			regexFilter = "";
		args.putString("skey_title", title != null ? title : "");
		args.putString("skey_text", text);
		args.putString("skey_key", key);
		args.putInt("skey_input_type", inputType);
		args.putString("skey_regex_filter", regexFilter);
		// The arguments use the same keys as the saved state, so resolveArgs can read
		// either source.
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Implemented by the parent fragment. It receives the key given to newInstance and the field's
	 * text.
	 */
	public interface ResultListener
	{
		void onTextEntered(String key, String text);
	}
}

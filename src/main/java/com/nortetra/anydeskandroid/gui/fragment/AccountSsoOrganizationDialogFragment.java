/*
 * Shows a dialog that asks for an organization name and starts an SSO login with it. Pressing Next
 * or submitting from the keyboard clears the login error, sets the wait state and calls
 * JniAdExt.startSsoLogin with the trimmed name. The native side reports progress through
 * onSsoStateChanged, which runs continueSsoLogin on the main thread; onStart runs it as well.
 * continueSsoLogin reads the loggedIn and pendingAuth flags, error and account type from the
 * shared AnynetAccountState, then either dismisses the dialog and notifies the parent fragment or
 * shows an error. The SSO listener is registered only between onStart and onStop.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroid.gui.element.ListenerScrollView;
import com.nortetra.anydeskandroid.gui.element.SpeechInputHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import app.dialog.BaseDialogFragment;
import app.modes.ConnectionProtocol;
import app.modes.AnynetStatus;
import app.session.AnynetAccountState;

/**
 * The hosting fragment must implement SsoLoginListener, because onCreate casts the parent fragment
 * to it.
 */
public class AccountSsoOrganizationDialogFragment extends BaseDialogFragment
		implements JniAdExt.SsoListener, ListenerScrollView.ScrollListener
{
	private final Logging logger = new Logging("AccountSsoOrganizationDialogFragment");

	/**
	 * After a successful result one of these methods is called, chosen by the account type, and
	 * always after dismissDialog has run.
	 */
	public interface SsoLoginListener
	{
		void onOauthLogin();

		void onBasicLogin();
	}

	private SsoLoginListener ssoListener;
	/**
	 * Shared account state from MainApplication, read for the two request flags, the login error
	 * and the account type, and written on submit and cancel.
	 */
	private AnynetAccountState viewModel;

	private ListenerScrollView scrollView;
	private View layoutContainer;
	private CircularProgressIndicator progressIndicator;
	private LinearLayout contentLayout;
	private CardView errorCard;
	private TextView errorText;
	private AdEditText orgNameInput;
	private View scrollHintTop;
	private View scrollHintBottom;
	private Button nextButton;
	/**
	 * Seeds the input in bindViews and is saved instead of the input text while no input view
	 * exists.
	 */
	private String orgName;
	/**
	 * True from submission until continueSsoLogin handles a result; it disables the input and the
	 * Next button and shows the progress indicator.
	 */
	private boolean waitState;

	/**
	 * Pixel distance a view must be scrolled from either end before that end's scroll hint
	 * appears; set in onCreateDialog.
	 */
	private int scrollHintThreshold;

	/**
	 * Uses the same keys as onSaveInstanceState, so onCreate reads either source through
	 * resolveArgs in the same way.
	 */
	public static AccountSsoOrganizationDialogFragment newInstance()
	{
		AccountSsoOrganizationDialogFragment f = new AccountSsoOrganizationDialogFragment();
		Bundle args = new Bundle();
		args.putString("skey_orga_name", "");
		args.putBoolean("skey_is_in_wait_state", false);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// requireParentFragment throws IllegalStateException when there is no parent fragment, and
		// the cast throws ClassCastException when the parent does not implement SsoLoginListener.
		ssoListener = (SsoLoginListener) requireParentFragment();

		Bundle args = resolveArgs(savedInstanceState);
		orgName = args.getString("skey_orga_name");
		// A missing key yields null, so the name is normalized to an empty string before bindViews
		// sets it as text.
		if (orgName == null) {
			orgName = "";
		}
		waitState = args.getBoolean("skey_is_in_wait_state");

		viewModel = MainApplication.getInstance().getDisplaySettings();
		// Later methods still check viewModel for null before using it.
		if (viewModel == null) {
			logger.explode("no view model");
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// The scroll and layout listeners are detached before the view fields below are cleared.
		scrollView.setListener(null);
		layoutContainer.removeOnLayoutChangeListener(layoutChangeListener);
		if (orgNameInput != null) {
			orgNameInput.release();
		}

		scrollView = null;
		layoutContainer = null;
		progressIndicator = null;
		contentLayout = null;
		errorCard = null;
		errorText = null;
		orgNameInput = null;
		scrollHintTop = null;
		scrollHintBottom = null;
		nextButton = null;
		viewModel = null;
		ssoListener = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Without the dialog view, the name read in onCreate is saved. A null text is saved as "".
		String text = orgNameInput != null ? orgNameInput.getText() : orgName;

		outState.putString("skey_orga_name", text == null ? "" : text);
		// Saving the wait state lets a recreated dialog keep the input disabled and the progress
		// shown while a request is outstanding.
		outState.putBoolean("skey_is_in_wait_state", waitState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Calling continueSsoLogin right after registering handles a result that the view model
		// already holds while the dialog was stopped and had no listener.
		JniAdExt.setSsoListener(this);
		continueSsoLogin();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		JniAdExt.setSsoListener(null);
	}

	@Override
	public void onCancel(@NonNull DialogInterface dialog)
	{
		super.onCancel(dialog);
		// Clearing loggedIn means a later continueSsoLogin ignores a result for the cancelled
		// request, because it acts only when loggedIn is set.
		if (viewModel != null) {
			viewModel.setLoggedIn(false);
			viewModel.setLoginError(null);
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
	{
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
				requireActivity());

		builder.setTitle(JniAdExt.getLocalizedString("ad.account.sso.title_generic"));

		// 25dp --> px
		scrollHintThreshold = (int) (25f * ((float) app.netinfo.AppSettings.getDensityDpi()) / 160f);

		LayoutInflater inflater = requireActivity().getLayoutInflater();
		View layout = inflater.inflate(
				R.layout.fragment_dialog_account_sso_organization, /*parent*/ null);

		bindViews(layout);
		builder.setView(layout);

		// The listener is null here and the real one is set in onShow, which replaces
		// AlertDialog's default click handling so pressing Next does not close the dialog while
		// the wait state is shown.
		builder.setPositiveButton(JniAdExt.getLocalizedString("ad.account.login.next"), null);
		builder.setNegativeButton(JniAdExt.getLocalizedString("ad.dlg.cancel"),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// cancel is used instead of dismiss so that onCancel runs and clears the
						// login flags.
						Dialog d = getDialog();
						if (d != null) {
							d.cancel();
						}
					}
				});
		Dialog result = builder.create();
		result.setCanceledOnTouchOutside(false);

		result.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				// The positive button exists only once the dialog is shown; refreshNextButton then
				// applies the restored text and wait state to it.
				nextButton = ((androidx.appcompat.app.AlertDialog) dialog).getButton(
						DialogInterface.BUTTON_POSITIVE);
				if (nextButton != null) {
					nextButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							submitOrganization();
						}
					});
				}
				refreshNextButton();
			}
		});

		return result;
	}

	private void dismissDialog()
	{
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Blank or repeated submissions are blocked only by the Next button's enabled state, which
	 * both the button and onSubmit rely on.
	 */
	private void submitOrganization()
	{
		if (viewModel == null) {
			return;
		}

		AdEditText editText = orgNameInput;
		if (editText == null) {
			return;
		}

		String text = editText.getText();
		if (text == null) {
			return;
		}

		viewModel.setLoginError(null);

		waitState = true;
		// The error is cleared and waitState is set before updateUi, so the error card hides and
		// the input locks in one pass.
		updateUi();

		viewModel.setPendingAuth(false);
		// loggedIn true with pendingAuth false marks a request in flight; continueSsoLogin does
		// nothing until pendingAuth also becomes true.
		viewModel.setLoggedIn(true);

		// Example: input "  team  " is sent as "team".
		JniAdExt.startSsoLogin(text.trim());
	}

	private void bindViews(View layoutRoot)
	{
		if (layoutRoot == null) {
			return;
		}

		scrollView = layoutRoot.findViewById(R.id.dialog_account_sso_orga_scroll_view);
		layoutContainer = layoutRoot.findViewById(R.id.dialog_account_sso_orga_layout_container);
		progressIndicator = layoutRoot.findViewById(R.id.dialog_account_sso_orga_progressindicator);
		contentLayout = layoutRoot.findViewById(R.id.dialog_account_sso_orga_layout);
		errorCard = layoutRoot.findViewById(R.id.dialog_account_sso_orga_error_card);
		errorText = layoutRoot.findViewById(R.id.dialog_account_sso_orga_error_text);
		scrollHintTop = layoutRoot.findViewById(R.id.dialog_account_sso_orga_scroll_hint_top);
		scrollHintBottom = layoutRoot.findViewById(R.id.dialog_account_sso_orga_scroll_hint_bottom);

		orgNameInput = layoutRoot.findViewById(R.id.dialog_account_sso_orga_error_input);
		orgNameInput.setHint(JniAdExt.getLocalizedString("ad.account.sso.organization"));
		orgNameInput.setText(orgName, true);
		SpeechInputHelper.attachSpeechInput(this, orgNameInput);
		orgNameInput.setFilter("[;,\r\n]");
		orgNameInput.setTextListener(textListener);

		// Both a scroll and a layout change, such as the error card appearing, recompute the
		// scroll hints.
		scrollView.setListener(this);
		layoutContainer.addOnLayoutChangeListener(layoutChangeListener);
	}

	/**
	 * Every continueSsoLogin path and every submission end here; the error card is shown only for
	 * a non-empty error, and the content is dimmed to half alpha while waiting.
	 */
	private void updateUi()
	{
		if (viewModel != null) {
			final String errorMsg = viewModel.getLoginError();
			boolean hasError = !TextUtils.isEmpty(errorMsg);
			final String msg = hasError ? errorMsg : "";
			ViewHelper.setTextSafe(errorText, msg);
			ViewHelper.setViewVisibility(errorCard, hasError ? View.VISIBLE : View.GONE);
		}

		ViewHelper.setViewEnabled(orgNameInput, !waitState);
		ViewHelper.setViewVisibility(progressIndicator, waitState ? View.VISIBLE : View.GONE);
		ViewHelper.setViewAlpha(contentLayout, waitState ? 0.5f : 1f);

		refreshNextButton();
	}

	private void refreshNextButton()
	{
		if (orgNameInput == null) {
			return;
		}

		setNextButtonEnabled(orgNameInput.getText());
	}

	private static boolean isNotBlank(String str)
	{
		return (str != null) && !str.trim().isEmpty();
	}

	private void setNextButtonEnabled(String text)
	{
		// Example: "   " trims to empty and disables Next, and any text disables it while waiting.
		boolean enabled = !waitState && isNotBlank(text);
		ViewHelper.setViewEnabled(nextButton, enabled);
	}

	/**
	 * Acts only when a request is pending and its result is ready. Both flags are cleared first,
	 * so each result is handled once, even if this runs again from onStart and from the callback.
	 */
	private void continueSsoLogin()
	{
		if (viewModel == null) {
			updateUi();
			return;
		}

		// Without both flags only the UI is refreshed; waitState is left unchanged, so a submitted
		// request keeps its progress shown.
		if (!viewModel.isLoggedIn() || !viewModel.isPendingAuth()) {
			updateUi();
			return;
		}

		viewModel.setLoggedIn(false);
		viewModel.setPendingAuth(false);

		// With an error already set, the switch is skipped and the method falls through to leave
		// the wait state and show that error.
		if (TextUtils.isEmpty(viewModel.getLoginError())) {

			SsoLoginListener listener = ssoListener;

			switch (viewModel.getAccountType()) {

				case aam_sso_basic:
					dismissDialog();
					if (listener != null) {
						listener.onBasicLogin();
					}
					return;

				case aam_sso_oauth:
					dismissDialog();
					if (listener != null) {
						listener.onOauthLogin();
					}
					return;

				// Account types other than SSO basic or OAuth become a not-supported error built
				// from the protocol and status codes; it is stored in the view model so the dialog
				// stays open and shows it.
				default: {
					final String errorMsg =
							AnynetAccountState.orgErrorMessage(
									ConnectionProtocol.anynet.getCode(),
									AnynetStatus.anynet_not_supported.getValue());
					viewModel.setLoginError(errorMsg);
					break;
				}
			}
		}

		// Only reached when an error is present, so the input is re-enabled for a corrected name.
		waitState = false;

		updateUi();
	}

	@Override
	public void onSsoStateChanged()
	{
		// continueSsoLogin touches views, so the callback is posted through
		// AppUtils.runOnMainThread.
		AppUtils.runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				continueSsoLogin();
			}
		});
	}

	@Override
	public void onScrolled(ListenerScrollView scrollView, int l, int t, int oldl, int oldt)
	{
		updateScrollHints(scrollView);
	}

	private void updateScrollHints(ListenerScrollView scrollView)
	{
		if (scrollView == null) {
			return;
		}

		final int scrollY = scrollView.getScrollY();

		// Only the last child is measured; its bottom is the content's end.
		View child = scrollView.getChildAt(scrollView.getChildCount() - 1);

		if (child == null) {
			return;
		}

		// Worked example: scrollY 0, height 300 and child bottom 500 give diff 200; with threshold
		// 75 the bottom hint is visible and the top hint is invisible, since 0 < 75.
		final int scrollBottom = scrollY + scrollView.getHeight();
		final int diff = child.getBottom() - scrollBottom;

		ViewHelper.setViewVisibility(
				scrollHintTop,
				scrollY < scrollHintThreshold ? View.INVISIBLE : View.VISIBLE);

		ViewHelper.setViewVisibility(
				scrollHintBottom,
				diff < scrollHintThreshold ? View.INVISIBLE : View.VISIBLE);
	}

	private final AdEditText.TextListener textListener = new AdEditText.TextListener()
	{
		@Override
		public boolean onSubmit(String s)
		{
			// Keyboard submission follows the same rule as the button: it acts only while Next is
			// enabled.
			if ((nextButton != null) && nextButton.isEnabled()) {
				submitOrganization();
			}
			return true;
		}

		@Override
		public void onTextChanged(String s)
		{
			setNextButtonEnabled(s);
		}
	};

	private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener()
	{
		@Override
		public void onLayoutChange(
				View v,
				int left,
				int top,
				int right,
				int bottom,
				int oldLeft,
				int oldTop,
				int oldRight,
				int oldBottom)
		{
			// Uses the scrollView field, not v, because the listener is attached to the layout
			// container.
			updateScrollHints(scrollView);
		}
	};
}

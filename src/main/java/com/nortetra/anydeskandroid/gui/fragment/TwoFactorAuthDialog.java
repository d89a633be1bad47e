/*
 * Shows a two-factor setup dialog with a QR image and a text form of the secret key, both produced
 * by the native layer. When enableAuth is set, it also shows a code field whose text must match a
 * time-based code before OK or Enter stores the key. Text changes and onStart call
 * requestServerTime. onCodesUpdated, delivered through the listener registered in onCreate, builds
 * the accepted codes for a time, stores in codeValid whether the typed code is among them, and
 * enables OK to match. Scrolling updates top and bottom hints that show when content lies beyond
 * the visible area.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dialog.BaseDialogFragment;
import app.netinfo.AppSettings;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroid.gui.element.ListenerScrollView;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

public class TwoFactorAuthDialog extends BaseDialogFragment implements ListenerScrollView.ScrollListener, JniAdExt.TwoFactorCodeListener
{

	/**
	 * The parent fragment, cast in onCreate. It is told when the dialog is cancelled and when
	 * enabling is confirmed through OK.
	 */
	private Listener listener;
	/**
	 * True for enabling a new key with a code check. False only displays the key, with no code
	 * field and no OK button.
	 */
	private boolean enableAuth;
	/**
	 * Secret passed to the QR, text-form and code native calls. It is kept in saved state, so a
	 * recreated dialog shows the same key.
	 */
	private byte[] secretKey;
	private String code;
	/**
	 * Set only by onCodesUpdated and read by OK and Enter. It stays false until the first update.
	 */
	private boolean codeValid  = false;
	/**
	 * Scroll distance in pixels that decides the hints. It is set in onCreateDialog, before the
	 * views that report scrolling exist.
	 */
	private int hintThresholdPx;
	private View rootView;
	private ListenerScrollView scrollView;
	private AdEditText codeInput;

	private String currentCode()
	{
		// Null before the views are bound and after onDestroy. onCodesUpdated treats that as no
		// match.
		return null != codeInput ? codeInput.getText() : null;
	}

	private final AdEditText.TextListener inputListener = new AdEditText.TextListener() {
		@Override
		public void onTextChanged(String text)
		{
			// No comparison happens here, since validity is set only in onCodesUpdated. This just
			// asks for the server time again.
			resetAuthInput();
		}

		@Override
		public boolean onSubmit(String text)
		{
			// Stores the key and closes only when the last check matched, otherwise returning
			// false. This path does not call onEnableConfirmed.
			if (codeValid) {
				JniAdExt.setTwoFactorAuth(secretKey);
				Dialog dlg = getDialog();
				if(dlg != null)
					dlg.dismiss();
				return true;
			}
			return false;
		}
	};

	public static TwoFactorAuthDialog newInstance(boolean enableAuth)
	{
		TwoFactorAuthDialog dialog = new TwoFactorAuthDialog();
		Bundle args = new Bundle();
		args.putBoolean("skey_enable_auth", enableAuth);
		args.putString("skey_code", "");
		// Enabling gets a newly made key, while setup shows the stored one. The key is fixed here
		// and restored from saved state afterwards.
		args.putByteArray("skey_2fa_key", enableAuth ? JniAdExt.makeTwoFactorKey() : JniAdExt.get2faKey());
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Each view lookup is null-checked, so a view the layout lacks is simply skipped. code is the
	 * text preset into the field.
	 */
	private void bindViews(View rawView, String code)
	{
		if (rawView == null)
			return;

		scrollView = rawView.findViewById(R.id.dialog_2fa_scroll_view);

		TextView textView = rawView.findViewById(R.id.dialog_2fa_text);
		ImageView qrCodeView = rawView.findViewById(R.id.dialog_2fa_qr_code);
		TextView qrCodeInfoView = rawView.findViewById(R.id.dialog_2fa_qr_code_info);
		TextView inputTitleView = rawView.findViewById(R.id.dialog_2fa_input_title);
		codeInput = rawView.findViewById(R.id.dialog_2fa_input);

		if (scrollView != null) {
			scrollView.setListener(this);
		}

		if (textView != null) {
			if (enableAuth)
				textView.setText(JniAdExt.getStringResource("ad.dlg.two_factor_auth_enable.enable_text"));
			else
				textView.setText(JniAdExt.getStringResource("ad.dlg.two_factor_auth_enable.setup_text"));
		}

		if (qrCodeView != null) {
			Bitmap bitmap = JniAdExt.get2faQrCode(secretKey);
			qrCodeView.setImageBitmap(bitmap);
		}

		if (qrCodeInfoView != null) {
			String displayName = JniAdExt.convertBase32To2faKey(secretKey);
			if (displayName == null)
				displayName = "";

			qrCodeInfoView.setText(displayName);
		}

		// The code title and field are hidden in setup mode. The text listener is attached only
		// when enabling, so edits trigger checks only then.
		int vis = enableAuth ? View.VISIBLE : View.GONE;

		if (inputTitleView != null) {
			inputTitleView.setVisibility(vis);
			inputTitleView.setText(JniAdExt.getStringResource("ad.dlg.two_factor_auth.code"));
		}

		if (codeInput != null) {
			codeInput.setVisibility(vis);
			if (enableAuth) {
				codeInput.setTextWithSelection(code, false);
				codeInput.setTextListener(inputListener);
			}
		}
	}

	/**
	 * The top hint shows once the view has scrolled at least hintThresholdPx. The bottom hint
	 * shows while at least that much content remains below. For example, with child bottom 1200,
	 * height 800, scrollY 300 and threshold 65, 100 px remain below, so both hints show.
	 */
	private void updateScrollHints(ListenerScrollView scrollView)
	{
		if (null == scrollView) 
			return;

		int scrollY = scrollView.getScrollY();

		int childViewCount = scrollView.getChildCount();
		View scrollChildView = scrollView.getChildAt(childViewCount - 1);

		if (scrollChildView == null) 
			return;

		int childBottom = scrollChildView.getBottom();
		int viewHeight = scrollView.getHeight();
		int diffScrolledContentHeight = childBottom - (scrollY + viewHeight);

		View hintView;
		if (rootView != null) {
			hintView = rootView.findViewById(R.id.dialog_2fa_scroll_hint_top);
			if (hintView != null) {
				if (scrollY < hintThresholdPx)
					hintView.setVisibility(View.INVISIBLE);
				else
					hintView.setVisibility(View.VISIBLE);
			}

			hintView = this.rootView.findViewById(R.id.dialog_2fa_scroll_hint_bottom);
			if (hintView != null) {
				if (diffScrolledContentHeight < hintThresholdPx)
					hintView.setVisibility(View.INVISIBLE);
				else
					hintView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Throws unless there is a parent fragment and it implements Listener.
		listener = (Listener)requireParentFragment();

		Bundle savedState = resolveArgs(savedInstanceState);

		// Read from arguments or saved state, which use the same keys.
		this.enableAuth = savedState.getBoolean("skey_enable_auth");
		this.secretKey = savedState.getByteArray("skey_2fa_key");
		this.code = savedState.getString("skey_code");

		if (this.code == null)
			this.code = "";

		// Registered here and removed in onDestroy, so code updates stop once the views are released.
		JniAdExt.addServerTimeListener(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		JniAdExt.removeServerTimeListener(this);

		// Each field is nulled before its view is detached or released, so code reading the field
		// afterwards finds null.
		ListenerScrollView tmpScrollView = scrollView;
		scrollView = null;
		if (tmpScrollView != null)
			tmpScrollView.setListener(null);

		AdEditText tmpCodeInput = codeInput;
		codeInput = null;
		if (tmpCodeInput != null)
			tmpCodeInput.release();

		rootView =null;
		listener = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putBoolean("skey_enable_auth", this.enableAuth);
		outState.putByteArray("skey_2fa_key", this.secretKey);

		String currentCode = codeInput.getText();
		outState.putString("skey_code", currentCode != null ? currentCode : "");
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Rechecks whenever the dialog becomes visible, so a code restored from saved state is
		// validated again.
		resetAuthInput();
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);

		// Reached through the Cancel button or back, but not through OK.
		if (listener != null)
			listener.onCancelled();
	}

	@Override
	public void onCodesUpdated(long time_ms)
	{
		// Several shifted codes are accepted for one time, and a non-empty typed code that equals
		// any of them counts as valid. Empty text, a null code array or a missing field all leave
		// it invalid.
		String[] codes = JniAdExt.makeTwoFactorShiftedOtps(secretKey, time_ms);
		boolean enabled = false;
		String currentCode  = currentCode();

		if (currentCode != null && !currentCode.isEmpty() && codes != null) {

			for(String code : codes) {
				if (currentCode.equals(code)) {
					enabled = true;
					break;
				}
			}
		}
		codeValid = enabled;

		// the positive button is only enabled while the entered code is one of the valid codes
		final boolean fenabled = enabled;
		// The button is changed on the main thread. The dialog or its button may be gone by the
		// time this runs, hence the null checks.
		AppUtils.runOnMainThread(new Runnable() {

			@Override
			public void run()
			{
				Dialog dialog = getDialog();
				if (dialog == null)
					return;

				// onCreateDialog always builds an AlertDialog, so this cast holds.
				AlertDialog alertDialog = (AlertDialog)dialog;

				View button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				if (button == null)
					return;

				button.setEnabled(fenabled);
			}
		});
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// 25dp in pixels
		hintThresholdPx = (int)(AppSettings.getDensityDpi() * 25.0F / 160.0F);

		final Activity activity = requireActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		if (this.enableAuth) {
			builder.setTitle(JniAdExt.getStringResource("ad.dlg.two_factor_auth_enable.enable_title"));
		} else {
			builder.setTitle(JniAdExt.getStringResource("ad.dlg.two_factor_auth_enable.setup_title"));
		}

		builder.setIcon(R.drawable.ic_dialog_key_red);

		// Kept in rootView so updateScrollHints can find the hint views.
		rootView = inflater.inflate(R.layout.fragment_dialog_two_factor_auth, null);
		bindViews(rootView, code);
		builder.setView(rootView);

		// Setup mode gets no OK button, only Cancel.
		if (enableAuth) {
			builder.setPositiveButton(JniAdExt.getStringResource("ad.dlg.two_factor_auth_enable.enable.android"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							// OK closes the dialog even when the code does not match; the secret
							// is stored, and the listener told, only on a match.
							if (codeValid) {
								JniAdExt.setTwoFactorAuth(secretKey);

								if (listener != null) {
									listener.onEnableConfirmed();
								}
							}
						}
					});
		}

		builder.setNegativeButton(JniAdExt.getStringResource("ad.dlg.cancel"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// Cancelling, rather than dismissing, runs onCancel and so notifies the
						// listener.
						Dialog dialog1 = getDialog();
						if (dialog1 != null)
							dialog1.cancel();
					}
				});

		Dialog dialog = builder.create();
		// Taps outside the dialog do not close it.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	private void resetAuthInput()
	{
		JniAdExt.requestServerTime();
	}

	@Override
	public void onScrolled(ListenerScrollView scrollView, int left, int top, int oldLeft, int oldTop)
	{
		updateScrollHints(scrollView);
	}

	/**
	 * Implemented by the parent fragment. onCancelled has an empty default, so implementers may
	 * leave it out.
	 */
	public interface Listener
	{
		default void onCancelled() {}
		void onEnableConfirmed();
	}
}

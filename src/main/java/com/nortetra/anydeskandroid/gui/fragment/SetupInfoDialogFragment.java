/*
 * Shows a modal dialog that explains one setup step, picked by a SetupStatus.SetupCheck passed in
 * the fragment arguments, and reports a confirm click to the parent fragment. The step's current
 * state, read by queryState, drives the title, the message, the suffix and whether the dialog
 * stays open, and a null state means it is unknown. onCreate reads the type and creates the
 * notification helper, onCreateDialog inflates the layout and builds the AlertDialog, and onResume
 * checks the state again to either dismiss the dialog or refresh its texts. Arrow hints above and
 * below a scroll view show when text is hidden past either edge, and they update on scroll and on
 * content layout changes.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.BidiFormatter;
import app.control.ControlAppRegistry;
import app.control.PluginInfo;
import app.dialog.BaseDialogFragment;
import app.input.SettingKey;
import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.NotificationHelper;
import com.nortetra.anydeskandroid.PlatformSupport;
import com.nortetra.anydeskandroid.SetupStatus;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.ListenerScrollView;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import app.netinfo.AppSettings;

/**
 * Acts as the scroll listener of its own scroll view, so the hint arrows follow the scroll
 * position.
 */
public class SetupInfoDialogFragment extends BaseDialogFragment implements ListenerScrollView.ScrollListener {

	/**
	 * onCreate casts requireParentFragment() to this interface, so a parent that does not
	 * implement it fails with a ClassCastException.
	 */
	public interface SetupInfoListener {
		void onSetupInfoConfirmed(SetupStatus.SetupCheck setupType);
	}

	/**
	 * This is the step the dialog describes. Every text and state lookup switches on it, and it is
	 * written back in onSaveInstanceState.
	 */
	private SetupStatus.SetupCheck setupType;

	private TextView messageView;
	private ListenerScrollView scrollView;
	private View contentView;
	private View topHintView;
	private View bottomHintView;

	// the view height threshold in pixels above/below the scrolling area which triggers the indicators
	private int edgeThreshold;

	/**
	 * onDestroy clears this, and the positive button checks for null before calling it.
	 */
	private SetupInfoListener listener;

	/**
	 * onCreate creates this and onDestroy releases it. queryState passes it on when reading
	 * notification channel state, so queryState needs onCreate to have run first.
	 */
	private NotificationHelper setupHelper;

	/**
	 * Updates the hint arrows when the content view's bounds change, for example after the message
	 * is set and laid out, because no scroll event fires then.
	 */
	private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			updateScrollHints(scrollView);
		}
	};

	/**
	 * Bundle key for the setup type, shared by the fragment arguments and the saved instance
	 * state.
	 */
	private static final String SKEY_TYPE = "skey_type";

	/**
	 * Shows each arrow only when at least edgeThreshold pixels of content lie past that edge. Take
	 * a 75-pixel threshold with a content bottom of 1200, scrollY 300 and a view height of 800:
	 * that leaves 100 pixels hidden beneath, so the bottom arrow shows. A scrollY of 40 is under
	 * 75, so the top arrow stays invisible.
	 */
	private void updateScrollHints(ListenerScrollView scrollView) {
		if (scrollView == null) {
			return;
		}

		int scrollY = scrollView.getScrollY();
		// The last child of the scroll view is taken as the scrolled content.
		View contentView = scrollView.getChildAt(scrollView.getChildCount() - 1);
		if (contentView == null) {
			return;
		}

		int hiddenBeneath = contentView.getBottom() - (scrollY + scrollView.getHeight());

		// top hint arrow is visible when active content is hidden above the current scroll position
		final int hintVisibilityTop = scrollY < edgeThreshold ? View.INVISIBLE : View.VISIBLE;
		ViewHelper.setViewVisibility(topHintView, hintVisibilityTop);

		// bottom hint arrow is visible when active content is hidden beneath the current scroll position
		final int hintVisibilityBottom = hiddenBeneath < edgeThreshold ? View.INVISIBLE : View.VISIBLE;
		ViewHelper.setViewVisibility(bottomHintView, hintVisibilityBottom);
	}

	/**
	 * Returns true when the state is unknown, and for the install, activate and consent steps once
	 * they are done. Other steps stay open when done because their texts change instead; the
	 * update step, for example, then reports being up to date.
	 */
	private boolean shouldDismiss() {
		final Boolean isSet = queryState(setupType);
		if (isSet == null) {
			return true;
		}

		switch (setupType) {
			case AD1_PLUGIN_INSTALL:
			case AD1_PLUGIN_ACTIVATE:
			case AD1_PLUGIN_CONSENT:
			case MANUFACTURER_PLUGIN_INSTALL:
			case MANUFACTURER_PLUGIN_CONSENT:
				return isSet;
		}

		return false;
	}

	/**
	 * Builds the main text for the current step. The install, update and battery texts depend on
	 * state or on installed plugins. A null return means there is no message: this happens for an
	 * unknown state, an up-to-date plugin or a type with no case here.
	 */
	private String getMessage() {
		PluginInfo ad1PluginInfo = ControlAppRegistry.getDefaultApp();

		Context context = requireActivity().getApplicationContext();
		PackageManager packageManager = context.getPackageManager();
		// Looks up an installed plugin through the package manager; a null result leaves an empty
		// name in the formatted text.
		PluginInfo manufacturerPluginInfo = ControlAppRegistry.findInstalledApp(packageManager);

		MainApplication app = MainApplication.getInstance();
		switch (setupType) {
			case AD1_PLUGIN_INSTALL:
			case MANUFACTURER_PLUGIN_INSTALL:
				// Uses the alternative install text when an active plugin already exists. It then
				// fills in the name of the plugin that matches the step, or an empty string if
				// none is known.
				String msg = app.getActivePlugin(true) != null ? JniAdExt.getLocalizedString("ad.menu.install.android.msg.second") :
						JniAdExt.getLocalizedString("ad.menu.install.android.msg.main");
				return setupType == SetupStatus.SetupCheck.AD1_PLUGIN_INSTALL ?
						String.format(msg, ad1PluginInfo != null ? ad1PluginInfo.getName() : "")
						: String.format(msg, manufacturerPluginInfo != null ? manufacturerPluginInfo.getName() : "");
			case AD1_PLUGIN_ACTIVATE:
				return JniAdExt.getLocalizedString("ad.menu.activate_plugin.android.msg");
			case AD1_PLUGIN_CONSENT:
			case MANUFACTURER_PLUGIN_CONSENT:
				return JniAdExt.getLocalizedString("ad.menu.activate_plugin.consent.query_all_packages.android.msg");
			case NOTIFICATIONS:
				return JniAdExt.getLocalizedString("ad.setup.dlg.msg.notifications");
			case NOTIFICATIONS_CHANNEL_BACKGROUND:
				return JniAdExt.getLocalizedString("ad.setup.dlg.msg.notifications.background");
			case NOTIFICATIONS_CHANNEL_HEADSUP:
				return JniAdExt.getLocalizedString("ad.setup.dlg.msg.notifications.headsup");
			case FILE_ACCESS:
				return JniAdExt.getLocalizedString("ad.setup.dlg.msg.file_access");
			case BATTERY:
			case AD1_PLUGIN_BATTERY:
			case MANUFACTURER_PLUGIN_BATTERY: {
				final Boolean isSet = queryState(setupType);
				if (isSet == null) {
					return null;
				}

				// A battery step that is already done gets the shorter text.
				return isSet ? JniAdExt.getLocalizedString("ad.menu.battery_opt_settings.android.msg.short")
						: JniAdExt.getLocalizedString("ad.menu.battery_opt_settings.android.msg");
			}
			case AD1_PLUGIN_UPDATE: {
				final Boolean isSet = queryState(setupType);
				if (isSet == null) {
					return null;
				}

				return isSet ? null : String.format(JniAdExt.getLocalizedString("ad.menu.update.android.msg"),
						ad1PluginInfo != null ? ad1PluginInfo.getName() : "");
			}
			case MANUFACTURER_PLUGIN_UPDATE: {
				final Boolean isSet = queryState(setupType);
				if (isSet == null) {
					return null;
				}

				return isSet ? null : String.format(JniAdExt.getLocalizedString("ad.menu.update.android.msg"),
						manufacturerPluginInfo != null ? manufacturerPluginInfo.getName() : "");
			}
			case OVERLAY:
				// On Android 10 (Q) or newer with the unattended feature setting turned on, a
				// different overlay text is used.
				return AppUtils.isQOrNewer() && JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_UNATTENDED)
						? JniAdExt.getLocalizedString("ad.setup.dlg.msg.overlay.uaccess")
						: JniAdExt.getLocalizedString("ad.setup.dlg.msg.overlay");
			case MICROPHONE:
				return JniAdExt.getLocalizedString("ad.setup.dlg.msg.microphone");
		}

		return null;
	}

	/**
	 * Returns the extra paragraph that updateMessage appends while a step is not done. The choice
	 * is made by the enum's ordinal, so reordering SetupCheck changes which steps get which
	 * suffix. All other ordinals return null, meaning no suffix.
	 */
	private String getMessageSuffix() {
		// cases follow the declaration order of SetupStatus.SetupCheck
		final int ordinal = setupType.ordinal();
		switch (ordinal) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 17:
			case 18:
				return JniAdExt.getLocalizedString("ad.setup.dlg.msg.suffix.settings");
			case 5:
				return JniAdExt.getLocalizedString("ad.menu.install.android.msg.suffix");
			case 12:
				return PlatformSupport.isSupported() ? JniAdExt.getLocalizedString("ad.menu.install.android.msg.suffix.google_play.needs_review_by_legal") :
						JniAdExt.getLocalizedString("ad.menu.install.android.msg.suffix");
		}

		return null;
	}

	/**
	 * The update steps return null, so onCreateDialog adds no negative button for them. The
	 * activate and consent steps label it skip instead of cancel.
	 */
	private String getNegativeButtonText() {
		switch (setupType) {
			case AD1_PLUGIN_ACTIVATE:
			case AD1_PLUGIN_CONSENT:
			case MANUFACTURER_PLUGIN_CONSENT:
				return JniAdExt.getLocalizedString("ad.dlg.skip");
			case AD1_PLUGIN_UPDATE:
			case MANUFACTURER_PLUGIN_UPDATE:
				return null;
			default:
				break;
		}

		return JniAdExt.getLocalizedString("ad.dlg.cancel");
	}

	/**
	 * Text for the button that calls the listener. The manufacturer install step's label depends
	 * on PlatformSupport.isSupported().
	 */
	private String getPositiveButtonText() {
		switch (setupType) {
			case AD1_PLUGIN_ACTIVATE:
			case AD1_PLUGIN_CONSENT:
			case MANUFACTURER_PLUGIN_CONSENT:
				return JniAdExt.getLocalizedString("ad.dlg.agree");
			case MANUFACTURER_PLUGIN_INSTALL:
				return PlatformSupport.isSupported() ? JniAdExt.getLocalizedString("ad.dlg.more_info.needs_review_by_legal.android") :
						JniAdExt.getLocalizedString("ad.dlg.ok");
			case BATTERY:
			case AD1_PLUGIN_BATTERY:
			case MANUFACTURER_PLUGIN_BATTERY:
				return JniAdExt.getLocalizedString("ad.menu.battery_opt_settings.android.information");
		}

		return JniAdExt.getLocalizedString("ad.dlg.ok");
	}

	/**
	 * Most titles insert a feature name into the app or plugin title template. The update steps
	 * read the current state to choose between an up-to-date title and an update title. Types
	 * without a case, and an update step whose state is unknown, get a null title.
	 */
	private String getTitleText() {
		final String TITLE_APP = JniAdExt.getLocalizedString("ad.setup.dlg.title.app");
		final String TITLE_PLUGIN = JniAdExt.getLocalizedString("ad.setup.dlg.title.plugin");

		switch (setupType) {
			case AD1_PLUGIN_INSTALL:
			case MANUFACTURER_PLUGIN_INSTALL:
				return JniAdExt.getLocalizedString("ad.menu.install.android.title");
			case AD1_PLUGIN_ACTIVATE:
				return JniAdExt.getLocalizedString("ad.menu.activate_plugin.android.title");
			case AD1_PLUGIN_CONSENT:
			case MANUFACTURER_PLUGIN_CONSENT:
				return JniAdExt.getLocalizedString("ad.menu.activate_plugin.consent.query_all_packages.android.title");
			case NOTIFICATIONS:
				return String.format(TITLE_APP, JniAdExt.getLocalizedString("ad.setup.notifications.title"));
			case NOTIFICATIONS_CHANNEL_BACKGROUND:
				return String.format(TITLE_APP, JniAdExt.getLocalizedString("ad.setup.notifications.background.title"));
			case NOTIFICATIONS_CHANNEL_HEADSUP:
				return String.format(TITLE_APP, JniAdExt.getLocalizedString("ad.setup.notifications.headsup.title"));
			case FILE_ACCESS:
				return String.format(TITLE_APP, JniAdExt.getLocalizedString("ad.setup.file_access.title"));
			case BATTERY:
				return String.format(TITLE_APP, JniAdExt.getLocalizedString("ad.setup.battery_opt.title"));
			case AD1_PLUGIN_UPDATE:
			case MANUFACTURER_PLUGIN_UPDATE:
				final Boolean isSet = queryState(setupType);
				if (isSet == null) {
					return null;
				}

				return isSet ? JniAdExt.getLocalizedString("ad.menu.update.android.is_up_to_date") :
								JniAdExt.getLocalizedString("ad.menu.update.android.title");
			case AD1_PLUGIN_BATTERY:
			case MANUFACTURER_PLUGIN_BATTERY:
				return String.format(TITLE_PLUGIN, JniAdExt.getLocalizedString("ad.setup.battery_opt.title"));
			case OVERLAY:
				return String.format(TITLE_APP, JniAdExt.getLocalizedString("ad.setup.overlay.title"));
			case MICROPHONE:
				return String.format(TITLE_APP, JniAdExt.getLocalizedString("ad.setup.microphone.title"));
		}
		return  null;
	}

	/**
	 * Reads whether a step is done from one of three sources: a check against the activity, the
	 * notification channel state through setupHelper, or a global check for every other type.
	 * Callers treat null as an unknown state.
	 */
	private Boolean queryState(SetupStatus.SetupCheck type) {
		final Boolean isSet;
		switch (type) {
			case MANUFACTURER_PLUGIN_INSTALL:
			case MANUFACTURER_PLUGIN_CONSENT:
			case NOTIFICATIONS:
			case FILE_ACCESS:
			case MANUFACTURER_PLUGIN_UPDATE:
			case MANUFACTURER_PLUGIN_BATTERY:
			case OVERLAY:
			case MICROPHONE:
			case MANUFACTURER_PLUGIN_POST_INSTALLATION_AND_UPDATE_COMPLETED: {
				isSet = SetupStatus.evaluateActivityCheck(requireActivity(), type);
			}
			break;
			case NOTIFICATIONS_CHANNEL_BACKGROUND:
			case NOTIFICATIONS_CHANNEL_HEADSUP: {
				isSet = SetupStatus.getNotificationChannelState(requireActivity(), setupHelper, type);
			}
			break;
			default: {
				isSet = SetupStatus.evaluateGlobalCheck(type);
			}
		}
		return isSet;
	}

	/**
	 * Stores the type in the arguments so that onCreate can read it back, including after the
	 * fragment is recreated.
	 */
	public static SetupInfoDialogFragment newInstance(SetupStatus.SetupCheck type) {
		SetupInfoDialogFragment fragment = new SetupInfoDialogFragment();

		Bundle args = new Bundle();
		args.putSerializable(SKEY_TYPE, type);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Appends the suffix after a blank line only when the state is known and the step is not yet
	 * done. BidiFormatter wraps both parts so each keeps its own text direction when joined into
	 * one string.
	 */
	private void updateMessage() {
		final Boolean isSet = queryState(setupType);

		String header = getMessage();
		header = BidiFormatter.getInstance().unicodeWrap(header);

		final String suffix = BidiFormatter.getInstance().unicodeWrap(getMessageSuffix());
		String displayText = header;
		if (isSet != null && !isSet && !TextUtils.isEmpty(suffix)) {
			displayText = String.format("%s\n\n%s", header, suffix);
		}

		ViewHelper.setTextSafe(messageView, displayText);
	}

	/**
	 * Caches the views of the inflated layout and fills in the message. It then hooks scrolling
	 * and layout changes so the arrows track the content.
	 */
	private void bindViews(View view) {
		if (view == null) {
			return;
		}

		messageView = view.findViewById(R.id.setup_info_dialog_message);
		scrollView = view.findViewById(R.id.setup_info_dialog_scroll_view);
		contentView = view.findViewById(R.id.setup_info_dialog_content);

		topHintView = view.findViewById(R.id.setup_info_dialog_scroll_hint_top);
		bottomHintView = view.findViewById(R.id.setup_info_dialog_scroll_hint_bottom);

		updateMessage();

		scrollView.setListener(this);
		contentView.addOnLayoutChangeListener(layoutChangeListener);
	}

	/**
	 * Runs before onCreateDialog, so the listener, the helper and setupType are ready when the
	 * dialog and its texts are built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listener = (SetupInfoListener) requireParentFragment();
		setupHelper = new NotificationHelper(getContext());
		// onSaveInstanceState writes the type under the same key that newInstance uses, so the
		// type is found in either bundle.
		Bundle args = resolveArgs(savedInstanceState);
		setupType = AppUtils.getSerializableCompat(args, SKEY_TYPE, SetupStatus.SetupCheck.class);
	}

	/**
	 * Releases the notification helper and unhooks both view listeners before dropping the view
	 * and listener references.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (setupHelper != null) {
			setupHelper.release();
			setupHelper = null;
		}

		scrollView.setListener(null);
		contentView.removeOnLayoutChangeListener(layoutChangeListener);
		messageView = null;
		scrollView = null;
		contentView = null;
		topHintView = null;
		bottomHintView = null;
		listener = null;
	}

	/**
	 * Checks the step again each time the fragment resumes. A change made while it was paused
	 * either closes the dialog or refreshes the title and message.
	 */
	@Override
	public void onResume() {
		super.onResume();

		Dialog dialog = getDialog();
		if (dialog == null) {
			return;
		}

		if (shouldDismiss()) {
			dialog.dismiss();
			return;
		}

		dialog.setTitle(getTitleText());
		updateMessage();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(SKEY_TYPE, setupType);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Converts 25 density-independent pixels to pixels against the 160 dpi baseline: at 480
		// dpi this gives 25 * 480 / 160 = 75 pixels.
		edgeThreshold = (int) (25f * AppSettings.getDensityDpi() / 160f);

		final Activity activity = requireActivity();
		final LayoutInflater layoutInflater = activity.getLayoutInflater();
		View rootView = layoutInflater.inflate(R.layout.fragment_dialog_setup_info, null);
		// Binding here reads the step state and texts, which relies on onCreate having set
		// setupType and setupHelper.
		bindViews(rootView);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getTitleText());
		builder.setView(rootView);
		// The positive button always exists and reports the step to the parent; AlertDialog closes
		// the dialog after the click.
		builder.setPositiveButton(getPositiveButtonText(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if(listener != null) {
					listener.onSetupInfoConfirmed(setupType);
				}
			}
		});

		String negativeButtonText = getNegativeButtonText();
		if (!TextUtils.isEmpty(negativeButtonText)) {
			// Only added when there is text for it. cancel() also runs the dialog's cancel
			// callbacks, just as a back press would.
			builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					Dialog dialog = getDialog();
					if (dialog != null) {
						dialog.cancel();
					}
				}
			});
		}

		Dialog dialog = builder.create();
		// Touches outside the dialog do not close it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Updates the arrows on each scroll the scroll view reports. The offsets passed in go unused
	 * because updateScrollHints reads them from the view.
	 */
	@Override
	public void onScrolled(ListenerScrollView view, int l, int t, int oldl, int oldt) {
		updateScrollHints(view);
	}
}

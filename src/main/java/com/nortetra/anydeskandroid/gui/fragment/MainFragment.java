/*
 * Runs the home screen: it shows the device's own address card, the cards for the incoming and
 * outgoing sessions, an address bar with a connect button, and a speed-dial grid. The grid is
 * rebuilt from license tiles, telemetry tiles, schedule items and speed-dial or discovery entries,
 * chosen by the selected category and filtered by the address text. onCreate fetches the shared
 * SpeedDialSettings. onViewCreated binds the views, allocates the source lists, builds the adapter
 * and registers the fragment with JniAdExt, MainApplication and MainView. onResume refreshes the
 * cards and reloads the speed dial, and onDestroyView undoes the registrations and drops the view
 * references. Many native and application callbacks hand their work to the UI thread through
 * AndroidUtils.runOnUiThread before they touch any view.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.core.text.BidiFormatter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.AnynetAccountInfo;
import com.nortetra.anydeskandroid.Cancelable;
import com.nortetra.anydeskandroid.DialogHelper;
import com.nortetra.anydeskandroid.DiscoveryItem;
import com.nortetra.anydeskandroid.ExtendedSessionType;
import com.nortetra.anydeskandroid.FilterableList;
import com.nortetra.anydeskandroid.HomeListener;
import com.nortetra.anydeskandroid.ListEntry;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.NotificationHelper;
import com.nortetra.anydeskandroid.PermissionProfile;
import com.nortetra.anydeskandroid.PlatformSupport;
import com.nortetra.anydeskandroid.RosterItem;
import com.nortetra.anydeskandroid.RosterItem2;
import com.nortetra.anydeskandroid.ScheduleItem;
import com.nortetra.anydeskandroid.SectionItem;
import com.nortetra.anydeskandroid.SessionType;
import com.nortetra.anydeskandroid.SetupStatus;
import com.nortetra.anydeskandroid.SpeedDialCategory;
import com.nortetra.anydeskandroid.SpeedDialItem;
import com.nortetra.anydeskandroid.SpeedDialMode;
import com.nortetra.anydeskandroid.StoragePermissions;
import com.nortetra.anydeskandroid.TelemetryAdPage;
import com.nortetra.anydeskandroid.gui.GridAutofitLayoutManager;
import com.nortetra.anydeskandroid.gui.MainView;
import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.anydeskandroid.gui.UserTriggeredToast;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroid.gui.element.AdNestedScrollView;
import com.nortetra.anydeskandroid.gui.element.CheckableImageView;
import com.nortetra.anydeskandroid.gui.element.HomeListAdapter;
import com.nortetra.anydeskandroid.gui.element.OwnAddressViews;
import com.nortetra.anydeskandroid.gui.element.SpeechInputHelper;
import com.nortetra.anydeskandroid.gui.element.TapTargetHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;
import com.getkeepsafe.taptargetview.TapTarget;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import app.netinfo.AppSettings;
import app.session.SessionHolder;
import app.session.SpeedDialSettings;
import app.input.EnabledFlag;
import app.input.LicenseFeatureMessage;
import app.input.LicenseKey;
import app.input.SettingKey;
import app.modes.AuthStatus;
import app.modes.SessionSetting;
import app.modes.ConnectionState;
import app.modes.InviteEvent;
import app.modes.OnlineStatus;
import app.modes.PrivacyFeature;
import app.modes.RelayState;
import app.modes.UiFlags;

/**
 * Implements many listener interfaces so that one instance can be registered with JniAdExt,
 * MainApplication and MainView. Each registration made in onViewCreated or onResume has a matching
 * removal in onDestroyView or onPause, and a new listener needs the same pairing or callbacks will
 * reach a fragment whose views are gone.
 */
public class MainFragment extends BaseControlFragment
		implements MenuProvider, RosterRenameDialogFragment.OnRosterRenameListener, Cancelable,
				   MainView.ItemSelectListener, MainView.BackPressListener, JniAdExt.OnlineStateListener,
				   JniAdExt.RelayStateListener, JniAdExt.FragmentLifecycleListener,
				   JniAdExt.DiscoveryListener, JniAdExt.ScheduleListener,
				   MainApplication.MainAppListener, MainApplication.SessionEventListener,
				   MainApplication.TransferProgressListener, AliasFragment.AliasRegisterListener,
				   JniAdExt.VpnStateListener, JniAdExt.SessionListener, JniAdExt.LicenseListener
{
	/**
	 * Fetched from MainApplication in onCreate and cleared in onDestroy. Most speed-dial methods
	 * copy it into a local and return early when it is null, so calls that arrive after onDestroy
	 * do nothing.
	 */
	private SpeedDialSettings speedDialSettings;
	private SessionHolder sessionHolder;

	private final Logging logger = new Logging("MainFragment");

	private DialogHelper dialogHelper;
	private NotificationHelper notificationHelper;
	/**
	 * Toast helper bound to this fragment. onSessionsClosed cancels it so that a stale message
	 * does not outlive the session.
	 */
	private final UserTriggeredToast userToast = new UserTriggeredToast(this);

	/**
	 * View references from here down are assigned in onViewCreated and set to null in
	 * onDestroyView. Helpers copy them into locals and null-check them, because callbacks posted
	 * to the UI thread can run after the view is destroyed.
	 */
	private ImageView scrollHintTopButton;
	private ImageView speedDialSizeButton;
	private ImageView speedDialCategoryButton;
	private CheckableImageView categoryAllButton;
	private CheckableImageView categoryFavoriteButton;
	private CheckableImageView categoryRecentButton;
	private CheckableImageView categoryDiscoverButton;
	private LinearLayout categoryIndividualLayout;
	private LinearLayout generalControlLayout;
	/**
	 * Created by setupBadge for the size button. The editMode observer attaches it and shows or
	 * hides it, and the selectedIndex observer sets its number.
	 */
	private BadgeDrawable badge;

	/**
	 * The three transfer-progress views work together: setTransferProgress sizes fileProgress to a
	 * fraction of fileProgressTotal's width, and updateTransferProgress sets the text and the
	 * shared visibility.
	 */
	private View fileProgressTotal;
	private View fileProgress;
	private TextView fileProgressText;

	/**
	 * Source lists for the speed dial, allocated in onViewCreated. reloadSpeedDial refills them
	 * from JniAdExt, and rebuildSpeedDialList concatenates them in a fixed order into
	 * speedDialObserver.
	 */
	private ArrayList<SectionItem> licenseTiles;
	private ArrayList<TelemetryAdPage> telemetryTiles;
	private ArrayList<ScheduleItem> scheduleItems;
	private ArrayList<SpeedDialItem> favoriteItems;
	private ArrayList<SpeedDialItem> recentItems;
	private ArrayList<DiscoveryItem> discoveryItems;
	/**
	 * Maps each speed-dial item's cid to the item. It is used only to leave out discovery entries
	 * whose cid is already a speed-dial item. On a duplicate cid the later put wins.
	 */
	private LinkedHashMap<Long, SpeedDialItem> speedDialItemsByCid;

	/**
	 * Replaced on every setupSpeedDialAdapter call. The old instance has its listener cleared
	 * first so that it stops forwarding clicks.
	 */
	private HomeListAdapter listAdapter;
	private RecyclerView speedDialView;
	private GridAutofitLayoutManager speedDialLayoutManager;

	private View offerFileButton;
	private View acceptFilesButton;
	private View incomingOverflowButton;
	private View disconnectIncomingButton;
	private View disconnectOutgoingButton;
	private ImageView showOutgoingButton;
	private ImageView browseFilesOutgoingButton;
	private View addrActionContainer;
	private View connectButton;
	private View addrOverflowButton;
	private AdEditText addrInput;

	private TextView incomingCardText;
	private TextView outgoingCardText;
	private TextView vpnStatusText;
	private OwnAddressViews ownAddrViews;
	private AdNestedScrollView scrollView;
	private CardView ownAddrCard;
	private CardView disconnectIncomingCard;
	private CardView disconnectOutgoingCard;
	private CardView addrCard;
	private LinearLayout cardContainer;
	private LinearLayout speedDialButtonContainer;
	private LinearLayout speedDialContainer;
	private ImageView incomingUserImage;
	private ImageView outgoingUserImage;

	/**
	 * The last popup menus opened for the own address and for the incoming session. They are kept
	 * so that dismissPopupMenus can close them when a session changes or ends.
	 */
	private PopupMenu ownAddrMenu;
	private PopupMenu incomingMenu;

	private Toast toast;
	/**
	 * Uptime in milliseconds of the last renewRegistration call from the address click handler. It
	 * limits renewals to one per 5 seconds and is reset to 0 in onViewCreated.
	 */
	private long lastRelayRefresh;

	/**
	 * Registered in a field initializer so that registration happens before the fragment is
	 * started, as the Activity Result API requires. It receives the document picked in
	 * openFileChooser and copies it to a temporary file that is then offered to the incoming
	 * connection.
	 */
	private final ActivityResultLauncher<Intent> fileChooserLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
					new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result)
				{
					// A null result carries no data, so nothing is copied.
					if (result == null)
						return;

					// Only RESULT_OK continues. A cancelled picker leaves no temporary file and
					// shows no notification.
					if (result.getResultCode() == Activity.RESULT_OK) {
						Intent i = result.getData();
						Uri uri = null;
						if (i != null) {
							uri = i.getData();
						}

						// Copies the chosen content into a file named "contentb.tmp". The listener
						// reports an error, progress, the ready path and the end. Error, progress
						// and finish are moved to the UI thread, while onFileReady runs on the
						// calling thread.
						AndroidUtils.copyContentToFile(getContext(), uri, "contentb.tmp", new AndroidUtils.FileCopyListener() {
							@Override
							public void onError(String error)
							{
								// dispatch to UI-thread
								AndroidUtils.runOnUiThread(new Runnable() {
									@Override
									public void run()
									{
										// The localized error title is always shown, and the
										// detail is appended after ": " only when the copier gave
										// one.
										String error2 = JniAdExt.getString("ad.status.select_files.error.msg");
										if (error != null)
											error2 += ": " + error;
										AndroidUtils.showError(getContext(), error2);
									}
								});
							}

							@Override
							public void onProgress(long pos, long size)
							{
								// dispatch to UI-thread
								AndroidUtils.runOnUiThread(new Runnable() {
									@Override
									public void run()
									{
										// notificationHelper is cleared in onDestroyView, so
										// progress that arrives after the view is gone is dropped.
										NotificationHelper helper = notificationHelper;
										if (helper == null)
											return;

										String title =
												JniAdExt.getString("ad.status.select_files.upload.title");
										// With a known size the notification shows a percentage,
										// for example pos 512 of size 2048 gives 512*100/2048 =
										// 25. The multiplication is done in long, so large files
										// do not overflow int. A size of 0 or less means the total
										// is unknown, and only the copied byte count is shown.
										if (size > 0)
											helper.showCopyProgressNotification(100, (int) (pos * 100 / size), title);
										else
											helper.showCopySizeNotification(pos, title);
									}
								});
							}

							@Override
							public void onFileReady(String path)
							{
								MainApplication app = MainApplication.getInstance();
								// Offers the copied file to the current incoming connection as
								// soon as the copy is complete. This runs on whichever thread the
								// copier calls from.
								JniAdExt.offerFile(app.getIncomingConnectionId(), path);
							}

							@Override
							public void onFinished()
							{
								// dispatch to UI-thread
								AndroidUtils.runOnUiThread(new Runnable() {
									@Override
									public void run()
									{
										// Removes the copy notification once copying is over,
										// unless the helper has already been released.
										NotificationHelper helper = notificationHelper;
										if (helper != null)
											helper.cancelCopyNotification();
									}
								});
							}
						});
					}
				}
			});

	/**
	 * Used when storage permission has to be requested before an upload. The chooser opens
	 * whatever the user answered, so a refusal still leads to the picker.
	 */
	private final ActivityResultLauncher<String[]> uploadPermissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
					new ActivityResultCallback<Map<String, Boolean>>() {
						@Override
						public void onActivityResult(Map<String, Boolean> isGranted)
						{
							openFileChooser();
						}
					});

	/**
	 * Used before accepting incoming files. Files are accepted only when every requested
	 * permission was granted, and a partial or missing grant does nothing.
	 */
	private final ActivityResultLauncher<String[]> filePermissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
					new ActivityResultCallback<Map<String, Boolean>>() {
						@Override
						public void onActivityResult(Map<String, Boolean> isGranted)
						{
							if (isGranted == null)
								return;
							if (StoragePermissions.allGranted(isGranted.values()))
								acceptFiles();
						}
					});

	/**
	 * Opens the account page that matches the login state: the logged-in page when the status is
	 * as_logged_in, otherwise the login page.
	 */
	private final View.OnClickListener accountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			AnynetAccountInfo anynetAccountInfo = JniAdExt.getAccountInfo();
			NavHelper.navigateToDestination(getActivity(),
					anynetAccountInfo.mStatus == AuthStatus.as_logged_in
							? R.id.accountLoggedInFragment
							: R.id.accountLoginFragment);
		}
	};

	/**
	 * Links the address bar to the speed dial. Typing narrows the list, and submitting connects.
	 */
	private final AdEditText.TextListener addressTextListener = new AdEditText.TextListener() {
		@Override
		public void onTextChanged(String text)
		{
			// An empty text clears the filter and hides the action container, and any other text
			// shows it.
			speedDialObserver.setFilter(text);
			ViewHelper.setViewVisibility(addrActionContainer, text.isEmpty() ? View.GONE : View.VISIBLE);
		}

		@Override
		public boolean onSubmit(String text)
		{
			// Returns true so that the widget treats the submit as handled.
			connectTo(getAddressInput());
			return true;
		}
	};

	/**
	 * Runs after layout passes to resize the speed dial, place the category buttons and size the
	 * progress bar, all of which need measured widths and heights.
	 */
	private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout()
		{
			View view = getView();
			if (view != null) {
				ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
				if (viewTreeObserver != null) {
					// The listener removes itself before it calls requestLayout and changes the
					// height. Otherwise the layout it causes would call it again at once and it
					// would keep re-entering.
					viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);

					GridAutofitLayoutManager llm = speedDialLayoutManager;
					if (llm != null) {
						llm.requestLayout();
						updateSpeedDialHeight();
					}
					updateCategoryButtons();
					updateTransferProgress();

					// Tutorials are posted so that they start after this layout pass, when their
					// target views have final sizes and positions.
					AndroidUtils.postOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							startTutorials();
						}
					});

					// re-register after the current layout pass
					view.post(new Runnable() {
						@Override
						public void run()
						{
							viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
						}
					});
				}
			}
		}
	};

	/**
	 * Receives taps and menu requests from the items of HomeListAdapter and turns them into
	 * connects, menus, shortcut changes and speed-dial edits.
	 */
	private final HomeListener speedDialActionListener = new HomeListener() {
		@Override
		public void onMotdMenu(View v, int motdId, long uiFlags, String payloadText)
		{
			// Builds a menu for a message tile. Open reports acceptance through openMotd, and
			// remove reports evt_decline.
			PopupMenu popupMenu = new PopupMenu(requireContext(), v);
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					int itemId = item.getItemId();
					if (itemId == R.id.motd_open) {
						openMotd(motdId, payloadText);
						return true;
					} else if (itemId == R.id.motd_remove) {
						JniAdExt.sendMotdEvent(motdId, InviteEvent.evt_decline);
						return true;
					}

					return false;
				}
			});

			popupMenu.inflate(R.menu.menu_motd);
			Menu menu = popupMenu.getMenu();
			MenuItem openItem = menu.findItem(R.id.motd_open);
			openItem.setTitle(JniAdExt.getString("ad.connect.motd.tile.open"));
			MenuItem removeItem = menu.findItem(R.id.motd_remove);
			// The remove entry appears only when uiFlags contains the uf_show_close_button bit.
			// Otherwise the tile cannot be dismissed from this menu.
			if (AndroidUtils.hasFlag(uiFlags, UiFlags.uf_show_close_button.getValue())) {
				removeItem.setTitle(JniAdExt.getString("ad.connect.motd.tile.remove"));
				removeItem.setVisible(true);
			} else {
				removeItem.setVisible(false);
			}

			// MenuItem.setContentDescription exists only from API 26, which is why the UI-test
			// labels are set only on O or later.
			if (PlatformSupport.isUiTestMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				menu.findItem(R.id.motd_open).setContentDescription("motd_open");
				menu.findItem(R.id.motd_remove).setContentDescription("motd_remove");
			}

			popupMenu.show();
		}

		@Override
		public void onDiscoveryMenu(View v, DiscoveryItem item)
		{
			// The inner parameter is named item1 so that the outer DiscoveryItem item stays
			// reachable inside the click handler.
			PopupMenu popupMenu = new PopupMenu(requireContext(), v);
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item1)
				{
					int itemId = item1.getItemId();
					if (itemId == R.id.discovery_alias) {
						// Alias and ID entries copy the value into the address bar instead of
						// connecting. The ID goes through formatCid first.
						setAddressInput(item.alias);
						return true;
					} else if (itemId == R.id.discovery_id) {
						setAddressInput(AndroidUtils.formatCid(item.cid));
						return true;
					} else if (itemId == R.id.discovery_browse_files) {
						// Concatenating with "" turns the numeric cid into its decimal string,
						// which browseFiles and startVpn take as an address.
						browseFiles("" + item.cid);
						return true;
					} else if (itemId == R.id.discovery_vpn) {
						startVpn("" + item.cid);
						return true;
					} else if (itemId == R.id.discovery_tcp_tunneling) {
						openTcpTunnel(item.cid, item.alias, item.getPrettyAddr());
						return true;
					}

					return false;
				}
			});

			popupMenu.inflate(R.menu.menu_discovery);
			Menu menu = popupMenu.getMenu();
			MenuItem aliasItem = menu.findItem(R.id.discovery_alias);
			// An empty alias hides the alias entry. Otherwise the alias itself becomes the entry's
			// title.
			if (item.alias.isEmpty())
				aliasItem.setVisible(false);
			else
				aliasItem.setTitle(item.alias);
			menu.findItem(R.id.discovery_id).setTitle(AndroidUtils.formatCid(item.cid));
			MenuItem filemanagerItem = menu.findItem(R.id.discovery_browse_files);
			// The file manager entry is hidden when the feature setting is off. When the license
			// lacks the feature it is only greyed, and a click still reaches browseFiles, which
			// then shows the license message.
			if (JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_FILEMANAGER)) {
				String title = JniAdExt.getString("ad.abook.item.menu.file_manager");
				if (JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_FILE_MANAGER)) {
					filemanagerItem.setTitle(title);
				} else {
					ViewHelper.setMenuTitleColor(filemanagerItem, title,
							AndroidUtils.getColor(getContext(), R.color.colorMenuItemDisabled));
				}
			} else {
				filemanagerItem.setVisible(false);
			}

			MenuItem vpnSessionItem = menu.findItem(R.id.discovery_vpn);
			if (JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_VPN)) {
				vpnSessionItem.setTitle(JniAdExt.getString("ad.menu.action.vpn"));
			} else {
				vpnSessionItem.setVisible(false);
			}

			MenuItem tcpTunnelItem = menu.findItem(R.id.discovery_tcp_tunneling);
			if (JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_TCP_TUNNELING)) {
				tcpTunnelItem.setTitle(JniAdExt.getString("ad.menu.action.tcp_tunnel"));
			} else {
				tcpTunnelItem.setVisible(false);
			}

			if (PlatformSupport.isUiTestMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				menu.findItem(R.id.discovery_alias).setContentDescription("discovery_alias");
				menu.findItem(R.id.discovery_id).setContentDescription("discovery_id");
				menu.findItem(R.id.discovery_browse_files)
						.setContentDescription("discovery_browse_files");
				menu.findItem(R.id.discovery_vpn).setContentDescription("discovery_vpn");
				menu.findItem(R.id.discovery_tcp_tunneling)
						.setContentDescription("discovery_tcp_tunneling");
			}

			popupMenu.show();
		}

		// Opens the tile's link first and then reports evt_accept for the message id.
		private void openMotd(int motdId, String payloadText)
		{
			AndroidUtils.openMotdLink(getContext(), payloadText);
			JniAdExt.sendMotdEvent(motdId, InviteEvent.evt_accept);
		}

		@Override
		public void onTelemetryMenu(View v)
		{
			PopupMenu popupMenu = new PopupMenu(requireContext(), v);
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem i)
				{
					int itemId = i.getItemId();
					if (itemId == R.id.telemetry_open) {
						onTelemetryOpen();
						return true;
					} else if (itemId == R.id.telemetry_remove) {
						// Stores the setting as false before reloading, so that
						// updateTelemetryTiles leaves the tile out when the list is rebuilt.
						JniAdExt.setBoolSetting(SettingKey.KEY_UI_SHOW_TILE_TELEMETRY, false);
						reloadSpeedDial();
						return true;
					}

					return false;
				}
			});

			popupMenu.inflate(R.menu.menu_telemetry_tile);
			Menu menu = popupMenu.getMenu();
			MenuItem openItem = menu.findItem(R.id.telemetry_open);
			MenuItem removeItem = menu.findItem(R.id.telemetry_remove);

			openItem.setTitle(JniAdExt.getString("ad.connect.motd.tile.open"));
			removeItem.setTitle(JniAdExt.getString("ad.connect.motd.tile.remove"));

			if (PlatformSupport.isUiTestMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				menu.findItem(R.id.telemetry_open).setContentDescription("telemetry_open");
				menu.findItem(R.id.telemetry_remove).setContentDescription("telemetry_remove");
			}

			popupMenu.show();
		}

		@Override
		public void onTelemetryOpen()
		{
			NavHelper.navigateToDestination(getActivity(), R.id.settingsFragmentPrivacyWrapper);
		}

		@Override
		public void onLinkClicked(String url)
		{
			// TextUtils.isEmpty is true for both null and "", so neither opens a browser.
			if (!TextUtils.isEmpty(url)) {
				AndroidUtils.openUrl(getContext(), url);
			}

		}

		// Roster tag events get no handling on this screen.
		@Override
		public void onRosterTagMenu(View v, RosterItem item, String remarks)
		{
		}

		@Override
		public void onRosterTagClicked(RosterItem item, String remarks)
		{
		}

		@Override
		public void onRosterItemMenu(View v, RosterItem item)
		{
			showRosterMenu(v, item);
		}

		@Override
		public void onMotdClicked(int motdId, String payloadText)
		{
			openMotd(motdId, payloadText);
		}

		@Override
		public void onSpeedDialMenu(View v, SpeedDialItem item)
		{
			showSpeedDialMenu(v, item);
		}

		@Override
		public void onFavoriteToggled(SpeedDialItem item)
		{
			// Flips the flag locally, stores it through JniAdExt and reloads, so that
			// favoriteItems and the visible list match the new state.
			item.mIsFavorite = !item.mIsFavorite;
			JniAdExt.setSpeedDialFavorite(item.mId, item.mIsFavorite);
			reloadSpeedDial();
		}

		@Override
		public void onDiscoveryClicked(DiscoveryItem item)
		{
			// Converts the cid to an address and sends it through connectTo, so it gets the same
			// validity and schedule checks as typed input.
			String addr = AndroidUtils.cidToAddress(item.cid);
			connectTo(addr);
		}

		private void renameSpeedDial(SpeedDialItem item)
		{
			// The dialog helper is released in onDestroyView, so the rename is skipped when no
			// view exists. The new name comes back through onRosterRename.
			DialogHelper dialogs = dialogHelper;
			if (dialogs != null) {
				dialogs.showSpeedDialItemRenameDialog(item.mId, item.mUserDefinedName);
			}
		}

		@Override
		public void onRosterItemClicked(RosterItem item)
		{
			// send connect request
			connectTo(item.getAddr());
		}

		@Override
		public void onSpeedDialClicked(SpeedDialItem item)
		{
			connectTo(item.getAddr());
		}

		// Takes a RosterItem2, and both RosterItem and SpeedDialItem values are passed to it. It
		// forwards the tile colours, address, thumbnail and display name to MainView.
		private void createShortcut(RosterItem2 item)
		{
			createHomeShortcut(item.mColor1, item.mColor2, item.getAddr(),
					item.mThumbnailPath, item.getDisplayName());
		}

		private void removeShortcut(RosterItem2 item)
		{
			removeHomeShortcut(item.getAddr());
		}

		// Reuses the speed-dial menu layout for roster items but hides delete and rename.
		private void showRosterMenu(View v, RosterItem item)
		{
			PopupMenu popupMenu = new PopupMenu(requireContext(), v);
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem i)
				{
					int itemId = i.getItemId();
					if (itemId == R.id.dial_alias) {
						setAddressInput(item.getAddr());
						return true;
					} else if (itemId == R.id.dial_id) {
						setAddressInput(AndroidUtils.formatCid(item.mCid));
						return true;
					} else if (itemId == R.id.dial_create_shortcut) {
						createShortcut(item);
						return true;
					} else if (itemId == R.id.dial_remove_shortcut) {
						removeShortcut(item);
						return true;
					} else if (itemId == R.id.dial_browse_files) {
						browseFiles(item.getAddr());
						return true;
					} else if (itemId == R.id.dial_vpn) {
						startVpn(item.getAddr());
						return true;
					} else if (itemId == R.id.dial_tcp_tunneling) {
						openTcpTunnel(item.mCid, item.mAlias, item.getPrettyAddr());
						return true;
					}

					return false;
				}
			});

			popupMenu.inflate(R.menu.menu_speed_dial);
			Menu menu = popupMenu.getMenu();
			MenuItem aliasItem = menu.findItem(R.id.dial_alias);
			if (item.mAlias.isEmpty())
				aliasItem.setVisible(false);
			else
				aliasItem.setTitle(item.mAlias);

			menu.findItem(R.id.dial_id).setTitle(AndroidUtils.formatCid(item.mCid));
			menu.findItem(R.id.dial_delete).setVisible(false);
			menu.findItem(R.id.dial_rename).setVisible(false);

			MenuItem createShortcutItem = menu.findItem(R.id.dial_create_shortcut);
			createShortcutItem.setTitle(JniAdExt.getString("ad.connect.sd.tile.drop_link"));
			MenuItem removeShortcutItem = menu.findItem(R.id.dial_remove_shortcut);
			removeShortcutItem.setTitle(JniAdExt.getString("ad.connect.sd.tile.remove_link"));

			MenuItem filemanagerItem = menu.findItem(R.id.dial_browse_files);
			if (JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_FILEMANAGER)) {
				String title = JniAdExt.getString("ad.abook.item.menu.file_manager");
				if (JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_FILE_MANAGER)) {
					filemanagerItem.setTitle(title);
				} else {
					ViewHelper.setMenuTitleColor(filemanagerItem, title,
							AndroidUtils.getColor(getContext(), R.color.colorMenuItemDisabled));
				}
			} else {
				filemanagerItem.setVisible(false);
			}

			MenuItem vpnSessionItem = menu.findItem(R.id.dial_vpn);
			if (JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_VPN)) {
				vpnSessionItem.setTitle(JniAdExt.getString("ad.menu.action.vpn"));
			} else {
				vpnSessionItem.setVisible(false);
			}

			MenuItem tcpTunnelItem = menu.findItem(R.id.dial_tcp_tunneling);
			if (JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_TCP_TUNNELING)) {
				tcpTunnelItem.setTitle(JniAdExt.getString("ad.menu.action.tcp_tunnel"));
			} else {
				tcpTunnelItem.setVisible(false);
			}

			// Exactly one of create-shortcut and remove-shortcut is visible, based on whether
			// MainView already holds an item for this address.
			if (hasShortcut(item.getAddr())) {
				createShortcutItem.setVisible(false);
				removeShortcutItem.setVisible(true);
			} else {
				createShortcutItem.setVisible(true);
				removeShortcutItem.setVisible(false);
			}

			if (PlatformSupport.isUiTestMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				menu.findItem(R.id.dial_alias).setContentDescription("dial_alias");
				menu.findItem(R.id.dial_id).setContentDescription("dial_id");
				menu.findItem(R.id.dial_rename).setContentDescription("dial_rename");
				menu.findItem(R.id.dial_delete).setContentDescription("dial_delete");
				menu.findItem(R.id.dial_create_shortcut)
						.setContentDescription("dial_create_shortcut");
				menu.findItem(R.id.dial_remove_shortcut)
						.setContentDescription("dial_remove_shortcut");
				menu.findItem(R.id.dial_browse_files).setContentDescription("dial_browse_files");
				menu.findItem(R.id.dial_vpn).setContentDescription("dial_vpn");
				menu.findItem(R.id.dial_tcp_tunneling)
						.setContentDescription("dial_tcp_tunneling");
			}

			popupMenu.show();
		}

		// The full speed-dial menu, with delete and rename added to the entries of the roster
		// menu. The conditions for file manager, VPN, TCP tunnel and shortcut visibility are the
		// same as there.
		private void showSpeedDialMenu(View v, SpeedDialItem item)
		{
			PopupMenu popupMenu = new PopupMenu(requireContext(), v);
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem i)
				{
					int itemId = i.getItemId();
					if (itemId == R.id.dial_alias) {
						setAddressInput(item.getAddr());
						return true;
					} else if (itemId == R.id.dial_id) {
						setAddressInput(AndroidUtils.formatCid(item.mCid));
						return true;
					} else if (itemId == R.id.dial_delete) {
						deleteSpeedDial(item);
						return true;
					} else if (itemId == R.id.dial_rename) {
						renameSpeedDial(item);
						return true;
					} else if (itemId == R.id.dial_create_shortcut) {
						createShortcut(item);
						return true;
					} else if (itemId == R.id.dial_remove_shortcut) {
						removeShortcut(item);
						return true;
					} else if (itemId == R.id.dial_browse_files) {
						browseFiles(item.getAddr());
						return true;
					} else if (itemId == R.id.dial_vpn) {
						startVpn(item.getAddr());
						return true;
					} else if (itemId == R.id.dial_tcp_tunneling) {
						openTcpTunnel(item.mCid, item.mAlias, item.getPrettyAddr());
						return true;
					}

					return false;
				}
			});

			popupMenu.inflate(R.menu.menu_speed_dial);
			Menu menu = popupMenu.getMenu();
			MenuItem aliasItem = menu.findItem(R.id.dial_alias);
			if (item.mAlias.isEmpty())
				aliasItem.setVisible(false);
			else
				aliasItem.setTitle(item.mAlias);

			menu.findItem(R.id.dial_id).setTitle(AndroidUtils.formatCid(item.mCid));
			MenuItem deleteItem = menu.findItem(R.id.dial_delete);
			deleteItem.setTitle(JniAdExt.getString("ad.connect.sd.tile.remove"));
			MenuItem renameItem = menu.findItem(R.id.dial_rename);
			renameItem.setTitle(JniAdExt.getString("ad.connect.sd.tile.rename"));

			MenuItem createShortcutItem = menu.findItem(R.id.dial_create_shortcut);
			createShortcutItem.setTitle(JniAdExt.getString("ad.connect.sd.tile.drop_link"));
			MenuItem removeShortcutItem = menu.findItem(R.id.dial_remove_shortcut);
			removeShortcutItem.setTitle(JniAdExt.getString("ad.connect.sd.tile.remove_link"));

			MenuItem filemanagerItem = menu.findItem(R.id.dial_browse_files);
			if (JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_FILEMANAGER)) {
				String title = JniAdExt.getString("ad.abook.item.menu.file_manager");
				if (JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_FILE_MANAGER)) {
					filemanagerItem.setTitle(title);
				} else {
					ViewHelper.setMenuTitleColor(filemanagerItem, title,
							AndroidUtils.getColor(getContext(), R.color.colorMenuItemDisabled));
				}
			} else {
				filemanagerItem.setVisible(false);
			}

			MenuItem vpnSessionItem = menu.findItem(R.id.dial_vpn);
			if (JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_VPN)) {
				vpnSessionItem.setTitle(JniAdExt.getString("ad.menu.action.vpn"));
			} else {
				vpnSessionItem.setVisible(false);
			}

			MenuItem tcpTunnelItem = menu.findItem(R.id.dial_tcp_tunneling);
			if (JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_TCP_TUNNELING)) {
				tcpTunnelItem.setTitle(JniAdExt.getString("ad.menu.action.tcp_tunnel"));
			} else {
				tcpTunnelItem.setVisible(false);
			}

			if (hasShortcut(item.getAddr())) {
				createShortcutItem.setVisible(false);
				removeShortcutItem.setVisible(true);
			} else {
				createShortcutItem.setVisible(true);
				removeShortcutItem.setVisible(false);
			}

			if (PlatformSupport.isUiTestMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				menu.findItem(R.id.dial_alias).setContentDescription("dial_alias");
				menu.findItem(R.id.dial_id).setContentDescription("dial_id");
				menu.findItem(R.id.dial_rename).setContentDescription("dial_rename");
				menu.findItem(R.id.dial_delete).setContentDescription("dial_delete");
				menu.findItem(R.id.dial_create_shortcut)
						.setContentDescription("dial_create_shortcut");
				menu.findItem(R.id.dial_remove_shortcut)
						.setContentDescription("dial_remove_shortcut");
				menu.findItem(R.id.dial_browse_files).setContentDescription("dial_browse_files");
				menu.findItem(R.id.dial_vpn).setContentDescription("dial_vpn");
				menu.findItem(R.id.dial_tcp_tunneling)
						.setContentDescription("dial_tcp_tunneling");
			}

			popupMenu.show();
		}

		private void deleteSpeedDial(SpeedDialItem item)
		{
			// Removes the item by its id and reloads, which also pushes the shortened list to
			// MainView's shortcuts through updateShortcuts.
			JniAdExt.removeSpeedDialItem(item.mId);
			reloadSpeedDial();
		}
	};

	/**
	 * Registered in onResume and removed in onPause. The address is read on the calling thread and
	 * only the view update is posted to the UI thread.
	 */
	private final JniAdExt.OwnAddressListener addrChangeListener = new JniAdExt.OwnAddressListener() {
		@Override
		public void onOwnAddressChanged()
		{
			String addr = JniAdExt.getOwnAddress();
			AndroidUtils.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					updateOwnAddress(addr);
				}
			});
		}
	};

	/**
	 * First-run tutorial with steps 0 to 5. When a step's target is missing or its feature is off,
	 * the step calls skipStep() and falls through to the next case within the same call, so the
	 * nearest available target is returned. The step variable keeps its original value during the
	 * fall-through.
	 */
	private final TapTargetHelper speedDialTutorial = new TapTargetHelper() {
		@Override
		protected TapTarget getTarget(int step)
		{
			TapTarget target = null;
			MainView mainView = getMainView();

			switch (step) {
				case 0: {
					// tutorial
					if (mainView != null) {
						// target main-view
						Toolbar toolbar = mainView.getToolbar();
						if (toolbar != null) {
							target = TapTarget.forToolbarNavigationIcon(
									toolbar,
									JniAdExt.getString("ad.tutorial.start.title"),
									JniAdExt.getString("ad.tutorial.start.desc"));
							break;
						}
					}

					// advance to next step
					skipStep();
				}
				// Steps 1 and 2 point at the same own-address view with different texts. After a
				// fall-through from step 0, step is still 0, and the step == 1 checks pick the
				// own-address texts.
				case 1: // fall-through
				case 2: {
					// own addr
					View ownAddrView = ownAddrViews == null ? null : ownAddrViews.getActiveAddress();
					boolean enabled = ownAddrView != null && JniAdExt.isOwnAddressEnabled();
					if (enabled) {
						target = TapTarget.forView(ownAddrView,
								(step == 1)
										? JniAdExt.getString("ad.tutorial.relay.title")
										: JniAdExt.getString("ad.tutorial.own_addr.title"),
								(step == 1)
										? JniAdExt.getString("ad.tutorial.relay.desc")
										: JniAdExt.getString("ad.tutorial.own_addr.desc"));
						// The radius is (int) pxToDp(min(width, height)) / 2, raised to at least
						// 100. For example, a 300x120 px view at a density of 2 gives 120 px, 60
						// dp and 30, so 100 is used.
						target.targetRadius(Math.max((int) AndroidUtils.pxToDp(
								Math.min(ownAddrView.getWidth(), ownAddrView.getHeight())) / 2, 100));
						break;
					}

					// advance to next step
					skipStep();
				}
				case 3: {
					// addr
					AdEditText addrWidget = addrInput;
					boolean enabled = addrWidget != null && JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_CONNECT)
							&& JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_ADDRESS_BAR);
					if (enabled) {
						target = TapTarget.forView(addrWidget,
								JniAdExt.getString("ad.tutorial.dst_addr.title"),
								JniAdExt.getString("ad.tutorial.dst_addr.desc"));
						break;
					}

					// advance to next step
					skipStep();
				}
				case 4: {
					// connect
					View connectView = connectButton;
					boolean enabled = connectView != null && JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_CONNECT)
							&& JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_ADDRESS_BAR);
					if (enabled) {
						// Puts "demo" into an empty address field so that the connect button has
						// an address to act on. The speed-dial step and onSequenceFinished remove
						// it again.
						fillDemoAddress(); // prefill demo address

						target = TapTarget.forView(connectView,
								JniAdExt.getString("ad.tutorial.connect.title"),
								JniAdExt.getString("ad.tutorial.connect.desc"));
						break;
					}

					// advance to next step
					skipStep();
				}
				case 5: {
					// speed-dial
					View speedDialContainerView = speedDialContainer;
					boolean enabled = speedDialContainerView != null && JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_CONNECT);
					if (enabled) {
						clearDemoAddress(); // remove demo address

						Rect bounds = new Rect();
						speedDialContainerView.getGlobalVisibleRect(bounds);

						// limit the highlighted area to a height of 600px
						bounds = new Rect(bounds.left, bounds.top,
								bounds.right, Math.min(bounds.top + 600, bounds.bottom));

						target = TapTarget.forBounds(bounds,
								JniAdExt.getString("ad.tutorial.speed_dial.title"),
								JniAdExt.getString("ad.tutorial.speed_dial.desc"));
						target.targetRadius(Math.max((int) AndroidUtils.pxToDp(
								Math.min(bounds.width(), bounds.height())) / 2, 100));
						break;
					}

					skipStep();
				}
			}

			return target;
		}

		// Marks the tutorial as shown either way. A completed run also stores the news version
		// 70200 and clears the request. An aborted run starts the news tutorial unless that
		// version is already stored, and otherwise forces the setup warning check.
		@Override
		protected void onSequenceFinished(boolean isComplete)
		{
			clearDemoAddress(); // remove demo address

			MainApplication.getInstance().setTutorialShown(true);
			if (isComplete) {
				MainApplication.getInstance().setNewsVersion(70200);
				MainApplication.getInstance().setTutorialRequested(false);
			} else {
				if (MainApplication.getInstance().getNewsVersion() != 70200) {
					newsTutorial.start(getActivity());
				} else {
					updateSetupWarning(true);
				}
			}
		}
	};

	/**
	 * One-step tutorial. It points at the setup icon of the own-address card when either
	 * plugin-update check evaluates to Boolean.FALSE and the icon is visible. A null result from a
	 * check is not treated as false, so an unknown status does not trigger the step.
	 */
	private final TapTargetHelper newsTutorial = new TapTargetHelper() {
		@Override
		protected TapTarget getTarget(int step)
		{
			TapTarget target = null;

			String title = String.format(JniAdExt.getString("ad.tutorial.news.title"), "7.2.0");

			switch (step)
			{
				case 0: {
					Boolean ad1Update = SetupStatus.evaluateGlobalCheck(SetupStatus.SetupCheck.AD1_PLUGIN_UPDATE);
					Boolean manufacturerUpdate = SetupStatus.evaluateActivityCheck(requireActivity(), SetupStatus.SetupCheck.MANUFACTURER_PLUGIN_UPDATE);
					if (Boolean.FALSE.equals(ad1Update) || Boolean.FALSE.equals(manufacturerUpdate)) {
						// point at the setup entry of the own address card
						View setupView = ownAddrViews == null ? null : ownAddrViews.getActiveIcon();
						if (setupView != null && setupView.getVisibility() == View.VISIBLE) {
							target = TapTarget.forView(setupView, title,
									JniAdExt.getString("ad.tutorial.news.android.plugin_update"));
							break;
						}
					}

					skipStep();
				}
			}

			return target;
		}

		// Whatever the outcome, it stores the news version, clears the tutorial request and forces
		// the setup warning check.
		@Override
		protected void onSequenceFinished(boolean isComplete)
		{
			clearDemoAddress();
			MainApplication.getInstance().setNewsVersion(70200);
			MainApplication.getInstance().setTutorialRequested(false);
			updateSetupWarning(true);
		}
	};

	/**
	 * Holds the combined speed-dial entries and their filtered view, and the adapter is built on
	 * getFilteredItems(). A filter change rebuilds the whole list, while a data change only makes
	 * the adapter redraw.
	 */
	private final FilterableList<ListEntry> speedDialObserver = new FilterableList<ListEntry>()
	{
		@Override
		public void onDataChanged()
		{
			RecyclerView.Adapter<?> adapter = listAdapter;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFilterChanged()
		{
			rebuildSpeedDialList();
		}
	};

	/**
	 * Applies only while the outgoing session is a VPN session. The connected icon is used for
	 * state_connected, and any other state shows the disconnected icon.
	 */
	private void updateVpnIcon(int state)
	{
		MainApplication app = MainApplication.getInstance();
		if (app.getOutgoingSessionType() != ExtendedSessionType.vpn)
			return;
		ImageView vpnConnectedIcon = showOutgoingButton;
		if (vpnConnectedIcon == null)
			return;

		if (state == ConnectionState.state_connected.getValue()) {
			vpnConnectedIcon.setImageResource(R.drawable.ic_btn_vpn_connected);
		} else {
			vpnConnectedIcon.setImageResource(R.drawable.ic_btn_vpn_disconnected);
		}
	}

	private void updateVpnStatusText(String vpnStateString)
	{
		TextView vpnConnectedText = vpnStatusText;
		if (vpnConnectedText == null)
			return;

		// Shows the localized VPN title, a space and the state text from JniAdExt.
		vpnConnectedText.setText(JniAdExt.getString("ad.vpn.title") + " " + vpnStateString);
	}

	/**
	 * Clears the combined list and appends license tiles, telemetry tiles and schedule items,
	 * always in that order, before the entries of the chosen category. An unknown category is
	 * logged and leaves only the tiles and schedule items.
	 */
	private void rebuildSpeedDialList()
	{
		SpeedDialSettings settings = speedDialSettings;
		if (settings == null)
			return;

		speedDialObserver.clear();

		speedDialObserver.addAll(licenseTiles);
		speedDialObserver.addAll(telemetryTiles);
		speedDialObserver.addAll(scheduleItems);

		switch (settings.getCategory())
		{
			case SdcFavorite: {
				speedDialObserver.addAll(favoriteItems);
				break;
			}
			case SdcRecent: {
				speedDialObserver.addAll(recentItems);
				break;
			}
			case SdcDiscover: {
				speedDialObserver.addAll(discoveryItems);
				break;
			}
			// recentItems holds every speed-dial item, favorites included, so favorites are
			// skipped there to avoid showing them twice. For example, A (favorite), B and C
			// (favorite) give favorites A and C, then B, then the discovery entries.
			case SdcAll: {
				speedDialObserver.addAll(favoriteItems);
				ArrayList<SpeedDialItem> nonFavoriteList = new ArrayList<>();
				for (SpeedDialItem item : recentItems) {
					if (!item.mIsFavorite)
						nonFavoriteList.add(item);
				}
				speedDialObserver.addAll(nonFavoriteList);
				speedDialObserver.addAll(discoveryItems);
				break;
			}
			default: {
				logger.error("unhandled speed dial category");
			}
		}

		// Called explicitly because clear and addAll change the data without redrawing the
		// adapter.
		speedDialObserver.onDataChanged();
	}

	/**
	 * A missing file-manager license shows the license message instead of opening the browser,
	 * which keeps greyed menu entries informative.
	 */
	private void browseFiles(String addr)
	{
		if (JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_FILE_MANAGER)) {
			// forward to MainView
			MainView mainView = getMainView();
			if (mainView != null)
				mainView.browseFiles(addr);
		} else {
			userToast.showToast(getContext(), JniAdExt.getLicenseFeatureMessage(LicenseFeatureMessage.LICENSE_FEATURE_FILE_MANAGER));
		}
	}

	/**
	 * Shows the setup warning when the setup state is CRITICAL and the warning is not suppressed,
	 * and hides it in every other case. When the warning is already marked shown, it is shown
	 * again only with force set. Without force, a warning shown once is not repeated during the
	 * application's lifetime.
	 */
	private void updateSetupWarning(boolean force)
	{
		FragmentActivity activity = getActivity();
		MainApplication app = MainApplication.getInstance();
		if (activity != null && app != null) {
			if (SetupStatus.getSetupState(activity, notificationHelper) == SetupStatus.SetupState.CRITICAL
					&& !app.isSetupWarningSuppressed()) {
				if (app.setupWarningShown && !force)
					return;
				JniAdExt.showSetupWarning();
				app.setupWarningShown = true;
			} else {
				JniAdExt.hideSetupWarning();
			}
		}
	}

	/**
	 * Clears the field only when it holds exactly "demo", so an address the user typed is never
	 * removed by the tutorial.
	 */
	private void clearDemoAddress()
	{
		String addr = getAddressInput();
		if ("demo".equals(addr))
			setAddressInput("");
	}

	private void dismissPopupMenus()
	{
		PopupMenu addrMenu = ownAddrMenu;
		if (addrMenu != null)
			addrMenu.dismiss();
		PopupMenu sessionMenu = incomingMenu;
		if (sessionMenu != null)
			sessionMenu.dismiss();
	}

	private void connect(String addr)
	{
		// forward to MainView
		MainView mainView = getMainView();
		if (mainView != null)
			mainView.connect(addr);
	}

	private void startVpn(String addr)
	{
		// forward to MainView
		MainView mainView = getMainView();
		if (mainView != null)
			mainView.connectVpn(addr);
	}

	private void createHomeShortcut(int color1, int color2, String addr, String thumbnailPath, String displayName)
	{
		// forward to MainView
		MainView mainView = getMainView();
		if (mainView != null)
			mainView.createShortcut(color1, color2, addr, thumbnailPath, displayName);
	}

	/**
	 * The badge offsets are a sixth of the button's width and height dimensions. For example, a 48
	 * px button gives an 8 px offset.
	 */
	@SuppressLint("UnsafeExperimentalUsageError")
	private void setupBadge()
	{
		View view = speedDialSizeButton;
		if (view != null) {
			badge = BadgeDrawable.create(view.getContext());
			badge.setBadgeTextColor(AndroidUtils.getColor(view.getContext(), R.color.colorMotdText));
			badge.setBackgroundColor(AndroidUtils.getColor(view.getContext(), R.color.colorPrimary));
			badge.setHorizontalOffset(AndroidUtils.getDimensionPixelSize(getResources(), R.dimen.main_fragment_button_width) / 6);
			badge.setVerticalOffset(AndroidUtils.getDimensionPixelSize(getResources(), R.dimen.main_fragment_button_height) / 6);
		}
	}

	/**
	 * Shows the separate category buttons only when the container is at least as wide as the
	 * individual and general layouts together, and shows the single cycling category button
	 * otherwise. For example, a 400 px container with 250 + 120 = 370 px of buttons shows the
	 * separate buttons.
	 */
	private void updateCategoryButtons()
	{
		View container = speedDialButtonContainer;
		View individualLayout = categoryIndividualLayout;
		View generalLayout = generalControlLayout;
		ImageView categoryButton = speedDialCategoryButton;
		ImageView sizeButton = speedDialSizeButton;
		ImageView scrollTopButton = scrollHintTopButton;
		if (container == null || individualLayout == null || generalLayout == null
				|| categoryButton == null || sizeButton == null || scrollTopButton == null) {
			return;
		}

		int containerWidth = container.getWidth();
		int fullWidth = individualLayout.getWidth() + generalLayout.getWidth();

		boolean buttonStylingPossible = containerWidth >= fullWidth;

		individualLayout.setVisibility(buttonStylingPossible ? View.VISIBLE : View.GONE);
		categoryButton.setVisibility(buttonStylingPossible ? View.GONE : View.VISIBLE);
	}

	/**
	 * Returns null when the widget or its text is missing and logs the cause. connectTo returns on
	 * null, so such a press does nothing.
	 */
	private String getAddressInput()
	{
		AdEditText addrWidget = addrInput;
		if (addrWidget == null)
		{
			logger.error("cannot find address widget");
			return null;
		}

		String addr = addrWidget.getText();
		if (addr == null)
		{
			logger.error("cannot get address content");
			return null;
		}

		return addr;
	}

	/**
	 * Called by MainView with an id or address. It is posted to the UI thread because it changes
	 * the edit text.
	 */
	@Override
	public void onItemSelected(String cidOrAddr)
	{
		AndroidUtils.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				setAddressInput(cidOrAddr);
			}
		});
	}

	/**
	 * Dismisses both tutorials. This runs in onDestroyView so that no overlay stays attached to
	 * views that no longer exist.
	 */
	private void resetTutorials()
	{
		speedDialTutorial.dismiss();
		newsTutorial.dismiss();
	}

	/**
	 * Called by MainView on back navigation to this screen. Tutorials are offered again, and
	 * startTutorials decides whether one actually runs.
	 */
	@Override
	public void onBackPressed()
	{
		AndroidUtils.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				startTutorials();
			}
		});
	}

	/**
	 * Clipboard sync is allowed only for a deskrt incoming session whose permission profile grants
	 * pf_clipboard. A missing profile means not allowed.
	 */
	private boolean isClipboardSyncAllowed()
	{
		MainApplication app = MainApplication.getInstance();

		PermissionProfile permissions = app.getPermissionProfile();
		if (permissions == null)
			return false;

		return (app.getIncomingSessionType() == SessionType.deskrt)
				&& permissions.isGranted(PrivacyFeature.pf_clipboard);
	}

	/**
	 * Returns false when no MainView is attached, so the create-shortcut entry is offered in that
	 * case.
	 */
	private boolean hasShortcut(String addr)
	{
		// forward to MainView
		MainView mainView = getMainView();
		if (mainView != null)
			return mainView.hasItem(addr);
		return false;
	}

	/**
	 * Opens a chooser for any openable content. Catching Throwable covers the case where no app
	 * can handle ACTION_GET_CONTENT, and a toast is shown instead.
	 */
	private void openFileChooser()
	{
		MainApplication.prepareFileTransfer(getContext());

		Intent fileChooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
		fileChooserIntent.setType("*/*");
		fileChooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			fileChooserLauncher.launch(Intent.createChooser(
					fileChooserIntent, JniAdExt.getString("ad.status.select_files.chooser.upload.msg")));
		} catch (Throwable e) {
			userToast.showToast(getContext(),
					JniAdExt.getString("ad.status.select_files.no_filemanager.msg.android"));
		}
	}

	/**
	 * Rebuilds all source lists from the native side. A null array counts as empty. Every item
	 * goes into recentItems and favorites also into favoriteItems. Discovery entries whose cid is
	 * already a speed-dial item are left out, so speedDialItemsByCid has to be filled before that
	 * loop. The method then rebuilds the visible list and passes the full array to MainView for
	 * shortcuts.
	 */
	private void reloadSpeedDial()
	{
		SpeedDialItem[] listItems = JniAdExt.getSpeedDialItems();
		if (listItems == null)
			listItems = new SpeedDialItem[0];

		speedDialItemsByCid.clear();
		favoriteItems.clear();
		recentItems.clear();
		discoveryItems.clear();

		updateLicenseTiles();
		updateTelemetryTiles();

		for (SpeedDialItem item : listItems) {
			speedDialItemsByCid.put(item.mCid, item);
			if (item.mIsFavorite)
				favoriteItems.add(item);
			recentItems.add(item);
		}

		// The field is replaced with a new list instead of being cleared, and rebuildSpeedDialList
		// reads it afterwards.
		scheduleItems = JniAdExt.getScheduleItems();

		ArrayList<DiscoveryItem> discoveryList = JniAdExt.getDiscoveryItems();
		for (DiscoveryItem item : discoveryList) {
			if (!speedDialItemsByCid.containsKey(item.cid))
				discoveryItems.add(item);
		}

		rebuildSpeedDialList();

		updateShortcuts(listItems);
	}

	private void removeHomeShortcut(String addr)
	{
		// forward to MainView
		MainView mainView = getMainView();
		if (mainView != null)
			mainView.removeShortcut(addr);
	}

	/**
	 * Logs instead of throwing when the widget is gone, because callers include posted callbacks
	 * that can run after onDestroyView.
	 */
	public void setAddressInput(String cidOrAddr)
	{
		AdEditText addrWidget = addrInput;
		if (addrWidget == null)
			logger.error("cannot find address widget");
		else
			addrWidget.setText(cidOrAddr, false);
	}

	/**
	 * Adds at most one tile, and only when the license does not hide the expiry tile.
	 * Color.parseColor throws IllegalArgumentException if a colour string from the license info
	 * cannot be parsed.
	 */
	private void updateLicenseTiles()
	{
		licenseTiles.clear();

		if (!JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_HIDE_LICENSE_EXPIRE_TITLE)) {
			int firstColor =
					Color.parseColor(
						JniAdExt.getLicenseInfo(LicenseKey.KEY_LICENSE_INFO_LICENSE_EXPIRE_TILE_COLOR_ONE));
			int secondColor =
					Color.parseColor(
						JniAdExt.getLicenseInfo(LicenseKey.KEY_LICENSE_INFO_LICENSE_EXPIRE_TILE_COLOR_TWO));
			String titleText =
					JniAdExt.getLicenseInfo(LicenseKey.KEY_LICENSE_INFO_LICENSE_EXPIRE_TILE_TITLE);
			String secondText =
					JniAdExt.getLicenseInfo(LicenseKey.KEY_LICENSE_INFO_LICENSE_EXPIRE_TILE_MESSAGE);
			String linkText =
					JniAdExt.getLicenseInfo(LicenseKey.KEY_LICENSE_INFO_LICENSE_EXPIRE_TILE_SHOWN_LINK);
			String linkTarget =
					JniAdExt.getLicenseInfo(LicenseKey.KEY_LICENSE_INFO_LICENSE_EXPIRE_TILE_LINK);

			SectionItem item = new SectionItem(firstColor, secondColor, titleText, secondText, linkText,
					linkTarget);
			licenseTiles.add(item);
		}
	}

	/**
	 * A null address is ignored, so the card keeps its previous text.
	 */
	private void updateOwnAddress(String address)
	{
		if (address != null) {
			OwnAddressViews addrViews = ownAddrViews;
			if (addrViews != null)
				addrViews.setAddressAndShowShare(address);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_main, container, false);
	}

	/**
	 * The adapter has to exist before the reload, because the reload ends in onDataChanged, which
	 * notifies listAdapter.
	 */
	private void refreshSpeedDial()
	{
		setupSpeedDialAdapter();
		reloadSpeedDial();
	}

	/**
	 * Uses a custom action view for the account entry so that clicks go to accountClickListener.
	 * The entry is hidden when the user-account feature is off.
	 */
	@Override
	public void onCreateMenu(Menu menu, MenuInflater menuInflater)
	{
		menuInflater.inflate(R.menu.menu_action_bar, menu);
		MenuItem accountItem = menu.findItem(R.id.action_account);
		String title = JniAdExt.getString("ad.account.title");
		ImageView accountButton = new ImageView(new ContextThemeWrapper(getContext(),
				R.style.AdImageButtonStyleToolbarMain), null, 0);
		accountButton.setBackgroundResource(R.drawable.toolbar_action_background);
		accountButton.setImageResource(R.drawable.ic_account_user);
		ViewHelper.tintImage(accountButton, AndroidUtils.getColor(getContext(), R.color.colorToolbarBurger));
		accountButton.setContentDescription(title);
		TooltipCompat.setTooltipText(accountButton, title);
		accountButton.setOnClickListener(accountClickListener);
		accountItem.setActionView(accountButton);
		accountItem.setVisible(JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_USER_ACCOUNT));
	}

	/**
	 * Sizes the speed-dial container to the space left below the cards and the button row, falling
	 * back to the scroll view's height minus the button row when less than one tile row would fit.
	 * For example, a scroll view of 2000, cards of 900 and buttons of 100 with a row of 200 give
	 * 1000. Cards of 1800 would leave 100, below one row, so 1900 is used.
	 */
	private void updateSpeedDialHeight()
	{
		View scrollContainer = scrollView;
		if (scrollContainer == null)
			return;

		View recyclerContainer = speedDialContainer;
		if (recyclerContainer == null)
			return;

		int scrollableHeight = scrollContainer.getHeight();
		int recyclerHeight = scrollContainer.getHeight();

		// use empty space of card-container
		View cards = cardContainer;
		if (cards != null) {
			scrollableHeight -= cards.getHeight();
		}

		// use empty space of button-container
		View buttonContainer = speedDialButtonContainer;
		if (buttonContainer != null) {
			scrollableHeight -= buttonContainer.getHeight();
			recyclerHeight -= buttonContainer.getHeight();
		}

		int singleRowHeight = AndroidUtils.getDimensionPixelSize(getResources(), R.dimen.speed_dial_item_height)
				+ AndroidUtils.getDimensionPixelSize(getResources(), R.dimen.speed_dial_item_small_top_margin)
				+ AndroidUtils.getDimensionPixelSize(getResources(), R.dimen.speed_dial_item_small_bottom_margin);

		ViewGroup.LayoutParams lp = recyclerContainer.getLayoutParams();
		lp.height = (scrollableHeight >= singleRowHeight) ? scrollableHeight : recyclerHeight;
		recyclerContainer.setLayoutParams(lp);
	}

	/**
	 * Picks dimensions and item layouts for the current mode, replaces the adapter and installs a
	 * new GridAutofitLayoutManager. It does not reload data, because the adapter reads
	 * speedDialObserver's filtered items.
	 */
	private void setupSpeedDialAdapter()
	{
		SpeedDialSettings settings = speedDialSettings;
		if (settings == null)
			return;

		RecyclerView recyclerView = speedDialView;
		if (recyclerView == null)
			return;

		HomeListAdapter oldAdapter = listAdapter;
		if (oldAdapter != null) {
			// Detaching the old adapter's listener first stops clicks on views that are still
			// visible from reaching the action listener twice.
			oldAdapter.setListener(null);
			recyclerView.setAdapter(null);
		}

		int adModeItemWidth;
		int adModeItemHorizontalMargin;
		float tileRatio = 0.0f;

		ViewGroup.LayoutParams rvlp = recyclerView.getLayoutParams();

		boolean useTextColor = true;
		int speedDialLayout;
		int motdTextLayout;
		int motdImageLayout;
		int motdCombinedLayout;
		int discoveryLayout;

		int rosterItemLayout;
		int unknownImageId;

		switch (settings.getMode())
		{
			case SdmSmall: {
				adModeItemWidth = AndroidUtils.getDimensionPixelSize(getResources(), R.dimen.speed_dial_item_small_width);
				adModeItemHorizontalMargin = AndroidUtils.getDimensionPixelSize(getResources(), R.dimen.speed_dial_item_small_horizontal_margin);
				float dialWidth = AndroidUtils.getDimension(getResources(), R.dimen.speed_dial_item_small_width);
				float dialHeight = AndroidUtils.getDimension(getResources(), R.dimen.speed_dial_item_small_height);
				tileRatio = dialWidth / dialHeight;
				rvlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				speedDialLayout = R.layout.speed_dial_item_small;
				motdTextLayout = R.layout.motd_text_small;
				motdImageLayout = R.layout.motd_image_small;
				motdCombinedLayout = R.layout.motd_combined_small;
				discoveryLayout = R.layout.discovery_small;

				rosterItemLayout = R.layout.speed_dial_item_small;
				unknownImageId = R.drawable.unknown_desktop;
				break;
			}
			// Line mode spans the full width, leaves tileRatio at 0 and turns off useTextColor,
			// unlike the two tile modes.
			case SdmLine: {
				adModeItemWidth = AndroidUtils.getDimensionPixelSize(getResources(), R.dimen.speed_dial_item_line_width);
				adModeItemHorizontalMargin = AndroidUtils.getDimensionPixelSize(getResources(), R.dimen.speed_dial_item_line_horizontal_margin);
				rvlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				speedDialLayout = R.layout.speed_dial_item_line;
				motdTextLayout = R.layout.motd_text_line;
				motdImageLayout = R.layout.motd_image_line;
				motdCombinedLayout = R.layout.motd_combined_line;
				discoveryLayout = R.layout.discovery_line;

				useTextColor = false;

				rosterItemLayout = R.layout.speed_dial_item_line;
				unknownImageId = R.drawable.unknown_desktop_line;
				break;
			}
			default: {
				adModeItemWidth = AndroidUtils.getDimensionPixelSize(getResources(), R.dimen.speed_dial_item_width);
				adModeItemHorizontalMargin = AndroidUtils.getDimensionPixelSize(getResources(), R.dimen.speed_dial_item_horizontal_margin);
				float dialWidth = AndroidUtils.getDimension(getResources(), R.dimen.speed_dial_item_width);
				float dialHeight = AndroidUtils.getDimension(getResources(), R.dimen.speed_dial_item_height);
				tileRatio = dialWidth / dialHeight;
				rvlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				speedDialLayout = R.layout.speed_dial_item;
				motdTextLayout = R.layout.motd_text;
				motdImageLayout = R.layout.motd_image;
				motdCombinedLayout = R.layout.motd_combined;
				discoveryLayout = R.layout.discovery;

				rosterItemLayout = R.layout.speed_dial_item;
				unknownImageId = R.drawable.unknown_desktop;
				break;
			}
		}

		recyclerView.setLayoutParams(rvlp);

		int layoutMargin = AndroidUtils.getDimensionPixelSize(getResources(), R.dimen.activity_horizontal_margin);
		// The padding makes the outer item edges line up with the activity margin. For example, a
		// 16 px margin and a 4 px item margin give 12 px of padding on each side.
		int itemMargin = layoutMargin - adModeItemHorizontalMargin;
		recyclerView.setPadding(itemMargin, 0, itemMargin, 0);

		listAdapter = new HomeListAdapter(speedDialObserver.getFilteredItems(),
				speedDialLayout,
				motdTextLayout, motdImageLayout, motdCombinedLayout,
				discoveryLayout, useTextColor,
				rosterItemLayout, tileRatio, unknownImageId);
		listAdapter.setListener(speedDialActionListener);
		recyclerView.setAdapter(listAdapter);

		// The column width given to the layout manager is the item width plus both horizontal
		// margins. For example, 100 + 2*4 = 108 px per column.
		GridAutofitLayoutManager lm = new GridAutofitLayoutManager(getContext(),
				adModeItemWidth + adModeItemHorizontalMargin * 2,
				GridLayoutManager.VERTICAL,
				false);
		recyclerView.setLayoutManager(lm);
		speedDialLayoutManager = lm;
	}

	/**
	 * Handles back presses. When the list is scrolled past its first item, it jumps to the top and
	 * returns true to consume the event. At the top it returns false so that back proceeds.
	 */
	@Override
	public boolean isCancelled()
	{
		LinearLayoutManager llm = speedDialLayoutManager;
		if (llm != null && llm.findFirstVisibleItemPosition() > 0) {
			RecyclerView rv = speedDialView;
			if (rv != null) {
				rv.scrollToPosition(0);
				return true;
			}
		}

		return false;
	}

	/**
	 * Adds the telemetry tile only when the telemetry feature is on, the show-tile setting is on,
	 * and telemetry is not configured yet.
	 */
	private void updateTelemetryTiles()
	{
		telemetryTiles.clear();
		if (JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_TELEMETRY)) {
			if (JniAdExt.getBoolSetting(SettingKey.KEY_UI_SHOW_TILE_TELEMETRY)) {
				if (!JniAdExt.isTelemetryConfigured()) {
					telemetryTiles.add(new TelemetryAdPage(requireContext()));
				}
			}
		}
	}

	private void openTcpTunnel(long cid, String alias, String addr)
	{
		// forward to MainView
		MainView mainView = getMainView();
		if (mainView != null)
			mainView.openTcpTunnel(cid, alias, addr);
	}

	/**
	 * Posted to the UI thread because a license change alters the tiles, the visible list and the
	 * browse-files button state.
	 */
	@Override
	public void onLicenseChanged()
	{
		AndroidUtils.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				updateLicenseTiles();
				rebuildSpeedDialList();
				updateBrowseFilesButton();
			}
		});

	}

	/**
	 * Sends the invitation text as plain text. The chooser is used when a title string exists and
	 * the bare intent otherwise. A failure to start shows the exception message as a toast.
	 */
	private void shareInvitation()
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		final String messageText = JniAdExt.getInvitationText();
		final String subjectText = JniAdExt.getString("ad.connect.share.invitation.subject");

		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, messageText);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);

		try {
			String dialogTitle = JniAdExt.getString("ad.connect.share.invitation.subject");
			final Intent chooserIntent = (dialogTitle != null) ?
					Intent.createChooser(shareIntent, dialogTitle) : null;

			startActivity((chooserIntent != null) ? chooserIntent : shareIntent);
		}
		catch (Throwable e) {
			userToast.showToast(getContext(), e.getMessage());
		}

	}

	private void fillDemoAddress()
	{
		String userId = getAddressInput();
		if (TextUtils.isEmpty(userId))
			setAddressInput("demo");
	}

	/**
	 * The menu key toggles the drawer only on ACTION_UP but consumes both down and up. Escape is
	 * consumed only while the drawer is showing and closes it on ACTION_UP, and any other key
	 * returns false.
	 */
	@Override
	public boolean onKeyEvent(KeyEvent event)
	{
		final int keyCode = event.getKeyCode();
		int keyAction = event.getAction();

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (keyAction == KeyEvent.ACTION_UP) {
				MainView mainView = getMainView();
				if (mainView != null) {
					if (mainView.isShowing())
						mainView.closeDrawer();
					else
						mainView.openDrawer();
				}
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
			MainView mainView = getMainView();
			if (mainView != null) {
				if (mainView.isShowing()) {
					if (keyAction == KeyEvent.ACTION_UP)
						mainView.closeDrawer();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A tutorial starts when autostart is enabled in the settings or a tutorial was requested. The
	 * user tutorial has priority, and the news tutorial runs when its version is not yet stored.
	 * The setup warning is checked here only when no tutorial started, because the tutorials'
	 * finish handlers check it themselves.
	 */
	private void startTutorials()
	{
		boolean autostartTutorial =
				JniAdExt.getIntSetting(SettingKey.KEY_UI_ENABLE_TUTORIAL_AUTOSTART)
						== EnabledFlag.enabled.getValue()
						|| MainApplication.getInstance().isTutorialRequested();

        boolean runningTutorial = false;

		if (autostartTutorial) {
			if (!MainApplication.getInstance().isTutorialShown()) {
				// start user tutorial
                runningTutorial = true;
				speedDialTutorial.start(getActivity());
			} else {
				if (MainApplication.getInstance().getNewsVersion() != 70200) {
					// start news tutorial
                    runningTutorial = true;
					newsTutorial.start(getActivity());
				}
			}
		}

		if (runningTutorial) {
			return;
		}

		updateSetupWarning(false);
	}

	private void disconnectIncoming(int connectionId)
	{
		// forward to MainView
		MainView mainView = getMainView();
		if (mainView != null)
			mainView.disconnect(connectionId);
	}

	/**
	 * Consumes the account entry and lets every other item pass.
	 */
	@Override
	public boolean onMenuItemSelected(MenuItem item)
	{
		return item.getItemId() == R.id.action_account;
	}

	/**
	 * Cycles All, Favorite, Recent, Discover and back to All. An unknown value is logged and reset
	 * to All.
	 */
	private void nextSpeedDialCategory()
	{
		SpeedDialSettings settings = speedDialSettings;
		if (settings == null)
			return;

		switch (settings.getCategory()) {
			case SdcAll: {
				settings.setCategory(SpeedDialCategory.SdcFavorite);
				break;
			}
			case SdcFavorite: {
				settings.setCategory(SpeedDialCategory.SdcRecent);
				break;
			}
			case SdcRecent: {
				settings.setCategory(SpeedDialCategory.SdcDiscover);
				break;
			}
			case SdcDiscover: {
				settings.setCategory(SpeedDialCategory.SdcAll);
				break;
			}
			default: {
				logger.error("unhandled speed dial category");
				settings.setCategory(SpeedDialCategory.SdcAll);
			}
		}

		applySpeedDialCategory();
	}

	/**
	 * Cycles Classic, Small, Line and back to Classic. An unknown value is logged and reset to
	 * Classic.
	 */
	private void nextSpeedDialMode()
	{
		SpeedDialSettings settings = speedDialSettings;
		if (settings == null)
			return;

		switch (settings.getMode()) {
			case SdmClassic: {
				settings.setMode(SpeedDialMode.SdmSmall);
				break;
			}
			case SdmSmall: {
				settings.setMode(SpeedDialMode.SdmLine);
				break;
			}
			case SdmLine: {
				settings.setMode(SpeedDialMode.SdmClassic);
				break;
			}
			default: {
				logger.error("unhandled speed dial mode");
				settings.setMode(SpeedDialMode.SdmClassic);
			}
		}

		applySpeedDialMode();
	}

	/**
	 * A null input is ignored. An address that fails validation after normalization shows a toast.
	 * When schedules conflict and a dialog helper exists, the first conflicting schedule is shown
	 * in a dialog with the address instead of connecting. Otherwise the address goes to MainView.
	 */
	private void connectTo(String cidOrAddr)
	{
		if (cidOrAddr == null)
			return;

		if (!JniAdExt.isValidAddress(AndroidUtils.normalizeAddress(cidOrAddr))) {
			userToast.showToast(getContext(),
					JniAdExt.getString("ad.dlg.closed.invalid_addr.title"));
			return;
		}

		ArrayList<ScheduleItem> schedules = JniAdExt.getConflictingSchedules();
		DialogHelper dialogs = dialogHelper;
		if (!schedules.isEmpty() && dialogs != null)
			dialogs.showAnyMessageWithText(schedules.get(0), cidOrAddr);
		else
			connect(cidOrAddr);
	}

	@Override
	public void onFeatureSettingsChanged()
	{
		AndroidUtils.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				updateCardVisibility();
			}
		});
	}

	/**
	 * Recomputes which cards are visible. The own address shows only without an incoming session
	 * and when enabled. The incoming card follows the incoming session. The outgoing card replaces
	 * the address bar while an outgoing session exists. The speed dial follows the connect
	 * feature. For example, with an incoming session and no outgoing one, the incoming card and,
	 * if both features allow, the address bar are shown.
	 */
	private void updateCardVisibility()
	{
		MainApplication app = MainApplication.getInstance();
		View ownAddressCard = ownAddrCard;
		View incomingCard = disconnectIncomingCard;
		View outgoingCard = disconnectOutgoingCard;
		View addressCard = addrCard;
		View buttonContainer = speedDialButtonContainer;
		View recyclerView = speedDialContainer;
		if (ownAddressCard == null)
			return;
		if (incomingCard == null)
			return;
		if (outgoingCard == null)
			return;
		if (addressCard == null)
			return;
		if (buttonContainer == null)
			return;
		if (recyclerView == null)
			return;

		SessionType sessionType = app.getIncomingSessionType();

		boolean sessionActive = sessionType != SessionType.none;
		boolean ownAddressVisible = !sessionActive && JniAdExt.isOwnAddressEnabled();
		boolean disconnectIncomingVisible = sessionActive;
		boolean disconnectOutgoingVisible = false;
		boolean addressBarVisible = false;
		boolean speedDialVisible = JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_CONNECT);

		if (app.getOutgoingSessionType() != ExtendedSessionType.none) {
			disconnectOutgoingVisible = true;
		} else {
			addressBarVisible = JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_CONNECT)
					&& JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_ADDRESS_BAR);
		}

		ownAddressCard.setVisibility(ownAddressVisible ? View.VISIBLE : View.GONE);
		incomingCard.setVisibility(disconnectIncomingVisible ? View.VISIBLE : View.GONE);
		outgoingCard.setVisibility(disconnectOutgoingVisible ? View.VISIBLE : View.GONE);
		addressCard.setVisibility(addressBarVisible ? View.VISIBLE : View.GONE);
		buttonContainer.setVisibility(speedDialVisible ? View.VISIBLE : View.GONE);
		recyclerView.setVisibility(speedDialVisible ? View.VISIBLE : View.GONE);

		// The layout choice depends on the card's width, so it is posted until after the
		// visibility change has been laid out.
		if (ownAddressVisible) {
			AndroidUtils.postOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					updateOwnAddrLayout();
				}
			});
		}
	}

	/**
	 * Also called directly from onViewCreated to apply the current relay state. The primary colour
	 * marks relay_connected, and any other state uses the not-connected colour. Nothing is changed
	 * while no MainView is attached.
	 */
	@Override
	public void onRelayStateChanged(final int d, final String err)
	{
		AndroidUtils.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				MainView mainView = getMainView();
				if (mainView == null)
					return;

				OwnAddressViews addressViews = ownAddrViews;
				if (addressViews != null) {
					int backgroundColorId = (d == RelayState.relay_connected.getValue())
							? R.color.colorPrimary
							: R.color.colorToolBarNotConnected;
					addressViews.setRelayColor(AndroidUtils.getColor(getContext(), backgroundColorId));
				}
			}
		});
	}

	/**
	 * Fills both session cards from MainApplication's state. It does not change visibility, which
	 * updateCardVisibility handles.
	 */
	private void updateSessionCards()
	{
		MainApplication app = MainApplication.getInstance();
		SessionType sessionType = app.getIncomingSessionType();
		PermissionProfile permissions = app.getPermissionProfile();

		View uploadButton = offerFileButton;
		View acceptButton = acceptFilesButton;
		if (uploadButton != null && acceptButton != null) {
			// Upload and accept buttons appear only for a deskrt session that has both clipboard
			// and clipboard-files permissions. The accept button is activated while an accept is
			// pending.
			boolean permissionsAccepted = (sessionType == SessionType.deskrt) &&
					permissions.isGranted(PrivacyFeature.pf_clipboard) &&
					permissions.isGranted(PrivacyFeature.pf_clipboard_files);

			if (permissionsAccepted) {
				acceptButton.setActivated(app.isFileAcceptPending());
				uploadButton.setVisibility(View.VISIBLE);
				acceptButton.setVisibility(View.VISIBLE);
			} else {
				uploadButton.setVisibility(View.GONE);
				acceptButton.setVisibility(View.GONE);
			}
		}

		if (sessionType != SessionType.none) {
			// The HTML text is wrapped with BidiFormatter so that a remote name in a right-to-left
			// script does not reorder the surrounding text.
			CharSequence disconnectText = BidiFormatter.getInstance().unicodeWrap(AndroidUtils.fromHtml(
					AndroidUtils.formatSessionText(sessionType,
							"<b>" + AndroidUtils.formatRemoteName(app.getIncomingRemoteId(), app.getIncomingRemoteName(), true) + "</b>"
									+ "<br>",
							logger)));
			ViewHelper.setTextSafe(incomingCardText, disconnectText);

			Bitmap bitmap = null;
			byte[] buffer = app.getIncomingUserImage();
			if (buffer != null) {
				try {
					bitmap = JniAdExt.decodeBitmap(buffer);
				} catch (IOException e) {
					logger.warn("cannot decode user image: " + e.getMessage());
				}
			}

			// An image that is missing or cannot be decoded falls back to the unknown-user
			// drawable.
			if (bitmap == null)
				bitmap = AndroidUtils.loadBitmap(requireContext(), R.drawable.unknown_user);
			ImageView userImage = incomingUserImage;
			if (userImage != null)
				userImage.setImageBitmap(bitmap);

			updateTransferProgress();
		}

		ExtendedSessionType sessionType2 = app.getOutgoingSessionType();
		ImageView acceptTileImage = showOutgoingButton;
		ImageView filemanagerTileImage = browseFilesOutgoingButton;
		if (sessionType2 == ExtendedSessionType.deskrt ||
				sessionType2 == ExtendedSessionType.filetransfer ||
				sessionType2 == ExtendedSessionType.vpn)
		{
			CharSequence disconnectText = BidiFormatter.getInstance().unicodeWrap(AndroidUtils.fromHtml(
					JniAdExt.getString("ad.status.sess.connected.android")
							+ "<br>"
							+ "<b>"
							+ AndroidUtils.formatRemoteName(app.getOutgoingRemoteId(), app.getOutgoingRemoteName(), true)
							+ "</b>"));
			TextView textView = outgoingCardText;
			if (textView != null)
				textView.setText(disconnectText);

			if (acceptTileImage != null) {
				if (sessionType2 == ExtendedSessionType.deskrt) {
					acceptTileImage.setImageResource(R.drawable.ic_btn_connect);
				} else if (sessionType2 == ExtendedSessionType.vpn) {
					acceptTileImage.setImageResource(R.drawable.ic_btn_vpn_connected);
				} else {
					acceptTileImage.setImageResource(R.drawable.ic_btn_browse_files);
				}
			}

			if (filemanagerTileImage != null) {
				// The browse-files button is hidden during a file-transfer session and when the
				// file-manager feature is off.
				boolean show = (sessionType2 != ExtendedSessionType.filetransfer) &&
						JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_FILEMANAGER);
				filemanagerTileImage.setVisibility(show ? View.VISIBLE : View.GONE);
				updateBrowseFilesButton();
			}

			int vpnIconVisibility = (sessionType2 == ExtendedSessionType.vpn) ? View.VISIBLE : View.GONE;

			View vpnStatus = vpnStatusText;
			if (vpnStatus != null)
				vpnStatus.setVisibility(vpnIconVisibility);

			// Reads the VPN state once here so that the card is correct before any
			// onVpnStateChanged callback arrives.
			if (sessionType2 == ExtendedSessionType.vpn) {
				com.nortetra.anydeskandroid.ConnectionState vpnState = JniAdExt.getVpnState();
				String stateStr = JniAdExt.getVpnStateText(vpnState.stateCode, vpnState.errorCode, vpnState.connected);
				updateVpnStatusText(stateStr);
				updateVpnIcon(vpnState.stateCode);
			}

			// special handling for connection session
			Bitmap bitmap = null;
			byte[] buffer = app.getOutgoingUserImage();
			if (buffer != null) {
				try {
					bitmap = JniAdExt.decodeBitmap(buffer);
				} catch (IOException e) {
					logger.warn("cannot decode user image: " + e.getMessage());
				}
			}

			if (bitmap == null)
				bitmap = AndroidUtils.loadBitmap(requireContext(), R.drawable.unknown_user);
			ImageView userImage = outgoingUserImage;
			if (userImage != null) {
				userImage.setImageBitmap(bitmap);
				// Resets the scale and tint, because the playback branch shrinks and tints the
				// same ImageView and a later session would otherwise keep that look.
				userImage.setScaleX(1.0f);
				userImage.setScaleY(1.0f);
				userImage.setImageTintList(null);
			}
		} else if (sessionType2 == ExtendedSessionType.playback) {
			CharSequence disconnectText = BidiFormatter.getInstance().unicodeWrap(AndroidUtils.fromHtml(
					JniAdExt.getString("ad.status.sess.playback.android")
							+ "<br>"
							+ "<b>"
							+ app.getPlaybackFileName()
							+ "</b>"));
			TextView textView = outgoingCardText;
			if (textView != null)
				textView.setText(disconnectText);

			if (acceptTileImage != null)
				acceptTileImage.setImageResource(R.drawable.ic_btn_playback);

			if (filemanagerTileImage != null)
				filemanagerTileImage.setVisibility(View.GONE);

			ImageView userImage = outgoingUserImage;
			if (userImage != null) {
				userImage.setImageResource(R.drawable.ic_nav_recordings);
				userImage.setScaleX(0.6f);
				userImage.setScaleY(0.6f);
				userImage.setImageTintList(ContextCompat.getColorStateList(requireContext(), R.color.colorMainFragmentButtonIcon));
			}
		}
	}

	/**
	 * Prepares file transfer, accepts the incoming connection's files and tells MainApplication.
	 * The cards are then redrawn, which updates the accept button's activated state.
	 */
	private void acceptFiles()
	{
		MainApplication.prepareFileTransfer(getContext());

		JniAdExt.acceptIncomingFiles(MainApplication.getInstance().getIncomingConnectionId());
		MainApplication.getInstance().onFilesAccepted();
		updateSessionCards();
	}

	@Override
	public void onTransferProgress()
	{
		AndroidUtils.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				updateTransferProgress();
			}
		});
	}

	/**
	 * Clamps the percentage to 0 through 100 before scaling. For example, 40 with a 500 px track
	 * gives 200 px, 150 gives the full width and -5 gives 0.
	 */
	private void setTransferProgress(int percent)
	{
		View progressTotal = fileProgressTotal;
		View progress = fileProgress;
		if (progressTotal != null && progress != null) {
			float fraction = Math.max(0.0f, Math.min(1.0f, percent / 100.0f));
			ViewGroup.LayoutParams lp = progress.getLayoutParams();
			lp.width = (int) (progressTotal.getWidth() * fraction);
			progress.setLayoutParams(lp);
		}
	}

	/**
	 * The finished text appears only at exactly 100 percent, and every other value shows the
	 * progress text. The visibility comes from SpeedDialSettings, so a dismissed bar stays hidden
	 * across redraws.
	 */
	private void updateTransferProgress()
	{
		SpeedDialSettings settings = speedDialSettings;
		if (settings == null)
			return;

		View progressTotal = fileProgressTotal;
		View progress = fileProgress;
		TextView progressText = fileProgressText;
		if (progressTotal == null || progress == null || progressText == null)
			return;

		int percent = MainApplication.getInstance().getTransferProgress();
		setTransferProgress(percent);

		if (percent == 100) {
			progressText.setText(AndroidUtils.fromHtml("<u>"
					+ JniAdExt.getString("ad.status.file_transfer.msg.finished") + "</u>"));
		} else {
			progressText.setText(AndroidUtils.fromHtml("<u>"
					+ JniAdExt.getString("ad.status.file_transfer.msg.progress") + "</u>"));
		}

		int visibility = settings.getTransferProgressVisibility();
		progressTotal.setVisibility(visibility);
		progressText.setVisibility(visibility);
	}

	/**
	 * An activated accept button is the state that its click handler treats as files waiting to be
	 * accepted.
	 */
	@Override
	public void onFilesOffered()
	{
		AndroidUtils.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				acceptFilesButton.setActivated(true);
			}
		});
	}

	/**
	 * When all sessions close, pending toasts and popup menus are removed before the cards are
	 * recomputed.
	 */
	@Override
	public void onSessionsClosed()
	{
		AndroidUtils.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				userToast.cancel();
				dismissPopupMenus();
				updateCardVisibility();
			}
		});
	}

	private void syncClipboard()
	{
		JniAdExt.syncClipboard();
	}

	private void updateBrowseFilesButton()
	{
		ViewHelper.setViewActivated(browseFilesOutgoingButton,
				JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_FILE_MANAGER));
	}

	/**
	 * Uses the vertical layout when the card is narrower than the own_addr_card_max_width
	 * dimension, and the horizontal one otherwise.
	 */
	private void updateOwnAddrLayout()
	{
		View ownAddressCard = ownAddrCard;
		OwnAddressViews ownAddressViews = ownAddrViews;
		if (ownAddressCard == null || ownAddressViews == null)
			return;

		boolean useVerticalLayout = ownAddressCard.getWidth()
				< AndroidUtils.getDimensionPixelSize(getResources(), R.dimen.own_addr_card_max_width);
		ownAddressViews.selectPrimary(useVerticalLayout);
	}

	/**
	 * The set-password button appears only when configuration, security and unattended access are
	 * all enabled, no password is set and none is preset. A preset password shows the password
	 * message container and always hides the button.
	 */
	private void updatePasswordViews()
	{
		OwnAddressViews addrViews = ownAddrViews;
		if (addrViews == null)
			return;

		boolean pinVisible = false;
		boolean changePasswordVisible = JniAdExt.isPasswordPreset();
		if (JniAdExt.getBoolSetting(SettingKey.KEY_CFG_ENABLED)
				&& JniAdExt.getBoolSetting(SettingKey.KEY_CFG_ENABLE_SECURITY)
				&& JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_UNATTENDED)) {
			pinVisible = !JniAdExt.isPasswordSet() && !changePasswordVisible;
		}

		if (!pinVisible || changePasswordVisible) {
			pinVisible = false;
		}

		addrViews.setSetPasswordVisibility(pinVisible ? View.VISIBLE : View.GONE);
		addrViews.setPasswordContainerVisibility(changePasswordVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * CRITICAL and WARNING colour the setup icon differently. COMPLETED clears the icon and hides
	 * it, and every other state shows it.
	 */
	private void updateSetupIndicator()
	{
		OwnAddressViews addrViews = ownAddrViews;
		if (addrViews == null)
			return;

		SetupStatus.SetupState state = SetupStatus.getSetupState(requireActivity(), notificationHelper);
		boolean show = (state != SetupStatus.SetupState.COMPLETED);
		if (state == SetupStatus.SetupState.CRITICAL) {
			addrViews.setSetupIconColor(AndroidUtils.getColor(getContext(), R.color.colorPrimary));
		} else if (state == SetupStatus.SetupState.WARNING) {
			addrViews.setSetupIconColor(
					AndroidUtils.getColor(getContext(), R.color.colorSetupStatusWarning));
		} else if (state == SetupStatus.SetupState.COMPLETED) {
			addrViews.clearSetupIcon();
		}

		addrViews.setSetupVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void updateShortcuts(final SpeedDialItem[] speedDialItems)
	{
		// forward to MainView
		MainView mainView = getMainView();
		if (mainView != null)
			mainView.setSpeedDial(speedDialItems);
	}

	/**
	 * Unchecks all four category buttons before checking the selected one, so that exactly one
	 * appears checked. It then rebuilds the adapter and reloads the data.
	 */
	private void applySpeedDialCategory()
	{
		SpeedDialSettings settings = speedDialSettings;
		if (settings == null)
			return;

		// reset states before applying selection
		ViewHelper.setCheckedState(categoryAllButton, false);
		ViewHelper.setCheckedState(categoryDiscoverButton, false);
		ViewHelper.setCheckedState(categoryRecentButton, false);
		ViewHelper.setCheckedState(categoryFavoriteButton, false);

		switch (settings.getCategory()) {
			case SdcAll: {
				ViewHelper.setImageResourceSafe(speedDialCategoryButton, R.drawable.ic_view_dial_all_devices_active);
				ViewHelper.setCheckedState(categoryAllButton, true);
				break;
			}
			case SdcDiscover: {
				ViewHelper.setImageResourceSafe(speedDialCategoryButton, R.drawable.ic_view_dial_discover_active);
				ViewHelper.setCheckedState(categoryDiscoverButton, true);
				break;
			}
			case SdcRecent: {
				ViewHelper.setImageResourceSafe(speedDialCategoryButton, R.drawable.ic_view_dial_recent_active);
				ViewHelper.setCheckedState(categoryRecentButton, true);
				break;
			}
			case SdcFavorite: {
				ViewHelper.setImageResourceSafe(speedDialCategoryButton, R.drawable.ic_view_dial_star_active);
				ViewHelper.setCheckedState(categoryFavoriteButton, true);
				break;
			}
			default: {
				logger.error("unhandled speed dial category");
			}
		}
		refreshSpeedDial();
	}

	@Override
	protected boolean isDrawerPinned()
	{
		return true;
	}

	@Override
	protected boolean isDrawerEnabled()
	{
		return true;
	}

	@Override
	protected boolean isMainControlEnabled()
	{
		return true;
	}

	/**
	 * Stores the category and applies it, which rebuilds and reloads the speed dial.
	 */
	private void setSpeedDialCategory(SpeedDialCategory category)
	{
		SpeedDialSettings settings = speedDialSettings;
		if (settings == null)
			return;

		settings.setCategory(category);
		applySpeedDialCategory();
	}

	/**
	 * Settings are fetched here rather than in onViewCreated, so they stay the same across view
	 * recreations until onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		speedDialSettings = MainApplication.getInstance().getSpeedDialSettings();
		sessionHolder = MainApplication.getInstance().getSessionHolder();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		speedDialSettings = null;
		sessionHolder = null;
	}

	/**
	 * Tutorials and the layout listener are always removed. The remaining unregistration is
	 * skipped when the native layer is not initialized. The view references are set to null last
	 * so that the adapter and popups cannot keep the old view tree alive.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		resetTutorials();
		requireView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		if (!JniAdExt.isInitialized())
			return;

		MainApplication.getInstance().setTransferProgressListener(null);
		MainApplication.getInstance().removeSessionEventListener(this);
		MainApplication.getInstance().removeMainAppListener(this);

		MainView mainView = getMainView();
		if (mainView != null) {
			mainView.setItemListener(null);
			mainView.setBackListener(null);
		}

		JniAdExt.removeLicenseListener(this);
		JniAdExt.removeScheduleListener(this);
		JniAdExt.removeDiscoveryListener(this);
		JniAdExt.setFragmentLifecycleListener(null);
		JniAdExt.setOnlineStateListener(null);
		JniAdExt.removeSessionListener(this);
		JniAdExt.setRelayStateListener(null);
		JniAdExt.setVpnStateListener(null);

		DialogHelper dialogs = dialogHelper;
		if (dialogs != null) {
			dialogs.release();
			dialogHelper = null;
		}

		NotificationHelper helper = notificationHelper;
		if (helper != null) {
			helper.release();
			notificationHelper = null;
		}

		HomeListAdapter adapter = listAdapter;
		listAdapter = null;
		if (adapter != null) {
			adapter.setListener(null);
		}

		// The cast picks NestedScrollView's overload, because a bare null would be ambiguous with
		// View.setOnScrollChangeListener.
		scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
		fileProgressText.setOnClickListener(null);
		scrollHintTopButton.setOnClickListener(null);
		speedDialSizeButton.setOnClickListener(null);
		speedDialSizeButton.setOnLongClickListener(null);
		speedDialCategoryButton.setOnClickListener(null);
		speedDialCategoryButton.setOnLongClickListener(null);
		categoryAllButton.setOnClickListener(null);
		categoryFavoriteButton.setOnClickListener(null);
		categoryRecentButton.setOnClickListener(null);
		categoryDiscoverButton.setOnClickListener(null);
		speedDialView.setAdapter(null);
		speedDialView.setLayoutManager(null);
		offerFileButton.setOnClickListener(null);
		acceptFilesButton.setOnClickListener(null);
		incomingOverflowButton.setOnClickListener(null);
		disconnectIncomingButton.setOnClickListener(null);
		disconnectOutgoingButton.setOnClickListener(null);
		browseFilesOutgoingButton.setOnClickListener(null);
		showOutgoingButton.setOnClickListener(null);
		connectButton.setOnClickListener(null);
		addrOverflowButton.setOnClickListener(null);

		AdEditText addrWidget = addrInput;
		if (addrWidget != null) {
			addrWidget.release();
			addrInput = null;
		}

		OwnAddressViews addrViews = ownAddrViews;
		if (addrViews != null) {
			addrViews.clear();
			ownAddrViews = null;
		}

		fileProgressTotal = null;
		fileProgress = null;
		fileProgressText = null;
		scrollHintTopButton = null;
		speedDialSizeButton = null;
		speedDialCategoryButton = null;
		categoryAllButton = null;
		categoryFavoriteButton = null;
		categoryRecentButton = null;
		categoryDiscoverButton = null;
		categoryIndividualLayout = null;
		generalControlLayout = null;
		badge = null;
		scrollView = null;
		ownAddrCard = null;
		disconnectIncomingCard = null;
		disconnectOutgoingCard = null;
		addrCard = null;
		cardContainer = null;
		speedDialButtonContainer = null;
		speedDialContainer = null;
		speedDialView = null;
		speedDialLayoutManager = null;
		offerFileButton = null;
		acceptFilesButton = null;
		incomingOverflowButton = null;
		disconnectIncomingButton = null;
		disconnectOutgoingButton = null;
		browseFilesOutgoingButton = null;
		showOutgoingButton = null;
		addrActionContainer = null;
		connectButton = null;
		addrOverflowButton = null;
		addrInput = null;
		incomingCardText = null;
		outgoingCardText = null;
		vpnStatusText = null;
		incomingUserImage = null;
		outgoingUserImage = null;
		ownAddrMenu = null;
		incomingMenu = null;
	}

	/**
	 * Mirrors onResume: the key handler and the own-address listener exist only while the fragment
	 * is resumed.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
        MainView mainView = getMainView();
        if (mainView != null) {
            mainView.removeKeyHandler(this);
        }
		JniAdExt.setOwnAddressListener(null);
	}

	/**
	 * Refreshes every card before registering the address listener and reads the address once, so
	 * the card is current even if no change event comes. The address field gets focus only when
	 * its card is visible.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		MainView mainView = getMainView();
		if (mainView != null)
			mainView.addKeyHandler(this);

		updateCardVisibility();
		updateSessionCards();
		updatePasswordViews();
		updateSetupIndicator();

		JniAdExt.setOwnAddressListener(addrChangeListener);
		updateOwnAddress(JniAdExt.getOwnAddress());

		reloadSpeedDial();

		View newAddrView = addrCard;
		if (newAddrView != null && newAddrView.getVisibility() == View.VISIBLE) {
			AdEditText addrWidget = addrInput;
			if (addrWidget != null)
				addrWidget.focusInput(false);
		}
	}

	/**
	 * Cancels any toast kept in the toast field once the fragment is no longer visible.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		AndroidUtils.cancelToast(toast);
		toast = null;
	}

	/**
	 * Binds the views, allocates the lists and builds the adapter, then wires the click handlers
	 * and registers the listeners. Lists must exist before the first reload, and the listeners are
	 * added after the handlers that their callbacks rely on.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		scrollView = view.findViewById(R.id.main_fragment_scroll_view);
		ownAddrCard = view.findViewById(R.id.own_addr_card);
		disconnectIncomingCard = view.findViewById(R.id.disconnect_incoming_card);
		disconnectOutgoingCard = view.findViewById(R.id.disconnect_outgoing_card);
		addrCard = view.findViewById(R.id.addr_card);
		cardContainer = view.findViewById(R.id.main_fragment_card_container);
		speedDialButtonContainer = view.findViewById(R.id.speed_dial_btn_container);
		speedDialContainer = view.findViewById(R.id.speed_dial_container);
		speedDialView = view.findViewById(R.id.speed_dial);

		offerFileButton = view.findViewById(R.id.button_incoming_offer_file);
		acceptFilesButton = view.findViewById(R.id.button_incoming_accept_files);
		incomingOverflowButton = view.findViewById(R.id.button_incoming_action_overflow);
		disconnectIncomingButton = view.findViewById(R.id.button_disconnect_incoming);
		disconnectOutgoingButton = view.findViewById(R.id.button_disconnect_outgoing);
		showOutgoingButton = view.findViewById(R.id.button_show_outgoing);
		browseFilesOutgoingButton = view.findViewById(R.id.button_browse_files_outgoing);

		addrActionContainer = view.findViewById(R.id.addr_card_action_container);
		connectButton = view.findViewById(R.id.button_connect);
		addrOverflowButton = view.findViewById(R.id.button_addr_action_overflow);
		addrInput = view.findViewById(R.id.ad_addr_input_container);

		incomingCardText = view.findViewById(R.id.disconnect_incoming_card_text);
		outgoingCardText = view.findViewById(R.id.disconnect_outgoing_card_text);
		vpnStatusText = view.findViewById(R.id.disconnect_outgoing_card_vpn_status);
		incomingUserImage = view.findViewById(R.id.disconnect_incoming_card_user_image);
		outgoingUserImage = view.findViewById(R.id.disconnect_outgoing_card_user_image);

		scrollHintTopButton = view.findViewById(R.id.btn_speed_dial_scroll_hint_top);
		speedDialSizeButton = view.findViewById(R.id.btn_speed_dial_size);
		speedDialCategoryButton = view.findViewById(R.id.btn_speed_dial_category);

		categoryAllButton = view.findViewById(R.id.btn_speed_dial_category_all_devices);
		categoryFavoriteButton = view.findViewById(R.id.btn_speed_dial_category_star);
		categoryRecentButton = view.findViewById(R.id.btn_speed_dial_category_recent);
		categoryDiscoverButton = view.findViewById(R.id.btn_speed_dial_category_discover);

		categoryIndividualLayout = view.findViewById(R.id.btn_speed_dial_category_individual_layout);
		generalControlLayout = view.findViewById(R.id.btn_speed_dial_general_control_layout);

		fileProgressTotal = view.findViewById(R.id.disconnect_incoming_card_file_progress_total);
		fileProgress = view.findViewById(R.id.disconnect_incoming_card_file_progress);
		fileProgressText = view.findViewById(R.id.disconnect_incoming_card_file_progress_text);

		// Wraps both the vertical and the horizontal own-address layouts. updateOwnAddrLayout
		// later selects the one that fits the card.
		ownAddrViews = new OwnAddressViews((LinearLayout)view.findViewById(R.id.own_addr_layout_vertical),
				(LinearLayout)view.findViewById(R.id.own_addr_layout_horizontal));

		scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX,
					int oldScrollY)
			{
				// The scroll-to-top hint appears once the view is scrolled down. INVISIBLE at the
				// top keeps its space, so the layout does not shift.
				ViewHelper.setViewVisibility(scrollHintTopButton, (scrollY > 0) ? View.VISIBLE : View.INVISIBLE);
			}
		});

		TooltipCompat.setTooltipText(scrollHintTopButton, JniAdExt.getString("ad.menu.speed_dial.scroll_hint_top"));
		scrollHintTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				scrollView.scrollTo(0, 0);
			}
		});

		setupBadge(); // badge shown on the size button in edit mode

		view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		// Passing STARTED keeps the account menu only while the fragment is at least started. The
		// lifecycle owner removes it automatically afterwards.
		requireActivity().addMenuProvider(this, this, Lifecycle.State.STARTED);

		dialogHelper = new DialogHelper(getChildFragmentManager());
		notificationHelper = new NotificationHelper(getContext());

		// apply the current relay state
		onRelayStateChanged(JniAdExt.getRelayState(), JniAdExt.getRelayStatusText());

		// Allocated before setupSpeedDialAdapter and applySpeedDialCategory, because the reload
		// that follows fills these lists.
		licenseTiles = new ArrayList<>();
		telemetryTiles = new ArrayList<>();
		scheduleItems = new ArrayList<>();
		favoriteItems = new ArrayList<>();
		recentItems = new ArrayList<>();
		discoveryItems = new ArrayList<>();
		speedDialItemsByCid = new LinkedHashMap<>();

		// apply size
		setupSpeedDialAdapter();

		// Tapping the progress text hides the bar in the settings, redraws it and tells
		// MainApplication that the progress was dismissed.
		fileProgressText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				SpeedDialSettings settings = speedDialSettings;
				if (settings != null) {
					settings.setTransferProgressVisibility(View.GONE);
				}

				updateTransferProgress();

				// tell MainApplication about the change
				MainApplication.getInstance().dismissTransferProgress();
			}
		});

		offerFileButton.setActivated(true);

		TooltipCompat.setTooltipText(offerFileButton,
				JniAdExt.getString("ad.menu.pie.tooltip.upload"));
		offerFileButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						// Without scoped storage, permissions are checked first. When a request
						// had to be launched, the click ends here and uploadPermissionLauncher
						// opens the chooser later.
						boolean scopedStorage = AppSettings.isScopedStorage();
						if (!scopedStorage)
						{
							if (!StoragePermissions.checkOrRequest(MainFragment.this, uploadPermissionLauncher, logger))
								return;
						}

						openFileChooser();
					}
				});

		TooltipCompat.setTooltipText(acceptFilesButton,
		JniAdExt.getString("ad.accept.file_transfer.btn"));
		acceptFilesButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						// Only an activated button accepts. Otherwise a toast explains that there
						// is nothing to accept yet.
						if (acceptFilesButton.isActivated()) {

							boolean scopedStorage = AppSettings.isScopedStorage();
							if (!scopedStorage)
							{
								if (!StoragePermissions.checkOrRequest(MainFragment.this, filePermissionLauncher, logger))
									return;
							}

							acceptFiles();
						} else {
							userToast.showToast(getContext(),
									JniAdExt.getString("ad.accept.file_transfer.text"));
						}
					}
				});

		incomingOverflowButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						PopupMenu popupMenu = new PopupMenu(requireContext(), v);
						popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item)
							{
								int itemId = item.getItemId();
								if (itemId == R.id.menu_incoming_permissions) {
									MainView mainView = getMainView();
									if (mainView != null) {
										MainApplication app = MainApplication.getInstance();
										mainView.showPermissions(app.getIncomingConnectionId());
									}

									return true;
								} else if (itemId == R.id.menu_incoming_sync_clipboard) {
									syncClipboard();
									return true;
								} else if (itemId == R.id.menu_incoming_send_trace_file) {

									// Creates a trace file and offers it to the incoming
									// connection right away, then confirms with a toast.
									String path = JniAdExt.createTraceFile();
									MainApplication mainApplication = MainApplication.getInstance();
									JniAdExt.offerFile(mainApplication.getIncomingConnectionId(), path);

									userToast.showToast(getContext(),
											JniAdExt.getString("ad.menu.incoming.send_trace_file.result"));
									return true;
								}

								return false;
							}
						});

						popupMenu.inflate(R.menu.menu_incoming_overflow_actions);
						Menu menu = popupMenu.getMenu();
						MenuItem permsItem = menu.findItem(R.id.menu_incoming_permissions);
						permsItem.setTitle(JniAdExt.getString("ad.accept.permissions"));
						MenuItem clipsyncItem =
								menu.findItem(R.id.menu_incoming_sync_clipboard);
						clipsyncItem.setTitle(JniAdExt.getString("ad.menu.clipboard"));

						int sdkInt = Build.VERSION.SDK_INT;
						// Clipboard sync is offered only from API 29 (Q) on and when
						// isClipboardSyncAllowed agrees.
						clipsyncItem.setVisible(sdkInt >= Build.VERSION_CODES.Q && isClipboardSyncAllowed());

						MenuItem sendTraceFileItem =
								menu.findItem(R.id.menu_incoming_send_trace_file);
						sendTraceFileItem.setTitle(JniAdExt.getString("ad.menu.incoming.send_trace_file"));
						MainApplication app = MainApplication.getInstance();
						sendTraceFileItem.setVisible(app.isTraceFileAvailable());

						if (PlatformSupport.isUiTestMode() && sdkInt >= Build.VERSION_CODES.O) {
							menu.findItem(R.id.menu_incoming_send_trace_file)
									.setContentDescription("incoming_send_trace_file");
							menu.findItem(R.id.menu_incoming_sync_clipboard)
									.setContentDescription("incoming_sync_clipboard");
							menu.findItem(R.id.menu_incoming_permissions)
									.setContentDescription("incoming_permissions");
						}

						popupMenu.show();

						// Kept so that dismissPopupMenus can close it when the incoming session
						// changes.
						incomingMenu = popupMenu;
					}
				});

		TooltipCompat.setTooltipText(disconnectIncomingButton,
		JniAdExt.getString("ad.accept.btn.disconnect"));
		disconnectIncomingButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						MainApplication mainApplication = MainApplication.getInstance();
						disconnectIncoming(mainApplication.getIncomingConnectionId());
					}
				});

		TooltipCompat.setTooltipText(showOutgoingButton,
		JniAdExt.getString("ad.connect.show.btn"));
		showOutgoingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				MainApplication app = MainApplication.getInstance();
				ExtendedSessionType sessionType = app.getOutgoingSessionType();
				// Opens the screen for the outgoing session type. VPN settings open only when the
				// VPN feature is on, and any other type does nothing.
				if (sessionType == ExtendedSessionType.deskrt
					|| sessionType == ExtendedSessionType.playback)
				{
					NavHelper.navigateToDestination(getActivity(), R.id.connectionFragment);
				} else if (sessionType == ExtendedSessionType.vpn) {
					if (JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_VPN)) {
						NavHelper.navigateToDestination(getActivity(), R.id.connectionSettingsFragmentVpnWrapper);
					}
				} else if (sessionType == ExtendedSessionType.filetransfer) {
					NavHelper.navigateToDestination(getActivity(), R.id.fileManagerFragment);
				}
			}
		});

		TooltipCompat.setTooltipText(browseFilesOutgoingButton,
		JniAdExt.getString("ad.abook.item.menu.file_manager"));
		browseFilesOutgoingButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						MainApplication app = MainApplication.getInstance();
						browseFiles(app.getOutgoingAddress());
					}
				});

		TooltipCompat.setTooltipText(disconnectOutgoingButton,
		JniAdExt.getString("ad.accept.btn.disconnect"));
		disconnectOutgoingButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						JniAdExt.disconnectOutgoing();
					}
				});

		TooltipCompat.setTooltipText(connectButton,
		JniAdExt.getString("ad.connect.connect.btn"));
		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				connectTo(getAddressInput());
			}
		});

		addrOverflowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				PopupMenu popupMenu = new PopupMenu(requireContext(), v);
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						int itemId = item.getItemId();
						if (itemId == R.id.context_addr_action_browse_files) {
							browseFiles(getAddressInput());
							return true;
						} else if (itemId == R.id.context_addr_action_vpn) {
							startVpn(getAddressInput());
							return true;
						}

						return false;
					}
				});

				popupMenu.inflate(R.menu.menu_addr_actions);
				Menu menu = popupMenu.getMenu();
				// Counts the visible entries so that an empty menu is never shown. For example,
				// with VPN and file manager both off the count stays 0 and the tap does nothing.
				int visibleCount = 0;

				MenuItem vpnItem = menu.findItem(R.id.context_addr_action_vpn);
				if (JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_VPN)) {
					++visibleCount;
					vpnItem.setTitle(JniAdExt.getString("ad.menu.action.vpn"));
				} else {
					vpnItem.setVisible(false);
				}

				MenuItem filemanagerItem = menu.findItem(R.id.context_addr_action_browse_files);
				if (JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_FILEMANAGER)) {
					++visibleCount;
					String title = JniAdExt.getString("ad.abook.item.menu.file_manager");
					if (JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_FILE_MANAGER)) {
						filemanagerItem.setTitle(title);
					} else {
						ViewHelper.setMenuTitleColor(filemanagerItem, title,
								AndroidUtils.getColor(getContext(), R.color.colorMenuItemDisabled));
					}
				} else {
					filemanagerItem.setVisible(false);
				}


				if (PlatformSupport.isUiTestMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					menu.findItem(R.id.context_addr_action_vpn)
							.setContentDescription("addr_action_vpn");
					menu.findItem(R.id.context_addr_action_browse_files)
							.setContentDescription("addr_action_browse_files");
				}

				if (visibleCount > 0)
					popupMenu.show();
			}
		});

		SpeechInputHelper.attach(this, addrInput);

		addrInput.setFilter("[\r\n\t]");
		addrInput.setTextListener(addressTextListener);
		addrInput.setHint(JniAdExt.getString("ad.main_bar.enter_address"));

		// In edit mode a click leaves edit mode, resets to classic tiles and scrolls to the top.
		// Otherwise it moves to the next display mode.
		speedDialSizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				SpeedDialSettings settings = speedDialSettings;
				if (settings == null)
					return;

				if (settings.isEditMode()) {
					settings.setEditMode(false);
					settings.setMode(SpeedDialMode.SdmClassic);
					applySpeedDialMode();

					// reset scroll-state
					RecyclerView rv = speedDialView;
					if (rv != null)
						rv.scrollToPosition(0);
				} else {
					nextSpeedDialMode();
				}
			}
		});

		speedDialCategoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				nextSpeedDialCategory();
			}
		});

		speedDialSizeButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v)
			{
				// Long-press picker for the display mode, with the icon of the current mode marked
				// active. An unknown id falls back to classic.
				PopupMenu mainOverflow = new PopupMenu(requireContext(), v);
				mainOverflow.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						SpeedDialSettings settings = speedDialSettings;
						if (settings != null) {
							int itemId = item.getItemId();
							if (itemId == R.id.dial_size_tile_big) {
								settings.setMode(SpeedDialMode.SdmClassic);
							} else if (itemId == R.id.dial_size_tile_small) {
								settings.setMode(SpeedDialMode.SdmSmall);
							} else if (itemId == R.id.dial_size_list) {
								settings.setMode(SpeedDialMode.SdmLine);
							} else {
								settings.setMode(SpeedDialMode.SdmClassic);
							}

							applySpeedDialMode();
							return true;
						}
						return false;
					}
				});

				mainOverflow.inflate(R.menu.menu_speed_dial_size);
				Menu menu = mainOverflow.getMenu();

				MenuItem bigTilesItem = menu.findItem(R.id.dial_size_tile_big);
				bigTilesItem.setTitle(JniAdExt.getString("ad.abook.view.big_tiles"));
				MenuItem smallTilesItem = menu.findItem(R.id.dial_size_tile_small);
				smallTilesItem.setTitle(JniAdExt.getString("ad.abook.view.small_tiles"));
				MenuItem listViewItem = menu.findItem(R.id.dial_size_list);
				listViewItem.setTitle(JniAdExt.getString("ad.abook.view.list"));

				SpeedDialSettings settings = speedDialSettings;
				if (settings != null) {
					switch (settings.getMode()) {
						case SdmClassic: {
							bigTilesItem.setIcon(R.drawable.ic_view_tile_big_active);
							break;
						}
						case SdmSmall: {
							smallTilesItem.setIcon(R.drawable.ic_view_tile_small_active);
							break;
						}
						case SdmLine: {
							listViewItem.setIcon(R.drawable.ic_view_list_active);
							break;
						}
						default: {
							logger.error("unhandled speed dial mode");
						}
					}
				}

				mainOverflow.setForceShowIcon(true);
				mainOverflow.show();
				// Returning false leaves the long click unconsumed, so the view may still run its
				// own default long-click handling after the menu opens.
				return false;
			}
		});

		speedDialCategoryButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v)
			{
				// Long-press picker for the category, built the same way as the mode picker. An
				// unknown id falls back to All.
				PopupMenu mainOverflow = new PopupMenu(requireContext(), v);
				mainOverflow.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						SpeedDialSettings settings = speedDialSettings;
						if (settings != null) {
							int itemId = item.getItemId();
							if (itemId == R.id.dial_category_all) {
								settings.setCategory(SpeedDialCategory.SdcAll);
							} else if (itemId == R.id.dial_category_favorite) {
								settings.setCategory(SpeedDialCategory.SdcFavorite);
							} else if (itemId == R.id.dial_category_recent) {
								settings.setCategory(SpeedDialCategory.SdcRecent);
							} else if (itemId == R.id.dial_category_discover) {
								settings.setCategory(SpeedDialCategory.SdcDiscover);
							} else {
								settings.setCategory(SpeedDialCategory.SdcAll);
							}

							applySpeedDialCategory();
							return true;
						}
						return false;
					}
				});

				mainOverflow.inflate(R.menu.menu_speed_dial_category);
				Menu menu = mainOverflow.getMenu();

				MenuItem allCategoryItem = menu.findItem(R.id.dial_category_all);
				allCategoryItem.setTitle(JniAdExt.getString("ad.menu.speed_dial.category.all"));
				MenuItem favCategoryItem = menu.findItem(R.id.dial_category_favorite);
				favCategoryItem.setTitle(
						JniAdExt.getString("ad.menu.speed_dial.category.favorite"));
				MenuItem recentCategoryItem = menu.findItem(R.id.dial_category_recent);
				recentCategoryItem.setTitle(
						JniAdExt.getString("ad.menu.speed_dial.category.recent"));
				MenuItem discoverCategoryItem = menu.findItem(R.id.dial_category_discover);
				discoverCategoryItem.setTitle(
						JniAdExt.getString("ad.menu.speed_dial.category.discover"));

				SpeedDialSettings settings = speedDialSettings;
				if (settings != null) {
					switch (settings.getCategory()) {
						case SdcAll: {
							allCategoryItem.setIcon(R.drawable.ic_view_dial_all_devices_active);
							break;
						}
						case SdcDiscover: {
							discoverCategoryItem.setIcon(R.drawable.ic_view_dial_discover_active);
							break;
						}
						case SdcRecent: {
							recentCategoryItem.setIcon(R.drawable.ic_view_dial_recent_active);
							break;
						}
						case SdcFavorite: {
							favCategoryItem.setIcon(R.drawable.ic_view_dial_star_active);
							break;
						}
						default: {
							logger.error("unhandled speed dial category");
						}
					}
				}

				mainOverflow.setForceShowIcon(true);
				mainOverflow.show();
				return false;
			}
		});

		TooltipCompat.setTooltipText(categoryAllButton,
		JniAdExt.getString("ad.menu.speed_dial.category.all"));
		categoryAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				setSpeedDialCategory(SpeedDialCategory.SdcAll);
			}
		});

		TooltipCompat.setTooltipText(categoryFavoriteButton,
		JniAdExt.getString("ad.menu.speed_dial.category.favorite"));
		categoryFavoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				setSpeedDialCategory(SpeedDialCategory.SdcFavorite);
			}
		});

		TooltipCompat.setTooltipText(categoryRecentButton,
		JniAdExt.getString("ad.menu.speed_dial.category.recent"));
		categoryRecentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				setSpeedDialCategory(SpeedDialCategory.SdcRecent);
			}
		});

		TooltipCompat.setTooltipText(categoryDiscoverButton,
		JniAdExt.getString("ad.menu.speed_dial.category.discover"));
		categoryDiscoverButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				setSpeedDialCategory(SpeedDialCategory.SdcDiscover);
			}
		});

		ownAddrViews.setTitle(JniAdExt.getString("ad.connect.share.mobile"));

		// Shows the relay status text as a toast. While not connected to the relay, it also renews
		// the registration at most once every 5000 ms. For example, a last renewal at 10000 skips
		// a click at 13000 and renews at 16000.
		ownAddrViews.setAddressClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				final String onlineAddress = JniAdExt.getRelayStatusText();

				int connectionState = JniAdExt.getRelayState();
				if (connectionState != RelayState.relay_connected.getValue()) {
					// renew the network registration at most every 5 seconds
					long now = SystemClock.uptimeMillis();
					if (now - lastRelayRefresh > 5000) {
						JniAdExt.renewRegistration();
						lastRelayRefresh = now;
					}
				}

				if (onlineAddress != null) {
					userToast.showToast(getContext(), onlineAddress);
				}
			}
		});

		ownAddrViews.setAddressLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v)
			{
				// Read once when the menu opens. The same value decides the title of the toggle
				// entry and is inverted when an entry is chosen.
				final boolean showAlias = JniAdExt.getBoolSetting(SettingKey.KEY_SHOW_ID_INSTEAD_OF_ALIAS);

				PopupMenu popupMenu = new PopupMenu(requireContext(), v);
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						int itemId = item.getItemId();
						// Opens the alias dialog and also inverts the show-ID setting, then
						// refreshes the displayed address on the UI thread.
						if (itemId == R.id.context_own_addr_setup_alias) {
							DialogHelper dialogs = dialogHelper;
							if (dialogs != null) {
								dialogs.showAliasSettingsDialog();
							}

							JniAdExt.setBoolSetting(SettingKey.KEY_SHOW_ID_INSTEAD_OF_ALIAS, !showAlias);
							final String address = JniAdExt.getOwnAddress();
							AndroidUtils.runOnUiThread(new Runnable() {
								@Override
								public void run()
								{
									updateOwnAddress(address);
								}
							});

							return true;
						} else if (itemId == R.id.context_own_addr_show_alias_id) {
							JniAdExt.setBoolSetting(SettingKey.KEY_SHOW_ID_INSTEAD_OF_ALIAS, !showAlias);
							final String address = JniAdExt.getOwnAddress();
							AndroidUtils.runOnUiThread(new Runnable() {
								@Override
								public void run()
								{
									updateOwnAddress(address);
								}
							});

							return true;
						} else if (itemId == R.id.context_own_addr_copy_address) {
							// Copies the own address under the clipboard label "Device address".
							final String address = JniAdExt.getOwnAddress();
							AndroidUtils.copyToClipboard(requireContext(), "Device address", address, logger);
							return true;
						} else if (itemId == R.id.context_own_addr_share) {
							if (JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_INVITATION)) {
								shareInvitation();
							} else {
								userToast.showToast(getContext(), JniAdExt.getLicenseFeatureMessage(
										LicenseFeatureMessage.LICENSE_FEATURE_INVITATION));
							}
						}

						return false;
					}
				});

				// The setup-alias entry appears only when no alias exists and the alias setting is
				// not locked. The alias or ID toggle appears only when an alias exists.
				boolean hasAlias = false;
				String alias = JniAdExt.getStringSetting(SettingKey.KEY_ALIAS);
				if (alias != null && !alias.isEmpty())
					hasAlias = true;
				boolean setAlias = !hasAlias && !JniAdExt.isSettingLocked(SettingKey.KEY_ALIAS);

				popupMenu.inflate(R.menu.menu_own_addr);
				Menu menu = popupMenu.getMenu();

				MenuItem aliasItem = menu.findItem(R.id.context_own_addr_setup_alias);
				aliasItem.setTitle(JniAdExt.getString("ad.alias.title"));
				if (!setAlias)
					aliasItem.setVisible(false);

				MenuItem showAliasIdItem = menu.findItem(R.id.context_own_addr_show_alias_id);
				if (showAlias) {
					showAliasIdItem.setTitle(JniAdExt.getString("ad.connect.share.show_alias"));
				} else {
					showAliasIdItem.setTitle(JniAdExt.getString("ad.connect.share.show_id"));
				}

				if (!hasAlias)
					showAliasIdItem.setVisible(false);

				menu.findItem(R.id.context_own_addr_copy_address)
						.setTitle(JniAdExt.getString("ad.connect.share.clipboard"));
				MenuItem shareAddressItem = menu.findItem(R.id.context_own_addr_share);
				String title = JniAdExt.getString("ad.connect.share.invite");
				// Without the invitation license the entry stays visible in grey. Choosing it
				// shows the license message instead of sharing.
				if (JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_INVITATION)) {
					shareAddressItem.setTitle(title);
				} else {
					ViewHelper.setMenuTitleColor(shareAddressItem, title,
							AndroidUtils.getColor(getContext(), R.color.colorMenuItemDisabled));
				}

				if (PlatformSupport.isUiTestMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					menu.findItem(R.id.context_own_addr_setup_alias)
							.setContentDescription("own_addr_setup_alias");
					menu.findItem(R.id.context_own_addr_show_alias_id)
							.setContentDescription("own_addr_show_alias_id");
					menu.findItem(R.id.context_own_addr_copy_address)
							.setContentDescription("own_addr_copy_address");
					menu.findItem(R.id.context_own_addr_share)
							.setContentDescription("own_addr_share");
				}

				popupMenu.show();

				ownAddrMenu = popupMenu;
				return true;
			}
		});

		ownAddrViews.setSetPasswordContentDescription(JniAdExt.getString("ad.connect.share.set_passwd"));
		// Opens the security settings through the authenticated route, and only when configuration
		// and security are both enabled.
		ownAddrViews.setSetPasswordClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				boolean cfgEnabled = JniAdExt.getBoolSetting(SettingKey.KEY_CFG_ENABLED);
				boolean enableSecurity = JniAdExt.getBoolSetting(SettingKey.KEY_CFG_ENABLE_SECURITY);
				if (cfgEnabled && enableSecurity) {
					MainApplication app = MainApplication.getInstance();
					app.openSettingsWithAuth(R.id.settingsFragmentSecurityWrapper);
				}
			}
		});

		ownAddrViews.setPasswordMessage(JniAdExt.getString("ad.connect.share.password_preset"));
		ownAddrViews.setHelpContentDescription(JniAdExt.getLink("ad.connect.share.help.href"));
		ownAddrViews.setHelpClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				AndroidUtils.openUrl(getContext(), JniAdExt.getLink("ad.connect.share.help.href"));
			}
		});

		ownAddrViews.setShareContentDescription(JniAdExt.getString("ad.abook.item.share.tooltip"));
		ownAddrViews.setShareClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Shares only when the button is activated and the card shows a real address, not
				// empty text and not the default placeholder string from resources.
				if (v.isActivated()) {
					final String onlineAddress = ownAddrViews.getAddressText();
					if (!TextUtils.isEmpty(onlineAddress)) {
						if (!getResources().getString(
									R.string.own_addr_default_value).equals(onlineAddress)) {
							AndroidUtils.shareAddress(getActivity(), onlineAddress, JniAdExt.getOwnAddress(), true);
						}
					}
				}
			}
		});

		ownAddrViews.setSetupContentDescription(JniAdExt.getString("ad.menu.setup"));
		ownAddrViews.setSetupClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				NavHelper.navigateToDestination(getActivity(), R.id.setupFragment);
			}
		});

		// Each of these registrations is undone in onDestroyView.
		JniAdExt.setVpnStateListener(this);
		JniAdExt.setRelayStateListener(this);
		JniAdExt.addLicenseListener(this);
		JniAdExt.addScheduleListener(this);
		JniAdExt.setOnlineStateListener(this);
		JniAdExt.setFragmentLifecycleListener(this);
		JniAdExt.addDiscoveryListener(this);
        JniAdExt.addSessionListener(this);

		MainView mainView = getMainView();
		if (mainView != null) {
			mainView.setBackListener(this);
			mainView.setItemListener(this);
		}

		// Both calls rebuild the adapter for the stored settings. Only the category step reloads
		// the data.
		applySpeedDialCategory();
		applySpeedDialMode();

		MainApplication.getInstance().addSessionEventListener(this);
		MainApplication.getInstance().addMainAppListener(this);
		MainApplication.getInstance().setTransferProgressListener(this);

		lastRelayRefresh = 0;

		SpeedDialSettings settings = speedDialSettings;
		if (settings != null) {
			// Attaches the badge to the size button when edit mode turns on and hides it when it
			// turns off. The change is posted so that the button is laid out before the badge is
			// attached.
			settings.editMode.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
				@Override
				public void onChanged(final Boolean adjusting)
				{
					AndroidUtils.postOnUiThread(new Runnable() {
						@SuppressLint("UnsafeExperimentalUsageError")
						@Override
						public void run()
						{
							BadgeDrawable badgeDrawable = badge;
							if (badgeDrawable != null) {
								if (adjusting) {
									BadgeUtils.attachBadgeDrawable(badgeDrawable, speedDialSizeButton);
									badgeDrawable.setVisible(true);
								} else {
									badgeDrawable.setVisible(false);
								}
							}
						}
					});
				}
			});
			// A negative count is ignored. Zero leaves edit mode, and a positive count is shown as
			// the badge number.
			settings.selectedIndex.observe(getViewLifecycleOwner(), new Observer<Integer>() {
				@Override
				public void onChanged(Integer count)
				{
					if (count < 0)
						return;

					if (count == 0)
						settings.setEditMode(false);
					else
						badge.setNumber(count);
				}
			});
		}
	}

	/**
	 * Updates the size button's icon for the mode and rebuilds the adapter. The data is not
	 * reloaded, because the adapter reads the existing filtered list.
	 */
	private void applySpeedDialMode()
	{
		SpeedDialSettings settings = speedDialSettings;
		if (settings == null)
			return;

		ImageView sizeButton = speedDialSizeButton;
		if (sizeButton != null) {
			switch (settings.getMode()) {
				case SdmClassic: {
					sizeButton.setImageResource(R.drawable.ic_view_tile_big_active);
					break;
				}
				case SdmSmall: {
					sizeButton.setImageResource(R.drawable.ic_view_tile_small_active);
					break;
				}
				case SdmLine: {
					sizeButton.setImageResource(R.drawable.ic_view_list_active);
					break;
				}
				default: {
					logger.error("unhandled speed dial mode");
				}
			}
		}

		setupSpeedDialAdapter();
	}

	@Override
	public void onVpnStateChanged(final int state, int detail, boolean active)
	{
		// The state text is computed on the calling thread, and only the view updates are posted.
		final String stateText = JniAdExt.getVpnStateText(state, detail, active);
		AndroidUtils.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				updateVpnStatusText(stateText);
				updateVpnIcon(state);
			}
		});
	}

	@Override
	public void onAliasRegistered(String alias)
	{
		// A newly registered alias is shown at once by turning off the show-ID setting before
		// reading the own address.
		JniAdExt.setBoolSetting(SettingKey.KEY_SHOW_ID_INSTEAD_OF_ALIAS, false);
		final String address = JniAdExt.getOwnAddress();
		AndroidUtils.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				updateOwnAddress(address);
			}
		});
	}

	@Override
	public void onOutgoingSessionChanged()
	{
		AndroidUtils.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				updateSessionCards();
				updateCardVisibility();
				// Opens the VPN settings when a VPN session starts, the VPN feature is on and
				// automatic VPN configuration is not set.
				if (MainApplication.getInstance().getOutgoingSessionType() == ExtendedSessionType.vpn
						&& JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_VPN)
						&& !JniAdExt.isConnectionOptionSet(SessionSetting.VPN_AUTO_CONFIG)) {
					NavHelper.navigateToDestination(getActivity(), R.id.connectionSettingsFragmentVpnWrapper);
				}
			}
		});
	}

	/**
	 * Updates the cards directly, without posting to the UI thread.
	 */
	@Override
	public void onIncomingPermissionsChanged(int connectionId)
	{
		updateSessionCards();
	}

	@Override
	public void onIncomingSessionChanged()
	{
		AndroidUtils.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				dismissPopupMenus();
				updateSessionCards();
				updateCardVisibility();
			}
		});
	}

	@Override
	public void onStatusMessage(String title, String message)
	{
	}

	/**
	 * Replaces the schedule list and rebuilds. The schedule entries appear in every category, so
	 * no category check is needed.
	 */
	@Override
	public void onScheduleChanged()
	{
		AndroidUtils.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				scheduleItems = JniAdExt.getScheduleItems();
				rebuildSpeedDialList();
			}
		});
	}

	@Override
	public void onFileProgress(long current, long total)
	{
	}

	@Override
	public void onConnectivityChanged(boolean connected)
	{
		AndroidUtils.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				updateCardVisibility();
			}
		});
	}

	@Override
	public void onIncomingUserChanged(int connectionId)
	{
		updateSessionCards();
	}

	/**
	 * Filters the new discovery entries against the current speed-dial cids. The list is rebuilt
	 * only when the category shows discovery entries, which are All and Discover.
	 */
	@Override
	public void onDiscoveryChanged()
	{
		AndroidUtils.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				ArrayList<DiscoveryItem> filteredDiscovery = new ArrayList<>();
				for (DiscoveryItem item : JniAdExt.getDiscoveryItems()) {
					if (!speedDialItemsByCid.containsKey(item.cid))
						filteredDiscovery.add(item);
				}
				discoveryItems = filteredDiscovery;
				SpeedDialSettings settings = speedDialSettings;
				if (settings == null)
					return;

				SpeedDialCategory category = settings.getCategory();
				if (category == SpeedDialCategory.SdcAll || category == SpeedDialCategory.SdcDiscover) {
					rebuildSpeedDialList();
				}
			}
		});
	}

	/**
	 * Writes the new online states into the existing items and redraws only when the current
	 * category shows something that changed. For example, a change to a non-favorite recent item
	 * redraws All and Recent but not Favorite or Discover.
	 */
	@Override
	public void onOnlineStatesChanged(final Hashtable<Long, OnlineStatus> changeMap)
	{
		AndroidUtils.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				SpeedDialSettings settings = speedDialSettings;
				if (settings == null)
					return;

				boolean dirtyCacheList = false;
				boolean changeFavoriteList = false;
				boolean changeDiscoveryList = false;

				for(SpeedDialItem item : recentItems) {
					OnlineStatus change = changeMap.get(item.mCid);
					if (change != null && change != item.mOnlineState) {
						item.mOnlineState = change;
						if (item.mIsFavorite) {
							changeFavoriteList = true;
						}
						dirtyCacheList = true;
					}
				}

				for(DiscoveryItem item : discoveryItems) {
					OnlineStatus change = changeMap.get(item.cid);
					if (change != null && change != item.onlineState) {
						item.onlineState = change;
						changeDiscoveryList = true;
					}
				}

				if (!dirtyCacheList && !changeDiscoveryList) {
					return;
				}

				SpeedDialCategory category = settings.getCategory();
				if (category == SpeedDialCategory.SdcAll
					|| (dirtyCacheList && (category == SpeedDialCategory.SdcRecent))
					|| (changeFavoriteList && (category == SpeedDialCategory.SdcFavorite))
					|| (changeDiscoveryList && (category == SpeedDialCategory.SdcDiscover))) {
					speedDialObserver.onDataChanged();
				}
			}
		});
	}

	/**
	 * Renames through JniAdExt on the calling thread, then reloads on the UI thread so that the
	 * tile shows the new name.
	 */
	@Override
	public void onRosterRename(final long id, String alias)
	{
		JniAdExt.renameSpeedDialItem(id, alias);

		AndroidUtils.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				reloadSpeedDial();
			}
		});
	}

}

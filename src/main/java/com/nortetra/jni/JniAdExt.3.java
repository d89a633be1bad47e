package com.nortetra.jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.Keep;

import com.nortetra.anydeskandroid.AdVpnService;
import com.nortetra.anydeskandroid.ConnectionState;
import com.nortetra.anydeskandroid.ExtendedSessionType;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.NotificationHelper;
import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.ScheduleItem;
import com.nortetra.anydeskandroid.SessionInfo;
import com.nortetra.anydeskandroid.StoragePermissions;
import com.nortetra.anydeskandroid.SystemInfo;
import com.nortetra.anydeskandroid.ImageViewState;
import com.nortetra.anydeskandroid.RestrictionsHandler;
import com.nortetra.jnilib.Logging;
import app.netinfo.AddressUtils;
import app.input.InteractiveAccessFactory;
import app.input.LicenseFeatureMessage;
import app.input.LicenseKey;
import app.input.PointerEvent;
import app.input.SettingKey;
import app.input.SettingsFlags;
import app.modes.FeaturePolicy;
import app.modes.InteractionAllowance;
import app.modes.InviteEvent;
import app.modes.OnlineStatus;
import app.modes.PrivacyFeature;
import app.modes.UiFlags;
import modes.VpnError;
import modes.VpnState;
import app.session.SessionState;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import collection.ListenerSet;

import ui.ConnectionList;
import ui.SessionManager;
import ui.TerminalListManager;

public class JniAdExt {
	private static Handler mainHandler;
	private static RestrictionsHandler restrictionsHandler;
	private static final Logging log = new Logging("JniAdExt");
	private static               boolean                                                                       initialized    = false;
	private static               Context                                                                       appContext     = null;

	private static long clipboardTimestamp = 0L;
	private static long autoDiscoveryAt = 0L;
	private static long lastMonitorTime = 0L;

	private static boolean hasOnlineStates = false;
	private static boolean dirty = false;

	private static long lastCheckTime = 0L;

	private static boolean active = false;

	private static String lastMessage = "";

	private static final Object onlineLock = new Object();
	private static final ListenerSet<Long> cidListeners2 = new ListenerSet<Long>();
	private static final ListenerSet<Long> eventHandles = new ListenerSet<Long>();

	private static final Object rosterLock = new Object();
	private static final LinkedHashMap<Integer, ScheduleItem> entries = new LinkedHashMap<>();
	private static final Hashtable<Integer, SessionInfo> incomingConnections = new Hashtable<>();

	private static boolean addressBookClosed = true;

	private static final ImageViewState cursorState = new ImageViewState();

	public static ImageViewState getSettingsSnapshot() {
		// A clone is returned so callers never share or mutate the guarded state.
		synchronized (cursorState) {
			return cursorState.clone();
		}
	}

	private static boolean deferredFlag = false;

	public interface RectListener {
		void onRectChanged(int i, int j, int k, int l);
	}

	public interface FileProgressListener {
		void onProgress();
	}

	public interface AboutListener {
		void onStartCapture();

		void onStopCapture();
	}

	public interface CodeListener {
		void onReleaseFrame(int i);
	}

	public interface ConnectionListener4 {
		void onConnection(int i, long j, String s, String k, String l, byte[] b, long m);

		void onMessage(String i);
	}

	public interface ConnectionListener {
		void onConnectionChanged(boolean b);

		void onSessionChanged(boolean b);
	}

	public interface ConnectionListener3 {
		void onVpnStatus(int i, int j, boolean b);

		void onVpnIp(String i, String j);

		void onVpnBytes(long i, long j);
	}

	public interface ClientSettingsObserver {
		void onPermissionChanged(PrivacyFeature f);
	}

	public interface ConnectionListener2 {
		boolean onMouseButton(int btn, int action, int dX, int dY);
		boolean onText(String utf8String);
		boolean onPointerEvent(PointerEvent evt);
		boolean onScroll(byte dir, int a, int b, int c);
		void releaseKeys();
		void releaseButtons();
	}

	public interface FileListListener {
		void onStarted();
	}

	public interface IncomingListener {
		void onIncomingSession(final SessionInfo info);
	}

	public interface ConfigChangeListener {
		void onConnectionRemoved(final int sessionId, final boolean accepted);
	}

	public interface AddressBookListener {
		void onListChanged();

		void onLoginChanged();

		void onSyncStarted();

		void onSyncFinished();

		void onEntryChanged(long id);

		void onEntriesChanged(long[] ids);

		void onCleared();
	}

	public interface OnlineStatesListener {
		/**
		 * @param states    The current online states. The states must not
		 *                    be modified by the observers.
		 */
		void onOnlineStatesChanged(Hashtable<Long, OnlineStatus> states);
	}

	public interface ActionListener2 {
		void onAction();
	}

	private static ConnectionListener4 connectionListener = null;
	private static final ListenerSet<ClientSettingsObserver> listeners = new ListenerSet<>();
	private static final ListenerSet<ConnectionListener3> accessListeners = new ListenerSet<>();
	private static KeyboardHintListener connectionListener2 = null;
	private static DisconnectListener authListener = null;
	private static final ListenerSet<IncomingListener> incomingListeners = new ListenerSet<>();
	private static final ListenerSet<ConfigChangeListener> configListeners = new ListenerSet<>();
	private static AboutListener aboutListener = null;
	private static CodeListener frameListener = null;
	private static FileListener clipboardListener = null;
	private static OnlineStatesListener onlineStateListener = null;
	private static final ListenerSet<FeatureListener> featureListeners = new ListenerSet<>();
	private static ConnectionListener2 fileListener = null;
	private static FileListListener fileListListener = null;
	private static SystemInfoListener systemInfoListener = null;
	private static final ListenerSet<AddressBookListener> abookListeners = new ListenerSet<>();
	private static final ListenerSet<StatusListener> statusListeners = new ListenerSet<>();
	private static final ListenerSet<UpdateListener> updateListeners = new ListenerSet<>();
	private static final ListenerSet<SessionEventListener> sessionEventListeners = new ListenerSet<>();
	private static ResultListener resultListener = null;

	private static final TerminalListManager dialog = new TerminalListManager();

	@Keep public static void release_keys() {
		// The listener is copied to a local first, so a concurrent reset to null cannot strike
		// between the check and the call.
		if (!isDeskRtChanged()) {
			return;
		}
		ConnectionListener2 mgr = fileListener;
		if (mgr != null)
			mgr.releaseKeys();
	}

	@Keep
	public static void showTerminalListDialog(final byte[] entries, final int currentIndex, final byte[] header) {
		// The bytes are decoded and split before posting, so the runnable does not use the native
		// arrays.
		final ArrayList<String> entryList = new ArrayList<String>(Arrays.asList(AddressUtils.splitList(AddressUtils.fromUtf8(entries))));
		AndroidUtils.postToMainHandler (new Runnable() {
			@Override
			public void run() {
				dialog.showTerminalList(entryList, currentIndex, AddressUtils.fromUtf8(header));
			}
		});
	}

	private static void pushOnlineStates() {
		synchronized (onlineLock) {
			lastMonitorTime = SystemClock.uptimeMillis();

			// The ids are snapshotted under onlineLock, and the native call gets a plain array.
			// cid ids count only while an online-state listener exists, and event handles only
			// while feature listeners exist.
			final ListenerSet<Long> ids = new ListenerSet<Long>();
			if (onlineStateListener != null) {
				ids.addAll(cidListeners2);
			}
			if (!featureListeners.isEmpty()) {
				ids.addAll(eventHandles);
			}
			final long[] il = new long[ids.size()];
			// copy the collected ids into a plain array for the native side
			int i = 0;
			for (long el : ids) {
				il[i] = el;
				++i;
			}

			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					jniMonitorOnlineStates(il);
				}
			});
			// This marks monitoring as current. dirty stays false until a listener change sets it
			// again.
			hasOnlineStates = true;
			dirty = false;
		}
	}

	private static void clearOnlineStates() {
		synchronized (onlineLock) {
			// The empty id list is sent only when not active; otherwise monitoring is left as it
			// is.
			if (!active) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						long[] empty = new long[0];
						jniMonitorOnlineStates(empty);
					}
				});
				hasOnlineStates = false;
			}
		}
	}

	@Keep public static void onDisconnect() {
		ExtendedSessionType sessionType = MainApplication.getInstance().getConnectionType();
		if (sessionType == ExtendedSessionType.deskrt
		|| sessionType == ExtendedSessionType.filetransfer
		|| sessionType == ExtendedSessionType.vpn) {
			// Only desk, file transfer and VPN sessions set the deferred flag before monitoring is
			// notified.
			JniAdExt.swapDeferredFlag(true);
		}
		notifyMonitorChanged(true);
	}

	private static final ConnectionList connectionList = new ConnectionList();
	private static final SessionManager cache = new SessionManager();

	/**
	 * Returns false at once when remote access is off. Otherwise it returns true before the accept
	 * or close decision, which runs later on the main thread.
	 */
	@Keep public static boolean onIncomingConnection(final int id, final long cid, byte[] name,
		byte[] alias, final long sessionKey, final int classCode, final long payloadAngle) {
		if (!isRemoteAccessAllowed()) {
			return false;
		}
		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				MainApplication app = MainApplication.getInstance();
				// The session is pending only when it is not our own cid, interactive access is
				// not set to never, no session is running and the peer is not trusted.
				boolean pending = cid != getOwnCid()
					&& getConfigInt(SettingKey.KEY_INTERACTIVE_ACCESS) != InteractionAllowance.ia_allow_never.getCode()
					&& !app.isSessionRunning()
					&& !app.isPeerTrusted(cid);
				SessionInfo info = new SessionInfo(id, cid, AddressUtils.fromUtf8(name), alias, sessionKey, classCode, payloadAngle, pending);
				// The record is stored before the access check, so the rest of the flow can look
				// it up by id.
				incomingConnections.put(id, info);
				if (isInteractiveAccessAllowed() || active) {
					if (!active) {
						NotificationHelper helper = new NotificationHelper(appContext);
						helper.showIncomingConnection(info);
					}
					connectionList.addSession(info);

					synchronized (incomingListeners) {
						for (IncomingListener l : incomingListeners) {
							if (l != null)
								l.onIncomingSession(info);
						}
					}
				} else {
					jniCloseIncomingConnection(id);
				}
			}
		});
		return true;
	}

	private static final Hashtable<String, String> stringCache = new Hashtable<>();

	private static Hashtable<PrivacyFeature, FeaturePolicy> buildPermissionMap(
		int[] forcedPermissions) {
		Hashtable<PrivacyFeature, FeaturePolicy> result = new Hashtable<>();
		PrivacyFeature[] all = PrivacyFeature.values();
		// the last value only counts the features
		PrivacyFeature[] features = Arrays.copyOfRange(all, 0, all.length - 1);

		// A length mismatch is only logged; the loop still walks the whole native array.
		if (forcedPermissions.length != features.length) {
			log.explode("inconsistent permission features");
		}

		// The index doubles as the feature code, so feature codes must run 0..n-1 in the same
		// order as the native array. An entry whose feature or policy code is unknown is logged
		// and left out of the map.
		for (int i = 0; i < forcedPermissions.length; ++i) {
			PrivacyFeature pf = PrivacyFeature.fromCode(i, null);
			if (pf == null) {
				log.explode("invalid permission feature " + i);
			} else {
				FeaturePolicy state = FeaturePolicy.fromCode(forcedPermissions[i], null);
				if (state == null) {
					log.explode("invalid forced permission " + forcedPermissions[i]);
				} else {
					result.put(pf, state);
				}
			}
		}
		return result;
	}

	public static String getVpnStatusText(int state, int error, boolean local) {
		// An unknown state code is shown as an error. An unknown error code maps to no error,
		// which leaves the reason empty.
		VpnState vpnState = VpnState.fromCode(state, VpnState.state_error);
		String text;
		switch (vpnState) {
			case state_offline:
				text = getStringResource("ad.vpn.state.offline");
				break;
			case state_connecting:
				text = getStringResource("ad.vpn.state.connecting");
				break;
			case state_connected:
				text = getStringResource("ad.vpn.state.connected");
				break;
			case state_error: {
				String reason = "";
				VpnError vpnError = VpnError.fromCode(error, VpnError.error_no_error);
				switch (vpnError) {
					case error_no_ip_found:
						reason = getStringResource("ad.vpn.error.no_ip_found");
						break;
					case error_tun_device:
						reason = getStringResource("ad.vpn.error.tun_device");
						break;
					case error_not_supported_tun:
						reason = local ? getStringResource("ad.vpn.error.not_supported_tun_local")
								: getStringResource("ad.vpn.error.not_supported_tun_remote");
						break;
					case error_not_supported_client:
						reason = getStringResource("ad.vpn.error.not_supported_client");
						break;
					case error_remote_error:
						reason = getStringResource("ad.vpn.error.remote_error");
						break;
					case error_ip_rejected:
						reason = getStringResource("ad.vpn.error.ip_rejected");
						break;
					case error_preparation_failed:
						reason = local ? getStringResource("ad.vpn.error.preparation_failed_local")
								: getStringResource("ad.vpn.error.preparation_failed_remote");
						break;
					case error_tun_already_in_use:
						reason = getStringResource("ad.vpn.error.already_in_use");
						break;
					case error_mixed_ipv4_ipv6:
						reason = getStringResource("ad.vpn.error.mixed_ipv4_ipv6");
						break;
					default:
						break;
				}
				text = String.format(getStringResource("ad.vpn.state.error"), reason);
				break;
			}
			default:
				text = "";
				break;
		}
		// The status label is always prefixed, even when an unknown enum value leaves text empty.
		return getStringResource("ad.vpn.status") + " " + text;
	}

	@Keep public static void onOutgoingPermissionChanged(final int pf, final int bits) {
		final PrivacyFeature feature = PrivacyFeature.fromCode(pf, null);
		// pf_feature_count only counts features and is not a real one, so it is ignored like an
		// unknown code.
		if (feature == null || feature == PrivacyFeature.pf_feature_count)
			return;
		final SettingsFlags flags = new SettingsFlags(bits);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				SessionState state = MainApplication.getInstance().getSessionState();
				if (state != null) {
					state.registerHandler(feature, flags);
				}

				synchronized (listeners) {
					for (ClientSettingsObserver l : listeners) {
						if (l != null)
							l.onPermissionChanged(feature);
					}
				}
			}
		});
	}

	@Keep public static void reportSystemInfo(
		  final int dspCount,
		  byte[] dspList,
		  byte[] version,
		  byte[] model,
		  byte[] cpuBrand,
		  byte[] hostId,
		  byte[] machineName,
		  byte[] networkName,
		  byte[] modelName,
		  byte[] freqList,
		  final long memorySize,
		  final byte[] losList,
		  final int[] screenWidth,
		  final int[] screenHeight,
		  final byte[] chipList,
		  final byte[] populationList,
		  final byte[] keyString,
		  final byte[] toolList,
		  final byte[] sceneString,
		  final byte[] wifiList,
		  final byte[] chatDivider,
		  final byte[] harvestString,
		  final byte[] induced,
		  final byte[] manufacture,
		  final byte[] threads) {
		final String[] thicknessArray = AddressUtils.splitList(AddressUtils.fromUtf8(losList));
		final ArrayList<SystemInfo.DisplayInfo> displays = new ArrayList<>();
		// screenWidth and screenHeight are read in parallel with the names from losList, so each
		// must have at least as many entries.
		for (int i=0; i!=thicknessArray.length; ++i) {
			displays.add(new SystemInfo.DisplayInfo(thicknessArray[i], screenWidth[i], screenHeight[i]));
		}

		final String[] thicknessArray2 = AddressUtils.splitList(AddressUtils.fromUtf8(chipList));

		final String[] thicknessArray3 = AddressUtils.splitList(AddressUtils.fromUtf8(populationList));

		final String[] thicknessArray4 = AddressUtils.splitList(AddressUtils.fromUtf8(keyString));

		final String[] thicknessArray5 = AddressUtils.splitList(AddressUtils.fromUtf8(toolList));

		final String[] thicknessArray6 = AddressUtils.splitList(AddressUtils.fromUtf8(sceneString));

		final String[] thicknessArray7 = AddressUtils.splitList(AddressUtils.fromUtf8(wifiList));

		final String[] thicknessArray8 = AddressUtils.splitList(AddressUtils.fromUtf8(chatDivider));

		final ArrayList<SystemInfo.NetworkAdapterInfo> hardware = new ArrayList<>();
		// Seven parallel lists build each adapter. Every list must have at least as many entries
		// as chipList.
		for (int i=0; i!=thicknessArray2.length; ++i) {
			hardware.add(new SystemInfo.NetworkAdapterInfo(thicknessArray2[i],
					thicknessArray3[i], thicknessArray4[i], thicknessArray5[i],
					thicknessArray6[i], thicknessArray7[i], thicknessArray8[i]));
		}

		final String[] weightArray = AddressUtils.splitList(AddressUtils.fromUtf8(harvestString));

		final String[] thicknessArray9 = AddressUtils.splitList(AddressUtils.fromUtf8(induced));

		final String[] thicknessArray10 = AddressUtils.splitList(AddressUtils.fromUtf8(manufacture));

		final String[] thicknessArray11 = AddressUtils.splitList(AddressUtils.fromUtf8(threads));

		final String rushArray = AddressUtils.fromUtf8(dspList);
		final String filePath = AddressUtils.fromUtf8(version);
		final String trimmedFilePath = AddressUtils.fromUtf8(model);
		final String extremes = AddressUtils.fromUtf8(cpuBrand);
		final String diabetes = AddressUtils.fromUtf8(hostId);
		final String stem = AddressUtils.fromUtf8(machineName);
		final String thicknessStr = AddressUtils.fromUtf8(networkName);
		final String descDir = AddressUtils.fromUtf8(modelName);
		final String directory = AddressUtils.fromUtf8(freqList);
		AndroidUtils.postToMainHandler(new Runnable() {
			@Override
			public void run() {
				// This needs a session state to exist when the runnable runs.
				MainApplication.getInstance().getSessionState().setPeerInfo(
						new SystemInfo(
								dspCount,
								displays,
								hardware,
								weightArray,
								thicknessArray9,
								thicknessArray10,
								thicknessArray11,
								rushArray,
								filePath,
								trimmedFilePath,
								extremes,
								diabetes,
								stem,
								thicknessStr,
								descDir,
								directory,
								memorySize));
				if (systemInfoListener != null) {
					systemInfoListener.onSystemInfo();
				}
			}
		});
	}

	/** Get Incoming File Manager System Permission. */
	@Keep public static void requestIncomingFileManagerSystemPermission() {
		if (!StoragePermissions.hasStorageAccess(appContext)) {
			// If any incoming session is already marked, the request was made before, so it
			// returns. Otherwise every session is marked, so the notification and dialog appear
			// once.
			for (SessionInfo i : incomingConnections.values()) {
				if (i.connected)
					return;
				i.connected = true;
			}
			if (!active) {
				NotificationHelper helper = new NotificationHelper(appContext);
				helper.showStoragePermissionRequest();
			}
			AndroidUtils.postToMainHandler(new Runnable() {
				@Override
				public void run() {
					cache.requestStoragePermission();
				}
			});
		}
	}

	@Keep public static void releaseFrame(int count) {
		CodeListener mgr = frameListener;
		if (mgr != null)
			mgr.onReleaseFrame(count);
	}

	public static boolean isInteractiveAccessAllowed() {
		// Access counts as allowed when the setting is always-allow, or otherwise when a password
		// is set.
		if (InteractiveAccessFactory.fromInt(getConfigInt(SettingKey.KEY_INTERACTIVE_ACCESS)) == InteractionAllowance.ia_allow_always) {
			return true;
		}
		return JniAdExt.hasPwd();
	}

	public static boolean isRemoteAccessAllowed() {
		// Login and accept must both be enabled. An interactive-access setting of never is still
		// allowed when a password is set.
		return (getConfigBool(SettingKey.KEY_LOGIN_ENABLED)) &&
		(getConfigBool(SettingKey.KEY_FEATURE_ACCEPT)) &&
		(getConfigInt(SettingKey.KEY_INTERACTIVE_ACCESS) != InteractionAllowance.ia_allow_never.getCode() || hasPwd());
	}

	@Keep public static void stopCapture() {
		AboutListener mgr = aboutListener;
		if (mgr != null)
			mgr.onStopCapture();
	}

	private static void closeAddressBook() {
		synchronized (abookListeners) {
			// The native close is sent only after the last listener has left, and the flag stops
			// it from being sent twice.
			if (abookListeners.isEmpty() && !addressBookClosed) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						jniOnAddressBookClose();
					}
				});
				addressBookClosed = true;
			}
		}
	}

	private static void enableAutoDiscoveryIfDue() {
		// The check is strictly later than the stored uptime, so a call at exactly autoDiscoveryAt
		// does nothing.
		if (SystemClock.uptimeMillis() > autoDiscoveryAt) {
			jniEnableAutoDiscovery(active);
		}
	}

	private static void applyCaptureMode() {
		// On API 28 and above a network callback is registered; on older versions a connectivity
		// receiver is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			registerNetworkCallback();
		} else {
			registerConnectivityReceiver();
		}
	}

	/**
	 * The map entry is removed last, so config listeners can still find the session info while
	 * they handle the removal.
	 */
	private static void removeConnection(int id, boolean denied) {
		NotificationHelper helper = new NotificationHelper(appContext);
		helper.cancelIncomingConnection();
		helper.cancelStoragePermissionRequest();
		connectionList.removeSession(id);
		cache.clearPending();

		synchronized (JniAdExt.configListeners) {
			for (ConfigChangeListener l : configListeners) {
				if (l != null)
					l.onConnectionRemoved(id, denied);
			}
		}
		incomingConnections.remove(id);
	}

	public static void setOnlineStateListener(OnlineStatesListener listener) {
		synchronized (onlineLock) {
			// Only a switch between null and non-null marks the set dirty; replacing one listener
			// with another does not. updateMonitoring runs either way, outside the lock.
			boolean changed = (onlineStateListener != null && listener == null) ||
				(onlineStateListener == null && listener != null);
			onlineStateListener = listener;
			if (changed)
				JniAdExt.dirty = true;
		}
		updateMonitoring();
	}

	@Keep
	public static void saveBitmapARGB8888(byte[] path, int[] rgbData, int w, int h, int internalStride)
		throws IOException {
		// Android reads rgbData as rows of internalStride pixels starting at offset 0, so the
		// array must hold at least internalStride*(h-1)+w values, and internalStride must be at
		// least w. For w=100, h=50 and stride 128 that is 128*49+100 = 6372 ints.
		Bitmap bitmap = Bitmap.createBitmap(rgbData, 0, internalStride, w, h, Bitmap.Config.ARGB_8888);
		saveBitmap(AddressUtils.fromUtf8(path), bitmap);
	}

	@Keep
	public static void saveBitmapRGB565(byte[] path, int[] rgbData, int w, int h, int internalStride)
		throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(rgbData, 0, internalStride, w, h, Bitmap.Config.RGB_565);
		saveBitmap(AddressUtils.fromUtf8(path), bitmap);
	}
	@Keep
	public static int setupVpn(byte[] localIpBE, byte[] remoteIpBE, byte[] dnsServerBE) {
		AdVpnService vpnService = AdVpnService.getInstance();
		if (vpnService == null) {
			log.error("no VPN service running");
			return -1;
		}
		int tunFd = vpnService.establishTunnel(AddressUtils.toInetAddress(localIpBE),
			AddressUtils.toInetAddress(remoteIpBE), AddressUtils.toInetAddress(dnsServerBE));
		return tunFd;
	}

	/**
	 * An unknown id, or a show event for an item already dismissed, returns without reporting to
	 * native, so each show is reported at most once. A disabled item changes no state but its
	 * event is still reported.
	 */
	public static void dispatchMotdEvent(final int id, final InviteEvent event) {
		ScheduleItem item;
		boolean wasShown = false;

		synchronized (rosterLock) {
			item = entries.get(id);
			if (item == null) {
				// we don't know this id
				return;
			}
			if (item.isEnabled()) {
				switch (event) {
					case evt_show:
						if (!item.isDismissed()) {
							item.dismiss();
						} else {
							return;
						}
						break;
					case evt_decline:
						// Decline always removes the item. Accept removes it only when the item
						// carries the close-on-click flag. wasShown is true only if an entry was
						// actually removed.
						wasShown = entries.remove(id) != null;
						break;
					case evt_accept:
						if (AndroidUtils.hasLongFlags(item.startTime, UiFlags.uf_close_on_click.getValue())) {
							wasShown = entries.remove(id) != null;
						}
						break;
					default:
						break;
				}
			}
		}

		// This runs outside rosterLock so the suspend and the roster notification do not run while
		// holding the lock.
		if (wasShown) {
			suspendMotd(id);
			notifyRosterChanged(false);
		}

		final ScheduleItem scheduleItem = item;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				jniReportMotdEvent(event.getValue(), scheduleItem.endTime, id,
					AddressUtils.toUtf8(scheduleItem.title),
					AddressUtils.toUtf8(scheduleItem.note),
					AddressUtils.toUtf8(scheduleItem.contact));
			}
		});
	}

	public static void setStartedListener(final FileListListener listener) {
		JniAdExt.fileListListener = listener;
		// A new listener is notified once, on the main handler; passing null only clears it.
		if (listener != null) {
			AndroidUtils.postToMainHandler(new Runnable() {
				@Override
				public void run() {
					listener.onStarted();
				}
			});
		}
	}

	@Keep public static void onScamWarning(final int id) {
		// The own cid is read on the calling thread. The session may already be gone by the time
		// the runnable runs, and then nothing is marked.
		final long ownCid = getOwnCid();
		AndroidUtils.postToMainHandler(new Runnable() {
			@Override
			public void run() {
				SessionInfo info = incomingConnections.get(id);
				if (info == null)
					return;

				// no warning if the session key equals our own cid
				if (info.sessionKey == ownCid)
					return;
				connectionList.markScam(id);
			}
		});
	}

	private static final ConnectionState resultCache = new ConnectionState();
	@Keep public static void onVpnBytes(long in, long out) {
		// Listeners receive running totals, not deltas: reports of 100 and then 50 bytes in give
		// 150. The totals are read when the runnable runs, so they may already include later
		// reports.
		resultCache.bytesIn += in;
		resultCache.bytesOut += out;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (accessListeners) {
					for (ConnectionListener3 l : accessListeners) {
						if (l != null)
							l.onVpnBytes(resultCache.bytesIn, resultCache.bytesOut);
					}
				}
			}
		});
	}

	@Keep public static void onVpnIp(byte[] ip, byte[] localIp) {
		final String local = AddressUtils.fromUtf8(ip);
		final String remote = AddressUtils.fromUtf8(localIp);
		resultCache.name = local;
		resultCache.alias = remote;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (accessListeners) {
					for (ConnectionListener3 l : accessListeners) {
						if (l != null)
							l.onVpnIp(local, remote);
					}
				}
			}
		});
	}

	@Keep public static void onVpnStatus(final int state, final int error, final boolean local) {
		// This compares against the previous state before overwriting it. A toast appears only on
		// a transition into or out of the connected state, not on repeated reports.
		if (resultCache.stateCode != VpnState.state_connected.getCode()
				&& state == VpnState.state_connected.getCode()) {
			AndroidUtils.showShortToast(appContext,
				getStringResource("ad.msg.vpn.started.android"));
		} else if (resultCache.stateCode == VpnState.state_connected.getCode()
				&& state != VpnState.state_connected.getCode()) {
			AndroidUtils.showShortToast(appContext, getStringResource("ad.msg.vpn.stopped.android"));
		}

		resultCache.stateCode = state;
		resultCache.errorCode = error;
		resultCache.connected = local;

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (accessListeners) {
					for (ConnectionListener3 l : accessListeners) {
						if (l != null)
							l.onVpnStatus(state, error, local);
					}
				}
			}
		});
	}

	public static String getLicenseConfigDisallowedString(LicenseFeatureMessage feature) {
		byte[] s = jniGetLicenseConfigDisallowedString(AddressUtils.toUtf8(feature.getKey()));
		return s != null ? AddressUtils.fromUtf8(s) : null;
	}

	public static String getLicenseConfigString(LicenseKey key) {
		byte[] s = jniGetLicenseConfigString(AddressUtils.toUtf8(key.getKey()));
		return s != null ? AddressUtils.fromUtf8(s) : null;
	}

	public static String getLicenseName() {
		byte[] s = jniGetLicenseName();
		// Unlike the other getters, this returns an empty string instead of null when native has
		// no value.
		return s != null ? AddressUtils.fromUtf8(s) : "";
	}

	public static void updateLoginSetting() {
		boolean acceptEnabled = getConfigInt(SettingKey.KEY_INTERACTIVE_ACCESS) != InteractionAllowance.ia_allow_never.getCode();
		boolean passwordSet = JniAdExt.hasPwd();
		// Login stays enabled while either a password is set or interactive access is not set to
		// never.
		setConfigBool(SettingKey.KEY_LOGIN_ENABLED, passwordSet || acceptEnabled);
	}

	public static String getLogFilePath() {
		byte[] p = jniGetLogFilePath();
		return p != null ? AddressUtils.fromUtf8(p) : null;
	}
}

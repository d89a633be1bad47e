/*
 * Bridges the Android app and a native engine loaded from the adext library. Static methods
 * convert strings to UTF-8 byte arrays for the jni* natives, and the @Keep methods are the
 * engine's entry points back into Java. Most outbound engine calls are posted to one Handler on
 * the nativeCaller thread, which init creates and stores as nativeHandler, mainHandler and
 * handler, so they run in posting order. Most inbound callbacks are posted there or through the
 * AppUtils/AndroidUtils helpers, then fanned out to single listener slots or to ListenerSets, each
 * iterated under its own monitor. Shared state includes the online-state table and watched cids
 * (onlineLock), message entries (entriesLock, also named rosterLock), the incoming-session map,
 * cursor image state and VPN counters. init must succeed before anything posts to the handlers.
 */
package com.nortetra.jni;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Surface;
import collection.ListenerSet;
import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.ConnectionState;
import com.nortetra.anydeskandroid.ImageViewState;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.PlatformSupport;
import com.nortetra.anydeskandroid.RosterItem;
import com.nortetra.anydeskandroid.ScheduleItem;
import com.nortetra.anydeskandroid.SessionInfo;
import com.nortetra.anydeskandroid.SessionType;
import com.nortetra.anydeskandroid.StartupInfo;
import com.nortetra.anydeskandroid.gui.MessageType;
import com.nortetra.jnilib.Logging;
import app.netinfo.AddressUtils;
import app.input.PointerEvent;
import app.input.SettingKey;
import app.modes.OnlineStatus;
import app.modes.PrivacyFeature;
import app.modes.RelayState;
import app.modes.TouchMode;
import session.ConnectionList;
import session.SessionManager;
import session.TerminalListManager;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import androidx.annotation.Keep;
import com.nortetra.anydeskandroid.AnynetAccountInfo;
import com.nortetra.anydeskandroid.DiscoveryItem;
import com.nortetra.anydeskandroid.SpeedDialItem;
import com.nortetra.anydeskandroid.TunnelRule;
import app.input.MouseButton;
import app.input.MouseCapability;
import app.input.MouseOperation;
import app.input.MouseSource;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import app.modes.AuthStatus;
import app.modes.AppCaptureState;
import notification.EntryNotifier;
import notification.StatusNotification;
import app.netinfo.AppSettings;
import com.nortetra.anydeskandroid.AdVpnService;
import com.nortetra.anydeskandroid.ExtendedSessionType;
import com.nortetra.anydeskandroid.NotificationHelper;
import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.StoragePermissions;
import com.nortetra.anydeskandroid.SystemInfo;
import com.nortetra.anydeskandroid.RestrictionsHandler;
import app.input.InteractiveAccessFactory;
import app.input.LicenseFeatureMessage;
import app.input.LicenseKey;
import app.input.SettingsFlags;
import app.modes.FeaturePolicy;
import app.modes.InteractionAllowance;
import app.modes.InviteEvent;
import app.modes.UiFlags;
import app.modes.TunnelError;
import app.session.SessionState;
import java.io.IOException;
import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import app.input.BinaryFlag;
import app.modes.ClipboardSetting;
import app.modes.DataSanitizeMode;
import app.modes.RosterType;
import app.modes.SessionSetting;
import com.nortetra.anydeskandroid.IdPartition;
import com.nortetra.anydeskandroid.PermissionProfile;
import com.nortetra.anydeskandroid.Roster;
import java.io.FileOutputStream;
import com.nortetra.anydeskandroid.FileEntry;
import com.nortetra.anydeskandroid.TransferItem;
import com.nortetra.anydeskandroid.ConnectionStats;
import app.session.FileManagerViewModel;
import app.modes.IoStatus;
import app.modes.KeyLockFlags;
import java.nio.ByteBuffer;
import app.input.OsNames;
import app.input.OsTypeFactory;
import app.input.TouchModeFactory;
import app.modes.AuthMethod;
import app.modes.PlaybackProperty;
import app.session.AnynetAccountState;
import com.nortetra.anydeskandroid.BitmapEntry;
import com.nortetra.anydeskandroid.ExtendedScheduleItem;
import com.nortetra.anydeskandroid.ThumbnailItem;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import app.modes.ConnectionProtocol;
import app.modes.LicenseStatus;
import app.modes.PixelFormat;
import app.modes.RestartMode;
import app.modes.ResultCode;
import app.modes.TwoFactorAction;
import session.DialogDispatcher;
import session.FileManagerDialogs;

public class JniAdExt {

    public interface RefreshListener {
        void onRefresh();
    }

    public interface UpdateListener {
        void onUpdate();
    }

    public interface ValueListener {
        void onValue(int value);
    }

    public interface ToggleListener {
        void onStateChanged(boolean state);

        void onEnabledChanged(boolean enabled);
    }

    public interface ReadyListener {
        void onReady();
    }

    /**
     * Lets a plain error listener receive file errors: the default onFileError forwards the id to
     * onError(int). An implementation passed to setFragmentListener, which stores it through
     * setFileErrorListener, therefore gets fm_show_file_error codes without overriding anything
     * else. The three-argument onError does nothing unless overridden.
     */
    public interface ErrorListener extends FileErrorListener {
        default void onError(int code, int detail, String message) {}

        void onError(int code);

        default void onFileError(int id) { onError(id); }
    }

    public interface AbookStateListener {
        void onOpen();

        void onClose();

        void onReset();
    }

    public interface NotifyListener {
        void onNotify();
    }

    public interface StartListener {
        void onStart();
    }

    public interface PairListener {
        void onPair(String cid, String pin);
    }

    public interface RectListener {
        void onRect(int ax, int ay, int bx, int by);

		void onRectChanged(int i, int j, int k, int l);
    }

    /**
     * Receives the results of onAliasRegistered and onQueryAliasResult, both delivered on the
     * caller-thread handler. onQueryAliasResult forwards to onAliasQueried by default, so an
     * implementer normally supplies only the two abstract methods.
     */
    public interface AliasListener {
        default void onEvent(boolean first, String message) {}

        void onAliasRegistered(boolean state, String str, String str2);

        default void onQueryAliasResult(boolean success, String alias) { onAliasQueried(success, alias); }

        void onAliasQueried(boolean available, String uid);
    }

    /**
     * The native onOnlineStatesChanged callback calls onOnlineStates, which forwards to
     * onOnlineStatesChanged by default. It runs on the caller-thread handler while onlineLock is
     * held, and it receives the live onlineStates table, not a copy.
     */
    public interface OnlineStatesListener {
        default void onOnlineStates(Hashtable<Long, OnlineStatus> states) { onOnlineStatesChanged(states); }

		/**
		 * @param states    The current online states. The states must not
		 *                    be modified by the observers.
		 */
		void onOnlineStatesChanged(Hashtable<Long, OnlineStatus> states);
    }

    public interface AboutListener {
        void onAbout();

        void onAboutClosed();

		void onStartCapture();

		void onStopCapture();
    }

    public interface ResultListener {
        void onResult(int result);
    }

    public interface SyncListener {
        void onSync();
    }

    public interface ActivityResumeListener {
        void onResume();

        void onActivityResumed();
    }

    public interface StatusListener {
        void onStatusChanged(boolean state, int previous, int current);
    }

    public interface DeskListener {
        void onChange(int code, long cid);

        void onFileOffer(int code, long size);

        void onFileOfferBackend2(int fileSize, long offset);

        void onFileOfferBackend(int onBackend, long value);
    }

    public interface SessionEventListener {
        void onSessionId(long id);

        void onSessionCode(int code);
    }

    public interface BeginListener {
        void onBegin();
    }

    public interface ConnectionRequestListener {
        void onConnectionRequest(int mode, long cid, String str, String host, String str2, byte[] data, long value);

        void onMessage(String line);
    }

    public interface FileListener {
        void onFile(int fileState, int token, int state, String account, int lockReason);
    }

    public interface ShortcutListener {
        default void shutdown() {}

        default void purge() {}

        void setSpeedDial(SpeedDialItem[] items);
    }

    /**
     * Only onInputEvent is abstract, and showPointer feeds it the remote pointer position, type,
     * decoded data string and stride. The inject defaults return false and the lifecycle defaults
     * do nothing, so a pointer-overlay implementation can leave them alone.
     */
    public interface InputListener {
        default boolean injectMouseEvent(int x, int y, int buttons, int wheel) { return false; }

        default boolean injectStringEvent(String str) { return false; }

        default boolean injectKeyEvent(byte eventTypeAscii, int keyCode, int repeats, int flags) { return false; }

        default void onInputEnd() {}

        default boolean injectMotionEvent(PointerEvent pe) { return false; }

        default void onInputStart() {}

        void onInputEvent(int x, int y, int buttonMask, String popupMenuId, int incomingSessionId);
    }

    public interface InfoListener {
        void onInfo(int state, String message);
    }

    /**
     * The engine's monitor callbacks reach onActiveMonitorChanged and onMonitorInfoChanged, which
     * forward by default to onTabSelected and onRegionChanged. A listener set through
     * setMonitorListener therefore has to implement only those two. The ...2 variants are no-ops
     * unless overridden.
     */
    public interface MonitorListener {
        default void onActiveMonitorChanged(int state) { onTabSelected(state); }

        default void onMonitorInfoChanged(int state, int ready, int version) { onRegionChanged(state, ready, version); }

        default void onMonitorInfoChanged2(int monitor, int dpi, int width) {}

        default void onActiveMonitorChanged2(int monitor) {}

        void onRegionChanged(int index, int width, int height);

        void onTabSelected(int index);
    }

    public interface ActionListener {
        void onAction();
    }

    public interface TouchModeListener {
        void onTouchModeChanged(TouchMode mode);
    }

    public interface CodeListener {
        void onCode(int value);

		void onReleaseFrame(int i);
    }

    public interface ChangeListener {
        void onChanged();
    }

    public interface DisconnectListener {
        void onDisconnect();

        void onDisconnect2();
    }

    /**
     * Every method has an empty default, so an address-book screen overrides only what it needs.
     * The abook_on_* callbacks deliver these on the caller-thread handler. setSelectedRosterItem
     * calls onAbookChanged directly on whatever thread selects the item. Registering through
     * addAbookListener also opens the engine's address book.
     */
    public interface JniEventListener {
        default void onAbookOpen() {}

        default void onAbookClose() {}

        default void onAbookChanged() {}

        default void onAbookReload() {}

        default void onAbookCid(long cid) {}

        default void onAbookCids(long[] cids) {}

        default void onAbookSync() {}

        default void onAbookSelected() {}

        default void onRosterChanged() {}

        default void onRosterDisplayChanged() {}

        default void onClientsUpdated(long[] cids) {}

        default void onClientUpdated(long cid) {}

        default void onRosterSyncFinished() {}

        default void onAbookListUpdated() {}

        default void onRegisterEvents(long[] events) {}

        default void onStateChanged(long state) {}

        default void onAbookCleared() {}

        default void onAbookListChanged() {}

        default void onAbookItemsChanged() {}

        default void onRosterItemChanged() {}

        default void onAbookSyncFinished() {}

        default void onRostersChanged() {}

        default void onAddressBookOpened() {}

        default void onAddressBookClosed() {}

        default void onItemsLoaded() {}

        default void onItemRemoved(long itemId) {}

        default void onItemsUpdated(long[] itemIds) {}

        default void onSessionStateChanged() {}

        default void onConnectionLost() {}

        default void onConnectionRestored() {}

        default void onRosterItemUpdated(long cid, String alias, String description) {}
    }

    public interface ConfigChangeListener {
        void onConfigChanged(int id, boolean changed);

		void onConnectionRemoved(final int sessionId, final boolean accepted);
    }

    public interface TrustListener {
        void onTrustChanged();
    }

    public interface FeatureListener {
        void onAutoConnect(boolean enabled);

        void onAutoLogin(boolean enabled);

        void onAutoRelay(boolean enabled);

        void onAutoMonitor(boolean enabled);

        void onAutoUpdate(boolean enabled);

        void onAudioChanged(boolean enabled);

        void onAutoDiscovery(boolean enabled);

        void onAutoDiscoveryChanged(boolean autoDiscoveryEnabled);

        void onAutoRelayChanged(boolean autoRelayEnabled);

        void onAutoUpdateChanged(boolean autoUpdateEnabled);

        void onAutoMonitorChanged(boolean autoMonitorEnabled);

        void onAutoLoginChanged(boolean autoLoginEnabled);

        void onAutoConnectChanged(boolean autoConnectEnabled);
    }

    public interface ResultCidListener {
        void onResultCid(long cid);
    }

    public interface TunnelListener {
        void onTunnelOpened();
    }

    public interface UserInfoListener {
        void onUserInfo(long cid, String name, String alias);

        void onUserInfoChanged();
    }

    public interface CidListener {
        void onCidChanged();
    }

    public interface OnlineStateObserver {
        void onOnlineStatesUpdated(Hashtable<Long, OnlineStatus> states);
    }

    public interface IncomingSessionListener {
        void onOnline(SessionInfo session);

        void onSessionStarted(SessionInfo connection);
    }

    public interface IncomingListener {
        void onRosterChange(SessionInfo session);

		void onIncomingSession(final SessionInfo info);
    }

    /**
     * onPermissionsInitialized and onPermissionsUpdated receive a session id from
     * cmdInitPermissionProfiles and cmdPermissionsUpdated, and by default forward it to
     * onSessionChanged and onSessionUpdated. setGroupPolicies sends onFeatureSettingsChanged. All
     * of these go to the set that addSessionListener fills (sessionListenerList), not to the
     * sessionListeners field.
     */
    public interface SessionListener {
        default void onPermissionsInitialized(int features) { onSessionChanged(features); }

        default void onPermissionsUpdated(int features) { onSessionUpdated(features); }

        default void onSessionClosed(int sessionId) {}

        default void onSessionStateChanged(int state) {}

        default void onSessionInfo(SessionInfo info) {}

        default void onSessionChanged(int sessionId) {}

        default void onSessionUpdated(int sessionId) {}

        default void onPermissionDenied() {}

        default void onSessionInfoChanged() {}

        default void onSessionReset() {}

        default void onFeatureSettingsChanged() {}

        default void onStatusMessage(String title, String message) {}

        default void onFileProgress(long current, long total) {}
    }

    public interface RosterItemListener {
        void onRosterItemStatus(int previousMode, int current, boolean allowed);

        void onRosterItemNamed(String uid, String clientName);

        void onRosterItemChanged(long cid, long flags);
    }

    public interface ConnectionChangeListener {
        void onConnectionChanged(boolean connected);
    }

    /**
     * onOutgoingPermissionChanged calls onPermissionChanged, which forwards to
     * onPrivacyFeatureChanged by default. Observers are kept in the listeners set that
     * addClientSettingsObserver fills.
     */
    public interface ClientSettingsObserver {
        default void onSessionChanged(PrivacyFeature privacySetting) {}

		default void onPermissionChanged(PrivacyFeature f) { onPrivacyFeatureChanged(f); }

        void onPrivacyFeatureChanged(PrivacyFeature feature);
    }

    /**
     * Handler on the nativeCaller thread, created by init. Besides running posted engine calls, it
     * handles the housekeeping messages: reconnect, auto-discovery expiry, online-state start and
     * stop, and address-book close. It is null until init has started the thread, so anything that
     * posts to it needs init first.
     */
    private static Handler nativeHandler;
    private static StartupInfo startupInfo;
    private static RosterItem selectedRosterItem;
    private static final Logging log = new Logging("JniAdExt");
    /**
     * Set from jniInit's result in init and reported by isReady. It stays false if the library
     * fails to load or native init fails.
     */
    private static boolean initialized = false;
    private static Context appContext = null;
    /**
     * AppUtils.getTimeMs() at the moment text from the remote side was written to the local
     * clipboard. clipboardListener ignores change events within 100 ms of it, so that write is not
     * sent back to the engine.
     */
    private static long clipboardTimestamp = 0L;
    /**
     * SystemClock uptime until which setAutoDiscoveryDuration keeps auto discovery forced on. 0
     * means there is no forced window, and enableAutoDiscoveryIfDue then follows the activity
     * state.
     */
    private static long autoDiscoveryAt = 0L;
    /**
     * Uptime of the last pushOnlineStates call. scheduleOnlineStatesMonitoring uses it to keep
     * pushes at least 4 s apart.
     */
    private static long lastMonitorTime = 0L;
    private static boolean wantsMonitoring = false;
    /**
     * Set whenever the cids to watch, or the presence of online-state listeners, change.
     * pushOnlineStates clears it, and updateMonitoring schedules a push while it is set.
     */
    private static boolean dirty = false;
    /**
     * Own client id, fetched lazily. 0 means not fetched yet, so a native result of 0 is asked for
     * again on every getOwnCid call.
     */
    private static long ownCid = 0L;
    /**
     * True while the main activity is started or resumed, as set in onMainActivityStateChanged. It
     * gates online-state monitoring and whether clearOnlineStates may stop it. It also drives auto
     * discovery outside a forced window, and decides whether an incoming request shows a
     * notification or is shown directly.
     */
    private static boolean active = false;
    private static int relayState = RelayState.relay_disconnected.getCode();
    private static String statusText = "";
    private static ConnectionRequestListener connectionRequestListener = null;
    private static BeginListener beginListener = null;
    private static final ListenerSet<ClientSettingsObserver> clientSettingsObservers = new ListenerSet<>();
    private static final ListenerSet<ConnectionChangeListener> connectionChangeListeners = new ListenerSet<>();
    private static final ListenerSet<RosterItemListener> rosterItemListeners = new ListenerSet<>();
    private static SessionEventListener sessionEventListener = null;
    private static DeskListener deskListener = null;
    private static StatusListener statusListener = null;
    private static TouchModeListener touchModeListener = null;
    private static ActionListener actionListener = null;
    private static MonitorListener monitorListener = null;
    private static InfoListener infoListener = null;
    private static final ListenerSet<SessionListener> sessionListeners = new ListenerSet<>();
    private static final ListenerSet<IncomingListener> incomingListeners = new ListenerSet<>();
    private static final ListenerSet<IncomingSessionListener> incomingSessionListeners = new ListenerSet<>();
    private static final ListenerSet<ConfigChangeListener> configChangeListeners = new ListenerSet<>();
    private static ShortcutListener shortcutListener = null;
    private static CodeListener codeListener = null;
	private static ConnectionListener2 fileListener = null;
    private static AboutListener aboutListener = null;
    private static OnlineStatesListener onlineStatesListener = null;
    private static final ListenerSet<OnlineStateObserver> onlineStateObservers = new ListenerSet<>();
    private static AliasListener aliasListener = null;
    private static RectListener rectListener = null;
    private static ChangeListener changeListener = null;
    private static InputListener inputListener = null;
    private static InputCallback pairListener = null;
    private static DisconnectListener disconnectListener = null;
    private static StartListener startListener = null;
    private static ResultListener resultListener = null;
    private static ActivityResumeListener activityResumeListener = null;
    private static SyncListener syncListener = null;
    private static NotifyListener notifyListener = null;
    private static final ListenerSet<JniEventListener> abookListeners = new ListenerSet<>();
    private static AbookStateListener abookStateListener = null;
    private static ErrorListener errorListener = null;
    private static AccountSsoAuthListener readyListener = null;
    private static final ListenerSet<UserInfoListener> userInfoListeners = new ListenerSet<>();
    private static final ListenerSet<TunnelListener> tunnelListeners = new ListenerSet<>();
    private static final ListenerSet<ResultCidListener> resultCidListeners = new ListenerSet<>();
    private static final ListenerSet<CidListener> cidListeners = new ListenerSet<>();
    private static final ListenerSet<FeatureListener> featureListeners = new ListenerSet<>();
    private static UpdateListener updateListener = null;
    private static ToggleListener toggleListener = null;
    private static final ListenerSet<TrustListener> trustListeners = new ListenerSet<>();
    private static RefreshListener refreshListener = null;
    private static ValueListener valueListener = null;
    /**
     * Incoming session list kept alongside incomingConnections. Sessions are added on request and
     * on start, removed in removeConnection, and marked by onScamWarning.
     */
    private static final ConnectionList connectionList = new ConnectionList();
    private static final SessionManager sessionManager = new SessionManager();
    private static final TerminalListManager terminalListManager = new TerminalListManager();

    // string caches
    private static final Hashtable<String, String> stringCache = new Hashtable<>();
    /**
     * Like stringCache but for getUrlResource; only keys the engine resolved are cached.
     */
    private static final Hashtable<String, String> urlCache = new Hashtable<>();

    // online states
    private static final Object onlineLock = new Object();
    /**
     * Last known online state per cid. onOnlineStatesChanged fills it, and roster, speed-dial and
     * discovery items read it when they are built. Guarded by onlineLock; this class only adds or
     * overwrites entries and never removes them.
     */
    private static final Hashtable<Long, OnlineStatus> onlineStates = new Hashtable<>();
    private static final ListenerSet<Long> watchedCids = new ListenerSet<>();
    /**
     * Cids of the roster items from the latest getRosterItems call, cleared and refilled on each
     * call. pushOnlineStates includes them only while online-state observers exist.
     */
    private static final ListenerSet<Long> rosterCids = new ListenerSet<>();

    private static final Object entriesLock = new Object();
    /**
     * Message entries keyed by id, in insertion order. updateEntry removes before putting, so an
     * updated entry moves to the end, and getVisibleEntries reverses that to newest first. The
     * same monitor is also reachable as rosterLock.
     */
    private static final LinkedHashMap<Integer, ScheduleItem> entries = new LinkedHashMap<>();
    private static final Object idEntriesLock = new Object();
    private static final Hashtable<Integer, SessionInfo> sessions = new Hashtable<>();
    /**
     * True while the engine's address book is closed. addAbookListener, loadAbook,
     * closeAddressBook and resetAbookState flip it under the abookListeners monitor, so
     * jniOnAddressBookOpen and jniOnAddressBookClose alternate.
     */
    private static boolean addressBookClosed = true;
    private static final ImageViewState imageViewState = new ImageViewState();
    /**
     * The thread behind nativeHandler. A HandlerThread can be started only once, so init must not
     * be called a second time.
     */
    private static final HandlerThread callerThread = new HandlerThread("nativeCaller");
    private static final Object autoDiscoverLock = new Object();
    /**
     * One-shot flag, read and replaced through swapDeferredFlag. onDisconnect sets it after
     * certain session types so that isScheduleEnabled can report it once.
     */
    private static boolean deferredFlag = false;
    /**
     * Per-connection state, cleared by notifyConnectionChanged and preparePlayback.
     */
    private static final ConnectionState connectionState = new ConnectionState();

    // names starting with a digit are sorted after all other names
    private static final Comparator<RosterItem> rosterComparator = new Comparator<RosterItem>() {
        // The digit rule applies only when both names are non-empty. Otherwise, and when both or
        // neither start with a digit, the names compare case-insensitively. Example: "3D Lab"
        // against "alpha" returns 1, so alpha comes first. "alpha" against "Beta" returns a
        // negative value from compareToIgnoreCase. An empty name against "3D Lab" compares
        // directly and sorts first.
        private int compareNames(String lhs, String rhs) {
            if (lhs.length() > 0 && rhs.length() > 0) {
                char lc = lhs.charAt(0);
                char rc = rhs.charAt(0);
                boolean lt = lc >= '0' && lc <= '9';
                boolean rt = rc >= '0' && rc <= '9';
                if (lt && !rt) {
                    return 1;
                }
                if (!lt && rt) {
                    return -1;
                }
            }
            return lhs.compareToIgnoreCase(rhs);
        }

        @Override
        public int compare(RosterItem lhs, RosterItem rhs) {
            // The same object is equal without reading names, which keeps compare(x, x) at 0.
            if (lhs == rhs) {
                return 0;
            }
            int nameCompare = compareNames(lhs.getDisplayName(), rhs.getDisplayName());
            if (nameCompare != 0) {
                return nameCompare;
            }
            // Equal display names fall back to the alternative names, using the same digit rule.
            int altNameCompare = compareNames(lhs.getAltDisplayName(), rhs.getAltDisplayName());
            if (altNameCompare != 0) {
                return altNameCompare;
            }
            // The final tie-break on mId, in ascending order, makes two distinct items equal only
            // when they share an id. The name getters must return non-null, since compareNames
            // calls length() on them.
            long lhsId = lhs.mId;
            long rhsId = rhs.mId;
            if (lhsId == rhsId) {
                return 0;
            }
            return lhsId > rhsId ? 1 : -1;
        }
    };

    // forwards clipboard changes, ignoring those within 100 ms of clipboardTimestamp
    private static final ClipboardManager.OnPrimaryClipChangedListener clipboardListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            // The window suppresses the change event that showClipboardNotification causes,
            // because it stamps clipboardTimestamp right after writing the remote text. Example: a
            // stamp at 10 000 ms and an event at 10 050 ms give 50, not over 100, so nothing is
            // sent. An event at 10 150 ms is forwarded.
            if (AppUtils.getTimeMs() - clipboardTimestamp > 100L) {
                ClipboardManager cb = (ClipboardManager) appContext.getSystemService("clipboard");
                if (cb != null) {
                    ClipData primaryClip = cb.getPrimaryClip();
                    ClipData.Item itemAt;
                    String text;
                    // Only the first clip item is read, coerced to text. An empty clipboard is
                    // forwarded as null.
                    if (primaryClip != null && (itemAt = primaryClip.getItemAt(0)) != null) {
                        text = itemAt.coerceToText(appContext).toString();
                    } else {
                        text = null;
                    }
                    // onClipboardTextChanged posts the text, encoded as UTF-16, to the
                    // caller-thread handler.
                    onClipboardTextChanged(text);
                } else {
                    log.warn("cannot fetch clipboard changes");
                }
            }
        }
    };

    /**
     * Collects the entries whose ownerId equals id under entriesLock and returns a new list, so
     * callers may iterate it without the lock. id must be non-null, because it is unboxed for each
     * comparison.
     */
    public static ArrayList<ScheduleItem> getEntriesFor(Long id) {
        synchronized (entriesLock) {
            ArrayList<ScheduleItem> result = new ArrayList<>();
            for (ScheduleItem entry : entries.values()) {
                if (entry.ownerId == id.longValue()) {
                    result.add(entry);
                }
            }
            return result;
        }
    }

    /**
     * A password whose strength is 0 is stored as the empty string instead of as given. That
     * includes null and empty input, which getPasswordStrength scores as 0 without asking the
     * engine.
     */
    public static void savePassword(String password) {
        if (getPasswordStrength(password) > 0) {
            jniSavePwd(AddressUtils.toUtf8Bytes(password));
        } else {
            jniSavePwd(AddressUtils.toUtf8Bytes(""));
        }
    }

    /**
     * Snapshot of the entries whose isOnline() holds, in insertion order, taken under entriesLock.
     */
    public static ArrayList<ScheduleItem> getOnlineEntries() {
        synchronized (entriesLock) {
            ArrayList<ScheduleItem> onlineEntries = new ArrayList<>();
            for (ScheduleItem entry : entries.values()) {
                if (entry.isOnline()) {
                    onlineEntries.add(entry);
                }
            }
            return onlineEntries;
        }
    }

    /**
     * Snapshot of the visible entries, newest update first: insertion order runs from oldest
     * update to newest, and the list is reversed. updateEntryNotification uses its size as the
     * badge count.
     */
    public static ArrayList<ScheduleItem> getVisibleEntries() {
        synchronized (entriesLock) {
            ArrayList<ScheduleItem> visibleEntries = new ArrayList<>();
            for (ScheduleItem entry : entries.values()) {
                if (entry.isVisible()) {
                    visibleEntries.add(entry);
                }
            }
            Collections.reverse(visibleEntries);
            return visibleEntries;
        }
    }

    /**
     * Reads the field once, so the null check and the call see the same listener even if another
     * thread replaces it.
     */
    private static void notifyText(String text) {
        ConnectionRequestListener listener = connectionRequestListener;
        if (listener != null) {
            listener.onMessage(text);
        }
    }

    // asks the media scanner to index the given file
    private static void scanMediaFile(String filePath) {
        // Any failure building or sending the broadcast is swallowed, and the file stays
        // unindexed.
        try {
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(Uri.fromFile(new File(filePath)));
            appContext.sendBroadcast(intent);
        } catch (Throwable ignored) {
        }
    }

    // true for a deskrt session whose cid is not our own
    private static boolean isRemoteDeskrt() {
        SessionType sessionType = MainApplication.getInstance().getSessionType();
        long sessionCid = MainApplication.getInstance().getSessionCid();
        return sessionType == SessionType.deskrt && sessionCid != getOwnCid();
    }

    /**
     * Returns the cached text, or asks the engine once. Only non-null answers are cached, so an
     * unknown key returns "" and is asked for again next time. Two threads may both miss and fetch
     * the same key; the later put simply overwrites the entry.
     */
    public static String getStringResource(String key) {
        Hashtable<String, String> cache = stringCache;
        String value = cache.get(key);
        if (value == null) {
            byte[] bytes = jniGetStringResource(AddressUtils.toUtf8Bytes(key));
            if (bytes != null) {
                value = AddressUtils.decodeUtf8(bytes);
                cache.put(key, value);
            } else {
                value = "";
            }
        }
        return value;
    }

    /**
     * Lazy cache without synchronization, so concurrent first calls may each call jniGetOwnCid.
     */
    public static long getOwnCid() {
        if (ownCid == 0L) {
            ownCid = jniGetOwnCid();
        }
        return ownCid;
    }

    /**
     * A new non-null listener gets an immediate onResume, posted through
     * AppUtils.postToMainHandler. The runnable uses the captured listener, so it still fires even
     * if the field is replaced before it runs.
     */
    public static void setActivityResumeListener(ActivityResumeListener listener) {
        activityResumeListener = listener;
        if (listener != null) {
            AppUtils.postToMainHandler(new Runnable() {
                @Override
                public void run() {
                    listener.onResume();
                }
            });
        }
    }

    /**
     * Same caching rule as getStringResource: resolved keys are kept, and unknown keys return ""
     * and are retried on the next call.
     */
    public static String getUrlResource(String key) {
        Hashtable<String, String> cache = urlCache;
        String value = cache.get(key);
        if (value == null) {
            byte[] bytes = jniGetUrlResource(AddressUtils.toUtf8Bytes(key));
            if (bytes != null) {
                value = AddressUtils.decodeUtf8(bytes);
                cache.put(key, value);
            } else {
                value = "";
            }
        }
        return value;
    }

    /**
     * Takes onlineLock and then the observer set, the same order onOnlineStatesChanged uses, so
     * the two cannot deadlock. Only an observer not yet present marks the watch set dirty.
     * updateMonitoring then decides whether to push or to schedule a stop.
     */
    public static void addOnlineStateObserver(OnlineStateObserver observer) {
        synchronized (onlineLock) {
            ListenerSet<OnlineStateObserver> observers = onlineStateObservers;
            boolean isNew;
            synchronized (observers) {
                isNew = !observers.contains(observer);
                observers.add(observer);
            }
            if (isNew) {
                dirty = true;
            }
        }
        updateMonitoring();
    }

    /**
     * Listeners are called synchronously on the calling thread, under the abookListeners monitor,
     * with onAbookChanged. getRosterItems later swaps in the refreshed item that has the same mId.
     */
    public static void setSelectedRosterItem(RosterItem item) {
        selectedRosterItem = item;
        ListenerSet<JniEventListener> listeners = abookListeners;
        synchronized (listeners) {
            for (JniEventListener listener : listeners) {
                if (listener != null) {
                    listener.onAbookChanged();
                }
            }
        }
    }

    /**
     * Cancels a pending MSG_CLOSE_ABOOK, which removeAbookListener schedules 4 s after the last
     * listener leaves, so a quick re-registration keeps the engine's address book open. Only a
     * registration that finds the book closed posts jniOnAddressBookOpen. The flag is flipped
     * under the same monitor closeAddressBook uses. Requires init, because nativeHandler is
     * dereferenced.
     */
    public static void addAbookListener(JniEventListener listener) {
        ListenerSet<JniEventListener> listeners = abookListeners;
        synchronized (listeners) {
            nativeHandler.removeMessages(MessageType.MSG_CLOSE_ABOOK.getCode());
            listeners.add(listener);
            if (addressBookClosed) {
                nativeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        JniAdExt.jniOnAddressBookOpen();
                    }
                });
                addressBookClosed = false;
            }
        }
    }

    public static void addConnectionChangeListener(ConnectionChangeListener listener) {
        ListenerSet<ConnectionChangeListener> listeners = connectionChangeListeners;
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * The second argument is true when the display is taller than wide. For example, 1080x2400
     * gives true and 2400x1080 gives false.
     */
    public static void notifySurfaceChanged(Surface surface) {
        Point displaySize = AppSettings.getDisplaySize();
        jniOnSurfaceChanged(surface, displaySize.y > displaySize.x);
    }

    public static void addFeatureListener(FeatureListener listener) {
        ListenerSet<FeatureListener> listeners = featureListeners;
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void addTrustListener(TrustListener listener) {
        ListenerSet<TrustListener> listeners = trustListeners;
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Null and empty input return 0 without calling the engine; otherwise the engine's score is
     * returned. savePassword and setProfilePassword compare it against 0, and getPwdStrengthLevel
     * against 20 and 30.
     */
    public static int getPasswordStrength(String password) {
        if (password != null && !password.isEmpty()) {
            return jniGetPwdStrength(AddressUtils.toUtf8Bytes(password));
        }
        return 0;
    }

    /**
     * Sends the edited rule as UTF-8 and wraps the engine's int array reply in an IdPartition.
     */
    public static IdPartition onTcpTunnelEdited(boolean enabled, int tunnelId, String name, String source, String target) {
        return new IdPartition(jniOnTcpTunnelEdited(enabled, tunnelId, AddressUtils.toUtf8Bytes(name),
                AddressUtils.toUtf8Bytes(source), AddressUtils.toUtf8Bytes(target)));
    }

    /**
     * Registering a non-null listener also asks the engine to resend the view rectangle. Setting
     * null only empties the slot.
     */
    public static void setAliasListener(AliasListener listener) {
        aliasListener = listener;
        if (listener != null) {
            jniTriggerViewRectUpdate();
        }
    }

    public static void addConfigChangeListener(ConfigChangeListener listener) {
        ListenerSet<ConfigChangeListener> listeners = configChangeListeners;
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void removeConfigChangeListener(ConfigChangeListener listener) {
        synchronized (configChangeListeners) {
            configChangeListeners.remove(listener);
        }
    }

    public static void addIncomingListener(IncomingListener listener) {
        ListenerSet<IncomingListener> listeners = incomingListeners;
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Adds to sessionListenerList, the set that cmdInitPermissionProfiles, cmdPermissionsUpdated
     * and setGroupPolicies iterate. removeSessionListener(SessionListener) removes from the same
     * set.
     */
    public static void addSessionListener(SessionListener listener) {
        ListenerSet<SessionListener> listeners = sessionListenerList;
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Returns "" when the engine has no text.
     */
    public static String getResourceFoss() {
        byte[] bytes = jniGetResourceFoss();
        if (bytes != null) {
            return AddressUtils.decodeUtf8(bytes);
        }
        return "";
    }

    public static void addIncomingSessionListener(IncomingSessionListener listener) {
        ListenerSet<IncomingSessionListener> listeners = incomingSessionListeners;
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Decoded result text for a result type and code, or "" when the engine returns none.
     * getCloseReason, getErrorCaption and getErrorCodeString all go through here.
     */
    public static String getResultString(int type, int code) {
        byte[] bytes = jniGetResultString(type, code);
        if (bytes != null) {
            return AddressUtils.decodeUtf8(bytes);
        }
        return "";
    }

    public static void addTunnelListener(TunnelListener listener) {
        ListenerSet<TunnelListener> listeners = tunnelListeners;
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Fetches the roster items and sorts them with rosterComparator. It points selectedRosterItem
     * at the fresh instance with the same mId, and fills each item's online state from
     * onlineStates. A cid with no known state gets os_unknown when receiving online states is
     * enabled, and os_unmonitored otherwise. rosterCids is rebuilt from the result, and any
     * non-empty result marks the watch set dirty, so each call leads to a throttled push. A null
     * result clears rosterCids and returns null.
     */
    public static RosterItem[] getRosterItems() {
        RosterItem[] items = jniGetRosterItems();
        // Read before onlineLock is taken, so the native config lookup does not run under the
        // lock.
        boolean monitorOnlineStates = isConfigEnabled(SettingKey.KEY_ONLINE_STATUS_RECEIVE);
        synchronized (onlineLock) {
            rosterCids.clear();
            if (items != null) {
                Arrays.sort(items, rosterComparator);
                for (RosterItem item : items) {
                    if (selectedRosterItem != null && item.mId == selectedRosterItem.mId) {
                        selectedRosterItem = item;
                    }
                    Hashtable<Long, OnlineStatus> states = onlineStates;
                    if (states.containsKey(item.mCid)) {
                        item.mOnlineState = states.get(item.mCid);
                    } else {
                        item.mOnlineState = monitorOnlineStates ? OnlineStatus.os_unknown : OnlineStatus.os_unmonitored;
                    }
                    rosterCids.add(item.mCid);
                    dirty = true;
                }
            }
        }
        updateMonitoring();
        return items;
    }

    /**
     * Debounced: any pending reconnect is dropped and a new one is sent after 2000 ms, so a burst
     * of network events yields one jniReconnectService call. onProgramStateChanged drops the
     * pending message once the relay reports connected.
     */
    public static void scheduleReconnect() {
        Handler handler = nativeHandler;
        MessageType messageType = MessageType.MSG_RECONNECT_SERVICE;
        handler.removeMessages(messageType.getCode());
        nativeHandler.sendEmptyMessageDelayed(messageType.getCode(), 2000L);
    }

    /**
     * Adds to the listeners set that onOutgoingPermissionChanged iterates.
     * removeSessionListener(ClientSettingsObserver) and removeClientSettingsObserver remove from
     * it.
     */
    public static void addClientSettingsObserver(ClientSettingsObserver observer) {
        ListenerSet<ClientSettingsObserver> observers = listeners;
        synchronized (observers) {
            observers.add(observer);
        }
    }

    public static void addCidListener(CidListener listener) {
        ListenerSet<CidListener> listeners = cidListeners;
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Must run once, before any method that posts to the handlers, and returns whether the engine
     * came up. It loads the native library, starts the nativeCaller thread and its handler,
     * initializes the engine and logs device facts. On success it collects startup info, starts
     * restriction handling, starts the service, and hooks clipboard and connectivity watching. A
     * library that fails to load returns false before the thread starts, leaving every handler
     * null.
     */
    public static boolean init(Context context, String dataDir, String filesDir, String cacheDir, String nativeLibDir,
            String packageName, String versionName, String installer, int versionCode, int sdkLevel, String locale,
            String deviceId, int options, long startTime) {
        appContext = context;
        // Runs first so the UTF-8 helpers used for every argument below are ready.
        AddressUtils.initialize(context);
        boolean result = false;
        try {
            // Any load failure, including an UnsatisfiedLinkError, ends init with false.
            System.loadLibrary("adext");
        } catch (Throwable e) {
            return result;
        }
        HandlerThread thread = callerThread;
        thread.start();
        // Dispatches, by code, the housekeeping messages that other methods send; unknown codes
        // and null messages are ignored.
        nativeHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message != null) {
                    if (message.what == MessageType.MSG_RECONNECT_SERVICE.getCode()) {
                        JniAdExt.reconnectService();
                    } else if (message.what == MessageType.MSG_FORCE_AUTO_DISCOVERY_ELAPSED.getCode()) {
                        // The forced discovery window from setAutoDiscoveryDuration has elapsed.
                        // Clearing the deadline lets enableAutoDiscoveryIfDue fall back to the
                        // activity state.
                        JniAdExt.autoDiscoveryAt = 0L;
                        JniAdExt.enableAutoDiscoveryIfDue();
                    } else if (message.what == MessageType.MSG_REQUEST_ONLINE_STATES_MONITORING.getCode()) {
                        JniAdExt.pushOnlineStates();
                    } else if (message.what == MessageType.MSG_REQUEST_ONLINE_STATES_MONITORING_STOP.getCode()) {
                        JniAdExt.clearOnlineStates();
                    } else if (message.what == MessageType.MSG_CLOSE_ABOOK.getCode()) {
                        JniAdExt.closeAddressBook();
                    }
                }
            }
        };
        // nativeHandler, mainHandler and handler all name one Handler on the nativeCaller thread,
        // so mainHandler is not the UI thread. Engine calls posted through any of them run in
        // posting order.
        mainHandler = handler = nativeHandler;
        // The engine gets the directories, package and version data, installer, locale and device
        // id as UTF-8, plus the fixed value 5, the platform support code and the start time. Its
        // result decides everything below.
        initialized = jniInit(AddressUtils.toUtf8Bytes(dataDir), AddressUtils.toUtf8Bytes(filesDir),
                AddressUtils.toUtf8Bytes(cacheDir), AddressUtils.toUtf8Bytes(nativeLibDir),
                AddressUtils.toUtf8Bytes(packageName), AddressUtils.toUtf8Bytes(versionName),
                AddressUtils.toUtf8Bytes(installer), versionCode, sdkLevel, AddressUtils.toUtf8Bytes(locale),
                AddressUtils.toUtf8Bytes(deviceId), options, 5, PlatformSupport.getCode(), startTime);
        Logging.setEnabled(true);
        Logging logger = log;
        logger.info("* Android: Release=" + Build.VERSION.RELEASE + " SDK=" + Build.VERSION.SDK_INT);
        logger.info("");
        logger.info("* Board: " + Build.BOARD);
        logger.info("* Brand: " + Build.BRAND);
        logger.info("* Device: " + Build.DEVICE);
        logger.info("* Display: " + Build.DISPLAY);
        logger.info("* Hardware: " + Build.HARDWARE);
        logger.info("* Manufacturer: " + Build.MANUFACTURER);
        logger.info("* Model: " + Build.MODEL);
        logger.info("* Product: " + Build.PRODUCT);
        logger.info("* 32bit ABIs: " + AppUtils.getSupported32BitAbis());
        logger.info("* 64bit ABIs: " + AppUtils.getSupported64BitAbis());
        logger.info("");
        Point displaySize = AppSettings.getDisplaySize();
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        logger.info("* GLES version: " + AppUtils.getGlesVersion(context));
        logger.info("* Width: " + displaySize.x);
        logger.info("* Height: " + displaySize.y);
        logger.info("* DPI: " + AppSettings.getDpi());
        logger.info("* xDPI: " + AppSettings.getXDpi());
        logger.info("* yDPI: " + AppSettings.getYDpi());
        logger.info("* Android DPI: " + displayMetrics.densityDpi);
        logger.info("* Android xDPI: " + displayMetrics.xdpi);
        logger.info("* Android yDPI: " + displayMetrics.ydpi);
        logger.info("");
        // On success, StartupInfo.collect fills four lists, which are encoded with
        // AddressUtils.encodeList and passed to jniStartService. The StartupInfo object is started
        // only after the service has started, and the clipboard listener is registered only on
        // this path.
        if (initialized) {
            ArrayList<String> first = new ArrayList<>();
            ArrayList<String> second = new ArrayList<>();
            ArrayList<String> third = new ArrayList<>();
            ArrayList<String> fourth = new ArrayList<>();
            (startupInfo = new StartupInfo(appContext)).collect(first, second, third, fourth);
            logger.info("initialized AdExt.");
            // the managed configuration (app restrictions) becomes the engine's group policies
            (restrictionsHandler = new RestrictionsHandler(context)).start();
            logger.debug("starting service...");
            jniStartService(AddressUtils.toUtf8Bytes(AddressUtils.encodeList(first)),
                    AddressUtils.toUtf8Bytes(AddressUtils.encodeList(second)),
                    AddressUtils.toUtf8Bytes(AddressUtils.encodeList(third)),
                    AddressUtils.toUtf8Bytes(AddressUtils.encodeList(fourth)));
            logger.debug("started service.");
            // getOwnCid caches the id here, so later calls skip the native lookup unless the
            // engine returned 0.
            logger.info("* ID: " + AppUtils.formatId(getOwnCid()));
            logger.info("* Alias: " + getOwnAlias());
            StartupInfo info = startupInfo;
            if (info != null) {
                info.start();
            }
            ((ClipboardManager) context.getSystemService("clipboard")).addPrimaryClipChangedListener(clipboardListener);
            // Registers the connectivity watcher: a default network callback on API 28 and later,
            // and a CONNECTIVITY_CHANGE receiver below that.
            applyCaptureMode();
            result = true;
        } else {
            // initialized stays false and init returns false, although the handler thread is
            // already running.
            logger.error("failed to initialize AdExt!");
        }
        return result;
    }

    /**
     * Resets the per-connection state at once on the calling thread, then notifies
     * ConnectionChangeListeners and FragmentLifecycleListeners on the caller-thread handler.
     * onDisconnect passes true and onPrepareReconnect passes false. FragmentLifecycleListener's
     * default spreads the value over its four session methods.
     */
    private static void notifyConnectionChanged(boolean connected) {
        connectionState.reset();
        imageViewState.reset();
        nativeHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (JniAdExt.connectionChangeListeners) {
                    for (ConnectionChangeListener listener : JniAdExt.connectionChangeListeners) {
                        if (listener != null) {
                            listener.onConnectionChanged(connected);
                        }
                    }
                }
                synchronized (JniAdExt.connectionListeners) {
                    for (FragmentLifecycleListener listener : JniAdExt.connectionListeners) {
                        if (listener != null) listener.onConnectionChanged(connected);
                    }
                }
            }
        });
    }

    /**
     * Mirror of addOnlineStateObserver: only removing an observer that was registered marks the
     * watch set dirty. updateMonitoring may then schedule the delayed stop.
     */
    public static void removeOnlineStateObserver(OnlineStateObserver observer) {
        synchronized (onlineLock) {
            ListenerSet<OnlineStateObserver> observers = onlineStateObservers;
            boolean wasPresent;
            synchronized (observers) {
                wasPresent = observers.contains(observer);
                observers.remove(observer);
            }
            if (wasPresent) {
                dirty = true;
            }
        }
        updateMonitoring();
    }

    /**
     * Same Handler as nativeHandler, assigned in init.
     */
    private static Handler mainHandler;

    /**
     * ClientSettingsObservers notified by onOutgoingPermissionChanged.
     */
    private static final ListenerSet<ClientSettingsObserver> listeners = new ListenerSet<ClientSettingsObserver>();

    /**
     * FragmentLifecycleListeners notified by notifyConnectionChanged.
     * addFragmentLifecycleListener, removeStatusListener and their aliases manage it.
     */
    private static final ListenerSet<FragmentLifecycleListener> connectionListeners = new ListenerSet<FragmentLifecycleListener>();

    /**
     * ConnectionListener3s that receive the VPN callbacks onVpnStatus, onVpnIp and onVpnBytes.
     * setVpnStateListener keeps its one listener here.
     */
    private static final ListenerSet<ConnectionListener3> accessListeners = new ListenerSet<ConnectionListener3>();

    private static final ListenerSet<SessionListener> connectionListeners2 = new ListenerSet<SessionListener>();

    /**
     * Told by inject_mouse_input before each mouse injection that has an injector.
     */
    private static MouseInputListener mouseInputListener = null;

    /**
     * Receives engine input for remote deskrt sessions; setEventSink sets it.
     */
    private static InputInjector inputInjector = null;

    /**
     * Single slot, set by addScheduleListener. updateEntryNotification tells it that the entries
     * changed.
     */
    private static EntriesListener entriesListener = null;

    private static final ListenerSet<FileListener2> fileListeners = new ListenerSet<FileListener2>();

    private static final ListenerSet<CloseListener> panZoomListeners = new ListenerSet<CloseListener>();

    /**
     * FeatureListeners that receive the file-manager callbacks. FileBrowserListener turns those
     * calls into directory and file events.
     */
    private static final ListenerSet<FeatureListener> featureListenerList = new ListenerSet<FeatureListener>();

    private static final ListenerSet<CloseListener2> closeListeners = new ListenerSet<CloseListener2>();
    /**
     * Speed-dial cids seen by getSpeedDialItems. It is never cleared, and its cids are included in
     * online-state pushes while an OnlineStatesListener is set.
     */
    private static final ListenerSet<Long> cidListeners2 = new ListenerSet<Long>();

    /**
     * Alias of entriesLock, so code that locks either name guards entries with one monitor.
     */
    private static final Object rosterLock = entriesLock;
    /**
     * Discovery items keyed by cid, so a repeated report for a cid replaces the old item. Read
     * through getDiscoveryItems under autoDiscoverLock.
     */
    private static final TreeMap<Long, DiscoveryItem> autoDiscoverItems = new TreeMap<Long, DiscoveryItem>();

    /**
     * Cursor bitmap, hotspot offsets, position, scale and scaled overlay. Every access
     * synchronizes on this object.
     */
    private static final ImageViewState cursorState = new ImageViewState();

    /**
     * Guards deferredFlag only.
     */
    private static final Object cursorLock = new Object();

    public interface ClientClosedListener {
        void onClosed();
    }

    public interface ProgressListener {
        void onProgress(int type, int progress, String error);
    }

    public interface QrCodeListener {
        void onQrCodeUpdate();
    }

    public interface SettingsEventListener {
        void onSettingsChanged();
    }

    public interface KeyboardHintListener {
        void onKeyboardHint(boolean bottom, int focusX, int viewportH);

        void onKeyboardHint2(boolean active, int top, int bottom);
    }

    /**
     * Type of the fileListener slot. release_keys calls its releaseKeys for remote deskrt
     * sessions.
     */
    public interface ConnectionListener2 {
        boolean injectMouseEvent(int x, int y, int buttons, int wheel);

        boolean injectStringEvent(String text);

        boolean injectKeyEvent(byte key, int state, int modifiers, int flags);

        void onInputStart();

        boolean injectMotionEvent(PointerEvent event);

        void onInputEnd();

		boolean onMouseButton(int btn, int action, int dX, int dY);

		boolean onText(String utf8String);

		boolean onPointerEvent(PointerEvent evt);

		boolean onScroll(byte dir, int a, int b, int c);

		void releaseKeys();

		void releaseButtons();
    }

    public interface MouseInputListener {
        void onMouseInput();
    }

    public interface EntriesListener {
        void onEntriesChanged();
    }

    public interface CloseListener2 {
        void onClose();
    }

    public interface FileListener2 {
        void onFileReceived(long cid, String type, String path);
    }

    public interface CloseListener {
        void onClosed();
    }

    public interface ConnectionListener3 {
        void onRosterItemStatus(int status, int flags, boolean enabled);

        void onRosterItemNamed(String name, String alias);

        void onRosterItemChanged(long cid, long itemId);

		void onVpnStatus(int i, int j, boolean b);

		void onVpnIp(String i, String j);

		void onVpnBytes(long i, long j);
    }

    public interface FragmentLifecycleListener {
        // fired by notifyConnectionChanged (true: the session is gone); the screens take it under these names
        default void onConnectionChanged(boolean connected) { onSessionEnded(connected); onSessionStateChanged(connected); onSessionClosed(connected); onVisibilityChanged(connected); }

        default void onSessionEnded(boolean success) {}

        default void onSessionStateChanged(boolean isSessionStarted) {}

        default void onSessionClosed(boolean remote) {}

        default void onVisibilityChanged(boolean visible) {}

        default void onConnectivityChanged(boolean connected) {}
    }

    public static void addTagListener(ResultCidListener listener) {
        synchronized(resultCidListeners) {
            resultCidListeners.add(listener);
        }
    }

    /**
     * Encodes losslessly to PNG in memory; the quality argument has no effect on PNG output.
     */
    private static byte[] encodeBitmapPng(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Removing the last listener schedules MSG_CLOSE_ABOOK 4000 ms later. closeAddressBook
     * rechecks that the set is still empty, and addAbookListener cancels the message, so a screen
     * that re-registers within 4 s keeps the book open.
     */
    public static void removeAbookListener(JniEventListener jniEventListener) {
        synchronized (abookListeners) {
            abookListeners.remove(jniEventListener);
            if (abookListeners.isEmpty()) {
                mainHandler.sendEmptyMessageDelayed(MessageType.MSG_CLOSE_ABOOK.getCode(), 4000);
            }
        }
    }

    /**
     * The key name, the encoded list and the mode are sent as UTF-8, together with the key's scope
     * value.
     */
    public static void setConfigMapKeys(SettingKey key, List<String> value, String mode) {
        jniSetConfigMapKeys(AddressUtils.toUtf8Bytes(key.getKey()),
                AddressUtils.toUtf8Bytes(AddressUtils.encodeList(value)),
                AddressUtils.toUtf8Bytes(mode),
                key.getType().getValue());
    }

    public static void addFileListener(FileListener2 listener) {
        synchronized(fileListeners) {
            fileListeners.add(listener);
        }
    }

    /**
     * Maps the engine score to three levels; password must be non-null. Level 2 needs at least 10
     * characters and a score above 30. Level 1 needs at least 8 characters and a score of at least
     * 20. Example: 10 characters scoring 35 give 2, 10 characters scoring exactly 30 give 1, and 7
     * characters scoring 50 give 0.
     */
    public static int getPwdStrengthLevel(String password) {
        int strength = getPasswordStrength(password);
        if (password.length() >= 10 && strength > 30) {
            return 2;
        }
        if (password.length() >= 8 && strength >= 20) {
            return 1;
        }
        return 0;
    }

    public static void removeStatusListener(FragmentLifecycleListener listener) {
        synchronized(connectionListeners) {
            connectionListeners.remove(listener);
        }
    }

    public static void addRosterListener(ConnectionListener3 listener) {
        synchronized(accessListeners) {
            accessListeners.add(listener);
        }
    }

    /**
     * Forces auto discovery on for a limited time. The duration is clamped to 0..300000 ms, so
     * 600000 becomes 300000. Zero ends any forced window, lets the activity state decide, and
     * returns false. A positive duration enables discovery, records the uptime deadline and
     * schedules MSG_FORCE_AUTO_DISCOVERY_ELAPSED, which clears the deadline when it fires. That
     * branch returns the engine's answer. A pending expiry is always cancelled first, so each call
     * restarts the window.
     */
    public static boolean setAutoDiscoveryDuration(long durationMs) {
        boolean success = false;
        if (durationMs < 0) {
            durationMs = 0;
        }
        if (durationMs > 300000) { // 5min
            durationMs = 300000;
        }
        mainHandler.removeMessages(MessageType.MSG_FORCE_AUTO_DISCOVERY_ELAPSED.getCode());
        if (durationMs == 0) {
            autoDiscoveryAt = 0;
            enableAutoDiscoveryIfDue();
        } else {
            autoDiscoveryAt = SystemClock.uptimeMillis() + durationMs;
            success = jniEnableAutoDiscovery(true);
            mainHandler.sendEmptyMessageDelayed(MessageType.MSG_FORCE_AUTO_DISCOVERY_ELAPSED.getCode(), durationMs);
        }
        return success;
    }

    public static void removeSettingsListener(FeatureListener listener) {
        synchronized(featureListenerList) {
            featureListenerList.remove(listener);
        }
    }

    /**
     * Writes a PNG named with a millisecond timestamp. On API 29 and later it goes through
     * MediaStore into the Pictures collection. Older versions write a file in the app's screenshot
     * directory and then ask the media scanner to index it. Any exception leads to the failure
     * toast and log entry.
     */
    private static void saveScreenshot(Bitmap bitmap) {
        String name = "nortetra_" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + ".png";
        try {
            final int SDK = android.os.Build.VERSION.SDK_INT;
            OutputStream out = null;
            if (SDK >= android.os.Build.VERSION_CODES.Q) {
                android.content.ContentValues values = new android.content.ContentValues();
                values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "image/png");
                values.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, android.os.Environment.DIRECTORY_PICTURES);
                android.content.ContentResolver resolver = appContext.getContentResolver();
                android.net.Uri uri = resolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                out = resolver.openOutputStream(uri);
            } else {
                File file = new File(MainApplication.getScreenshotDir(appContext), name);
                out = new java.io.FileOutputStream(file);
            }
            // Reached only with an open stream, which is closed even if compress throws.
            if(out != null) {
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
                if(SDK < android.os.Build.VERSION_CODES.Q) {
                    scanMediaFile(name);
                }
                AppUtils.showToast(appContext, getStringResource("ad.msg.screenshot_saved.android"));
                log.info("screenshot saved to " + name);
                return;
            }
        } catch (Throwable e) {
        }

        AppUtils.showToast(appContext, getStringResource("ad.msg.screenshot_failed.android"));
        log.error("failed to save screenshot to " + name);
    }

    public static void removeCloseListener(CloseListener2 listener) {
        synchronized(closeListeners) {
            closeListeners.remove(listener);
        }
    }

    /**
     * Null or empty engine output gives null; otherwise the bytes are decoded as an image.
     */
    public static Bitmap get2faQrCode(byte[] data) {
        byte[] png = jniGet2faQrCode(data);
        if (png == null) {
            return null;
        }
        if (png.length <= 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    public static void removePortListener(SessionListener listener) {
        synchronized(connectionListeners2) {
            connectionListeners2.remove(listener);
        }
    }

    public static void removeTimerListener(CidListener listener) {
        synchronized(cidListeners) {
            cidListeners.remove(listener);
        }
    }

    /**
     * Pushes now or schedules a push, keeping pushes at least 4 s apart. delay is the time until 4
     * s after the last push, capped at 4 s. Example: a last push at uptime 10 000 ms and now 11
     * 500 ms gives 2 500, so the request message fires in 2.5 s. At 15 000 ms, delay is -1 000 and
     * the push happens at once. Pending start and stop messages are dropped first, so only the
     * latest decision stands.
     */
    private static void scheduleOnlineStatesMonitoring() {
        synchronized(onlineLock) {
            // clear pending start and stop monitoring messages
            mainHandler.removeMessages(MessageType.MSG_REQUEST_ONLINE_STATES_MONITORING.getCode());
            mainHandler.removeMessages(MessageType.MSG_REQUEST_ONLINE_STATES_MONITORING_STOP.getCode());

            long now = SystemClock.uptimeMillis();
            final int throttleDelay = 4000;
            long delay = lastMonitorTime + throttleDelay - now;
            if(delay > throttleDelay) {
                delay = throttleDelay;
            }

            if(delay > 0) {
                mainHandler.sendEmptyMessageDelayed(MessageType.MSG_REQUEST_ONLINE_STATES_MONITORING.getCode(), delay);
            } else {
                pushOnlineStates();
            }
        }
    }

    /**
     * Stores value and returns the previous one as a single step under cursorLock;
     * isScheduleEnabled wraps it.
     */
    public static boolean swapDeferredFlag(boolean value) {
        synchronized (cursorLock) {
            boolean oldValue = deferredFlag;
            deferredFlag = value;
            return oldValue;
        }
    }

    /**
     * Like getRosterItems for speed-dial entries, but without sorting. Each item gets its cid's
     * state, or os_unknown or os_unmonitored. Only cids not seen before mark the watch set dirty
     * and trigger updateMonitoring. The engine result must be non-null, because it is iterated
     * directly.
     */
    public static SpeedDialItem[] getSpeedDialItems() {
        SpeedDialItem[] items = jniGetSpeedDialItems();
        boolean receiveOnlineStatus = isConfigEnabled(SettingKey.KEY_ONLINE_STATUS_RECEIVE);
        boolean newCids = false;
        synchronized (onlineLock) {
            for (SpeedDialItem item : items) {
                if (onlineStates.containsKey(item.mCid)) {
                    item.mOnlineState = onlineStates.get(item.mCid);
                } else {
                    item.mOnlineState = receiveOnlineStatus ? OnlineStatus.os_unknown : OnlineStatus.os_unmonitored;
                }
                if (!cidListeners2.contains(item.mCid)) {
                    cidListeners2.add(item.mCid);
                    newCids = true;
                    dirty = true;
                }
            }
        }
        if (newCids) {
            updateMonitoring();
        }
        return items;
    }

    /**
     * Reflects an account login result in the account state. The status text becomes the message,
     * and the user name is cleared when there is no text or the status asks for it. connected
     * holds only with no text and a logged-in account. The file manager is then asked to refresh
     * and then to clear, both through AppUtils.postToMainHandler. Returns early when the app or
     * its account state is missing.
     */
    private static void updateStatusNotification(int status, int detail) {
        MainApplication application = MainApplication.getInstance();
        if (application == null) {
            return;
        }
        AnynetAccountState notification = application.getDisplaySettings();
        if (notification == null) {
            return;
        }
        String text = StatusNotification.getStatusText(status, detail);
        boolean clearSubText = text == null || StatusNotification.clearsSubText(status, detail);
        AnynetAccountInfo info = getAnynetAccountInfo();
        if (clearSubText) {
            notification.setUserName("");
        }
        notification.setMessage(text);
        // The login counts as connected only when there is no error text and the account is logged
        // in.
        notification.setConnected(text == null && info.mStatus == AuthStatus.as_logged_in);
        notification.setPaused(false);
        refreshFileManager();
        clearFileManager();
    }

    public static void removeSessionListener(ClientSettingsObserver listener) {
        synchronized(listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The stop is delayed by 4 s, so a brief pause or listener swap does not stop and restart
     * monitoring. updateMonitoring removes the message when monitoring is still wanted.
     * clearOnlineStates does nothing if the activity is active again when the message fires.
     */
    private static void stopOnlineStatesMonitoring() {
        synchronized(onlineLock) {
            mainHandler.removeMessages(MessageType.MSG_REQUEST_ONLINE_STATES_MONITORING.getCode());
            mainHandler.removeMessages(MessageType.MSG_REQUEST_ONLINE_STATES_MONITORING_STOP.getCode());
            mainHandler.sendEmptyMessageDelayed(MessageType.MSG_REQUEST_ONLINE_STATES_MONITORING_STOP.getCode(), 4000);
        }
    }

    /**
     * The engine's list is read as one (first, second, third) triple per rule, and leftover values
     * are dropped. Example: 7 values give 2 rules, and the seventh value is ignored.
     */
    public static TunnelRule[] getTcpTunnelConfig(boolean enabled) {
        String[] values = AddressUtils.decodeList(AddressUtils.decodeUtf8(jniGetTcpTunnelConfig(enabled)));
        int count = values.length / 3;
        TunnelRule[] tunnels = new TunnelRule[count];
        for (int i = 0; i != count; i++) {
            int offset = i * 3;
            String first = values[offset];
            String second = values[offset + 1];
            String third = values[offset + 2];
            tunnels[i] = new TunnelRule(first, second, third);
        }
        return tunnels;
    }

    public static void removeReadyListener(CloseListener listener) {
        synchronized(panZoomListeners) {
            panZoomListeners.remove(listener);
        }
    }

    /**
     * Stores a message entry and raises an alert for active ones. Unless force is set, an entry
     * that replaces an active, dismissed entry with the same message is dismissed too and raises
     * no alert, so a resent unchanged message stays hidden. force is the locked flag from the
     * engine's motd callbacks.
     */
    private static void updateEntry(ScheduleItem item, boolean force) {
        boolean notify = item.isActive();
        synchronized (rosterLock) {
            if (!force) {
                ScheduleItem previous = entries.get(item.id);
                if (previous != null && previous.isActive() && TextUtils.equals(previous.message, item.message)
                        && previous.isDismissed()) {
                    item.dismiss();
                    notify = false;
                }
            }
            // remove first so the entry moves to the end of the insertion order
            entries.remove(Integer.valueOf(item.id));
            entries.put(item.id, item);
        }
        if (notify) {
            updateEntryNotification(true);
        }
    }

    /**
     * Sets the badge to the number of visible entries, raises the alert only when asked, and tells
     * the schedule listener. Nothing happens without an application instance.
     */
    private static void updateEntryNotification(boolean alert) {
        MainApplication application = MainApplication.getInstance();
        if (application != null) {
            EntryNotifier notifier = application.getEntryNotifier();
            if (notifier != null) {
                notifier.setCount(getVisibleEntries().size());
                if (alert) {
                    notifier.setAlert(true);
                }
            }
            EntriesListener listener = entriesListener;
            if (listener != null) {
                listener.onEntriesChanged();
            }
        }
    }

    public static void removeTagListener(ResultCidListener listener) {
        synchronized(resultCidListeners) {
            resultCidListeners.remove(listener);
        }
    }

    /**
     * Called by the engine. It builds an ARGB_8888 bitmap from pixels, with pitch ints per row,
     * and returns it as PNG bytes.
     */
    @Keep
    public static byte[] encodeBitmapARGB8888(int[] pixels, int w, int h, int pitch) {
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, pitch, w, h, Bitmap.Config.ARGB_8888);
        return encodeBitmapPng(bitmap);
    }

    @Keep
    public static byte[] encodeBitmapRGB565(int[] pixels, int w, int h, int pitch) {
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, pitch, w, h, Bitmap.Config.RGB_565);
        return encodeBitmapPng(bitmap);
    }

    /**
     * Null when the key has no value, unlike the resource getters, which return "".
     */
    public static String getConfigIpString(SettingKey key) {
        byte[] value = jniGetConfigIpString(AddressUtils.toUtf8Bytes(key.getKey()), key.getType().getValue());
        if (value != null) {
            return AddressUtils.decodeUtf8(value);
        }
        return null;
    }

    /**
     * The engine returns one encoded string, which AddressUtils.decodeList splits into keys.
     */
    public static String[] getConfigMapKeys(SettingKey key) {
        return AddressUtils.decodeList(AddressUtils.decodeUtf8(
                jniGetConfigMapKeys(AddressUtils.toUtf8Bytes(key.getKey()), key.getType().getValue())));
    }

    public static void removeFileListener(FileListener2 listener) {
        synchronized(fileListeners) {
            fileListeners.remove(listener);
        }
    }

    /**
     * Sends only the tag differences for one item. category must equal item.mId, or the call is
     * refused with a warning. Example: current tags {a, b} and new tags {b, c} send removed [a]
     * and added [c]. A tag repeated in either array is reported once per occurrence.
     */
    public static void updateRosterItemTags(long terminal, long category, final RosterItem item, final String[] category2) {
        if(category != item.mId) {
            log.warn("invalid roster item id on updating tags");
            return;
        }

        final long term = terminal;
        final long cat = category;
        // The diff is computed later on the main handler, so item.aliases (the tags) is read at run time, not at
        // call time.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> removed = new ArrayList<String>();
                ArrayList<String> added = new ArrayList<String>();

                HashSet<String> oldTags = new HashSet<String>();
                HashSet<String> newTags = new HashSet<String>();

                Collections.addAll(oldTags, item.aliases);
                Collections.addAll(newTags, category2);

                for(String t : item.aliases) {
                    if(!newTags.contains(t)) {
                        removed.add(t);
                    }
                }
                for(String t : category2) {
                    if(!oldTags.contains(t)) {
                        added.add(t);
                    }
                }

                jniUpdateRosterItemTags(term, cat,
                        AddressUtils.toUtf8Bytes(AddressUtils.encodeList(removed)),
                        AddressUtils.toUtf8Bytes(AddressUtils.encodeList(added)));
            }
        });
    }

    /**
     * Called by the engine for the display size in pixels, as {width, height}.
     */
    @Keep
    public static int[] getDisplayInfo() {
        Point size = AppSettings.getDisplaySize();
        return new int[] { size.x, size.y };
    }

    /**
     * Called by the engine. The result reads "Android <release>", plus " (on <base OS>)" when
     * BASE_OS is non-empty, plus ", security patch level <patch>". Both additions apply only on
     * API 23 and later.
     */
    @Keep
    public static byte[] getOsDescription() {
        String description = "Android " + android.os.Build.VERSION.RELEASE;
        final int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if(sdkVersion >= android.os.Build.VERSION_CODES.M) {
            if (!android.os.Build.VERSION.BASE_OS.isEmpty()) {
                description += " (on " + android.os.Build.VERSION.BASE_OS + ")";
            }
        }
        if(sdkVersion >= android.os.Build.VERSION_CODES.M) {
            description += ", security patch level " + android.os.Build.VERSION.SECURITY_PATCH;
        }
        return AddressUtils.toUtf8Bytes(description);
    }

    /**
     * Called by the engine. It prefers the live wallpaper's thumbnail, falls back to the static
     * wallpaper drawable, and returns null without a context or on any error.
     */
    @Keep
    public static Bitmap getWallpaper() {
        if(appContext == null) {
            return null;
        }
        WallpaperManager wm = WallpaperManager.getInstance(appContext);
        if(wm == null) {
            return null;
        }
        try {
            Drawable drawable = null;
            WallpaperInfo info = wm.getWallpaperInfo();
            if (info != null) {
                PackageManager pm = appContext.getPackageManager();
                if (pm != null) {
                    drawable = info.loadThumbnail(pm);
                }
            }
            if (drawable == null) {
                drawable = wm.getDrawable();
            }
            return AppUtils.drawableToBitmap(drawable);
        } catch (Throwable e) {
            log.error("cannot retrieve wallpaper: " + e.getMessage());
            return null;
        }
    }

    /**
     * Null when the engine has no value; hasSetting relies on that.
     */
    public static String getConfigString(SettingKey key) {
        byte[] value = jniGetConfigString(AddressUtils.toUtf8Bytes(key.getKey()), key.getType().getValue());
        if (value != null) {
            return AddressUtils.decodeUtf8(value);
        }
        return null;
    }

    /**
     * "" when the engine reports no commit.
     */
    public static String getVersionCommit() {
        byte[] commit = jniGetVersionCommit();
        if(commit != null) {
            return AddressUtils.decodeUtf8(commit);
        }
        return "";
    }

    public static void removeRosterListener(ConnectionListener3 listener) {
        synchronized(accessListeners) {
            accessListeners.remove(listener);
        }
    }

    /**
     * The four lists are encoded with AddressUtils.encodeList and sent as UTF-8.
     */
    public static void setGroupPolicies(ArrayList<String> first, ArrayList<String> second, ArrayList<String> third,
            ArrayList<String> fourth) {
        jniSetGroupPolicies(AddressUtils.toUtf8Bytes(AddressUtils.encodeList(first)),
                AddressUtils.toUtf8Bytes(AddressUtils.encodeList(second)),
                AddressUtils.toUtf8Bytes(AddressUtils.encodeList(third)),
                AddressUtils.toUtf8Bytes(AddressUtils.encodeList(fourth)));
        // the feature switches may have changed with the policies
        synchronized (sessionListenerList) { for (SessionListener l : sessionListenerList) if (l != null) l.onFeatureSettingsChanged(); }
    }

    /**
     * Rebuilds the overlay from the cursor bitmap at the current scale, with filtering. Callers
     * hold the cursorState monitor, and the bitmap must be set. Each side is at least 1 pixel: a
     * 32-pixel side at scale 0.02 gives 0.64, which truncates to 0 and is raised to 1.
     */
    private static void updateScaledBitmap() {
        synchronized (cursorState) {
            int width = (int) (cursorState.bitmap.getWidth() * cursorState.scale);
            int height = (int) (cursorState.bitmap.getHeight() * cursorState.scale);
            if (width < 1) {
                width = 1;
            }
            if (height < 1) {
                height = 1;
            }
            cursorState.overlay = Bitmap.createScaledBitmap(cursorState.bitmap, width, height, true);
        }
    }

    /**
     * Called by the engine to inject a pointer event. Protocol codes are converted to enum values
     * and handed to the InputInjector set through setEventSink.
     */
    @Keep
    public static boolean injectMotion(byte capabilityCode, byte sourceCode, int deviceId, byte operationCode, int x,
            int y, byte buttonFlag, int pointerId, int pointerCount, float axisX, float axisY, int buttonCode,
            int[] pointerIds, float[] pointerXs, float[] pointerYs) {
        // Input is refused with false unless isRemoteDeskrt holds; a missing injector also
        // returns false.
        if (!isRemoteDeskrt()) {
            return false;
        }
        InputInjector injector = inputInjector;
        if (injector != null) {
            return injector.injectMotionEvent(new PointerEvent(MouseCapability.fromProtocolValue(capabilityCode),
                    MouseSource.fromProtocolValue(sourceCode), deviceId, MouseOperation.fromProtocolValue(operationCode), x, y,
                    buttonFlag, pointerId, pointerCount, axisX, axisY, MouseButton.fromProtocolValue(buttonCode),
                    pointerIds, pointerXs, pointerYs));
        }
        return false;
    }

    /**
     * Same gating as injectMotion: only a remote deskrt session with an injector returns the
     * injector's result.
     */
    @Keep
    public static boolean inject_key_input(byte key, int state, int modifiers, int flags) {
        if (!isRemoteDeskrt()) {
            return false;
        }
        InputInjector injector = inputInjector;
        if (injector != null) {
            return injector.injectKeyEvent(key, state, modifiers, flags);
        }
        return false;
    }

    /**
     * Before injecting, also tells the MouseInputListener about the input, but only when an
     * injector exists.
     */
    @Keep
    public static boolean inject_mouse_input(int x, int y, int buttons, int wheel) {
        if (!isRemoteDeskrt()) {
            return false;
        }
        InputInjector injector = inputInjector;
        if (injector != null) {
            MouseInputListener listener = mouseInputListener;
            if (listener != null) {
                listener.onMouseInput();
            }
            return injector.injectMouseEvent(x, y, buttons, wheel);
        }
        return false;
    }

    /**
     * The text arrives as UTF-8 bytes and is decoded before injection.
     */
    @Keep
    public static boolean inject_string_input(byte[] text) {
        if (!isRemoteDeskrt()) {
            return false;
        }
        InputInjector injector = inputInjector;
        if (injector != null) {
            return injector.injectStringEvent(AddressUtils.decodeUtf8(text));
        }
        return false;
    }

    /**
     * Copy of the discovery items in cid order, taken under autoDiscoverLock.
     */
    public static ArrayList<DiscoveryItem> getDiscoveryItems() {
        synchronized (autoDiscoverLock) {
            return new ArrayList<DiscoveryItem>(autoDiscoverItems.values());
        }
    }

    /**
     * Turns the engine's build timestamp into a Date in the default time zone. Each % 100 and /
     * 100 peels two decimal digits off the right: seconds, minutes, hours, day and month, and what
     * remains is the year. The encoded month counts from 1 while Calendar counts from 0, hence
     * month - 1.
     */
    public static Date getVersionDate() {
        // the timestamp is encoded as the decimal digits yyyyMMddHHmmss
        long timestamp = jniGetVersionTimestamp();
        int second = (int) (timestamp % 100L);
        timestamp /= 100L;
        int minute = (int) (timestamp % 100L);
        timestamp /= 100L;
        int hour = (int) (timestamp % 100L);
        timestamp /= 100L;
        int day = (int) (timestamp % 100L);
        timestamp /= 100L;
        int month = (int) (timestamp % 100L);
        int year = (int) (timestamp / 100L);
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Records whether the main activity is in the foreground and tells the engine. It then
     * re-evaluates auto discovery and online-state monitoring, since both depend on active.
     */
    public static void onMainActivityStateChanged(AppCaptureState state) {
        active = state == AppCaptureState.acst_start || state == AppCaptureState.acst_resume;
        jniOnMainActivityStateChanged(state.getValue());
        enableAutoDiscoveryIfDue();
        updateMonitoring();
    }

	private static RestrictionsHandler restrictionsHandler;

	/**
	 * True from a push until clearOnlineStates stops monitoring; updateMonitoring pushes while it
	 * is false.
	 */
	private static boolean hasOnlineStates = false;

	private static long lastCheckTime = 0L;

	/**
	 * Relay status text from the last onProgramStateChanged; getRelayStatusText reads it.
	 */
	private static String lastMessage = "";
	private static final ListenerSet<Long> eventHandles = new ListenerSet<Long>();
	/**
	 * Incoming sessions by id. onIncomingConnection adds them, removeConnection removes them, and
	 * the permission and scam callbacks look them up. Also reachable as sConnectionInfoMap.
	 */
	private static final Hashtable<Integer, SessionInfo> incomingConnections = new Hashtable<>();

	/**
	 * A clone taken under the cursorState monitor, so callers can read it while callbacks update
	 * the cursor.
	 */
	public static ImageViewState getSettingsSnapshot() {
		synchronized (cursorState) {
			return cursorState.clone();
		}
	}

	public interface FileProgressListener {
		void onProgress();

		void onProgressUpdated();
	}

	public interface ConnectionListener4 {
		void onConnection(int i, long j, String s, String k, String l, byte[] b, long m);

		void onMessage(String i);

        void onConnectionEstablished2(
                int code,
                long rosterId,
                String message,
                String text,
                String localAddr,
                byte[] ownAddr,
                long remoteAddr
        );

        void onRelayMessage(String data);
	}

	/**
	 * Adds session and file-properties callbacks to FragmentLifecycleListener. The empty
	 * onConnectionChanged override replaces the inherited fan-out, so an implementation receives
	 * onSessionEnded and its siblings from notifyConnectionChanged only if it overrides
	 * onConnectionChanged itself. onEnabled forwards to onLocalChanged and onPropertiesSucceeded
	 * to onRemoteChanged; fm_properties_failure and fm_properties_success call those two.
	 */
	public interface ConnectionListener extends FragmentLifecycleListener {
		default void onConnectionChanged(boolean b) {}

		default void onSessionChanged(boolean b) {}

    default void onEnabled(boolean remote) { onLocalChanged(remote); }

    default void onPropertiesSucceeded(boolean remote) { onRemoteChanged(remote); }

        default void onConnectionEstablished(int sessionId, long localCid, String users, String localAlias, String remoteAlias, byte[] image, long lastTxTime) {}

        default void onConnectionMessage(String message) {}

        default void onLocalChanged(boolean isLocal) {}

        default void onRemoteChanged(boolean isLocal) {}

        default void onConnectionClosed(boolean finished) {}

        default void onSessionReset() {}
	}

	public interface FileListListener {
		void onStarted();

        void onFileList();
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

	public interface ActionListener2 {
		void onAction();

		void onConnected();
	}

    private static ConnectionListener connectionListener = null;
	private static KeyboardHintListener connectionListener2 = null;
	private static DisconnectListener authListener = null;
	private static final ListenerSet<ConfigChangeListener> configListeners = new ListenerSet<>();
	private static CodeListener frameListener = null;
	private static OnlineStatesListener onlineStateListener = null;
	private static FileListListener fileListListener = null;
	private static SystemInfoListener systemInfoListener = null;
	private static final ListenerSet<StatusListener> statusListeners = new ListenerSet<>();
	private static final ListenerSet<UpdateListener> updateListeners = new ListenerSet<>();
	private static final ListenerSet<SessionEventListener> sessionEventListeners = new ListenerSet<>();

	private static final TerminalListManager dialog = new TerminalListManager();

	/**
	 * Called by the engine; ignored outside remote deskrt sessions.
	 */
	@Keep public static void release_keys() {
		if (!isRemoteDeskrt()) {
			return;
		}
		ConnectionListener2 mgr = fileListener;
		if (mgr != null)
			mgr.releaseKeys();
	}

	/**
	 * Decodes the entry list and header on the calling thread, then shows the list through the
	 * TerminalListManager from AndroidUtils.postToMainHandler.
	 */
	@Keep
	public static void showTerminalListDialog(final byte[] entries, final int currentIndex, final byte[] header) {
		final ArrayList<String> entryList = new ArrayList<String>(Arrays.asList(AddressUtils.decodeList(AddressUtils.decodeUtf8(entries))));
		AndroidUtils.postToMainHandler (new Runnable() {
			@Override
			public void run() {
				dialog.showTerminalList(entryList, currentIndex, AddressUtils.decodeUtf8(header));
			}
		});
	}

	/**
	 * Sends the cids to watch to the engine and records the push. It runs under onlineLock, either
	 * from scheduleOnlineStatesMonitoring or from the request message.
	 */
	private static void pushOnlineStates() {
		synchronized (onlineLock) {
			lastMonitorTime = SystemClock.uptimeMillis();

			// The ids are snapshotted under onlineLock, and the native call gets a plain array.
			// Speed-dial ids count only while an online-state listener exists, and address book
			// ids only while online-state observers exist.
			final ListenerSet<Long> ids = new ListenerSet<Long>();
			if (onlineStateListener != null) {
				ids.addAll(cidListeners2);
			}
			if (!onlineStateObservers.isEmpty()) {
				ids.addAll(rosterCids);
			}
			final long[] il = new long[ids.size()];
			// copy the collected ids into a plain array for the native side
			int i = 0;
			for (long el : ids) {
				il[i] = el;
				++i;
			}

			// The native call is posted, so it runs on the caller thread after the current
			// message. The array was built under the lock and is not shared.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					jniMonitorOnlineStates(il);
				}
			});
			// Set even when the id list is empty, so updateMonitoring does not push again until
			// something marks the watch set dirty.
			hasOnlineStates = true;
			dirty = false;
		}
	}

	/**
	 * Handles the delayed stop message: an empty id list tells the engine to stop watching. If the
	 * activity became active again during the delay, monitoring stays on and hasOnlineStates keeps
	 * its value.
	 */
	private static void clearOnlineStates() {
		synchronized (onlineLock) {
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

	/**
	 * Called by the engine when an outgoing session ends. For deskrt, file transfer and VPN
	 * sessions, the deferred flag is set so isScheduleEnabled reports it once. Connection state is
	 * then reset and listeners are notified with true.
	 */
	@Keep public static void onDisconnect() {
		ExtendedSessionType sessionType = MainApplication.getInstance().getConnectionType();
		if (sessionType == ExtendedSessionType.deskrt
		|| sessionType == ExtendedSessionType.filetransfer
		|| sessionType == ExtendedSessionType.vpn) {
			JniAdExt.swapDeferredFlag(true);
		}
		notifyConnectionChanged(true);
		// the connection screen ends the outgoing session; without one the app forgets it here
		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				ConnectionListener l = connectionListener;
				if (l != null) l.onConnectionClosed(true);
				else MainApplication.getInstance().clearOutgoingSession(true);
			}
		});
	}
	/**
	 * File-manager and storage-permission helper used by the file-manager posting methods and by
	 * dispatchClientCallbacks.
	 */
	private static final SessionManager cache = new SessionManager();

	/**
	 * Called by the engine for each incoming request. With remote access off it returns false at
	 * once. Otherwise it returns true and decides later in a runnable on the main thread. The
	 * SessionInfo goes into incomingConnections before the accept-or-close choice, so a closed
	 * request keeps its entry until removeConnection runs.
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
				// pending holds for a request from another id, while interactive access is not set
				// to never, no session is running, and the peer is not trusted.
				boolean pending = cid != getOwnCid()
					&& getConfigInt(SettingKey.KEY_INTERACTIVE_ACCESS) != InteractionAllowance.ia_allow_never.getCode()
					&& !app.isSessionRunning()
					&& !app.isPeerTrusted(cid);
				SessionInfo info = new SessionInfo(id, cid, AddressUtils.decodeUtf8(name), alias, sessionKey, classCode, payloadAngle, pending);
				incomingConnections.put(id, info);
				// The request is kept and shown when interactive access is allowed or the app is
				// in the foreground; a notification is added only in the background. Otherwise the
				// engine is told to close it.
				if (isInteractiveAccessAllowed() || active) {
					if (!active) {
						NotificationHelper helper = new NotificationHelper(appContext);
						helper.showIncomingRequestNotification(info);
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

	/**
	 * Turns the engine's per-feature policy codes into a map. Position i holds the policy for
	 * PrivacyFeature code i, so the array needs one value per feature. A length mismatch, an
	 * unknown feature or an unknown policy code is reported through log.explode, and the bad
	 * position is left out of the map.
	 */
	private static Hashtable<PrivacyFeature, FeaturePolicy> buildPermissionMap(
		int[] forcedPermissions) {
		Hashtable<PrivacyFeature, FeaturePolicy> result = new Hashtable<>();
		PrivacyFeature[] all = PrivacyFeature.values();
		// the last value only counts the features
		PrivacyFeature[] features = Arrays.copyOfRange(all, 0, all.length - 1);

		if (forcedPermissions.length != features.length) {
			log.explode("inconsistent permission features");
		}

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

	/**
	 * Builds "<ad.vpn.status> <state text>". An unknown state code counts as an error, and an
	 * unknown error code counts as no error, which leaves the reason empty inside the error text.
	 * local picks the local or the remote wording for the unsupported-tun and preparation-failed
	 * errors.
	 */
	public static String getVpnStatusText(int state, int error, boolean local) {
		app.modes.ConnectionState vpnState = app.modes.ConnectionState.fromValue(state, app.modes.ConnectionState.state_error);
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
				TunnelError vpnError = TunnelError.fromValue(error, TunnelError.error_no_error);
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
		return getStringResource("ad.vpn.status") + " " + text;
	}

	/**
	 * Called by the engine when a permission of the outgoing session changes. Unknown codes and
	 * the pf_feature_count marker are dropped. Otherwise the flags are registered in the session
	 * state and the ClientSettingsObservers are told, both on the caller-thread handler.
	 */
	@Keep public static void onOutgoingPermissionChanged(final int pf, final int bits) {
		final PrivacyFeature feature = PrivacyFeature.fromCode(pf, null);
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

	/**
	 * Called by the engine with the peer's system information. The arrays are decoded on the
	 * calling thread, and the SystemInfo is stored from a posted runnable. Several inputs are
	 * parallel lists. The display names in losList pair by index with screenWidth and
	 * screenHeight, and chipList pairs with the next six lists to form network adapters, so each
	 * group must have equal lengths.
	 */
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
		final String[] thicknessArray = AddressUtils.decodeList(AddressUtils.decodeUtf8(losList));
		final ArrayList<SystemInfo.DisplayInfo> displays = new ArrayList<>();
		for (int i=0; i!=thicknessArray.length; ++i) {
			displays.add(new SystemInfo.DisplayInfo(thicknessArray[i], screenWidth[i], screenHeight[i]));
		}

		final String[] thicknessArray2 = AddressUtils.decodeList(AddressUtils.decodeUtf8(chipList));

		final String[] thicknessArray3 = AddressUtils.decodeList(AddressUtils.decodeUtf8(populationList));

		final String[] thicknessArray4 = AddressUtils.decodeList(AddressUtils.decodeUtf8(keyString));

		final String[] thicknessArray5 = AddressUtils.decodeList(AddressUtils.decodeUtf8(toolList));

		final String[] thicknessArray6 = AddressUtils.decodeList(AddressUtils.decodeUtf8(sceneString));

		final String[] thicknessArray7 = AddressUtils.decodeList(AddressUtils.decodeUtf8(wifiList));

		final String[] thicknessArray8 = AddressUtils.decodeList(AddressUtils.decodeUtf8(chatDivider));

		final ArrayList<SystemInfo.NetworkAdapterInfo> hardware = new ArrayList<>();
		for (int i=0; i!=thicknessArray2.length; ++i) {
			hardware.add(new SystemInfo.NetworkAdapterInfo(thicknessArray2[i],
					thicknessArray3[i], thicknessArray4[i], thicknessArray5[i],
					thicknessArray6[i], thicknessArray7[i], thicknessArray8[i]));
		}

		final String[] weightArray = AddressUtils.decodeList(AddressUtils.decodeUtf8(harvestString));

		final String[] thicknessArray9 = AddressUtils.decodeList(AddressUtils.decodeUtf8(induced));

		final String[] thicknessArray10 = AddressUtils.decodeList(AddressUtils.decodeUtf8(manufacture));

		final String[] thicknessArray11 = AddressUtils.decodeList(AddressUtils.decodeUtf8(threads));

		final String rushArray = AddressUtils.decodeUtf8(dspList);
		final String filePath = AddressUtils.decodeUtf8(version);
		final String trimmedFilePath = AddressUtils.decodeUtf8(model);
		final String extremes = AddressUtils.decodeUtf8(cpuBrand);
		final String diabetes = AddressUtils.decodeUtf8(hostId);
		final String stem = AddressUtils.decodeUtf8(machineName);
		final String thicknessStr = AddressUtils.decodeUtf8(networkName);
		final String descDir = AddressUtils.decodeUtf8(modelName);
		final String directory = AddressUtils.decodeUtf8(freqList);
		// getSessionState() must be non-null when this runs. The SystemInfoListener is told after
		// the state is stored.
		AndroidUtils.postToMainHandler(new Runnable() {
			@Override
			public void run() {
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
		// Acts only without storage access. The connected flag on an incoming session marks that a
		// request was already made, and finding one already flagged ends the method, so a repeated
		// engine call does not prompt twice.
		if (!StoragePermissions.hasStorageAccess(appContext)) {
			for (SessionInfo i : incomingConnections.values()) {
				if (i.connected)
					return;
				i.connected = true;
			}
			// The notification appears only while the app is in the background; the permission
			// request itself is always posted.
			if (!active) {
				NotificationHelper helper = new NotificationHelper(appContext);
				helper.showAllFilesPermissionNotification();
			}
			AndroidUtils.postToMainHandler(new Runnable() {
				@Override
				public void run() {
					cache.requestStoragePermission();
				}
			});
		}
	}

	/**
	 * Called by the engine to hand back frames; forwarded synchronously to the frame listener's
	 * onReleaseFrame.
	 */
	@Keep public static void releaseFrame(int count) {
		CodeListener mgr = frameListener;
		if (mgr != null)
			mgr.onReleaseFrame(count);
	}

	/**
	 * True when interactive access is set to always; otherwise, whether a password is set.
	 */
	public static boolean isInteractiveAccessAllowed() {
		if (InteractiveAccessFactory.fromInt(getConfigInt(SettingKey.KEY_INTERACTIVE_ACCESS)) == InteractionAllowance.ia_allow_always) {
			return true;
		}
		return JniAdExt.hasPwd();
	}

	/**
	 * All three must hold: login enabled, accepting enabled, and either interactive access not set
	 * to never or a password set.
	 */
	public static boolean isRemoteAccessAllowed() {
		return (getConfigBool(SettingKey.KEY_LOGIN_ENABLED)) &&
		(getConfigBool(SettingKey.KEY_FEATURE_ACCEPT)) &&
		(getConfigInt(SettingKey.KEY_INTERACTIVE_ACCESS) != InteractionAllowance.ia_allow_never.getCode() || hasPwd());
	}

	/**
	 * Called by the engine. Unlike startCapture, this runs the listener on the calling thread.
	 */
	@Keep public static void stopCapture() {
		CaptureListener mgr = captureListener;
		if (mgr != null)
			mgr.onStopCapture();
	}

	/**
	 * Runs on the caller thread from MSG_CLOSE_ABOOK. It rechecks under the monitor because a
	 * listener may have been added during the 4 s delay, and it posts the close only once per
	 * open.
	 */
	private static void closeAddressBook() {
		synchronized (abookListeners) {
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

	/**
	 * Outside a forced window, discovery follows the foreground state; inside it, nothing changes
	 * here. Example: with the window ending at 60 000 ms and now at 30 000 ms, there is no call
	 * and discovery stays on.
	 */
	private static void enableAutoDiscoveryIfDue() {
		if (SystemClock.uptimeMillis() > autoDiscoveryAt) {
			jniEnableAutoDiscovery(active);
		}
	}

	/**
	 * Chooses the connectivity watcher by API level; called once from init.
	 */
	private static void applyCaptureMode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			registerNetworkCallback();
		} else {
			registerConnectivityReceiver();
		}
	}

	/**
	 * Tears down one incoming session. It cancels both notifications, removes the session from the
	 * connection list, calls cache.clearPending() and tells the ConfigChangeListeners whether the
	 * session was denied. Only then does it drop the map entry and inform the application, so
	 * listeners can still look the session up through getSession.
	 */
	private static void removeConnection(int id, boolean denied) {
		NotificationHelper helper = new NotificationHelper(appContext);
		helper.cancelIncomingRequestNotification();
		helper.cancelAllFilesNotification();
		connectionList.removeSession(id);
		cache.clearPending();

		synchronized (JniAdExt.configChangeListeners) {
			for (ConfigChangeListener l : configChangeListeners) {
				if (l != null)
					l.onConnectionRemoved(id, denied);
			}
		}
		incomingConnections.remove(id);
		MainApplication.getInstance().onIncomingSessionClosed(id);
	}

	/**
	 * Only a change between no listener and some listener marks the watch set dirty, since that
	 * decides whether speed-dial cids are pushed. Replacing one listener with another keeps the
	 * same ids.
	 */
	public static void setOnlineStateListener(OnlineStatesListener listener) {
		synchronized (onlineLock) {
			boolean changed = (onlineStateListener != null && listener == null) ||
				(onlineStateListener == null && listener != null);
			onlineStateListener = listener;
			if (changed)
				JniAdExt.dirty = true;
		}
		updateMonitoring();
	}

	/**
	 * Called by the engine. It writes the bitmap as PNG to path, or saves it as a user screenshot
	 * when path is empty.
	 */
	@Keep
	public static void saveBitmapARGB8888(byte[] path, int[] rgbData, int w, int h, int internalStride)
		throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(rgbData, 0, internalStride, w, h, Bitmap.Config.ARGB_8888);
		saveBitmap(AddressUtils.decodeUtf8(path), bitmap);
	}

	@Keep
	public static void saveBitmapRGB565(byte[] path, int[] rgbData, int w, int h, int internalStride)
		throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(rgbData, 0, internalStride, w, h, Bitmap.Config.RGB_565);
		saveBitmap(AddressUtils.decodeUtf8(path), bitmap);
	}
	/**
	 * Called by the engine to open the VPN tunnel. Returns the descriptor from AdVpnService, or -1
	 * when the service is not running.
	 */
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
	 * Applies a user event to a message entry and reports it to the engine; an unknown id does
	 * nothing. For an enabled entry, the first show marks it dismissed and a repeated show returns
	 * without a report. Decline removes the entry, and accept removes it only when
	 * uf_close_on_click is set in startTime. A disabled entry is reported unchanged. A removal
	 * suspends the message and refreshes the badge. The report is posted with the entry captured
	 * before removal.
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

		if (wasShown) {
			suspendMotd(id);
			updateEntryNotification(false);
		}

		final ScheduleItem scheduleItem = item;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				jniReportMotdEvent(event.getValue(), scheduleItem.endTime, id,
					AddressUtils.toUtf8Bytes(scheduleItem.title),
					AddressUtils.toUtf8Bytes(scheduleItem.note),
					AddressUtils.toUtf8Bytes(scheduleItem.contact));
			}
		});
	}

	/**
	 * The new listener gets onStarted, posted through AndroidUtils.postToMainHandler with the
	 * captured listener.
	 */
	public static void setStartedListener(final FileListListener listener) {
		JniAdExt.fileListListener = listener;
		if (listener != null) {
			AndroidUtils.postToMainHandler(new Runnable() {
				@Override
				public void run() {
					listener.onStarted();
				}
			});
		}
	}

	/**
	 * Called by the engine. The own id is read on the calling thread, and the session is marked
	 * from a posted runnable. Unknown sessions, and sessions whose key equals the own id, are
	 * skipped.
	 */
	@Keep public static void onScamWarning(final int id) {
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

	/**
	 * VPN state and running counters for the current VPN connection. connectVpn resets it on the
	 * caller thread before connecting, and getVpnState returns it.
	 */
	private static final ConnectionState resultCache = new ConnectionState();
	/**
	 * Adds the reported deltas and posts the totals to the listeners. Example: (100, 50) followed
	 * by (20, 5) gives totals of 120 and 55. The runnable reads the counters when it runs, so the
	 * first notification may already show 120 and 55.
	 */
	@Keep public static void onVpnBytes(long in, long out) {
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

	/**
	 * Stores the two decoded addresses as the name and alias of resultCache, and passes them to
	 * the listeners in that order.
	 */
	@Keep public static void onVpnIp(byte[] ip, byte[] localIp) {
		final String local = AddressUtils.decodeUtf8(ip);
		final String remote = AddressUtils.decodeUtf8(localIp);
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

	/**
	 * Shows a toast only on a change into or out of state_connected, compared with the state
	 * stored by the previous call. It then stores state, error and local and notifies the
	 * listeners on the caller thread. Example: connecting followed by connected shows the started
	 * toast, connected followed by an error shows the stopped toast, and error followed by offline
	 * shows none.
	 */
	@Keep public static void onVpnStatus(final int state, final int error, final boolean local) {
		if (resultCache.stateCode != app.modes.ConnectionState.state_connected.getValue()
				&& state == app.modes.ConnectionState.state_connected.getValue()) {
			AndroidUtils.showShortToast(appContext,
				getStringResource("ad.msg.vpn.started.android"));
		} else if (resultCache.stateCode == app.modes.ConnectionState.state_connected.getValue()
				&& state != app.modes.ConnectionState.state_connected.getValue()) {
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

	/**
	 * Null when the engine has no text for the feature.
	 */
	public static String getLicenseConfigDisallowedString(LicenseFeatureMessage feature) {
		byte[] s = jniGetLicenseConfigDisallowedString(AddressUtils.toUtf8Bytes(feature.getMessageKey()));
		return s != null ? AddressUtils.decodeUtf8(s) : null;
	}

	public static String getLicenseConfigString(LicenseKey key) {
		byte[] s = jniGetLicenseConfigString(AddressUtils.toUtf8Bytes(key.getKey()));
		return s != null ? AddressUtils.decodeUtf8(s) : null;
	}

	public static String getLicenseName() {
		byte[] s = jniGetLicenseName();
		return s != null ? AddressUtils.decodeUtf8(s) : "";
	}

	/**
	 * Login stays enabled when a password exists or interactive access is not set to never;
	 * applyAccessMode and saveConfig call this.
	 */
	public static void updateLoginSetting() {
		boolean acceptEnabled = getConfigInt(SettingKey.KEY_INTERACTIVE_ACCESS) != InteractionAllowance.ia_allow_never.getCode();
		boolean passwordSet = JniAdExt.hasPwd();
		setConfigBool(SettingKey.KEY_LOGIN_ENABLED, passwordSet || acceptEnabled);
	}

	public static String getLogFilePath() {
		byte[] p = jniGetLogFilePath();
		return p != null ? AddressUtils.decodeUtf8(p) : null;
	}

    /**
     * Relay state from the last onProgramStateChanged. getRelayState returns it, and the
     * connectivity watchers compare it with relay_connected before reconnecting.
     */
    private static int relayStatus = RelayState.relay_disconnected.getCode();

    private static ActionListener sessionListener = null;

    public interface SyncableSettings {
        void onAudioChanged(boolean enabled);
        void onAutoUpdate(boolean enabled);
        void onAutoConnect(boolean enabled);
        void onAutoDiscovery(boolean enabled);
        void onAutoRelay(boolean enabled);
        void onAutoLogin(boolean enabled);
        void onAutoMonitor(boolean enabled);
    }

    private static FileTransferListener fileTransferListener = null;
    private static ConfigCallback chatListener2 = null;
    private static BeginListener callbackListener = null;
    private static ChatListener2 chatListener3 = null;
    private static InputStartListener connectionStatusListener = null;
    private static AccountLogoutListener accountLogoutListener = null;
    private static ConnectionListener fileManagerListener = null;
    private static FileProgressListener fileProgressListener = null;
    public interface InputCallback { void onPair(String message, String value); }
    public interface InputStartListener { void onInputStarted(); }
    public interface AccountSsoAuthListener { void onSsoAuthComplete(); void onSsoAuth(); }
    public interface AccountLogoutListener { void onFileProgress(int error, int status, String tokenInfo); void onAccountLogout(int accountId, int type, String message); void onProgress(int status, int maxWidth, String message); }
    public interface ConfigCallback { void onRoster(TouchMode roster); }
    public interface ChatListener2 { void onInfo(int callbackId, String data); }

    // Reconnects when a network becomes available while the relay is not connected.
    @TargetApi(28)
    private static void registerNetworkCallback() {
        ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            log.warn("cannot get connectivity service");
            return;
        }
        // Registered once and never unregistered here. Only onAvailable acts, so losing a network
        // is not reported along this path.
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                ConnectivityManager cmm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                String netInfo = "error";
                if (cmm != null) {
                    try {
                        NetworkCapabilities nc = cmm.getNetworkCapabilities(network);
                        if (nc != null) {
                            // The capability details are only logged; a failure leaves "error" in
                            // the log text.
                            netInfo = "inet=" + nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) + " mobile=" + nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) + " wifi=" + nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) + " eth=" + nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                        }
                    } catch (Throwable e) {
                        log.warn("failed to get connectivity state: " + e.getMessage());
                    }
                }
                log.info("connectivity changed: network available (" + netInfo + ")");
                // As with the receiver used below API 28, a reconnect is scheduled only while the
                // relay is not connected, and the fragment listener is told the network is back.
                if (getRelayState() != RelayState.relay_connected.getCode()) scheduleReconnect();
                FragmentLifecycleListener fl = fragmentLifecycleListener;
                if (fl != null) fl.onConnectivityChanged(true);
            }
            @Override
            public void onLost(Network network) {}
            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {}
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {}
        });
    }

    /**
     * Decides whether online-state monitoring runs, and is called whenever activity, listeners or
     * watched ids change. When the app is not in the foreground, or no listener or observer
     * exists, a stop is scheduled 4 s out. Otherwise a pending stop is cancelled if monitoring
     * already runs, and a throttled push is scheduled when nothing was pushed yet or the watch set
     * is dirty. Example: resuming with an observer, hasOnlineStates true and dirty false, only
     * cancels the stop.
     */
    private static void updateMonitoring() {
        synchronized (onlineLock) {
            if (!active || (onlineStateListener == null && onlineStateObservers.isEmpty())) stopOnlineStatesMonitoring();
            else {
                if (hasOnlineStates) mainHandler.removeMessages(MessageType.MSG_REQUEST_ONLINE_STATES_MONITORING_STOP.getCode());
                if (!hasOnlineStates || dirty) scheduleOnlineStatesMonitoring();
            }
        }
    }

    /**
     * Entries whose isAfterSession() holds, in insertion order, taken under the shared entries
     * monitor.
     */
    public static ArrayList<ScheduleItem> getOnlineEntries2() {
        synchronized (rosterLock) {
            ArrayList<ScheduleItem> result = new ArrayList<>();
            for (ScheduleItem data : entries.values()) if (data.isAfterSession()) result.add(data);
            return result;
        }
    }

    /**
     * Entries whose isBeforeSession() holds, in insertion order, taken under the same monitor.
     */
    public static ArrayList<ScheduleItem> getOfflineEntries() {
        synchronized (rosterLock) {
            ArrayList<ScheduleItem> result = new ArrayList<>();
            for (ScheduleItem data : entries.values()) if (data.isBeforeSession()) result.add(data);
            return result;
        }
    }

    /**
     * Null, or more than 1000 characters, is invalid without asking the engine. Backslashes become
     * slashes and everything from the first slash is cut, so only the part before a path is
     * checked. For example, host\share becomes host/share and is checked as host.
     */
    public static boolean isValidRemoteAddress(String value) {
        if (value == null) return false;
        if (value.length() > 1000) return false;
        value = value.replace("\\", "/");
        int idx = value.indexOf("/");
        if (idx >= 0) value = value.substring(0, idx);
        return jniIsAddressValid(AddressUtils.toUtf8Bytes(value));
    }

    /**
     * An empty path means save as a screenshot; otherwise the PNG is written to path, and the
     * stream is closed after compress returns.
     */
    private static void saveBitmap(String path, Bitmap bitmap) throws IOException {
        if (path.isEmpty()) saveScreenshot(bitmap);
        else {
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        }
    }

    /**
     * Called by the engine. A target side below 1 returns null; otherwise the source is built with
     * stride ints per row and scaled with filtering.
     */
    @Keep
    public static Bitmap scaleBitmapARGB8888(int[] pixels, int srcWidth, int srcHeight, int stride, int dstWidth, int dstHeight) {
        if (dstWidth < 1 || dstHeight < 1) return null;
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, stride, srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
    }

    @Keep
    public static Bitmap scaleBitmapRGB565(int[] pixels, int srcWidth, int srcHeight, int stride, int dstWidth, int dstHeight) {
        if (dstWidth < 1 || dstHeight < 1) return null;
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, stride, srcWidth, srcHeight, Bitmap.Config.RGB_565);
        return Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
    }

    /**
     * The file-manager helpers post through AppUtils.postToMainHandler, not the caller-thread
     * handler.
     */
    public static void refreshFileManager() {
        AppUtils.postToMainHandler(new Runnable() {
            public void run() {
                cache.refresh();
            }
        });
    }

    public static boolean isClipboardSplit() {
        return jniIsClipboardSplit();
    }

    /**
     * Input calls like this one are posted to the caller-thread handler, so they reach the engine
     * in the order they were made.
     */
    public static void scroll(float x, float y) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniOnScroll(x, y);
            }
        });
    }

    public static void setResetListener(InputStartListener listener) {
        connectionStatusListener = listener;
    }

    public static void clearFileManager() {
        AppUtils.postToMainHandler(new Runnable() {
            public void run() {
                cache.clear();
            }
        });
    }

    /**
     * Asks the engine whether an override fixes the setting's value; isSettingLocked,
     * isConfigLocked and isLocked all call this.
     */
    public static boolean isConfigOverridden(SettingKey config) {
        return jniIsConfigOverridden(AddressUtils.toUtf8Bytes(config.getName()));
    }

    public static void sendSas() {
        mainHandler.post(new Runnable() {
            public void run() {
                jniOnSendSas();
            }
        });
    }

    public static void saveTcpTunnelConfig() {
        jniSaveTcpTunnelConfig();
    }

    public static void setProfileEnabled(String profileName, boolean enabled) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniSetProfileEnabled(AddressUtils.toUtf8Bytes(profileName), enabled);
            }
        });
    }

    public static void reloadFileManager() {
        AppUtils.postToMainHandler(new Runnable() {
            public void run() {
                cache.reload();
            }
        });
    }

    public static boolean isFreeLicense() {
        return jniIsFreeLicense();
    }

    public static void setProfilePermission(String profileName, PrivacyFeature feature, boolean enabled) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniSetProfilePermission(AddressUtils.toUtf8Bytes(profileName), feature.getCode(), enabled);
            }
        });
    }

    public static void fileManagerLoad() {
        AppUtils.postToMainHandler(new Runnable() {
            public void run() {
                cache.load();
            }
        });
    }

    public static String getOwnAddress() {
        return AddressUtils.decodeUtf8(jniGetOwnAddr());
    }

    public static boolean isReady() {
        return initialized;
    }

    public static void startPanZoomGesture(float count, float min_val, float max_val) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniOnStartPanZoom(count, min_val, max_val);
            }
        });
    }

    public static void seekPlayback(double val) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniSeekPlayback(val);
            }
        });
    }

    /**
     * When getPasswordStrength reports no strength, an empty string is sent instead of the given
     * value. Both branches set the password for the named profile.
     */
    public static void setProfilePassword(String profileName, String passwd) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (getPasswordStrength(passwd) > 0) jniSetProfilePwd(AddressUtils.toUtf8Bytes(profileName), AddressUtils.toUtf8Bytes(passwd));
                else jniSetProfilePwd(AddressUtils.toUtf8Bytes(profileName), AddressUtils.toUtf8Bytes(""));
            }
        });
    }

    public static void closeIncomingConnection(int id) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniCloseIncomingConnection(id);
            }
        });
    }

    public static String getOwnAlias() {
        return AddressUtils.decodeUtf8(jniGetOwnAlias());
    }

    public static void startScroll(float count, float min_val) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniOnStartScroll(count, min_val);
            }
        });
    }

    public static void selectMonitor(int idx) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniSelectMonitor(idx);
            }
        });
    }

    public static void setChatListener(ChatListener2 listener) {
        chatListener3 = listener;
    }

    public static void closePanel() {
        mainHandler.post(new Runnable() {
            public void run() {
                jniClosePanel();
            }
        });
    }

    public static boolean isIpAddress(String text) {
        return jniIsIpAddress(AddressUtils.toUtf8Bytes(text));
    }

    public static void startSessionRecording() {
        mainHandler.post(new Runnable() {
            public void run() {
                jniOnStartSessionRecording();
            }
        });
    }

    public static void selectPermissionProfile(int rosterId, String profileName) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniSelectPermissionProfile(rosterId, AddressUtils.toUtf8Bytes(profileName));
            }
        });
    }

    public static void fileManagerOpen() {
        AppUtils.postToMainHandler(new Runnable() {
            public void run() {
                cache.open();
            }
        });
    }

    public static PermissionProfile[] getPermissionProfiles() {
        return jniGetPermissionProfiles();
    }

    public static boolean isMotionInputSupported() {
        return jniIsMotionInputSupported();
    }

    public static void stopSessionRecording() {
        mainHandler.post(new Runnable() {
            public void run() {
                jniOnStopSessionRecording();
            }
        });
    }

    public static void selectRoster(long itemId) {
        jniSelectRosterId(itemId);
    }

    public static void setPasswordListener(InputCallback listener) {
        pairListener = listener;
    }

    public static void cancelConflictDialog(int callbackId) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniFileManagerConflictDialogCancel(callbackId);
            }
        });
    }

    public static boolean getPrivacyMode() {
        return jniGetPrivacyMode();
    }

    public static boolean isPrivacySupported() {
        return jniIsPrivacySupported();
    }

    public static void onStringInput(String value) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniOnStringInput(AddressUtils.toUtf8Bytes(value));
            }
        });
    }

    public static void setSessionConfigBool(SessionSetting base, boolean flag) {
        jniSetSessionConfigBool(base.getValue(), flag);
    }

    public static void resolveConflictDialog(int callbackId, int num, ClipboardSetting sel, boolean willSaveAnswer) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniFileManagerConflictDialogResolve(callbackId, num, sel.getCode(), willSaveAnswer);
            }
        });
    }

    public static boolean getPrivacyStatus() {
        return jniGetPrivacyStatus();
    }

    public static boolean isProfileUsingPassword(String profileName) {
        return jniIsProfileUsingPwd(AddressUtils.toUtf8Bytes(profileName));
    }

    public static void onStringInputFallback(String text, int start, int end) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniOnStringInputFallback(AddressUtils.toUtf8Bytes(text), start, end);
            }
        });
    }

    public static void sendBackendFileOffer(int callbackId, String filePath) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniSendBackendFileOffer(callbackId, AddressUtils.toUtf8Bytes(filePath));
            }
        });
    }

    public static void setSessionConfigInt(SessionSetting base, int val) {
        jniSetSessionConfigInt(base.getValue(), val);
    }

    public static void connect(String aliasOrId) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniConnect(AddressUtils.toUtf8Bytes(aliasOrId));
            }
        });
    }

    public static int getRelayState() {
        return relayStatus;
    }

    public static boolean isRemoteRestartSupported() {
        return jniIsRemoteRestartSupported();
    }

    /**
     * Runs the clipboard listener on the calling thread, with the same 100 ms echo window;
     * appContext must be set.
     */
    public static void onClipboardChanged() {
        clipboardListener.onPrimaryClipChanged();
    }

    public static void setSessionConfigString(SessionSetting base, String val) {
        jniSetSessionConfigString(base.getValue(), AddressUtils.toUtf8Bytes(val));
    }

    /**
     * The counters and state are reset on the caller thread just before connecting, so onVpnStatus
     * compares against a fresh state.
     */
    public static void connectVpn(String aliasOrId) {
        mainHandler.post(new Runnable() {
            public void run() {
                resultCache.reset();
                jniConnectVpn(AddressUtils.toUtf8Bytes(aliasOrId));
            }
        });
    }

    public static String getLastMessage() {
        return lastMessage;
    }

    public static boolean isRequestElevationSupported() {
        return jniIsRequestElevationSupported();
    }

    public static IdPartition notifyTcpTunnelDeleted(boolean deleted, int id) {
        return new IdPartition(jniOnTcpTunnelDeleted(deleted, id));
    }

    public static void sendFileOffer(String filePath) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniSendFileOffer(AddressUtils.toUtf8Bytes(filePath));
            }
        });
    }

    public static void setStateListener(DisconnectListener listener) {
        authListener = listener;
    }

    public static void createFolder(boolean needsRestart, String itemPath) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniFileManagerCreateFolder(needsRestart, AddressUtils.toUtf8Bytes(itemPath));
            }
        });
    }

    public static boolean isElevationWithCredentialsSupported() {
        return jniIsRequestElevationWithCredentialsSupported();
    }

    public static void setTelemetryConsent(boolean consentToSend) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniSetTelemetryConsent(consentToSend);
            }
        });
    }

    public static void cancelDeleteConfirmDialog(int callbackId) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniFileManagerDeleteConfirmDialogCancel(callbackId);
            }
        });
    }

    public static long getRemoteCaps() {
        return jniGetRemoteCaps();
    }

    public static boolean isSasSupported() {
        return jniIsSasSupported();
    }

    /**
     * toScrollAmount turns ±1 into ±300 before the call is posted.
     */
    public static void onVScroll(float x, float y, int d) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniOnVScroll(x, y, toScrollAmount(d));
            }
        });
    }

    public static void setPanelListener(AbookStateListener listener) {
        abookStateListener = listener;
    }

    public static void setConfigListener(ConfigCallback listener) {
        chatListener2 = listener;
    }

    public static void resolveDeleteConfirmDialog(int callbackId, DataSanitizeMode mode, boolean willSaveAnswer) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniFileManagerDeleteConfirmDialogResolve(callbackId, mode.getCode(), willSaveAnswer);
            }
        });
    }

    public static int getRemoteOsType() {
        return jniGetRemoteOsType();
    }

    public static boolean isSessionRecordingActive() {
        return jniIsSessionRecordingActive();
    }

    public static void onVpnPrepareResult(int version, boolean result) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniOnVpnPrepareResult(version, result);
            }
        });
    }

    public static void setMessageListener(AccountLogoutListener listener) {
        accountLogoutListener = listener;
    }

    public static void setCallbackListener(BeginListener listener) {
        callbackListener = listener;
    }

    public static void deleteFiles(boolean recycle, List<String> list) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniFileManagerDeleteFiles(recycle, AddressUtils.toUtf8Bytes(AddressUtils.encodeList(list)));
            }
        });
    }

    public static boolean isSystemInfoPermitted() {
        return jniIsSystemInfoPermitted();
    }

    // a playback starts from the same cleared per-session state as a new connection
    private static void preparePlayback(String filePath) {
        connectionState.reset();
        imageViewState.reset();
        log.info("starting playback of " + filePath);
    }

    /**
     * The reset and the start run in one posted runnable, so no other posted engine call falls
     * between them.
     */
    public static void playback(String filePath) {
        mainHandler.post(new Runnable() {
            public void run() {
                preparePlayback(filePath);
                jniPlayback(AddressUtils.toUtf8Bytes(filePath));
            }
        });
    }

    public static void setReadyListener(AccountSsoAuthListener listener) {
        readyListener = listener;
    }

    public static void setViewportListener(RectListener listener) {
        rectListener = listener;
    }

    public static void deletePermissionProfile(String rosterId) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniDeletePermissionProfile(AddressUtils.toUtf8Bytes(rosterId));
            }
        });
    }

    public static boolean isTcpTunnelingSupported() {
        return jniIsTcpTunnelingSupported();
    }

    public static void queryAlias(String aliasOrId) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniQueryAlias(AddressUtils.toUtf8Bytes(aliasOrId));
            }
        });
    }

    public static void setTransferListener(TransferListener listener) {
        fileTransferListener = listener;
    }

    public static void openFileManagerFolder(String path) {
        AppUtils.postToMainHandler(new Runnable() {
            public void run() {
                cache.openFolder(path);
            }
        });
    }

    public static void deleteRoster(long rosterId) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniDeleteRoster(rosterId);
            }
        });
    }

    public static String isValidPermissionProfileName(String profileName) {
        return AddressUtils.decodeUtf8(jniIsValidPermissionProfileName(AddressUtils.toUtf8Bytes(profileName)));
    }

    /**
     * The copy is performed on the main thread. The timestamp and the toast are updated only when
     * setting the clipboard succeeded. The timestamp uses AppUtils.getTimeMs(), the clock the clipboard listener compares against.
     */
    private static void showClipboardNotification(String text) {
        AppUtils.runOnMainThread(new Runnable() {
            public void run() {
                if (AppUtils.setClipboardText(appContext, "Example remote", text, log)) {
                    clipboardTimestamp = AppUtils.getTimeMs();
                    AppUtils.showShortToast(appContext, getStringResource("ad.status.tooltip.clipboard_text.android"));
                }
            }
        });
    }

    public static void refreshFileManagerView() {
        AppUtils.postToMainHandler(new Runnable() {
            public void run() {
                cache.refreshView();
            }
        });
    }

    public static void deleteRosterItem(long rosterId, long itemId) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniDeleteRosterItem(rosterId, itemId);
            }
        });
    }

    public static String[] getRosterTags() {
        return AddressUtils.decodeList(AddressUtils.decodeUtf8(jniGetRosterTags()));
    }

    public static boolean isVpnSupported() {
        return jniIsVpnSupported();
    }

    public static void refreshLicense() {
        mainHandler.post(new Runnable() {
            public void run() {
                jniRefreshLicense();
            }
        });
    }

    /**
     * Written at once on the calling thread, not posted, like the other config setters.
     */
    public static void setConfigBool(SettingKey key, boolean val) {
        jniSetConfigBool(AddressUtils.toUtf8Bytes(key.getName()), val, key.getValueType().getValue());
    }

    public static void resetFileManager() {
        AppUtils.postToMainHandler(new Runnable() {
            public void run() {
                cache.reset();
            }
        });
    }

    public static void deleteRosterItemTag(long rosterId, String tag) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniDeleteRosterItemTag(rosterId, AddressUtils.toUtf8Bytes(tag));
            }
        });
    }

    public static Roster[] getRosters() {
        return jniGetRosters();
    }

    public static void registerAlias(String alias) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniRegisterAlias(AddressUtils.toUtf8Bytes(alias));
            }
        });
    }

    public static void setConfigInt(SettingKey key, int val) {
        jniSetConfigInt(AddressUtils.toUtf8Bytes(key.getName()), val, key.getValueType().getValue());
    }

    public static void broadcastFeatureState(boolean newState) {
        mainHandler.post(new Runnable() {
            public void run() {
                synchronized (featureListenerList) {
                    for (FeatureListener listener : featureListenerList) {
                        if (listener != null) listener.onAudioChanged(newState);
                    }
                }
            }
        });
    }

    public static void addRoster(String name) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniAddRoster(AddressUtils.toUtf8Bytes(name));
            }
        });
    }

    public static long getSelectedRosterId() {
        return jniGetSelectedRosterId();
    }

    public static void loadTcpTunnelConfig(long id, String address) {
        jniLoadTcpTunnelConfig(id, AddressUtils.toUtf8Bytes(address));
    }

    public static void registerLicense(String licenseJson) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniRegisterLicense(AddressUtils.toUtf8Bytes(licenseJson));
            }
        });
    }

    /**
     * Writes i_true or i_false as an int; isConfigEnabled reads anything but i_false back as
     * enabled.
     */
    public static void setConfigFlag(SettingKey key, boolean flag) {
        setConfigInt(key, (flag ? BinaryFlag.i_true : BinaryFlag.i_false).getValue());
    }

    public static void startPanZoomCorrection(long rosterId) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniStartPanZoomCorrection(rosterId);
            }
        });
    }

    public static void addRosterItem(long rosterId, String name, String address, String tags) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniAddRosterItem(rosterId, AddressUtils.toUtf8Bytes(name), AddressUtils.toUtf8Bytes(address), AddressUtils.toUtf8Bytes(tags));
            }
        });
    }

    public static boolean isAddressBookAllowed() {
        return jniDoesLicenseAllowAddressBook();
    }

    public static RosterItem getSelectedRosterItem() {
        return selectedRosterItem;
    }

    public static byte[] makeTwoFactorKey() {
        return jniMake2faKey();
    }

    public static void setConfigIpString(SettingKey key, String addr) {
        jniSetConfigIpString(AddressUtils.toUtf8Bytes(key.getName()), AddressUtils.toUtf8Bytes(addr), key.getValueType().getValue());
    }

    public static void startVpn() {
        mainHandler.post(new Runnable() {
            public void run() {
                jniStartVpn();
            }
        });
    }

    public static RosterType getSelectedRosterType() {
        return RosterType.fromValue(jniGetSelectedRosterType(), RosterType.rt_unknown);
    }

    public static String[] makeTwoFactorShiftedOtps(byte[] testKey, long time) {
        return AddressUtils.decodeList(AddressUtils.decodeUtf8(jniMake2faShiftedOtps(testKey, time)));
    }

    public static void stopPanZoomCorrection(boolean cancelled) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniStopPanZoomCorrection(cancelled);
            }
        });
    }

    public static IdPartition encodeTcpTunnelConfigStatus() {
        return new IdPartition(jniEncodeTcpTunnelConfigStatus());
    }


  private static Context context = null;
  /**
   * Same Handler as nativeHandler and mainHandler; init assigns it.
   */
  private static Handler handler;
  private static long lastInputTime = 0L;
  private static long autoDiscoveryTimestamp = 0L;
  private static boolean foregroundUpdateStarted = false;
  private static boolean foregroundAppResumed = false;
  private static long lastMonitorTimestamp = 0L;
  private static boolean relayActive = false;

  private static String currentClientName = "";
  private static CallListener callListener = null;
  private static ConfigChangedListener configChangedListener = null;
  private static final ListenerSet<ClientSettingsObserver> mClientsObservers
    = new ListenerSet<ClientSettingsObserver>();
  private static final ListenerSet<FragmentLifecycleListener> mClientFragmentObservers
    = new ListenerSet<FragmentLifecycleListener>();
  private static final ListenerSet<ConnectionListener3> mConnectionObservers
    = new ListenerSet<ConnectionListener3>();
  private static ConfigCallback configCallback = null;
  private static final ListenerSet<SessionListener> sessionListenerList = new ListenerSet<SessionListener>();
  private static final ListenerSet<IncomingSessionListener> incomingSessionListenerList = new ListenerSet<IncomingSessionListener>();
  private static final ListenerSet<ConfigChangeListener> configChangeListenerList = new ListenerSet<ConfigChangeListener>();
  private static FileListener serviceNotificationListener = null;
  private static OnlineStatusChangeObserver onlineStatusChangeObserver = null;
  private static InputLockStatusChangeObserver inputLockStatusChangeObserver = null;
  private static RosterChangeListener rosterListChangedObserver = null;
  private static AutoDiscoverListener autoDiscoverListener = null;
  private static ChatListener chatListener = null;
  private static final ListenerSet<FileListener2> connectionStateListeners = new ListenerSet<FileListener2>();
  private static final ListenerSet<CloseListener> quicksupportStatusListeners = new ListenerSet<CloseListener>();
  private static ActionListener2 backendFileOperationsReadyListener = null;
  private static final ListenerSet<CloseListener2> fileManagerListenerSet = new ListenerSet<CloseListener2>();
  private static FileErrorListener fileErrorListener = null;

  private static final TerminalListManager sManager = new TerminalListManager();
  private static final SessionManager sSessionManager = new SessionManager();

  private static final ListenerSet<Long> onlineSnapshotConsumers = new ListenerSet<Long>();

  /**
   * Keyed by session id and read on the main thread by the permission callbacks. A session with no
   * entry is treated as unknown. The same map onIncomingConnection fills.
   */
  private static final Hashtable<Integer, SessionInfo> sConnectionInfoMap = incomingConnections;

  private static boolean isPrimaryInstance = true;

  public static boolean getSessionConfigBool(SessionSetting id) {
    return jniGetSessionConfigBool(id.getValue());
  }

  public static void setConfigString(SettingKey key, String value) {
    jniSetConfigString(AddressUtils.toUtf8Bytes(key.getName()), AddressUtils.toUtf8Bytes(value), key.getType().getValue());
  }

  public static void stopVpn() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniStopVpn();
      }
    });
  }

  public interface SessionInfoListener {
    void onSessionInfo(SessionInfo connectionInfo);
  }

  public static int getSessionConfigInt(SessionSetting id) {
    return jniGetSessionConfigInt(id.getValue());
  }

  public static void createPermissionProfile(final String profileId) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniNewPermissionProfile(AddressUtils.toUtf8Bytes(profileId));
      }
    });
  }

  public static void setCryptedConfigString(SettingKey key, String value) {
    jniSetConfigStringCrypted(AddressUtils.toUtf8Bytes(key.getName()), AddressUtils.toUtf8Bytes(value), key.getType().getValue());
  }

  // Maps a scroll direction of +1/-1 to a full scroll step, other values pass through
  private static int toScrollAmount(int direction) {
    // Example: 1 gives 300, -1 gives -300, and 5 or 0 pass through unchanged.
    if(direction==1) {
      direction = 300;
    }
    else if(direction==-1) {
      direction = -300;
    }
    return direction;
  }

  public static byte[] get2faKey() {
    return jniGet2faKey();
  }

  public static String getSessionConfigString(SessionSetting id) {
    return AddressUtils.decodeUtf8(jniGetSessionConfigString(id.getValue()));
  }

  public static void notifyReadyForFileOperations() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniNotifyReadyForBackendFileOperations();
      }
    });
  }

  public interface AutoDiscoverListener { void onEvent(); void onAutoDiscoverChanged(); }

  public static void setCurrentProfilePermission(final int permissionId, final PrivacyFeature key, final boolean v) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniSetCurrentProfilePermission(permissionId, key.getCode(), v);
      }
    });
  }

  /**
   * Called directly, not posted; dispatchMotdEvent uses it after removing an entry.
   */
  public static void suspendMotd(int id) {
    jniSuspendMotdMessage(id);
  }

  public static void abortAnynetOAuth() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniAnynetAccountAbortOAuth();
      }
    });
  }

  public static PermissionProfile findSessionPermissionProfile(final int sessionId, final String profileId) {
    return jniGetSessionPermissionProfile(sessionId, AddressUtils.toUtf8Bytes(profileId));
  }

  public static void acceptFiles() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniOnAcceptFiles();
      }
    });
  }

  /**
   * Registration runs through AppUtils.runOnMainThread.
   */
  public static void dispatchClientCallbacks(final ClientCallbacks mCallbacks) {
    AppUtils.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        cache.add(mCallbacks);
      }
    });
  }

  public static void transferFiles(final boolean dir, final List<String> info) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniFileManagerTransferFiles(dir, AddressUtils.toUtf8Bytes(AddressUtils.encodeList(info)));
      }
    });
  }

  public static void abortFilePropertiesRequest(final boolean conn) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniFileManagerAbortRequestForFileProperties(conn);
      }
    });
  }

  public static AnynetAccountInfo getAnynetAccountInfo() {
    return jniAnynetAccountGetAccountInfo();
  }

  public static String getAdLanguage() {
    return AddressUtils.decodeUtf8(jniGetAdLanguage());
  }

  public static int getSetupListenPort() {
    return jniGetSetupListenPort();
  }

  public static void acceptSession(final int sessionId) {
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        jniOnAcceptSession(sessionId);
      }
    });
  }

  public static void setReadyListener(AutoDiscoverListener listener) {
    autoDiscoverListener = listener;
  }

  /**
   * Called by the engine when the roster list changes. Each address-book listener gets
   * onAbookOpen, onRostersChanged and onRosterChanged on the caller thread.
   */
  @Keep
  public static void abook_on_roster_list_client_update() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        synchronized(abookListeners) {
          for(JniEventListener h : abookListeners) {
            if(h!=null) {
              h.onAbookOpen();
              h.onRostersChanged();
              h.onRosterChanged();
            }
          }
        }
      }
    });
  }

  /**
   * On a tag list update, listeners get onAbookClose only.
   */
  @Keep
  public static void abook_on_roster_tag_list_client_update() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        synchronized(abookListeners) {
          for(JniEventListener h : abookListeners) {
            if(h!=null) {
              h.onAbookClose();
            }
          }
        }
      }
    });
  }

  /**
   * On an item list update, listeners get onAbookSync, onRosterChanged and onRosterItemChanged.
   */
  @Keep
  public static void abook_on_roster_item_list_client_update() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        synchronized(abookListeners) {
          for(JniEventListener h : abookListeners) {
            if(h!=null) {
              h.onAbookSync();
              h.onRosterChanged();
              h.onRosterItemChanged();
            }
          }
        }
      }
    });
  }

  /**
   * The id of a newly added roster goes to onAbookCid.
   */
  @Keep
  public static void abook_on_roster_added(final long cid) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        synchronized(abookListeners) {
          for(JniEventListener h : abookListeners) {
            if (h!=null) {
              h.onAbookCid(cid);
            }
          }
        }
      }
    });
  }

  /**
   * A roster selection gives onAbookReload and then onRosterChanged.
   */
  @Keep
  public static void abook_on_roster_selected() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        synchronized(abookListeners) {
          for(JniEventListener h : abookListeners) {
            if(h!=null) {
              h.onAbookReload();
              h.onRosterChanged();
            }
          }
        }
      }
    });
  }

  /**
   * The id is not used. The toast is shown on the main thread and needs appContext to be set.
   */
  @Keep
  public static void abook_show_message(int id, final byte[] msg) {
    AppUtils.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        AppUtils.showShortToast(appContext, AddressUtils.decodeUtf8(msg));
      }
    });
  }

  /**
   * The received array is passed as is to every listener, so listeners must not change it.
   */
  @Keep
  public static void abookOnAddedAddressList(final long[] cids) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        synchronized(abookListeners) {
          for(JniEventListener h : abookListeners) {
            if(h!=null) {
              h.onAbookCids(cids);
            }
          }
        }
      }
    });
  }

  /**
   * BitmapFactory returns null instead of throwing for undecodable data, so callers check for null
   * as well.
   */
  @Keep
  public static Bitmap decodeBitmap(byte[] data) throws IOException {
    return BitmapFactory.decodeByteArray(data, 0, data.length);
  }

  public static void acceptBackendFiles(final int sessionId) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniAcceptBackendFiles(sessionId);
      }
    });
  }

  public interface ClientCallbacks {
    void onKeepAlive();
    void onMessage();
    void onOpen();
    void onClientAdded(int tag, int type, long cid, String name, long group, String disp);
    void onClientConnected();
    void onClientDisconnected();
    void onClientUpdated();
    void onClientNameChanged(String n);
    void onStarted();
    void onSessionDetails(int id, int type, long tag, String name, long cid, String group, long alias, long userDefinedName, String minAllowed);
    void onStopped();
    void onClientListReady();
    void onPermissionDenied(int tag, int type, int dialogId, String name);
        void onClientRemoved();
  }

  public static String getRememberedAnynetUser() {
    return AddressUtils.decodeUtf8(jniAnynetAccountGetRememberedUser());
  }

  public static void setSpeedDialFavorite(long id, boolean favorite) {
    jniSetFavoriteSpeedDialItem(id, favorite);
  }

  /**
   * Target of MSG_RECONNECT_SERVICE; runs on the caller thread.
   */
  static void reconnectService() {
    jniReconnectService();
  }

  public static void loginAnynetAccount(final boolean q, final String token, final String code, final String w, final String mac) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniAnynetAccountLogin(q, AddressUtils.toUtf8Bytes(token), AddressUtils.toUtf8Bytes(code), AddressUtils.toUtf8Bytes(w), AddressUtils.toUtf8Bytes(mac));
      }
    });
  }

  public static boolean getConfigBool(SettingKey key) {
    return jniGetConfigBool(AddressUtils.toUtf8Bytes(key.getName()), key.getType().getValue());
  }

  /**
   * Posted so the engine sees clipboard text in order with other input; the text is sent as UTF-16
   * bytes.
   */
  public static void onClipboardTextChanged(final String val) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniOnClipboardTextChanged(AddressUtils.toUtf16Bytes(val));
      }
    });
  }

  public static void setSpeedDialListener(FileTransferListener listener) {
    fileTransferListener = listener;
  }

  /**
   * Called by the engine once permission profiles for an incoming session are known. An unknown
   * session is closed. Otherwise the profile, the names of the offered profiles and the feature
   * policies replace the session's previous values. A trusted session switches to the
   * "_scam_protection" profile when it is offered. SessionListeners get onPermissionsInitialized,
   * and the application is told the session changed.
   */
  @Keep
  public static void cmdInitPermissionProfiles(final int sessionId, final byte[] profiles, final PermissionProfile profile, final int[] permissions) {
    AppUtils.postToMainHandler(new Runnable() {
      @Override
      public void run() {
        SessionInfo sessionInfo = sConnectionInfoMap.get(sessionId);
        if(sessionInfo==null) {
          jniCloseIncomingConnection(sessionId);
          return;
        }
        String[] profileArray = AddressUtils.decodeList(AddressUtils.decodeUtf8(profiles));
        Hashtable permissionValues = buildPermissionMap(permissions);

        sessionInfo.permissionProfile = profile;

        sessionInfo.messages.clear();
        Collections.addAll(sessionInfo.messages, profileArray);

        sessionInfo.permissionValues.clear();
        sessionInfo.permissionValues.putAll(permissionValues);

        if(sessionInfo.trusted) {
          for(String s : profileArray) {
            if(s.equals("_scam_protection")) {
              // selectPermissionProfile posts the engine call, so it runs after this runnable
              // finishes.
              selectPermissionProfile(sessionId, s);
              break;
            }
          }
        }

        synchronized(sessionListenerList) {
          for(SessionListener l : sessionListenerList) {
            if(l!=null) {
              l.onPermissionsInitialized(sessionId);
            }
          }
        }
        MainApplication.getInstance().onIncomingSessionUpdated(sessionId, true);
      }
    });
  }

  /**
   * Like cmdInitPermissionProfiles, but for later changes: an unknown session is ignored instead
   * of closed, and the profile name list is kept.
   */
  @Keep
  public static void cmdPermissionsUpdated(final int sessionId, final PermissionProfile profile, final int[] permissions) {
    AppUtils.postToMainHandler(new Runnable() {
      @Override
      public void run() {
        SessionInfo sessionInfo = sConnectionInfoMap.get(sessionId);
        if(sessionInfo!=null) {
          Hashtable permissionValues = buildPermissionMap(permissions);

          sessionInfo.permissionProfile = profile;

          sessionInfo.permissionValues.clear();
          sessionInfo.permissionValues.putAll(permissionValues);

          synchronized(sessionListenerList) {
            for(SessionListener l : sessionListenerList) {
              if(l!=null) {
                l.onPermissionsUpdated(sessionId);
              }
            }
          }
          MainApplication.getInstance().onIncomingSessionUpdated(sessionId, true);
        }
      }
    });
  }

  public static void logoutAnynetAccount() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniAnynetAccountLogout();
      }
    });
  }

  public static int getConfigInt(SettingKey key) {
    return jniGetConfigInt(AddressUtils.toUtf8Bytes(key.getName()), key.getType().getValue());
  }

  public static boolean getTelemetryConsent() {
    return jniGetTelemetryConsent();
  }

  public static void endPanZoom() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniOnEndPanZoom();
      }
    });
  }

  public static void removeFileProgressItem(final int dialogId) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniFileManagerRemoveProgressItem(dialogId);
      }
    });
  }

  public static void setFileErrorListener(FileErrorListener listener) {
    fileErrorListener = listener;
  }

  public interface FileErrorListener { void onFileError(int id); }

  public interface FileTransferListener {
    void onFileOffer2(long item);
    void onFileProgress2(int sessionId);
        void onFileOffer(long size);
        void onFileProgress(int progress);
  }

  public static void loginAnynetWithOtp(final String passwd) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniAnynetAccountOtpLogin(AddressUtils.toUtf8Bytes(passwd));
      }
    });
  }

  /**
   * Any value other than i_false counts as enabled.
   */
  public static boolean isConfigEnabled(SettingKey key) {
    return getConfigInt(key) != BinaryFlag.i_false.getValue();
  }

  public static String getUserDataDir() {
    return AddressUtils.decodeUtf8(jniGetUserDataPath());
  }

  public static void endScroll() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniOnEndScroll();
      }
    });
  }

  public static void setFileProgressListener(FileProgressListener listener) {
    fileProgressListener = listener;
  }

  public static void updateRoster(final long cid, final String org) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniUpdateRoster(cid, AddressUtils.toUtf8Bytes(org));
      }
    });
  }

  public static void requestAnynetSsoInfo(final String u) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniAnynetAccountRequestSsoAuthInfo(AddressUtils.toUtf8Bytes(u));
      }
    });
  }

  /**
   * The file user.png inside the engine's user data directory.
   */
  public static String getUserPngPath() {
    return getUserDataDir() + File.separator + "user.png";
  }

  /**
   * Reaches FileBrowserListener.onFileOperationFinished through onAutoUpdate.
   */
  public static void notifyFileListUpdated(final boolean hasFiles) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        synchronized(featureListenerList) {
          for(FeatureListener l : featureListenerList) {
            if(l!=null) {
              l.onAutoUpdate(hasFiles);
            }
          }
        }
      }
    });
  }

  public static void removeSpeedDialItem(long id) {
    jniRemoveSpeedDialItem(id);
  }

  public static void setFileOpListener(ActionListener2 listener) {
    backendFileOperationsReadyListener = listener;
  }

  public static void updateRosterItem(final long cid, final long y, final RosterItem item) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniUpdateRosterItem(cid, y, item.mCid, AddressUtils.toUtf8Bytes(item.mHostname), AddressUtils.toUtf8Bytes(item.mAlias),
            AddressUtils.toUtf8Bytes(item.mUserDefinedName), AddressUtils.toUtf8Bytes(item.nickname));
      }
    });
  }

  /**
   * Called by the engine for one new file-manager entry. The entry is added to the transfer state,
   * and FeatureListeners get onAutoDiscovery, which FileBrowserListener maps to
   * onDirectoryCreated. Nothing happens without a transfer state.
   */
  @Keep
  public static void fm_add_file(final boolean remote, final byte[] fileName, final byte[] displayName, final byte[] parentPath, final int validFlags, final int attributes, final long size, final byte[] owner, final long timeStamp) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        FileManagerViewModel fmViewModel = MainApplication.getInstance().getTransferState();
        if(fmViewModel==null) {
          return;
        }
        FileEntry info = new FileEntry(remote,
            AddressUtils.decodeUtf8(fileName), AddressUtils.decodeUtf8(displayName), AddressUtils.decodeUtf8(parentPath),
            validFlags, attributes, size, AddressUtils.decodeUtf8(owner), timeStamp);

        fmViewModel.addItem(info);
        synchronized(featureListenerList) {
          for(FeatureListener l : featureListenerList) {
            if(l!=null) {
              l.onAutoDiscovery(remote);
            }
          }
        }
      }
    });
  }

  /**
   * A failed listing sets the path, empties that side and stores the error code. Listeners get
   * onAutoMonitor, which is FileBrowserListener's onDirectoryChanged.
   */
  @Keep
  public static void fm_new_list_failure(final boolean remote, final byte[] parentPath, final int valid) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        FileManagerViewModel fmViewModel = MainApplication.getInstance().getTransferState();
        if(fmViewModel==null) {
          return;
        }
        fmViewModel.setPath(remote, AddressUtils.decodeUtf8(parentPath));
        fmViewModel.clearItems(remote);
        fmViewModel.setErrorCode(remote, valid);
        synchronized(featureListenerList) {
          for(FeatureListener l : featureListenerList) {
            if(l!=null) {
              l.onAutoMonitor(remote);
            }
          }
        }
      }
    });
  }

  /**
   * A successful listing. The name, display name and owner lists and the int and long arrays are
   * parallel and indexed by the name list, so each must be at least as long. That side is replaced
   * with the new items, and listeners get onAutoRelay, which is FileBrowserListener's
   * onDirectoryListed.
   */
  @Keep
  public static void fm_new_list_success(final boolean remote, final byte[] parentPath, final int errorCode, final byte[] fileNames, final byte[] displayNames, final int[] validFlags, final int[] attributes, final long[] sizes, final byte[] owners, final long[] timeStamps) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        FileManagerViewModel fmViewModel = MainApplication.getInstance().getTransferState();
        if(fmViewModel==null) {
          return;
        }
        String parentStr = AddressUtils.decodeUtf8(parentPath);
        fmViewModel.setPath(remote, parentStr);

        String[] nameParsed = AddressUtils.decodeList(AddressUtils.decodeUtf8(fileNames));
        String[] displayNameParsed = AddressUtils.decodeList(AddressUtils.decodeUtf8(displayNames));
        String[] ownerParsed = AddressUtils.decodeList(AddressUtils.decodeUtf8(owners));

        ArrayList<FileEntry> items = new ArrayList<FileEntry>();
        for(int i=0;i<nameParsed.length;++i) {
          FileEntry info;
          info = new FileEntry(
              remote,
              nameParsed[i], displayNameParsed[i], parentStr,
              validFlags[i], attributes[i], sizes[i], ownerParsed[i], timeStamps[i]);
          items.add(info);
        }

        fmViewModel.replaceItems(remote, items);
        fmViewModel.setErrorCode(remote, errorCode);
        synchronized(featureListenerList) {
          for(FeatureListener l : featureListenerList) {
            if(l!=null) {
              l.onAutoRelay(remote);
            }
          }
        }
      }
    });
  }

  /**
   * Stores the status, with unknown codes as io_unknown_error, and calls onEnabled, which
   * ConnectionListener forwards to onLocalChanged.
   */
  @Keep
  public static void fm_properties_failure(final boolean remote, final int valid) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        FileManagerViewModel fmViewModel = MainApplication.getInstance().getTransferState();
        if(fmViewModel==null) {
          return;
        }
        fmViewModel.setStatus(remote, IoStatus.fromCode(valid, IoStatus.io_unknown_error));
        ConnectionListener listener = fileManagerListener;
        if(listener!=null) {
          listener.onEnabled(remote);
        }
      }
    });
  }

  /**
   * Stores the pending transfer data and the status, then calls onPropertiesSucceeded, which
   * forwards to onRemoteChanged by default.
   */
  @Keep
  public static void fm_properties_success(final boolean remote, final int flags, final int allowed, final byte[] dir, final int valid) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        FileManagerViewModel fmViewModel = MainApplication.getInstance().getTransferState();
        if(fmViewModel==null) {
          return;
        }
        fmViewModel.setPendingTransfer(remote, flags, allowed, AddressUtils.decodeUtf8(dir), 0L);
        fmViewModel.setStatus(remote, IoStatus.fromCode(valid, IoStatus.io_unknown_error));
        ConnectionListener listener = fileManagerListener;
        if(listener!=null) {
          listener.onPropertiesSucceeded(remote);
        }
      }
    });
  }

  /**
   * Marks that side ready and tells the file event listeners through onClose, which is
   * FileEventListener's onFileTransferPermissionChanged.
   */
  @Keep
  public static void fm_remote_perm(final boolean remote) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        FileManagerViewModel fm = MainApplication.getInstance().getTransferState();
        if(fm==null) {
          return;
        }
        fm.setReady(remote);
        synchronized(fileManagerListenerSet) {
          for (CloseListener2 l : fileManagerListenerSet) {
            if (l != null) {
              l.onClose();
            }
          }
        }
      }
    });
  }

  /**
   * The removal reaches FileBrowserListener.onFilesDeleted through onAutoLogin.
   */
  @Keep
  public static void fm_remove_file(final boolean remote, final byte[] fileName, final byte[] parentPath) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        FileManagerViewModel fmViewModel = MainApplication.getInstance().getTransferState();
        if(fmViewModel==null) {
          return;
        }
        fmViewModel.removeItem(remote, AddressUtils.decodeUtf8(fileName), AddressUtils.decodeUtf8(parentPath));
        synchronized(featureListenerList) {
          for(FeatureListener l : featureListenerList) {
            if(l!=null) {
              l.onAutoLogin(remote);
            }
          }
        }
      }
    });
  }

  /**
   * The error code goes to the FileErrorListener, which ErrorListener turns into onError.
   */
  @Keep
  public static void fm_show_file_error(final int flags) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        FileErrorListener listener = fileErrorListener;
        if(listener!=null) {
          listener.onFileError(flags);
        }
      }
    });
  }

  /**
   * An updated entry reaches FileBrowserListener.onFileRenamed through onAutoConnect.
   */
  @Keep
  public static void fm_update_file(final boolean remote, final byte[] fileName, final byte[] name, final byte[] path, final int flags, final int state, final long modTime, final byte[] type, final long size) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        FileManagerViewModel fmViewModel = MainApplication.getInstance().getTransferState();
        if(fmViewModel==null) {
          return;
        }
        FileEntry info = new FileEntry(remote,
            AddressUtils.decodeUtf8(fileName), AddressUtils.decodeUtf8(name), AddressUtils.decodeUtf8(path),
            flags, state, modTime, AddressUtils.decodeUtf8(type), size);

        fmViewModel.updateItem(info);
        synchronized(featureListenerList) {
          for(FeatureListener l : featureListenerList) {
            if(l!=null) {
              l.onAutoConnect(remote);
            }
          }
        }
      }
    });
  }

  public static String convertBase32To2faKey(byte[] key) {
    return AddressUtils.decodeUtf8(jniBase322faKey(key));
  }

  /**
   * Stores one transfer's progress in the transfer state. It then calls onConnected on the
   * file-operations listener and onProgressUpdated on the progress listener, which
   * ListUpdateListener forwards to onListUpdated.
   */
  @Keep
  public static void fm_update_file_op_progress(final int flags, final byte id, final byte state, final long finish, final long cancel, final int error, final int valid, final int version, final double delay, final byte[] type, final byte[] offset, final byte[] dir) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        FileManagerViewModel fm = MainApplication.getInstance().getTransferState();
        if(fm==null) {
          return;
        }
        TransferItem operation = new TransferItem(flags, id, state, finish, cancel, error, valid, version, (float)delay, AddressUtils.decodeUtf8(type), AddressUtils.decodeUtf8(offset), AddressUtils.decodeUtf8(dir));
        fm.putTransfer(operation);
        ActionListener2 opListener = backendFileOperationsReadyListener;
        if(opListener!=null) {
          opListener.onConnected();
        }
        FileProgressListener progressListener = fileProgressListener;
        if(progressListener!=null) {
          progressListener.onProgressUpdated();
        }
      }
    });
  }

  public static int getAppBuildNumber() {
    return jniGetVersionBuild();
  }

  public static void dispatchHorizontalScroll(final float x, final float y, final int direction) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniOnHScroll(x, y, toScrollAmount(direction));
      }
    });
  }

  public static void setFilePropertiesListener(ConnectionListener listener) {
    fileManagerListener = listener;
  }


    private static long deadline = 0L;
    private static final ListenerSet<StateListener> stateListeners = new ListenerSet<>();
    private static KeyboardHintListener keyboardHintListener = null;
    private static BackendListener backendListener = null;
    private static final ListenerSet<Long> monitoredIds = new ListenerSet<>();
    /**
     * Shared statistics object returned by getConnectionStats.
     */
    private static final ConnectionStats connectionStats = new ConnectionStats();

    /**
     * Called by the engine for the proxy settings, as bytes from AddressUtils.
     */
    @Keep
    public static byte[] get_proxy() {
        return AddressUtils.getProxyBytes(appContext);
    }

    @Keep
    public static Object[] getNetIdInfo() {
        return AddressUtils.getNetIdInfos(appContext);
    }

    @Keep
    public static Object[] getNetworkInterfaceInfo() {
        return AddressUtils.getInterfaceInfos();
    }

    @Keep
    public static Object[] getNetworkInterfaces() {
        return AddressUtils.getNetInterfaces();
    }

    @Keep
    public static Bitmap loadBitmap(byte[] path){
        return BitmapFactory.decodeFile(AddressUtils.decodeUtf8(path));
    }


    @Keep
    public static void hideDialog() {
        AndroidUtils.postToMainHandler(new Runnable() {
            @Override
            public void run() {
                dialog.hideDialog();
            }
        });
    }

    /**
     * Called by the engine with its own address and alias. The pair listener gets them decoded,
     * and OwnAddressListener turns that into onOwnAddressChanged.
     */
    @Keep
    public static void handle_server_info(final byte[] address, final byte[] alias) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                InputCallback listener = pairListener;
                if (listener != null) {
                    listener.onPair(AddressUtils.decodeUtf8(address), AddressUtils.decodeUtf8(alias));
                }
            }
        });
    }

    public interface ChatListener {
        void onChat(int messageCount);
    }

    public interface FileManagerListener {
        void onFileItem(SessionInfo sessionInfo);

        void onFileProgress4(int id);

        void onFileHandled(int result);
    }

    public interface SessionFeatureListener {
        void onAudioChanged(boolean enabled);

        void onClipboardChanged(boolean enabled);

        void onFileTransferChanged(boolean enabled);

        void onInputChanged(boolean enabled);

        void onPrivacyChanged(boolean enabled);

        void onRecordingChanged(boolean enabled);

        void onVpnChanged(boolean enabled);
    }

    public static void runBenchmark() {
        jniBenchmark();
    }

    public static void fileManagerOnHomeClicked(final boolean isFromServer) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                jniFileManagerOnHomeClicked(isFromServer);
            }
        });
    }

    public static void browseFiles(final String address) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                jniBrowseFiles(AddressUtils.toUtf8Bytes(address));
            }
        });
    }

    public static int getCurrentMonitor() {
        return jniGetCurrentMonitor();
    }

    public static int getVersionMajor() {
        return jniGetVersionMajor();
    }

    public static void onKey(final int keyCode, final int metaState) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                jniOnKey(keyCode, metaState);
            }
        });
    }

    public static void fileManagerRenameFile(final boolean isFromServer, final String oldName, final String newName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                jniFileManagerRenameFile(isFromServer, AddressUtils.toUtf8Bytes(oldName), AddressUtils.toUtf8Bytes(newName));
            }
        });
    }

    public static void addFileManagerListener(final FileManagerListener listener) {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                connectionList.addListener(listener);
            }
        });
    }

    public static void wolReconnect() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                jniWolReconnect();
            }
        });
    }

    public static void browseFilesFromOngoingConnection() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                jniBrowseFilesFromOngoingConnection();
            }
        });
    }

    public static byte[] getCustomData(String key) {
        return jniGetCustomData(AddressUtils.toUtf8Bytes(key));
    }

    public static int getVersionMinor() {
        return jniGetVersionMinor();
    }

    // Sends the key as pressed: the key-up flag is cleared.
    public static void onKeyDown(final int keyCode, final int metaState) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                jniOnKey(keyCode, metaState & ~KeyLockFlags.key_up.getValue());
            }
        });
    }

    public static void renamePermissionProfile(final String oldName, final String newName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                jniRenamePermissionProfile(AddressUtils.toUtf8Bytes(oldName), AddressUtils.toUtf8Bytes(newName));
            }
        });
    }

    public static void setInjectPermission(boolean permission) {
        jniSetInjectPermission(permission);
    }

    public static void wolWake() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                jniWolWake();
            }
        });
    }

    public static boolean canAddCustomProfile() {
        return jniCanAddCustomProfile();
    }

    // Sends the key as released: the key-up flag is set.
    public static void onKeyUp(final int keyCode, final int metaState) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                jniOnKey(keyCode, metaState | KeyLockFlags.key_up.getValue());
            }
        });
    }

    public static void renameRosterItemTag(final long itemTag, final String tag, final String toValue) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                jniRenameRosterItemTag(itemTag, AddressUtils.toUtf8Bytes(tag), AddressUtils.toUtf8Bytes(toValue));
            }
        });
    }

    public static void setConnectionListener(ConnectionListener listener) {
        // Only one file properties listener is held. Setting a new one replaces the previous one.
        fileManagerListener = listener;
    }

    public static boolean canAddRoster() {
        return jniCanAddRoster();
    }

    public static String getFileSizeString(long size) {
        return AddressUtils.decodeUtf8(jniGetFileSizeString(size));
    }

    public static ConnectionStats getConnectionStats() {
        return connectionStats;
    }

    public static void renameSpeedDialItem(long itemId, String value) {
        jniRenameSpeedDialItem(itemId, AddressUtils.toUtf8Bytes(value));
    }

    public static void setKeyboardHintListener(KeyboardHintListener listener) {
        keyboardHintListener = listener;
    }

    public static boolean canClipboardFiles() {
        return jniCanClipbrdFiles();
    }

    /**
     * Enum fields are sent as their protocol codes, and the remaining fields positionally, in one
     * posted call.
     */
    public static void onMotion(final PointerEvent event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                jniOnMotion(event.capability.getProtocolValue(), event.source.getProtocolValue(), event.deviceId,
                        event.operation.getProtocolValue(), event.timestamp, event.flags, event.buttonState,
                        event.width, event.height, event.scaleX, event.scaleY, event.button.getProtocolValue(),
                        event.pointerIds, event.pressures, event.contactSizes);
            }
        });
    }

    public static boolean canClipboardText() {
        return jniCanClipbrdText();
    }

    private static native void jniAcceptBackendFiles(int sessionId);

    private static native void jniAddRoster(byte[] name);

    private static native void jniAddRosterItem(long itemId, byte[] itemValue, byte[] targetValue, byte[] extraValue);

    private static native void jniAnynetAccountAbortOAuth();

    private static native AnynetAccountInfo jniAnynetAccountGetAccountInfo();

    private static native byte[] jniAnynetAccountGetRememberedUser();

    private static native void jniAnynetAccountLogin(boolean rememberUser, byte[] userName, byte[] password, byte[] otp, byte[] ssoToken);

    private static native void jniAnynetAccountLogout();

    private static native void jniAnynetAccountOtpLogin(byte[] otp);

    private static native void jniAnynetAccountRequestSsoAuthInfo(byte[] userName);

    private static native byte[] jniBase322faKey(byte[] bytes);

    private static native void jniBenchmark();

    private static native void jniBrowseFiles(byte[] address);

    private static native void jniBrowseFilesFromOngoingConnection();

    private static native boolean jniCanAddCustomProfile();

    private static native boolean jniCanAddRoster();

    private static native boolean jniCanClipbrdFiles();

    private static native boolean jniCanClipbrdText();

    private static native boolean jniCanRemoveLicense();

    private static native boolean jniCanSessionConfig(int type);

    private static native boolean jniCanToggleSessionRecording();

    private static native boolean jniCaptureFrame(int width, ByteBuffer buffer, int height, int stride, int size, int format, int flags, boolean left);

    private static native void jniClearPreviousSessionProfiles();

    private static native void jniCloseIncomingConnection(int connectionId);

    private static native void jniClosePanel();

    private static native void jniConnect(byte[] profileName);

    private static native void jniConnectVpn(byte[] name);

    private static native void jniDeletePermissionProfile(byte[] profileName);

    private static native void jniDeleteRoster(long rosterId);

    private static native void jniDeleteRosterItem(long itemId, long extraId);

    private static native void jniDeleteRosterItemTag(long itemTag, byte[] tagValue);

    private static native boolean jniDoesLicenseAllowAddressBook();

    private static native boolean jniEnableAutoDiscovery(boolean enable);

    private static native int[] jniEncodeTcpTunnelConfigStatus();

    private static native void jniFileManagerAbortRequestForFileProperties(boolean abort);

    private static native void jniFileManagerChangeCurrentPath(boolean isFromServer, byte[] path);

    private static native void jniFileManagerConflictDialogCancel(int dialogId);

    private static native void jniFileManagerConflictDialogResolve(int dialogId, int conflictFlag, int resolution, boolean convFolder);

    private static native void jniFileManagerCreateFolder(boolean isFromServer, byte[] filename);

    private static native void jniFileManagerDeleteConfirmDialogCancel(int dialogId);

    private static native void jniFileManagerDeleteConfirmDialogResolve(int dialogId, int size, boolean extractAll);

    private static native void jniFileManagerDeleteFiles(boolean isFromServer, byte[] filenameString);

    private static native void jniFileManagerOnHomeClicked(boolean home);

    private static native void jniFileManagerOnRefreshClicked(boolean isFromServer);

    private static native void jniFileManagerRemoveProgressItem(int size);

    private static native void jniFileManagerRenameFile(boolean dstRead, byte[] dst, byte[] origPath);

    private static native void jniFileManagerRequestFileProperties(boolean isFromServer, byte[] filename);

    private static native void jniFileManagerTransferFiles(boolean isFromServer, byte[] selectedPaths);

    private static native byte[] jniGet2faKey();

    private static native byte[] jniGet2faQrCode(byte[] key);

    private static native byte[] jniGetAdLanguage();

    private static native boolean jniGetConfigBool(byte[] key, int scope);

    private static native int jniGetConfigInt(byte[] key, int scope);

    private static native byte[] jniGetConfigIpString(byte[] key, int scope);

    private static native byte[] jniGetConfigMapKeys(byte[] key, int scope);

    private static native byte[] jniGetConfigString(byte[] key, int scope);

    private static native int jniGetCurrentMonitor();

    private static native byte[] jniGetCustomData(byte[] key);

    private static native byte[] jniGetFileSizeString(long size);

    private static native byte[] jniGetInvitationMsg();

    private static native byte jniGetLicenseBannerType();

    private static native byte[] jniGetLicenseConfigDisallowedString(byte[] key);

    private static native int jniGetLicenseConfigInt(byte[] key);

    private static native byte[] jniGetLicenseConfigString(byte[] key);

    private static native byte[] jniGetLicenseName();

    private static native byte[] jniGetLogFilePath();

    private static native int jniGetMonitorCount();

    private static native byte[] jniGetOwnAddr();

    private static native byte[] jniGetOwnAlias();

    private static native long jniGetOwnCid();

    private static native PermissionProfile[] jniGetPermissionProfiles();

    private static native boolean jniGetPrivacyMode();

    private static native boolean jniGetPrivacyStatus();

    private static native int jniGetPwdStrength(byte[] pwdStr);

    private static native long jniGetRemoteCaps();

    private static native int jniGetRemoteOsType();

    private static native byte[] jniGetResourceFoss();

    private static native byte[] jniGetResultString(int resultId, int resultCode);

    private static native RosterItem[] jniGetRosterItems();

    private static native byte[] jniGetRosterTags();

    private static native Roster[] jniGetRosters();

    private static native long jniGetSelectedRosterId();

    private static native int jniGetSelectedRosterType();

    private static native boolean jniGetSessionConfigBool(int boolID);

    private static native int jniGetSessionConfigInt(int intID);

    private static native byte[] jniGetSessionConfigString(int strID);

    private static native PermissionProfile jniGetSessionPermissionProfile(int id, byte[] profileName);

    private static native int jniGetSetupListenPort();

    private static native SpeedDialItem[] jniGetSpeedDialItems();

    private static native byte[] jniGetStringResource(byte[] id);

    private static native byte[] jniGetTcpTunnelConfig(boolean local);

    private static native boolean  jniGetTelemetryConsent();

    private static native byte[] jniGetUrlResource(byte[] id);

    private static native byte[] jniGetUserDataPath();

    private static native int jniGetVersionBuild();

    private static native byte[] jniGetVersionCommit();

    private static native int jniGetVersionMajor();

    private static native int jniGetVersionMinor();

    private static native long jniGetVersionTimestamp();

    private static native void jniHandleAuthenticationCode(byte[] code);

    private static native void jniHandlePassword(byte[] pwd, boolean x);

    private static native void jniHandleTerminal(byte[] input, boolean accepted);

    private static native boolean jniHasFilesToAccept();

    private static native boolean jniHasOverridePwd();

    private static native boolean jniHasPwd();

    private static native boolean jniInit(byte[] dataPath, byte[] cachePath, byte[] libPath, byte[] deviceName, byte[] deviceModel, byte[] manufacturer, byte[] osVersion, int sdkVersion, int abi, byte[] locale, byte[] osInfo, int width, int height, boolean hasSE, long lastBootTime);

    private static native boolean jniIs2faEnabled();

    private static native boolean jniIsAddressValid(byte[] address);

    private static native boolean jniIsClipboardSplit();

    private static native boolean jniIsConfigOverridden(byte[] key);

    private static native boolean jniIsFreeLicense();

    private static native boolean jniIsIpAddress(byte[] address);

    private static native boolean jniIsMotionInputSupported();

    private static native boolean jniIsPrivacySupported();

    private static native boolean jniIsProfileUsingPwd(byte[] profileName);

    private static native boolean jniIsRemoteRestartSupported();

    private static native boolean jniIsRequestElevationSupported();

    private static native boolean jniIsRequestElevationWithCredentialsSupported();

    private static native boolean jniIsSasSupported();

    private static native boolean jniIsSessionRecordingActive();

    private static native boolean jniIsSystemInfoPermitted();

    private static native boolean jniIsTcpTunnelingSupported();

    private static native byte[] jniIsValidPermissionProfileName(byte[] profileName);

    private static native boolean jniIsVpnSupported();

    /**
     * Used by onIncomingConnectionStart for each session that a newly started one replaces.
     */
    private static native void jniKickoutIncomingConnection(int connectionId);

    private static native void jniLoadTcpTunnelConfig(long itemId, byte[] address);

    private static native byte[] jniMake2faKey();

    private static native byte[] jniMake2faShiftedOtps(byte[] key, long timestamp);

    /**
     * An empty array stops watching, which is how clearOnlineStates uses it.
     */
    private static native void jniMonitorOnlineStates(long[] ids);

    private static native void jniNewPermissionProfile(byte[] profileName);

    private static native void jniNotifyReadyForBackendFileOperations();

    private static native void jniOnAcceptFiles();

    private static native void jniOnAcceptSession(int sessionId);

    private static native void jniOnAddressBookClose();

    private static native void jniOnAddressBookOpen();

    private static native void jniOnClipboardTextChanged(byte[] text);

    private static native void jniOnEndPanZoom();

    private static native void jniOnEndScroll();

    private static native void jniOnHScroll(float dx, float dy, int direction);

    private static native void jniOnKey(int keyCode, int metaState);

    private static native void jniOnMainActivityStateChanged(int state);

    private static native void jniOnMotion(byte action, byte source, int actionIndex, byte toolType, int buttonState, int metaState, byte edgeFlags, int rawX, int rawY, float x, float y, int scrollAxis, int[] pointerIds, float[] pointerXs, float[] pointerYs);

    private static native void jniOnMouse(int buttons, float x, float y);

    private static native void jniOnMouseRelative(int buttons, float x, float y);

    private static native void jniOnMouseRelativeStart();

    private static native void jniOnPanZoom(float dx, float dy, float dz);

    private static native void jniOnPanZoomCorrectionStep(long result);

    private static native void jniOnPrivacyMode(boolean enable);

    private static native void jniOnRejectSession(int sessionId);

    private static native void jniOnRemoteRestart(int flags);

    private static native void jniOnRequestElevation();

    private static native void jniOnRequestElevationWithCredentials(byte[] username, byte[] password);

    private static native void jniOnSaveScreenshot();

    private static native void jniOnScroll(float x, float y);

    private static native void jniOnSendSas();

    private static native void jniOnStartPanZoom(float dx, float dy, float dz);

    private static native void jniOnStartScroll(float dx, float dy);

    private static native void jniOnStartSessionRecording();

    private static native void jniOnStopSessionRecording();

    private static native void jniOnStringInput(byte[] input);

    private static native void jniOnStringInputFallback(byte[] text, int length, int start);

    private static native void jniOnSurfaceChanged(Surface surface, boolean visible);

    private static native int[] jniOnTcpTunnelDeleted(boolean local, int index);

    private static native int[] jniOnTcpTunnelEdited(boolean local, int index, byte[] localPort, byte[] remoteHost, byte[] remotePort);

    private static native void jniOnVScroll(float dx, float dy, int direction);

    private static native void jniOnVpnPrepareResult(int result, boolean success);

    private static native void jniPlayback(byte[] path);

    private static native void jniQueryAlias(byte[] alias);

    private static native void jniReconnectService();

    private static native void jniRefreshLicense();

    private static native void jniRegisterAlias(byte[] alias);

    private static native void jniRegisterLicense(byte[] licenseKey);

    private static native void jniRemoveSpeedDialItem(long itemId);

    private static native void jniRenamePermissionProfile(byte[] oldName, byte[] newName);

    private static native void jniRenameRosterItemTag(long itemTag, byte[] tag, byte[] toValue);

    private static native void jniRenameSpeedDialItem(long itemId, byte[] value);

    private static native void jniReportMotdEvent(byte eventType, long sequence, int flags, byte[] messageId, byte[] url, byte[] details);

    private static native void jniRequestServerTime();

    private static native boolean jniRequestSystemInfo();

    private static native void jniResetRosters();

    private static native void jniResetTcpTunnelConfig();

    private static native void jniRestartAudioCapture();

    private static native void jniRevokeTokens();

    private static native void jniRewindPlayback();

    private static native void jniSafelyReleaseAllFrames();

    private static native void jniSave2faKey(byte[] key);

    private static native void jniSavePwd(byte[] pwd);

    private static native void jniSaveTcpTunnelConfig();

    private static native void jniSeekPlayback(double position);

    private static native void jniSelectMonitor(int monitor);

    private static native void jniSelectPermissionProfile(int id, byte[] name);

    private static native void jniSelectRosterId(long rosterId);

    private static native void jniSendBackendFileOffer(int id, byte[] paths);

    private static native void jniSendFileOffer(byte[] paths);

    private static native void jniSetConfigBool(byte[] key, boolean value, int scope);

    private static native void jniSetConfigInt(byte[] key, int value, int scope);

    private static native void jniSetConfigIpString(byte[] key, byte[] value, int scope);

    private static native void jniSetConfigMapKeys(byte[] key, byte[] keys, byte[] values, int scope);

    private static native void jniSetConfigString(byte[] key, byte[] value, int scope);

    private static native void jniSetConfigStringCrypted(byte[] key, byte[] value, int scope);

    private static native void jniSetCurrentProfilePermission(int id, int permission, boolean enabled);

    private static native void jniSetFavoriteSpeedDialItem(long itemId, boolean itemValue);

    private static native void jniSetGroupPolicies(byte[] policyKeys, byte[] policyValues, byte[] lockedKeys, byte[] overrideValues);

    private static native void jniSetInjectPermission(boolean permission);

    private static native void jniSetPlaybackPaused(boolean paused);

    private static native void jniSetPlaybackSpeed(float speed);

    private static native void jniSetProfileEnabled(byte[] profileName, boolean enabled);

    private static native void jniSetProfilePermission(byte[] profileName, int permission, boolean enabled);

    private static native void jniSetProfilePwd(byte[] profileName, byte[] pwd);

    private static native void jniSetSessionConfigBool(int boolID, boolean boolVal);

    private static native void jniSetSessionConfigInt(int intID, int intVal);

    private static native void jniSetSessionConfigString(int strID, byte[] strVal);

    private static native void  jniSetTelemetryConsent(boolean consent);

    private static native void jniStartPanZoomCorrection(long flags);

    private static native void jniStartService(byte[] user, byte[] password, byte[] message, byte[] extra);

    private static native void jniStartVpn();

    private static native void jniStopPanZoomCorrection(boolean enable);

    private static native void jniStopVpn();

    private static native void jniSuspendMotdMessage(int messageFlags);

    private static native void jniTriggerViewRectUpdate();

    private static native void jniUpdateRoster(long rosterId, byte[] name);

    private static native void jniUpdateRosterItem(long item1Tag, long item2Tag, long itemID, byte[] item1Value, byte[] toItemValue, byte[] item2Value, byte[] item3value);

    private static native void jniUpdateRosterItemTags(long item1Tag, long item2Tag, byte[] tagvalue, byte[] toValue);

    private static native void jniWolReconnect();

    private static native void jniWolWake();

    private static long timestamp = 0L;
    private static long sessionTimestamp = 0L;
    private static long requestTimestamp = 0L;
    private static boolean pending = false;
    private static OutgoingDisconnectListener outgoingDisconnectListener = null;
    private static BackendFileListener backendFileListener = null;
    private static UserInfoListener userInfoListener = null;
    private static RelayStateListener relayStateListener = null;
    private static PlaybackListener playbackListener = null;
    private static RosterChangeListener rosterChangeListener = null;
    private static CursorShapeListener cursorShapeListener = null;
    private static LocalCursorListener localCursorListener = null;
    private static AccountListener accountListener = null;
    private static SsoAuthListener ssoAuthListener = null;

    // ids of the auto discovery items seen so far
    private static final ListenerSet<Long> knownDiscoveryIds = new ListenerSet<>();
    private static final Object callerLock = new Object();

    public interface SsoAuthListener {
        void onSsoAuthInfo();
    }

    public interface AccountListener {
        void onAccountLogin();

        void onAccountUpdate();

        void onAccountReset();
    }

    public interface PlaybackListener {
        void onPlaybackProgress();

        default void onPlaybackLength() { onPlaybackDurationChanged(); }

        void onPlaybackDurationChanged();
    }

    public interface LocalCursorListener {
        void onLocalCursorChanged();
    }

    public interface CursorShapeListener {
        void onCursorChanged();
    }

    public interface BackendFileListener {
        void onFileProgressBackend(int id, long progress);

        void onFileOfferBackend(int id, long size);
    }

    public interface OutgoingDisconnectListener {
        void onOutgoingDisconnect();
    }

    /**
     * Target of the engine's inject_* and injectMotion callbacks, set through setEventSink.
     * onIncomingConnectionStart calls onInputEnd before a new session begins.
     */
    public interface InputInjector {
        boolean injectMouseEvent(int type, int button, int x, int y);

        boolean injectStringEvent(String text);

        boolean injectKeyEvent(byte type, int code, int orgCode, int unicode);

        void onInputStart();

        boolean injectMotionEvent(PointerEvent event);

        void onInputEnd();
    }

    public interface RelayStateListener {
        void onRelayStateChanged(int state, String message);
    }

    /**
     * Null for an unknown or closed session.
     */
    public static SessionInfo getSession(int sessionId) {
        return incomingConnections.get(sessionId);
    }

    public static void submitAuthenticationCode(final String authCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                jniHandleAuthenticationCode(AddressUtils.toUtf8Bytes(authCode));
            }
        });
    }

    /**
     * The first int becomes jniOnMouse's buttons argument; sendMouseButtons passes the button
     * state here.
     */
    public static void postMouse(final int sessionId, final float x, final float y) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                jniOnMouse(sessionId, x, y);
            }
        });
    }

    public static void postRequestFileProperties(final boolean isRemote, final List<String> files) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                jniFileManagerRequestFileProperties(isRemote, AddressUtils.toUtf8Bytes(AddressUtils.encodeList(files)));
            }
        });
    }

    public static String getInvitationMessage() {
        return AddressUtils.decodeUtf8(jniGetInvitationMsg());
    }

    public static void submitPassword(final String password, final boolean always) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                jniHandlePassword(AddressUtils.toUtf8Bytes(password), always);
            }
        });
    }

    public static void postMouseRelative(final int sessionId, final float x, final float y) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                jniOnMouseRelative(sessionId, x, y);
            }
        });
    }

    public static void setMonitorListener(MonitorListener listener) {
        monitorListener = listener;
    }

    @Keep
    public static void onActiveMonitorChanged(final int index) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MonitorListener listener = monitorListener;
                if (listener != null) {
                    listener.onActiveMonitorChanged(index);
                }
            }
        });
    }

    @Keep
    public static void onAliasRegistered(final boolean ok, final byte[] data1, final byte[] data2) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AliasListener listener = aliasListener;
                if (listener != null) {
                    listener.onAliasRegistered(ok, AddressUtils.decodeUtf8(data1), AddressUtils.decodeUtf8(data2));
                }
            }
        });
    }

    /**
     * Called by the engine for a discovered device. The image falls back to the unknown-user
     * drawable when it is missing or undecodable. The item takes any known online state, replaces
     * any earlier item for the same cid, and the discovery listener is told. An id not seen before
     * marks the watch set dirty and re-evaluates monitoring.
     */
    @Keep
    public static void onAutoDiscoverItemConnected(final int id, final int status, final long cid, final int os_type, final byte[] alias, final byte[] remarks, final byte[] addrinfo, final byte[] bitmapData) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap image = null;

                if (bitmapData != null) {
                    try {
                        image = decodeBitmap(bitmapData);
                    }
                    catch (Throwable e) {
                        log.error("cannot load discovery user image: " + e.getMessage());
                    }
                }

                if (image == null) {
                    image = AppUtils.drawableResToBitmap(appContext, com.nortetra.anydeskandroif.R.drawable.unknown_user);
                }

                final DiscoveryItem item = new DiscoveryItem(id, status, cid, OsNames.fromInt(os_type), AddressUtils.decodeUtf8(alias), AddressUtils.decodeUtf8(remarks), AddressUtils.decodeUtf8(addrinfo), image);
                boolean notify = false;

                synchronized (onlineLock) {
                    if (onlineStates.containsKey(cid)) {
                        item.onlineState = onlineStates.get(cid);
                    }

                    if (!knownDiscoveryIds.contains(item.id)) {
                        knownDiscoveryIds.add(item.id);
                        notify = true; dirty = true;
                    }
                }

                synchronized (autoDiscoverLock) {
                    autoDiscoverItems.put(cid, item);
                }

                AutoDiscoverListener listener = autoDiscoverListener;
                if (listener != null) {
                    listener.onAutoDiscoverChanged();
                }

                if (notify) {
                    updateMonitoring();
                }
            }
        });
    }

    @Keep
    public static void onAutoDiscoverItemDisconnected(final long cid) {}

    /**
     * Only the single connectionListener slot is told. The byte arrays are decoded, except the
     * image bytes.
     */
    @Keep
    public static void onConnectionEstablished(final int sessionId, final long cid, final byte[] arr1, final byte[] arr2, final byte[] data, final byte[] bitmap, final long lastTransmissionTime) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ConnectionListener listener = connectionListener;
                if (listener != null) {
                    listener.onConnectionEstablished(sessionId, cid, AddressUtils.decodeUtf8(arr1), AddressUtils.decodeUtf8(arr2), AddressUtils.decodeUtf8(data), bitmap, lastTransmissionTime);
                }
            }
        });
    }

    /**
     * Both the transfer listener and the application learn of the offer.
     */
    @Keep
    public static void onFileOffer(final long size) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FileTransferListener listener = fileTransferListener;
                if (listener != null) {
                    listener.onFileOffer(size);
                }
                MainApplication.getInstance().onFilesOffered();
            }
        });
    }

    @Keep
    public static void onFileOfferBackend(final int id, final long size) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BackendFileListener listener = backendFileListener;
                if (listener != null) {
                    listener.onFileOfferBackend(id, size);
                }
            }
        });
    }

    @Keep
    public static void onFileProgress(final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FileTransferListener listener = fileTransferListener;
                if (listener != null) {
                    listener.onFileProgress(progress);
                }
                MainApplication.getInstance().onTransferProgress(progress);
            }
        });
    }

    @Keep
    public static void onFileProgressBackend(final int id, final long progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BackendFileListener listener = backendFileListener;
                if (listener != null) {
                    listener.onFileProgressBackend(id, progress);
                }
            }
        });
    }

    /**
     * A closed incoming session is removed as not denied.
     */
    @Keep
    public static void onIncomingConnectionClosed(final int sessionId) {
        AppUtils.postToMainHandler(new Runnable() {
            @Override
            public void run() {
                removeConnection(sessionId, false);
            }
        });
    }

    /**
     * Called by the engine when an incoming session starts. Any input still in progress is ended
     * first. Every other incoming session is removed as denied and kicked out; iterating a copy
     * keeps removeConnection from changing the map under the loop. A session missing from the map
     * is closed instead of announced.
     */
    @Keep
    public static void onIncomingConnectionStart(final int sessionId) {
        AppUtils.postToMainHandler(new Runnable() {
            @Override
            public void run() {
                InputInjector injector = inputInjector;
                if (injector != null) {
                    injector.onInputEnd();
                }

                // only one incoming session at a time: the new one replaces all others
                for (final SessionInfo info : new ArrayList<SessionInfo>(incomingConnections.values())) {
                    if (info.id != sessionId) {
                        log.info("session " + sessionId + " kicks out session " + info.id);
                        removeConnection(info.id, true);
                        jniKickoutIncomingConnection(info.id);
                    }
                }

                NotificationHelper nh = new NotificationHelper(appContext);
                nh.cancelIncomingRequestNotification();

                connectionList.addSession(sessionId);

                final SessionInfo connection = incomingConnections.get(sessionId);

                if (connection != null) {
                    synchronized (incomingSessionListeners) {
                        for (final IncomingSessionListener listener : incomingSessionListeners) {
                            if (listener != null) {
                                listener.onSessionStarted(connection);
                            }
                        }
                    }
                }
                else {
                    jniCloseIncomingConnection(sessionId);
                }
            }
        });
    }

    @Keep
    public static void onKeyboardHint(final boolean show, final int keyCode, final int keyCount) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                KeyboardHintListener listener = keyboardHintListener;
                if (listener != null) {
                    listener.onKeyboardHint(show, keyCode, keyCount);
                }
            }
        });
    }

    /**
     * Stores the new position. A changed scale, or a missing overlay, rebuilds the overlay when a
     * cursor bitmap exists, and then notifies the shape listener. The position listener is always
     * told.
     */
    @Keep
    public static void onLocalCursorChanged(final float x, final float y, final float f) {
        AppUtils.postToMainHandler(new Runnable() {
            @Override
            public void run() {
                boolean changed = false;

                synchronized (cursorState) {
                    cursorState.startX = x;
                    cursorState.startY = y;

                    if (f != cursorState.scale || cursorState.overlay == null) {
                        cursorState.scale = f;

                        if (cursorState.bitmap != null) {
                            updateScaledBitmap();
                            changed = true;
                        }
                    }
                }

                if (changed) {
                    CursorShapeListener shapeListener = cursorShapeListener;
                    if (shapeListener != null) {
                        shapeListener.onCursorChanged();
                    }
                }

                LocalCursorListener listener = localCursorListener;
                if (listener != null) {
                    listener.onLocalCursorChanged();
                }
            }
        });
    }

    @Keep
    public static void onMonitorInfoChanged(final int arg, final int width, final int height) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MonitorListener listener = monitorListener;
                if (listener != null) {
                    listener.onMonitorInfoChanged(arg, width, height);
                }
            }
        });
    }

    /**
     * The locked flag is passed to updateEntry as force. A decoding or construction failure is
     * logged, and no entry is stored.
     */
    @Keep
    public static void onMotdCombined(final int id, final boolean locked, final long tstamp1, final long tstamp2, final byte[] data1, final byte[] bytes1, final byte[] bytes2, final byte[] bytes3, final byte[] bitmapData, final byte[] bytes4, final byte[] bytes5, final int color, final int a1, final int a2, final int a3) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap img = (bitmapData != null) ? decodeBitmap(bitmapData) : null;
                    ThumbnailItem item = new ThumbnailItem(id, tstamp1, tstamp2, AddressUtils.decodeUtf8(data1), AddressUtils.decodeUtf8(bytes1), AddressUtils.decodeUtf8(bytes2), AddressUtils.decodeUtf8(bytes3), img, AddressUtils.decodeUtf8(bytes4), AddressUtils.decodeUtf8(bytes5), color, a1, a2, a3);
                    updateEntry(item, locked);
                } catch (Throwable e) {
                    log.error("cannot load motd image: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Removes the entry; the badge is refreshed only for an entry whose isExtraItem() holds.
     */
    @Keep
    public static void onMotdExpired(final int id) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ScheduleItem item;

                synchronized (rosterLock) {
                    item = entries.remove(id);
                }

                if ((item != null) && item.isExtraItem()) {
                    updateEntryNotification(false);
                }
            }
        });
    }

    /**
     * An image that fails to decode is logged, and no entry is stored.
     */
    @Keep
    public static void onMotdImage(final int id, final boolean locked, final long ts1, final long ts2, final byte[] data1, final byte[] data2, final byte[] data3, final byte[] data4, final byte[] data5, final int a1, final int a2) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap img = (data5 != null) ? decodeBitmap(data5) : null;

                    if (img != null) {
                        BitmapEntry item = new BitmapEntry(id, ts1, ts2, AddressUtils.decodeUtf8(data1), AddressUtils.decodeUtf8(data2), AddressUtils.decodeUtf8(data3), AddressUtils.decodeUtf8(data4), img, a1, a2);
                        updateEntry(item, locked);
                    }
                    else {
                        log.error("cannot load motd image: " + "image is null");
                    }
                } catch (Throwable e) {
                    log.error("cannot load motd image: " + e.getMessage());
                }
            }
        });
    }

    @Keep
    public static void onMotdNotFound(final int id) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ScheduleItem item;

                synchronized (rosterLock) {
                    item = entries.remove(id);
                }

                if ((item != null) && item.isExtraItem()) {
                    updateEntryNotification(false);
                }
            }
        });
    }

    /**
     * No image is decoded here and there is no try block; the entry goes straight to updateEntry,
     * with locked as force.
     */
    @Keep
    public static void onMotdText(final int id, final boolean locked, final long tstamp1, final long tstamp2, final byte[] data1, final byte[] data2, final byte[] data3, final byte[] data4, final int color, final int a1, final byte[] data5, final byte[] data6, final int a2, final int a3, final int a4, final int a5) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ExtendedScheduleItem item = new ExtendedScheduleItem(id, tstamp1, tstamp2, AddressUtils.decodeUtf8(data1), AddressUtils.decodeUtf8(data2), AddressUtils.decodeUtf8(data3), AddressUtils.decodeUtf8(data4), color, a1, AddressUtils.decodeUtf8(data5), AddressUtils.decodeUtf8(data6), a2, a3, a4, a5);
                updateEntry(item, locked);
            }
        });
    }

    /**
     * Called by the engine with parallel arrays; pairs beyond the shorter array are ignored, so 3
     * cids and 2 bytes store 2 states. Each byte is converted through OsTypeFactory.fromInt. The
     * listener and the observers run under onlineLock with the live table.
     */
    @Keep
    public static void onOnlineStatesChanged(final long[] cids, final byte[] bytes) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (onlineLock) {
                    for (int i = 0, n = Math.min(cids.length, bytes.length); i < n; i++) {
                        onlineStates.put(cids[i], OsTypeFactory.fromInt(bytes[i]));
                    }

                    OnlineStatesListener listener = onlineStateListener;
                    if (listener != null) {
                        listener.onOnlineStates(onlineStates);
                    }

                    synchronized (onlineStateObservers) {
                        for (OnlineStateObserver observer : onlineStateObservers) {
                            if (observer != null) {
                                observer.onOnlineStatesUpdated(onlineStates);
                            }
                        }
                    }
                }
            }
        });
    }

    @Keep
    public static void onOutgoingDisconnectState() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OutgoingDisconnectListener listener = outgoingDisconnectListener;
                if (listener != null) {
                    listener.onOutgoingDisconnect();
                }
            }
        });
    }

    /**
     * Maps playback properties onto the connection settings. seek_active sets muted from value !=
     * 0, seek_target sets the latency, recording_progress sets the bandwidth, and recording_length
     * sets the timeout. Unknown codes and a missing connection are ignored.
     */
    @Keep
    public static void onPlaybackInfo(final int code, final long value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PlaybackListener listener = JniAdExt.playbackListener;
                SessionState connection = MainApplication.getInstance().getConnectionSettings();

                if (connection != null) {
                    PlaybackProperty property = PlaybackProperty.fromCode(code, null);

                    if (property == null) {
                        return;
                    }

                    switch (property) {
                        case seek_active:
                            connection.setMuted((value != 0));

                            if (listener != null) {
                                listener.onPlaybackProgress();
                            }

                            break;

                        case seek_target:
                            connection.setLatency(value);

                            if (listener != null) {
                                listener.onPlaybackProgress();
                            }

                            break;

                        case recording_progress:
                            connection.setBandwidth(value);

                            // A recording_progress value is stored with setBandwidth. When it
                            // equals the value last stored by recording_length through setTimeout,
                            // setPaused(true) is set. For example, after a length of 5000, a
                            // progress of 5000 sets it and a progress of 4999 does not. A progress
                            // that arrives before any length is compared with whatever getTimeout
                            // holds then.
                            if (connection.getBandwidth() == connection.getTimeout()) {
                                connection.setPaused(true);
                            }

                            if (listener != null) {
                                listener.onPlaybackProgress();
                            }

                            break;

                        case recording_length:
                            connection.setTimeout(value);

                            if (listener != null) {
                                listener.onPlaybackLength();
                            }

                            break;

                        default:
                            break;
                    }
                }
            }
        });
    }

    @Keep
    public static void onPrepareReconnect() {
        // Unlike the other callbacks, this one is not posted. notifyConnectionChanged runs on the
        // thread that made the native call.
        notifyConnectionChanged(false);
    }

    @Keep
    public static void onPrivacyStatusChanged(final boolean active) {
        AppUtils.postToMainHandler(new Runnable() {
            @Override
            public void run() {
                AppUtils.showShortToast(appContext, active ? getStringResource("ad.msg.privacy_on.android") : getStringResource("ad.msg.privacy_off.android"));
            }
        });
    }

    /**
     * Stores the relay state and message on the caller thread. A connected relay cancels a pending
     * reconnect before the listener is told.
     */
    @Keep
    public static void onProgramStateChanged(final int newState, final byte[] text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                log.info("relay status changed to " + newState);
                relayStatus = newState;
                lastMessage = AddressUtils.decodeUtf8(text);

                if (newState == RelayState.relay_connected.getCode()) {
                    mainHandler.removeMessages(MessageType.MSG_RECONNECT_SERVICE.getCode());
                }

                RelayStateListener listener = relayStateListener;
                if (listener != null) {
                    listener.onRelayStateChanged(newState, lastMessage);
                }
            }
        });
    }

    @Keep
    public static void onQueryAliasResult(final boolean ok, final byte[] data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AliasListener listener = aliasListener;
                if (listener != null) {
                    listener.onQueryAliasResult(ok, AddressUtils.decodeUtf8(data));
                }
            }
        });
    }

    /**
     * Both this and onRelayConnected re-run updateMonitoring on the caller thread.
     */
    @Keep
    public static void onReadyForOnlineStateRequests() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateMonitoring();
            }
        });
    }

    @Keep
    public static void onRelayConnected() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateMonitoring();
            }
        });
    }

    /**
     * An empty or undecodable image leaves the cursor unchanged. Otherwise the bitmap and hotspot
     * offsets are replaced, and the overlay is rebuilt at the current scale.
     */
    @Keep
    public static void onRemoteCursorShapeChanged(final byte[] images, final int idX, final int idY) {
        AppUtils.postToMainHandler(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = (images != null) && (images.length > 0) ? BitmapFactory.decodeByteArray(images, 0, images.length) : null;

                if (bmp != null) {
                    synchronized (cursorState) {
                        cursorState.bitmap = bmp;
                        cursorState.offsetX = idX;
                        cursorState.offsetY = idY;
                        updateScaledBitmap();
                    }

                    CursorShapeListener listener = cursorShapeListener;
                    if (listener != null) {
                        listener.onCursorChanged();
                    }
                }
            }
        });
    }

    @Keep
    public static void onTouchModeChanged(final int mode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TouchModeListener listener = touchModeListener;
                if (listener != null) {
                    listener.onTouchModeChanged(TouchModeFactory.fromInt(mode));
                }
            }
        });
    }

    @Keep
    public static void onUserInfoChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                UserInfoListener listener = userInfoListener;
                if (listener != null) {
                    listener.onUserInfoChanged();
                }
            }
        });
    }

    @Keep
    public static void onVpnStop() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MainApplication.getInstance().stopSessionService();
            }
        });
    }

    /**
     * updateStatusNotification runs first, so the listeners that follow see the new account state.
     */
    @Keep
    public static void on_account_login(final int localId, final int status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateStatusNotification(localId, status);
                // a login result ends the wait for the browser login (notifyOauthOpened)
                synchronized (dialogEventListeners) { for (DialogEventListener l : dialogEventListeners) if (l != null) l.closeOAuthWaiting(); }

                AccountListener listener = accountListener;
                if (listener != null) {
                    listener.onAccountLogin();
                }
            }
        });
    }

    @Keep
    public static void on_account_logout(final int localId, final int type, final byte[] message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AccountLogoutListener listener = accountLogoutListener;
                if (listener != null) {
                    listener.onAccountLogout(localId, type, AddressUtils.decodeUtf8(message));
                }
            }
        });
    }

    /**
     * Stores the SSO info in the account state only while isLoggedIn() holds; the SSO listener is
     * told either way.
     */
    @Keep
    public static void on_account_sso_auth_info(final int a1, final int a2, final byte accountType, final byte[] data1, final byte[] data2) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final AuthMethod method = AuthMethod.fromValue(accountType, AuthMethod.aam_invalid);
                final String orgFullId = AddressUtils.decodeUtf8(data1);
                final String acctName = AddressUtils.decodeUtf8(data2);
                final String errorStr = AnynetAccountState.orgErrorMessage(a1, a2);
                final AnynetAccountState session = MainApplication.getInstance().getDisplaySettings();

                if (session != null && session.isLoggedIn()) {
                    session.setPendingAuth(true);
                    session.setLoginError(errorStr);
                    session.setAccountType(method);
                    session.setPasscode(acctName);
                    session.setOrgId(orgFullId);
                }

                SsoAuthListener listener = ssoAuthListener;
                if (listener != null) {
                    listener.onSsoAuthInfo();
                }
            }
        });
    }

    private static RestrictionsHandler appEvents;
    private static long startTimestamp = 0L;
    private static long lastTimestamp = 0L;
    private static long elapsedTime = 0L;
    private static boolean started = false;
    private static boolean paused = false;
    private static long lastActionTime = 0L;
    private static boolean stopped = false;
    private static int currentRelayState = RelayState.relay_disconnected.getCode();
    private static String currentLicenseMessage = "";
    private static RelayListener relayListener = null;
    private static final ListenerSet<SessionTypeListener> sessionTypeListeners = new ListenerSet<>();
    private static final ListenerSet<ConnectivityListener> connectivityListeners = new ListenerSet<>();
    private static final ListenerSet<SessionStateListener> sessionStateListeners = new ListenerSet<>();
    private static final ListenerSet<SessionStartListener> sessionStartListeners = new ListenerSet<>();
    private static final ListenerSet<SessionUpdateListener> sessionUpdateListeners = new ListenerSet<>();
    private static CaptureListener captureListener = null;
    private static PointerListener pointerListener = null;
    private static AbookLoginListener abookLoginListener = null;
    private static TerminalCallback terminalCallback = null;
    private static LicenseBannerListener licenseBannerListener = null;
    private static final ListenerSet<ThumbnailListener> thumbnailListeners = new ListenerSet<>();
    private static final ListenerSet<LicenseChangeListener> licenseChangeListeners = new ListenerSet<>();
    private static final ListenerSet<ServerTimeListener> serverTimeListeners = new ListenerSet<>();
    private static final ListenerSet<PermissionProfileListener> permissionProfileListeners = new ListenerSet<>();
    private static final ListenerSet<ProfileListener> profileListeners = new ListenerSet<>();
    /**
     * Shows the engine's dialogs; setDialogCallback sets its callback.
     */
    private static final DialogDispatcher dialogDispatcher = new DialogDispatcher();
    private static final FileManagerDialogs fileManagerDialogs = new FileManagerDialogs();
    private static final ListenerSet<Long> pendingCids = new ListenerSet<>();
    private static final Object lock = new Object();
    private static final TreeMap<Long, DiscoveryItem> discoveryItems = new TreeMap<>();
    private static boolean firstRun = true;
    private static final HandlerThread nativeCallerThread = new HandlerThread("nativeCaller");
    private static final Object syncLock = new Object();
    private static boolean busy = false;

    /**
     * Puts the account state into the OAuth step with the server address and device name. It then
     * tells the address-book state listener through onReset, and the account listener through
     * onAccountReset.
     */
    @Keep
    public static void on_account_user_action_oauth(byte[] serverAddress, byte[] deviceName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String address = AddressUtils.decodeUtf8(serverAddress);
                String name = AddressUtils.decodeUtf8(deviceName);
                AnynetAccountState accountState = MainApplication.getInstance().getDisplaySettings();
                if (accountState != null) {
                    accountState.setState(TwoFactorAction.do_oauth);
                    accountState.setServerAddress(address);
                    accountState.setDeviceName(name);
                    accountState.setPaused(false);
                }
                AbookStateListener listener = JniAdExt.abookStateListener;
                if (listener != null) {
                    listener.onReset();
                }
                // the login screen runs the stored action (AccountLoginFragment.onLoginActionRequested)
                AccountListener account = accountListener;
                if (account != null) account.onAccountReset();
            }
        });
    }

    /**
     * The OTP step works like the OAuth case, except that the address-book state listener gets
     * onClose.
     */
    @Keep
    public static void on_account_user_action_otp() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AnynetAccountState accountState = MainApplication.getInstance().getDisplaySettings();
                if (accountState != null) {
                    accountState.setState(TwoFactorAction.do_otp);
                    accountState.setPaused(false);
                }
                AbookStateListener listener = JniAdExt.abookStateListener;
                if (listener != null) {
                    listener.onClose();
                }
                AccountListener account = accountListener;
                if (account != null) account.onAccountReset();
            }
        });
    }

    /**
     * License change listeners are told first, then the update listeners.
     */
    @Keep
    public static void on_license_changed() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (JniAdExt.licenseChangeListeners) {
                    for (LicenseChangeListener listener : JniAdExt.licenseChangeListeners) {
                        if (listener != null) {
                            listener.onLicenseChanged();
                        }
                    }
                }
                // the about screen shows the licence too
                synchronized (JniAdExt.updateListeners) {
                    for (UpdateListener listener : JniAdExt.updateListeners) {
                        listener.onUpdate();
                    }
                }
            }
        });
    }

    @Keep
    public static void on_permission_profile_update() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (JniAdExt.permissionProfileListeners) {
                    for (PermissionProfileListener listener : JniAdExt.permissionProfileListeners) {
                        if (listener != null) {
                            listener.onPermissionProfileUpdated();
                        }
                    }
                }
            }
        });
    }

    @Keep
    public static void on_server_time_received(long timeMs) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (JniAdExt.serverTimeListeners) {
                    for (ServerTimeListener listener : JniAdExt.serverTimeListeners) {
                        if (listener != null) {
                            listener.onServerTimeReceived(timeMs);
                        }
                    }
                }
            }
        });
    }

    /**
     * Updates the selected roster item's thumbnail when the item matches. The match reads as (cid
     * non-zero and equal to the item's cid) or address equal. A new RosterItem replaces the
     * selected one only when the path differs. Thumbnail listeners are told either way.
     */
    @Keep
    public static void on_thumbnail_updated(long cid, byte[] addr, byte[] path) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String address = AddressUtils.decodeUtf8(addr);
                String thumbnailPath = AddressUtils.decodeUtf8(path);
                RosterItem item = JniAdExt.selectedRosterItem;
                if (item != null) {
                    if (cid != 0L && item.mCid == cid || item.getAddr().equals(address)) {
                        String mThumbnailPath = item.mThumbnailPath;
                        if (mThumbnailPath == null || !mThumbnailPath.equals(thumbnailPath)) {
                            JniAdExt.selectedRosterItem = new RosterItem(item.mColor1, item.mColor2, item.mCid, item.mId,
                                    item.mHostname, item.mAlias, item.mUserDefinedName, thumbnailPath, item.nickname,
                                    item.aliases);
                        }
                    }
                }
                synchronized (JniAdExt.thumbnailListeners) {
                    for (ThumbnailListener listener : JniAdExt.thumbnailListeners) {
                        if (listener != null) {
                            listener.onThumbnailUpdated(cid, address, thumbnailPath);
                        }
                    }
                }
            }
        });
    }

    /**
     * The rectangle reaches VideoRectListener.onVideoRectChanged through onRect.
     */
    @Keep
    public static void on_view_rect_changed(int left, int top, int right, int bottom) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RectListener listener = JniAdExt.rectListener;
                if (listener != null) {
                    listener.onRect(left, top, right, bottom);
                }
            }
        });
    }

    public static boolean canRemoveLicense() {
        return jniCanRemoveLicense();
    }

    public static LicenseStatus getLicenseBannerType() {
        return LicenseStatus.fromValue(jniGetLicenseBannerType(), LicenseStatus.bt_none);
    }

    public static void handleTerminal(String data, boolean flags) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JniAdExt.jniHandleTerminal(AddressUtils.toUtf8Bytes(data), flags);
            }
        });
    }

    public static void onMouseRelativeStart() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JniAdExt.jniOnMouseRelativeStart();
            }
        });
    }

    public static void setTerminalCallback(TerminalCallback callback) {
        terminalCallback = callback;
    }

    /**
     * Called by the engine. If no VPN is active, the engine is told right away that preparation
     * failed; otherwise nothing is reported here.
     */
    @Keep
    public static void prepareVpn(int requestCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!MainApplication.getInstance().isVpnActive()) {
                    JniAdExt.onVpnPrepareResult(requestCode, false);
                }
            }
        });
    }

    public static boolean canSessionConfig(SessionSetting setting) {
        return jniCanSessionConfig(setting.getValue());
    }

    public static boolean hasFilesToAccept() {
        return jniHasFilesToAccept();
    }

    public static void onPanZoom(float scale, float dx, float dy) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JniAdExt.jniOnPanZoom(scale, dx, dy);
            }
        });
    }

    public static void requestServerTime() {
        jniRequestServerTime();
    }

    public static void setCaptureListener(CaptureListener listener) {
        captureListener = listener;
    }

    public static boolean canToggleSessionRecording() {
        return jniCanToggleSessionRecording();
    }

    public static int getLicenseConfigInt(LicenseKey key) {
        return jniGetLicenseConfigInt(AddressUtils.toUtf8Bytes(key.getKey()));
    }

    public static void onPanZoomCorrectionStep(long correctionStepMs) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JniAdExt.jniOnPanZoomCorrectionStep(correctionStepMs);
            }
        });
    }

    public static boolean requestSystemInfo() {
        return jniRequestSystemInfo();
    }

    public static boolean captureFrame(int index, ByteBuffer buffer, int width, int height, int lineSize, int density,
            PixelFormat format, boolean flag) {
        return jniCaptureFrame(index, buffer, width, height, lineSize, density, format.getValue(), flag);
    }

    /**
     * Any value other than i_false counts as set.
     */
    public static boolean isLicenseConfigSet(LicenseKey key) {
        return getLicenseConfigInt(key) != BinaryFlag.i_false.getValue();
    }

    public static boolean hasOverridePwd() {
        return jniHasOverridePwd();
    }

    public static void onPrivacyMode(boolean enabled) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JniAdExt.jniOnPrivacyMode(enabled);
            }
        });
    }

    public static void resetRosters() {
        jniResetRosters();
    }

    public static void setRelayListener(RelayListener listener) {
        relayListener = listener;
    }

    /**
     * The bytes are decoded as UTF-8 and shown through showClipboardNotification.
     */
    @Keep
    public static void setClipboardTextAscii(byte[] bs) {
        showClipboardNotification(AddressUtils.decodeUtf8(bs));
    }

    /**
     * UTF-16 little-endian variant of the same path.
     */
    @Keep
    public static void setClipboardTextUtf16Le(byte[] bs) {
        showClipboardNotification(AddressUtils.decodeUtf16(bs));
    }

    @Keep
    public static void showDialog(int type, int title, int message) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JniAdExt.dialogDispatcher.showDialog(type, title, message);
            }
        });
    }

    @Keep
    public static void showErrorDialog(int error) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JniAdExt.dialogDispatcher.showErrorDialog(error);
            }
        });
    }

    @Keep
    public static void showFileManagerDelConfirmDialog(int type, int id, int count, byte[] name) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JniAdExt.fileManagerDialogs.showDelConfirmDialog(type, id, count, AddressUtils.decodeUtf8(name));
            }
        });
    }

    @Keep
    public static void showFileManagerDirConflictDialog(int type, int id, long sourceTime, byte[] sourcePath,
            long targetTime, byte[] targetPath) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JniAdExt.fileManagerDialogs.showDirConflictDialog(type, id, sourceTime,
                        AddressUtils.decodeUtf8(sourcePath), targetTime, AddressUtils.decodeUtf8(targetPath));
            }
        });
    }

    @Keep
    public static void showFileManagerFileConflictDialog(int type, int id, long sourceSize, byte[] sourcePath,
            long targetSize, byte[] targetPath, long sourceTime, long targetTime, byte[] fileName) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JniAdExt.fileManagerDialogs.showFileConflictDialog(type, id, sourceSize,
                        AddressUtils.decodeUtf8(sourcePath), targetSize, AddressUtils.decodeUtf8(targetPath),
                        sourceTime, targetTime, AddressUtils.decodeUtf8(fileName));
            }
        });
    }

    @Keep
    public static void showPasswordDialog(boolean retry, int reason) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JniAdExt.dialogDispatcher.showPasswordDialog(retry, reason);
            }
        });
    }

    @Keep
    public static void showPointer(int x, int y, int type, byte[] data, int stride) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PointerListener listener = JniAdExt.pointerListener;
                if (listener != null) {
                    listener.onShowPointer(x, y, type, AddressUtils.decodeUtf8(data), stride);
                }
                // the incoming session's pointer overlay follows the same remote pointer
                InputListener overlay = JniAdExt.inputListener;
                if (overlay != null) {
                    overlay.onInputEvent(x, y, type, AddressUtils.decodeUtf8(data), stride);
                }
            }
        });
    }

    @Keep
    public static void showResolveTcpTunnelConflictsDialog() {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JniAdExt.dialogDispatcher.showResolveTcpTunnelConflictsDialog();
            }
        });
    }

    @Keep
    public static void showTerminalStdDialog(int type, byte[] text) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JniAdExt.dialogDispatcher.showTerminalStdDialog(type, AddressUtils.decodeUtf8(text));
            }
        });
    }

    @Keep
    public static void showTwoFactorAuthDialog() {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JniAdExt.dialogDispatcher.showTwoFactorAuthDialog();
            }
        });
    }

    /**
     * Only the normal protocol's proxy login-required and login-failed results produce a toast;
     * other results are ignored.
     */
    @Keep
    public static void show_error_help(int kind, int result) {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (kind == ConnectionProtocol.normal.getCode()) {
                    ResultCode resultCode = ResultCode.fromValue(result, ResultCode.result_unknown);
                    if (resultCode == ResultCode.result_proxy_login_required) {
                        AppUtils.showToast(JniAdExt.appContext, JniAdExt.translate("ad.connect.proxy_auth_req.message"));
                    } else if (resultCode == ResultCode.result_proxy_login_failed) {
                        AppUtils.showToast(JniAdExt.appContext, JniAdExt.translate("ad.connect.proxy_auth_fail.message"));
                    }
                }
            }
        });
    }

    @Keep
    public static void startCapture() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CaptureListener listener = JniAdExt.captureListener;
                if (listener != null) {
                    listener.onStartCapture();
                }
            }
        });
    }

    public static void fileManagerChangeCurrentPath(boolean local, String path) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JniAdExt.jniFileManagerChangeCurrentPath(local, AddressUtils.toUtf8Bytes(path));
            }
        });
    }

    public static boolean hasPwd() {
        return jniHasPwd();
    }

    public static void fileManagerOnRefreshClicked(boolean local) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JniAdExt.jniFileManagerOnRefreshClicked(local);
            }
        });
    }

    public static void resetTcpTunnelConfig() {
        jniResetTcpTunnelConfig();
    }

    public static void setPointerListener(PointerListener listener) {
        pointerListener = listener;
    }

    public static void onRejectSession(int sessionId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JniAdExt.jniOnRejectSession(sessionId);
            }
        });
    }

    public static void restartAudioCapture() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JniAdExt.jniRestartAudioCapture();
            }
        });
    }

    public static void setAboutListener(AboutListener listener) {
        aboutListener = listener;
    }

    /**
     * Called by the engine; LicenseListener forwards the seconds to showCountdown.
     */
    @Keep
    public static void updateLicenseBannerCountdown(int remainingSeconds) {
        AppUtils.postToUiThread(new Runnable() {
            @Override
            public void run() {
                if (JniAdExt.licenseBannerListener != null) {
                    JniAdExt.licenseBannerListener.onCountdownUpdated(remainingSeconds);
                }
            }
        });
    }

    public static void onRemoteRestart(RestartMode restartMode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JniAdExt.jniOnRemoteRestart(restartMode.getCode());
            }
        });
    }

    public static void revokeTokens() {
        jniRevokeTokens();
    }

    public static void onRequestElevation() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JniAdExt.jniOnRequestElevation();
            }
        });
    }

    public static void rewindPlayback() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JniAdExt.jniRewindPlayback();
            }
        });
    }

    public static void setDialogCallback(DialogCallback callback) {
        AppUtils.postToUiThread(new Runnable() {
            @Override
            public void run() {
                JniAdExt.dialogDispatcher.setCallback(callback);
            }
        });
    }

    public static int getMonitorCount() {
        return jniGetMonitorCount();
    }

    // Tries to reconnect when the network comes back while the relay is not connected.
    private static void registerConnectivityReceiver() {
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only CONNECTIVITY_CHANGE broadcasts act.
                if (intent != null && intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                    boolean isConnected = false;
                    String typeName = "none";
                    boolean networkConnected;
                    if (connectivityManager != null) {
                        networkConnected = false;
                        try {
                            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                            if (activeNetworkInfo != null) {
                                networkConnected = activeNetworkInfo.isConnected();
                                int type = activeNetworkInfo.getType();
                                // Types 1 and 0 are ConnectivityManager's Wi-Fi and mobile types;
                                // any other type is logged as its number.
                                typeName = type == 1 ? "wifi" : type == 0 ? "mobile" : "" + type;
                            } else {
                                networkConnected = false;
                            }
                        } catch (Throwable t) {
                            JniAdExt.log.error("failed to get connectivity state: " + t.getMessage());
                        }
                    } else {
                        networkConnected = false;
                    }
                    // The noConnectivity extra overrides the active network: when it is set,
                    // isConnected stays false.
                    if (!intent.getBooleanExtra("noConnectivity", false)) {
                        isConnected = networkConnected;
                    }
                    JniAdExt.log.info("connectivity changed: isConnected=" + isConnected + " type=" + typeName);
                    // Reconnects only when connected and the relay is not already up;
                    // scheduleReconnect collapses repeats.
                    if (isConnected && JniAdExt.getRelayState() != RelayState.relay_connected.getCode()) {
                        JniAdExt.scheduleReconnect();
                    }
                    FragmentLifecycleListener fl = fragmentLifecycleListener;
                    if (fl != null) fl.onConnectivityChanged(isConnected);
                }
            }
        }, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    public static void onRequestElevationWithCredentials(String user, String password) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JniAdExt.jniOnRequestElevationWithCredentials(AddressUtils.toUtf8Bytes(user),
                        AddressUtils.toUtf8Bytes(password));
            }
        });
    }

    public static void safelyReleaseAllFrames() {
        jniSafelyReleaseAllFrames();
    }

    public static void setRosterChangeListener(RosterChangeListener listener) {
        rosterChangeListener = listener;
    }

    public static void clearClipboard() {
        AppUtils.clearClipboard(appContext, "NorteTra remote", log);
    }

    public static boolean is2faEnabled() {
        return jniIs2faEnabled();
    }

    public static void showFileTransferDialog() {
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JniAdExt.fileManagerDialogs.showTransferDialog();
            }
        });
    }

    public static void save2faKey(byte[] key) {
        jniSave2faKey(key);
    }

    public static void setPlaybackPaused(boolean paused) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JniAdExt.jniSetPlaybackPaused(paused);
            }
        });
    }

    public static void clearPreviousSessionProfiles() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JniAdExt.jniClearPreviousSessionProfiles();
            }
        });
    }

    public static void onSaveScreenshot() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JniAdExt.jniOnSaveScreenshot();
            }
        });
    }

    public static void setPlaybackSpeed(float speed) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JniAdExt.jniSetPlaybackSpeed(speed);
            }
        });
    }

    public interface LicenseBannerListener {
        void onCountdownUpdated(int remainingSeconds);
    }

    public interface RosterChangeListener {
        void onRosterChanged();
    }

    public interface RelayListener {
        void onConnectionEstablished(int code, long messageMask, String key, String title, String messageCode,
                byte[] certificate, long sessionId);

        void onRelayMessage(String message);
    }

    public interface PointerListener {
        void onShowPointer(int x, int y, int type, String data, int stride);
    }

    public interface CaptureListener {
        void onStartCapture();

        void onStopCapture();
    }

    public interface ConnectedListener {
        void onConnected();
    }

    public interface FileManagerDialogListener {
        void showFileConflictDialog(int type, int id, long sourceSize, String sourcePath, long targetSize,
                String targetPath, long sourceTime, long targetTime, String fileName);

        void closeDialogs();

        void showMessage(String message);

        void showProgress();

        void showDirConflictDialog(int type, int id, long sourceTime, String sourcePath, long targetTime,
                String targetPath);

        void showTransferDialog();

        void hideProgress();

        void showCancelDialog();

        void onTransferStarted();

        void onTransferFinished();

        void onTransferCancelled();

        void showDelConfirmDialog(int type, int id, int count, String name);

        void onSelectionChanged();
    }

    public interface DialogCallback {
        void showResolveTcpTunnelConflictsDialog();

        void showSelectionDialog(ArrayList<String> items, int type, String name);

        void closeDialog();

        void showPasswordDialog(boolean retry, int reason);

        void showErrorDialog(int error);

        void showDialog(int type, int title, int message);

        void showTerminalStdDialog(int type, String text);

        void showTwoFactorAuthDialog();
    }

    public interface AbookLoginListener {
        void onLogin();
    }

    public interface TerminalCallback {
        void onTerminalClosed();
    }

    public interface AbookListener {
        void onAbookClose();

        void onAbookOpen();

        void onAbookSync();

        void onAbookReload();

        void onAbookCid(long addr);

        void onAbookCids(long[] addresses);

        void onAbookChanged();
    }

    public interface ProfileListener {
        void onProfileChanged();
    }

    public interface ServerTimeListener {
        void onServerTimeReceived(long timeMs);
    }

    public interface LicenseChangeListener {
        void onLicenseChanged();
    }

    public interface ThumbnailListener {
        void onThumbnailUpdated(long cid, String addr, String thumbnailPath);
    }

    public interface PermissionProfileListener {
        void onPermissionProfileUpdated();
    }

    public interface SessionUpdateListener {
        void onSessionUpdated(SessionInfo session);
    }

    public interface SessionStartListener {
        void onSessionStarted(SessionInfo session);
    }

    public interface SessionStateListener {
        void onSessionEnded(int reason);

        void onSessionState(int state);
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean connected);
    }

    public interface SessionTypeListener {
        void onSessionTypeChanged(SessionType type);
    }

    /**
     * Listener types and names the app's screens use. Where a screen's listener stands for a callback
     * type above, it extends that type and its default methods forward the callback.
     */
    public interface SystemInfoListener { void onSystemInfo(); }
    public interface CallListener {}
    public interface ConfigChangedListener {}
    public interface OnlineStatusChangeObserver {}
    public interface InputLockStatusChangeObserver {}
    public interface StateListener {}
    public interface BackendListener {}
    public interface EventSink extends InputInjector {}

    /**
     * Registers as both listener kinds. Its onOnlineStatesUpdated forwards to
     * onOnlineStatesChanged, so one method serves both paths.
     */
    public interface OnlineStateListener extends OnlineStatesListener, OnlineStateObserver {
        default void onOnlineStatesUpdated(Hashtable<Long, OnlineStatus> states) { onOnlineStatesChanged(states); }
    }

    public interface UiListener {
        void onStartMain();
        void onServiceIdle();
        void onPermissionsNeeded();
        void onStartPermission();
        void requestScreenCapture();
        void showRefresh();
        void updateViews();
        void openTcpTunnels();
    }

    public interface DialogEventListener {
        void showStringList(ArrayList<String> items, int itemType, String headerTitle);
        void showEmptyStringList(int itemType, String headerTitle);
        void showScam(int mode);
        void showOAuthWaiting(String dialogMessage);
        void closeOAuthWaiting();
        void showSessionStatus(int sessionId);
        void closeSessionDialogs(int sessionId);
        void showFileConflict(int count, int fileType, int interval, String fileName);
        void closeConflictDialog();
        void showOutgoingStatus(boolean capture, int interval);
        void showError(int error);
        void showConnectionState(int state, int detail, int autoConnect);
        void showInfo();
        void showTunnel(long cid, String name, String address);
        void showCustomDialog();
        void showConnectDialog();
        void showFileManagerEntry(int entryType, int usageFlags, long progress, String currentPath, long totalBytes,
                String selectedPath);
        void onFileTransferProgress(int type, int state, long id, String namePath, long size, String namePathDuplicate,
                long expectedLength, long transferred, String action);
        void closeGenericMsg();
        void closeMessageDialog();
        void closeAccountOtp();
        void closeOtpDialog();
        void onSessionChanged(SessionInfo sessionInfo);
    }

    public interface VpnStatusListener {
        void startVpnSession();
        void connectVpn(String address);
    }

    /**
     * Combines license change and banner countdown; onCountdownUpdated forwards to showCountdown.
     */
    public interface LicenseListener extends LicenseChangeListener, LicenseBannerListener {
        default void onLicenseChanged() {}
        default void onLicenseUpdated(boolean showSchedule) {}
        default void showCountdown(int remainingSeconds) {}
        default void onCountdownUpdated(int remainingSeconds) { showCountdown(remainingSeconds); }
    }

    /**
     * VPN-only view of ConnectionListener3: the roster methods do nothing, and onVpnStatus
     * forwards to onVpnStateChanged.
     */
    public interface VpnStateListener extends ConnectionListener3 {
        void onVpnStateChanged(int state, int detail, boolean active);
        default void onRosterItemStatus(int status, int flags, boolean enabled) {}
        default void onRosterItemNamed(String name, String alias) {}
        default void onRosterItemChanged(long cid, long itemId) {}
        default void onVpnStatus(int state, int detail, boolean active) { onVpnStateChanged(state, detail, active); }
        default void onVpnIp(String local, String remote) {}
        default void onVpnBytes(long in, long out) {}
    }

    public interface DiscoveryListener extends AutoDiscoverListener {
        void onDiscoveryChanged();
        default void onEvent() {}
        default void onAutoDiscoverChanged() { onDiscoveryChanged(); }
    }

    public interface ScheduleListener extends EntriesListener {
        void onScheduleChanged();
        default void onEntriesChanged() { onScheduleChanged(); }
    }

    public interface OwnAddressListener extends InputCallback {
        void onOwnAddressChanged();
        default void onPair(String address, String alias) { onOwnAddressChanged(); }
    }

    public interface RosterListener {
        void onRosterUpdated();
        void onRosterListUpdated();
        void onRosterSelected(long rosterId);
        void onRostersRemoved(long[] rosterIds);
    }

    public interface TagListener extends ResultCidListener {
        void onTagClicked(RosterItem item, String tag);
        default void onResultCid(long cid) {}
    }

    public interface SettingChangeListener extends PermissionProfileListener {
        default void onSettingChanged() {}
        default void onSettingsChanged() {}
        default void onPermissionProfilesChanged() {}
        default void onPermissionProfileUpdated() { onPermissionProfilesChanged(); onSettingChanged(); }
    }

    public interface TwoFactorCodeListener extends ServerTimeListener {
        void onCodesUpdated(long timeMs);
        default void onServerTimeReceived(long timeMs) { onCodesUpdated(timeMs); }
    }

    /**
     * Maps AccountListener calls: onAccountLogin to onLoginStateChanged, onAccountUpdate to
     * onLoginUpdated, and onAccountReset to onLoginActionRequested.
     */
    public interface AccountLoginListener extends AccountListener {
        void onLoginStateChanged();
        void onLoginUpdated();
        void onLoginActionRequested();
        default void onAccountLogin() { onLoginStateChanged(); }
        default void onAccountUpdate() { onLoginUpdated(); }
        default void onAccountReset() { onLoginActionRequested(); }
    }

    public interface LogoutListener extends AccountLogoutListener {
        void onLogoutResult(int protocol, int status, String displayName);
        default void onFileProgress(int error, int status, String tokenInfo) {}
        default void onAccountLogout(int accountId, int type, String message) { onLogoutResult(accountId, type, message); }
        default void onProgress(int status, int maxWidth, String message) {}
    }

    public interface SsoListener extends SsoAuthListener {
        void onSsoStateChanged();
        default void onSsoAuthInfo() { onSsoStateChanged(); }
    }

    public interface ListUpdateListener extends FileProgressListener {
        void onListUpdated();
        default void onProgress() {}
        default void onProgressUpdated() { onListUpdated(); }
    }

    public interface TransferListener extends FileTransferListener {
        void onTransferProgress(int progress);
        default void onFileOffer2(long item) {}
        default void onFileProgress2(int sessionId) {}
        default void onFileOffer(long size) {}
        default void onFileProgress(int progress) { onTransferProgress(progress); }
    }

    /**
     * One object for both cursor slots; setCursorListener stores it in both.
     */
    public interface CursorListener extends LocalCursorListener, CursorShapeListener {
        void onCursorPositionChanged();
        void onCursorUpdated();
        default void onLocalCursorChanged() { onCursorPositionChanged(); }
        default void onCursorChanged() { onCursorUpdated(); }
    }

    public interface InputFocusListener extends KeyboardHintListener {
        void onInputFocusChanged(boolean focused, int width, int height);
        default void onKeyboardHint(boolean focused, int width, int height) { onInputFocusChanged(focused, width, height); }
        default void onKeyboardHint2(boolean active, int top, int bottom) {}
    }

    public interface VideoRectListener extends RectListener {
        void onVideoRectChanged(int left, int top, int right, int bottom);
        default void onRect(int left, int top, int right, int bottom) { onVideoRectChanged(left, top, right, bottom); }
        default void onRectChanged(int left, int top, int right, int bottom) {}
    }

    public interface ClipboardListener {
        void onClipboardFilesChanged(long nrFiles);
    }

    /**
     * Turns the file-manager callbacks, which arrive as FeatureListener calls, into file events.
     * The fm_* callbacks show which engine event uses which method.
     */
    public interface FileBrowserListener extends FeatureListener {
        void onTransferQueued(boolean isLocal);
        void onDirectoryListed(boolean isLocal);
        void onDirectoryChanged(boolean isLocal);
        void onFileRenamed(boolean isLocal);
        void onDirectoryCreated(boolean isLocal);
        void onFilesDeleted(boolean isLocal);
        void onFileOperationFinished(boolean isLocal);
        default void onAutoDiscovery(boolean isLocal) { onDirectoryCreated(isLocal); }
        default void onAutoMonitor(boolean isLocal) { onDirectoryChanged(isLocal); }
        default void onAutoRelay(boolean isLocal) { onDirectoryListed(isLocal); }
        default void onAutoLogin(boolean isLocal) { onFilesDeleted(isLocal); }
        default void onAutoConnect(boolean isLocal) { onFileRenamed(isLocal); }
        default void onAutoUpdate(boolean isLocal) { onFileOperationFinished(isLocal); }
        default void onAudioChanged(boolean enabled) {}
        default void onAutoDiscoveryChanged(boolean enabled) {}
        default void onAutoRelayChanged(boolean enabled) {}
        default void onAutoUpdateChanged(boolean enabled) {}
        default void onAutoMonitorChanged(boolean enabled) {}
        default void onAutoLoginChanged(boolean enabled) {}
        default void onAutoConnectChanged(boolean enabled) {}
    }

    /**
     * onClose, which fm_remote_perm sends, becomes onFileTransferPermissionChanged.
     */
    public interface FileEventListener extends CloseListener2 {
        void onFileTransferPermissionChanged();
        default void onSessionInfoChanged() {}
        default void onSessionReset() {}
        default void onClose() { onFileTransferPermissionChanged(); }
    }

    private static UiListener uiListener = null;
    private static VpnStatusListener vpnStatusListener = null;
    private static VpnStateListener vpnStateListener = null;
    private static ClipboardListener clipboardFilesListener = null;
    /**
     * Single slot that both connectivity watchers tell about network availability.
     */
    private static FragmentLifecycleListener fragmentLifecycleListener = null;
    private static FragmentLifecycleListener activityLifecycleListener = null;
    /**
     * Dialog hosts told about OAuth waiting, the end of OAuth waiting after a login, and the setup
     * warning.
     */
    private static final ListenerSet<DialogEventListener> dialogEventListeners = new ListenerSet<>();

    // string table and links
    public static String getString(String key) { return getStringResource(key); }
    public static String translate(String key) { return getStringResource(key); }
    public static String getLocalizedString(String key) { return getStringResource(key); }
    public static String getTranslation(String key) { return getStringResource(key); }
    public static String getAdString(String key) { return getStringResource(key); }
    public static String getLink(String key) { return getUrlResource(key); }
    public static String translateLink(String key) { return getUrlResource(key); }
    public static String getUrl(String key) { return getUrlResource(key); }
    public static String getUrlString(String key) { return getUrlResource(key); }
    public static String getCloseReason(int type, int code) { return getResultString(type, code); }
    public static String getErrorCaption(int type, int code) { return getResultString(type, code); }
    public static String getErrorCodeString(int type, int code) { return getResultString(type, code); }
    public static String getVpnStateText(int state, int detail, boolean local) { return getVpnStatusText(state, detail, local); }
    public static String getFossText() { return getResourceFoss(); }
    public static String getInvitationText() { return getInvitationMessage(); }
    public static String getRelayStatusText() { return getLastMessage(); }
    public static String getProfileNameError(String name) { return isValidPermissionProfileName(name); }

    // settings
    public static boolean getBoolSetting(SettingKey key) { return getConfigBool(key); }
    public static boolean getBooleanSetting(SettingKey key) { return getConfigBool(key); }
    public static boolean isSettingEnabled(SettingKey key) { return getConfigBool(key); }
    public static boolean isFeatureEnabled(SettingKey key) { return getConfigBool(key); }
    public static void setBoolSetting(SettingKey key, boolean value) { setConfigBool(key, value); }
    public static int getIntSetting(SettingKey key) { return getConfigInt(key); }
    /**
     * Widens the int setting to long.
     */
    public static long getLongParam(SettingKey key) { return getConfigInt(key); }
    public static void setIntSetting(SettingKey key, int value) { setConfigInt(key, value); }
    public static String getStringSetting(SettingKey key) { return getConfigString(key); }
    public static void setStringSetting(SettingKey key, String value) { setConfigString(key, value); }
    public static void setPasswordSetting(SettingKey key, String value) { setCryptedConfigString(key, value); }
    public static boolean getConfigFlag(SettingKey key) { return isConfigEnabled(key); }
    public static boolean getPermissionBool(SettingKey key) { return isConfigEnabled(key); }
    public static void setPermissionBool(SettingKey key, boolean value) { setConfigFlag(key, value); }
    public static boolean isSettingLocked(SettingKey key) { return isConfigOverridden(key); }
    public static boolean isConfigLocked(SettingKey key) { return isConfigOverridden(key); }
    public static boolean isLocked(SettingKey key) { return isConfigOverridden(key); }
    /**
     * A setting counts as present when the engine returns a non-null string for it.
     */
    public static boolean hasSetting(SettingKey key) { return getConfigString(key) != null; }
    public static String[] getConfigStringList(SettingKey key) { return getConfigMapKeys(key); }
    public static void setConfigStringList(SettingKey key, List<String> value, String mode) { setConfigMapKeys(key, value, mode); }
    /**
     * Proxy changes take effect through the debounced reconnect.
     */
    public static void applyProxySettings() { scheduleReconnect(); }
    public static void applyAccessMode() { updateLoginSetting(); }
    public static void saveConfig() { updateLoginSetting(); }
    public static int getDefaultListenPort() { return getSetupListenPort(); }

    // licence: every answer comes from the engine
    public static boolean hasLicenseFeature(LicenseKey key) { return isLicenseConfigSet(key); }
    public static boolean isLicenseFeatureEnabled(LicenseKey key) { return isLicenseConfigSet(key); }
    public static boolean getLicenseBool(LicenseKey key) { return isLicenseConfigSet(key); }
    public static int getLicenseInt(LicenseKey key) { return getLicenseConfigInt(key); }
    public static int getLicenseLimit(LicenseKey key) { return getLicenseConfigInt(key); }
    public static int getLicenseFeatureLimit(LicenseKey key) { return getLicenseConfigInt(key); }
    public static String getLicenseInfo(LicenseKey key) { return getLicenseConfigString(key); }
    public static String getLicenseFeatureMessage(LicenseFeatureMessage feature) { return getLicenseConfigDisallowedString(feature); }
    public static String getLicenseFeatureText(LicenseFeatureMessage feature) { return getLicenseConfigDisallowedString(feature); }
    public static LicenseStatus getLicenseStatus() { return getLicenseBannerType(); }
    /**
     * Any license other than the free one counts.
     */
    public static boolean hasLicense() { return !isFreeLicense(); }
    public static boolean isLicenseLocked() { return !canRemoveLicense(); }
    public static void setLicenseKey(String key) { registerLicense(key); }
    public static boolean isLicensed() { return isAddressBookAllowed(); }
    public static boolean hasAddressBook() { return isAddressBookAllowed(); }

    // engine and device state
    public static boolean isInitialized() { return isReady(); }
    public static long getClientId() { return getOwnCid(); }
    public static String getCurrentName() { return getOwnAlias(); }
    public static String getLocalAddress() { return getOwnAddress(); }
    public static int getVersionPatch() { return getAppBuildNumber(); }
    public static Date getBuildDate() { return getVersionDate(); }
    public static String getUserImagePath() { return getUserPngPath(); }
    public static String getTraceFilePath() { return getLogFilePath(); }
    public static String createTraceFile() { return getLogFilePath(); }
    public static long getFlags() { return getRemoteCaps(); }
    public static boolean isValidAddress(String address) { return isValidRemoteAddress(address); }
    /**
     * The cid is checked as its unsigned decimal text, so a negative long is read as a value above
     * Long.MAX_VALUE.
     */
    public static boolean isValidCid(long cid) { return isValidRemoteAddress(Long.toUnsignedString(cid)); }
    public static boolean isIncomingEnabled() { return isRemoteAccessAllowed(); }
    public static boolean isRemoteControlSupported() { return isRemoteAccessAllowed(); }
    public static boolean arePluginsEnabled() { return isRemoteAccessAllowed(); }
    public static boolean isOwnAddressEnabled() { return isRemoteAccessAllowed(); }
    /**
     * True while incomingConnections holds any session, including requests not yet accepted.
     */
    public static boolean isIncomingSessionActive() { return !incomingConnections.isEmpty(); }
    public static boolean isTelemetryConfigured() { return getTelemetryConsent(); }
    /**
     * Asks the package manager for the installer package name of this app.
     */
    public static String getDownloadSource() { return appContext.getPackageManager().getInstallerPackageName(appContext.getPackageName()); }
    public static void setAppState(AppCaptureState state) { onMainActivityStateChanged(state); }
    /**
     * Calls jniReconnectService at once on the calling thread, without the 2 s delay of
     * scheduleReconnect.
     */
    public static void renewRegistration() { reconnectService(); }
    public static void syncClipboard() { onClipboardChanged(); }
    // clipboard content that changed while the session was in the background is forwarded again
    public static void sendClipboardFiles() { onClipboardChanged(); }
    // storage granted after requestIncomingFileManagerSystemPermission: the incoming file manager may go on
    public static void onPermissionsGranted() { notifyReadyForFileOperations(); }
    // the service went idle: reconnect unless the relay is connected (as on a network change)
    public static void notifyServiceIdle() { if (getRelayState() != RelayState.relay_connected.getCode()) scheduleReconnect(); }
    // SessionState.markActivity (API < 26): no engine call takes user activity, the time stays in SessionState
    public static void onUserActivity() {}
    // the setup checklist is critical: the prompt whose positive button opens the setup page
    public static void showSetupWarning() { synchronized (dialogEventListeners) { for (DialogEventListener l : dialogEventListeners) if (l != null) l.showConnectDialog(); } }
    public static void hideSetupWarning() { synchronized (dialogEventListeners) { for (DialogEventListener l : dialogEventListeners) if (l != null) l.closeGenericMsg(); } }
    public static void onAudioPermissionGranted() { restartAudioCapture(); }
    public static void updateAudioTransmit() { restartAudioCapture(); }
    public static void setEventSink(EventSink sink) { inputInjector = sink; }
    public static void setEventInjectionEnabled(boolean enabled) { setInjectPermission(enabled); }
    public static void setAnimationActive(boolean active) { stopPanZoomCorrection(active); }
    public static void setAnimationInterval(int interval) { startPanZoomCorrection(interval); }
    public static void onAnimationTime(long time) { onPanZoomCorrectionStep(time); }

    // password and two-factor authentication
    public static void setPassword(String password) { savePassword(password); }
    public static boolean isPasswordSet() { return hasPwd(); }
    public static boolean isPasswordPreset() { return hasOverridePwd(); }
    public static int getValidPasswordLength(String password) { return getPasswordStrength(password); }
    // no engine call reports whether a password is already used elsewhere, so none counts as in use
    public static boolean isPasswordInUse(String password) { return false; }
    public static boolean isTwoFactorAuthEnabled() { return is2faEnabled(); }
    // a stored or cleared key is reported to the settings pages, which re-read the 2FA state
    public static void setTwoFactorAuth(byte[] key) {
        save2faKey(key);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (permissionProfileListeners) {
                    for (PermissionProfileListener l : permissionProfileListeners) {
                        if (l instanceof SettingChangeListener) {
                            ((SettingChangeListener) l).onSettingsChanged();
                        }
                    }
                }
            }
        });
    }
    public static void addServerTimeListener(TwoFactorCodeListener listener) { synchronized (serverTimeListeners) { serverTimeListeners.add(listener); } }
    public static void removeServerTimeListener(TwoFactorCodeListener listener) { synchronized (serverTimeListeners) { serverTimeListeners.remove(listener); } }
    public static void clearTokens() { revokeTokens(); }

    // account
    public static AnynetAccountInfo getAccountInfo() { return getAnynetAccountInfo(); }
    public static void accountLogin(boolean remember, String user, String password, String otp, String token) { loginAnynetAccount(remember, user, password, otp, token); }
    public static void sendAccountOtp(String otp) { loginAnynetWithOtp(otp); }
    public static void startSsoLogin(String user) { requestAnynetSsoInfo(user); }
    public static void cancelOAuth() { abortAnynetOAuth(); }
    // the login page is open in a browser: the waiting dialog (its Back aborts) names the organization
    public static void notifyOauthOpened(String orgId) { synchronized (dialogEventListeners) { for (DialogEventListener l : dialogEventListeners) if (l != null) l.showOAuthWaiting(orgId); } }
    public static void logoutAccount() { logoutAnynetAccount(); }
    public static void setAccountListener(AccountLoginListener listener) { accountListener = listener; }
    public static void setLogoutListener(LogoutListener listener) { setMessageListener(listener); }
    public static void setSsoListener(SsoListener listener) { ssoAuthListener = listener; }

    // permission profiles
    public static PermissionProfile getPermissionProfile(int sessionId, String name) { return findSessionPermissionProfile(sessionId, name); }
    public static void setPermission(int sessionId, PrivacyFeature feature, boolean enabled) { setCurrentProfilePermission(sessionId, feature, enabled); }
    public static void setPermissionProfileEnabled(String name, boolean enabled) { setProfileEnabled(name, enabled); }
    public static void setPermissionProfileFeature(String name, PrivacyFeature feature, boolean enabled) { setProfilePermission(name, feature, enabled); }
    public static void setPermissionProfilePassword(String name, String password) { setProfilePassword(name, password); }
    public static void applySettings() { on_permission_profile_update(); }
    public static void registerSettingChangeListener(SettingChangeListener listener) { addListener(listener); }
    public static void unregisterSettingChangeListener(SettingChangeListener listener) { removeListener(listener); }
    public static void addListener(SettingChangeListener listener) { synchronized (permissionProfileListeners) { permissionProfileListeners.add(listener); } }
    public static void removeListener(SettingChangeListener listener) { synchronized (permissionProfileListeners) { permissionProfileListeners.remove(listener); } }

    // outgoing session
    public static void setSurface(Surface surface) { notifySurfaceChanged(surface); }
    public static ImageViewState getCursorState() { return getSettingsSnapshot(); }
    public static int getActiveMonitor() { return getCurrentMonitor(); }
    public static int getMaxRegionCount() { return getMonitorCount(); }
    public static int queryRemoteOs() { return getRemoteOsType(); }
    public static long queryRemoteInputFlags() { return getRemoteCaps(); }
    /**
     * Returns the live resultCache object, not a copy.
     */
    public static ConnectionState getVpnState() { return resultCache; }
    public static int getSessionInt(SessionSetting setting) { return getSessionConfigInt(setting); }
    public static int getSessionSetting(SessionSetting setting) { return getSessionConfigInt(setting); }
    public static int getSessionSettingInt(SessionSetting setting) { return getSessionConfigInt(setting); }
    public static boolean getSessionSettingBool(SessionSetting setting) { return getSessionConfigBool(setting); }
    public static boolean isConnectionOptionSet(SessionSetting setting) { return getSessionConfigBool(setting); }
    public static void setSessionInt(SessionSetting setting, int value) { setSessionConfigInt(setting, value); }
    public static void setSessionSetting(SessionSetting setting, int value) { setSessionConfigInt(setting, value); }
    public static void setSessionSettingInt(SessionSetting setting, int value) { setSessionConfigInt(setting, value); }
    public static void setSessionBool(SessionSetting setting, boolean value) { setSessionConfigBool(setting, value); }
    public static void setSessionSettingBool(SessionSetting setting, boolean value) { setSessionConfigBool(setting, value); }
    public static boolean isVpnAvailable() { return isVpnSupported(); }
    public static boolean isTcpTunnelAvailable() { return isTcpTunnelingSupported(); }
    public static boolean isSasAvailable() { return isSasSupported(); }
    public static boolean isRemoteRestartAvailable() { return isRemoteRestartSupported(); }
    public static boolean isPrivacyAvailable() { return isPrivacySupported(); }
    public static boolean isPrivacyEnabled() { return getPrivacyMode(); }
    public static void setPrivacyMode(boolean enabled) { onPrivacyMode(enabled); }
    public static boolean isRecording() { return isSessionRecordingActive(); }
    public static boolean isRecordingAllowed() { return canToggleSessionRecording(); }
    public static void startRecording() { startSessionRecording(); }
    public static void stopRecording() { stopSessionRecording(); }
    public static void requestScreenshot() { onSaveScreenshot(); }
    public static boolean isSystemInfoAvailable() { return isSystemInfoPermitted(); }
    /**
     * Calls requestSystemInfo, which sends the request and returns the engine's answer.
     */
    public static boolean isSystemInfoSupported() { return requestSystemInfo(); }
    public static boolean canRequestElevation() { return isRequestElevationSupported(); }
    public static boolean canElevateWithCredentials() { return isElevationWithCredentialsSupported(); }
    public static void requestElevation() { onRequestElevation(); }
    public static boolean isDirectTouchAvailable() { return isMotionInputSupported(); }
    public static boolean isDirectTouchModeSupported() { return isMotionInputSupported(); }
    public static boolean isClipboardFilesSupported() { return canClipboardFiles(); }
    public static boolean isFileUploadAvailable() { return canClipboardFiles(); }
    public static boolean isFileAcceptAvailable() { return hasFilesToAccept(); }
    public static void acceptFileTransfer() { acceptFiles(); }
    public static void uploadFile(String path) { sendFileOffer(path); }
    public static void startPlayback(String path) { playback(path); }
    public static void closeSession() { closePanel(); }
    public static void disconnectOutgoing() { closePanel(); }
    public static void sendText(String text) { onStringInput(text); }
    /**
     * Sends the text only; metaState and lockFlags are not used.
     */
    public static void sendKeyText(String text, int metaState, int lockFlags) { onStringInput(text); }
    public static void sendKeyDown(int keyCode, int metaState) { onKeyDown(keyCode, metaState); }
    public static void sendKeyUp(int keyCode, int metaState) { onKeyUp(keyCode, metaState); }
    /**
     * Key down, then key up, both posted in order.
     */
    public static void sendKeyStroke(int keyCode, int metaState) { onKeyDown(keyCode, metaState); onKeyUp(keyCode, metaState); }
    public static void sendMouseButtons(int buttons, float x, float y) { postMouse(buttons, x, y); }
    public static void sendTouchpadStart() { onMouseRelativeStart(); }
    public static void sendTouchpadMove(int buttons, float x, float y) { postMouseRelative(buttons, x, y); }
    public static void sendPanStart(float x, float y) { startScroll(x, y); }
    public static void sendPanMove(float x, float y) { scroll(x, y); }
    public static void sendPanEnd() { endScroll(); }
    public static void sendZoomStart(float x, float y, float distance) { startPanZoomGesture(x, y, distance); }
    public static void sendZoomMove(float x, float y, float distance) { onPanZoom(x, y, distance); }
    public static void sendZoomEnd() { endPanZoom(); }
    public static void sendScrollVertical(float x, float y, int value) { onVScroll(x, y, value); }
    public static void sendScrollHorizontal(float x, float y, int value) { dispatchHorizontalScroll(x, y, value); }
    public static void sendPointerEvent(PointerEvent event) { onMotion(event); }

    // VPN and TCP tunnels
    public static void onVpnStart() { startVpn(); }
    public static void onVpnConnect(String address) { connectVpn(address); }
    public static void onVpnIncoming(int requestCode, boolean result) { onVpnPrepareResult(requestCode, result); }
    // the incoming session's VPN could not start: the engine is told, as AdVpnService does, so it does not wait
    public static void setVpnConnection(String remoteAddress, boolean connected) { onVpnPrepareResult(MainApplication.getInstance().getVpnSessionIndex(), connected); }
    public static TunnelRule[] getTunnelRules(boolean reverse) { return getTcpTunnelConfig(reverse); }
    public static IdPartition updateTunnelRule(boolean reverse, int index, String host, String localPort, String remotePort) { return onTcpTunnelEdited(reverse, index, host, localPort, remotePort); }
    public static IdPartition removeTunnelRule(boolean reverse, int index) { return notifyTcpTunnelDeleted(reverse, index); }
    public static IdPartition getTunnelStatus() { return encodeTcpTunnelConfigStatus(); }
    public static void saveTunnelRules() { saveTcpTunnelConfig(); }
    public static void requestTunnelResolve(long cid, String alias) { loadTcpTunnelConfig(cid, alias); }
    public static void stopTunnelEvents() { resetTcpTunnelConfig(); }

    // address book and messages
    public static long getCurrentAbookId() { return getSelectedRosterId(); }
    public static long getAbookId() { return getSelectedRosterId(); }
    public static long getCurrentRosterId() { return getSelectedRosterId(); }
    public static RosterType getRosterType() { return getSelectedRosterType(); }
    public static RosterItem getOpenedRosterItem() { return getSelectedRosterItem(); }
    public static boolean hasSelectedRosterItem() { return getSelectedRosterItem() != null; }
    public static void selectRosterItem(RosterItem item) { setSelectedRosterItem(item); }
    public static void closeRosterItemDetails() { setSelectedRosterItem(null); }
    // getRosterItems swaps in the fresh copy of the selected item; one that is gone is dropped
    public static void refreshRosterItem() {
        RosterItem[] items = getRosterItems();
        RosterItem selected = selectedRosterItem;
        if (items == null || selected == null) return;
        for (RosterItem item : items) if (item.mId == selected.mId) return;
        selectedRosterItem = null;
    }
    public static void createRoster(String name) { addRoster(name); }
    public static void renameRoster(long rosterId, String name) { updateRoster(rosterId, name); }
    public static void removeRoster(long rosterId) { deleteRoster(rosterId); }
    public static void removeRosterItem(long rosterId, long itemId) { deleteRosterItem(rosterId, itemId); }
    /**
     * Resets the rosters and marks the book closed without calling jniOnAddressBookClose, so the
     * next addAbookListener opens it again.
     */
    public static void resetAbookState() { resetRosters(); synchronized (abookListeners) { addressBookClosed = true; } }
    public static boolean isAbookLoaded() { return !addressBookClosed; }
    /**
     * Opens the book in the engine unconditionally, unlike addAbookListener, which opens it only
     * when closed; any pending close is cancelled.
     */
    public static void loadAbook() {
        synchronized (abookListeners) {
            nativeHandler.removeMessages(MessageType.MSG_CLOSE_ABOOK.getCode());
            nativeHandler.post(new Runnable() { public void run() { jniOnAddressBookOpen(); } });
            addressBookClosed = false;
        }
    }
    // kept only: the roster filter itself is AbookRosterFragment's own text field
    private static String rosterSearch;
    public static void setRosterSearch(String search) { rosterSearch = search; }
    // a message is shown once after a session ended (onDisconnect sets the flag)
    public static boolean isScheduleEnabled(boolean value) { return swapDeferredFlag(value); }
    public static ArrayList<ScheduleItem> getScheduleItems() { return getVisibleEntries(); }
    public static ArrayList<ScheduleItem> getConflictingSchedules() { return getOfflineEntries(); }
    /**
     * channelId is boxed for getEntriesFor.
     */
    public static ArrayList<ScheduleItem> getAnyMessages(long channelId) { return getEntriesFor(channelId); }
    public static void reportMotdEvent(int id, InviteEvent event) { dispatchMotdEvent(id, event); }
    public static void sendMotdEvent(int id, InviteEvent event) { dispatchMotdEvent(id, event); }
    public static void reportAnyMessageEvent(int id, InviteEvent event) { dispatchMotdEvent(id, event); }

    // file manager
    public static void connectTo(String address) { browseFiles(address); }
    public static void reconnectFileManager() { browseFilesFromOngoingConnection(); }
    public static void closeFileManager() { resetFileManager(); }
    public static void changeDirectory(boolean local, String path) { fileManagerChangeCurrentPath(local, path); }
    public static void goHome(boolean local) { fileManagerOnHomeClicked(local); }
    public static void refreshDirectory(boolean local) { fileManagerOnRefreshClicked(local); }
    public static void queueTransfer(boolean local, List<String> files) { transferFiles(local, files); }
    /**
     * Only FeatureListeners that are FileBrowserListeners are told, on the caller thread.
     */
    public static void startQueuedTransfer(boolean local) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (featureListenerList) {
                    for (FeatureListener l : featureListenerList) {
                        if (l instanceof FileBrowserListener) {
                            ((FileBrowserListener) l).onTransferQueued(local);
                        }
                    }
                }
            }
        });
    }
    public static void requestDirectoryProperties(boolean local, List<String> files) { postRequestFileProperties(local, files); }
    public static void closeFileProperties(boolean local) { abortFilePropertiesRequest(local); }
    public static void cancelTransfer(int id) { removeFileProgressItem(id); }
    public static void notifyFileListChanged(boolean hasFiles) { notifyFileListUpdated(hasFiles); }
    public static void offerFile(int sessionId, String path) { sendBackendFileOffer(sessionId, path); }
    public static void sendFile(int sessionId, String path) { sendBackendFileOffer(sessionId, path); }
    public static void acceptIncomingFiles(int sessionId) { acceptBackendFiles(sessionId); }

    // listener registration
    public static void setUiListener(UiListener listener) { uiListener = listener; }
    /** The main activity while it is resumed (it registers itself), else null. */
    public static UiListener getUiListener() { return uiListener; }
    public static void setVpnListener(VpnStatusListener listener) { vpnStatusListener = listener; }
    public static void setLicenseListener(LicenseListener listener) { licenseBannerListener = listener; }
    public static void setClipboardListener(ClipboardListener listener) { clipboardFilesListener = listener; }
    public static void setFragmentLifecycleListener(FragmentLifecycleListener listener) { fragmentLifecycleListener = listener; }
    public static void setStatusListener(FragmentLifecycleListener listener) { activityLifecycleListener = listener; }
    public static void setSystemInfoListener(SystemInfoListener listener) { systemInfoListener = listener; }
    public static void setInputListener(InputListener listener) { inputListener = listener; }
    public static void setPlaybackListener(PlaybackListener listener) { playbackListener = listener; }
    public static void setTouchModeListener(TouchModeListener listener) { touchModeListener = listener; }
    public static void setRelayStateListener(RelayStateListener listener) { relayStateListener = listener; }
    public static void setOwnAddressListener(OwnAddressListener listener) { setPasswordListener(listener); }
    public static void setListUpdateListener(ListUpdateListener listener) { setFileProgressListener(listener); }
    public static void setFragmentListener(ErrorListener listener) { setFileErrorListener(listener); }
    public static void setInputFocusListener(InputFocusListener listener) { setKeyboardHintListener(listener); }
    public static void setVideoRectListener(VideoRectListener listener) { setViewportListener(listener); }
    public static void setSessionListener(SessionListener listener) { addSessionListener(listener); }
    public static void setCursorListener(CursorListener listener) { localCursorListener = listener; cursorShapeListener = listener; }
    /**
     * Keeps exactly one VPN state listener in accessListeners: the previous one is removed before
     * the new one is added.
     */
    public static void setVpnStateListener(VpnStateListener listener) { removeRosterListener(vpnStateListener); vpnStateListener = listener; if (listener != null) addRosterListener(listener); }
    public static void addConnectionListener(ConnectionListener listener) { connectionListener = listener; }
    /**
     * Clears the slot only if it still holds this listener, so a newer registration survives an
     * older screen's removal.
     */
    public static void removeConnectionListener(ConnectionListener listener) { if (connectionListener == listener) connectionListener = null; }
    public static void addShortcutListener(ShortcutListener listener) { shortcutListener = listener; }
    public static void removeShortcutListener(ShortcutListener listener) { if (shortcutListener == listener) shortcutListener = null; }
    public static void addDiscoveryListener(DiscoveryListener listener) { autoDiscoverListener = listener; }
    public static void removeDiscoveryListener(DiscoveryListener listener) { if (autoDiscoverListener == listener) autoDiscoverListener = null; }
    public static void addScheduleListener(ScheduleListener listener) { entriesListener = listener; }
    public static void removeScheduleListener(ScheduleListener listener) { if (entriesListener == listener) entriesListener = null; }
    public static void removeSessionListener(SessionListener listener) { synchronized (sessionListenerList) { sessionListenerList.remove(listener); } }
    /**
     * Resolves to the removeSessionListener overload that takes a ClientSettingsObserver, which
     * removes from the listeners set.
     */
    public static void removeClientSettingsObserver(ClientSettingsObserver observer) { removeSessionListener(observer); }
    public static void addOnlineStateListener(OnlineStateListener listener) { addOnlineStateObserver(listener); }
    public static void removeOnlineStateListener(OnlineStateListener listener) { removeOnlineStateObserver(listener); }
    public static void addJniEventListener(JniEventListener listener) { addAbookListener(listener); }
    public static void removeJniEventListener(JniEventListener listener) { removeAbookListener(listener); }
    public static void addEventListener(JniEventListener listener) { addAbookListener(listener); }
    public static void removeEventListener(JniEventListener listener) { removeAbookListener(listener); }
    /**
     * The JniEventListener overloads of addRosterListener and removeRosterListener go to the
     * address-book set; the ConnectionListener3 overloads go to accessListeners.
     */
    public static void addRosterListener(JniEventListener listener) { addAbookListener(listener); }
    public static void removeRosterListener(JniEventListener listener) { removeAbookListener(listener); }
    public static void addLicenseListener(LicenseListener listener) { synchronized (licenseChangeListeners) { licenseChangeListeners.add(listener); } }
    public static void removeLicenseListener(LicenseListener listener) { synchronized (licenseChangeListeners) { licenseChangeListeners.remove(listener); } }
    public static void addUpdateListener(UpdateListener listener) { synchronized (updateListeners) { updateListeners.add(listener); } }
    public static void removeUpdateListener(UpdateListener listener) { synchronized (updateListeners) { updateListeners.remove(listener); } }
    public static void addFragmentLifecycleListener(FragmentLifecycleListener listener) { synchronized (connectionListeners) { connectionListeners.add(listener); } }
    public static void removeFragmentLifecycleListener(FragmentLifecycleListener listener) { removeStatusListener(listener); }
    public static void addFragmentListener(FragmentLifecycleListener listener) { addFragmentLifecycleListener(listener); }
    public static void removeFragmentListener(FragmentLifecycleListener listener) { removeStatusListener(listener); }
    public static void addListener(FragmentLifecycleListener listener) { addFragmentLifecycleListener(listener); }
    public static void removeListener(FragmentLifecycleListener listener) { removeStatusListener(listener); }
    public static void addDialogListener(DialogEventListener listener) { synchronized (dialogEventListeners) { dialogEventListeners.add(listener); } }
    public static void removeDialogListener(DialogEventListener listener) { synchronized (dialogEventListeners) { dialogEventListeners.remove(listener); } }
    public static void addFileBrowserListener(FileBrowserListener listener) { synchronized (featureListenerList) { featureListenerList.add(listener); } }
    public static void removeFileBrowserListener(FileBrowserListener listener) { removeSettingsListener(listener); }
    public static void addFileEventListener(FileEventListener listener) { synchronized (fileManagerListenerSet) { fileManagerListenerSet.add(listener); } }
    public static void removeFileEventListener(FileEventListener listener) { synchronized (fileManagerListenerSet) { fileManagerListenerSet.remove(listener); } }
}

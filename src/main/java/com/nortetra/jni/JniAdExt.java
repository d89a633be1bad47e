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
import com.nortetra.anydeskandroid.IdEntry;
import com.nortetra.anydeskandroid.ImageViewState;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.PlatformSupport;
import com.nortetra.anydeskandroid.RosterItem;
import com.nortetra.anydeskandroid.ScheduleItem;
import com.nortetra.anydeskandroid.SessionInfo;
import com.nortetra.anydeskandroid.SessionType;
import com.nortetra.anydeskandroid.StartupInfo;
import com.nortetra.anydeskandroid.TcpTunnelResult;
import com.nortetra.anydeskandroid.gui.MessageType;
import com.nortetra.jnilib.Logging;
import app.netinfo.AddressUtils;
import common.DisplayInfo;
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

    public interface ErrorListener {
        void onError(int code, int detail, String message);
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
    }

    public interface AliasListener {
        void onEvent(boolean first, String message);

        void onAliasRegistered(boolean state, String str, String str2);
    }

    public interface OnlineStatesListener {
        void onOnlineStates(Hashtable<Long, OnlineStatus> states);
    }

    public interface AboutListener {
        void onAbout();

        void onAboutClosed();
    }

    public interface ResultListener {
        void onResult(int result);
    }

    public interface SyncListener {
        void onSync();
    }

    public interface ActivityResumeListener {
        void onResume();
    }

    public interface StatusListener {
        void onStatusChanged(boolean state, int previous, int current);
    }

    public interface DeskListener {
        void onChange(int code, long cid);

        void onFileOffer(int code, long size);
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
        void shutdown();

        void purge();
    }

    public interface InputListener {
        boolean injectMouseEvent(int x, int y, int buttons, int wheel);

        boolean injectStringEvent(String str);

        boolean injectKeyEvent(byte eventTypeAscii, int keyCode, int repeats, int flags);

        void onInputEnd();

        boolean injectMotionEvent(PointerEvent pe);

        void onInputStart();
    }

    public interface InfoListener {
        void onInfo(int state, String message);
    }

    public interface MonitorListener {
        void onActiveMonitorChanged(int state);

        void onMonitorInfoChanged(int state, int ready, int version);
    }

    public interface ActionListener {
        void onAction();
    }

    public interface TouchModeListener {
        void onTouchModeChanged(TouchMode mode);
    }

    public interface CodeListener {
        void onCode(int value);
    }

    public interface ChangeListener {
        void onChanged();
    }

    public interface DisconnectListener {
        void onDisconnect();
    }

    public interface JniEventListener {
        void onAbookOpen();

        void onAbookClose();

        void onAbookChanged();

        void onAbookReload();

        void onAbookCid(long cid);

        void onAbookCids(long[] cids);

        void onAbookSync();
    }

    public interface ConfigChangeListener {
        void onConfigChanged(int id, boolean changed);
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
    }

    public interface ResultCidListener {
        void onResultCid(long cid);
    }

    public interface TunnelListener {
        void onTunnelOpened();
    }

    public interface UserInfoListener {
        void onUserInfo(long cid, String name, String alias);
    }

    public interface CidListener {
        void onCidChanged();
    }

    public interface OnlineStateObserver {
        void onOnlineStatesUpdated(Hashtable<Long, OnlineStatus> states);
    }

    public interface IncomingSessionListener {
        void onOnline(SessionInfo session);
    }

    public interface IncomingListener {
        void onRosterChange(SessionInfo session);
    }

    public interface SessionListener {
        void onPermissionsInitialized(int features);

        void onPermissionsUpdated(int features);
    }

    public interface RosterItemListener {
        void onRosterItemStatus(int previousMode, int current, boolean allowed);

        void onRosterItemNamed(String uid, String clientName);

        void onRosterItemChanged(long cid, long flags);
    }

    public interface ConnectionChangeListener {
        void onConnectionChanged(boolean connected);
    }

    public interface ClientSettingsObserver {
        void onSessionChanged(PrivacyFeature privacySetting);
    }

    private static Handler nativeHandler;
    private static StartupInfo startupInfo;
    private static RosterItem selectedRosterItem;
    private static final Logging log = new Logging("JniAdExt");
    private static boolean initialized = false;
    private static Context appContext = null;
    private static long clipboardTimestamp = 0L;
    private static long autoDiscoveryAt = 0L;
    private static long lastMonitorTime = 0L;
    private static boolean wantsMonitoring = false;
    private static boolean dirty = false;
    private static long ownCid = 0L;
    private static boolean active = false;
    private static int relayState = RelayState.relay_disconnected.getValue();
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
    private static FileListener fileListener = null;
    private static AboutListener aboutListener = null;
    private static OnlineStatesListener onlineStatesListener = null;
    private static final ListenerSet<OnlineStateObserver> onlineStateObservers = new ListenerSet<>();
    private static AliasListener aliasListener = null;
    private static RectListener rectListener = null;
    private static ChangeListener changeListener = null;
    private static InputListener inputListener = null;
    private static PairListener pairListener = null;
    private static DisconnectListener disconnectListener = null;
    private static StartListener startListener = null;
    private static ResultListener resultListener = null;
    private static ActivityResumeListener activityResumeListener = null;
    private static SyncListener syncListener = null;
    private static NotifyListener notifyListener = null;
    private static final ListenerSet<JniEventListener> abookListeners = new ListenerSet<>();
    private static AbookStateListener abookStateListener = null;
    private static ErrorListener errorListener = null;
    private static ReadyListener readyListener = null;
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
    private static final ConnectionList connectionList = new ConnectionList();
    private static final SessionManager sessionManager = new SessionManager();
    private static final TerminalListManager terminalListManager = new TerminalListManager();

    // string caches
    private static final Hashtable<String, String> stringCache = new Hashtable<>();
    private static final Hashtable<String, String> urlCache = new Hashtable<>();

    // online states
    private static final Object onlineLock = new Object();
    private static final Hashtable<Long, OnlineStatus> onlineStates = new Hashtable<>();
    private static final ListenerSet<Long> watchedCids = new ListenerSet<>();
    private static final ListenerSet<Long> rosterCids = new ListenerSet<>();

    private static final Object entriesLock = new Object();
    private static final LinkedHashMap<Integer, ScheduleItem> entries = new LinkedHashMap<>();
    private static final Object idEntriesLock = new Object();
    private static final TreeMap<Long, IdEntry> idEntries = new TreeMap<>();
    private static final Hashtable<Integer, SessionInfo> sessions = new Hashtable<>();
    private static boolean addressBookClosed = true;
    private static final ImageViewState imageViewState = new ImageViewState();
    private static final HandlerThread callerThread = new HandlerThread("nativeCaller");
    private static final Object autoDiscoverLock = new Object();
    private static boolean deferredFlag = false;
    private static final ConnectionState connectionState = new ConnectionState();

    // names starting with a digit are sorted after all other names
    private static final Comparator<RosterItem> rosterComparator = new Comparator<RosterItem>() {
        // Only the first character is checked, and only when both names are non-empty. For
        // example, "alpha" sorts before "9lives". Two names that both start with a digit fall
        // through to plain case-insensitive order, so "10" sorts before "9". An empty name is
        // never moved by the digit rule and sorts first.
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
            // Same instance short-circuits before any name lookups.
            if (lhs == rhs) {
                return 0;
            }
            int nameCompare = compareNames(lhs.getDisplayName(), rhs.getDisplayName());
            if (nameCompare != 0) {
                return nameCompare;
            }
            int altNameCompare = compareNames(lhs.getAltDisplayName(), rhs.getAltDisplayName());
            if (altNameCompare != 0) {
                return altNameCompare;
            }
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
            // clipboardTimestamp is in milliseconds, like AppUtils.getTimeMs(). A change landing
            // 100 ms or less after it is dropped, not forwarded.
            if (AppUtils.getTimeMs() - clipboardTimestamp > 100L) {
                ClipboardManager cb = (ClipboardManager) appContext.getSystemService("clipboard");
                if (cb != null) {
                    ClipData primaryClip = cb.getPrimaryClip();
                    ClipData.Item itemAt;
                    String text;
                    // Only the first clip item is used. A missing clip is forwarded as null text.
                    if (primaryClip != null && (itemAt = primaryClip.getItemAt(0)) != null) {
                        text = itemAt.coerceToText(appContext).toString();
                    } else {
                        text = null;
                    }
                    onClipboardTextChanged(text);
                } else {
                    log.warn("cannot fetch clipboard changes");
                }
            }
        }
    };

    /**
     * The id is unboxed, so a null id throws NullPointerException. Returns a new list in the map's
     * insertion order, so callers may change it freely.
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
     * A password whose score is not positive is never passed on; an empty string is saved instead.
     */
    public static void savePassword(String password) {
        if (scorePassword(password) > 0) {
            jniSavePwd(AddressUtils.toUtf8Bytes(password));
        } else {
            jniSavePwd(AddressUtils.toUtf8Bytes(""));
        }
    }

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
     * Entries are collected in insertion order and then reversed, so the most recently inserted
     * visible entry comes first.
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
     * The field is read once into a local, so a listener cleared by another thread between the
     * check and the call cannot cause a NullPointerException.
     */
    private static void notifyText(String text) {
        ConnectionRequestListener listener = connectionRequestListener;
        if (listener != null) {
            listener.onMessage(text);
        }
    }

    // asks the media scanner to index the given file
    private static void scanMediaFile(String filePath) {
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
     * Only non-null native results are cached. A null result returns "" and asks native code again
     * on the next call. Hashtable rejects a null key with NullPointerException.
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
     * Zero means not yet fetched. If native code itself returns 0, every call asks again. This is
     * unsynchronized, so two threads may both call native code.
     */
    public static long getOwnCid() {
        if (ownCid == 0L) {
            ownCid = jniGetOwnCid();
        }
        return ownCid;
    }

    /**
     * onResume runs later on the main thread. The listener captured here is the one called, even
     * if another is set in the meantime.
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
     * Lock order is onlineLock, then the observer set. removeOnlineStateObserver uses the same
     * order. The dirty flag is raised only for an observer not already present. updateMonitoring()
     * runs after both locks are released.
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
     * All address book listeners are told of the change even when the same item is set again. They
     * run while the listener set is locked.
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
     * Requires init() to have created nativeHandler. Removing a pending MSG_CLOSE_ABOOK cancels a
     * queued close, so a listener added shortly after the last one left keeps the book open.
     */
    public static void addAbookListener(JniEventListener listener) {
        ListenerSet<JniEventListener> listeners = abookListeners;
        synchronized (listeners) {
            nativeHandler.removeMessages(MessageType.MSG_CLOSE_ABOOK.getCode());
            listeners.add(listener);
            // Clearing the flag under the listener lock means only the first listener after a
            // close posts the open.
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
     * Passes true for portrait, meaning height strictly greater than width. For example, 1080x1920
     * gives true, and a square display gives false.
     */
    public static void notifySurfaceChanged(Surface surface) {
        Point displaySize = DisplayInfo.getDisplaySize();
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
     * Null or empty input returns 0 without calling native code.
     */
    public static int getPasswordStrength(String password) {
        if (password != null && !password.isEmpty()) {
            return jniGetPwdStrength(AddressUtils.toUtf8Bytes(password));
        }
        return 0;
    }

    public static TcpTunnelResult onTcpTunnelEdited(boolean enabled, int tunnelId, String name, String source, String target) {
        return new TcpTunnelResult(jniOnTcpTunnelEdited(enabled, tunnelId, AddressUtils.toUtf8Bytes(name),
                AddressUtils.toUtf8Bytes(source), AddressUtils.toUtf8Bytes(target)));
    }

    /**
     * Setting a non-null listener asks native code for a view rect update; clearing the listener
     * does not.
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

    public static void addIncomingListener(IncomingListener listener) {
        ListenerSet<IncomingListener> listeners = incomingListeners;
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void addSessionListener(SessionListener listener) {
        ListenerSet<SessionListener> listeners = sessionListeners;
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * A null native result becomes "", so callers never receive null.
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
     * A null native result becomes "".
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
     * Sorts the native array in place. rosterCids is rebuilt from scratch, so a null result leaves
     * it empty and returns null. isConfigEnabled is read once, before onlineLock is taken.
     */
    public static RosterItem[] getRosterItems() {
        RosterItem[] items = jniGetRosterItems();
        boolean monitorOnlineStates = isConfigEnabled(SettingKey.KEY_ONLINE_STATUS_RECEIVE);
        synchronized (onlineLock) {
            rosterCids.clear();
            if (items != null) {
                Arrays.sort(items, rosterComparator);
                for (RosterItem item : items) {
                    // The selected item is swapped for the fresh instance with the same mId, so
                    // later reads see current data.
                    if (selectedRosterItem != null && item.mId == selectedRosterItem.mId) {
                        selectedRosterItem = item;
                    }
                    Hashtable<Long, OnlineStatus> states = onlineStates;
                    if (states.containsKey(item.mCid)) {
                        // A cached online state wins. Otherwise the state is os_unknown while
                        // receiving online status is enabled, and os_unmonitored while it is
                        // disabled.
                        item.mOnlineState = states.get(item.mCid);
                    } else {
                        item.mOnlineState = monitorOnlineStates ? OnlineStatus.os_unknown : OnlineStatus.os_unmonitored;
                    }
                    rosterCids.add(item.mCid);
                    // Any non-empty roster marks the monitoring state dirty. updateMonitoring()
                    // then runs outside the lock.
                    dirty = true;
                }
            }
        }
        updateMonitoring();
        return items;
    }

    /**
     * Any pending reconnect is dropped first, so repeated calls push it back. Calls at 0 ms and
     * 1500 ms reconnect once, at 3500 ms.
     */
    public static void scheduleReconnect() {
        Handler handler = nativeHandler;
        MessageType messageType = MessageType.MSG_RECONNECT_SERVICE;
        handler.removeMessages(messageType.getCode());
        nativeHandler.sendEmptyMessageDelayed(messageType.getCode(), 2000L);
    }

    public static void addClientSettingsObserver(ClientSettingsObserver observer) {
        ListenerSet<ClientSettingsObserver> observers = clientSettingsObservers;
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
     * Returns false if the native library cannot load. In that case callerThread is not started
     * and nativeHandler stays null, so methods that post to it must not be used. callerThread can
     * start only once, so a second successful pass would throw IllegalThreadStateException.
     */
    public static boolean init(Context context, String dataDir, String filesDir, String cacheDir, String nativeLibDir,
            String packageName, String versionName, String installer, int versionCode, int sdkLevel, String locale,
            String deviceId, int options, long startTime) {
        appContext = context;
        AddressUtils.init(context);
        boolean result = false;
        try {
            System.loadLibrary("adext");
        } catch (Throwable e) {
            return result;
        }
        HandlerThread thread = callerThread;
        thread.start();
        // Messages run on the nativeCaller thread. A null message or an unknown code is ignored.
        nativeHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message != null) {
                    if (message.what == MessageType.MSG_RECONNECT_SERVICE.getCode()) {
                        JniAdExt.reconnectService();
                    } else if (message.what == MessageType.MSG_FORCE_AUTO_DISCOVERY_ELAPSED.getCode()) {
                        // The pending timestamp is cleared before the due check, so the check
                        // treats the forced discovery as due.
                        JniAdExt.autoDiscoveryAt = 0L;
                        JniAdExt.enableAutoDiscoveryIfDue();
                    } else if (message.what == MessageType.MSG_REQUEST_ONLINE_STATES_MONITORING.getCode()) {
                        JniAdExt.requestOnlineStatesMonitoring();
                    } else if (message.what == MessageType.MSG_REQUEST_ONLINE_STATES_MONITORING_STOP.getCode()) {
                        JniAdExt.stopOnlineStatesMonitoring();
                    } else if (message.what == MessageType.MSG_CLOSE_ABOOK.getCode()) {
                        JniAdExt.closeAddressBook();
                    }
                }
            }
        };
        initialized = jniInit(AddressUtils.toUtf8Bytes(dataDir), AddressUtils.toUtf8Bytes(filesDir),
                AddressUtils.toUtf8Bytes(cacheDir), AddressUtils.toUtf8Bytes(nativeLibDir),
                AddressUtils.toUtf8Bytes(packageName), AddressUtils.toUtf8Bytes(versionName),
                AddressUtils.toUtf8Bytes(installer), versionCode, sdkLevel, AddressUtils.toUtf8Bytes(locale),
                AddressUtils.toUtf8Bytes(deviceId), options, 5, PlatformSupport.getCode(), startTime);
        // Logging is enabled after jniInit, so the device details below are logged whether or not
        // init succeeded.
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
        Point displaySize = DisplayInfo.getDisplaySize();
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        logger.info("* GLES version: " + AppUtils.getGlesVersion(context));
        logger.info("* Width: " + displaySize.x);
        logger.info("* Height: " + displaySize.y);
        logger.info("* DPI: " + DisplayInfo.getDpi());
        logger.info("* xDPI: " + DisplayInfo.getXDpi());
        logger.info("* yDPI: " + DisplayInfo.getYDpi());
        logger.info("* Android DPI: " + displayMetrics.densityDpi);
        logger.info("* Android xDPI: " + displayMetrics.xdpi);
        logger.info("* Android yDPI: " + displayMetrics.ydpi);
        logger.info("");
        // The service, startup info and clipboard forwarding are set up only when jniInit
        // succeeded. Otherwise false is returned.
        if (initialized) {
            ArrayList<String> first = new ArrayList<>();
            ArrayList<String> second = new ArrayList<>();
            ArrayList<String> third = new ArrayList<>();
            ArrayList<String> fourth = new ArrayList<>();
            (startupInfo = new StartupInfo(appContext)).collect(first, second, third, fourth);
            logger.info("initialized AdExt.");
            logger.debug("starting service...");
            // The four lists filled by StartupInfo.collect are each joined into one string before
            // being passed in.
            jniStartService(AddressUtils.toUtf8Bytes(AddressUtils.join(first)),
                    AddressUtils.toUtf8Bytes(AddressUtils.join(second)),
                    AddressUtils.toUtf8Bytes(AddressUtils.join(third)),
                    AddressUtils.toUtf8Bytes(AddressUtils.join(fourth)));
            logger.debug("started service.");
            logger.info("* ID: " + AppUtils.formatId(getOwnCid()));
            logger.info("* Alias: " + getOwnAlias());
            StartupInfo info = startupInfo;
            if (info != null) {
                info.start();
            }
            ((ClipboardManager) context.getSystemService("clipboard")).addPrimaryClipChangedListener(clipboardListener);
            // Runs only after the service is started and the clipboard listener is registered.
            afterServiceStarted();
            result = true;
        } else {
            logger.error("failed to initialize AdExt!");
        }
        return result;
    }

    /**
     * Both states are reset at once on the calling thread. Listeners are told later on the
     * nativeCaller thread, while their set is locked, so adding a listener blocks during dispatch.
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
            }
        });
    }

    /**
     * Lock order matches addOnlineStateObserver. The dirty flag is raised only if the observer was
     * actually registered.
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
}

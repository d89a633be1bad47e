package com.nortetra.jni;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.Keep;
import app.input.OsNames;
import app.input.OsTypeFactory;
import app.input.PointerEvent;
import app.input.TouchModeFactory;
import app.modes.AuthMethod;
import app.modes.OnlineStatus;
import app.modes.PlaybackProperty;
import app.modes.RelayState;
import app.modes.TouchMode;
import app.netinfo.AddressUtils;
import app.session.AnynetAccountState;
import app.session.SessionState;
import com.nortetra.anydeskandroid.AppController;
import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.BitmapEntry;
import com.nortetra.anydeskandroid.DiscoveryItem;
import com.nortetra.anydeskandroid.ExtendedScheduleItem;
import com.nortetra.anydeskandroid.ImageViewState;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.NotificationHelper;
import com.nortetra.anydeskandroid.ScheduleItem;
import com.nortetra.anydeskandroid.SessionInfo;
import com.nortetra.anydeskandroid.ThumbnailItem;
import com.nortetra.anydeskandroid.gui.MessageType;
import com.nortetra.jnilib.Logging;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import collect.ListenerSet;

import connections.ConnectionList;

public class JniAdExt {
    private static Handler mainHandler;
    private static AppController appController;
    private static final Logging log = new Logging("JniAdExt");
    private static boolean initialized = false;
    private static Context appContext = null;
    private static long timestamp = 0L;
    private static long sessionTimestamp = 0L;
    private static long requestTimestamp = 0L;
    private static boolean active = false;

    // set when a new auto discovery item shows up
    private static boolean dirty = false;
    private static long deadline = 0L;
    private static boolean pending = false;

    // relay connection state and the last message that came with it
    private static int relayStatus = RelayState.relay_disconnected.getCode();
    private static String lastMessage = "";

    private static ConnectionListener connectionListener = null;
    private static OutgoingDisconnectListener outgoingDisconnectListener = null;
    private static final ListenerSet<ClientSettingsObserver> clientSettingsObservers = new ListenerSet<>();
    private static final ListenerSet<ConnectionStateListener> connectionStateListeners = new ListenerSet<>();
    private static FileTransferListener fileTransferListener = null;
    private static BackendFileListener backendFileListener = null;
    private static KeyboardHintListener keyboardHintListener = null;
    private static TouchModeListener touchModeListener = null;
    private static UserInfoListener userInfoListener = null;
    private static MonitorListener monitorListener = null;
    private static RelayStateListener relayStateListener = null;
    private static final ListenerSet<SessionListener> sessionListeners = new ListenerSet<>();
    private static final ListenerSet<IncomingListener> incomingListeners = new ListenerSet<>();
    private static final ListenerSet<IncomingSessionListener> incomingSessionListeners = new ListenerSet<>();
    private static AboutListener aboutListener = null;
    private static FileListener fileListener = null;
    private static PlaybackListener playbackListener = null;
    private static OnlineStatesListener onlineStatesListener = null;
    private static final ListenerSet<OnlineStateObserver> onlineStateObservers = new ListenerSet<>();
    private static AliasListener aliasListener = null;
    private static InputInjector inputInjector = null;
    private static RosterChangeListener rosterChangeListener = null;
    private static AutoDiscoverListener autoDiscoverListener = null;
    private static ChatListener chatListener = null;
    private static CursorShapeListener cursorShapeListener = null;
    private static LocalCursorListener localCursorListener = null;
    private static DisconnectListener disconnectListener = null;
    private static AccountListener accountListener = null;
    private static AccountLogoutListener accountLogoutListener = null;
    private static SsoAuthListener ssoAuthListener = null;
    private static final ListenerSet<FeatureListener> featureListeners = new ListenerSet<>();

    private static final ConnectionList connectionList = new ConnectionList();

    /**
     * onlineLock guards onlineStates and knownDiscoveryIds. rosterLock guards entries, and
     * autoDiscoverLock guards autoDiscoverItems.
     */
    private static final Object onlineLock = new Object();
    private static final Hashtable<Long, OnlineStatus> onlineStates = new Hashtable<>();

    // ids of the auto discovery items seen so far
    private static final ListenerSet<Long> knownDiscoveryIds = new ListenerSet<>();

    private static final Object rosterLock = new Object();
    /**
     * Keyed by item id, and iteration follows insertion order.
     */
    private static final LinkedHashMap<Integer, ScheduleItem> entries = new LinkedHashMap<>();

    private static final Object autoDiscoverLock = new Object();
    private static final TreeMap<Long, DiscoveryItem> autoDiscoverItems = new TreeMap<>();

    /**
     * Keyed by session id. The start handler keeps at most one session in this table.
     */
    private static final Hashtable<Integer, SessionInfo> incomingConnections = new Hashtable<>();
    private static final ImageViewState cursorState = new ImageViewState();
    private static final HandlerThread callerThread = new HandlerThread("nativeCaller");
    private static final Object callerLock = new Object();

    public interface SsoAuthListener {
        void onSsoAuthInfo();
    }

    public interface AccountLogoutListener {
        void onAccountLogout(int accountId, int type, String message);
    }

    public interface AccountListener {
        void onAccountLogin();

        void onAccountUpdate();

        void onAccountReset();
    }

    public interface AutoDiscoverListener {
        void onAutoDiscoverChanged();
    }

    public interface AliasListener {
        void onQueryAliasResult(boolean success, String alias);

        void onAliasRegistered(boolean success, String errorMessage, String alias);
    }

    public interface OnlineStatesListener {
        void onOnlineStates(Hashtable<Long, OnlineStatus> newStates);
    }

    public interface PlaybackListener {
        void onPlaybackProgress();

        void onPlaybackLength();
    }

    public interface LocalCursorListener {
        void onLocalCursorChanged();
    }

    public interface CursorShapeListener {
        void onCursorChanged();
    }

    public interface KeyboardHintListener {
        void onKeyboardHint(boolean show, int duplicateKeyCode, int duplicateCount);
    }

    public interface BackendFileListener {
        void onFileProgressBackend(int id, long progress);

        void onFileOfferBackend(int id, long size);
    }

    public interface FileTransferListener {
        void onFileOffer(long size);

        void onFileProgress(int progress);
    }

    public interface OutgoingDisconnectListener {
        void onOutgoingDisconnect();
    }

    public interface ConnectionListener {
        void onConnectionEstablished(int sessionId, long localCid, String users, String localAlias, String remoteAlias, byte[] image, long lastTxTime);

        void onConnectionMessage(String message);
    }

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

    public interface MonitorListener {
        void onActiveMonitorChanged(int index);

        void onMonitorInfoChanged(int index, int width, int height);
    }

    public interface UserInfoListener {
        void onUserInfoChanged();
    }

    public interface TouchModeListener {
        void onTouchModeChanged(TouchMode mode);
    }

    public interface ActionListener {
        void onAction();
    }

    public interface OnlineStateObserver {
        void onOnlineStatesUpdated(Hashtable<Long, OnlineStatus> newStates);
    }

    public interface IncomingSessionListener {
        void onSessionStarted(SessionInfo connection);
    }

    /**
     * Returns null for an id that is not in the table.
     */
    public static SessionInfo getSession(int sessionId) {
        return incomingConnections.get(sessionId);
    }

    /**
     * mainHandler must already be set. The native call then runs on its thread with the code as
     * UTF-8 bytes.
     */
    public static void submitAuthenticationCode(final String authCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                jniHandleAuthenticationCode(AddressUtils.toUtf8Bytes(authCode));
            }
        });
    }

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
                // The file list is encoded into a single string and then sent as UTF-8 bytes.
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
                // The listener field is read once into a local. A listener cleared between the
                // null check and the call then cannot cause a NullPointerException. The other
                // callbacks follow the same pattern.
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

                // With no image data, or when decoding throws, the item still gets the
                // unknown_user placeholder, so a DiscoveryItem never carries a null image from
                // here.
                if (image == null) {
                    image = AppUtils.drawableResToBitmap(appContext, com.nortetra.anydeskandroif.R.drawable.unknown_user);
                }

                final DiscoveryItem item = new DiscoveryItem(id, status, cid, OsNames.fromInt(os_type), AddressUtils.decodeUtf8(alias), AddressUtils.decodeUtf8(remarks), AddressUtils.decodeUtf8(addrinfo), image);
                boolean notify = false;

                // onlineLock guards both onlineStates and knownDiscoveryIds. The known-id check
                // and the add must stay in one block, or two posts for the same id could both
                // count as new.
                synchronized (onlineLock) {
                    if (onlineStates.containsKey(cid)) {
                        item.onlineStatus = onlineStates.get(cid);
                    }

                    // Only the first sighting of an id sets notify and dirty. Repeats still
                    // replace the stored item and still call the listener below, but they do not
                    // call updateMonitoring again.
                    if (!knownDiscoveryIds.contains(item.id)) {
                        knownDiscoveryIds.add(item.id);
                        notify = true; dirty = true;
                    }
                }

                synchronized (autoDiscoverLock) {
                    // Items are keyed by cid, not by id. A later item with the same cid replaces
                    // the earlier one, and iteration runs in ascending cid order.
                    autoDiscoverItems.put(cid, item);
                }

                AutoDiscoverListener listener = autoDiscoverListener;
                if (listener != null) {
                    listener.onAutoDiscoverChanged();
                }

                // updateMonitoring runs after both locks are released and after the listener is
                // called.
                if (notify) {
                    updateMonitoring();
                }
            }
        });
    }

    @Keep
    public static void onAutoDiscoverItemDisconnected(final long cid) {}

    @Keep
    public static void onConnectionEstablished(final int sessionId, final long cid, final byte[] arr1, final byte[] arr2, final byte[] data, final byte[] bitmap, final long lastTransmissionTime) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ConnectionListener listener = connectionListener;
                if (listener != null) {
                    // arr1 becomes users, arr2 the local alias and data the remote alias. The
                    // bitmap is passed on as raw bytes without being decoded.
                    listener.onConnectionEstablished(sessionId, cid, AddressUtils.decodeUtf8(arr1), AddressUtils.decodeUtf8(arr2), AddressUtils.decodeUtf8(data), bitmap, lastTransmissionTime);
                }
            }
        });
    }

    @Keep
    public static void onFileOffer(final long size) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FileTransferListener listener = fileTransferListener;
                if (listener != null) {
                    listener.onFileOffer(size);
                }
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

    @Keep
    public static void onIncomingConnectionClosed(final int sessionId) {
        AppUtils.postToMainHandler(new Runnable() {
            @Override
            public void run() {
                removeConnection(sessionId, false);
            }
        });
    }

    @Keep
    public static void onIncomingConnectionStart(final int sessionId) {
        AppUtils.postToMainHandler(new Runnable() {
            @Override
            public void run() {
                // Input from an earlier session is ended before anything else, even when no other
                // session is being replaced.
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

                // The session has to be in incomingConnections already when its start arrives. If
                // it is missing, the listeners are skipped and the native side is told to close
                // it, so a start for an unknown id never reaches the UI.
                final SessionInfo connection = incomingConnections.get(sessionId);

                if (connection != null) {
                    synchronized (incomingSessionListeners) {
                        // The set stays locked while it is iterated, so listeners cannot be added
                        // or removed in the middle of a notification.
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
                    // keyCode and keyCount arrive at the listener as the duplicate key code and
                    // count.
                    listener.onKeyboardHint(show, keyCode, keyCount);
                }
            }
        });
    }

    @Keep
    public static void onLocalCursorChanged(final float x, final float y, final float f) {
        AppUtils.postToMainHandler(new Runnable() {
            @Override
            public void run() {
                boolean changed = false;

                synchronized (cursorState) {
                    cursorState.x = x;
                    cursorState.y = y;

                    // Exact float comparison is used: any change in scale, or a missing scaled
                    // cursor, refreshes the preview. The refresh only happens once a source bitmap
                    // exists. Before the remote cursor shape arrives, only the position is stored.
                    if (f != cursorState.scale || cursorState.scaledCursor == null) {
                        cursorState.scale = f;

                        if (cursorState.cursorBitmap != null) {
                            refreshPreviewBitmap();
                            changed = true;
                        }
                    }
                }

                // Listeners are called outside the cursorState lock, so they can read cursorState
                // without blocking the writer.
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

    @Keep
    public static void onMotdCombined(final int id, final boolean locked, final long tstamp1, final long tstamp2, final byte[] data1, final byte[] bytes1, final byte[] bytes2, final byte[] bytes3, final byte[] bitmapData, final byte[] bytes4, final byte[] bytes5, final int color, final int a1, final int a2, final int a3) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure here drops the whole item, not just the image. With no image
                    // data at all, the item is still kept with a null image.
                    Bitmap img = (bitmapData != null) ? decodeBitmap(bitmapData) : null;
                    ThumbnailItem item = new ThumbnailItem(id, tstamp1, tstamp2, AddressUtils.decodeUtf8(data1), AddressUtils.decodeUtf8(bytes1), AddressUtils.decodeUtf8(bytes2), AddressUtils.decodeUtf8(bytes3), img, AddressUtils.decodeUtf8(bytes4), AddressUtils.decodeUtf8(bytes5), color, a1, a2, a3);
                    updateRosterItem(item, locked);
                } catch (Throwable e) {
                    log.error("cannot load motd image: " + e.getMessage());
                }
            }
        });
    }

    @Keep
    public static void onMotdExpired(final int id) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ScheduleItem item;

                synchronized (rosterLock) {
                    // The entry is removed whatever its kind, but only the removal of an extra
                    // item notifies the roster listener.
                    item = entries.remove(id);
                }

                if ((item != null) && item.isExtraItem()) {
                    notifyRosterChanged(false);
                }
            }
        });
    }

    @Keep
    public static void onMotdImage(final int id, final boolean locked, final long ts1, final long ts2, final byte[] data1, final byte[] data2, final byte[] data3, final byte[] data4, final byte[] data5, final int a1, final int a2) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap img = (data5 != null) ? decodeBitmap(data5) : null;

                    // Unlike the combined entry, this entry is never stored without an image.
                    if (img != null) {
                        BitmapEntry item = new BitmapEntry(id, ts1, ts2, AddressUtils.decodeUtf8(data1), AddressUtils.decodeUtf8(data2), AddressUtils.decodeUtf8(data3), AddressUtils.decodeUtf8(data4), img, a1, a2);
                        updateRosterItem(item, locked);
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
                    notifyRosterChanged(false);
                }
            }
        });
    }

    @Keep
    public static void onMotdText(final int id, final boolean locked, final long tstamp1, final long tstamp2, final byte[] data1, final byte[] data2, final byte[] data3, final byte[] data4, final int color, final int a1, final byte[] data5, final byte[] data6, final int a2, final int a3, final int a4, final int a5) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ExtendedScheduleItem item = new ExtendedScheduleItem(id, tstamp1, tstamp2, AddressUtils.decodeUtf8(data1), AddressUtils.decodeUtf8(data2), AddressUtils.decodeUtf8(data3), AddressUtils.decodeUtf8(data4), color, a1, AddressUtils.decodeUtf8(data5), AddressUtils.decodeUtf8(data6), a2, a3, a4, a5);
                updateRosterItem(item, locked);
            }
        });
    }

    @Keep
    public static void onOnlineStatesChanged(final long[] cids, final byte[] bytes) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (onlineLock) {
                    // Only the first min(cids.length, bytes.length) pairs are applied. For
                    // example, 3 ids with 2 status bytes updates 2 entries and ignores the third
                    // id. Entries are only added or overwritten here, never removed.
                    for (int i = 0, n = Math.min(cids.length, bytes.length); i < n; i++) {
                        onlineStates.put(cids[i], OsTypeFactory.fromInt(bytes[i]));
                    }

                    // Listeners and observers get the live onlineStates table, not a copy, and
                    // they are called while onlineLock is held. A callback that blocks holds up
                    // discovery updates, which take the same lock.
                    OnlineStatesListener listener = onlineStatesListener;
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

    @Keep
    public static void onPlaybackInfo(final int code, final long value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PlaybackListener listener = JniAdExt.playbackListener;
                SessionState connection = MainApplication.getInstance().getConnectionSettings();

                if (connection != null) {
                    // A code with no matching PlaybackProperty is dropped without notifying
                    // anyone. Nothing happens either when there are no connection settings.
                    PlaybackProperty property = PlaybackProperty.fromCode(code, null);

                    if (property == null) {
                        return;
                    }

                    switch (property) {
                        case seek_active:
                            // Any non-zero value counts as true.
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
                            // setFullscreen(true) is set. For example, after a length of 5000, a
                            // progress of 5000 sets it and a progress of 4999 does not. A progress
                            // that arrives before any length is compared with whatever getTimeout
                            // holds then.
                            if (connection.getBandwidth() == connection.getTimeout()) {
                                connection.setFullscreen(true);
                            }

                            if (listener != null) {
                                listener.onPlaybackProgress();
                            }

                            break;

                        case recording_length:
                            // Only a new length calls onPlaybackLength. All the other handled
                            // properties call onPlaybackProgress.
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
        // Unlike the other callbacks, this one is not posted. notifyMonitorChanged runs on the
        // thread that made the native call.
        notifyMonitorChanged(false);
    }

    @Keep
    public static void onPrivacyStatusChanged(final boolean active) {
        AppUtils.postToMainHandler(new Runnable() {
            @Override
            public void run() {
                // Each privacy state has its own string resource, shown as a short toast.
                AppUtils.showShortToast(appContext, active ? getStringResource("ad.msg.privacy_on.android") : getStringResource("ad.msg.privacy_off.android"));
            }
        });
    }

    @Keep
    public static void onProgramStateChanged(final int newState, final byte[] text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                log.info("relay status changed to " + newState);
                // relayStatus and lastMessage are only written from this posted runnable, so they
                // change on the mainHandler thread.
                relayStatus = newState;
                lastMessage = AddressUtils.decodeUtf8(text);

                // Once the relay is connected, any queued MSG_RECONNECT_SERVICE message is dropped
                // so that it does not fire after the connection is already up.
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

    @Keep
    public static void onRemoteCursorShapeChanged(final byte[] images, final int idX, final int idY) {
        AppUtils.postToMainHandler(new Runnable() {
            @Override
            public void run() {
                // A null or empty array, or bytes that BitmapFactory cannot decode, give a null
                // bitmap. In that case the previous cursor shape and hotspot are kept and no
                // listener is called.
                Bitmap bmp = (images != null) && (images.length > 0) ? BitmapFactory.decodeByteArray(images, 0, images.length) : null;

                if (bmp != null) {
                    // The bitmap, the hotspot and the refreshed preview change under one lock, so
                    // readers never see a new bitmap with an old hotspot.
                    synchronized (cursorState) {
                        cursorState.cursorBitmap = bmp;
                        cursorState.hotspotX = idX;
                        cursorState.hotspotY = idY;
                        refreshPreviewBitmap();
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

    @Keep
    public static void on_account_login(final int localId, final int status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Account state is applied before the listener runs, so onAccountLogin already
                // sees it.
                applyAccountState(localId, status);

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
                    // The message bytes are decoded to a String before they reach the listener.
                    listener.onAccountLogout(localId, type, AddressUtils.decodeUtf8(message));
                }
            }
        });
    }

    @Keep
    public static void on_account_sso_auth_info(final int a1, final int a2, final byte accountType, final byte[] data1, final byte[] data2) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // An unknown account type becomes aam_invalid instead of failing.
                final AuthMethod method = AuthMethod.fromValue(accountType, AuthMethod.aam_invalid);
                final String orgFullId = AddressUtils.decodeUtf8(data1);
                final String acctName = AddressUtils.decodeUtf8(data2);
                final String errorStr = AnynetAccountState.orgErrorMessage(a1, a2);
                final AnynetAccountState session = MainApplication.getInstance().getDisplaySettings();

                // The auth details are stored only when settings exist and report logged in. The
                // listener is notified in every case.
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
}

package com.nortetra.jni;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;

import androidx.annotation.Keep;
import app.input.BinaryFlag;
import app.input.SettingKey;
import app.modes.ClipboardSetting;
import app.modes.DataSanitizeMode;
import app.modes.PrivacyFeature;
import app.modes.RelayState;
import app.modes.RosterType;
import app.modes.SessionSetting;
import app.modes.TouchMode;
import app.netinfo.AddressUtils;
import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.ConnectionState;
import com.nortetra.anydeskandroid.IdPartition;
import com.nortetra.anydeskandroid.PermissionProfile;
import com.nortetra.anydeskandroid.Roster;
import com.nortetra.anydeskandroid.RosterItem;
import com.nortetra.anydeskandroid.ScheduleItem;
import com.nortetra.anydeskandroid.gui.MessageType;
import com.nortetra.jnilib.Logging;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import collection.ListenerSet;

import session.SessionManager;

public class JniAdExt {
    private static Handler mainHandler;
    private static RosterItem selectedRosterItem;

    private static final Logging log = new Logging("JniAdExt");

    private static boolean initialized = false;
    private static Context appContext = null;
    private static long clipboardTimestamp = 0L;
    private static long autoDiscoveryAt = 0L;

    private static boolean hasOnlineStates = false;
    private static boolean dirty = false;
    private static boolean active = false;
    /**
     * Stores the numeric code of a RelayState, compared against codes rather than the enum.
     */
    private static int relayStatus = RelayState.relay_disconnected.getCode();
    private static String lastMessage = "";

    private static ActionListener sessionListener = null;
    private static final ListenerSet<ClientSettingsObserver> listeners = new ListenerSet<>();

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
    private static DeskListener deskListener = null;
    private static ConfigCallback chatListener2 = null;
    private static BeginListener callbackListener = null;
    private static ChatListener2 chatListener3 = null;
    private static OnlineStatesListener onlineStateListener = null;
    private static final ListenerSet<OnlineStateObserver> featureListeners = new ListenerSet<>();
    private static RectListener rectListener = null;
    private static InputStartListener connectionStatusListener = null;
    private static InputCallback pairListener = null;
    private static ActivityResumeListener activityResumeListener = null;
    private static DisconnectListener authListener = null;
    private static AbookStateListener abookStateListener = null;
    private static AccountLogoutListener accountLogoutListener = null;
    private static AccountSsoAuthListener readyListener = null;

    private static final ListenerSet<SyncableSettings> featureListenerList = new ListenerSet<>();
    private static ConnectionListener fileManagerListener = null;
    private static FileProgressListener fileProgressListener = null;

    private static final SessionManager cache = new SessionManager();
    /**
     * Guards the online-monitoring flags and the scheduling done by updateMonitoring.
     */
    private static final Object onlineLock = new Object();
    private static final Object rosterLock = new Object();

    /**
     * Guarded by rosterLock. The LinkedHashMap keeps insertion order, which is the order the entry
     * lists are returned in.
     */
    private static final LinkedHashMap<Integer, ScheduleItem> entries = new LinkedHashMap<>();

    private static final ConnectionState resultCache = new ConnectionState();

    public interface BeginListener { void onBegin(); }
    public interface InputCallback { void onPair(String message, String value); }
    public interface InputStartListener { void onInputStarted(); }
    public interface RectListener { void onRectChanged(int x, int y, int width, int height); }
    public interface ActivityResumeListener { void onActivityResumed(); }
    public interface AbookStateListener { void onOpen(); void onReset(); void onClose(); }
    public interface AccountSsoAuthListener { void onSsoAuthComplete(); }
    public interface AccountLogoutListener { void onFileProgress(int error, int status, String tokenInfo); }
    public interface DisconnectListener { void onDisconnect2(); }
    public interface ConfigCallback { void onRoster(TouchMode roster); }
    public interface ChatListener2 { void onInfo(int callbackId, String data); }
    public interface ConnectionListener4 {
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
    public interface DeskListener {
        void onChange(int direction, long fileCount);
        void onFileOfferBackend2(int fileSize, long offset);
    }

    // Reconnects when a network becomes available while the relay is not connected.
    @TargetApi(28)
    private static void registerNetworkCallback() {
        // appContext must be set before this runs. Without a connectivity service no callback is
        // registered and network changes never cause a reconnect.
        ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            log.warn("cannot get connectivity service");
            return;
        }
        // Only the default network is tracked, and these callbacks arrive on a connectivity thread
        // rather than the main thread.
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                ConnectivityManager cmm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                // "error" is kept when the service or the capabilities cannot be read. The value
                // only feeds the log line and never changes whether a reconnect happens.
                String netInfo = "error";
                if (cmm != null) {
                    try {
                        NetworkCapabilities nc = cmm.getNetworkCapabilities(network);
                        if (nc != null) {
                            netInfo = "inet=" + nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) + " mobile=" + nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) + " wifi=" + nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) + " eth=" + nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                        }
                    } catch (Throwable e) {
                        log.warn("failed to get connectivity state: " + e.getMessage());
                    }
                }
                log.info("connectivity changed: network available (" + netInfo + ")");
                // A reconnect is requested only while the relay state differs from connected.
                // Because relayStatus starts as disconnected, the first available network always
                // triggers one.
                if (getRelayState() != RelayState.relay_connected.getCode()) scheduleReconnect();
            }
            // A lost network, a link change and a capability change are ignored. Only a newly
            // available default network leads to action.
            @Override
            public void onLost(Network network) {}
            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {}
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {}
        });
    }

    /**
     * Runs entirely under onlineLock so the active flag, the listener checks and the scheduling
     * decision cannot interleave with another update. Monitoring stops when the class is inactive
     * or when neither the single listener nor any feature listener remains.
     */
    private static void updateMonitoring() {
        synchronized (onlineLock) {
            if (!active || (onlineStateListener == null && featureListeners.isEmpty())) stopOnlineStatesMonitoring();
            else {
                // A stop request already queued on the main handler is cancelled before anything
                // is scheduled, so a stale stop cannot end monitoring that is still wanted. This
                // only applies when monitoring is already running.
                if (hasOnlineStates) mainHandler.removeMessages(MessageType.MSG_REQUEST_ONLINE_STATES_MONITORING_STOP.getValue());
                // Monitoring is (re)scheduled when it is not running yet, or when it is running
                // but marked dirty.
                if (!hasOnlineStates || dirty) scheduleOnlineStatesMonitoring();
            }
        }
    }

    /**
     * Returns a snapshot copied under rosterLock, in the map's insertion order. Later changes to
     * the map do not affect the returned list.
     */
    public static ArrayList<ScheduleItem> getOnlineEntries2() {
        synchronized (rosterLock) {
            ArrayList<ScheduleItem> result = new ArrayList<>();
            for (ScheduleItem data : entries.values()) if (data.isAfterSession()) result.add(data);
            return result;
        }
    }

    /**
     * Same snapshot rule as the online list. An entry that passes both checks appears in both
     * lists, and one that passes neither appears in none.
     */
    public static ArrayList<ScheduleItem> getOfflineEntries() {
        synchronized (rosterLock) {
            ArrayList<ScheduleItem> result = new ArrayList<>();
            for (ScheduleItem data : entries.values()) if (data.isBeforeSession()) result.add(data);
            return result;
        }
    }

    /**
     * Null input and input longer than 1000 characters are rejected before reaching native code.
     * Backslashes become slashes, and only the text before the first slash is validated. For
     * example, "host\\share\\x" becomes "host/share/x", and only "host" is checked.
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
     * An empty path goes to the default location. A null path throws before anything is written.
     * PNG is lossless, so the quality value of 100 has no effect.
     */
    private static void saveBitmap(String path, Bitmap bitmap) throws IOException {
        if (path.isEmpty()) saveBitmapToDefaultLocation(bitmap);
        else {
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        }
    }

    /**
     * Kept through code shrinking so the method stays reachable by its name and signature.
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

    public static void refreshFileManager() {
        // File manager operations are posted through AppUtils and run later on the main thread.
        // They return before the cache has changed.
        AppUtils.postToMainHandler(new Runnable() {
            public void run() {
                cache.refresh();
            }
        });
    }

    public static boolean isClipboardSplit() {
        return jniIsClipboardSplit();
    }

    public static void scroll(float x, float y) {
        // Posted actions return immediately, and the native call runs later on mainHandler's
        // thread. mainHandler must be set before any of these methods is called.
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
     * When getPasswordLength reports no characters, an empty string is sent instead of the given
     * value. Both branches set the password for the named profile.
     */
    public static void setProfilePassword(String profileName, String passwd) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (getPasswordLength(passwd) > 0) jniSetProfilePwd(AddressUtils.toUtf8Bytes(profileName), AddressUtils.toUtf8Bytes(passwd));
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

    public static void onClipboardChanged() {
        clipboardListener.onPrimaryClipChanged();
    }

    public static void setSessionConfigString(SessionSetting base, String val) {
        jniSetSessionConfigString(base.getValue(), AddressUtils.toUtf8Bytes(val));
    }

    /**
     * The cached connection state is reset inside the same posted task as the native connect.
     * Results of this attempt therefore always start from a cleared state.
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

    /**
     * Called synchronously on the caller's thread because the native result is wrapped and
     * returned.
     */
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
     * The scroll value is converted on the handler thread just before the native call.
     */
    public static void onVScroll(float x, float y, int d) {
        mainHandler.post(new Runnable() {
            public void run() {
                jniOnVScroll(x, y, convertScrollValue(d));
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
                // The path list is encoded into one string and sent as UTF-8 bytes in a single
                // native call.
                jniFileManagerDeleteFiles(recycle, AddressUtils.toUtf8Bytes(AddressUtils.encodeList(list)));
            }
        });
    }

    public static boolean isSystemInfoPermitted() {
        return jniIsSystemInfoPermitted();
    }

    /**
     * preparePlayback runs before the native playback call within one handler task, so the two
     * steps never interleave with other posted work.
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

    public static void setTransferListener(DeskListener listener) {
        deskListener = listener;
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
     * setting the clipboard succeeded. The timestamp is uptime, not wall-clock time.
     */
    private static void showClipboardNotification(String text) {
        AppUtils.runOnMainThread(new Runnable() {
            public void run() {
                if (AppUtils.setClipboardText(appContext, "Example remote", text, log)) {
                    clipboardTimestamp = AppUtils.getUptimeMillis();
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
        // The tags arrive as one UTF-8 encoded list and are split here.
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
     * The key is passed as its UTF-8 name together with its value-type code, and the native side
     * receives both.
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

    /**
     * Listeners are walked while holding the list's own lock, and null entries are skipped. Only
     * onAudioChanged is delivered, with the new state.
     */
    public static void broadcastFeatureState(boolean newState) {
        mainHandler.post(new Runnable() {
            public void run() {
                synchronized (featureListenerList) {
                    for (SyncableSettings listener : featureListenerList) {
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
     * Flags are stored as integers through BinaryFlag rather than as booleans.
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
        // Any native value without a matching RosterType maps to rt_unknown rather than failing.
        return RosterType.fromValue(jniGetSelectedRosterType(), RosterType.rt_unknown);
    }

    /**
     * The native side returns one encoded string, and decodeList splits it into the individual
     * codes.
     */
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

}

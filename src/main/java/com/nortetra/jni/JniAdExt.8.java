package com.nortetra.jni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.Keep;
import app.session.AnynetAccountState;
import collection.ListenerSet;
import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.DiscoveryItem;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.RestrictionsHandler;
import com.nortetra.anydeskandroid.RosterItem;
import com.nortetra.anydeskandroid.SessionInfo;
import com.nortetra.jnilib.Logging;
import app.input.BinaryFlag;
import app.input.LicenseKey;
import app.input.PointerEvent;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TreeMap;
import modes.ErrorKind;
import app.modes.LicenseStatus;
import app.modes.OnlineStatus;
import app.modes.PixelFormat;
import app.modes.RelayState;
import app.modes.RestartMode;
import app.modes.ResultCode;
import app.modes.SessionSetting;
import com.nortetra.anydeskandroid.SessionType;
import app.modes.TouchMode;
import app.modes.TwoFactorAction;
import app.netinfo.AddressUtils;
import session.DialogDispatcher;
import session.FileManagerDialogs;

public class JniAdExt {
    private static Handler mainHandler;
    private static RestrictionsHandler appEvents;
    private static RosterItem selectedRosterItem;
    private static final Logging log = new Logging("JniAdExt");
    private static boolean initialized = false;
    private static Context appContext = null;
    private static long startTimestamp = 0L;
    private static long lastTimestamp = 0L;
    private static long elapsedTime = 0L;
    private static boolean started = false;
    private static boolean paused = false;
    private static long lastActionTime = 0L;
    private static boolean stopped = false;
    private static int currentRelayState = RelayState.relay_disconnected.getValue();
    private static String currentLicenseMessage = "";
    private static RelayListener relayListener = null;
    private static RosterChangeListener rosterChangeListener = null;
    /**
     * Listener sets are iterated while holding the set's own monitor, so registration code should
     * lock the same set. Single-listener fields are replaced by plain assignment instead, and
     * readers copy them to a local before the null check.
     */
    private static final ListenerSet<SessionTypeListener> sessionTypeListeners = new ListenerSet<>();
    private static final ListenerSet<ConnectivityListener> connectivityListeners = new ListenerSet<>();
    private static final ListenerSet<RosterItemListener> rosterItemListeners = new ListenerSet<>();
    private static FileTransferListener fileTransferListener = null;
    private static TouchModeListener touchModeListener = null;
    private static MonitorListener monitorListener = null;
    private static InfoListener infoListener = null;
    private static final ListenerSet<SessionStateListener> sessionStateListeners = new ListenerSet<>();
    private static final ListenerSet<SessionStartListener> sessionStartListeners = new ListenerSet<>();
    private static final ListenerSet<SessionUpdateListener> sessionUpdateListeners = new ListenerSet<>();
    private static final ListenerSet<ConfigChangeListener> configChangeListeners = new ListenerSet<>();
    private static CaptureListener captureListener = null;
    private static FileErrorListener fileErrorListener = null;
    private static PointerListener pointerListener = null;
    private static AboutListener aboutListener = null;
    private static AliasListener aliasListener = null;
    private static RectListener rectListener = null;
    private static AbookLoginListener abookLoginListener = null;
    private static InputCallback pairListener = null;
    private static TerminalCallback terminalCallback = null;
    private static LicenseBannerListener licenseBannerListener = null;
    private static DisconnectListener disconnectListener = null;
    private static AutoDiscoverListener autoDiscoverListener = null;
    private static FileListListener fileListListener = null;
    private static final ListenerSet<AbookListener> abookListeners = new ListenerSet<>();
    private static AbookStateListener abookStateListener = null;
    private static AccountLogoutListener accountLogoutListener = null;
    private static final ListenerSet<ThumbnailListener> thumbnailListeners = new ListenerSet<>();
    private static final ListenerSet<LicenseChangeListener> licenseChangeListeners = new ListenerSet<>();
    private static final ListenerSet<ServerTimeListener> serverTimeListeners = new ListenerSet<>();
    private static final ListenerSet<PermissionProfileListener> permissionProfileListeners = new ListenerSet<>();
    private static final ListenerSet<FeatureListener> featureListeners = new ListenerSet<>();
    private static ConnectionListener connectionListener = null;
    private static final ListenerSet<ProfileListener> profileListeners = new ListenerSet<>();
    private static CodeListener codeListener = null;
    private static final DialogDispatcher dialogDispatcher = new DialogDispatcher();
    private static final FileManagerDialogs fileManagerDialogs = new FileManagerDialogs();
    private static final Hashtable<String, String> stringCache = new Hashtable<>();
    private static final Hashtable<Long, OnlineStatus> onlineStates = new Hashtable<>();
    private static final ListenerSet<Long> pendingCids = new ListenerSet<>();
    private static final Object lock = new Object();
    private static final TreeMap<Long, DiscoveryItem> discoveryItems = new TreeMap<>();
    private static boolean firstRun = true;
    private static final HandlerThread nativeCallerThread = new HandlerThread("nativeCaller");
    private static final Object syncLock = new Object();
    private static boolean busy = false;

    /**
     * Byte arrays are decoded as UTF-8 inside the posted runnable, so the native caller only
     * queues work and returns.
     */
    @Keep
    public static void on_account_user_action_oauth(byte[] serverAddress, byte[] deviceName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String address = AddressUtils.decodeUtf8(serverAddress);
                String name = AddressUtils.decodeUtf8(deviceName);
                // Display settings may be absent. In that case only the listener below is notified
                // and no account state is changed.
                AnynetAccountState accountState = MainApplication.getInstance().getDisplaySettings();
                if (accountState != null) {
                    // The state is updated before onReset runs, so the listener already sees
                    // do_oauth, the new address and name, and an unpaused state.
                    accountState.setState(TwoFactorAction.do_oauth);
                    accountState.setServerAddress(address);
                    accountState.setDeviceName(name);
                    accountState.setPaused(false);
                }
                // The field is read once into a local, so a setter clearing it between the null
                // check and the call cannot cause a NullPointerException.
                AbookStateListener listener = JniAdExt.abookStateListener;
                if (listener != null) {
                    listener.onReset();
                }
            }
        });
    }

    @Keep
    public static void on_account_user_action_otp() {
        // Same pattern as the OAuth case, but with no server or device data. The listener gets
        // onClose instead of onReset.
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
            }
        });
    }

    @Keep
    public static void on_license_changed() {
        // Fan-out runs on the mainHandler thread. Null entries in the set are skipped, not treated
        // as errors.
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
     * A thumbnail update may refer to the selected roster item. If so, that item is swapped for a
     * copy with the new path, and then every thumbnail listener is told.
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
                    // && binds tighter than ||, so this reads (cid matches and is non-zero) or
                    // (address matches). With cid 0 only the address can match. With cid 5 and
                    // item.mCid 5 it matches whatever the address is.
                    if (cid != 0L && item.mCid == cid || item.getAddr().equals(address)) {
                        String mThumbnailPath = item.mThumbnailPath;
                        // The item is rebuilt only when the path really changed. A null old path
                        // always counts as changed.
                        if (mThumbnailPath == null || !mThumbnailPath.equals(thumbnailPath)) {
                            // A new RosterItem is built instead of changing the old one, copying
                            // every other field. Anyone still holding the previous reference keeps
                            // the old path.
                            JniAdExt.selectedRosterItem = new RosterItem(item.mColor1, item.mColor2, item.mCid, item.mId,
                                    item.mHostname, item.mAlias, item.mUserDefinedName, thumbnailPath, item.latitude,
                                    item.longitude);
                        }
                    }
                }
                // Listeners are notified even when there is no selected item or it did not match.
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
        // Values the enum does not know fall back to bt_none.
        return LicenseStatus.fromValue(jniGetLicenseBannerType(), LicenseStatus.bt_none);
    }

    /**
     * User-input forwarders post to mainHandler instead of calling native code directly. A Handler
     * runs posts in FIFO order, so native calls keep the order in which they were made. Strings
     * become UTF-8 bytes only when the runnable runs.
     */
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
     * Native code asks for VPN preparation. A refusal for requestCode is reported only when no VPN
     * is active. When one is active, nothing is reported from here.
     */
    @Keep
    public static void prepareVpn(int requestCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!MainApplication.getInstance().isVpnActive()) {
                    JniAdExt.onVpnPermissionResult(requestCode, false);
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

    /**
     * License keys cross to native code as UTF-8 bytes of the key name.
     */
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

    public static void setFileErrorListener(FileErrorListener listener) {
        fileErrorListener = listener;
    }

    public static boolean captureFrame(int index, ByteBuffer buffer, int width, int height, int lineSize, int density,
            PixelFormat format, boolean flag) {
        return jniCaptureFrame(index, buffer, width, height, lineSize, density, format.getValue(), flag);
    }

    /**
     * Any value other than i_false counts as set, including values the enum does not name.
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

    @Keep
    public static void setClipboardTextAscii(byte[] bs) {
        // ASCII is a subset of UTF-8, so the UTF-8 decoder handles it.
        setClipboardText(AddressUtils.decodeUtf8(bs));
    }

    @Keep
    public static void setClipboardTextUtf16Le(byte[] bs) {
        // Text arrives as UTF-16 little-endian bytes, the other clipboard encoding native code may
        // send.
        setClipboardText(AddressUtils.decodeUtf16Le(bs));
    }

    @Keep
    public static void showDialog(int type, int title, int message) {
        // Dialog requests go through the AppUtils UI-thread helper, not mainHandler. The
        // dispatcher passes them to the callback installed with setDialogCallback.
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

    @Keep
    public static void show_error_help(int kind, int result) {
        // Only errors of kind normal are handled, and only the two proxy-login results show a
        // toast. Unknown result values map to result_unknown and show nothing.
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (kind == ErrorKind.normal.getValue()) {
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

    @Keep
    public static void updateLicenseBannerCountdown(int remainingSeconds) {
        // The listener field is checked and then read again inside the runnable.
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
        // The callback swap is posted to the UI thread, so it lands in sequence with the dialog
        // requests that also run there.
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
        // Listens for the platform connectivity broadcast and reconnects when a network appears
        // while the relay is not connected.
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    // "connectivity" is the name of the platform connectivity system service. The
                    // service can be missing, which is handled as not connected.
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                    boolean isConnected = false;
                    String typeName = "none";
                    boolean networkConnected;
                    if (connectivityManager != null) {
                        // This is preset to false, so if the query below throws, the code goes on
                        // as if there were no network.
                        networkConnected = false;
                        try {
                            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                            if (activeNetworkInfo != null) {
                                networkConnected = activeNetworkInfo.isConnected();
                                int type = activeNetworkInfo.getType();
                                // The type is used only for the log line. Type 1 is wifi and 0 is
                                // mobile in the platform constants; anything else is logged as its
                                // number, for example type 9 becomes "9".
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
                    // The broadcast's noConnectivity extra overrides the queried state. When it is
                    // true the device counts as disconnected even if an active network was
                    // reported. When it is missing it defaults to false and the queried state
                    // stands.
                    if (!intent.getBooleanExtra("noConnectivity", false)) {
                        isConnected = networkConnected;
                    }
                    JniAdExt.log.info("connectivity changed: isConnected=" + isConnected + " type=" + typeName);
                    // A reconnect happens only when a network is up and the relay is not already
                    // connected, so repeated broadcasts while connected do not restart it.
                    if (isConnected && JniAdExt.getRelayState() != RelayState.relay_connected.getValue()) {
                        JniAdExt.reconnect();
                    }
                }
            }
        }, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    public static void onRequestElevationWithCredentials(String user, String password) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Credentials are converted to UTF-8 bytes only inside the runnable on the
                // mainHandler thread, just before the native call.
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
        // The label string is passed through to the clipboard helper.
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

    /**
     * The parameter shadows the static paused field. It is only forwarded to native code, and the
     * field is not changed.
     */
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

    /**
     * Callback interfaces implemented on the Java side. Those stored in ListenerSet fields fan out
     * to many receivers; the others have one receiver at a time, and registering replaces the
     * previous one.
     */
    public interface ActionListener {
        void onAction();
    }

    public interface BeginListener {
        void onBegin();
    }

    public interface CodeListener {
        void onCode(int code);
    }

    public interface ConnectionListener {
        void onPropertiesSucceeded(boolean on);

        void onEnabled(boolean on);
    }

    public interface AccountSsoAuthListener {
        void onSsoAuth();
    }

    public interface AccountLogoutListener {
        void onProgress(int status, int maxWidth, String message);
    }

    public interface AbookStateListener {
        void onOpen();

        void onClose();

        void onReset();
    }

    public interface FileListListener {
        void onFileList();
    }

    public interface ActivityResumeListener {
        void onResume();
    }

    public interface InputCallback {
        void onPair(String pairingFingerprint, String pairingToken);
    }

    public interface RectListener {
        void onRect(int left, int top, int right, int bottom);
    }

    public interface AliasListener {
        void onEvent(boolean status, String message);

        void onAliasRegistered(boolean status, String message, String reason);
    }

    public interface OnlineStatesListener {
        void onOnlineStates(Hashtable<Long, OnlineStatus> onlineStates);
    }

    public interface AboutListener {
        void onAbout();

        void onAboutClosed();
    }

    public interface LicenseBannerListener {
        void onCountdownUpdated(int remainingSeconds);
    }

    public interface AutoDiscoverListener {
        void onEvent();
    }

    public interface DisconnectListener {
        void onDisconnect();
    }

    public interface KeyboardHintListener {
        void onKeyboardHint(boolean on, int send, int inverse);
    }

    public interface DeskListener {
        void onChange(int what, long value);

        void onFileOfferBackend(int onBackend, long value);
    }

    public interface FileTransferListener {
        void onFileOffer(long size);

        void onFileProgress(int status);
    }

    public interface RosterChangeListener {
        void onRosterChanged();
    }

    /**
     * Receives the relay handshake result. The certificate is passed as raw bytes.
     */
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

    public interface InputListener {
        boolean injectMouseEvent(int what, int arg1, int arg2, int buttons);

        boolean injectStringEvent(String text);

        boolean injectKeyEvent(byte keyCode, int action, int modifiers, int repeat);

        void onInputStart();

        boolean injectMotionEvent(PointerEvent event);

        void onInputEnd();
    }

    public interface InfoListener {
        void onInfo(int what, String jsonMessage);
    }

    public interface MonitorListener {
        void onActiveMonitorChanged(int index);

        void onMonitorInfoChanged(int index, int width, int height);
    }

    public interface ConnectedListener {
        void onConnected();
    }

    public interface TouchModeListener {
        void onTouchModeChanged(TouchMode mode);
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

    public interface SessionListener {
        void onSessionClosed(int sessionId);

        void onSessionStateChanged(int state);

        void onSessionInfo(SessionInfo info);
    }

    public interface FileErrorListener {
        void onFileError(int error);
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

    public interface ConfigChangeListener {
        void onConfigChanged(int property, boolean value);
    }

    public interface ProfileListener {
        void onProfileChanged();
    }

    public interface FeatureListener {
        void onAutoLogin(boolean value);

        void onAudioChanged(boolean value);

        void onAutoUpdate(boolean value);

        void onAutoMonitor(boolean value);

        void onAutoDiscovery(boolean value);

        void onAutoRelay(boolean value);

        void onAutoConnect(boolean value);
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

    public interface OnlineStateObserver {
        void onOnlineStatesUpdated(Hashtable<Long, OnlineStatus> onlineStates);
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

    /**
     * Callbacks about the state, display name and timing of a roster entry.
     */
    public interface RosterItemListener {
        void onRosterItemStatus(int online, int isBackend, boolean isUseSsh);

        void onRosterItemNamed(String displayName, String address);

        void onRosterItemChanged(long sessionId, long ms);
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean connected);
    }

    public interface SessionTypeListener {
        void onSessionTypeChanged(SessionType type);
    }
}

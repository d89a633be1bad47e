package com.nortetra.jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.Keep;
import app.input.PointerEvent;
import app.modes.KeyLockFlags;
import app.modes.OnlineStatus;
import app.modes.RelayState;
import app.netinfo.AddressUtils;
import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.AnynetAccountInfo;
import com.nortetra.anydeskandroid.ConnectionStats;
import com.nortetra.anydeskandroid.PermissionProfile;
import com.nortetra.anydeskandroid.Roster;
import com.nortetra.anydeskandroid.RosterItem;
import com.nortetra.anydeskandroid.SessionController;
import com.nortetra.anydeskandroid.SessionInfo;
import com.nortetra.anydeskandroid.SpeedDialItem;
import com.nortetra.jnilib.Logging;
import java.nio.ByteBuffer;
import java.util.Hashtable;

import listeners.ListenerSet;

import ui.ConnectionList;
import ui.TerminalListManager;

public class JniAdExt {
    private static final Logging log = new Logging("JniAdExt");

    private static boolean initialized = false;
    private static Context appContext = null;
    private static Handler mainHandler;
    private static SessionController controller;
    private static long clipboardTimestamp = 0L;
    private static long autoDiscoveryAt = 0L;
    private static long lastMonitorTime = 0L;
    private static boolean hasOnlineStates = false;
    private static boolean dirty = false;
    private static long deadline = 0L;
    private static boolean active = false;
    /**
     * Starts at the disconnected relay code, so any read before the first update reports
     * disconnected.
     */
    private static int relayStatus = RelayState.relay_disconnected.getCode();
    private static String lastMessage = "";
    private static StatusListener statusListener = null;
    private static ActionListener actionListener = null;
    /**
     * The set itself is final. Listeners are added to and removed from this one instance, and the
     * reference is never replaced.
     */
    private static final ListenerSet<StateListener> stateListeners = new ListenerSet<>();
    private static KeyboardHintListener keyboardHintListener = null;
    private static ConnectionListener2 connectionListener = null;
    private static InputCallback pairListener = null;
    private static FileErrorListener fileErrorListener = null;
    private static BackendListener backendListener = null;
    /**
     * Same as stateListeners: one shared, final set whose contents change.
     */
    private static final ListenerSet<Long> monitoredIds = new ListenerSet<>();
    private static final ConnectionStats connectionStats = new ConnectionStats();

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

    /**
     * The path arrives as UTF-8 bytes from native code. BitmapFactory.decodeFile returns null when
     * the file is missing or cannot be decoded, so the native caller must handle a null result.
     */
    @Keep
    public static Bitmap loadBitmap(byte[] path){
        return BitmapFactory.decodeFile(AddressUtils.decodeUtf8(path));
    }


    @Keep
    public static void hideDialog() {
        // This goes through AndroidUtils.postToMainHandler and does not read the mainHandler
        // field. The dialog is hidden later, on that helper's thread, not before this method
        // returns.
        AndroidUtils.postToMainHandler(new Runnable() {
            @Override
            public void run() {
                dialog.hideDialog();
            }
        });
    }

    @Keep
    public static void handle_server_info(final byte[] address, final byte[] alias) {
        // Native code calls this and gets control back before the listener runs. Both the UTF-8
        // decoding and the onPair call are deferred to the handler thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read once into a local, so a setter clearing pairListener
                // between the null check and the call cannot cause a NullPointerException. If no
                // listener is set, the address and alias are dropped.
                InputCallback listener = pairListener;
                if (listener != null) {
                    listener.onPair(AddressUtils.decodeUtf8(address), AddressUtils.decodeUtf8(alias));
                }
            }
        });
    }

    public interface ClientCallbacks {
        void onClientNameChanged(String str);

        void onClientRemoved();

        void onClientDisconnected();

        void onClientConnected();

        void onClientUpdated();

        void onClientAdded(int type, int flags, long id, String name, long sessionId, String alias);

        void onClientListReady();

        void onKeepAlive();

        void onPermissionDenied(int flags, int statusA, int id, String message);

        void onStarted();

        void onOpen();

        void onMessage();

        void onSessionDetails(int permissionType, int flags, long sessionId, String timestamp, long clientId, String user, long specialFlags, long timezone, String alias);
    }

    public interface ConnectionListener2 {
        void onInputStart();

        void onInputEnd();

        boolean injectKeyEvent(byte keyCode, int action, int flags, int flags2);

        boolean injectMotionEvent(PointerEvent pointerEvent);

        boolean injectStringEvent(String str);

        boolean injectMouseEvent(int x, int y, int width, int height);
    }

    public interface ActionListener {
        void onAction();
    }

    public interface InputCallback {
        void onPair(String address, String alias);
    }

    public interface KeyboardHintListener {
        void onKeyboardHint2(boolean active, int top, int bottom);
    }

    public interface ChatListener {
        void onChat(int messageCount);
    }

    public interface DisconnectListener {
        void onDisconnect();
    }

    public interface OnlineStatesListener {
        void onOnlineStates(Hashtable<Long, OnlineStatus> onlineStatesHashtable);
    }

    public interface FileManagerListener {
        void onFileItem(SessionInfo sessionInfo);

        void onFileProgress4(int id);

        void onFileHandled(int result);
    }

    public interface MonitorListener {
        void onMonitorInfoChanged2(int monitor, int dpi, int width);

        void onActiveMonitorChanged2(int monitor);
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

    public interface FileErrorListener {
        void onFileError(int error);
    }

    public interface CloseListener {
        void onClosed();
    }

    /**
     * Both objects are created once when the class loads and are shared by all callers. The
     * references never change.
     */
    private static final TerminalListManager dialog = new TerminalListManager();
    private static final ConnectionList connectionList = new ConnectionList();

    public static void runBenchmark() {
        // Runs the native benchmark on the caller's thread. The caller is blocked until it
        // finishes.
        jniBenchmark();
    }

    public static void fileManagerOnHomeClicked(final boolean isFromServer) {
        // Posting queues the native call on mainHandler's thread and returns at once. Calls posted
        // this way run in posting order, so a later request cannot overtake an earlier one.
        // mainHandler must be set before any posting method is called, or the post throws
        // NullPointerException.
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
                // The String is encoded to UTF-8 inside the runnable, so the encoding happens on
                // the handler thread. Native methods here take text only as byte arrays.
                jniBrowseFiles(AddressUtils.encodeUtf8(address));
            }
        });
    }

    public static int getCurrentMonitor() {
        // Runs on the caller's thread and returns whatever the native side reports at that moment.
        return jniGetCurrentMonitor();
    }

    public static int getVersionMajor() {
        return jniGetVersionMajor();
    }

    public static void onKey(final int keyCode, final int metaState) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // metaState is forwarded unchanged, so the key-up bit the caller set decides press
                // or release. onKeyDown and onKeyUp force that bit instead.
                jniOnKey(keyCode, metaState);
            }
        });
    }

    public static void fileManagerRenameFile(final boolean isFromServer, final String oldName, final String newName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                jniFileManagerRenameFile(isFromServer, AddressUtils.encodeUtf8(oldName), AddressUtils.encodeUtf8(newName));
            }
        });
    }

    public static void addFileManagerListener(final FileManagerListener listener) {
        // Registration goes through AndroidUtils.runOnMainThread rather than mainHandler, so
        // connectionList is changed only from code run by that helper.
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

    /**
     * Unlike the posting methods, this runs the native call on the caller's thread and returns its
     * result directly.
     */
    public static byte[] getCustomData(String key) {
        return jniGetCustomData(AddressUtils.encodeUtf8(key));
    }

    public static int getVersionMinor() {
        return jniGetVersionMinor();
    }

    // Sends the key as pressed: the key-up flag is cleared.
    public static void onKeyDown(final int keyCode, final int metaState) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag with AND-NOT leaves every other bit of metaState untouched.
                jniOnKey(keyCode, metaState & ~KeyLockFlags.key_up.getCode());
            }
        });
    }

    public static void renamePermissionProfile(final String oldName, final String newName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                jniRenamePermissionProfile(AddressUtils.encodeUtf8(oldName), AddressUtils.encodeUtf8(newName));
            }
        });
    }

    public static void setInjectPermission(boolean permission) {
        // Runs on the caller's thread. The value reaches native code before this method returns.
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
                // Setting the flag with OR leaves every other bit of metaState untouched. It is
                // idempotent if the caller already set it.
                jniOnKey(keyCode, metaState | KeyLockFlags.key_up.getCode());
            }
        });
    }

    public static void renameRosterItemTag(final long itemTag, final String tag, final String toValue) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                jniRenameRosterItemTag(itemTag, AddressUtils.encodeUtf8(tag), AddressUtils.encodeUtf8(toValue));
            }
        });
    }

    public static void setConnectionListener(ConnectionListener2 listener) {
        // Only one connection listener is held. Setting a new one replaces the previous one.
        connectionListener = listener;
    }

    public static boolean canAddRoster() {
        return jniCanAddRoster();
    }

    public static String getFileSizeString(long size) {
        // The native side formats the size and returns it as UTF-8 bytes, which are decoded here.
        return AddressUtils.decodeUtf8(jniGetFileSizeString(size));
    }

    /**
     * Returns the single shared instance, so every caller sees the same object.
     */
    public static ConnectionStats getConnectionStats() {
        return connectionStats;
    }

    public static void renameSpeedDialItem(long itemId, String value) {
        // Unlike the other rename methods, this does not post. The native call runs on the
        // caller's thread before this method returns.
        jniRenameSpeedDialItem(itemId, AddressUtils.encodeUtf8(value));
    }

    /**
     * Only one keyboard hint listener is held. A new one replaces the previous one.
     */
    public static void setKeyboardHintListener(KeyboardHintListener listener) {
        keyboardHintListener = listener;
    }

    public static boolean canClipboardFiles() {
        return jniCanClipbrdFiles();
    }

    public static void onMotion(final PointerEvent event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The fields of event, including the pointerIds, pointerXs and pointerYs arrays,
                // are read when the runnable runs, not when onMotion is called. The caller must
                // not change or reuse the event object afterwards, or native code receives the
                // later values.
                jniOnMotion(event.action.getValue(), event.source.getValue(), event.actionIndex,
                        event.toolType.getValue(), event.buttonState, event.metaState, event.edgeFlags,
                        event.rawX, event.rawY, event.x, event.y, event.scrollAxis.getValue(),
                        event.pointerIds, event.pointerXs, event.pointerYs);
            }
        });
    }

    public static void setFileErrorListener(FileErrorListener listener) {
        // Only one file error listener is held. A new one replaces the previous one.
        fileErrorListener = listener;
    }

    public static boolean canClipboardText() {
        return jniCanClipbrdText();
    }

    /**
     * Each native method name and parameter list forms the JNI signature the native library must
     * provide. Renaming one or changing a parameter type makes the lookup fail with
     * UnsatisfiedLinkError. Text always crosses as UTF-8 byte arrays, never as String.
     */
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

    private static native void jniKickoutIncomingConnection(int connectionId);

    private static native void jniLoadTcpTunnelConfig(long itemId, byte[] address);

    private static native byte[] jniMake2faKey();

    private static native byte[] jniMake2faShiftedOtps(byte[] key, long timestamp);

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
}

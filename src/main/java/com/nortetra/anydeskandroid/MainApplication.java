package com.nortetra.anydeskandroid;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.WindowManager;

import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import java.io.File;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;

import app.control.ControlAppRegistry;
import app.control.PluginHelper;
import app.control.PluginInfo;
import app.input.SettingKey;
import app.modes.RelayState;
import app.modes.SettingsProtection;
import app.netinfo.AppSettings;
import app.session.AnynetAccountState;
import app.session.FileManagerViewModel;
import app.session.FlagViewModel;
import app.session.NotificationSounds;
import app.session.SessionHolder;
import app.session.SessionState;
import app.session.SpeedDialSettings;
import collection.ListenerSet;
import notification.EntryNotifier;
import notification.StatusNotification;

/**
 * The application: starts the engine once per process and holds what lives as long as the
 * process: preferences, the session and file manager models, the services, the state of the
 * incoming and the outgoing session and the listeners told about them.
 */
public class MainApplication extends Application {
    private final Logging log = new Logging("MainApplication");

    private static MainApplication instance;

    /** Told when the sessions this application tracks change. */
    public interface MainAppListener {
        default void onIncomingSessionChanged() {
        }

        default void onOutgoingSessionChanged() {
        }

        default void onSessionsClosed() {
        }
    }

    /** Told when the outgoing session (the one the file manager browses) starts and ends. */
    public interface SessionListener {
        default void onSessionStarted() {
        }

        default void onSessionReset() {
        }

        default void onSessionClosed(boolean remote) {
        }

        default void onSessionInfoChanged() {
        }
    }

    /** Told when an incoming session opens or closes, and when its user or permissions change. */
    public interface SessionEventListener {
        default void onSessionOpened() {
        }

        default void onSessionClosed() {
        }

        default void onIncomingPermissionsChanged(int connectionId) {
        }

        default void onIncomingUserChanged(int connectionId) {
        }
    }

    /** Told about files offered by the incoming side and about the transfer progress. */
    public interface TransferProgressListener {
        void onTransferProgress();

        void onFilesOffered();
    }

    /** The activity that asks the user for the screen capture grant. */
    public interface CaptureController {
        void requestScreenCapture();
    }

    /** The activity that shows incoming connection requests and ends them. */
    public interface ConnectionRequestListener {
        void onSessionChanged(SessionInfo sessionInfo);

        /** Dismisses the request of the incoming connection. */
        void setNavigationFlag(int sessionIdx);

        /** Ends the incoming session. */
        void setCaptureFlags(int sessionIdx);
    }

    /** The screen capture grant: result code and data of the consent activity. */
    public int trimLevel = 0;
    public Intent pendingIntent = null;
    /** The lockdown dialog is shown. */
    public boolean lockdown = false;
    /** The setup warning was shown in this process. */
    public boolean setupWarningShown = false;

    private SharedPreferences prefs;
    private ServiceManager serviceManager;
    private SessionState sessionState;
    private FileManagerViewModel fileManagerViewModel;
    private AnynetAccountState accountState;
    private SpeedDialSettings speedDialSettings;
    private NotificationSounds notificationSounds;
    private SessionHolder sessionHolder;
    private final StatusNotification statusNotification = new StatusNotification();
    private final EntryNotifier entryNotifier = new EntryNotifier();
    private final Hashtable<Integer, FlagViewModel> sessionViewModels = new Hashtable<>();

    private final ListenerSet<MainAppListener> mainAppListeners = new ListenerSet<>();
    private final ListenerSet<SessionListener> sessionListeners = new ListenerSet<>();
    private final ListenerSet<SessionEventListener> sessionEventListeners = new ListenerSet<>();
    private TransferProgressListener transferProgressListener;

    private Activity activity;
    private Activity visibleActivity;
    private Activity foregroundActivity;
    /** Remote input into this device (Samsung only); null elsewhere. */
    private control.EventInjectorManager eventInjector;
    private boolean dialogVisible;
    private final Rect visibleRect = new Rect();

    // the incoming session; null when none runs
    private SessionInfo incomingSession;
    private final HashSet<Long> trustedPeers = new HashSet<>();
    private boolean filesOffered;
    private int transferProgress = -1;

    // the outgoing session
    private ExtendedSessionType outgoingType = ExtendedSessionType.none;
    private int connectionId = -1;
    private long remoteCid;
    private String remoteAddress = "";
    private String remoteAlias = "";
    private String remoteName = "";
    private byte[] outgoingUserImage;
    private String playbackFileName;

    private String vpnAddress;
    /** An incoming request that arrived while no activity was in front. */
    private SessionInfo pendingRequest;
    private boolean serviceBound;
    private boolean settingEnabled;
    private boolean licenseActive;

    public static MainApplication getInstance() {
        return instance;
    }

    public static MainApplication fromContext(Context context) {
        return (MainApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = getSharedPreferences("nortetra", MODE_PRIVATE);
        serviceManager = new ServiceManager(this);
        sessionState = new SessionState(prefs);
        fileManagerViewModel = new FileManagerViewModel(prefs);
        accountState = new AnynetAccountState(prefs);
        speedDialSettings = new SpeedDialSettings(prefs);
        notificationSounds = new NotificationSounds(prefs);
        sessionHolder = new SessionHolder();

        AppSettings.init((WindowManager) getSystemService(WINDOW_SERVICE), getPackageManager());
        startEngine();
        // remote input into this device: on Samsung devices through Knox or the control plugin
        if (AppSettings.isSamsungDevice()) {
            eventInjector = new com.nortetra.anydeskandroid.adcontrol.SamsungEventInjector(this, new app.control.SamsungHelper(this));
        }

        JniAdExt.addIncomingListener(new JniAdExt.IncomingListener() {
            @Override
            public void onRosterChange(SessionInfo session) {
            }

            @Override
            public void onIncomingSession(SessionInfo info) {
                Activity a = foregroundActivity;
                if (a instanceof ConnectionRequestListener) {
                    ((ConnectionRequestListener) a).onSessionChanged(info);
                } else {
                    // a stopped activity cannot show dialogs: shown when the app comes to the front
                    pendingRequest = info;
                }
            }
        });
        JniAdExt.addIncomingSessionListener(new JniAdExt.IncomingSessionListener() {
            @Override
            public void onOnline(SessionInfo session) {
            }

            @Override
            public void onSessionStarted(SessionInfo connection) {
                onIncomingSessionStarted(connection);
            }
        });
        // the engine asks for the screen when it shares this device's desktop, and lets it go
        JniAdExt.setCaptureListener(new JniAdExt.CaptureListener() {
            @Override
            public void onStartCapture() {
                requestScreenCapture();
            }

            @Override
            public void onStopCapture() {
                serviceManager.requestStop(IncomingConnectionService.class);
            }
        });
    }

    /** Starts the engine with this app's folders, version, locale and device id. */
    private void startEngine() {
        String versionName = "";
        int versionCode = 0;
        String installer = null;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
            installer = getPackageManager().getInstallerPackageName(getPackageName());
        } catch (Throwable e) {
            log.warn("cannot read package info: " + e.getMessage());
        }
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        JniAdExt.init(this, getApplicationInfo().dataDir, getFilesDir().getAbsolutePath(),
                getCacheDir().getAbsolutePath(), getApplicationInfo().nativeLibraryDir, getPackageName(),
                versionName == null ? "" : versionName, installer == null ? "" : installer, versionCode,
                Build.VERSION.SDK_INT, Locale.getDefault().toLanguageTag(), deviceId == null ? "" : deviceId, 0,
                System.currentTimeMillis());
    }

    private static File appDir(Context context, String type, String name) {
        File base = context.getExternalFilesDir(type);
        File dir = base != null ? base : new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    /** Received files are stored here. */
    public static String getDownloadDir(Context context) {
        return appDir(context, Environment.DIRECTORY_DOWNLOADS, "Download").getAbsolutePath();
    }

    /** Session recordings are stored here. */
    public static String getRecordingDir(Context context) {
        return appDir(context, "Recordings", "Recordings").getAbsolutePath();
    }

    public static String getScreenshotDir(Context context) {
        return appDir(context, Environment.DIRECTORY_PICTURES, "Pictures").getAbsolutePath();
    }

    /** Tells the document providers that their folders changed. */
    public static void refreshStorage(Context context) {
        context.getContentResolver().notifyChange(AdStorageProviderDownloads.rootsUri(context), null);
        context.getContentResolver().notifyChange(AdStorageProviderRecordings.rootsUri(context), null);
    }

    /** Makes sure the download folder exists before files arrive. */
    public static void prepareFileAccess(Context context) {
        getDownloadDir(context);
        refreshStorage(context);
    }

    public static void prepareFileTransfer(Context context) {
        prepareFileAccess(context);
    }

    /** Makes sure the recording folder exists once recording is switched on. */
    public static void onRecordingEnabled(Context context) {
        getRecordingDir(context);
        refreshStorage(context);
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    public ServiceManager getServiceManager() {
        return serviceManager;
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    public SessionState getConnectionSettings() {
        return sessionState;
    }

    public FileManagerViewModel getTransferState() {
        return fileManagerViewModel;
    }

    public FileManagerViewModel getFileManagerViewModel() {
        return fileManagerViewModel;
    }

    public AnynetAccountState getDisplaySettings() {
        return accountState;
    }

    public SpeedDialSettings getSpeedDialSettings() {
        return speedDialSettings;
    }

    public NotificationSounds getNotificationSounds() {
        return notificationSounds;
    }

    public SessionHolder getSessionHolder() {
        return sessionHolder;
    }

    public StatusNotification getStatusNotification() {
        return statusNotification;
    }

    public EntryNotifier getEntryNotifier() {
        return entryNotifier;
    }

    /** The model of the accept dialog of an incoming connection; null for an unknown one. */
    public FlagViewModel getSessionViewModel(int sessionIndex) {
        FlagViewModel model = sessionViewModels.get(sessionIndex);
        if (model == null) {
            SessionInfo info = JniAdExt.getSession(sessionIndex);
            if (info == null) {
                return null;
            }
            model = new FlagViewModel(info);
            sessionViewModels.put(sessionIndex, model);
        }
        return model;
    }

    /** The custom logo of a branded build; this build has none. */
    public Bitmap getCustomLogo() {
        return null;
    }

    // listeners

    public void addMainAppListener(MainAppListener l) {
        mainAppListeners.add(l);
    }

    public void removeMainAppListener(MainAppListener l) {
        mainAppListeners.remove(l);
    }

    public void addListener(MainAppListener l) {
        addMainAppListener(l);
    }

    public void removeListener(MainAppListener l) {
        removeMainAppListener(l);
    }

    public void addSessionListener(SessionListener l) {
        sessionListeners.add(l);
    }

    public void removeSessionListener(SessionListener l) {
        sessionListeners.remove(l);
    }

    public void addSessionEventListener(SessionEventListener l) {
        sessionEventListeners.add(l);
    }

    public void removeSessionEventListener(SessionEventListener l) {
        sessionEventListeners.remove(l);
    }

    public void setTransferProgressListener(TransferProgressListener l) {
        transferProgressListener = l;
    }

    // activities

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** The main activity while it exists, else null. */
    public Activity getActivity() {
        return activity;
    }

    /** A dialog helper on the main activity, or null when there is none. */
    public DialogHelper getDialogHelper() {
        Activity a = activity;
        if (!(a instanceof androidx.fragment.app.FragmentActivity)) {
            return null;
        }
        return new DialogHelper(((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager());
    }

    public void setActivityVisible(Activity activity) {
        this.visibleActivity = activity;
    }

    public void setForegroundActivity(Activity activity) {
        this.foregroundActivity = activity;
        SessionInfo request = pendingRequest;
        if (request != null && activity instanceof ConnectionRequestListener) {
            pendingRequest = null;
            if (JniAdExt.getSession(request.id) != null) {
                ((ConnectionRequestListener) activity).onSessionChanged(request);
            }
        }
    }

    public void onActivityResume() {
        refreshStorage(this);
    }

    /** Asks for the capture grant if an incoming desktop session waits for it. */
    public void afterActivityResume() {
        if (getSessionType() == SessionType.deskrt && !serviceManager.isRunning(IncomingConnectionService.class)) {
            requestScreenCapture();
        }
    }

    public void setDialogVisible(boolean visible) {
        dialogVisible = visible;
        if (!visible) {
            visibleRect.setEmpty();
        }
    }

    public void clearDialogState() {
        setDialogVisible(false);
    }

    /** The screen area the accept dialog covers. */
    public void updateVisibleRect(int left, int top, int right, int bottom) {
        visibleRect.set(left, top, right, bottom);
    }

    /**
     * True if a remote pointer at p is to be shown on this screen: not while the accept dialog
     * covers that point.
     */
    public boolean transformPoint(PointF p) {
        return !(dialogVisible && visibleRect.contains((int) p.x, (int) p.y));
    }

    // services

    public void onServiceStarted(Class<?> serviceClass) {
        serviceManager.onServiceStarted(serviceClass);
    }

    public void onServiceStopped(Class<?> serviceClass) {
        serviceManager.onServiceDestroyed(serviceClass);
    }

    public void serviceStarted(Class<?> serviceClass) {
        onServiceStarted(serviceClass);
    }

    public void serviceDestroyed(Class<?> serviceClass) {
        onServiceStopped(serviceClass);
    }

    public void setServiceBound(boolean bound) {
        serviceBound = bound;
    }

    /** Starts the screen sharing service of the incoming session, once capture is granted. */
    public void startIncomingService() {
        SessionInfo session = incomingSession;
        if (session == null) {
            return;
        }
        Intent intent = serviceManager.createIntent(IncomingConnectionService.class);
        intent.putExtra("session_idx", session.id);
        intent.putExtra("name", session.address);
        intent.putExtra("cid", session.sessionKey);
        intent.putExtra("imgdata", session.publicKey);
        intent.putExtra("features", session.timestamp);
        intent.putExtra("fgs_type", android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        serviceManager.startServiceWithIntent(IncomingConnectionService.class, intent);
    }

    /** Whether the incoming session's service has started. */
    public boolean isSessionReady() {
        return serviceManager.isRunning(IncomingConnectionService.class);
    }

    /** Shows the foreground notification of the outgoing session (or the playback). */
    public void startSessionService() {
        Intent intent = serviceManager.createIntent(ConnectionService.class);
        if (outgoingType == ExtendedSessionType.playback && playbackFileName != null) {
            intent.putExtra("filename", playbackFileName);
        } else {
            intent.putExtra("name", remoteName);
            intent.putExtra("cid", remoteCid);
            intent.putExtra("imgdata", outgoingUserImage);
        }
        serviceManager.startServiceWithIntent(ConnectionService.class, intent);
    }

    public void stopSessionService() {
        serviceManager.requestStop(ConnectionService.class);
    }

    /** Runs a VPN service command ("start", "connect", "incoming", "disconnect"). */
    public boolean handleServiceCommand(Context context, String action) {
        if ("disconnect".equals(action)) {
            serviceManager.disconnectVpn();
            return true;
        }
        return serviceManager.startVpn(context, action, vpnAddress);
    }

    public void setVpnAddress(String address) {
        vpnAddress = address;
    }

    public boolean isVpnActive() {
        return serviceManager.isRunning(AdVpnService.class);
    }

    /** The incoming session the VPN belongs to. */
    public int getVpnSessionIndex() {
        return getIncomingConnectionId();
    }

    /** Called when the VPN service's tunnel comes up or goes down. */
    public void onVpnServiceChanged(boolean running) {
        notifyOutgoingSessionChanged();
    }

    /** Connects to the relay unless connected; true once the request is made. */
    public boolean connectRelayDefault(long delayMs) {
        if (JniAdExt.getRelayState() != RelayState.relay_connected.getCode()) {
            JniAdExt.scheduleReconnect();
        }
        return true;
    }

    /** Ends the incoming session. */
    public void stopSessions() {
        SessionInfo session = incomingSession;
        if (session != null) {
            JniAdExt.closeIncomingConnection(session.id);
        }
    }

    /** Ends the sessions and stops all services; the activity then finishes. */
    public void shutdownApp() {
        stopSessions();
        serviceManager.stopAllServices();
        Activity a = activity;
        if (a != null) {
            a.finish();
        }
    }

    /**
     * The drawer's tutorial item (MainActivity.startTutorial) calls these three: the tutorial counts
     * as not shown, is requested (MainFragment.startTutorials) and forced (ConnectionFragment).
     */
    public void prepareSession() {
        sessionState.reset();
        setTutorialShown(false);
    }

    public void setInteractiveAccess(boolean interactive) {
        setTutorialRequested(interactive);
    }

    public void setCaptureSuppressed(boolean suppressed) {
        setTutorialForced(suppressed);
    }

    public void setSettingEnabled(boolean enabled) {
        settingEnabled = enabled;
    }

    /** The result of the Samsung Knox licence activation. */
    public void setLicenseActive(boolean active) {
        licenseActive = active;
    }

    /** Access settings changed: the engine recomputes whether remote logins are accepted. */
    public void refreshState() {
        JniAdExt.updateLoginSetting();
    }

    public void onAccessModeChanged() {
        refreshState();
    }

    public void onUnattendedAccessChanged() {
        refreshState();
    }

    public void onInputSettingsChanged() {
        JniAdExt.saveConfig();
    }

    public void setUnattendedAccessInfoDisabled(boolean disabled) {
        AppUtils.putBooleanPref(prefs, "unattended_access_info_disabled", disabled);
    }

    public boolean isUnattendedInfoDisabled() {
        return AppUtils.getBooleanPref(prefs, "unattended_access_info_disabled", false);
    }

    /** After the overlay permission screen: the permission state may have changed. */
    public void notifyAOPMResult() {
        refreshState();
    }

    public boolean isSetupWarningSuppressed() {
        return !JniAdExt.getConfigBool(SettingKey.KEY_UI_ENABLE_DIALOG_SETUP_PROMPT);
    }

    public boolean isSpeechAvailable() {
        return !getPackageManager().queryIntentActivities(
                new Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
    }

    public boolean isSpeechInputAvailable() {
        return isSpeechAvailable();
    }

    // tutorial and news

    public boolean isTutorialShown() {
        return AppUtils.getBooleanPref(prefs, "tutorial_shown", false);
    }

    public void setTutorialShown(boolean shown) {
        AppUtils.putBooleanPref(prefs, "tutorial_shown", shown);
    }

    public boolean isTutorialRequested() {
        return AppUtils.getBooleanPref(prefs, "tutorial_requested", false);
    }

    public void setTutorialRequested(boolean requested) {
        AppUtils.putBooleanPref(prefs, "tutorial_requested", requested);
    }

    public boolean isTutorialForced() {
        return AppUtils.getBooleanPref(prefs, "tutorial_forced", false);
    }

    public void setTutorialForced(boolean forced) {
        AppUtils.putBooleanPref(prefs, "tutorial_forced", forced);
    }

    public int getNewsVersion() {
        return AppUtils.getIntPref(prefs, "news_version", 0);
    }

    public void setNewsVersion(int version) {
        AppUtils.putIntPref(prefs, "news_version", version);
    }

    public int getLastNewsRelease() {
        return AppUtils.getIntPref(prefs, "last_news_release", 0);
    }

    public void setLastNewsRelease(int release) {
        AppUtils.putIntPref(prefs, "last_news_release", release);
    }

    // security

    /** A screen lock (PIN, pattern, password or biometrics) is set up. */
    public boolean isAuthenticationAvailable() {
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        return km != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && km.isDeviceSecure();
    }

    /** Asks the user to authenticate with biometrics or the device credential. */
    public void requireBiometricAuth(final AuthResultCallback callback) {
        Activity a = foregroundActivity != null ? foregroundActivity : activity;
        if (a == null || !isAuthenticationAvailable()) {
            callback.onAuthResult(false);
            return;
        }
        BiometricPrompt prompt = new BiometricPrompt.Builder(a)
                .setTitle(JniAdExt.getStringResource("ad.cfg.sec.misc.settings_protection"))
                .setDeviceCredentialAllowed(true)
                .build();
        prompt.authenticate(new CancellationSignal(), a.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                callback.onAuthResult(true);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                callback.onAuthResult(false);
            }
        });
    }

    /** Opens a settings page, after authentication when the settings are protected. */
    public void openSettingsWithAuth(final int destinationId) {
        final Activity a = activity;
        if (a == null) {
            return;
        }
        if (JniAdExt.getConfigInt(SettingKey.KEY_SETTINGS_PROTECTION) != SettingsProtection.settings_protection_device_or_biometric.getValue()) {
            NavHelper.navigateToDestination(a, destinationId);
            return;
        }
        requireBiometricAuth(new AuthResultCallback() {
            @Override
            public void onAuthResult(boolean success) {
                if (success) {
                    NavHelper.navigateToDestination(a, destinationId);
                }
            }
        });
    }

    // incoming session

    private void onIncomingSessionStarted(SessionInfo session) {
        incomingSession = session;
        trustedPeers.add(session.sessionKey);
        filesOffered = false;
        for (MainAppListener l : mainAppListeners) {
            l.onIncomingSessionChanged();
        }
        for (SessionEventListener l : sessionEventListeners) {
            l.onSessionOpened();
        }
    }

    /** The incoming session ended. */
    public void onIncomingSessionClosed(int id) {
        SessionInfo session = incomingSession;
        if (session == null || session.id != id) {
            return;
        }
        incomingSession = null;
        sessionViewModels.remove(id);
        filesOffered = false;
        serviceManager.requestStop(IncomingConnectionService.class);
        for (MainAppListener l : mainAppListeners) {
            l.onIncomingSessionChanged();
            l.onSessionsClosed();
        }
        for (SessionEventListener l : sessionEventListeners) {
            l.onSessionClosed();
        }
    }

    private void requestScreenCapture() {
        Activity a = activity;
        if (a instanceof CaptureController) {
            ((CaptureController) a).requestScreenCapture();
        }
    }

    /** The incoming session's permissions or user changed. */
    public void onIncomingSessionUpdated(int id, boolean permissions) {
        for (SessionEventListener l : sessionEventListeners) {
            if (permissions) {
                l.onIncomingPermissionsChanged(id);
            } else {
                l.onIncomingUserChanged(id);
            }
        }
    }

    public boolean isSessionRunning() {
        return incomingSession != null;
    }

    /** A peer whose session was started before in this process. */
    public boolean isPeerTrusted(long cid) {
        return trustedPeers.contains(cid);
    }

    public SessionType getSessionType() {
        SessionInfo session = incomingSession;
        return session == null ? SessionType.none : SessionType.fromFlags(session.timestamp);
    }

    public SessionType getIncomingSessionType() {
        return getSessionType();
    }

    public int getIncomingConnectionId() {
        SessionInfo session = incomingSession;
        return session == null ? -1 : session.id;
    }

    public int getSessionHandle() {
        return getIncomingConnectionId();
    }

    public long getSessionCid() {
        SessionInfo session = incomingSession;
        return session == null ? 0 : session.sessionKey;
    }

    public long getIncomingRemoteId() {
        return getSessionCid();
    }

    public String getIncomingRemoteName() {
        SessionInfo session = incomingSession;
        return session == null ? "" : session.address;
    }

    public byte[] getIncomingUserImage() {
        SessionInfo session = incomingSession;
        return session == null ? null : session.publicKey;
    }

    public PermissionProfile getPermissionProfile() {
        SessionInfo session = incomingSession;
        return session == null ? null : session.permissionProfile;
    }

    /** A trace file can be sent to the incoming side. */
    public boolean isTraceFileAvailable() {
        return isSessionRunning() && new File(JniAdExt.getLogFilePath()).exists();
    }

    // file offers from the incoming side

    /** The incoming side offers files. */
    public void onFilesOffered() {
        filesOffered = true;
        TransferProgressListener l = transferProgressListener;
        if (l != null) {
            l.onFilesOffered();
        }
    }

    public boolean isFileAcceptPending() {
        return filesOffered;
    }

    public void onFilesAccepted() {
        filesOffered = false;
    }

    /** Progress in percent of the running transfer. */
    public void onTransferProgress(int percent) {
        transferProgress = percent;
        TransferProgressListener l = transferProgressListener;
        if (l != null) {
            l.onTransferProgress();
        }
    }

    /** The progress in percent, or -1 when no transfer runs. */
    public int getTransferProgress() {
        return transferProgress;
    }

    public void dismissTransferProgress() {
        onTransferProgress(-1);
    }

    // outgoing session

    /** An outgoing session was established. */
    public void setOutgoingSession(ExtendedSessionType type, int id, long cid, String address, String alias, String name, byte[] image) {
        outgoingType = type;
        connectionId = id;
        remoteCid = cid;
        remoteAddress = address == null ? "" : address;
        remoteAlias = alias == null ? "" : alias;
        remoteName = name == null ? "" : name;
        outgoingUserImage = image;
        notifyOutgoingSessionChanged();
        for (SessionListener l : sessionListeners) {
            l.onSessionStarted();
        }
        // the session's notification keeps the app in the foreground while it runs
        startSessionService();
    }

    /** A recording is being played back. */
    public void setPlaybackSession(String fileName) {
        playbackFileName = fileName;
        setOutgoingSession(ExtendedSessionType.playback, -1, 0, "", "", new File(fileName).getName(), null);
    }

    /** The outgoing session ended; remote tells whether the other side closed it. */
    public void clearOutgoingSession(boolean remote) {
        outgoingType = ExtendedSessionType.none;
        connectionId = -1;
        playbackFileName = null;
        stopSessionService();
        notifyOutgoingSessionChanged();
        for (SessionListener l : sessionListeners) {
            l.onSessionClosed(remote);
        }
    }

    /** The outgoing session was reset (e.g. reconnecting). */
    public void resetOutgoingSession() {
        for (SessionListener l : sessionListeners) {
            l.onSessionReset();
        }
    }

    private void notifyOutgoingSessionChanged() {
        for (MainAppListener l : mainAppListeners) {
            l.onOutgoingSessionChanged();
        }
    }

    public ExtendedSessionType getConnectionType() {
        return outgoingType;
    }

    public ExtendedSessionType getOutgoingSessionType() {
        return outgoingType;
    }

    public int getConnectionId() {
        return connectionId;
    }

    public long getRemoteCid() {
        return remoteCid;
    }

    public long getOutgoingRemoteId() {
        return remoteCid;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public String getOutgoingAddress() {
        return remoteAddress;
    }

    public String getAlias() {
        return remoteAlias;
    }

    /** The alias of the remote side, else its address. */
    public String getDisplayAddress() {
        return remoteAlias.isEmpty() ? AppUtils.formatAddress(remoteAddress) : remoteAlias;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public String getOutgoingRemoteName() {
        return remoteName;
    }

    public byte[] getOutgoingUserImage() {
        return outgoingUserImage;
    }

    public String getPlaybackFileName() {
        return playbackFileName;
    }

    /** Opens the download folder in the system's file browser. */
    public void openDownloadFolder() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(DocumentsContract.buildRootUri(AdStorageProviderDownloads.authority(this), getDownloadDir(this)),
                DocumentsContract.Root.MIME_TYPE_ITEM);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        AppUtils.startSettingsIntent(activity != null ? activity : this, log, intent);
    }

    // control plugins

    private PluginHelper ad1Helper() {
        return new PluginHelper(this, ControlAppRegistry.getDefaultApp());
    }

    private PluginHelper manufacturerHelper() {
        return new PluginHelper(this, ControlAppRegistry.findInstalledApp(getPackageManager()));
    }

    /** The default plugin when it is not installed yet. */
    public PluginInfo getAd1InstallPlugin() {
        return ad1Helper().getMissingPlugin();
    }

    public PluginInfo getAd1UpdatePlugin() {
        return ad1Helper().getOutdatedPlugin();
    }

    /** The default plugin when the user has not yet agreed to it seeing all packages. */
    public PluginInfo getAd1ConsentPlugin() {
        PluginInfo plugin = ControlAppRegistry.getDefaultApp();
        if (plugin == null || !AppUtils.isPackageInstalled(getPackageManager(), plugin.packageName)
                || !AllPackagesConsent.needsConsent()) {
            return null;
        }
        return plugin;
    }

    /** The default plugin when battery optimization still applies to it. */
    public PluginInfo getAd1BatteryPlugin() {
        PluginInfo plugin = ControlAppRegistry.getDefaultApp();
        if (plugin == null || !AppUtils.isPackageInstalled(getPackageManager(), plugin.packageName)
                || !AppUtils.isBatteryOptimizationEnabled(this, plugin.packageName)) {
            return null;
        }
        return plugin;
    }

    public PluginInfo getManufacturerInstallPlugin() {
        return manufacturerHelper().getMissingPlugin();
    }

    public PluginInfo getManufacturerUpdatePlugin() {
        return manufacturerHelper().getOutdatedPlugin();
    }

    public PluginInfo getManufacturerConsentPlugin() {
        PluginInfo plugin = ControlAppRegistry.findInstalledApp(getPackageManager());
        if (plugin == null || !AllPackagesConsent.needsConsent()) {
            return null;
        }
        return plugin;
    }

    public PluginInfo getManufacturerBatteryPlugin() {
        PluginInfo plugin = ControlAppRegistry.findInstalledApp(getPackageManager());
        if (plugin == null || !AppUtils.isBatteryOptimizationEnabled(this, plugin.packageName)) {
            return null;
        }
        return plugin;
    }

    /** The plugin that injects input: the manufacturer's, else (if allowed) the default one. */
    public PluginInfo getActivePlugin(boolean includeDefault) {
        PluginInfo plugin = manufacturerHelper().getEnabledPlugin();
        if (plugin == null && includeDefault) {
            plugin = ad1Helper().getEnabledPlugin();
        }
        return plugin;
    }

    /** The default plugin is installed but its accessibility service is not switched on. */
    public boolean isAd1PluginActivationPending() {
        return ad1Helper().isActivationPending();
    }

    /** Battery optimization applies to this app. */
    public boolean isBatteryOptimizationEnabled() {
        return AppUtils.isBatteryOptimizationEnabled(this, getPackageName());
    }

    public void onPluginConsentGranted() {
        if (eventInjector != null) {
            eventInjector.updateConsent();
        }
    }

    public void installAd1Plugin(Context context) {
        ad1Helper().promptInstall(context);
    }

    public void updateAd1Plugin(Context context) {
        ad1Helper().promptUpdate(context);
    }

    public void activateAd1Plugin(Context context) {
        ad1Helper().enableAccessibility(context);
    }

    public void installManufacturerPlugin(Context context) {
        manufacturerHelper().promptInstall(context);
    }

    public void updateManufacturerPlugin(Context context) {
        manufacturerHelper().promptUpdate(context);
    }
}

package com.nortetra.jni;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import androidx.annotation.Keep;
import com.nortetra.anydeskandroid.AnynetAccountInfo;
import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.BackendController;
import com.nortetra.anydeskandroid.FileEntry;
import com.nortetra.anydeskandroid.FileOpInfo;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.PermissionProfile;
import com.nortetra.anydeskandroid.RosterItem;
import com.nortetra.anydeskandroid.SessionInfo;
import com.nortetra.jnilib.Logging;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import collection.ListenerSet;

import app.input.BinaryFlag;
import app.input.SettingKey;
import app.netinfo.AddressUtils;
import app.session.FileManagerViewModel;
import managers.SessionManager;
import managers.TerminalListManager;
import app.modes.IoStatus;
import app.modes.OnlineStatus;
import app.modes.PrivacyFeature;
import app.modes.RelayState;
import app.modes.SessionSetting;

public class JniAdExt {

  /**
   * Logger tagged "JniAdExt".
   */
  private static final Logging log = new Logging("JniAdExt");

  private static boolean initialized = false;
  private static Context context = null;
  /**
   * Every posted native call runs on this handler's thread, in the order it was posted. It must be
   * assigned before any posting method runs, or that method throws NullPointerException.
   */
  private static Handler handler;
  private static BackendController backendController;

  private static long clipboardTimestamp = 0L;
  private static long lastInputTime = 0L;
  private static long autoDiscoveryTimestamp = 0L;
  private static boolean foregroundUpdateStarted = false;
  private static boolean foregroundAppResumed = false;
  private static long lastMonitorTimestamp = 0L;
  private static boolean relayActive = false;
  /**
   * Starts at the disconnected code until native code reports a relay state.
   */
  private static int relayStatus = RelayState.relay_disconnected.getCode();

  private static String currentClientName = "";
  private static CallListener callListener = null;
  private static ConfigChangedListener configChangedListener = null;
  /**
   * Listener sets are iterated while their own monitor is held, so any add or remove must lock the
   * same set.
   */
  private static final ListenerSet<ClientSettingsObserver> mClientsObservers
    = new ListenerSet<ClientSettingsObserver>();
  private static final ListenerSet<FragmentLifecycleListener> mClientFragmentObservers
    = new ListenerSet<FragmentLifecycleListener>();
  private static final ListenerSet<ConnectionListener3> mConnectionObservers
    = new ListenerSet<ConnectionListener3>();
  private static FileTransferListener fileTransferListener = null;
  private static ConfigCallback configCallback = null;
  private static MonitorListener monitorListener = null;
  private static ChatListener2 chatListener2 = null;
  private static final ListenerSet<SessionListener> sessionListenerList = new ListenerSet<SessionListener>();
  private static final ListenerSet<IncomingSessionListener> incomingSessionListenerList = new ListenerSet<IncomingSessionListener>();
  private static final ListenerSet<ConfigChangeListener> configChangeListenerList = new ListenerSet<ConfigChangeListener>();
  private static FileListener serviceNotificationListener = null;
  private static OnlineStatusChangeObserver onlineStatusChangeObserver = null;
  private static InputLockStatusChangeObserver inputLockStatusChangeObserver = null;
  private static RosterChangeListener rosterListChangedObserver = null;
  private static AutoDiscoverListener autoDiscoverListener = null;
  private static ChatListener chatListener = null;
  private static final ListenerSet<JniEventListener> abookListeners = new ListenerSet<JniEventListener>();
  private static final ListenerSet<FileListener2> connectionStateListeners = new ListenerSet<FileListener2>();
  private static final ListenerSet<CloseListener> quicksupportStatusListeners = new ListenerSet<CloseListener>();
  private static final ListenerSet<FeatureListener> featureListenerList = new ListenerSet<FeatureListener>();
  private static ActionListener2 backendFileOperationsReadyListener = null;
  private static ConnectionListener fileManagerListener = null;
  private static final ListenerSet<CloseListener2> fileManagerListenerSet = new ListenerSet<CloseListener2>();
  private static FileProgressListener fileProgressListener = null;
  private static FileErrorListener fileErrorListener = null;

  private static final TerminalListManager sManager = new TerminalListManager();
  private static final SessionManager sSessionManager = new SessionManager();

  private static final Hashtable<Long, OnlineStatus> onlineStates = new Hashtable<Long, OnlineStatus>();

  private static final ListenerSet<Long> onlineSnapshotConsumers = new ListenerSet<Long>();

  /**
   * Keyed by session id and read on the main thread by the permission callbacks. A session with no
   * entry is treated as unknown.
   */
  private static final Hashtable<Integer, SessionInfo> sConnectionInfoMap = new Hashtable<>();

  private static boolean isPrimaryInstance = true;

  /**
   * Synchronous read on the caller's thread. It is not posted to the handler, so it can run before
   * earlier posted calls.
   */
  public static boolean getSessionConfigBool(SessionSetting id) {
    return jniGetSessionConfigBool(id.getValue());
  }

  public interface FeatureListener {
    void onAudioChanged(boolean state);
    void onAutoConnect(boolean remote);
    void onAutoDiscovery(boolean remote);
    void onAutoMonitor(boolean remote);
    void onAutoRelay(boolean remote);
    void onAutoUpdate(boolean remote);
    void onAutoLogin(boolean remote);
  }

  /**
   * Key name and value go to native code as UTF-8 bytes, together with the key's type code. This
   * runs synchronously, not through the handler.
   */
  public static void setConfigString(SettingKey key, String value) {
    jniSetConfigString(AddressUtils.toUtf8Bytes(key.getName()), AddressUtils.toUtf8Bytes(value), key.getType().getValue());
  }

  /**
   * Posted so the stop runs in order after any native calls already queued.
   */
  public static void stopVpn() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniStopVpn();
      }
    });
  }

  public interface IncomingSessionListener {
    void onOnline(SessionInfo connectionInfo);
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

  /**
   * Same encoding as setConfigString. Native code receives the type code and stores the value
   * encrypted.
   */
  public static void setCryptedConfigString(SettingKey key, String value) {
    jniSetConfigStringCrypted(AddressUtils.toUtf8Bytes(key.getName()), AddressUtils.toUtf8Bytes(value), key.getType().getValue());
  }

  // Maps a scroll direction of +1/-1 to a full scroll step, other values pass through
  private static int toScrollAmount(int direction) {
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

  public interface AutoDiscoverListener { void onEvent(); }

  public static void setCurrentProfilePermission(final int permissionId, final PrivacyFeature key, final boolean v) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniSetCurrentProfilePermission(permissionId, key.getValue(), v);
      }
    });
  }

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
   * The callbacks are added on the main thread, so in this class sSessionManager is only changed
   * there.
   */
  public static void dispatchClientCallbacks(final ClientCallbacks mCallbacks) {
    AppUtils.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        sSessionManager.add(mCallbacks);
      }
    });
  }

  /**
   * The list is encoded when the runnable runs, not at call time. Callers must not change it after
   * this call.
   */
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

  public interface FragmentLifecycleListener { void onConnectionChanged(boolean remote); }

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

  @Keep
  public static void abook_on_roster_list_client_update() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // The lock is held for every listener call. A listener that blocks here also blocks
        // registration from other threads. Null entries are skipped.
        synchronized(abookListeners) {
          for(JniEventListener h : abookListeners) {
            if(h!=null) {
              h.onAbookOpen();
            }
          }
        }
      }
    });
  }

  public interface AbookStateListener {
    void onOpen();

    void onClose();

    void onReset();
  }

  public interface FileListener {
    void onFile(int type, int flags, int dialogId, String name, int count);
  }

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

  @Keep
  public static void abook_on_roster_item_list_client_update() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        synchronized(abookListeners) {
          for(JniEventListener h : abookListeners) {
            if(h!=null) {
              h.onAbookSync();
            }
          }
        }
      }
    });
  }

  public interface FileProgressListener { void onProgressUpdated(); }

  public interface ActionListener2 { void onConnected(); }

  public interface ConnectionListener {
    void onEnabled(boolean remote);
    void onPropertiesSucceeded(boolean remote);
  }

  public interface ConfigChangeListener { void onConfigChanged(int id, boolean value); }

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

  @Keep
  public static void abook_on_roster_selected() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        synchronized(abookListeners) {
          for(JniEventListener h : abookListeners) {
            if(h!=null) {
              h.onAbookReload();
            }
          }
        }
      }
    });
  }

  /**
   * The id is not used. The toast is shown on the main thread and needs context to be set.
   */
  @Keep
  public static void abook_show_message(int id, final byte[] msg) {
    AppUtils.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        AppUtils.showShortToast(context, AddressUtils.decodeUtf8(msg));
      }
    });
  }

  public interface SessionListener {
    void onPermissionsUpdated(int id);
    void onPermissionsInitialized(int id);
  }

  public interface JniEventListener {
    void onAbookReload();
    void onAbookOpen();
    void onAbookChanged();
    void onAbookClose();
    void onAbookCid(long cid);
    void onAbookCids(long[] cids);
    void onAbookSync();
  }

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
   * Returns null when the bytes are not a decodable image. A null array throws
   * NullPointerException.
   */
  @Keep
  public static Bitmap decodeBitmap(byte[] data) {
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
  }

  public static String getRememberedAnynetUser() {
    return AddressUtils.decodeUtf8(jniAnynetAccountGetRememberedUser());
  }

  public static void setSpeedDialFavorite(long id, boolean favorite) {
    jniSetFavoriteSpeedDialItem(id, favorite);
  }

  public interface CloseListener2 { void onClose(); }

  static void reconnectService() {
    jniReconnectService();
  }

  /**
   * Strings are converted to UTF-8 on the handler thread, in the order the login call expects
   * them.
   */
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
   * The clipboard text goes as UTF-16 bytes, while the other strings in this class go as UTF-8.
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
   * Runs on the main thread. If the session is unknown, the incoming connection is closed and the
   * profiles are dropped. Listeners are not told.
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
        // The profile names arrive as one UTF-8 encoded list. They replace the session's messages
        // below.
        String[] profileArray = AddressUtils.decodeList(AddressUtils.decodeUtf8(profiles));
        Hashtable permissionValues = buildPermissionMap(permissions);

        sessionInfo.permissionProfile = profile;

        sessionInfo.messages.clear();
        Collections.addAll(sessionInfo.messages, profileArray);

        // Clearing before putAll makes sure no permission from an earlier profile survives the
        // update.
        sessionInfo.permissionValues.clear();
        sessionInfo.permissionValues.putAll(permissionValues);

        // For trusted sessions, "_scam_protection" is selected if it is offered. Only the first
        // match is used, and it is selected before listeners hear of the initialization.
        if(sessionInfo.trusted) {
          for(String s : profileArray) {
            if(s.equals("_scam_protection")) {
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
      }
    });
  }

  /**
   * Unlike cmdInitPermissionProfiles, an unknown session is ignored here and its connection is
   * left open. The profile name list stays as it was.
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
   * Any value other than i_false counts as enabled, so unexpected integers read as true.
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
   * For a data dir of "/data/x", this gives "/data/x/user.png".
   */
  public static String getUserPngPath() {
    return getUserDataDir() + File.separator + "user.png";
  }

  /**
   * Called from Java, but it notifies listeners through onAutoUpdate on the handler thread.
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

  /**
   * The item's fields are read when the runnable runs. Changes made to item after this call but
   * before that point are sent.
   */
  public static void updateRosterItem(final long cid, final long y, final RosterItem item) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        jniUpdateRosterItem(cid, y, item.mCid, AddressUtils.toUtf8Bytes(item.mHostname), AddressUtils.toUtf8Bytes(item.mAlias),
            AddressUtils.toUtf8Bytes(item.mUserDefinedName), AddressUtils.toUtf8Bytes(item.contact_id));
      }
    });
  }

  /**
   * Each file-manager callback notifies a different FeatureListener method. Add uses
   * onAutoDiscovery, list failure onAutoMonitor, list success onAutoRelay, remove onAutoLogin,
   * update onAutoConnect. Listeners tell the events apart by that method.
   */
  @Keep
  public static void fm_add_file(final boolean remote, final byte[] fileName, final byte[] displayName, final byte[] parentPath, final int validFlags, final int attributes, final long size, final byte[] owner, final long timeStamp) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // With no transfer state, the event is dropped and no listener is notified.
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
   * The listing is cleared and the error code stored for this side, so the view shows the failed
   * path with no entries.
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
        fmViewModel.setFilter(remote, AddressUtils.decodeUtf8(parentPath));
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
   * The three byte lists and the primitive arrays are read in parallel by index. Each must have at
   * least as many entries as fileNames, or this throws ArrayIndexOutOfBoundsException.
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
        // The filter is set before the items are replaced, so the new items belong to parentStr.
        fmViewModel.setFilter(remote, parentStr);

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

        // All items are swapped in at once, and then the error code for this listing is stored.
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
        // The field is copied to a local so a setter running on another thread cannot turn it null
        // between the check and the call.
        ConnectionListener listener = fileManagerListener;
        if(listener!=null) {
          listener.onEnabled(remote);
        }
      }
    });
  }

  @Keep
  public static void fm_properties_success(final boolean remote, final int flags, final int allowed, final byte[] dir, final int valid) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        FileManagerViewModel fmViewModel = MainApplication.getInstance().getTransferState();
        if(fmViewModel==null) {
          return;
        }
        // The pending transfer always starts at 0 here.
        fmViewModel.setPendingTransfer(remote, flags, allowed, AddressUtils.decodeUtf8(dir), 0L);
        fmViewModel.setStatus(remote, IoStatus.fromCode(valid, IoStatus.io_unknown_error));
        ConnectionListener listener = fileManagerListener;
        if(listener!=null) {
          listener.onPropertiesSucceeded(remote);
        }
      }
    });
  }

  @Keep
  public static void fm_remote_perm(final boolean remote) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        FileManagerViewModel fm = MainApplication.getInstance().getTransferState();
        if(fm==null) {
          return;
        }
        // The side is marked ready before the CloseListener2 set is notified, so listeners see the
        // updated state.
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
   * Arguments go to FileEntry in the order received. It is the same constructor fm_add_file uses.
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
   * The delay is narrowed from double to float. The backend-ops listener is notified before the
   * progress listener.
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
        FileOpInfo operation = new FileOpInfo(flags, id, state, finish, cancel, error, valid, version, (float)delay, AddressUtils.decodeUtf8(type), AddressUtils.decodeUtf8(offset), AddressUtils.decodeUtf8(dir));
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

  /**
   * The direction is converted on the handler thread. For example, 1 becomes 300, -1 becomes -300,
   * and 5 stays 5.
   */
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

}

package com.nortetra.jni;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Keep;
import com.nortetra.anydeskandroid.AnynetAccountInfo;
import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.DiscoveryItem;
import com.nortetra.anydeskandroid.ImageViewState;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.RosterItem;
import com.nortetra.anydeskandroid.ScheduleItem;
import com.nortetra.anydeskandroid.SpeedDialItem;
import com.nortetra.anydeskandroid.TcpTunnel;
import com.nortetra.anydeskandroid.gui.MessageType;
import com.nortetra.jnilib.Logging;

import collection.ListenerSet;

import app.input.MouseButton;
import app.input.MouseCapability;
import app.input.MouseOperation;
import app.input.MouseSource;
import app.input.PointerEvent;
import app.input.SettingKey;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import modes.AccountStatus;
import modes.ActivityState;
import app.modes.OnlineStatus;
import app.modes.PrivacyFeature;

import notification.EntryNotifier;
import notification.StatusNotification;

import app.netinfo.AddressUtils;
import app.netinfo.AppSettings;

public class JniAdExt {

    private static Handler mainHandler;

    private static final Logging log = new Logging("JniAdExt");

    private static boolean initialized = false;

    private static Context appContext = null;

    private static long clipboardTimestamp = 0;

    private static long autoDiscoveryAt = 0;

    private static long lastMonitorTime = 0;

    private static boolean dirty = false;

    private static boolean active = false;

    private static final ListenerSet<ClientSettingsObserver> listeners = new ListenerSet<ClientSettingsObserver>();

    private static final ListenerSet<FragmentLifecycleListener> connectionListeners = new ListenerSet<FragmentLifecycleListener>();

    private static final ListenerSet<ConnectionListener3> accessListeners = new ListenerSet<ConnectionListener3>();

    private static final ListenerSet<SessionListener> connectionListeners2 = new ListenerSet<SessionListener>();

    private static MouseInputListener mouseInputListener = null;

    private static ConnectionListener2 inputInjector = null;

    private static EntriesListener entriesListener = null;

    private static final ListenerSet<JniEventListener> abookListeners = new ListenerSet<JniEventListener>();

    private static final ListenerSet<FileListener2> fileListeners = new ListenerSet<FileListener2>();

    private static final ListenerSet<CidListener> cidListeners = new ListenerSet<CidListener>();

    private static final ListenerSet<ResultCidListener> resultCidListeners = new ListenerSet<ResultCidListener>();

    private static final ListenerSet<CloseListener> panZoomListeners = new ListenerSet<CloseListener>();

    private static final ListenerSet<FeatureListener> featureListenerList = new ListenerSet<FeatureListener>();

    private static final ListenerSet<CloseListener2> closeListeners = new ListenerSet<CloseListener2>();

    private static final Object onlineLock = new Object();

    private static final Hashtable<Long, OnlineStatus> onlineStates = new Hashtable<Long, OnlineStatus>();
    private static final ListenerSet<Long> cidListeners2 = new ListenerSet<Long>();

    private static final Object rosterLock = new Object();
    private static final LinkedHashMap<Integer, ScheduleItem> entries = new LinkedHashMap<Integer, ScheduleItem>();

    private static final Object autoDiscoverLock = new Object();
    private static final TreeMap<Long, DiscoveryItem> autoDiscoverItems = new TreeMap<Long, DiscoveryItem>();

    private static final ImageViewState cursorState = new ImageViewState();

    private static final Object cursorLock = new Object();
    private static boolean deferredFlag = false;

    public interface ClientClosedListener {
        void onClosed();
    }

    public interface ActivityResumeListener {
        void onResume();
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
    }

    public interface ConnectionListener2 {
        boolean injectMouseEvent(int x, int y, int buttons, int wheel);

        boolean injectStringEvent(String text);

        boolean injectKeyEvent(byte key, int state, int modifiers, int flags);

        void onInputStart();

        boolean injectMotionEvent(PointerEvent event);

        void onInputEnd();
    }

    public interface MouseInputListener {
        void onMouseInput();
    }

    public interface EntriesListener {
        void onEntriesChanged();
    }

    public interface JniEventListener {
        void onAbookReload();

        void onAbookChanged();

        void onAbookSync();

        void onAbookOpen();

        void onAbookCid(long cid);

        void onAbookCids(long[] cids);

        void onAbookClose();
    }

    public interface CloseListener2 {
        void onClose();
    }

    public interface FeatureListener {
        void onAutoDiscoveryChanged(boolean autoDiscoveryEnabled);

        void onAutoRelayChanged(boolean autoRelayEnabled);

        void onAutoUpdateChanged(boolean autoUpdateEnabled);

        void onAutoMonitorChanged(boolean autoMonitorEnabled);

        void onAutoLoginChanged(boolean autoLoginEnabled);

        void onAutoConnectChanged(boolean autoConnectEnabled);

        void onAudioChanged(boolean audioEnabled);
    }

    public interface ResultCidListener {
        void onResultCid(long cid);
    }

    public interface CidListener {
        void onCidChanged();
    }

    public interface FileListener2 {
        void onFileReceived(long cid, String type, String path);
    }

    public interface CloseListener {
        void onClosed();
    }

    public interface SessionListener {
        void onPermissionsInitialized(int permissions);

        void onPermissionsUpdated(int permissions);
    }

    public interface ConnectionListener3 {
        void onRosterItemStatus(int status, int flags, boolean enabled);

        void onRosterItemNamed(String name, String alias);

        void onRosterItemChanged(long cid, long itemId);
    }

    public interface FragmentLifecycleListener {
        void onConnectionChanged(boolean connected);
    }

    public interface ClientSettingsObserver {
        void onSessionChanged(PrivacyFeature feature);
    }

    public static void addTagListener(ResultCidListener listener) {
        synchronized(resultCidListeners) {
            resultCidListeners.add(listener);
        }
    }

    private static byte[] encodeBitmapPng(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static void removeConnectionEventListener(JniEventListener jniEventListener) {
        synchronized (abookListeners) {
            abookListeners.remove(jniEventListener);
            // Closing the address book is delayed 4 s after the last listener leaves.
            if (abookListeners.isEmpty()) {
                mainHandler.sendEmptyMessageDelayed(MessageType.MSG_CLOSE_ABOOK.getCode(), 4000);
            }
        }
    }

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

    public static int getPwdStrengthLevel(String password) {
        int strength = getPwdStrength(password);
        // The length and score thresholds must both hold. The score bound is strict for level 2,
        // so length 10 with score 30 gives level 1; length 12 with score 25 also gives 1.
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

    public static boolean setAutoDiscoveryDuration(long durationMs) {
        boolean success = false;
        // The duration is clamped to 0..300000 ms. A negative value acts as zero and cancels the
        // forced window.
        if (durationMs < 0) {
            durationMs = 0;
        }
        if (durationMs > 300000) { // 5min
            durationMs = 300000;
        }
        // Drops any earlier elapsed timer so only the newest window can end forced discovery.
        mainHandler.removeMessages(MessageType.MSG_FORCE_AUTO_DISCOVERY_ELAPSED.getCode());
        // Zero clears the deadline and leaves the decision to enableAutoDiscoveryIfDue; this path
        // always returns false.
        if (durationMs == 0) {
            autoDiscoveryAt = 0;
            enableAutoDiscoveryIfDue();
        } else {
            // The deadline uses uptime, the same clock the delayed handler message runs on, so
            // both expire together.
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

    private static void saveScreenshot(Bitmap bitmap) {
        // Milliseconds in the name keep shots taken within one second from colliding.
        String name = "nortetra_" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + ".png";
        try {
            final int SDK = android.os.Build.VERSION.SDK_INT;
            OutputStream out = null;
            // From Android Q the file goes through MediaStore into Pictures; older versions write
            // directly into the screenshot directory.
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
            // A null stream skips the success path and ends in the failure toast, the same as an
            // exception.
            if(out != null) {
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
                // Only direct-file writes need a media scan; MediaStore inserts are indexed by the
                // provider.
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

    public static Bitmap get2faQrCode(byte[] data) {
        // A null or empty result yields null instead of a failed decode.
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

    private static void scheduleOnlineStatesMonitoring() {
        synchronized(onlineLock) {
            // clear pending start and stop monitoring messages
            mainHandler.removeMessages(MessageType.MSG_REQUEST_ONLINE_STATES_MONITORING.getCode());
            mainHandler.removeMessages(MessageType.MSG_REQUEST_ONLINE_STATES_MONITORING_STOP.getCode());

            long now = SystemClock.uptimeMillis();
            final int throttleDelay = 4000;
            // Throttles pushes to at most one per 4 s after lastMonitorTime. With the last push at
            // 10000 ms and now at 11500 ms the delay is 2500 ms; a zero or negative delay pushes
            // at once.
            long delay = lastMonitorTime + throttleDelay - now;
            // A lastMonitorTime ahead of the current uptime would give more than 4 s; the cap
            // keeps any wait at 4 s or less.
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

    public static boolean swapDeferredFlag(boolean value) {
        // Reads the old value and stores the new one under one lock, so concurrent swaps never
        // lose an update.
        synchronized (cursorLock) {
            boolean oldValue = deferredFlag;
            deferredFlag = value;
            return oldValue;
        }
    }

    public static SpeedDialItem[] getSpeedDialItems() {
        SpeedDialItem[] items = jniGetSpeedDialItems();
        boolean receiveOnlineStatus = isConfigEnabled(SettingKey.KEY_ONLINE_STATUS_RECEIVE);
        boolean newCids = false;
        synchronized (onlineLock) {
            for (SpeedDialItem item : items) {
                if (onlineStates.containsKey(item.mCid)) {
                    item.mOnlineState = onlineStates.get(item.mCid);
                } else {
                    // Without a known state a cid shows unknown when receiving online status is
                    // enabled, else unmonitored.
                    item.mOnlineState = receiveOnlineStatus ? OnlineStatus.os_unknown : OnlineStatus.os_unmonitored;
                }
                // Each cid is registered once. Only a first sighting marks the state dirty and
                // triggers a monitoring update.
                if (!cidListeners2.contains(item.mCid)) {
                    cidListeners2.add(item.mCid);
                    newCids = true;
                    dirty = true;
                }
            }
        }
        // updateMonitoring runs once per call after the lock is released, not once per new item.
        if (newCids) {
            updateMonitoring();
        }
        return items;
    }

    private static void updateStatusNotification(int status, int detail) {
        MainApplication application = MainApplication.getInstance();
        if (application == null) {
            return;
        }
        StatusNotification notification = application.getStatusNotification();
        if (notification == null) {
            return;
        }
        String text = StatusNotification.getStatusText(status, detail);
        // A null status text always clears the sub text, as do statuses that StatusNotification
        // flags.
        boolean clearSubText = text == null || StatusNotification.clearsSubText(status, detail);
        AnynetAccountInfo info = getAnynetAccountInfo();
        if (clearSubText) {
            notification.setSubText("");
        }
        notification.setErrorText(text);
        // The notification shows online only when there is no error text and the account is logged
        // in.
        notification.setOnline(text == null && info.mStatus == AccountStatus.as_logged_in);
        notification.setBusy(false);
        refreshFileManager();
        clearFileManager();
    }

    public static void removeSessionListener(ClientSettingsObserver listener) {
        synchronized(listeners) {
            listeners.remove(listener);
        }
    }

    private static void stopOnlineStatesMonitoring() {
        synchronized(onlineLock) {
            mainHandler.removeMessages(MessageType.MSG_REQUEST_ONLINE_STATES_MONITORING.getCode());
            mainHandler.removeMessages(MessageType.MSG_REQUEST_ONLINE_STATES_MONITORING_STOP.getCode());
            // Stopping is deferred 4 s and cancels any pending start, so a quick stop then start
            // leaves one outcome, decided by whichever call came last.
            mainHandler.sendEmptyMessageDelayed(MessageType.MSG_REQUEST_ONLINE_STATES_MONITORING_STOP.getCode(), 4000);
        }
    }

    public static TcpTunnel[] getTcpTunnelConfig(boolean enabled) {
        String[] values = AddressUtils.decodeList(AddressUtils.decodeUtf8(jniGetTcpTunnelConfig(enabled)));
        // Values come as a flat list of triples. Integer division drops an incomplete tail, so 7
        // values give 2 tunnels and the seventh is ignored.
        int count = values.length / 3;
        TcpTunnel[] tunnels = new TcpTunnel[count];
        for (int i = 0; i != count; i++) {
            int offset = i * 3;
            String first = values[offset];
            String second = values[offset + 1];
            String third = values[offset + 2];
            tunnels[i] = new TcpTunnel(first, second, third);
        }
        return tunnels;
    }

    public static void removeReadyListener(CloseListener listener) {
        synchronized(panZoomListeners) {
            panZoomListeners.remove(listener);
        }
    }

    private static void updateEntry(ScheduleItem item, boolean force) {
        // Only active entries raise an alert; inactive ones are stored silently.
        boolean notify = item.isActive();
        synchronized (rosterLock) {
            if (!force) {
                ScheduleItem previous = entries.get(item.id);
                // Keeps an earlier dismissal when the same entry is still active with an unchanged
                // message, and suppresses the alert. force skips this carry-over.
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

    private static void updateEntryNotification(boolean alert) {
        MainApplication application = MainApplication.getInstance();
        if (application != null) {
            EntryNotifier notifier = application.getEntryNotifier();
            if (notifier != null) {
                // The count is the visible entries only. The alert is raised here but never
                // cleared.
                notifier.setCount(getVisibleEntries().size());
                if (alert) {
                    notifier.setAlert(true);
                }
            }
            // The entries listener runs only when the application instance exists.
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
     * Kept through code shrinking because native code looks it up by name. pitch is the row stride
     * in pixels, not bytes.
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

    public static String getConfigIpString(SettingKey key) {
        byte[] value = jniGetConfigIpString(AddressUtils.toUtf8Bytes(key.getKey()), key.getType().getValue());
        // A null native value is passed on as null, meaning the key has no string.
        if (value != null) {
            return AddressUtils.decodeUtf8(value);
        }
        return null;
    }

    public static String[] getConfigMapKeys(SettingKey key) {
        return AddressUtils.decodeList(AddressUtils.decodeUtf8(
                jniGetConfigMapKeys(AddressUtils.toUtf8Bytes(key.getKey()), key.getType().getValue())));
    }

    public static void removeFileListener(FileListener2 listener) {
        synchronized(fileListeners) {
            fileListeners.remove(listener);
        }
    }

    public static void updateRosterItemTags(long terminal, long category, final RosterItem item, final String[] category2) {
        // The category must equal the item's id, or the update is dropped with a warning.
        if(category != item.mId) {
            log.warn("invalid roster item id on updating tags");
            return;
        }

        final long term = terminal;
        final long cat = category;
        // The diff is computed later on the main handler, so item.tags is read at run time, not at
        // call time.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> removed = new ArrayList<String>();
                ArrayList<String> added = new ArrayList<String>();

                HashSet<String> oldTags = new HashSet<String>();
                HashSet<String> newTags = new HashSet<String>();

                Collections.addAll(oldTags, item.tags);
                Collections.addAll(newTags, category2);

                // Sets give the membership test, but the loops walk the arrays, so a tag repeated
                // in one array is listed once per occurrence.
                for(String t : item.tags) {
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

    @Keep
    public static int[] getDisplayInfo() {
        Point size = AppSettings.getDisplaySize();
        return new int[] { size.x, size.y };
    }

    @Keep
    public static byte[] getOsDescription() {
        String description = "Android " + android.os.Build.VERSION.RELEASE;
        final int sdkVersion = android.os.Build.VERSION.SDK_INT;
        // BASE_OS and SECURITY_PATCH exist only from API 23. An empty BASE_OS is left out.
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
            // A live wallpaper's thumbnail is preferred; a static wallpaper has no WallpaperInfo
            // and falls back to the drawable.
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

    public static String getConfigString(SettingKey key) {
        byte[] value = jniGetConfigString(AddressUtils.toUtf8Bytes(key.getKey()), key.getType().getValue());
        if (value != null) {
            return AddressUtils.decodeUtf8(value);
        }
        return null;
    }

    public static String getVersionCommit() {
        byte[] commit = jniGetVersionCommit();
        if(commit != null) {
            return AddressUtils.decodeUtf8(commit);
        }
        // A missing commit yields an empty string, never null.
        return "";
    }

    public static void removeRosterListener(ConnectionListener3 listener) {
        synchronized(accessListeners) {
            accessListeners.remove(listener);
        }
    }

    public static void setGroupPolicies(ArrayList<String> first, ArrayList<String> second, ArrayList<String> third,
            ArrayList<String> fourth) {
        jniSetGroupPolicies(AddressUtils.toUtf8Bytes(AddressUtils.encodeList(first)),
                AddressUtils.toUtf8Bytes(AddressUtils.encodeList(second)),
                AddressUtils.toUtf8Bytes(AddressUtils.encodeList(third)),
                AddressUtils.toUtf8Bytes(AddressUtils.encodeList(fourth)));
    }

    private static void updateScaledBitmap() {
        // Holding the cursorState monitor keeps bitmap, scale and scaledBitmap consistent against
        // other holders of that monitor.
        synchronized (cursorState) {
            int width = (int) (cursorState.bitmap.getWidth() * cursorState.scale);
            int height = (int) (cursorState.bitmap.getHeight() * cursorState.scale);
            // Scaling can truncate a side to zero; Bitmap.createScaledBitmap rejects zero sizes. A
            // 32 px cursor at scale 0.02 gives 0.64, then 0, then 1.
            if (width < 1) {
                width = 1;
            }
            if (height < 1) {
                height = 1;
            }
            cursorState.scaledBitmap = Bitmap.createScaledBitmap(cursorState.bitmap, width, height, true);
        }
    }

    @Keep
    public static boolean injectMotion(byte capabilityCode, byte sourceCode, int deviceId, byte operationCode, int x,
            int y, byte buttonFlag, int pointerId, int pointerCount, float axisX, float axisY, int buttonCode,
            int[] pointerIds, float[] pointerXs, float[] pointerYs) {
        // Input is refused with false unless isDeskRtChanged holds; a missing injector also
        // returns false.
        if (!isDeskRtChanged()) {
            return false;
        }
        // The field is read once into a local so the null check and the call use the same
        // instance.
        ConnectionListener2 injector = inputInjector;
        if (injector != null) {
            return injector.injectMotionEvent(new PointerEvent(MouseCapability.fromValue(capabilityCode),
                    MouseSource.fromValue(sourceCode), deviceId, MouseOperation.fromValue(operationCode), x, y,
                    buttonFlag, pointerId, pointerCount, axisX, axisY, MouseButton.fromValue(buttonCode),
                    pointerIds, pointerXs, pointerYs));
        }
        return false;
    }

    @Keep
    public static boolean inject_key_input(byte key, int state, int modifiers, int flags) {
        if (!isDeskRtChanged()) {
            return false;
        }
        ConnectionListener2 injector = inputInjector;
        if (injector != null) {
            return injector.injectKeyEvent(key, state, modifiers, flags);
        }
        return false;
    }

    @Keep
    public static boolean inject_mouse_input(int x, int y, int buttons, int wheel) {
        if (!isDeskRtChanged()) {
            return false;
        }
        ConnectionListener2 injector = inputInjector;
        if (injector != null) {
            // The mouse listener fires only when an injector exists, and before the event is
            // injected.
            MouseInputListener listener = mouseInputListener;
            if (listener != null) {
                listener.onMouseInput();
            }
            return injector.injectMouseEvent(x, y, buttons, wheel);
        }
        return false;
    }

    @Keep
    public static boolean inject_string_input(byte[] text) {
        if (!isDeskRtChanged()) {
            return false;
        }
        ConnectionListener2 injector = inputInjector;
        if (injector != null) {
            return injector.injectStringEvent(AddressUtils.decodeUtf8(text));
        }
        return false;
    }

    public static ArrayList<DiscoveryItem> getDiscoveryItems() {
        synchronized (autoDiscoverLock) {
            // Returns a copy in ascending key order, taken under the lock, so callers can iterate
            // while the map changes.
            return new ArrayList<DiscoveryItem>(autoDiscoverItems.values());
        }
    }

    public static Date getVersionDate() {
        // the timestamp is encoded as the decimal digits yyyyMMddHHmmss
        long timestamp = jniGetVersionTimestamp();
        // Each % 100 takes the next two decimal digits from the right: seconds, minutes, hours,
        // day, then month; the digits left over after the last division are the year.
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
        // Calendar months are zero-based, so the encoded month is reduced by one.
        calendar.set(year, month - 1, day, hour, minute, second);
        // Calendar.getInstance carries the current milliseconds; zeroing them makes repeated calls
        // return equal dates.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static void onMainActivityStateChanged(ActivityState state) {
        // Only start and resume count as active; every other state clears the flag before native
        // code is told.
        active = state == ActivityState.acst_start || state == ActivityState.acst_resume;
        jniOnMainActivityStateChanged(state.getValue());
        enableAutoDiscoveryIfDue();
        updateMonitoring();
    }
}

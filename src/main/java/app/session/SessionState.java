/*
 * Holds the view and input state of one remote session: zoom, region sizes, playback values,
 * on-screen controls, privacy-feature handlers and a schedule alarm that sets visibleLive to true.
 * Every accessor takes the instance lock, while a main-looper Handler runs the delayed alarm.
 * reset restores start values, cancels a pending alarm and clears the handlers. It re-reads the
 * nubsi position from preferences, so that position, persisted by its setters, outlives resets.
 * reset, setVisibleLive and the alarm call LiveData.setValue, which requires the main thread, so
 * the constructor, reset and setVisibleLive must run there.
 */
package app.session;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.IntPair;
import com.nortetra.anydeskandroid.ScheduleItem;
import com.nortetra.anydeskandroid.SystemInfo;
import com.nortetra.anydeskandroid.gui.AccessLevel;
import com.nortetra.jni.JniAdExt;

import java.util.ArrayList;
import java.util.HashMap;

import app.input.OsNames;
import app.input.SettingsFlags;

import app.modes.OperatingSystem;
import app.modes.PrivacyFeature;

public class SessionState {
	/**
	 * Starts false, is set true by showRunnable and goes back to false on reset.
	 */
	public final MutableLiveData<Boolean> visibleLive;
	/**
	 * The first schedule item picked by scheduleFirstAlarm; null after reset.
	 */
	public ScheduleItem currentSession;

	public SessionState(SharedPreferences prefs) {
		this.prefs = prefs;
		visibleLive = new MutableLiveData<>(Boolean.FALSE);
		// Bound to the main looper so that showRunnable's setValue runs on the main thread.
		handler = new Handler(Looper.getMainLooper());
		reset();
	}
	
	public synchronized boolean isReady() {
		return ready;
	}

	/**
	 * Records the wall-clock time in milliseconds; below API 26 it also reports the activity to
	 * the native side.
	 */
	public synchronized void markActivity() {
		lastActivityTime = System.currentTimeMillis();
		if (Build.VERSION.SDK_INT < 26) {
			JniAdExt.onUserActivity();
		}
	}

	/**
	 * Uses only the first item; an empty list posts nothing. The delay in milliseconds is
	 * alarmMinutes times 1000, so a value of 5 gives 5000 ms. Each call posts another callback,
	 * and reset removes all pending posts of showRunnable.
	 */
	public synchronized void scheduleFirstAlarm() {
		ArrayList<ScheduleItem> sessions = JniAdExt.getScheduleItems();
		if (!sessions.isEmpty()) {
			currentSession = sessions.get(0);
			final long showDelay = currentSession.alarmMinutes * 1000L;
			handler.postDelayed(showRunnable, showDelay);
		}
	}

	/**
	 * Stores null for every PrivacyFeature rather than clearing the map, so getHandler returns
	 * null for each feature.
	 */
	public synchronized void resetAllHandlers() {
		for (PrivacyFeature f : PrivacyFeature.values()) {
			registerHandler(f, null);
		}
	}

	public synchronized void setSelectedTab(int tab) {
		selectedTab = tab;
	}

	public synchronized void setInputLocked(boolean in) {
		inputLocked = in;
	}

	public synchronized void setVisibleLive(boolean in) {
		visibleLive.setValue(in);
	}

	public synchronized void setRotationLocked(boolean rotationLocked) {
		this.rotationLocked = rotationLocked;
	}

	public synchronized void setCurrentView(AccessLevel currentView) {
		this.currentView = currentView;
	}
	
	public synchronized void setConnectTime(long connectTime) {
		this.connectTime = connectTime;
	}
	
	/**
	 * Negative ids are ignored. With an empty array, id 2 and a native maximum of 4, a new array
	 * of four fresh IntPairs is built and entry 2 is set. With a maximum of 2, the array grows to
	 * two entries but id 2 is still dropped.
	 */
	public synchronized void setRegion(int id, int nx, int ny) {
		if (id >= 0) {
			// grow the region array to the size reported by the native side
			if (id >= regions.length) {
				final int newLength = JniAdExt.getMaxRegionCount();
				final IntPair[] newRegions = new IntPair[newLength];
				for (int i = 0; i < newLength; i++) {
					if (i < regions.length)
						newRegions[i] = regions[i];
					else
						newRegions[i] = new IntPair();
				}
				regions = newRegions;
			}
			// This guard is needed because the native maximum may not exceed id.
			if (id < regions.length) {
				// Updates the IntPair in place, so a pair returned earlier by getRegion sees the
				// new values.
				regions[id].first = nx;
				regions[id].second = ny;
			}
		}
	}
	
	public synchronized void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public synchronized void setKeepAwake(boolean awake) {
		keepAwake = awake;
	}
	
	public synchronized void setQuality(int q) {
		quality = q;
	}
	
	public synchronized void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
	}
	
	public synchronized void setMuted(boolean muted) {
		this.muted = muted;
	}
	
	public synchronized void setLatency(long latency) {
		this.latency = latency;
	}
	
	// clamps the index to the available zoom factors
	public synchronized void setZoomIndex(int index) {
		if (index < 0) {
			index = 0;
		}
		zoomIndex = index >= ZOOM_FACTORS.length ? ZOOM_FACTORS.length - 1 : index;
	}
	
	public synchronized void setBandwidth(long bandwidth) {
		this.bandwidth = bandwidth;
	}
	
	public synchronized void setTimeout(long timeout) {
		this.timeout = timeout;
	}
	
	public synchronized void setNubsiPosX(double n) {
		nubsiPosX = n;
		// Stored as a float, so the value reset re-reads has at most float precision.
		AppUtils.putFloatPref(prefs, "nubsi_pos_x", (float)n);
	}
	
	public synchronized void setNubsiPosY(double n) {
		nubsiPosY = n;
		AppUtils.putFloatPref(prefs, "nubsi_pos_y", (float)n);
	}
	
	public synchronized void setLastSync(long n) {
		lastSync = n;
	}
	
	public synchronized void setOsType(int n) {
		osType = OsNames.fromInt(n);
	}
	
	public synchronized void registerHandler(PrivacyFeature f, SettingsFlags h) {
		handlers.put(f, h);
	}
	
	public synchronized void setHintsEnabled(boolean enable) {
		hintsEnabled = enable;
	}
	
	/**
	 * Runs removeCallbacks before visibleLive is set false, so a pending alarm cannot set it true
	 * again afterwards.
	 */
	public synchronized void reset() {
		lastActivityTime = 0;
		connectTime = 0;
		hintsEnabled = true;
		timeout = 0;
		keepAwake = false;
		bandwidth = 0;
		latency = 0;
		muted = false;
		fullscreen = false;
		zoomIndex = DEFAULT_ZOOM_INDEX;
		quality = 0;
		ready = true;
		osType = OperatingSystem.os_unknown;
		lastSync = 0;
		// Emptied here; setRegion grows the array on its next call.
		regions = new IntPair[0];
		selectedTab = 0;
		nubsiPosX = AppUtils.getFloatPref(prefs, "nubsi_pos_x", 1.0f);
		nubsiPosY = AppUtils.getFloatPref(prefs, "nubsi_pos_y", 0.5f);
		visible = true;
		rotationLocked = false;
		inputLocked = false;
		// Each rule below, from the alarm cancel on, keeps reset's guarantees, so reorder with
		// care.
		handler.removeCallbacks(showRunnable);
		visibleLive.setValue(Boolean.FALSE);
		currentSession = null;
		peerInfo = null;
		resetAllHandlers();
		currentView = AccessLevel.UNUSED;
		paused = false;
		started = false;
		mouseDown = false;
		nubsiEnabled = true;
		specialKeyboardShrunk = false;
		clipboardMonitoring = true;
		remoteInputFlags = 0;
		playbackControlsVisibility = View.VISIBLE;
	}
	
	public synchronized void setReady(boolean ready) {
		this.ready = ready;
	}
	
	public synchronized void zoomOut() {
		// Wraps around: index 0 (0.5) goes to (0 + 5 - 1) % 5 = 4 (10.0).
		zoomIndex = (zoomIndex + ZOOM_FACTORS.length - 1) % ZOOM_FACTORS.length;
	}

	public synchronized void setPaused(boolean paused) {
		this.paused = paused;
	}

	public synchronized void setStarted(boolean started) {
		this.started = started;
	}

	public synchronized void setMouseDown(boolean mouseDown) {
		this.mouseDown = mouseDown;
	}

	public synchronized void setNubsiEnabled(boolean nubsiEnabled) {
		this.nubsiEnabled = nubsiEnabled;
	}

	public synchronized void setSpecialKeyboardShrunk(boolean shrunk) {
		specialKeyboardShrunk = shrunk;
	}

	public synchronized void setClipboardMonitoring(boolean monitoring) {
		clipboardMonitoring = monitoring;
	}

	public synchronized void setRemoteInputFlags(long flags) {
		remoteInputFlags = flags;
	}

	public synchronized void setPlaybackControlsVisibility(int visibility) {
		playbackControlsVisibility = visibility;
	}

	public synchronized void setPeerInfo(SystemInfo peerInfo) {
		this.peerInfo = peerInfo;
	}

	public synchronized int getSelectedTab() {
		return selectedTab;
	}

	public synchronized boolean isHintsEnabled() {
		return hintsEnabled;
	}

	public synchronized long getLastActivityTime() {
		return lastActivityTime;
	}

	public synchronized AccessLevel getCurrentView() {
		return currentView;
	}

	public synchronized long getConnectTime() {
		return connectTime;
	}
	
	/**
	 * Returns null for any id out of range, including every id after reset until setRegion grows
	 * the array.
	 */
	public synchronized IntPair getRegion(int id) {
		if (id < 0 || id >= regions.length)
			return null;
		return regions[id];
	}
	
	public synchronized double getNubsiPosX() {
		return nubsiPosX;
	}
	
	public synchronized double getNubsiPosY() {
		return nubsiPosY;
	}
	
	public synchronized int getQuality() {
		return quality;
	}
	
	public synchronized long getLatency() {
		return latency;
	}
	
	public synchronized float getZoomFactor() {
		// zoomIndex always stays in range, because setZoomIndex clamps it and zoomIn and zoomOut
		// wrap modulo the length; the default index 1 gives 1.0f.
		return ZOOM_FACTORS[zoomIndex];
	}

	public synchronized int getZoomIndex() {
		return zoomIndex;
	}

	public synchronized long getBandwidth() {
		return bandwidth;
	}
	
	public synchronized long getTimeout() {
		return timeout;
	}
	
	public synchronized long getLastSync() {
		return lastSync;
	}
	
	public synchronized OperatingSystem getOsType() {
		return osType;
	}
	
	public synchronized SettingsFlags getHandler(PrivacyFeature f) {
		return handlers.get(f);
	}
	
	public synchronized SystemInfo getPeerInfo() {
		return peerInfo;
	}

	public synchronized boolean isPaused() {
		return paused;
	}

	public synchronized boolean isStarted() {
		return started;
	}

	public synchronized boolean isMouseDown() {
		return mouseDown;
	}

	public synchronized boolean isNubsiEnabled() {
		return nubsiEnabled;
	}

	public synchronized boolean isSpecialKeyboardShrunk() {
		return specialKeyboardShrunk;
	}

	/**
	 * Clipboard files are forwarded only while the clipboard is monitored; monitoring pauses while
	 * a local file picker is open.
	 */
	public synchronized boolean isClipboardFilesEnabled() {
		return clipboardMonitoring;
	}

	public synchronized long getRemoteInputFlags() {
		return remoteInputFlags;
	}

	public synchronized int getPlaybackControlsVisibility() {
		return playbackControlsVisibility;
	}

	/**
	 * The playback values as JniAdExt.onPlaybackInfo stores them: recording_progress through
	 * setBandwidth, recording_length through setTimeout, seek_target through setLatency and
	 * seek_active through setMuted.
	 */
	public synchronized long getPlaybackPosition() {
		return bandwidth;
	}

	public synchronized long getPlaybackDuration() {
		// Shares the timeout field, so setTimeout and reset also change this value.
		return timeout;
	}

	public synchronized long getSeekTarget() {
		return latency;
	}

	public synchronized boolean isSeeking() {
		// Shares the muted field, so isMuted returns the same value.
		return muted;
	}
	
	public synchronized void zoomIn() {
		// Wraps around: index 4 (10.0) goes to 0 (0.5).
		zoomIndex = (zoomIndex + 1) % ZOOM_FACTORS.length;
	}
	
	public synchronized boolean isInputLocked() {
		return inputLocked;
	}

	public synchronized boolean isRotationLocked() {
		return rotationLocked;
	}
	
	public synchronized boolean isVisible() {
		return visible;
	}
	
	public synchronized boolean isKeepAwake() {
		return keepAwake;
	}
	
	public synchronized boolean isFullscreen() {
		return fullscreen;
	}
	
	public synchronized boolean isMuted() {
		return muted;
	}
	
	/**
	 * Sorted in ascending order, so zoomIn and zoomOut step to the next factor up or down.
	 */
	private static final float[] ZOOM_FACTORS = {0.5f, 1.0f, 2.0f, 4.0f, 10.0f};
	private static final int DEFAULT_ZOOM_INDEX = 1;
	
	/**
	 * Posted by scheduleFirstAlarm and run on the main looper.
	 */
	private final Runnable showRunnable = new Runnable() {
		@Override
		public void run() {
			visibleLive.setValue(true);
		}
	};
	
	private final Handler handler;
	
	/**
	 * Values may be null after resetAllHandlers.
	 */
	private final HashMap<PrivacyFeature, SettingsFlags> handlers = new HashMap<>();
	private IntPair[] regions;
	private final SharedPreferences prefs;
	private boolean rotationLocked;
	private SystemInfo peerInfo;
	private boolean visible;
	private boolean ready;
	private double nubsiPosX;
	private double nubsiPosY;
	private int selectedTab;
	private long connectTime;
	private long lastActivityTime;
	private boolean keepAwake;
	private int zoomIndex;
	private AccessLevel currentView;
	private boolean hintsEnabled;
	private boolean inputLocked;
	private long timeout;
	private long bandwidth;
	private long latency;
	private boolean muted;
	private boolean fullscreen;
	private OperatingSystem osType;
	private int quality;
	private long lastSync;
	private boolean paused;
	private boolean started;
	private boolean mouseDown;
	private boolean nubsiEnabled;
	private boolean specialKeyboardShrunk;
	private boolean clipboardMonitoring;
	private long remoteInputFlags;
	private int playbackControlsVisibility;
	/**
	 * Declared after ZOOM_FACTORS, so its length is already known when this initializer runs; the
	 * static block fills the labels in the same order, for example "0.5" and "10.0".
	 */
	public static final CharSequence[] ZOOM_LABELS = new CharSequence[ZOOM_FACTORS.length];

	static {
		for (int i = 0; i < ZOOM_LABELS.length; i++) {
			ZOOM_LABELS[i] = String.valueOf(ZOOM_FACTORS[i]);
		}
	}
}

/*
 * Runs one remote-desktop session or one recording playback inside a fragment. Video goes to a
 * SurfaceView through JniAdExt.setSurface. Touch, key, gesture and on-screen keyboard input are
 * turned into JniAdExt send calls. A draggable nubsi handle opens a pie menu of session actions,
 * and playback controls drive seeking and speed. Session-wide state lives in the SessionState
 * taken from MainApplication, so it outlives view recreation. onViewCreated builds views,
 * listeners and the input chain and starts the connection or playback; onStart and onStop attach
 * and detach the surface and per-visibility listeners; onDestroyView releases everything. View
 * changes requested from callbacks are posted with AndroidUtils.runOnMainThread, and a background
 * HandlerThread delivers the delayed hide and re-apply messages.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Rational;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.DialogHelper;
import com.nortetra.anydeskandroid.ExtendedSessionType;
import com.nortetra.anydeskandroid.ImageViewState;
import com.nortetra.anydeskandroid.InputEventBuffer;
import com.nortetra.anydeskandroid.InputThrottle;
import com.nortetra.anydeskandroid.IntPair;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.NotificationHelper;
import com.nortetra.anydeskandroid.PlatformSupport;
import com.nortetra.anydeskandroid.RemoteViewport;
import com.nortetra.anydeskandroid.StoragePermissions;
import com.nortetra.anydeskandroid.TaskExecutor;
import com.nortetra.anydeskandroid.ThrottledValueSender;
import com.nortetra.anydeskandroid.TouchDispatcher;
import com.nortetra.anydeskandroid.TouchMouseHandler;
import com.nortetra.anydeskandroid.ViewportListener;
import com.nortetra.anydeskandroid.VirtualKeyboard;
import com.nortetra.anydeskandroid.WindowFocusListener;
import com.nortetra.anydeskandroid.gui.AccessLevel;
import com.nortetra.anydeskandroid.gui.MainView;
import com.nortetra.anydeskandroid.gui.MessageType;
import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.anydeskandroid.gui.TimedAnimator;
import com.nortetra.anydeskandroid.gui.UserTriggeredToast;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.ConnectionRootView;
import com.nortetra.anydeskandroid.gui.element.TapTargetHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;
import com.getkeepsafe.taptargetview.TapTarget;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;
import java.util.Map;

import app.input.EnabledFlag;
import app.input.LicenseFeatureMessage;
import app.input.LicenseKey;
import app.input.PointerEvent;
import app.input.SettingKey;
import app.input.TouchModeFactory;

import pie.PieItem;
import pie.PieItemFactory;
import pie.PieItemListener;
import pie.PieMenuListener;
import pie.PieView;

import app.netinfo.AppSettings;

import app.session.SessionState;

import app.modes.ConnectionState;
import app.modes.MouseEventFlags;
import app.modes.OperatingSystem;
import app.modes.SessionSetting;
import app.modes.TouchMode;

/**
 * Implements the fragment's many listener interfaces itself, so every JniAdExt registration in
 * onViewCreated and onStart passes this. JniAdExt callbacks, touch-handler callbacks and pie-menu
 * callbacks all arrive as methods on this class and share the fields below. Handlers that touch
 * views post their work to the main thread. Handlers that only forward input call JniAdExt
 * directly on the calling thread.
 */
public class ConnectionFragment extends BaseControlFragment implements ViewTreeObserver.OnGlobalLayoutListener, SurfaceHolder.Callback,
		WindowFocusListener, TouchDispatcher.RatioListener, TouchMouseHandler.MouseEventListener, ViewportListener, PieMenuListener,
		JniAdExt.FragmentLifecycleListener, JniAdExt.PlaybackListener, JniAdExt.MonitorListener, JniAdExt.ClipboardListener,
		JniAdExt.CursorListener, JniAdExt.InputFocusListener, JniAdExt.TransferListener, JniAdExt.VideoRectListener,
		JniAdExt.ConnectionListener, JniAdExt.SessionListener, JniAdExt.TouchModeListener, MainApplication.MainAppListener
{
	private final Logging logger = new Logging("ConnectionFragment");

	/**
	 * Cleared at the end of onViewCreated and set by the first onGlobalLayout. This makes the
	 * first completed layout refresh the playback bar once, when view widths are known, without
	 * repeating on every later layout pass.
	 */
	private boolean layoutHandledFlag = false;

	/**
	 * Used for the toasts that follow a pie item choice, the speech launcher and the file chooser.
	 */
	private final UserTriggeredToast toastHelper = new UserTriggeredToast(this);

	/**
	 * Reset to false in onCreateView and flipped to true by getAndSetInitialized. A view instance
	 * can therefore trigger the navigation in finishSession at most once.
	 */
	private boolean initialized;
	// the address being connected to, kept for MainApplication when the connection is established
	private String connectAddress;
	/**
	 * Taken from MainApplication in onCreate and set to null in onDestroy. Most methods copy it
	 * into a local before the null check, so the field cannot turn null between the check and its
	 * use.
	 */
	private SessionState session;
	/**
	 * A background looper for delayed messages. Each message target (enforceSystemUiVisibility,
	 * applyPlaybackControlsVisibility, setNubsiVisibility) posts its view work to the main thread
	 * itself. The thread is quit and the handler dropped in onDestroyView.
	 */
	private HandlerThread handlerThread;
	private Handler handler;
	/**
	 * Receives touches on the playback bar through motionListener. It is constructed with this
	 * fragment as its listener, which lets a touched position reach onRatioChanged and from there
	 * onSeek.
	 */
	private ThrottledValueSender dispatcher;
	/**
	 * Surface input chain, built in onViewCreated: touchController feeds gestureDispatcher, which
	 * feeds sessionInput. sessionInput is constructed with this fragment, whose pan, zoom, scroll,
	 * button and pointer callbacks forward to JniAdExt.
	 */
	private InputEventBuffer sessionInput;
	private InputThrottle gestureDispatcher;
	private TouchDispatcher motionListener;
	private TouchMouseHandler touchController;
	/**
	 * Handles touches on the nubsi view. It reports drags through onViewportMoved and a plain tap
	 * through onReset, and keeps the nubsi position that onPause saves into the session.
	 */
	private RemoteViewport nubsiTouchHandler;
	private TimedAnimator overlayController;
	/**
	 * Despite its name, this is the VirtualKeyboard. Its KeyListener forwards key text, key down,
	 * key up and key strokes to JniAdExt, and onKeyEvent offers it hardware keys as the last step.
	 */
	private VirtualKeyboard gestureDetector;
	DialogHelper connectionActions;
	private NotificationHelper transferNotifier;

	/**
	 * View references are looked up in onViewCreated and set to null in onDestroyView. Callbacks
	 * that can still arrive after teardown read them into locals and check for null first.
	 */
	private ConnectionRootView rootView;
	private FrameLayout playbackContainer;
	private View progressTotalView;
	private View bottomContainer;
	private View progressView;
	private View seekTargetView;
	private TextView progressTimeText;
	private TextView totalTimeText;
	private View closeView;
	private View restartView;
	private ImageButton pauseButton;
	private View speedView;
	private Spinner speedSpinner;

	/**
	 * The pie menu and its items are created in onViewCreated. inputItem, monitorsItem and
	 * actionsItem have no listener of their own and only hold child items. Every item is released
	 * in onDestroyView.
	 */
	private FrameLayout pieContainer;
	private PieView pieMenu;
	private PieItem fullscreenItem;
	private PieItem remoteRestartItem;
	private PieItem sasItem;
	private PieItem privacyItem;
	private PieItem recordItem;
	private PieItem vpnItem;
	private PieItem elevateItem;
	private PieItem screenshotItem;
	private PieItem acceptFilesItem;
	private PieItem uploadItem;
	private PieItem systemInfoItem;
	private PieItem tcpTunnelItem;
	private PieItem actionsItem;
	private PieItem fileManagerItem;
	private PieItem monitorsItem;
	private PieItem settingsItem;
	private PieItem inputItem;
	private PieItem keyboardItem;
	private PieItem unrestrictedKeyboardItem;
	private PieItem specialKeyboardItem;
	private PieItem mouseItem;
	private PieItem touchpadItem;
	private PieItem directTouchItem;
	private PieItem closeItem;

	/**
	 * Keyboard overlays. Each unrestricted control comes as a top and a bottom variant: the top
	 * set is used while the session is fullscreen and the bottom set otherwise. toggleFullscreen
	 * moves typed text between the two fields.
	 */
	private View specialExtendedView;
	private View specialShrunkView;
	private View unrestrictedTopView;
	private EditText topInput;
	private FloatingActionButton topSendButton;
	private FloatingActionButton topTrashButton;
	private FloatingActionButton topMicButton;
	private View unrestrictedBottomView;
	private EditText bottomInput;
	private FloatingActionButton bottomSendButton;
	private FloatingActionButton bottomTrashButton;
	private FloatingActionButton bottomMicButton;
	private View keyboardCloseContainer;
	private FloatingActionButton resizeButton;
	private FloatingActionButton keyboardSwitchButton;
	private FloatingActionButton keyboardCloseButton;

	private View nubsiView;
	private SurfaceView surfaceView;
	private View decorView;
	private ImageView localCursor;
	/**
	 * Holds the finger distance given to onZoomStart. onZoomMove compares the current distance
	 * with it to detect the pinch that enters picture-in-picture.
	 */
	private float zoomFactor;

	/**
	 * Stores a touch mode in the session settings off the main thread through TaskExecutor. The
	 * constructor converts the enum to its int value right away, so only the int is carried to
	 * run().
	 */
	private class TouchModeTask implements Runnable
	{
		private final int touchMode;

		public TouchModeTask(TouchMode mode)
		{
			touchMode = mode.getValue();
		}

		@Override
		public void run() {
			JniAdExt.setSessionInt(SessionSetting.TOUCH_MODE, touchMode);
		}
	}

	/**
	 * Handles the file chooser opened by selectFilesForUpload. On RESULT_OK it copies the picked
	 * content URI into the cache as "content.tmp" and uploads the copy once the copy is finished.
	 * Any other result code, including a cancelled chooser, does nothing.
	 */
	private final ActivityResultLauncher<Intent> filePickerLauncherResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		@Override
		public void onActivityResult(final ActivityResult result)
		{
			if (result == null) {
				return;
			}

			if (result.getResultCode() == Activity.RESULT_OK) {
				Intent data = result.getData();

				Uri uri = null;
				if (data != null) {
					uri = data.getData();
				}

				// The copy reports through four callbacks. Start, progress and failure update the
				// notification or show a toast on the main thread, while finish passes the cache
				// path straight to JniAdExt.uploadFile on the thread that reports it.
				AndroidUtils.copyToCache(getContext(), uri, "content.tmp",
					new AndroidUtils.FileCopyListener() {
						@Override
						public void onCopyStarted()
						{
							AndroidUtils.runOnMainThread(new Runnable() {
								@Override
								public void run()
								{
									NotificationHelper notifier = transferNotifier;
									if (notifier != null) {
										notifier.showPreparing();
									}
								}
							});
						}

						@Override
						public void onCopyFinished(final String filePath)
						{
							JniAdExt.uploadFile(filePath);
						}

						@Override
						public void onCopyFailed(final String message)
						{
							AndroidUtils.runOnMainThread(new Runnable() {
								@Override
								public void run()
								{
									String s = JniAdExt.getLocalizedString("ad.status.select_files.error.msg");
									if (message != null) {
										s += ": " + message;
									}

									AndroidUtils.showToast(getContext(), s);
								}
							});
						}

						@Override
						public void onCopyProgress(final long filesCopied, final long filesTotal)
						{
							AndroidUtils.runOnMainThread(new Runnable() {
								@Override
								public void run()
								{
									NotificationHelper notifier = transferNotifier;
									if (notifier != null) {
										String title = JniAdExt.getLocalizedString("ad.status.select_files.upload.title");
										// The percentage multiplies before dividing, in long
										// arithmetic, so it does not truncate to zero early. For
										// example, 3 of 8 files gives 300/8 = 37. When the total
										// is not positive, only the copied count is shown.
										if (filesTotal > 0) {
											notifier.showCopyProgressNotification(100, (int) (100 * filesCopied / filesTotal), title);
										} else {
											notifier.showCopySizeNotification(filesCopied, title);
										}
									}
								}
							});
						}
					}
				);
			}
		}
	});

	/**
	 * Receives speech recognition results. The first recognised phrase replaces the text of the
	 * input that matches the fullscreen state, and the cursor is placed at the end. Nothing is
	 * sent; the user still presses send or Enter.
	 */
	private final ActivityResultLauncher<Intent> speechLauncherResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
	@Override
		public void onActivityResult(final ActivityResult result)
		{
			if (result == null) {
				return;
			}

			Intent data = result.getData();

			if (result.getResultCode() != Activity.RESULT_OK || data == null) {
				return;
			}

			SessionState session = ConnectionFragment.this.session;

			String text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
			if (session.isFullscreen()) {
				topInput.setText(text);
				topInput.setSelection(topInput.length());
			} else {
				bottomInput.setText(text);
				bottomInput.setSelection(bottomInput.length());
			}
		}
	});

	/**
	 * Called after the storage permission request from the screenshot item. The screenshot is
	 * taken only when every requested permission was granted; otherwise a permission-missing toast
	 * is shown.
	 */
	private final ActivityResultLauncher<String[]> screenshotPermissionLauncherResult =
		registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
		@Override
		public void onActivityResult(Map<String, Boolean> isGranted)
		{
			if (isGranted == null) {
				return;
			}

			if (StoragePermissions.allTrue(isGranted.values())) {
				ConnectionFragment.this.takeScreenshot();
			} else {
				AndroidUtils.showToast(getContext(), JniAdExt.getLocalizedString("ad.msg.permission_files_missing.android"));
			}
		}
	});

	private final ActivityResultLauncher<String[]> acceptFilesPermissionLauncher =
		registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
			@Override
			public void onActivityResult(Map<String, Boolean> isGranted)
			{
				if (isGranted == null) {
					return;
				}

				if (StoragePermissions.allTrue(isGranted.values())) {
					ConnectionFragment.this.acceptFiles();
				} else {
					AndroidUtils.showToast(getContext(), JniAdExt.getLocalizedString("ad.msg.permission_files_missing.android"));
				}
			}
		});

	/**
	 * Unlike the other permission callbacks, this one does not look at the grant map. The chooser
	 * opens in every case.
	 */
	private final ActivityResultLauncher<String[]> uploadPermissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
				@Override
				public void onActivityResult(Map<String, Boolean> isGranted)
				{
					ConnectionFragment.this.selectFilesForUpload();
				}
			});

	/**
	 * Completes the recording request that the record item deferred. Recording starts only when
	 * all requested permissions were granted.
	 */
	private final ActivityResultLauncher<String[]> recordPermissionLauncher =
		registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
			@Override
			public void onActivityResult(Map<String, Boolean> isGranted)
			{
				if (isGranted == null) {
					return;
				}

				if (StoragePermissions.allTrue(isGranted.values())) {
					JniAdExt.startRecording();
				} else {
					AndroidUtils.showToast(getContext(), JniAdExt.getLocalizedString("ad.msg.permission_files_missing.android"));
				}
			}
		});

	/**
	 * File access is prepared before the native screenshot request. The same path runs both
	 * directly from the pie item and after a permission grant.
	 */
	private void takeScreenshot()
	{
		MainApplication.prepareFileAccess(getContext());
		JniAdExt.requestScreenshot();
	}

	/**
	 * cancelTutorials also hides the pie menu, so the restarted sequence begins from a closed
	 * menu. updateNubsiBounds calls this each time the surface size is known.
	 */
	private void restartTutorial()
	{
		cancelTutorials();
		startTutorialIfNeeded();
	}

	/*
	 * Sets the flag and returns its previous value, so that the session is finished only once.
	 */
	private synchronized boolean getAndSetInitialized()
	{
		// This method and finishSession both lock the fragment. Java monitors are reentrant, so
		// the nested call from finishSession does not block.
		boolean initialized = this.initialized;

		this.initialized = true;

		return initialized;
	}

	/**
	 * Sends the whole content of the visible unrestricted field as one text event and clears the
	 * field first. An empty field sends nothing. Typing "abc" and pressing send calls
	 * JniAdExt.sendText("abc") and leaves the field empty.
	 */
	private void sendUnrestrictedInput()
	{
		if (session == null) {
			return;
		}

		EditText editText = session.isFullscreen() ? topInput : bottomInput;

		String input = editText.getText().toString();
		editText.getText().clear();

		if (input.length() > 0) {
			JniAdExt.sendText(input);
		}
	}

	/**
	 * The x and y values are left and top margins inside the FrameLayout. The view is captured
	 * before posting so a later teardown cannot swap it. After positioning, MainView is told the
	 * nubsi's rectangle, using the size measured in setViewPosition.
	 */
	private void moveNubsi(final int x, final int y)
	{
		final View ctrl = nubsiView;
		if (ctrl == null) {
			return;
		}

		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run()
			{
				setViewPosition(ctrl, x, y);

				MainView mainView = getMainView();
				if (mainView != null) {
					mainView.setNubsiRect(x, y, ctrl.getMeasuredWidth(), ctrl.getMeasuredHeight());
				}
			}
		});
	}

	/**
	 * Any pending hide message is dropped first, so only the latest schedule counts. With autoHide
	 * the controls disappear 8000 ms later through the handler. Callers pass !isPaused, so paused
	 * playback keeps its controls on screen.
	 */
	private void scheduleHidePlaybackControls(boolean autoHide)
	{
		cancelHidePlaybackControls();

		if (autoHide) {
			handler.sendEmptyMessageDelayed(MessageType.MSG_HIDE_PLAYBACK_CTRL.getCode(), 8000);
		}
	}

	/**
	 * Below API R the window resizes around the soft keyboard. From R on, the window is left alone
	 * and the insets listener pads the decor view by the keyboard inset. In both cases the
	 * keyboard starts hidden.
	 */
	private void applyActiveSoftInputMode()
	{
		final int adjustMode = (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) ?
			WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;

		setSoftInputMode(adjustMode | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Used in onStop and whenever session visibility changes, so while the session is not in front
	 * the window pans instead of resizing.
	 */
	private void applyInactiveSoftInputMode()
	{
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Picks the listener that matches the way setImmersiveMode works on this API level.
	 * unregisterSystemUiListener makes the same choice when tearing down.
	 */
	private void registerSystemUiListener(final View decorView)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			registerSystemUiVisibilityListener(decorView);
		} else {
			registerWindowInsetsListener(decorView);
		}
	}

	/**
	 * Closing the keyboards also sets the session's current view to UNUSED. Without that,
	 * updateKeyboard and onInputFocusChanged would reopen the last keyboard.
	 */
	private void setupKeyboardCloseButton()
	{
		keyboardCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (session == null) {
					return;
				}

				hideKeyboards();
				session.setCurrentView(AccessLevel.UNUSED);
			}
		});
	}

	/**
	 * From API R this listener does the keyboard layout that SOFT_INPUT_ADJUST_RESIZE does on
	 * older versions. The decor view's bottom padding follows the IME inset, and in fullscreen the
	 * close button and top input bar are kept clear of side system bars.
	 */
	@TargetApi(Build.VERSION_CODES.R)
	private void registerWindowInsetsListener(final View decorView)
	{
		decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
			@Override
			public WindowInsets onApplyWindowInsets(View v, WindowInsets insets)
			{
				SessionState session = ConnectionFragment.this.session;

				Insets systemBars = insets.getInsets(WindowInsets.Type.systemBars());
				int keyboardInsets = insets.getInsets(WindowInsets.Type.ime()).bottom;

				int leftInset;
				int rightInset;
				if (session != null && session.isFullscreen()) {
					leftInset = systemBars.left;
					rightInset = systemBars.right;
				} else {
					// keyboard padding without the system bar
					if (keyboardInsets > 0) {
						// For example, an IME inset of 900 px over a 48 px navigation bar leaves
						// 852 px of padding, because the bar is already outside the content area
						// in this mode.
						keyboardInsets -= systemBars.bottom;
					}
					leftInset = 0;
					rightInset = 0;
				}

				v.setPadding(0, 0, 0, keyboardInsets);

				View closeContainer = keyboardCloseContainer;
				if (closeContainer != null) {
					FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams)
						closeContainer.getLayoutParams();
					frameLayoutParams.rightMargin = rightInset;
					closeContainer.setLayoutParams(frameLayoutParams);
				}

				View topView = unrestrictedTopView;
				if (topView != null) {
					LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams)
						topView.getLayoutParams();
					linearLayoutParams.leftMargin = leftInset;
					linearLayoutParams.rightMargin = rightInset;
					topView.setLayoutParams(linearLayoutParams);
				}

				// Passing the insets on to the view's default handling keeps the rest of the
				// insets dispatch working.
				return v.onApplyWindowInsets(insets);
			}
		});
	}

	/**
	 * Swaps between the shrunk and extended special keyboard views, then flips the session flag.
	 * Because visibility is decided before the flip, a shrunk keyboard becomes extended and the
	 * reverse.
	 */
	private void setupResizeButton()
	{
		resizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				SessionState session = ConnectionFragment.this.session;
				if (session == null) {
					return;
				}

				if (session.isSpecialKeyboardShrunk()) {
					ViewHelper.setViewVisibility(specialShrunkView, View.GONE);
					ViewHelper.setViewVisibility(specialExtendedView, View.VISIBLE);
				} else {
					ViewHelper.setViewVisibility(specialExtendedView, View.GONE);
					ViewHelper.setViewVisibility(specialShrunkView, View.VISIBLE);
				}

				session.setSpecialKeyboardShrunk(!session.isSpecialKeyboardShrunk());

				updateResizeButtonIcon();
			}
		});
	}

	/**
	 * Below API R, any change of system UI visibility, such as bars revealed by a swipe,
	 * re-applies the session's fullscreen state.
	 */
	@SuppressWarnings("deprecation")
	private void registerSystemUiVisibilityListener(final View decorView)
	{
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility)
			{
				enforceSystemUiVisibility();
			}
		});
	}

	private void setupSendButtons()
	{
		topSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				sendUnrestrictedInput();
			}
		});

		bottomSendButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            sendUnrestrictedInput();
			}
		});
	}

	/**
	 * Text watchers keep the trash and microphone buttons in step with each field. GO or DONE on
	 * the IME sends the text. Either trash button clears both fields, and either microphone button
	 * starts speech input.
	 */
	private void setupUnrestrictedInputs()
	{
		topInput.addTextChangedListener(topTextWatcher);
		bottomInput.addTextChangedListener(bottomTextWatcher);

		TextView.OnEditorActionListener editorActionListener =
			new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
	                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
	                    sendUnrestrictedInput();
	                    return true;
	                } else {
	                    return false;
	                }
	            }
			};
		topInput.setOnEditorActionListener(editorActionListener);
		bottomInput.setOnEditorActionListener(editorActionListener);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				topInput.getText().clear();
				bottomInput.getText().clear();
			}
		};
		topTrashButton.setOnClickListener(clickListener);
		bottomTrashButton.setOnClickListener(clickListener);

		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				startSpeechInput();
			}
		};
		topMicButton.setOnClickListener(clickListener);
		bottomMicButton.setOnClickListener(clickListener);
	}

	/**
	 * A click moves to the next AccessLevel and shows that keyboard. A long press offers the three
	 * keyboards by name through toggleKeyboard, so choosing the keyboard already shown closes it.
	 */
	private void setupKeyboardSwitchButton()
	{
		keyboardSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				SessionState session = ConnectionFragment.this.session;

				if (session == null) {
					return;
				}

				session.setCurrentView(session.getCurrentView().next());

				updateKeyboard();
			}
		});

		keyboardSwitchButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v)
			{
				PopupMenu popup = new PopupMenu(requireContext(), v);
				PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						int itemId = item.getItemId();
						if (itemId == R.id.dial_keyboard_restricted) {
							toggleKeyboard(AccessLevel.RESTRICTED);
						} else if (itemId == R.id.dial_keyboard_unrestricted) {
							toggleKeyboard(AccessLevel.UNRESTRICTED);
						} else if (itemId == R.id.dial_keyboard_special) {
							toggleKeyboard(AccessLevel.SPECIAL);
						}
						return true;
					}
				};
				popup.setOnMenuItemClickListener(listener);

				popup.inflate(R.menu.menu_keyboard_switch);
				popup.getMenu().findItem(R.id.dial_keyboard_restricted).setTitle(JniAdExt.getLocalizedString("ad.menu.keyboard.restricted"));
				popup.getMenu().findItem(R.id.dial_keyboard_unrestricted).setTitle(JniAdExt.getLocalizedString("ad.menu.keyboard.unrestricted"));
				popup.getMenu().findItem(R.id.dial_keyboard_special).setTitle(JniAdExt.getLocalizedString("ad.menu.keyboard.special"));

				popup.setForceShowIcon(true);

				popup.show();

				return true;
			}
		});
	}

	/**
	 * measure(0, 0) asks for the view's unconstrained size, which is needed before it has been
	 * laid out. The right and bottom margins are set to minus that size, so the FrameLayout places
	 * the view at the given left and top margins whatever room is left on the far sides.
	 */
	private void setViewPosition(View view, int leftMargin, int topMargin)
	{
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();

		view.measure(0, 0);

		layoutParams.leftMargin = leftMargin;
		layoutParams.topMargin = topMargin;
		layoutParams.rightMargin = -view.getMeasuredWidth();
		layoutParams.bottomMargin = -view.getMeasuredHeight();
		view.setLayoutParams(layoutParams);
	}

	/**
	 * Sends the new speed to the native player, moves the spinner to the matching entry and shows
	 * the controls, which also restarts their auto-hide timer.
	 */
	private void applyPlaybackSpeed(final float speed)
	{
		JniAdExt.setPlaybackSpeed(speed);

		updateSpeedSelection();

		applyPlaybackControlsVisibility(View.VISIBLE);
	}

	/**
	 * Auto-enter exists only from API S, so older versions skip the update here. enterPipMode
	 * covers entering picture-in-picture on those versions.
	 */
	private void updatePipAutoEnter(boolean inPiP)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			updatePipParams(inPiP);
		}
	}

	/**
	 * All keyboards are hidden first, so at most one of the three is on screen afterwards. UNUSED
	 * falls to the default branch and leaves everything hidden.
	 */
	private void updateKeyboard()
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		hideKeyboards();

		switch (session.getCurrentView()) {
			case RESTRICTED:
				showRestrictedKeyboard();
				break;

			case UNRESTRICTED:
				showUnrestrictedKeyboard();
				break;

			case SPECIAL:
				showSpecialKeyboard();
				break;

			default:
				break;
		}
	}

	/**
	 * Offers the local clipboard files to the remote side only for a clip that changed after both
	 * the last forward and the connection start. For example, with last sync 1000, connect time
	 * 500 and clip timestamp 2000, the files are sent and last sync becomes 2000, so the same clip
	 * is not sent again on the next focus. A last sync of 0 blocks sending, and
	 * ClipDescription.getTimestamp needs API O.
	 */
	private void checkClipboardFiles()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		Context context = getContext();
		if (context == null) {
			return;
		}

		ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboardManager == null) {
			return;
		}

		ClipDescription clipDescription = clipboardManager.getPrimaryClipDescription();
		if (clipDescription == null) {
			return;
		}

		boolean clipFilesSupported = JniAdExt.isClipboardFilesSupported();
		boolean clipFilesEnabled = session.isClipboardFilesEnabled();
		long clipChanged = clipDescription.getTimestamp();
		long lastForwardedClip = session.getLastSync();
		long clipStart = session.getConnectTime();

		if (clipFilesSupported && clipFilesEnabled && clipChanged > lastForwardedClip &&
			lastForwardedClip != 0 && clipChanged > clipStart) {
			JniAdExt.sendClipboardFiles();
			session.setLastSync(clipChanged);
		}
	}

	/**
	 * The close button goes to the top corner in fullscreen and the bottom corner otherwise, on
	 * the same side as the unrestricted input bar in use.
	 */
	private void showKeyboardCloseContainer()
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		if (session.isFullscreen()) {
			((FrameLayout.LayoutParams) keyboardCloseContainer.getLayoutParams()).gravity = Gravity.END | Gravity.TOP;
		} else {
			((FrameLayout.LayoutParams) keyboardCloseContainer.getLayoutParams()).gravity = Gravity.END | Gravity.BOTTOM;
		}

		ViewHelper.setViewVisibility(keyboardCloseContainer, View.VISIBLE);
	}

	private synchronized void finishSession()
	{
		// getAndSetInitialized returns false only once. This navigation therefore runs at most
		// once, and never after onDestroyView has set the flag.
		if (!getAndSetInitialized()) {
			// finish activity only once
			NavHelper.popToMainFragment(getActivity());
		}
	}

	/**
	 * Lets callbacks that may run off the main thread, such as tutorial steps and nubsi taps, open
	 * the menu.
	 */
	private void showPieMenuAsync(final boolean animated)
	{
		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run()
			{
				showPieMenu(animated);
			}
		});
	}

	/**
	 * Re-applies the fullscreen state stored in the session. It is the target of the delayed
	 * system-UI message and of the legacy visibility listener.
	 */
	private void enforceSystemUiVisibility()
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		setImmersiveMode(session.isFullscreen());
	}

	/**
	 * Refreshes every item group, then centres the pie on the nubsi. For a nubsi with left margin
	 * 100 and width 60, x is 130. Any surface gesture in progress is finished first so it does not
	 * continue under the menu, and the overlays are then restacked above it.
	 */
	private void showPieMenu(boolean animated)
	{
		PieView pieMenu = this.pieMenu;
		View ctrl = nubsiView;
		if ((pieMenu == null) || (ctrl == null)) {
			return;
		}

		updateFileManagerItem();
		updateMonitorItems();
		updateActionItems();
		updateInputItems();

		ctrl.measure(0, 0);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ctrl.getLayoutParams();
		int halfWidth = ctrl.getMeasuredWidth() / 2;
		int halfHeight = ctrl.getMeasuredHeight() / 2;
		final int x = layoutParams.leftMargin + halfWidth;
		final int y = layoutParams.topMargin + halfHeight;

		View container = pieContainer;
		if (container != null) {
			container.setVisibility(View.VISIBLE);
		}
		TouchMouseHandler touchCtrl = touchController;
		if (touchCtrl != null) {
			touchCtrl.finishGestures();
		}

		pieMenu.show(x, y, animated);
		bringOverlaysToFront();
	}

	/**
	 * Chooses between the insets controller from API R on and the deprecated system UI flags below
	 * it. Both versions post their work to the main thread.
	 */
	private void setImmersiveMode(boolean immersive)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			setImmersiveModeLegacy(immersive);
		} else {
			setImmersiveModeInsets(immersive);
		}
	}

	/**
	 * In immersive mode the decor view stops fitting the system windows, the status and navigation
	 * bars are hidden, and a swipe shows them only for a moment. Leaving immersive mode shows them
	 * again.
	 */
	@TargetApi(Build.VERSION_CODES.R)
	private void setImmersiveModeInsets(final boolean immersive)
	{
		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run()
			{
				Activity activity = (AppCompatActivity) getActivity();
				if (activity == null) {
					return;
				}

				Window window = activity.getWindow();
				if (window == null) {
					return;
				}

				WindowInsetsController insetsController = window.getInsetsController();
				if (insetsController == null) {
					return;
				}

				window.setDecorFitsSystemWindows(!immersive);
				if (immersive) {
					insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
					insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
				} else {
					insetsController.show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
				}
			}
		});
	}

	/**
	 * Before API R the same effect needs window flags together with system UI flags. When leaving
	 * fullscreen, a light status bar is restored from API M on if the theme resource asks for it.
	 */
	@SuppressWarnings("deprecation")
	private void setImmersiveModeLegacy(final boolean immersive)
	{
		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run()
			{
				Activity activity = (AppCompatActivity) getActivity();
				if (activity == null) {
					return;
				}

				Window window = activity.getWindow();
				if (window == null) {
					return;
				}

				View windowDecor = window.getDecorView();
				if (windowDecor == null) {
					return;
				}

				if (immersive) {
					window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
					window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					windowDecor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LOW_PROFILE);
				} else {
					window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
					window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					boolean lightStatusBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& getResources().getBoolean(R.bool.is_windowLightStatusBar);
					windowDecor.setSystemUiVisibility(lightStatusBar
						? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						: View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				}
			}
		});
	}

	/**
	 * The restricted keyboard is the system IME, which types into the root view whose key events
	 * reach onKeyEvent. It also shows the close button.
	 */
	private void showRestrictedKeyboard()
	{
		requestRestrictedKeyboard();
		showKeyboardCloseContainer();
		bringOverlaysToFront();
	}

	/**
	 * Only the latest request is kept, so repeated focus gains within the delay re-apply the UI
	 * state once.
	 */
	private void scheduleSystemUiVisibility(final int delay)
	{
		handler.removeMessages(MessageType.MSG_ENFORCE_SYSTEM_UI_VISIBILITY.getCode());
		handler.sendEmptyMessageDelayed(MessageType.MSG_ENFORCE_SYSTEM_UI_VISIBILITY.getCode(), delay);
	}

	/**
	 * The EditText matching the fullscreen state gets the first showSoftInput call. The retries
	 * then focus rootView and ask for the IME on it.
	 */
	private void requestRestrictedKeyboard()
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		EditText input;
		if (session.isFullscreen()) {
			input = topInput;
		} else {
			input = bottomInput;
		}
		requestSoftInputWithRetry(rootView, input);
	}

	/**
	 * Returns the result of InputMethodManager.showSoftInput, or false when the fragment has no
	 * context.
	 */
	private boolean requestSoftInput(View focus)
	{
		if (getContext() == null) {
			return false;
		}

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.showSoftInput(focus, 0);
	}

	/**
	 * Retries focusing root and showing the IME until a request succeeds or time runs out.
	 * Starting at 500 ms: an attempt, a 100 ms wait (400 left), an attempt, a 200 ms wait (200
	 * left), an attempt, a 200 ms wait (0 left), and a final attempt. That is four tries at most,
	 * over about 500 ms.
	 */
	private void retrySoftInput(final View root, long remainingTime)
	{
		if (rootView == null) {
			return;
		}

		if (focusAndRequestSoftInput(root) || remainingTime <= 0) {
			return;
		}

		long delay = 200;
		if (remainingTime > 400) {
			delay = 100;
		}

		long nextRemainingTime = 0;
		if (remainingTime > delay) {
			nextRemainingTime = remainingTime - delay;
		}

		final long recursiveRemainingTime = nextRemainingTime;
		rootView.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				retrySoftInput(root, recursiveRemainingTime);
			}
		}, delay);
	}

	/**
	 * Keyboards are closed and the current view reset before leaving the full window. The remote
	 * monitor's aspect ratio is tried first and 16:10 second. When the two are equal, a rejection
	 * is logged and there is no second attempt.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private void enterPipMode()
	{
		hideKeyboards();

		if (session != null) {
			session.setCurrentView(AccessLevel.UNUSED);
		}

		Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		Rational rational = getMonitorAspectRatio();
		Rational fallbackRational = getFallbackAspectRatio();

		// if the aspect ratio of the remote monitor is rejected, the fallback ratio is tried
		try {
			activity.enterPictureInPictureMode(buildPipParams(rational, true));
			return;
		} catch (Exception e) {
			if (rational.equals(fallbackRational)) {
				logger.error("Failed to enter PiP mode: " + e.getMessage());
				return;
			}
		}

		try {
			activity.enterPictureInPictureMode(buildPipParams(fallbackRational, true));
		} catch (Exception e) {
			logger.error("Failed to enter PiP mode: " + e.getMessage());
		}
	}

	/**
	 * Makes one immediate request on focus, then starts the 500 ms retry loop on root. A null root
	 * skips both steps.
	 */
	private void requestSoftInputWithRetry(View root, View focus)
	{
		if (root == null) {
			return;
		}

		if (focus != null) {
			requestSoftInput(focus);
		}

		long remainingTime = 500;
		retrySoftInput(root, remainingTime);
	}

	private boolean focusAndRequestSoftInput(View root)
	{
		root.requestFocus();

		return requestSoftInput(root);
	}

	/**
	 * bringToFront puts a view on top of its siblings, so the order matters: the view handled last
	 * ends up topmost. The keyboard close button stays above everything else, and the cursor is
	 * lowest among the overlays. The special keyboards are restacked only while visible.
	 */
	private void bringOverlaysToFront()
	{
		View cursor = localCursor;
		View playbackControls = playbackContainer;
		View pieView = pieContainer;
		View nubsi = nubsiView;
		View specialControls = specialExtendedView;
		View specialControlsShrunk = specialShrunkView;
		View unrestrictedControls = unrestrictedBottomView;
		View keyboardCloseButton = this.keyboardCloseContainer;

		if (cursor != null) {
			cursor.bringToFront();
		}

		if (playbackControls != null) {
			playbackControls.bringToFront();
		}

		if (pieView != null) {
			pieView.bringToFront();
		}

		if (nubsi != null) {
			nubsi.bringToFront();
		}

		if (specialControls != null && specialControls.getVisibility() == View.VISIBLE) {
			specialControls.bringToFront();
		}

		if (specialControlsShrunk != null && specialControlsShrunk.getVisibility() == View.VISIBLE) {
			specialControlsShrunk.bringToFront();
		}

		if (unrestrictedControls != null) {
			unrestrictedControls.bringToFront();
		}

		if (keyboardCloseButton != null) {
			keyboardCloseButton.bringToFront();
		}
	}

	private void bringOverlaysToFrontAsync()
	{
		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run()
			{
				bringOverlaysToFront();
			}
		});
	}

	/**
	 * The remote OS type and input flags are queried on first use and cached in the session;
	 * os_unknown and 0 mean "not asked yet". A 0 result is asked for again the next time. The
	 * key's background switches when the remote OS is os_macos.
	 */
	private void showSpecialKeyboard()
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		if (session.getOsType() == OperatingSystem.os_unknown) {
			session.setOsType(JniAdExt.queryRemoteOs());
		}

		Activity activity = requireActivity();

		// the Windows key shows the Command symbol for macOS
		View windowsView = activity.findViewById(R.id.kbs_extended_button_win);
		if (windowsView != null) {
			if (session.getOsType() == OperatingSystem.os_macos) {
				windowsView.setBackground(AndroidUtils.getDrawable(getContext(), R.drawable.toggle_button_cmd));
			} else {
				windowsView.setBackground(AndroidUtils.getDrawable(getContext(), R.drawable.toggle_button_win));
			}
		}

		if (session.getRemoteInputFlags() == 0) {
			session.setRemoteInputFlags(JniAdExt.queryRemoteInputFlags());
		}
		// When this flag is set, the eight extra keys and the resize button are shown, and the
		// shrunk view may be used. Without it, the extended view is always used.
		boolean extended = AndroidUtils.hasLongFlag(session.getRemoteInputFlags(), 2097152L);
		int visibilityAndroidTv = View.GONE;
		if (extended) {
			visibilityAndroidTv = View.VISIBLE;
		}

		ViewHelper.setViewVisibility(activity.findViewById(R.id.kbs_extended_button_menu), visibilityAndroidTv);
		ViewHelper.setViewVisibility(activity.findViewById(R.id.kbs_extended_button_apps), visibilityAndroidTv);
		ViewHelper.setViewVisibility(activity.findViewById(R.id.kbs_extended_button_home), visibilityAndroidTv);
		ViewHelper.setViewVisibility(activity.findViewById(R.id.kbs_extended_button_back), visibilityAndroidTv);
		ViewHelper.setViewVisibility(activity.findViewById(R.id.kbs_extended_button_volume_minus), visibilityAndroidTv);
		ViewHelper.setViewVisibility(activity.findViewById(R.id.kbs_extended_button_volume_plus), visibilityAndroidTv);
		ViewHelper.setViewVisibility(activity.findViewById(R.id.kbs_extended_button_power), visibilityAndroidTv);
		ViewHelper.setViewVisibility(activity.findViewById(R.id.kbs_extended_button_ok), visibilityAndroidTv);

		View keyboardViews = null;
		if (extended && session.isSpecialKeyboardShrunk()) {
			keyboardViews = specialShrunkView;
		} else {
			keyboardViews = specialExtendedView;
		}
		if (keyboardViews != null) {
			keyboardViews.setVisibility(View.VISIBLE);
			ViewHelper.setViewVisibility(resizeButton, visibilityAndroidTv);
			showKeyboardCloseContainer();
			updateResizeButtonIcon();
		}
		bringOverlaysToFront();
	}

	/**
	 * Limits nubsi dragging to the surface minus the nubsi's own size. For example, a 1080×1920
	 * surface and a 60×60 nubsi give a range of 1020×1860. Nothing is set while the surface has no
	 * size. The tutorial restarts because its targets depend on these positions.
	 */
	private void updateNubsiBounds()
	{
		View nubsi = nubsiView;
		View videoView = surfaceView;
		RemoteViewport viewport = nubsiTouchHandler;

		if ((nubsi != null) && (videoView != null) && (viewport != null)) {
			// nubsi might not be measured yet
			nubsi.measure(0, 0);

			int vw = videoView.getWidth();
			int vh = videoView.getHeight();

			if ((vw > 0) && (vh > 0)) {
				viewport.setRemoteSize(vw - nubsi.getMeasuredWidth(),
						   vh - nubsi.getMeasuredHeight());

				restartTutorial();
			}
		}

		// The virtual keyboard receives the surface width even when it is still 0.
		if (videoView != null) {
			gestureDetector.setWidth(videoView.getWidth());
		}
	}

	/**
	 * Runs only while the nubsi is visible and either autostart is enabled or a tutorial is
	 * forced. The full tutorial runs until it has been shown once. After that, the news tutorial
	 * runs while the stored news release differs from the code used here.
	 */
	private void startTutorialIfNeeded()
	{
		if ((nubsiView == null) || (nubsiView.getVisibility() != View.VISIBLE)) {
			return;
		}

		boolean runTutorial = JniAdExt.getIntSetting(SettingKey.KEY_UI_ENABLE_TUTORIAL_AUTOSTART) == EnabledFlag.enabled.getValue()
			|| MainApplication.getInstance().isTutorialForced();

		if (!runTutorial) {
			return;
		}

		if (!MainApplication.getInstance().isTutorialShown()) {
			playbackTutorial.start(getActivity());
		} else {
			int releaseCode = 70200;
			if (MainApplication.getInstance().getLastNewsRelease() != releaseCode) {
				// show tutorial for new features
				newsTutorial.start(getActivity());
			}
		}
	}

	/**
	 * Uses the stored resolution of the selected tab. For example, 2560×1440 gives 16:9. A missing
	 * resolution or a zero side keeps the Rational.ZERO constant; the identity check recognises it
	 * and falls back to 16:10.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private Rational getMonitorAspectRatio()
	{
		Rational rational = Rational.ZERO;

		SessionState session = this.session;
		if (session != null) {
			IntPair resolution = session.getRegion(session.getSelectedTab());
			if (resolution != null) {
				if (resolution.first > 0 && resolution.second > 0) {
					rational = new Rational(resolution.first, resolution.second);
				}
			}
		}

		if (Rational.ZERO == rational) {
			logger.warn("no monitor info available: fallback aspect is 16:10");
			rational = getFallbackAspectRatio();
		}

		return rational;
	}

	/**
	 * Picks the container, field, trash button and microphone button that match the fullscreen
	 * state. Button visibility is set from the text already typed, and only then is the bar shown
	 * and focused.
	 */
	private void showUnrestrictedKeyboard()
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		View inputContainer;
		if (session.isFullscreen()) {
			inputContainer = unrestrictedTopView;
		} else {
			inputContainer = unrestrictedBottomView;
		}

		EditText input;
		if (session.isFullscreen()) {
			input = topInput;
		} else {
			input = bottomInput;
		}

		FloatingActionButton trash;
		if (session.isFullscreen()) {
			trash = topTrashButton;
		} else {
			trash = bottomTrashButton;
		}

		FloatingActionButton mic;
		if (session.isFullscreen()) {
			mic = topMicButton;
		} else {
			mic = bottomMicButton;
		}

		if (inputContainer != null && input != null) {
			String text = input.getText().toString();

			updateInputButtons(text, trash, mic);

			inputContainer.setVisibility(View.VISIBLE);

			focusUnrestrictedInput();

			showKeyboardCloseContainer();
		}
		bringOverlaysToFront();
	}

	/**
	 * Here the EditText is the view that gets focus in the retries, and rootView receives only the
	 * first showSoftInput call.
	 */
	private void focusUnrestrictedInput()
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		EditText input;
		if (session.isFullscreen()) {
			input = topInput;
		} else {
			input = bottomInput;
		}
		requestSoftInputWithRetry(input, rootView);
	}

	/**
	 * Points a tutorial target at the middle of a pie slice. The radius is halfway through the
	 * ring and the angle is the middle of the sweep, passed to Math.sin and Math.cos in radians.
	 * With inner radius 100, outer 200 and a middle angle of 0, the point is 150 px straight above
	 * the pie centre. Returns null when the item or pie is missing, and the tutorial then skips
	 * that step.
	 */
	private Rect getPieItemTargetRect(PieItem item)
	{
		if (item == null) {
			return null;
		}

		PieView pieView = pieMenu;
		if (pieView == null) {
			return null;
		}

		Point pieCenter = pieView.getPosition();
		int[] pieViewLocationInWindow = new int[2];
		pieView.getLocationInWindow(pieViewLocationInWindow);
		pieCenter.x += pieViewLocationInWindow[0];
		pieCenter.y += pieViewLocationInWindow[1];

		int radiusStart = item.getInnerRadius();
		int radiusEnd = item.getOuterRadius();
		float angleStart = item.getStartAngle();
		float angleSweep = item.getSweep();

		int radius = radiusStart + ((radiusEnd - radiusStart) / 2);

		// The pie centre was moved into window coordinates above, so the zero-size Rect is in the
		// same space TapTarget.forBounds receives.
		int x = pieCenter.x - (int) (radius * Math.sin(angleStart + (angleSweep / 2)));
		int y = pieCenter.y - (int) (radius * Math.cos(angleStart + (angleSweep / 2)));

		return new Rect(x, y, x, y);
	}

	private void showOverlays()
	{
		setNubsiVisibility(View.VISIBLE);

		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run()
			{
				TimedAnimator timedAnimator = overlayController;
				if (timedAnimator != null) {
					timedAnimator.start();
				}
			}
		});
	}

	/**
	 * Auto-enter is set only from API S, where the builder supports it. On API O to R only the
	 * aspect ratio is set.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private PictureInPictureParams buildPipParams(Rational rational, boolean autoEnter)
	{
		PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
		builder.setAspectRatio(rational);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			builder.setAutoEnterEnabled(autoEnter);
		}
		return builder.build();
	}

	@TargetApi(Build.VERSION_CODES.O)
	private Rational getFallbackAspectRatio()
	{
		return new Rational(16, 10);
	}

	/**
	 * launch throws when no app handles the speech intent. The catch turns that into a toast
	 * instead of a crash.
	 */
	private void startSpeechInput()
	{
		Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

		try {
			speechLauncherResult.launch(speechIntent);
		} catch (Throwable e) {
			toastHelper.showToast(getContext(), JniAdExt.getLocalizedString("ad.msg.microphone_failed.android"));
		}
	}

	/**
	 * Hides the views but does not touch the session's current view. Callers that close a keyboard
	 * for good also set AccessLevel.UNUSED.
	 */
	private void hideKeyboards()
	{
		hideSoftInput();
		hideKeyboardCloseContainer();
		hideResizeButton();

		ViewHelper.setViewVisibility(unrestrictedTopView, View.GONE);
		ViewHelper.setViewVisibility(unrestrictedBottomView, View.GONE);
		ViewHelper.setViewVisibility(specialExtendedView, View.GONE);
		ViewHelper.setViewVisibility(specialShrunkView, View.GONE);

		bringOverlaysToFront();
	}

	/**
	 * Choosing the keyboard already shown closes it; choosing another switches to it. For example,
	 * with RESTRICTED showing, toggleKeyboard(RESTRICTED) sets UNUSED and toggleKeyboard(SPECIAL)
	 * sets SPECIAL. UNUSED as the argument is ignored.
	 */
	private void toggleKeyboard(AccessLevel newLevel)
	{
		if (newLevel == AccessLevel.UNUSED) {
			return;
		}

		SessionState session = this.session;
		if (session == null) {
			hideKeyboards();
			return;
		}

		session.setCurrentView(session.getCurrentView() == newLevel ? AccessLevel.UNUSED : newLevel);

		updateKeyboard();
	}

	private void hideSoftInput()
	{
		Context context = getContext();
		if (context == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
	}

	/**
	 * After flipping the flag, updateKeyboard reopens the current keyboard in its new position.
	 * Typed text is then appended to the other field, so unsent input survives the switch.
	 */
	private void toggleFullscreen()
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		session.setFullscreen(!session.isFullscreen());

		setImmersiveMode(session.isFullscreen());

		updateKeyboard();

		// Move the user's input to the other input field
		if (session.isFullscreen()) {
			String oldInput = bottomInput.getText().toString();
			bottomInput.getText().clear();
			topInput.append(oldInput);
		} else {
			String oldInput = topInput.getText().toString();
			topInput.getText().clear();
			bottomInput.append(oldInput);
		}
	}

	private void hideResizeButton()
	{
		ViewHelper.setViewVisibility(resizeButton, View.GONE);
	}

	private void togglePieMenu(final boolean animated)
	{
		PieView pieMenu = this.pieMenu;
		if (pieMenu == null) {
			return;
		}

		if (pieMenu.isActive()) {
			hidePieMenu();
		} else {
			showPieMenu(animated);
		}
	}

	/**
	 * The close button is made INVISIBLE, not GONE, so it keeps its place in the layout.
	 */
	private void hideKeyboardCloseContainer()
	{
		ViewHelper.setViewVisibility(keyboardCloseContainer, View.INVISIBLE);
	}

	/**
	 * Decides from the visibility recorded in the session rather than from the view.
	 */
	private void togglePlaybackControls()
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		if (session.getPlaybackControlsVisibility() == View.VISIBLE) {
			applyPlaybackControlsVisibility(View.INVISIBLE);
		} else {
			applyPlaybackControlsVisibility(View.VISIBLE);
		}
	}

	private void hidePieMenuAsync()
	{
		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run()
			{
				hidePieMenu();
			}
		});
	}

	/**
	 * Runs each time the pie opens, because availability depends on the live session. The VPN's
	 * selected state is read only when the VPN is available. The record item's icon and tooltip
	 * flip between start and stop.
	 */
	private void updateActionItems()
	{
		boolean vpnAvailable = JniAdExt.isVpnAvailable();
		vpnItem.setAvailable(vpnAvailable);
		if (vpnAvailable) {
			boolean vpnConnected = JniAdExt.getVpnState().stateCode == ConnectionState.state_connected.getValue();
			vpnItem.setSelected(vpnConnected);
		}
		remoteRestartItem.setAvailable(JniAdExt.isRemoteRestartAvailable());
		tcpTunnelItem.setAvailable(JniAdExt.isTcpTunnelAvailable());
		sasItem.setAvailable(JniAdExt.isSasAvailable());
		privacyItem.setAvailable(JniAdExt.isPrivacyAvailable());
		privacyItem.setSelected(JniAdExt.isPrivacyEnabled());

		boolean isRecording = JniAdExt.isRecording();
		recordItem.setAvailable(JniAdExt.isRecordingAllowed() && JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_SESSION_RECORDING));
		recordItem.setSelected(isRecording);
		recordItem.initIconView(getContext(), isRecording ? R.drawable.ic_pie_record_session_pause : R.drawable.ic_pie_record_session);
		recordItem.setTooltip(isRecording ? JniAdExt.getLocalizedString("ad.main_bar.stop_recording") : JniAdExt.getLocalizedString("ad.main_bar.start_recording"));

		elevateItem.setAvailable(JniAdExt.canRequestElevation() || JniAdExt.canElevateWithCredentials());
		acceptFilesItem.setAvailable(JniAdExt.isFileAcceptAvailable());
		uploadItem.setAvailable(JniAdExt.isFileUploadAvailable());
		systemInfoItem.setAvailable(JniAdExt.isSystemInfoAvailable());
	}

	/**
	 * Hides the container as well as the pie. Restacking keeps the nubsi and keyboards above the
	 * surface again.
	 */
	private void hidePieMenu()
	{
		View container = pieContainer;
		if (container != null) {
			container.setVisibility(View.INVISIBLE);
		}

		PieView pieMenu = this.pieMenu;
		if (pieMenu != null) {
			pieMenu.hide();
		}

		bringOverlaysToFront();
	}

	private void updateFileManagerItem()
	{
		fileManagerItem.setAvailable(JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_FILE_MANAGER));
	}

	/**
	 * Also hides the pie menu, which the tutorial steps may have opened.
	 */
	private void cancelTutorials()
	{
		playbackTutorial.dismiss();
		newsTutorial.dismiss();
		hidePieMenuAsync();
	}

	/**
	 * Clears all three selections, then marks the one matching the touch handler's mode, so
	 * exactly one is marked when the mode is one of these three.
	 */
	private void updateInputItems()
	{
		touchpadItem.setSelected(false);
		mouseItem.setSelected(false);
		directTouchItem.setSelected(false);
		final TouchMode touchMode = touchController.getTouchMode();
		switch (touchMode)
		{
			case touch_mode_mouse:
				mouseItem.setSelected(true);
				break;
			case touch_mode_touchpad:
				touchpadItem.setSelected(true);
				break;
			case touch_mode_direct:
				directTouchItem.setSelected(true);
				break;
			default:
				break;
		}
		directTouchItem.setAvailable(JniAdExt.isDirectTouchAvailable());
	}

	/**
	 * 100 counts as finished: a finished notification and toast appear. Any other value updates a
	 * progress notification whose maximum is 100.
	 */
	private void updateTransferProgress(final int progress)
	{
		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run()
			{
				NotificationHelper notifier = transferNotifier;

				if (progress == 100) {
					if (notifier != null) {
						notifier.showDownloadFinishedNotification();
					}
					AndroidUtils.showToast(getContext(), JniAdExt.getLocalizedString("ad.status.file_transfer.msg.finished"));
				} else {
					if (notifier != null) {
						notifier.showDownloadProgressNotification(100, progress);
					}
				}
			}
		});
	}

	private void updateResizeButtonIcon()
	{
		SessionState session = this.session;
		FloatingActionButton resizeBtn = resizeButton;
		if ((session == null) || (resizeBtn == null)) {
			return;
		}

		if (session.isSpecialKeyboardShrunk()) {
			resizeBtn.setImageResource(R.drawable.ic_key_extend);
		} else {
			resizeBtn.setImageResource(R.drawable.ic_key_shrink);
		}
	}

	/**
	 * Prepares file access, then accepts the pending transfer. It is reached from the pie item or
	 * after a permission grant.
	 */
	private void acceptFiles()
	{
		MainApplication.prepareFileAccess(getContext());
		JniAdExt.acceptFileTransfer();
	}

	/**
	 * Clipboard monitoring is switched off before the chooser opens. onWindowFocusChanged switches
	 * it back on when the window regains focus.
	 */
	private void selectFilesForUpload()
	{
		MainApplication.prepareFileAccess(getContext());

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		try {
			session.setClipboardMonitoring(false);

			filePickerLauncherResult.launch(Intent.createChooser(intent, JniAdExt.getLocalizedString("ad.status.select_files.chooser.upload.msg")));
		} catch (Throwable e2) {
			toastHelper.showToast(getContext(), JniAdExt.getLocalizedString("ad.status.select_files.no_filemanager.msg.android"));
		}
	}

	/**
	 * Runs only in touchpad mode. The cursor image is placed at the start point minus offset times
	 * scale. For example, startX 500, offsetX 10 and scale 2 give a left margin of 480. The cursor
	 * is shown when both start coordinates are non-negative and is never hidden here.
	 */
	private void updateLocalCursorPosition()
	{
		TouchMouseHandler touchHandler = touchController;
		if (touchHandler == null) {
			return;
		}
		View cursor = localCursor;
		if (cursor == null) {
			return;
		}
		if (touchHandler.getTouchMode() != TouchMode.touch_mode_touchpad) {
			return;
		}

		ImageViewState imageViewState = JniAdExt.getCursorState();
		float x = imageViewState.startX;
		float offsetX = imageViewState.offsetX;
		float y = imageViewState.startY;
		float offsetY = imageViewState.offsetY;
		float scale = imageViewState.scale;
		setViewPosition(cursor, (int)(x - (offsetX * scale)), (int)(y - (offsetY * scale)));
		if (imageViewState.startX >= 0 && imageViewState.startY >= 0) {
			cursor.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Playback speed is stepped through the session's zoom index and factor; zoomOut moves one
	 * step and the resulting factor is sent as the speed.
	 */
	private void decreasePlaybackSpeed()
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		session.zoomOut();

		applyPlaybackSpeed(session.getZoomFactor());
	}

	/**
	 * Rebuilds the monitor submenu each time the pie opens: fullscreen first, then one text item
	 * per monitor labelled from 1. For example, with two monitors and active monitor 1, the items
	 * "1" and "2" appear and "2" is selected. Choosing an item selects that 0-based monitor and
	 * stops following the remote cursor.
	 */
	private void updateMonitorItems()
	{
		monitorsItem.clearChildren();
		if (session != null) {
			fullscreenItem.setSelected(session.isFullscreen());
		}
		monitorsItem.addChild(fullscreenItem);

		int monitorCount = JniAdExt.getMonitorCount();
		int activeMonitor = JniAdExt.getActiveMonitor();
		for (int i = 0; i < monitorCount; ++i) {
			final int finalMonIndex = i;
			String name = ""+(i+1);
			PieItem monitorItem = PieItemFactory.createTextItem(getContext(), "monitor-" + name, name,
					String.format(JniAdExt.getLocalizedString("ad.menu.pie.tooltip.monitor_n"), name),
					new PieItemListener() {
						@Override
						public void onSelected()
						{
							hidePieMenuAsync();
							JniAdExt.selectMonitor(finalMonIndex);
							JniAdExt.setSessionBool(SessionSetting.FOLLOW_REMOTE_CURSOR, false);
						}
					});
			monitorItem.setSelected((i == activeMonitor));
			monitorsItem.addChild(monitorItem);
		}
	}

	private void increasePlaybackSpeed()
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		session.zoomIn();

		applyPlaybackSpeed(session.getZoomFactor());
	}

	/**
	 * Selects entry 1 of SessionState.ZOOM_LABELS and applies its factor.
	 */
	private void resetPlaybackSpeed()
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		session.setZoomIndex(1);

		applyPlaybackSpeed(session.getZoomFactor());
	}

	/**
	 * Most input callbacks call this with VISIBLE, so activity restarts the 8000 ms auto-hide
	 * countdown when that setting is on. A pending hide is removed each time. While the nubsi is
	 * disabled for the session it is kept invisible whatever is requested.
	 */
	private void setNubsiVisibility(final int requestedVisibility)
	{
		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run()
			{
				SessionState session = ConnectionFragment.this.session;
				if (session == null) {
					return;
				}

				View ctrl = nubsiView;
				if (ctrl != null) {
					handler.removeMessages(MessageType.MSG_HIDE_NUBSI.getCode());

					if (session.isNubsiEnabled()) {
						ctrl.setVisibility(requestedVisibility);
						if (JniAdExt.getBoolSetting(SettingKey.KEY_AUTO_HIDE_NUBSI) && (requestedVisibility == View.VISIBLE)) {
							handler.sendEmptyMessageDelayed(MessageType.MSG_HIDE_NUBSI.getCode(), 8000);
						}
					} else {
						ctrl.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Same two-step ratio attempt as enterPipMode, but only updates the parameters the system uses
	 * for later picture-in-picture entry.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private void updatePipParams(boolean autoEnter)
	{
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		Rational rational = getMonitorAspectRatio();
		Rational fallbackRational = getFallbackAspectRatio();

		// if the aspect ratio of the remote monitor is rejected, the fallback ratio is tried
		try {
			activity.setPictureInPictureParams(buildPipParams(rational, autoEnter));
			return;
		} catch (Exception e) {
			if (rational.equals(fallbackRational)) {
				logger.error("Failed to set PiP params: " + e.getMessage());
				return;
			}
		}

		try {
			activity.setPictureInPictureParams(buildPipParams(fallbackRational, autoEnter));
		} catch (Exception e) {
			logger.error("Failed to set PiP params: " + e.getMessage());
		}
	}

	/**
	 * The session flag and the native player are both set before the button icon is refreshed.
	 * Showing the controls afterwards leaves them up, because scheduling with a paused session
	 * does not auto-hide.
	 */
	private void pausePlayback()
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		session.setPaused(true);
		JniAdExt.setPlaybackPaused(true);

		updatePauseButton();

		applyPlaybackControlsVisibility(View.VISIBLE);
	}

	private void updatePauseButton()
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		ImageView playButton = pauseButton;
		if (playButton == null) {
			return;
		}

		if (session.isPaused()) {
			playButton.setImageResource(R.drawable.ic_playback_play);
		} else {
			playButton.setImageResource(R.drawable.ic_playback_pause);
		}
	}

	/**
	 * At the end of the recording, resuming rewinds to the start instead of unpausing. In that
	 * branch setPlaybackPaused is not called.
	 */
	private void resumePlayback()
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		if (session.getPlaybackPosition() == session.getPlaybackDuration()) {
			session.setPaused(false);
			JniAdExt.rewindPlayback();
		} else {
			session.setPaused(false);
			JniAdExt.setPlaybackPaused(false);
		}

		updatePauseButton();

		applyPlaybackControlsVisibility(View.VISIBLE);
	}

	private void updateSpeedSelection()
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		speedSpinner.setSelection(session.getZoomIndex());
	}

	private void restartPlayback()
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		session.setPaused(false);
		JniAdExt.rewindPlayback();

		updatePauseButton();

		applyPlaybackControlsVisibility(View.VISIBLE);
	}

	/**
	 * Bar widths are fractions of the full bar. With a 1000 px bar, position 30 s and duration 120
	 * s, the indicator is 250 px. While seeking to 60 s, the seek view is 500 − 250 = 250 px. A
	 * zero duration skips the bars, but the time text is still updated.
	 */
	private void updatePlaybackProgress()
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		View total = progressTotalView;
		View indicator = progressView;
		View seekTarget = seekTargetView;
		long playbackDuration = session.getPlaybackDuration();

		if ((total != null) && (indicator != null) && (seekTarget != null) && (playbackDuration > 0)) {
			ViewGroup.LayoutParams params = indicator.getLayoutParams();
			params.width = (int) (total.getWidth() * ((float) session.getPlaybackPosition() / playbackDuration));
			indicator.setLayoutParams(params);

			if (session.isSeeking()) {
				ViewGroup.LayoutParams seekParams = seekTarget.getLayoutParams();
				seekParams.width = (int) (total.getWidth() * ((float) session.getSeekTarget() / playbackDuration) - params.width);
				seekTarget.setLayoutParams(seekParams);
				seekTarget.setVisibility(View.VISIBLE);
			} else {
				seekTarget.setVisibility(View.INVISIBLE);
			}
		}

		TextView indicatorText = progressTimeText;
		if (indicatorText != null) {
			indicatorText.setText(AndroidUtils.formatDuration(session.getPlaybackPosition()));
		}
	}

	private void togglePlayback()
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		if (session.isPaused()) {
			resumePlayback();
		} else {
			pausePlayback();
		}
	}

	private void updatePlaybackDuration()
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		TextView totalText = totalTimeText;
		if (totalText != null) {
			totalText.setText(AndroidUtils.formatDuration(session.getPlaybackDuration()));
		}
	}

	/**
	 * Positions are in milliseconds, hence seconds × 1000. A seek in progress starts from its
	 * target, so repeated key presses add up. For example, from 50 s with +10 s on a 120 s
	 * recording, the ratio is 0.5. The ratio is clamped to 0..1 before seeking.
	 */
	private void seekRelative(final int seconds)
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		long startPosition = 0;
		if (session.isSeeking()) {
			startPosition = session.getSeekTarget();
		} else {
			startPosition = session.getPlaybackPosition();
		}

		double ratio = (double) (startPosition + (long) seconds * 1000) / (double) session.getPlaybackDuration();

		if (ratio < 0) {
			ratio = 0;
		}
		if (ratio > 1) {
			ratio = 1;
		}

		JniAdExt.seekPlayback(ratio);

		applyPlaybackControlsVisibility(View.VISIBLE);
	}

	/**
	 * An empty field hides the trash button and shows the microphone if speech input is available.
	 * Any text shows the trash button and hides the microphone.
	 */
	private void updateInputButtons(final CharSequence newInputText, final View trash, final View mic)
	{
		int trashVisibility = View.VISIBLE;
		int micVisibility = View.GONE;
		if (newInputText.length() == 0) {
			trashVisibility = View.GONE;
			if (MainApplication.getInstance().isSpeechInputAvailable()) {
				micVisibility = View.VISIBLE;
			}
		}

		ViewHelper.setViewVisibility(trash, trashVisibility);

		ViewHelper.setViewVisibility(mic, micVisibility);
	}

	private void unregisterSystemUiListener(final View decorView)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			unregisterSystemUiVisibilityListener(decorView);
		} else {
			unregisterWindowInsetsListener(decorView);
		}
	}

	/**
	 * Only in test mode, the video rectangle is written into the surface's content description as
	 * text, for example "vr=[0,0,1080,1920]".
	 */
	@Override
	public void onVideoRectChanged(final int left, final int top, final int right, final int bottom)
	{
		if (!PlatformSupport.isTestMode()) {
			return;
		}

		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run()
			{
				View view = surfaceView;
				if (view == null) {
					return;
				}

				StringBuilder builder = new StringBuilder();

				builder.append("vr=[");

				builder.append(left).append(",");
				builder.append(top).append(",");
				builder.append(right).append(",");
				builder.append(bottom);

				builder.append("]");

				view.setContentDescription(builder.toString());
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		session = MainApplication.getInstance().getSessionState();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		session = null;
	}

	/**
	 * Setting the initialized flag first stops finishSession from navigating for this view from
	 * now on. Listeners and callbacks are then detached, pie items released, JniAdExt listeners
	 * cleared and the handler thread stopped. The cursor, input-focus and video-rect listeners
	 * were already cleared in onStop.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		getAndSetInitialized();

		cancelTutorials();

		MainApplication.getInstance().removeListener(this);

		if (overlayController != null) {
			overlayController.stop();
			overlayController = null;
		}

		if (decorView != null) {
			unregisterSystemUiListener(decorView);
			decorView = null;
		}

		if (rootView != null) {
			rootView.setKeyEventListener(null);
			rootView = null;
		}

		if (unrestrictedTopView != null) {
			unrestrictedTopView.setVisibility(View.GONE);
			unrestrictedTopView = null;
		}

		if (unrestrictedBottomView != null) {
			unrestrictedBottomView.setVisibility(View.GONE);
			unrestrictedBottomView = null;
		}

		if (specialExtendedView != null) {
			specialExtendedView.setVisibility(View.GONE);
			specialExtendedView = null;
		}

		if (specialShrunkView != null) {
			specialShrunkView.setVisibility(View.GONE);
			specialShrunkView = null;
		}

		if (keyboardCloseContainer != null) {
			keyboardCloseContainer.setVisibility(View.GONE);
			keyboardCloseContainer = null;
		}

		// The layout listener is removed before progressTotalView is set to null below, while the
		// view is still reachable.
		progressTotalView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		bottomContainer.setOnGenericMotionListener(null);
		bottomContainer.setOnTouchListener(null);
		closeView.setOnClickListener(null);
		restartView.setOnClickListener(null);
		pauseButton.setOnClickListener(null);
		speedView.setOnClickListener(null);
		topSendButton.setOnClickListener(null);
		bottomSendButton.setOnClickListener(null);
		resizeButton.setOnClickListener(null);
		keyboardSwitchButton.setOnClickListener(null);
		keyboardCloseButton.setOnClickListener(null);
		topMicButton.setOnClickListener(null);
		bottomMicButton.setOnClickListener(null);
		topTrashButton.setOnClickListener(null);
		bottomTrashButton.setOnClickListener(null);

		playbackContainer = null;
		bottomContainer = null;
		progressTotalView = null;
		progressView = null;
		seekTargetView = null;
		totalTimeText = null;
		progressTimeText = null;
		closeView = null;
		restartView = null;
		pauseButton = null;
		speedView = null;
		speedSpinner = null;
		topInput.removeTextChangedListener(topTextWatcher);
		topInput = null;
		bottomInput.removeTextChangedListener(bottomTextWatcher);
		bottomInput = null;
		topSendButton = null;
		bottomSendButton = null;
		resizeButton = null;
		keyboardSwitchButton = null;
		keyboardCloseButton = null;
		topMicButton = null;
		bottomMicButton = null;
		topTrashButton = null;
		bottomTrashButton = null;

		// pie menu

		pieContainer = null;

		if (pieMenu != null) {
			pieMenu.release();
			pieMenu = null;
		}
		if (fullscreenItem != null) {
			fullscreenItem.release();
			fullscreenItem = null;
		}

		// CTRL MENU
		if (vpnItem != null) {
			vpnItem.release();
			vpnItem = null;
		}
		if (remoteRestartItem != null) {
			remoteRestartItem.release();
			remoteRestartItem = null;
		}
		if (tcpTunnelItem != null) {
			tcpTunnelItem.release();
			tcpTunnelItem = null;
		}
		if (sasItem != null) {
			sasItem.release();
			sasItem = null;
		}
		if (privacyItem != null) {
			privacyItem.release();
			privacyItem = null;
		}
		if (recordItem != null) {
			recordItem.release();
			recordItem = null;
		}
		if (systemInfoItem != null) {
			systemInfoItem.release();
			systemInfoItem = null;
		}
		if (elevateItem != null) {
			elevateItem.release();
			elevateItem = null;
		}
		if (screenshotItem != null) {
			screenshotItem.release();
			screenshotItem = null;
		}
		if (acceptFilesItem != null) {
			acceptFilesItem.release();
			acceptFilesItem = null;
		}
		if (uploadItem != null) {
			uploadItem.release();
			uploadItem = null;
		}
		if (actionsItem != null) {
			actionsItem.release();
			actionsItem = null;
		}
		if (fileManagerItem != null) {
			fileManagerItem.release();
			fileManagerItem = null;
		}
		if (monitorsItem != null) {
			monitorsItem.release();
			monitorsItem = null;
		}
		if (settingsItem != null) {
			settingsItem.release();
			settingsItem = null;
		}
		if (inputItem != null) {
			inputItem.release();
			inputItem = null;
		}
		if (keyboardItem != null) {
			keyboardItem.release();
			keyboardItem = null;
		}
		if (unrestrictedKeyboardItem != null) {
			unrestrictedKeyboardItem.release();
			unrestrictedKeyboardItem = null;
		}
		if (specialKeyboardItem != null) {
			specialKeyboardItem.release();
			specialKeyboardItem = null;
		}
		if (mouseItem != null) {
			mouseItem.release();
			mouseItem = null;
		}
		if (touchpadItem != null) {
			touchpadItem.release();
			touchpadItem = null;
		}
		if (directTouchItem != null) {
			directTouchItem.release();
			directTouchItem = null;
		}
		if (closeItem != null) {
			closeItem.release();
			closeItem = null;
		}

		// touch
		localCursor = null;
		nubsiTouchHandler = null;
		if (nubsiView != null) {
			nubsiView.setOnTouchListener(null);
			nubsiView = null;
		}

		// surface
		if (surfaceView != null) {
			SurfaceHolder mSurfaceHolder = surfaceView.getHolder();
			mSurfaceHolder.removeCallback(this);
			surfaceView.setOnGenericMotionListener(null);
			surfaceView.setOnTouchListener(null);
			surfaceView = null;
		}
		// These clear the JniAdExt listeners that onViewCreated registered.
		JniAdExt.setTransferListener(null);
		JniAdExt.setTouchModeListener(null);
		JniAdExt.setClipboardListener(null);
		JniAdExt.removeConnectionListener(this);
		JniAdExt.setMonitorListener(null);
		JniAdExt.setPlaybackListener(null);

		MainView mainView = getMainView();
		if (mainView != null) {
			mainView.setConnectionFragment(null);
		}

		if (dispatcher != null) {
			dispatcher.release();
			dispatcher = null;
		}
		if (motionListener != null) {
			motionListener.clearListener();
			motionListener = null;
		}
		if (gestureDispatcher != null) {
			gestureDispatcher.release();
			gestureDispatcher = null;
		}
		if (sessionInput != null) {
			sessionInput.release();
			sessionInput = null;
		}
		if (touchController != null) {
			touchController.detach();
			touchController = null;
		}

		// VK
		if (gestureDetector != null) {
			gestureDetector.release();
			gestureDetector = null;
		}

		if (connectionActions != null) {
			connectionActions.releaseFragmentManager();
			connectionActions = null;
		}

		if (transferNotifier != null) {
			transferNotifier.release();
			transferNotifier = null;
		}

		// Quitting the looper drops any pending delayed hide or system-UI messages.
		if (handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}

		handler = null;

		session.visibleLive.removeObservers(this);
	}

	/**
	 * Playback bar widths depend on progressTotalView's measured width, which is 0 before the
	 * first layout. The first layout after onViewCreated therefore redraws the progress once.
	 */
	@Override
	public void onGlobalLayout()
	{
		if (!layoutHandledFlag) {
			if (MainApplication.getInstance().getConnectionType() == ExtendedSessionType.playback) {
				updatePlaybackProgress();
			}
			layoutHandledFlag = true;
		}
	}

	@Override
	public void onCursorPositionChanged()
	{
		updateLocalCursorPosition();
	}

	/**
	 * Resets the flag for this new view, so its session can be finished once again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		initialized = false;

		requireActivity().setTitle("");

		return inflater.inflate(R.layout.fragment_connection, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		String newAddressToConnect = null, newFileToPlay = null;

		// The handler runs on this background thread. Its three message types match the delayed
		// work scheduled by scheduleSystemUiVisibility, scheduleHidePlaybackControls and
		// setNubsiVisibility.
		handlerThread = new HandlerThread("delayedMsg");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg)
			{
				if (msg == null) {
					return;
				}

				if (msg.what == MessageType.MSG_ENFORCE_SYSTEM_UI_VISIBILITY.getCode()) {
					ConnectionFragment.this.enforceSystemUiVisibility();
				} else if (msg.what == MessageType.MSG_HIDE_PLAYBACK_CTRL.getCode()) {
					ConnectionFragment.this.applyPlaybackControlsVisibility(View.INVISIBLE);
				} else if (msg.what == MessageType.MSG_HIDE_NUBSI.getCode()) {
					ConnectionFragment.this.setNubsiVisibility(View.INVISIBLE);
				}
			}
		};

		// Every key from the virtual keyboard makes the nubsi visible and is forwarded unchanged
		// to the native session.
		gestureDetector = new VirtualKeyboard(getActivity(), new VirtualKeyboard.KeyListener() {
			@Override
			public void onText(String c, int mods, int mac)
			{
				ConnectionFragment.this.setNubsiVisibility(View.VISIBLE);
				JniAdExt.sendKeyText(c, mods, mac);
			}

			@Override
			public void onKeyDown(int scanCode, int vKey)
			{
				ConnectionFragment.this.setNubsiVisibility(View.VISIBLE);
				JniAdExt.sendKeyDown(scanCode, vKey);
			}

			@Override
			public void onKeyUp(int scanCode, int vKey)
			{
				ConnectionFragment.this.setNubsiVisibility(View.VISIBLE);
				JniAdExt.sendKeyUp(scanCode, vKey);
			}

			@Override
			public void onKeyStroke(int scanCode, int vKey)
			{
				ConnectionFragment.this.setNubsiVisibility(View.VISIBLE);
				JniAdExt.sendKeyStroke(scanCode, vKey);
			}
		});

		FragmentActivity activity = requireActivity();

		connectionActions = new DialogHelper(activity.getSupportFragmentManager());

		transferNotifier = new NotificationHelper(getContext());

		// Hardware and IME key events on the root view arrive at onKeyEvent through this listener.
		rootView = ((ConnectionRootView) view.findViewById(R.id.rootview));
		rootView.setKeyEventListener(this);

		playbackContainer = (FrameLayout) view.findViewById(R.id.playback_ctrl_container);

		progressTotalView = view.findViewById(R.id.playback_ctrl_progress_total);
		progressView = view.findViewById(R.id.playback_ctrl_progress);
		seekTargetView = view.findViewById(R.id.playback_ctrl_seek_target);
		totalTimeText = (TextView) view.findViewById(R.id.playback_ctrl_progress_time_total);
		progressTimeText = (TextView) view.findViewById(R.id.playback_ctrl_progress_time);

		progressTotalView.getViewTreeObserver().addOnGlobalLayoutListener(this);

		// Touches and generic motion on the playback bar go to the TouchDispatcher, which feeds
		// the throttled sender that reports back to this fragment.
		dispatcher = new ThrottledValueSender(this);
		motionListener = new TouchDispatcher(dispatcher);

		bottomContainer = view.findViewById(R.id.playback_ctrl_bottom_container);
		bottomContainer.setOnGenericMotionListener(motionListener);
		bottomContainer.setOnTouchListener(motionListener);

		closeView = view.findViewById(R.id.playback_ctrl_close);
		// Closing from the playback bar closes the native session, clears the outgoing session
		// record and leaves through finishSession.
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				JniAdExt.closeSession();
				MainApplication.getInstance().clearOutgoingSession(false);

				finishSession();
			}
		});

		restartView = view.findViewById(R.id.playback_ctrl_restart);
		restartView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				restartPlayback();
			}
		});

		pauseButton = (ImageButton) view.findViewById(R.id.playback_ctrl_pause);
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				togglePlayback();
			}
		});

		// Spinner positions match SessionState.ZOOM_LABELS. A selection stores the index, sends
		// its factor as the playback speed, and re-arms auto-hide unless paused.
		speedSpinner = (Spinner) view.findViewById(R.id.playback_ctrl_speed_select);
		ArrayAdapter<CharSequence> adapter =
			new ArrayAdapter<CharSequence>(getContext(), R.layout.playback_speed_text, SessionState.ZOOM_LABELS);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		speedSpinner.setAdapter(adapter);
		speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				SessionState session = ConnectionFragment.this.session;
				if (session == null) {
					return;
				}

				session.setZoomIndex(position);

				JniAdExt.setPlaybackSpeed(session.getZoomFactor());

				scheduleHidePlaybackControls(!session.isPaused());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		speedView = view.findViewById(R.id.playback_ctrl_speed);
		speedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				increasePlaybackSpeed();
			}
		});

		// pie menu
		pieContainer = (FrameLayout) view.findViewById(R.id.pie_container);
		// The pie view is created in code, fills its container and receives the menu items below.
		pieMenu = new PieView(getContext());
		pieMenu.setDpi(AppSettings.getDpi());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
		pieMenu.setLayoutParams(params);
		pieContainer.addView(pieMenu);

		fullscreenItem = PieItemFactory.create(getContext(), "fullscreen", R.drawable.ic_pie_fullscreen, JniAdExt.getLocalizedString("ad.menu.pie.tooltip.fullscreen"),
				new PieItemListener() {
					@Override
					public void onSelected()
					{
						hidePieMenuAsync();
						toggleFullscreen();
					}
				});

		// An unavailable item explains itself. If the licence has the feature, the remote side
		// does not support it; otherwise the licence's own feature message is shown. The privacy
		// and recording items use the same pattern.
		remoteRestartItem = PieItemFactory.create(getContext(), "remote_restart", R.drawable.ic_pie_restart, JniAdExt.getLocalizedString("ad.menu.action.remote_restart"),
				new PieItemListener() {
					@Override
					public void onSelected()
					{
						hidePieMenuAsync();
						PieItem item = remoteRestartItem;
						if (item == null) {
							return;
						}
						if (!item.isAvailable()) {
							String reason = "";
							if (JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_REMOTE_RESTART)) {
								reason = JniAdExt.getLocalizedString("ad.dlg.remote_function_not_supported.msg");
							} else {
								reason = JniAdExt.getLicenseFeatureMessage(LicenseFeatureMessage.LICENSE_FEATURE_REMOTE_RESTART);
							}
							toastHelper.showToast(getContext(), reason);
							return;
						}

						MainApplication app = MainApplication.getInstance();
						connectionActions.showRemoteRestartDialog(app.getConnectionId(), app.getRemoteAddress());
					}
				});

		tcpTunnelItem = PieItemFactory.create(getContext(), "tcpTunnel", R.drawable.ic_pie_tcp_tunnel, JniAdExt.getLocalizedString("ad.menu.action.tcp_tunnel"),
				new PieItemListener() {
					@Override
					public void onSelected()
					{
						if (tcpTunnelItem.isAvailable()) {
							TcpTunnelFragment.showTunnelFragmentForSession(getActivity(), false);
						} else {
							toastHelper.showToast(getContext(), JniAdExt.getLocalizedString("ad.dlg.remote_function_not_supported.msg"));
						}
					}
				});

		sasItem = PieItemFactory.create(getContext(), "sas", R.drawable.ic_pie_sas, JniAdExt.getLocalizedString("ad.menu.pie.tooltip.sas"),
			new PieItemListener() {
			@Override
			public void onSelected()
			{
				hidePieMenuAsync();
				PieItem item = sasItem;
				if (item == null) {
					return;
				}
				if (item.isAvailable()) {
					JniAdExt.sendSas();
				} else {
					toastHelper.showToast(getContext(), JniAdExt.getLocalizedString("ad.dlg.remote_function_not_supported.msg"));
				}
			}
		});

		privacyItem = PieItemFactory.create(getContext(), "priv", R.drawable.ic_pie_privacy, JniAdExt.getLocalizedString("ad.menu.pie.tooltip.privacy"),
			new PieItemListener() {
			@Override
			public void onSelected()
			{
				hidePieMenuAsync();
				PieItem item = privacyItem;
				if (item == null) {
					return;
				}
				if (item.isAvailable()) {
					JniAdExt.setPrivacyMode(!item.isSelected());
				} else {
					String reason = "";
					if (JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_PRIVACY)) {
						reason = JniAdExt.getLocalizedString("ad.dlg.remote_function_not_supported.msg");
					} else {
						reason = JniAdExt.getLicenseFeatureMessage(LicenseFeatureMessage.LICENSE_FEATURE_PRIVACY);
					}
					toastHelper.showToast(getContext(), reason);
				}
			}
		});

		// A selected item stops recording. Otherwise, if storage access is missing and
		// ensureFragmentStorageAccess returns false, recording waits for recordPermissionLauncher
		// to start it after a grant.
		recordItem = PieItemFactory.create(getContext(), "rec", R.drawable.ic_pie_record_session, JniAdExt.getLocalizedString("ad.main_bar.start_recording"),
			new PieItemListener() {
			@Override
			public void onSelected()
			{
				hidePieMenuAsync();
				PieItem item = recordItem;
				if (item == null) {
					return;
				}
				if (item.isAvailable()) {
					if (item.isSelected()) {
						JniAdExt.stopRecording();
					} else {
						if (!AppSettings.hasStorageAccess()) {
							if (!StoragePermissions.ensureFragmentStorageAccess(ConnectionFragment.this, recordPermissionLauncher, logger)) {
								return;
							}
						}
						JniAdExt.startRecording();
					}
				} else {
					String reason = "";
					if (JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_SESSION_RECORDING)) {
						reason = JniAdExt.getLocalizedString("ad.dlg.remote_function_not_supported.msg");
					} else {
						reason = JniAdExt.getLicenseFeatureMessage(LicenseFeatureMessage.LICENSE_FEATURE_SESSION_RECORDING);
					}
					toastHelper.showToast(getContext(), reason);
				}
			}
		});

		// A VPN that is connected or still connecting is disconnected; any other state starts a
		// connection through MainView.
		vpnItem = PieItemFactory.create(getContext(), "vpn", R.drawable.ic_pie_vpn, JniAdExt.getLocalizedString("ad.menu.pie.tooltip.vpn"),
			new PieItemListener() {
			@Override
			public void onSelected()
			{
				hidePieMenuAsync();
				PieItem item = vpnItem;
				if (item == null) {
					return;
				}
				if (item.isAvailable()) {
					MainView mainView = getMainView();
					if (mainView != null) {
						int vpnConnectionState = JniAdExt.getVpnState().stateCode;
						if ((vpnConnectionState == ConnectionState.state_connected.getValue()) ||
							(vpnConnectionState == ConnectionState.state_connecting.getValue())) {
							mainView.disconnectVpn();
						} else {
							mainView.connectVpn();
						}
					}
				} else {
					toastHelper.showToast(getContext(), JniAdExt.getLocalizedString("ad.dlg.remote_function_not_supported.msg"));
				}
			}
		});

		// Cached peer info is cleared before opening the system-info screen, and the screen
		// receives whether the remote side supports the request.
		systemInfoItem = PieItemFactory.create(getContext(), "systemInfo", R.drawable.ic_pie_sysinfo, JniAdExt.getLocalizedString("ad.menu.action.sys_info"),
			new PieItemListener() {
			@Override
			public void onSelected()
			{
				if (systemInfoItem.isAvailable()) {
					session.setPeerInfo(null);
					boolean sysinfoSupported = JniAdExt.isSystemInfoSupported();
					Bundle arguments = new Bundle();
					arguments.putBoolean("SYSINFO_SUPPORTED", sysinfoSupported);
					NavHelper.navigateToDestinationWithArgs(getActivity(), R.id.systemInfoFragment, arguments);

				} else {
					toastHelper.showToast(getContext(), JniAdExt.getLocalizedString("ad.dlg.remote_function_not_supported.msg"));
				}
			}
		});

		// When credentials can be used, a dialog offers the choice and the overlays are restacked
		// above it. Otherwise elevation is requested directly if it can be.
		elevateItem = PieItemFactory.create(getContext(), "elevate", R.drawable.ic_pie_elevate, JniAdExt.getLocalizedString("ad.menu.pie.tooltip.request_elevation"),
			new PieItemListener() {
			@Override
			public void onSelected()
			{
				hidePieMenuAsync();
				PieItem item = elevateItem;
				if (item == null) {
					return;
				}
				if (item.isAvailable()) {
					boolean canElevate = JniAdExt.canRequestElevation();
					boolean needsCredentials = JniAdExt.canElevateWithCredentials();
					if (needsCredentials) {
						connectionActions.showBooleanChoiceDialog(canElevate, needsCredentials);
						bringOverlaysToFrontAsync();
					} else if (canElevate) {
						JniAdExt.requestElevation();
					}
				} else {
					toastHelper.showToast(getContext(), JniAdExt.getLocalizedString("ad.dlg.remote_function_not_supported.msg"));
				}
			}
		});

		// Without storage access, the screenshot may wait for screenshotPermissionLauncherResult
		// to take it after a grant.
		screenshotItem = PieItemFactory.create(getContext(), "scrshot", R.drawable.ic_pie_screenshot, JniAdExt.getLocalizedString("ad.menu.pie.tooltip.screenshot"),
			new PieItemListener() {
				@Override
				public void onSelected()
				{
					hidePieMenuAsync();
					if (!AppSettings.hasStorageAccess()) {
						if (!StoragePermissions.ensureFragmentStorageAccess(ConnectionFragment.this, screenshotPermissionLauncherResult, logger)) {
							return;
						}
					}
					takeScreenshot();
				}
			});

		acceptFilesItem = PieItemFactory.create(getContext(), "acceptF", R.drawable.ic_pie_download, JniAdExt.getLocalizedString("ad.accept.file_transfer.btn"),
			new PieItemListener() {
				@Override
				public void onSelected()
				{
					hidePieMenuAsync();
					PieItem item = acceptFilesItem;
					if (item == null) {
						return;
					}
					if (item.isAvailable()) {
						if (!AppSettings.hasStorageAccess()) {
							if (!StoragePermissions.ensureFragmentStorageAccess(ConnectionFragment.this, acceptFilesPermissionLauncher, logger)) {
								return;
							}
						}
						acceptFiles();
					} else {
						toastHelper.showToast(getContext(), JniAdExt.getLocalizedString("ad.accept.file_transfer.text"));
					}
				}
			});

		// Without storage access, the chooser may open later from uploadPermissionLauncher.
		uploadItem = PieItemFactory.create(getContext(), "offerF", R.drawable.ic_pie_upload, JniAdExt.getLocalizedString("ad.menu.pie.tooltip.upload"),
			new PieItemListener() {
				@Override
				public void onSelected()
				{
					hidePieMenuAsync();
					PieItem item = uploadItem;
					if (item == null) {
						return;
					}
					if (item.isAvailable()) {
						if (!AppSettings.hasStorageAccess()) {
							if (!StoragePermissions.ensureFragmentStorageAccess(ConnectionFragment.this, uploadPermissionLauncher, logger)) {
								return;
							}
						}
						selectFilesForUpload();
					} else {
						toastHelper.showToast(getContext(), JniAdExt.getLocalizedString("ad.dlg.remote_function_not_supported.msg"));
					}
				}
			});

		settingsItem = PieItemFactory.create(getContext(), "cfg", R.drawable.ic_pie_settings, JniAdExt.getLocalizedString("ad.menu.pie.tooltip.settings"),
			new PieItemListener() {
				@Override
				public void onSelected()
				{
					NavHelper.navigateToDestination(getActivity(), R.id.connectionSettingsFragment);
				}
			});

		inputItem = PieItemFactory.create(getContext(), "input", R.drawable.ic_pie_input, JniAdExt.getLocalizedString("ad.menu.pie.tooltip.input"), null);

		// KEYBOARD

		keyboardCloseContainer = view.findViewById(R.id.keyboard_switch_close_container);

		// switch-keyboard / resize-keyboard / hide-keyboard buttons
		resizeButton = (FloatingActionButton) view.findViewById(R.id.keyboard_resize);
		keyboardSwitchButton = (FloatingActionButton) view.findViewById(R.id.keyboard_switch);
		keyboardCloseButton = (FloatingActionButton) view.findViewById(R.id.keyboard_close);

		// "send", "clear" and "microphone" buttons unrestricted mode
		topSendButton = (FloatingActionButton) view.findViewById(R.id.keyboard_unrestricted_top_send);
		bottomSendButton = (FloatingActionButton) view.findViewById(R.id.keyboard_unrestricted_bottom_send);
		topTrashButton = (FloatingActionButton) view.findViewById(R.id.keyboard_unrestricted_top_trash);
		bottomTrashButton = (FloatingActionButton) view.findViewById(R.id.keyboard_unrestricted_bottom_trash);
		topMicButton = (FloatingActionButton) view.findViewById(R.id.keyboard_unrestricted_top_microphone);
		bottomMicButton = (FloatingActionButton) view.findViewById(R.id.keyboard_unrestricted_bottom_microphone);

		// These setup calls need the button fields found just above, so they must follow those
		// lookups.
		setupKeyboardSwitchButton();
		setupKeyboardCloseButton();
		setupSendButtons();
		setupResizeButton();

		keyboardItem = PieItemFactory.create(getContext(), "keyb", R.drawable.ic_pie_keyboard, JniAdExt.getLocalizedString("ad.menu.pie.tooltip.keyboard"), new PieItemListener() {
			@Override
			public void onSelected()
			{
				hidePieMenuAsync();
				toggleKeyboard(AccessLevel.RESTRICTED);
			}
		});

		unrestrictedKeyboardItem = PieItemFactory.create(getContext(), "ukeyb", R.drawable.ic_pie_unrestricted_keyboard, JniAdExt.getLocalizedString("ad.menu.pie.tooltip.unrestricted_keyboard"), new PieItemListener() {
			@Override
			public void onSelected()
			{
				hidePieMenuAsync();
				toggleKeyboard(AccessLevel.UNRESTRICTED);
			}
		});

		specialKeyboardItem = PieItemFactory.create(getContext(), "skeyb", R.drawable.ic_pie_special_keyboard, JniAdExt.getLocalizedString("ad.menu.pie.tooltip.special_keyboard"), new PieItemListener() {
			@Override
			public void onSelected()
			{
				hidePieMenuAsync();
				toggleKeyboard(AccessLevel.SPECIAL);
			}
		});

		// This only stores the mode in the session settings. The local touch handler changes when
		// onTouchModeChanged reports the new mode; the same holds for the touchpad and direct
		// touch items.
		mouseItem = PieItemFactory.create(getContext(), "mouse", R.drawable.ic_pie_input_touch_mouse, JniAdExt.getLocalizedString("ad.menu.pie.tooltip.mouse"), new PieItemListener() {
			@Override
			public void onSelected()
			{
				hidePieMenuAsync();
				TaskExecutor.getInstance().execute(new TouchModeTask(TouchMode.touch_mode_mouse));
			}
		});

		touchpadItem = PieItemFactory.create(getContext(), "touchpad", R.drawable.ic_pie_input_touch_touchpad, JniAdExt.getLocalizedString("ad.menu.pie.tooltip.touchpad"), new PieItemListener() {
			@Override
			public void onSelected()
			{
				hidePieMenuAsync();
				TaskExecutor.getInstance().execute(new TouchModeTask(TouchMode.touch_mode_touchpad));
			}
		});

		directTouchItem = PieItemFactory.create(getContext(), "directtouch", R.drawable.ic_pie_input_touch_direct, JniAdExt.getLocalizedString("ad.menu.pie.tooltip.touch"), new PieItemListener() {
			@Override
			public void onSelected()
			{
				hidePieMenuAsync();

				PieItem item = directTouchItem;
				if (item == null) {
					return;
				}

				if (item.isAvailable()) {
					TaskExecutor.getInstance().execute(new TouchModeTask(TouchMode.touch_mode_direct));
				} else {
					toastHelper.showToast(getContext(), JniAdExt.getLocalizedString("ad.dlg.remote_function_not_supported.msg"));
				}
			}
		});

		// Closes any keyboard, the pie menu and any open native dialog before closing the session
		// and leaving through finishSession.
		closeItem = PieItemFactory.create(getContext(), "close", R.drawable.ic_pie_close, JniAdExt.getLocalizedString("ad.menu.pie.tooltip.close"), new PieItemListener() {
			@Override
			public void onSelected()
			{
				hideKeyboards();

				hidePieMenuAsync();

				JniAdExt.hideDialog();

				JniAdExt.closeSession();
				MainApplication.getInstance().clearOutgoingSession(false);

				finishSession();
			}
		});
		closeItem.setHovered(true);

		monitorsItem = PieItemFactory.create(getContext(), "monitors", R.drawable.ic_pie_monitor, JniAdExt.getLocalizedString("ad.menu.pie.tooltip.monitor"), null);
		actionsItem = PieItemFactory.create(getContext(), "actions", R.drawable.ic_pie_action, JniAdExt.getLocalizedString("ad.menu.pie.tooltip.action"), null);
		fileManagerItem = PieItemFactory.create(getContext(), "browseF", R.drawable.ic_pie_browse_files, JniAdExt.getLocalizedString("ad.abook.item.menu.file_manager"),
				new PieItemListener() {
					@Override
					public void onSelected()
						{
						PieItem item = fileManagerItem;
						if (item == null) {
							return;
						}
						if (item.isAvailable()) {
							MainView mainView = getMainView();
							if (mainView != null) {
								mainView.openFileManager(MainApplication.getInstance().getRemoteAddress());
							}
						} else {
							toastHelper.showToast(getContext(),
									JniAdExt.getLicenseFeatureMessage(LicenseFeatureMessage.LICENSE_FEATURE_FILE_MANAGER));
						}
					}
				});

		// Top-level order of the pie. The file manager, VPN and recording entries are added only
		// when their feature settings are on.
		pieMenu.addItem(settingsItem);
		pieMenu.addItem(inputItem);
		pieMenu.addItem(monitorsItem);
		if (JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_FILEMANAGER)) {
			pieMenu.addItem(fileManagerItem);
		}
		pieMenu.addItem(actionsItem);
		pieMenu.addItem(closeItem);

		// CTRL MENU

		actionsItem.addChild(screenshotItem);
		actionsItem.addChild(uploadItem);
		actionsItem.addChild(acceptFilesItem);
		actionsItem.addChild(systemInfoItem);
		actionsItem.addChild(elevateItem);
		actionsItem.addChild(sasItem);
		actionsItem.addChild(remoteRestartItem);
		actionsItem.addChild(tcpTunnelItem);
		if (JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_VPN)) {
			actionsItem.addChild(vpnItem);
		}
		actionsItem.addChild(privacyItem);
		if (JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_SESSION_RECORDING)) {
			actionsItem.addChild(recordItem);
		}

		inputItem.addChild(specialKeyboardItem);
		inputItem.addChild(unrestrictedKeyboardItem);
		inputItem.addChild(keyboardItem);
		inputItem.addChild(mouseItem);
		inputItem.addChild(touchpadItem);
		inputItem.addChild(directTouchItem);

		// VK
		specialExtendedView = view.findViewById(R.id.keyboard_special_extended);
		specialShrunkView = view.findViewById(R.id.keyboard_special_shrunk);
		unrestrictedTopView = view.findViewById(R.id.keyboard_unrestricted_top);
		topInput = (EditText) view.findViewById(R.id.keyboard_unrestricted_top_input);
		unrestrictedBottomView = view.findViewById(R.id.keyboard_unrestricted_bottom);
		bottomInput = (EditText) view.findViewById(R.id.keyboard_unrestricted_bottom_input);

		setupUnrestrictedInputs();

		gestureDetector.init();

		// Shows the keyboard stored in the session, so a keyboard open before the view was
		// recreated comes back.
		updateKeyboard();

		// video
		surfaceView = (SurfaceView) view.findViewById(R.id.surfaceview);
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(this);

		// touch
		localCursor = (ImageView) view.findViewById(R.id.local_cursor);
		nubsiView = view.findViewById(R.id.ad_nubsi);
		// Before layout both widths are 0, so this first range is only a placeholder.
		// updateNubsiBounds sets the real range once the surface has a size.
		final int maxX = surfaceView.getWidth() - nubsiView.getWidth();
		final int maxY = surfaceView.getHeight() - nubsiView.getHeight();
		nubsiTouchHandler = new RemoteViewport(this, this,
			maxX, maxY,
			AppSettings.getXDpi(), AppSettings.getYDpi());
		nubsiView.setOnGenericMotionListener(nubsiTouchHandler);
		nubsiView.setOnTouchListener(nubsiTouchHandler);
		// Restores the nubsi position that onPause saved in the session.
		if (session != null) {
			nubsiTouchHandler.setZoom(session.getNubsiPosX(), session.getNubsiPosY());
		}

		overlayController = new TimedAnimator();

		sessionInput = new InputEventBuffer(this);
		gestureDispatcher = new InputThrottle(sessionInput);
		touchController = new TouchMouseHandler(gestureDispatcher,
			AppSettings.getXDpi(), AppSettings.getYDpi());

		// When direct touch is unavailable, a stored direct mode falls back to the global touch
		// mode setting and then to touchpad. For example, a session setting of direct with a
		// global setting of touchpad gives touchpad. A changed mode is written back to the session
		// settings.
		TouchMode configuredTouchMode = TouchModeFactory.fromInt(JniAdExt.getSessionInt(SessionSetting.TOUCH_MODE));
		TouchMode touchMode = configuredTouchMode;
		if (!JniAdExt.isDirectTouchAvailable()) {
			// direct touch is not available: fall back to the global setting or the touchpad
			if (TouchMode.touch_mode_direct == touchMode) {
				touchMode = TouchModeFactory.fromInt(JniAdExt.getIntSetting(SettingKey.KEY_TOUCH_MODE));
			}
			if (TouchMode.touch_mode_direct == touchMode) {
				touchMode = TouchMode.touch_mode_touchpad;
			}

			if (touchMode != configuredTouchMode) {
				TaskExecutor.getInstance().execute(new TouchModeTask(touchMode));
			}
		}

		touchController.setTouchMode(touchMode);

		surfaceView.setOnGenericMotionListener(touchController);
		surfaceView.setOnTouchListener(touchController);

		decorView = activity.getWindow().getDecorView();
		registerSystemUiListener(decorView);

		MainView mainView = getMainView();
		if (mainView != null) {
			mainView.setConnectionFragment(this);
		}

		JniAdExt.setPlaybackListener(this);
		JniAdExt.setMonitorListener(this);
		JniAdExt.addConnectionListener(this);
		JniAdExt.setClipboardListener(this);
		// These listeners are cleared again in onDestroyView. The cursor and input focus listeners are only
		// active between onStart and onStop.
		JniAdExt.setTouchModeListener(this);
		JniAdExt.setTransferListener(this);
		JniAdExt.setSessionListener(this);

		MainApplication.getInstance().addListener(this);

		// The target comes from the fragment arguments on first creation and from the saved state
		// after recreation, under the keys "addr" and "file".
		if (savedInstanceState == null) {
			Bundle args = getArguments();
			if (args != null) {
				newAddressToConnect = args.getString("addr");
				newFileToPlay = args.getString("file");
			}
		} else {
			// Get arguments when restoring state
			newAddressToConnect = savedInstanceState.getString("addr");
			newFileToPlay = savedInstanceState.getString("file");
		}

		// A new connection or playback starts only when no session is active. A view recreated
		// during a running session just reattaches. With neither a file nor an address and no
		// started session, the fragment leaves at once.
		if (MainApplication.getInstance().getConnectionType() == ExtendedSessionType.none) {
			hideKeyboards();
			if (newFileToPlay != null) {
				if (JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_SESSION_PLAYBACK)) {
					logger.info("start playback of '" + newFileToPlay + "'...");
					JniAdExt.startPlayback(newFileToPlay);
					MainApplication.getInstance().setPlaybackSession(newFileToPlay);
					if (session != null) {
						session.setStarted(true);
						session.setPlaybackControlsVisibility(View.VISIBLE);
					}
				} else {
					AndroidUtils.showToast(getActivity(), JniAdExt.getLocalizedString("ad.dlg.availability.title"));
					finishSession();
				}
			} else if (newAddressToConnect != null) {
				if (JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_CONNECT)) {
					logger.info("connecting to '" + newAddressToConnect + "'...");
					connectAddress = newAddressToConnect;
					JniAdExt.connect(newAddressToConnect);
					if (session != null) {
						session.setStarted(true);
					}
				} else {
					toastHelper.showToast(getContext(), JniAdExt.getLocalizedString("ad.dlg.availability.title"));
					finishSession();
				}
			} else if ((session != null) && !session.isStarted()) {
				finishSession();
			}
		}

		// Playback has no nubsi: it is disabled and hidden, touches act as a mouse, and the
		// controls reappear as last stored, with duration, progress, pause icon and speed
		// refreshed.
		if (MainApplication.getInstance().getConnectionType() == ExtendedSessionType.playback || newFileToPlay != null) {
			nubsiView.setVisibility(View.INVISIBLE);

			if (session != null) {
				session.setNubsiEnabled(false);
				applyPlaybackControlsVisibility(session.getPlaybackControlsVisibility());
			}
			touchController.setTouchMode(TouchMode.touch_mode_mouse);
			updatePlaybackDuration();
			updatePlaybackProgress();
			updatePauseButton();
			updateSpeedSelection();
		} else {
			if (session != null) {
				session.setNubsiEnabled(true);
			}
		}

		// In picture-in-picture the nubsi and playback controls stay hidden, and the nubsi is
		// disabled so setNubsiVisibility keeps it hidden.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && activity.isInPictureInPictureMode()) {
			nubsiView.setVisibility(View.INVISIBLE);
			playbackContainer.setVisibility(View.INVISIBLE);

			if (session != null) {
				session.setNubsiEnabled(false);
			}
		}

		layoutHandledFlag = false;

		if (session != null) {
			// Each change of the session's visibility switches to the inactive soft-input mode and
			// closes all keyboards. The observer lives for the view's lifecycle.
			session.visibleLive.observe(getViewLifecycleOwner(), new StateObserver(this, session));
		}
	}

	/**
	 * The nubsi position is saved into the session so the next view can restore it. The IME and
	 * pie are closed, and any touch in progress on the nubsi is reset.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		MainView mainView = getMainView();
		if (mainView != null) {
			mainView.onConnectionPaused(this);
		}

		SessionState session = this.session;
		if (session != null) {
			RemoteViewport viewport = nubsiTouchHandler;
			if (viewport != null) {
				session.setNubsiPosX(viewport.getZoomX());
				session.setNubsiPosY(viewport.getZoomY());
			}
		}

		hideSoftInput();
		hidePieMenu();
		nubsiTouchHandler.resetTouch();
	}

	/**
	 * The surface may have a new size after resuming, so the nubsi range is recomputed and the
	 * overlays restacked.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		MainView mainView = getMainView();
		if (mainView != null) {
			mainView.onConnectionResumed(this);
		}

		updateNubsiBounds();
		bringOverlaysToFront();
	}

	/**
	 * Cursor, input-focus and video-rect listeners are attached only while the fragment is
	 * started; onStop removes them. Playback state is refreshed because progress callbacks may
	 * have been missed while stopped.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		JniAdExt.setCursorListener(this);
		JniAdExt.setInputFocusListener(this);

		if (PlatformSupport.isTestMode()) {
			JniAdExt.setVideoRectListener(this);
		}

		surfaceView.setVisibility(View.VISIBLE);

		applyActiveSoftInputMode();

		enforceSystemUiVisibility();

		if (MainApplication.getInstance().getConnectionType() == ExtendedSessionType.playback) {
			onPlaybackDurationChanged();
			onPlaybackProgress();
		}

		updatePipAutoEnter(true);
	}

	/**
	 * The native side stops drawing to the surface before the view is hidden. Fullscreen is left,
	 * MainView's nubsi rectangle is zeroed and picture-in-picture auto-enter is turned off.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		JniAdExt.setInputFocusListener(null);
		JniAdExt.setCursorListener(null);

		if (PlatformSupport.isTestMode()) {
			JniAdExt.setVideoRectListener(null);
		}

		nubsiTouchHandler.setDragging(false);
		overlayController.setActive(false);

		JniAdExt.setSurface(null);
		surfaceView.setVisibility(View.GONE);

		applyInactiveSoftInputMode();

		setImmersiveMode(false);

		MainView mainView = getMainView();
		if (mainView != null) {
			mainView.setNubsiRect(0, 0, 0, 0);
		}

		updatePipAutoEnter(false);
	}

	/**
	 * A count of 0 shows nothing; any other count shows a tooltip once.
	 */
	@Override
	public void onClipboardFilesChanged(final long nrFiles)
	{
		if (nrFiles != 0) {
			AndroidUtils.showTooltip(getContext(), JniAdExt.getLocalizedString("ad.status.tooltip.clipboard_files.android"));
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
	}

	/**
	 * The surface is handed to the native side on every change, and the nubsi range follows the
	 * new width and height.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		logger.info("surfaceChanged(): w=" + width + ", h=" + height);
		JniAdExt.setSurface(holder.getSurface());

		updateNubsiBounds();

		showOverlays();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		JniAdExt.setSurface(null);
	}

	@Override
	public void onPlaybackDurationChanged()
	{
		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run()
			{
				updatePlaybackDuration();
			}
		});
	}

	/**
	 * The bar is redrawn only while the controls are shown. Reaching the end updates the pause
	 * icon and brings the controls back.
	 */
	@Override
	public void onPlaybackProgress()
	{
		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run()
			{
				SessionState session = ConnectionFragment.this.session;
				if (session == null) {
					return;
				}

				if (session.getPlaybackControlsVisibility() == View.VISIBLE) {
					updatePlaybackProgress();
				}

				if (session.getPlaybackPosition() == session.getPlaybackDuration()) {
					updatePauseButton();
					applyPlaybackControlsVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Opens the pie without animation. onReset routes plain nubsi taps here.
	 */
	@Override
	public void onNubsiClick() {
		setNubsiVisibility(View.VISIBLE);

		showPieMenuAsync(false);
	}

	@Override
	public void onSessionInfoChanged()
	{
	}

	@Override
	public void onInputEvent(PointerEvent ev)
	{
		setNubsiVisibility(View.VISIBLE);

		JniAdExt.sendPointerEvent(ev);
	}

	/**
	 * On focus gain, clipboard files are checked and monitoring resumes. Immersive mode is
	 * re-applied 250 ms later, after the focus change has settled; on focus loss that pending
	 * message is cancelled.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			checkClipboardFiles();

			scheduleSystemUiVisibility(250);

			session.setClipboardMonitoring(true);
		} else {
			handler.removeMessages(MessageType.MSG_ENFORCE_SYSTEM_UI_VISIBILITY.getCode());
		}
	}

	/**
	 * The pie's own dismiss handling runs on the main thread before the container is hidden.
	 */
	@Override
	public void onPieDismiss()
	{
		setNubsiVisibility(View.VISIBLE);

		final PieView pie = pieMenu;
		if (pie != null) {
			AndroidUtils.runOnMainThread(new Runnable() {
				@Override
				public void run()
				{
					pie.onDismiss();
				}
			});
		}

		hidePieMenuAsync();
	}

	@Override
	public void onPieMoved(final int x, final int y)
	{
		setNubsiVisibility(View.VISIBLE);

		final PieView pie = pieMenu;
		if (pie != null) {
			AndroidUtils.runOnMainThread(new Runnable() {
				@Override
				public void run()
				{
					pie.onPointerMove(x, y);
				}
			});
		}
	}

	@Override
	public void onViewportMoved(int offsetX, int offsetY)
	{
		// The nubsi handler reports the dragged nubsi position as margins.
		onNubsiMoved(offsetX, offsetY);
	}

	@Override
	public void onReset()
	{
		// A single tap on the nubsi (not the start of a drag) opens the pie menu.
		onNubsiClick();
	}

	@Override
	public void onNubsiMoved(int x, int y)
	{
		setNubsiVisibility(View.VISIBLE);

		moveNubsi(x, y);
	}

	/**
	 * Confirms the highlighted pie item on the main thread, which runs its listener, and then
	 * hides the pie.
	 */
	@Override
	public void onPieRelease()
	{
		setNubsiVisibility(View.VISIBLE);

		final PieView pie = pieMenu;
		if (pie != null) {
			AndroidUtils.runOnMainThread(new Runnable() {
				@Override
				public void run()
				{
					pie.onConfirm();
				}
			});
		}

		hidePieMenuAsync();
	}

	/**
	 * When the remote side focuses a text field and no keyboard is open, the next keyboard after
	 * UNUSED is shown. Losing focus hides the keyboards but leaves the current view as it is. The
	 * width and height are not used.
	 */
	@Override
	public void onInputFocusChanged(final boolean focused, final int width, final int height)
	{
		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run()
			{
				if (focused) {
					SessionState session = ConnectionFragment.this.session;
					if (session != null) {
						if (session.getCurrentView() == AccessLevel.UNUSED) {
							session.setCurrentView(session.getCurrentView().next());
							updateKeyboard();
						}
					}
				} else {
					hideKeyboards();
				}
			}
		});
	}

	/**
	 * The starting finger distance is recorded so onZoomMove can detect the pinch that enters
	 * picture-in-picture.
	 */
	@Override
	public void onZoomStart(final float x, final float y, final float distance)
	{
		setNubsiVisibility(View.VISIBLE);

		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run()
			{
				TimedAnimator timedAnimator = overlayController;
				if (timedAnimator != null) {
					timedAnimator.setActive(true);
				}
			}
		});

		zoomFactor = distance;

		JniAdExt.sendZoomStart(x, y, distance);
	}

	@Override
	public void onZoomMove(float x, float y, float distance)
	{
		setNubsiVisibility(View.VISIBLE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// pinching towards the lower right corner enters picture-in-picture mode
			int w = surfaceView.getWidth();
			int h = surfaceView.getHeight();

			// A pinch below half the starting distance, in the lower-right 30% of the surface on
			// both axes, enters picture-in-picture. For example, a start of 400 px and a current
			// distance of 150 px at x 900 of 1000 and y 1700 of 2000 qualifies. Each qualifying
			// move posts the request, and the zoom is still forwarded.
			if (distance < zoomFactor / 2 && x > w * 0.7 && y > h * 0.7) {
				AndroidUtils.runOnMainThread(new Runnable() {
					@Override
					public void run()
					{
						enterPipMode();
					}
				});
			}
		}

		JniAdExt.sendZoomMove(x, y, distance);
	}

	@Override
	public void onZoomEnd()
	{
		setNubsiVisibility(View.VISIBLE);

		JniAdExt.sendZoomEnd();

		showOverlays();
	}

	/**
	 * Only a change to the selected monitor's resolution counts as changed. The region is stored
	 * either way, and a change updates the picture-in-picture aspect ratio on the main thread.
	 */
	@Override
	public void onRegionChanged(final int index, final int width, final int height)
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		boolean changed = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int currentMonitorIndex = session.getSelectedTab();
			if (index == currentMonitorIndex) {
				IntPair oldRes = session.getRegion(currentMonitorIndex);
				changed = (oldRes == null || oldRes.first != width || oldRes.second != height);
			}
		}

		session.setRegion(index, width, height);

		if (changed) {
			// the PiP aspect ratio follows the resolution of the remote monitor
			AndroidUtils.runOnMainThread(new Runnable() {
				@Override
				public void run()
				{
					updatePipParams(true);
				}
			});
		}
	}

	/**
	 * Old and new resolutions are compared before the selected tab switches. The aspect ratio is
	 * updated only when both are known and they differ.
	 */
	@Override
	public void onTabSelected(final int index)
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		boolean changed = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int currentMonitorIndex = session.getSelectedTab();
			IntPair oldRes = session.getRegion(currentMonitorIndex);
			IntPair newRes = session.getRegion(index);
			if ((index != currentMonitorIndex) && (oldRes != null) && (newRes != null) &&
				((newRes.first != oldRes.first) || (newRes.second != oldRes.second))) {
				changed = true;
			}
		}

		session.setSelectedTab(index);

		if (changed) {
			// the PiP aspect ratio follows the resolution of the remote monitor
			AndroidUtils.runOnMainThread(new Runnable() {
				@Override
				public void run()
				{
					updatePipParams(true);
				}
			});
		}
	}

	@Override
	public void onScrollHorizontal(float x, float y, int value)
	{
		setNubsiVisibility(View.VISIBLE);

		JniAdExt.sendScrollHorizontal(x, y, value);
	}

	@Override
	public void onScrollVertical(float x, float y, int value)
	{
		setNubsiVisibility(View.VISIBLE);

		JniAdExt.sendScrollVertical(x, y, value);
	}

	@Override
	public void onGestureEnded()
	{
		TouchMouseHandler touchCtrl = touchController;
		if (touchCtrl != null) {
			touchCtrl.finishGestures();
		}
	}

	/**
	 * During playback, pressing the left or right button toggles the controls once per press: the
	 * session's mouse-down flag blocks repeats until a state without those bits clears it. Buttons
	 * are forwarded in every case.
	 */
	@Override
	public void onButtons(int state, float x, float y)
	{
		setNubsiVisibility(View.VISIBLE);

		SessionState session = this.session;
		if (session == null) {
			return;
		}

		if (MainApplication.getInstance().getConnectionType() == ExtendedSessionType.playback) {
			if (AndroidUtils.hasIntFlag(state, MouseEventFlags.left_down.getValue()) || AndroidUtils.hasIntFlag(state, MouseEventFlags.right_down.getValue())) {
				if (!session.isMouseDown()) {
					session.setMouseDown(true);

					togglePlaybackControls();
				}
			} else {
				session.setMouseDown(false);
			}
		}

		JniAdExt.sendMouseButtons(state, x, y);
	}

	/**
	 * Only remote sessions follow the reported mode. The local cursor image is shown in touchpad
	 * mode and hidden in the other modes.
	 */
	@Override
	public void onTouchModeChanged(final TouchMode newTouchMode)
	{
		if (MainApplication.getInstance().getConnectionType() == ExtendedSessionType.deskrt) {
			TouchMouseHandler touchCtrl = touchController;
			if (touchCtrl != null) {
				touchCtrl.setTouchMode(newTouchMode);
			}

			AndroidUtils.runOnMainThread(new Runnable() {
				@Override
				public void run()
				{
					View cursorView = localCursor;
					if (cursorView != null) {
						int visibility = (newTouchMode == TouchMode.touch_mode_touchpad) ?
							View.VISIBLE : View.INVISIBLE;
						cursorView.setVisibility(visibility);
					}
				}
			});
		}
	}

	@Override
	public void onPanStart(float x, float y)
	{
		setNubsiVisibility(View.VISIBLE);

		JniAdExt.sendPanStart(x, y);
	}

	@Override
	public void onPanMove(float x, float y)
	{
		setNubsiVisibility(View.VISIBLE);

		JniAdExt.sendPanMove(x, y);
	}

	@Override
	public void onPanEnd()
	{
		setNubsiVisibility(View.VISIBLE);

		JniAdExt.sendPanEnd();
	}

	@Override
	public void onTouchpadStart()
	{
		setNubsiVisibility(View.VISIBLE);

		JniAdExt.sendTouchpadStart();
	}

	@Override
	public void onTouchpadMove(int state, float x, float y)
	{
		setNubsiVisibility(View.VISIBLE);

		JniAdExt.sendTouchpadMove(state, x, y);
	}

	@Override
	public void onRatioChanged(double newRatio)
	{
		// The playback bar reports the touched position as a ratio of its width.
		onSeek(newRatio);
	}

	/**
	 * Reached from the playback bar with a ratio of the recording. Auto-hide is re-armed unless
	 * paused.
	 */
	public void onSeek(double position)
	{
		SessionState session = this.session;
		if (session == null) {
			return;
		}

		JniAdExt.seekPlayback(position);

		scheduleHidePlaybackControls(!session.isPaused());
	}

	/**
	 * Returning true consumes the key. Most handled keys act only on ACTION_UP but consume both
	 * down and up, so no half press reaches anything else. BACK from a non-keyboard source is
	 * always consumed, and BACK with a keyboard open closes it.
	 */
	@Override
	public boolean onKeyEvent(KeyEvent event)
	{
		setNubsiVisibility(View.VISIBLE);

		int keyCode = event.getKeyCode();
		int action = event.getAction();

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!event.isFromSource(InputDevice.SOURCE_KEYBOARD)) {
				return true;
			}

			SessionState session = this.session;
			if (session != null && session.getCurrentView() != AccessLevel.UNUSED) {
				if (action == KeyEvent.ACTION_UP) {
					hideKeyboards();
					session.setCurrentView(AccessLevel.UNUSED);
				}
				return true;
			}
		}

		// Playback keys: play or pause, show or hide the controls, restart, reset speed, leave,
		// speed up or down, and seek by 10 or 60 seconds. Keys not listed are not consumed.
		if (MainApplication.getInstance().getConnectionType() == ExtendedSessionType.playback) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				SessionState session = this.session;
				if (session != null && session.getPlaybackControlsVisibility() == View.VISIBLE) {
					if (action == KeyEvent.ACTION_UP) {
						applyPlaybackControlsVisibility(View.INVISIBLE);
					}
					return true;
				}
			} else if (keyCode == KeyEvent.KEYCODE_SPACE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				if (action == KeyEvent.ACTION_UP) {
					togglePlayback();
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_ESCAPE) {
				if (action == KeyEvent.ACTION_UP) {
					togglePlaybackControls();
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MOVE_HOME || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
				if (action == KeyEvent.ACTION_UP) {
					restartPlayback();
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
				if (action == KeyEvent.ACTION_UP) {
					resetPlaybackSpeed();
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DEL) {
				if (action == KeyEvent.ACTION_UP) {
					NavHelper.popToMainFragment(getActivity());
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				if (action == KeyEvent.ACTION_UP) {
					increasePlaybackSpeed();
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				if (action == KeyEvent.ACTION_UP) {
					decreasePlaybackSpeed();
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (action == KeyEvent.ACTION_UP) {
					seekRelative(-10);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (action == KeyEvent.ACTION_UP) {
					seekRelative(10);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
				if (action == KeyEvent.ACTION_UP) {
					seekRelative(60);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
				if (action == KeyEvent.ACTION_UP) {
					seekRelative(-60);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
				if (action == KeyEvent.ACTION_UP) {
					resumePlayback();
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
				if (action == KeyEvent.ACTION_UP) {
					pausePlayback();
				}
				return true;
			} else {
				return false;
			}
		} else if (MainApplication.getInstance().getConnectionType() == ExtendedSessionType.deskrt
			&& !playbackTutorial.isShowing() && !newsTutorial.isShowing()) {

			if (keyCode == KeyEvent.KEYCODE_MENU) {
				if (action == KeyEvent.ACTION_UP) {
					togglePieMenu(true);
				}
				return true;
			}

			// While the pie is open, it handles all keys except MENU, which closes it above.
			PieView pie = pieMenu;
			if (pie != null && pie.isActive()) {
				return pie.onKeyEvent(event);
			}

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return false;
			}

			SessionState session = this.session;
			// With the unrestricted keyboard open, Enter sends the field's text and other keys are
			// left for the EditText.
			if (session != null && session.getCurrentView() == AccessLevel.UNRESTRICTED) {
				if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
					if (action == KeyEvent.ACTION_UP) {
						sendUnrestrictedInput();
					}
					return true;
				}
				return false;
			}

			// Otherwise the virtual keyboard decides whether the key goes to the remote side.
			if (gestureDetector.handleKeyEvent(event)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onTransferProgress(int progress)
	{
		updateTransferProgress(progress);
	}

	@Override
	public void onConnectionEstablished(int sessionId, long localCid, String users, String localAlias, String remoteAlias, byte[] image, long lastTxTime)
	{
		// Records the outgoing session with the address saved in onViewCreated when the connection
		// was started.
		MainApplication.getInstance().setOutgoingSession(ExtendedSessionType.deskrt, sessionId, localCid, connectAddress, remoteAlias, users, image);
	}

	@Override
	public void onConnectionClosed(boolean finished)
	{
		// The session is left only when the close is final; other closes keep the fragment.
		if (finished) {
			MainApplication.getInstance().clearOutgoingSession(true);
			finishSession();
		}
	}

	@Override
	public void onSessionReset()
	{
		// Any open remote-restart dialog for the current connection is closed on the main thread.
		MainApplication.getInstance().resetOutgoingSession();
		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run()
			{
				final DialogHelper dialogHelper = connectionActions;
				if (dialogHelper != null) {
					dialogHelper.closeRemoteRestartDialog(MainApplication.getInstance().getConnectionId());
				}
			}
		});
	}

	/**
	 * Runs only in touchpad mode. It shows the remote cursor bitmap, or the default pointer when
	 * there is none, and then repositions it.
	 */
	@Override
	public void onCursorUpdated()
	{
		TouchMouseHandler touchCtrl = touchController;
		if (touchCtrl == null) {
			return;
		}
		ImageView cursorView = localCursor;
		if (cursorView == null) {
			return;
		}
		if (touchCtrl.getTouchMode() != TouchMode.touch_mode_touchpad) {
			return;
		}

		ImageViewState imageViewState = JniAdExt.getCursorState();

		Bitmap bitmap = imageViewState.bitmap;
		if (bitmap != null) {
			cursorView.setImageBitmap(bitmap);
		} else {
			cursorView.setImageResource(R.drawable.ic_pointer);
		}

		if (imageViewState.startX >= 0 && imageViewState.startY >= 0) {
			cursorView.setVisibility(View.VISIBLE);
		}

		updateLocalCursorPosition();
	}

	@Override
	protected boolean isMainControlEnabled()
	{
		// The main control is disabled when the licence has the feature that hides the session
		// banner.
		return !JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_HIDE_SESSION_BANNER);
	}

	@Override
	protected boolean isDrawerEnabled() {
		return false;
	}

	@SuppressWarnings("deprecation")
	private void unregisterSystemUiVisibilityListener(final View decorView)
	{
		decorView.setOnSystemUiVisibilityChangeListener(null);
	}

	@TargetApi(Build.VERSION_CODES.R)
	private void unregisterWindowInsetsListener(final View decorView)
	{
		decorView.setOnApplyWindowInsetsListener(null);
	}

	private void cancelHidePlaybackControls()
	{
		handler.removeMessages(MessageType.MSG_HIDE_PLAYBACK_CTRL.getCode());
	}

	/**
	 * The session records the visibility only when the container exists. Showing the controls
	 * refreshes the progress bar and re-arms auto-hide unless paused.
	 */
	private void applyPlaybackControlsVisibility(final int requestedVisibility)
	{
		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run()
			{
				SessionState session = ConnectionFragment.this.session;
				if (session == null) {
					return;
				}

				View ctrl = playbackContainer;
				if (ctrl != null) {
					session.setPlaybackControlsVisibility(requestedVisibility);

					ctrl.setVisibility(requestedVisibility);
					if (requestedVisibility == View.VISIBLE) {
						updatePlaybackProgress();
						scheduleHidePlaybackControls(!session.isPaused());
					}
				}
			}
		});
	}

	/**
	 * Applies the mode on the main thread, and only while the fragment is attached to an activity
	 * with a window.
	 */
	private void setSoftInputMode(int softInputMode)
	{
		final int finalSoftInputMode = softInputMode;

		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run()
			{
				Activity activity = (AppCompatActivity) getActivity();
				if (activity == null) {
					return;
				}

				Window window = activity.getWindow();
				if (window == null) {
					return;
				}

				window.setSoftInputMode(finalSoftInputMode);
			}
		});
	}

	/**
	 * Holds the fragment weakly, so the observer cannot keep a destroyed fragment alive. The
	 * session argument is not stored.
	 */
	private static class StateObserver implements Observer<Object> {
		private final WeakReference<ConnectionFragment> fragRef;

		public  StateObserver(ConnectionFragment frag, SessionState session)
		{
			this.fragRef = new WeakReference<>(frag);
		}

		@Override
		public void onChanged(Object state)
		{
			ConnectionFragment frag = fragRef.get();
			if (frag == null) {
				return;
			}

			frag.applyInactiveSoftInputMode();
			frag.hideKeyboards();
		}
	}

	/**
	 * Each field has its own watcher so it updates only its own trash and microphone buttons.
	 */
	private final TextWatcher topTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			updateInputButtons(s, topTrashButton, topMicButton);
		}
	};

	private final TextWatcher bottomTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			updateInputButtons(s, bottomTrashButton, bottomMicButton);
		}
	};

	/**
	 * Steps 1 to 3 point at pie slices. When a slice cannot be located, skipStep is called and the
	 * switch falls through to the next case, so step 4, the surface, is still shown.
	 */
	private final TapTargetHelper playbackTutorial =
			new TapTargetHelper() {
				@Override
				protected TapTarget getTarget(int step)
				{
					// a step whose pie item cannot be located is skipped and the next one is shown
					switch (step) {
						case 0:
							hidePieMenuAsync();
							return TapTarget.forView(
									nubsiView,
									JniAdExt.getLocalizedString("ad.tutorial.nubsi.title"),
									JniAdExt.getLocalizedString("ad.tutorial.nubsi.desc"));

						case 1: {
							showPieMenuAsync(false);
							Rect inputRect = getPieItemTargetRect(inputItem);
							if (inputRect != null) {
								TapTarget target = TapTarget.forBounds(
										inputRect,
										JniAdExt.getLocalizedString("ad.tutorial.input.title"),
										JniAdExt.getLocalizedString("ad.tutorial.input.desc"));
								target.targetRadius(25);
								return target;
							}
							skipStep();
						}
						// falls through

						case 2: {
							showPieMenuAsync(false);
							Rect monitorRect = getPieItemTargetRect(monitorsItem);
							if (monitorRect != null) {
								TapTarget target = TapTarget.forBounds(
										monitorRect,
										JniAdExt.getLocalizedString("ad.tutorial.monitor.title"),
										JniAdExt.getLocalizedString("ad.tutorial.monitor.desc"));
								target.targetRadius(25);
								return target;
							}
							skipStep();
						}
						// falls through

						case 3: {
							showPieMenuAsync(false);
							Rect closeRect = getPieItemTargetRect(closeItem);
							if (closeRect != null) {
								TapTarget target = TapTarget.forBounds(
										closeRect,
										JniAdExt.getLocalizedString("ad.tutorial.close.title"));
								target.targetRadius(25);
								return target;
							}
							skipStep();
						}
						// falls through

						case 4:
							hidePieMenuAsync();
							return TapTarget.forView(
									surfaceView,
									JniAdExt.getLocalizedString("ad.tutorial.screen_end.title"),
									JniAdExt.getLocalizedString("ad.tutorial.screen_end.desc"));

						default:
							return null;
					}
				}

				// The tutorial counts as shown either way. Finishing marks the news as seen and
				// clears the forced flag. Aborting starts the news tutorial if it has not been
				// seen.
				@Override
				protected void onSequenceFinished(boolean success)
				{
					hidePieMenuAsync();
					MainApplication.getInstance().setTutorialShown(true);
					if (success) {
						int lastReleaseCode = 70200;
						MainApplication.getInstance().setLastNewsRelease(lastReleaseCode);
						MainApplication.getInstance().setTutorialForced(false);
					} else {
						if (MainApplication.getInstance().getLastNewsRelease() != 70200) {
							newsTutorial.start(getActivity());
						}
					}
				}
			};

	/**
	 * A single step points at the file manager slice. Finishing, whether completed or not, marks
	 * the news as seen and clears the forced flag.
	 */
	private final TapTargetHelper newsTutorial =
		new TapTargetHelper() {
			@Override
			protected TapTarget getTarget(int step)
			{
				String newsVersion = "7.2.0";

				String title = String.format(JniAdExt.getLocalizedString("ad.tutorial.news.title"), newsVersion);
				if (step == 0) {
					showPieMenuAsync(false);
					Rect fileManagerRect = getPieItemTargetRect(fileManagerItem);
					if (fileManagerRect != null) {
						TapTarget target = TapTarget.forBounds(
								fileManagerRect,
								title,
								JniAdExt.getLocalizedString("ad.tutorial.news.android.filemanager"));
						target.targetRadius(25);
						return target;
					}
					skipStep();
				}

				return null;
			}

			@Override
			protected void onSequenceFinished(boolean success)
			{
				hidePieMenuAsync();
				int lastReleaseCode = 70200;
				MainApplication.getInstance().setLastNewsRelease(lastReleaseCode);
				MainApplication.getInstance().setTutorialForced(false);
			}
		};
}

/*
 * Shows and edits the per-session input settings: mouse-and-keyboard control, clipboard sync,
 * clipboard file sync, blocking user input, automatic keyboard and touch mode. Each checkbox row
 * reads an int from JniAdExt and wraps it in SettingsFlags. The supported and allowed flags choose
 * how the label text is transformed, and the enabled flag sets the box. A click writes back a new
 * SettingsFlags that carries only the enabled choice. onViewCreated caches the views, fills them,
 * attaches listeners and then registers as lifecycle listener and settings observer. onDestroyView
 * undoes both registrations and drops the view references. Privacy-feature callbacks are posted to
 * the main thread and refresh only the rows they affect.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.input.SettingKey;
import app.input.SettingsFlags;
import app.input.TouchModeFactory;

import app.modes.PrivacyFeature;
import app.modes.SessionSetting;
import app.modes.TouchMode;

public class ConnectionSettingsFragmentInput extends Fragment implements JniAdExt.FragmentLifecycleListener, JniAdExt.ClientSettingsObserver {

    /**
     * Label and checkbox of the mouse-and-keyboard row. Like every view field below, they are set
     * in onViewCreated and nulled in onDestroyView, so they are null whenever no view exists.
     */
    private TextView mouseKeyboardDescription;
    private CheckBox mouseKeyboardCheckBox;

    /**
     * Clipboard row. Depending on client mode it shows either the text-only clipboard setting or
     * the combined clipboard setting.
     */
    private TextView clipboardDescription;
    private CheckBox clipboardCheckBox;

    /**
     * Container of the clipboard-files row. It is visible only in client mode (split clipboard)
     * and GONE otherwise, which is why it is kept as a field.
     */
    private LinearLayout clipboardFilesLayout;
    private TextView clipboardFilesDescription;
    private CheckBox clipboardFilesCheckBox;

    /**
     * Block-user-input row, refreshed at view creation and on pf_block_input changes.
     */
    private TextView blockUserInputDescription;
    private CheckBox blockUserInputCheckBox;

    /**
     * Reads the current block-input setting and applies it to the row. The label is treated as
     * supported when the setting is supported, and as allowed only when it is both supported and
     * allowed. The checkbox mirrors the enabled flag.
     */
    private void updateBlockUserInputView() {
        // get the current settings
        SettingsFlags blockUserInputFlags = new SettingsFlags(JniAdExt.getSessionSettingInt(SessionSetting.BLOCK_USER_INPUT));

        // Example: a setting that is supported but not allowed passes true and false, so the label
        // is shown as supported but disallowed.
        ViewHelper.setTextWithTransform(blockUserInputDescription, JniAdExt.translate("ad.menu.block"), blockUserInputFlags.isSupported(), blockUserInputFlags.isSupported() && blockUserInputFlags.isAllowed());
        ViewHelper.setCheckedState(blockUserInputCheckBox, blockUserInputFlags.isEnabled());
    }

    /**
     * Same scheme as the block-input row, for mouse-and-keyboard control. Called initially and on
     * pf_input changes.
     */
    private void updateMouseKeyboardView() {
        // get the current settings
        SettingsFlags mouseKeyboardFlags = new SettingsFlags(JniAdExt.getSessionSettingInt(SessionSetting.CONTROL_MOUSE_AND_KEYBOARD));

        ViewHelper.setTextWithTransform(mouseKeyboardDescription, JniAdExt.translate("ad.menu.input"), mouseKeyboardFlags.isSupported(), mouseKeyboardFlags.isSupported() && mouseKeyboardFlags.isAllowed());
        ViewHelper.setCheckedState(mouseKeyboardCheckBox, mouseKeyboardFlags.isEnabled());
    }

    /**
     * In client mode the row reads the text-only clipboard setting and uses the frontend-clipboard
     * label. Otherwise it reads the combined clipboard setting and uses the menu label.
     */
    private void updateClipboardView(boolean isClientMode) {
        // get the current settings
        SettingsFlags clipboardFlags = new SettingsFlags(JniAdExt.getSessionSettingInt(isClientMode ? SessionSetting.SYNCHRONIZE_CLIPBOARD_TEXT : SessionSetting.SYNCHRONIZE_CLIPBOARD));

        ViewHelper.setTextWithTransform(clipboardDescription, isClientMode ? JniAdExt.translate("ad.cfg.sec.perm.frontend_clipboard") : JniAdExt.translate("ad.menu.clipboard"), clipboardFlags.isSupported(), clipboardFlags.isSupported() && clipboardFlags.isAllowed());
        ViewHelper.setCheckedState(clipboardCheckBox, clipboardFlags.isEnabled());

        // The lock check always uses the frontend-clipboard config key, whichever setting the row
        // shows. A locked key disables both label and checkbox on top of what the flags say.
        boolean canChangeClipboardOption = !JniAdExt.isConfigLocked(SettingKey.KEY_FRONTEND_CLIPBOARD);
        ViewHelper.setViewEnabled(clipboardDescription, canChangeClipboardOption);
        ViewHelper.setViewEnabled(clipboardCheckBox, canChangeClipboardOption);
    }

    /**
     * The files row depends on the clipboard setting as well as its own. Its label counts as
     * supported only if both are supported, and as allowed only if both are supported and allowed.
     * Example: clipboard supported but not allowed, files supported and allowed, gives supported
     * true and allowed false.
     */
    private void updateClipboardFilesView(boolean isClientMode) {
        // get the current settings
        SettingsFlags clipboardFlags = new SettingsFlags(JniAdExt.getSessionSettingInt(isClientMode ? SessionSetting.SYNCHRONIZE_CLIPBOARD_TEXT : SessionSetting.SYNCHRONIZE_CLIPBOARD));
        // Read the same way in both modes; only the clipboard setting above switches with client
        // mode.
        SettingsFlags clipboardFilesFlags = new SettingsFlags(JniAdExt.getSessionSettingInt(SessionSetting.SYNCHRONIZE_CLIPBOARD_FILES));
        boolean isClipboardEnabledAndAllowed = clipboardFlags.isSupported() && clipboardFlags.isAllowed();
        boolean isClipboardFilesEnabledAndAllowed = clipboardFilesFlags.isSupported() && clipboardFilesFlags.isAllowed();
        ViewHelper.setTextWithTransform(clipboardFilesDescription, JniAdExt.translate("ad.cfg.sec.perm.frontend_clipboard_files"), clipboardFlags.isSupported() && clipboardFilesFlags.isSupported(), isClipboardEnabledAndAllowed && isClipboardFilesEnabledAndAllowed);

        ViewHelper.setCheckedState(clipboardFilesCheckBox, clipboardFilesFlags.isEnabled());

        // Passes the stored clipboard enabled state, so the files row is editable only while
        // clipboard sync is on.
        updateClipboardFilesLayout(isClientMode, clipboardFlags.isEnabled());
    }

    /**
     * Outside client mode the row is GONE and its enabled state is left untouched. In client mode
     * it is visible and editable only when clipboard sync is enabled and the files config key is
     * not locked. Example: clipboard on but files key locked leaves the row visible yet disabled.
     * Also called from the clipboard listener with the newly checked value.
     */
    private void updateClipboardFilesLayout(boolean isClientMode, boolean isClipboardEnabled) {
        if (isClientMode) {
            boolean canChangeClipboardFilesOption = isClipboardEnabled && !JniAdExt.isConfigLocked(SettingKey.KEY_FRONTEND_CLIPBOARD_FILES);
            ViewHelper.setViewEnabled(clipboardFilesDescription, canChangeClipboardFilesOption);
            ViewHelper.setViewEnabled(clipboardFilesCheckBox, canChangeClipboardFilesOption);

            ViewHelper.setViewVisibility(clipboardFilesLayout, View.VISIBLE);
        } else {
            ViewHelper.setViewVisibility(clipboardFilesLayout, View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes both registrations from onViewCreated before the cached views are nulled.
        JniAdExt.removeClientSettingsObserver(this);
        JniAdExt.removeFragmentLifecycleListener(this);
        mouseKeyboardDescription = null;
        mouseKeyboardCheckBox = null;
        clipboardDescription = null;
        clipboardCheckBox = null;
        clipboardFilesLayout = null;
        clipboardFilesDescription = null;
        clipboardFilesCheckBox = null;
        blockUserInputDescription = null;
        blockUserInputCheckBox = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get views
        mouseKeyboardDescription = view.findViewById(R.id.connection_settings_input_control_mouse_and_keyboard_description);
        mouseKeyboardCheckBox = view.findViewById(R.id.connection_settings_input_control_mouse_and_keyboard_checkbox);
        clipboardDescription = view.findViewById(R.id.connection_settings_input_synchronize_clipboard_description);
        clipboardCheckBox = view.findViewById(R.id.connection_settings_input_synchronize_clipboard_checkbox);
        clipboardFilesLayout = view.findViewById(R.id.connection_settings_input_synchronize_clipboard_files_layout);
        clipboardFilesDescription = view.findViewById(R.id.connection_settings_input_synchronize_clipboard_files_description);
        clipboardFilesCheckBox = view.findViewById(R.id.connection_settings_input_synchronize_clipboard_files_checkbox);
        blockUserInputDescription = view.findViewById(R.id.connection_settings_input_block_user_input_description);
        blockUserInputCheckBox = view.findViewById(R.id.connection_settings_input_block_user_input_checkbox);
        // Views only needed here stay local. Observer callbacks never refresh the automatic
        // keyboard or the touch-mode buttons.
        TextView automaticKeyboardDescription = view.findViewById(R.id.connection_settings_input_auto_keyboard_description);
        CheckBox automaticKeyboardCheckBox = view.findViewById(R.id.connection_settings_input_auto_keyboard_checkbox);
        TextView touchModeTitle = view.findViewById(R.id.connection_settings_input_title_touch_mode);
        TextView touchModeMouseDescription = view.findViewById(R.id.connection_settings_input_touch_mode_mouse_description);
        RadioButton touchModeMouseRadioButton = view.findViewById(R.id.connection_settings_input_touch_mode_mouse_radiobutton);
        TextView touchModeTouchpadDescription = view.findViewById(R.id.connection_settings_input_touch_mode_touchpad_description);
        RadioButton touchModeTouchpadRadioButton = view.findViewById(R.id.connection_settings_input_touch_mode_touchpad_radiobutton);
        TextView touchModeDirectDescription = view.findViewById(R.id.connection_settings_input_touch_mode_direct_description);
        RadioButton touchModeDirectRadioButton = view.findViewById(R.id.connection_settings_input_touch_mode_direct_radiobutton);

        // link each row layout to its button
        View mouseKeyboardLayout = view.findViewById(R.id.connection_settings_input_control_mouse_and_keyboard_layout);
        ViewHelper.forwardFocus(mouseKeyboardLayout, mouseKeyboardCheckBox);

        View clipboardLayout = view.findViewById(R.id.connection_settings_input_synchronize_clipboard_layout);
        ViewHelper.forwardFocus(clipboardLayout, clipboardCheckBox);

        // The files row reuses the cached layout field as its container, because that same layout
        // is shown and hidden later.
        ViewHelper.forwardFocus(clipboardFilesLayout, clipboardFilesCheckBox);

        View blockUserInputLayout = view.findViewById(R.id.connection_settings_input_block_user_input_layout);
        ViewHelper.forwardFocus(blockUserInputLayout, blockUserInputCheckBox);

        View automaticKeyboardLayout = view.findViewById(R.id.connection_settings_input_auto_keyboard_layout);
        ViewHelper.forwardFocus(automaticKeyboardLayout, automaticKeyboardCheckBox);

        View touchModeMouseLayout = view.findViewById(R.id.connection_settings_input_touch_mode_mouse_layout);
        ViewHelper.forwardFocus(touchModeMouseLayout, touchModeMouseRadioButton);

        View touchModeTouchpadLayout = view.findViewById(R.id.connection_settings_input_touch_mode_touchpad_layout);
        ViewHelper.forwardFocus(touchModeTouchpadLayout, touchModeTouchpadRadioButton);

        View touchModeDirectLayout = view.findViewById(R.id.connection_settings_input_touch_mode_direct_layout);
        ViewHelper.forwardFocus(touchModeDirectLayout, touchModeDirectRadioButton);

        // set up views
        automaticKeyboardDescription.setText(JniAdExt.translate("ad.cfg.video.fx.auto_keyboard"));
        touchModeTitle.setText(JniAdExt.translate("ad.menu.input.touch_mode.title"));
        touchModeMouseDescription.setText(JniAdExt.translate("ad.menu.input.touch_mode.mouse"));
        touchModeTouchpadDescription.setText(JniAdExt.translate("ad.menu.input.touch_mode.touchpad"));
        touchModeDirectDescription.setText(JniAdExt.translate("ad.menu.input.touch_mode.direct"));

        // Read once for the initial fill. The clipboard listener and the observer query
        // isClipboardSplit again each time, so they follow later changes.
        boolean isClientMode = JniAdExt.isClipboardSplit();
        // get the current settings
        updateMouseKeyboardView();
        updateClipboardView(isClientMode);
        // Runs after the clipboard row is filled. It reads the clipboard setting itself and sets
        // the files row's visibility and enabled state from it.
        updateClipboardFilesView(isClientMode);
        updateBlockUserInputView();

        // update automatic keyboard flag
        automaticKeyboardCheckBox.setChecked(JniAdExt.getSessionSettingBool(SessionSetting.AUTOMATIC_KEYBOARD));
        // Checks the radio button whose mode matches the stored value. If the value maps to none
        // of the three modes, all stay unchecked.
        TouchMode touchMode = TouchModeFactory.fromInt(JniAdExt.getSessionSettingInt(SessionSetting.TOUCH_MODE));
        touchModeMouseRadioButton.setChecked(touchMode == TouchMode.touch_mode_mouse);
        touchModeTouchpadRadioButton.setChecked(touchMode == TouchMode.touch_mode_touchpad);
        touchModeDirectRadioButton.setChecked(touchMode == TouchMode.touch_mode_direct);
        // Direct mode is greyed out when unsupported, but it is still shown as checked if it is
        // the stored mode, since setChecked ran first.
        boolean isDirectModeEnabled = JniAdExt.isDirectTouchModeSupported();
        touchModeDirectDescription.setEnabled(isDirectModeEnabled);
        touchModeDirectRadioButton.setEnabled(isDirectModeEnabled);

        // set up listeners
        mouseKeyboardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Builds a new SettingsFlags holding only the user's enabled choice. The supported
                // and allowed flags read earlier are not carried into it.
                SettingsFlags flags = new SettingsFlags();
                flags.setEnabled(isChecked);
                JniAdExt.setSessionSettingInt(SessionSetting.CONTROL_MOUSE_AND_KEYBOARD, flags.getFlags());
            }
        });

        clipboardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingsFlags flags = new SettingsFlags();
                flags.setEnabled(isChecked);
                // Re-reads the split state at click time, so the write targets the setting the row
                // now represents.
                boolean isClientMode = JniAdExt.isClipboardSplit();
                JniAdExt.setSessionSettingInt(isClientMode ? SessionSetting.SYNCHRONIZE_CLIPBOARD_TEXT : SessionSetting.SYNCHRONIZE_CLIPBOARD, flags.getFlags());

                // Uses the new checked value rather than the stored setting, so the files row is
                // enabled or disabled immediately.
                updateClipboardFilesLayout(isClientMode, isChecked);
            }
        });

        clipboardFilesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingsFlags flags = new SettingsFlags();
                flags.setEnabled(isChecked);
                // The files setting has a single key in both modes, so there is no client-mode
                // switch here.
                JniAdExt.setSessionSettingInt(SessionSetting.SYNCHRONIZE_CLIPBOARD_FILES, flags.getFlags());
            }
        });

        blockUserInputCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingsFlags flags = new SettingsFlags();
                flags.setEnabled(isChecked);
                // Same write pattern as the other checkbox rows, for blocking input.
                JniAdExt.setSessionSettingInt(SessionSetting.BLOCK_USER_INPUT, flags.getFlags());
            }
        });

        automaticKeyboardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // automatic keyboard checkbox
                JniAdExt.setSessionSettingBool(SessionSetting.AUTOMATIC_KEYBOARD, isChecked);
            }
        });

        touchModeMouseRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each radio button stores its mode and clears the other two itself. The unchecks
                // it causes arrive with isChecked false and are ignored, so each selection writes
                // exactly once and does not recurse.
                if (isChecked) {
                    JniAdExt.setSessionSettingInt(SessionSetting.TOUCH_MODE, TouchMode.touch_mode_mouse.getValue());
                    touchModeTouchpadRadioButton.setChecked(false);
                    touchModeDirectRadioButton.setChecked(false);
                }
            }
        });

        touchModeTouchpadRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Touchpad mode is written as its TouchMode value, and the mouse and direct
                    // buttons are cleared.
                    JniAdExt.setSessionSettingInt(SessionSetting.TOUCH_MODE, TouchMode.touch_mode_touchpad.getValue());
                    touchModeMouseRadioButton.setChecked(false);
                    touchModeDirectRadioButton.setChecked(false);
                }
            }
        });

        touchModeDirectRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // This write is reachable only while the direct button is enabled, that is,
                    // when direct touch mode is supported.
                    JniAdExt.setSessionSettingInt(SessionSetting.TOUCH_MODE, TouchMode.touch_mode_direct.getValue());
                    touchModeMouseRadioButton.setChecked(false);
                    touchModeTouchpadRadioButton.setChecked(false);
                }
            }
        });

        // Registration comes after all views and listeners exist, so any callback arriving now
        // finds a fully set-up screen.
        JniAdExt.addFragmentLifecycleListener(this);

        // register as client settings observer
        JniAdExt.addClientSettingsObserver(this);
    }

    // inflate the view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection_settings_input, container, false);
    }

    // ClientSettingsObserver implementation

    @Override
    public void onPrivacyFeatureChanged(PrivacyFeature feature) {
        // The refresh is posted with runOnMainThread because it changes views.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                switch (feature) {
                    case pf_input:
                        updateMouseKeyboardView();
                        break;
                    // A pf_clipboard change refreshes both clipboard rows, because the files row
                    // depends on the clipboard flags. A pf_clipboard_files change refreshes only
                    // the files row.
                    case pf_clipboard:
                    case pf_clipboard_files:
                        // Read at callback time, so a change in split state since the view was
                        // created is reflected.
                        boolean isClientMode = JniAdExt.isClipboardSplit();
                        if (feature == PrivacyFeature.pf_clipboard) {
                            updateClipboardView(isClientMode);
                        }
                        updateClipboardFilesView(isClientMode);
                        break;
                    case pf_block_input:
                        updateBlockUserInputView();
                        break;
                    // Privacy features not shown on this screen are ignored.
                    default:
                        break;
                }
            }
        });
    }

    // FragmentLifecycleListener implementation

    @Override
    public void onSessionStateChanged(boolean isSessionStarted) {
        // A session start leaves this settings screen for the main fragment; a session end does
        // nothing.
        if (isSessionStarted) {
            NavHelper.navigateToDestination(getActivity(), R.id.mainFragment);
        }
    }

}

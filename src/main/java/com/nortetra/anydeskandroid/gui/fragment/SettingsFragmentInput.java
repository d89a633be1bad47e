/*
 * Shows the input settings screen and keeps its controls in step with values held through
 * JniAdExt. onViewCreated binds every view, sets labels from translation keys, attaches one
 * listener per control that writes the new value back at once, and then calls refreshSettingStates
 * to load the stored values. The same refresh runs again in onResume. It checks each control from
 * its stored value, and it enables or disables each description and control pair depending on
 * whether the key is locked. The file clipboard row also depends on the text clipboard permission,
 * so updateClipboardOptions is called both on refresh and when that checkbox changes.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.input.SettingKey;
import app.input.TranslationMode;
import app.input.TouchModeFactory;
import app.modes.TouchMode;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

public class SettingsFragmentInput extends Fragment {

    /**
     * These view references are valid only between onViewCreated and onDestroyView. Each
     * description is enabled or disabled together with the control beside it.
     */
    private TextView autoKeyboardDescription;
    private CheckBox autoKeyboardCheckBox;
    private TextView syncTextClipboardDescription;
    private CheckBox syncTextClipboardCheckBox;
    private TextView syncFileClipboardDescription;
    private CheckBox syncFileClipboardCheckBox;
    private TextView touchModeTitle;
    private TextView touchModeMouseDescription;
    private RadioButton touchModeMouseRadio;
    private TextView touchModeTouchpadDescription;
    private RadioButton touchModeTouchpadRadio;
    private TextView autoTouchToTouchModeDescription;
    private CheckBox autoTouchToTouchModeCheckBox;
    private TextView injectMouseAsTouchDescription;
    private CheckBox injectMouseAsTouchCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot lets the fragment manager attach the returned view, while
        // the container still supplies the layout parameters.
        return inflater.inflate(R.layout.fragment_settings_input, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ids must exist in fragment_settings_input. findViewById returns null for an id it
        // cannot find, and the setText and listener calls below would then throw.
        this.autoKeyboardDescription = view.findViewById(R.id.settings_input_auto_keyboard_description);
        this.autoKeyboardCheckBox = view.findViewById(R.id.settings_input_auto_keyboard_checkbox);
        this.syncTextClipboardDescription = view.findViewById(R.id.settings_input_sync_text_clipboard_description);
        this.syncTextClipboardCheckBox = view.findViewById(R.id.settings_input_sync_text_clipboard_checkbox);
        this.syncFileClipboardDescription = view.findViewById(R.id.settings_input_sync_file_clipboard_description);
        this.syncFileClipboardCheckBox = view.findViewById(R.id.settings_input_sync_file_clipboard_checkbox);
        this.touchModeTitle = view.findViewById(R.id.settings_input_title_touch_mode);
        this.touchModeMouseDescription = view.findViewById(R.id.settings_input_touch_mode_mouse_description);
        this.touchModeMouseRadio = view.findViewById(R.id.settings_input_touch_mode_mouse_radiobutton);
        this.touchModeTouchpadDescription = view.findViewById(R.id.settings_input_touch_mode_touchpad_description);
        this.touchModeTouchpadRadio = view.findViewById(R.id.settings_input_touch_mode_touchpad_radiobutton);
        this.autoTouchToTouchModeDescription = view.findViewById(R.id.settings_input_auto_touch_to_touch_mode_description);
        this.autoTouchToTouchModeCheckBox = view.findViewById(R.id.settings_input_auto_touch_to_touch_mode_checkbox);
        this.injectMouseAsTouchDescription = view.findViewById(R.id.settings_input_inject_mouse_as_touch_description);
        this.injectMouseAsTouchCheckBox = view.findViewById(R.id.settings_input_inject_mouse_as_touch_checkbox);

        ViewHelper.forwardFocus(view.findViewById(R.id.settings_input_auto_keyboard_layout), this.autoKeyboardCheckBox);
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_input_sync_text_clipboard_layout), this.syncTextClipboardCheckBox);
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_input_sync_file_clipboard_layout), this.syncFileClipboardCheckBox);
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_input_touch_mode_mouse_layout), this.touchModeMouseRadio);
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_input_touch_mode_touchpad_layout), this.touchModeTouchpadRadio);
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_input_auto_touch_to_touch_mode_layout), this.autoTouchToTouchModeCheckBox);
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_input_inject_mouse_as_touch_layout), this.injectMouseAsTouchCheckBox);

        // Label text comes from JniAdExt.translate keys rather than Android string resources. A
        // wrong key changes what is shown but does not change which setting the control writes.
        this.autoKeyboardDescription.setText(JniAdExt.translate("ad.cfg.video.fx.auto_keyboard"));
        this.syncTextClipboardDescription.setText(JniAdExt.translate("ad.cfg.sec.perm.frontend_clipboard"));
        this.syncFileClipboardDescription.setText(JniAdExt.translate("ad.cfg.sec.perm.frontend_clipboard_files"));
        this.touchModeTitle.setText(JniAdExt.translate("ad.menu.input.touch_mode.title"));
        this.touchModeMouseDescription.setText(JniAdExt.translate("ad.menu.input.touch_mode.mouse"));
        this.touchModeTouchpadDescription.setText(JniAdExt.translate("ad.menu.input.touch_mode.touchpad"));
        this.autoTouchToTouchModeDescription.setText(JniAdExt.translate("ad.cfg.input.auto_touch_to_touch_mode"));
        this.injectMouseAsTouchDescription.setText(JniAdExt.translate("ad.cfg.input.inject_mouse_as_touch"));

        this.autoKeyboardCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The automatic keyboard flag is written to the JniAdExt config and also
                        // copied into the application's shared preferences under the key's string.
                        // No other option in this screen writes that second copy.
                        JniAdExt.setConfigBool(
                                SettingKey.KEY_AUTOMATIC_KEYBOARD,
                                isChecked);
                        AppUtils.putBooleanPref(
                                MainApplication.getInstance().getPrefs(),
                                SettingKey.KEY_AUTOMATIC_KEYBOARD.getKey(),
                                isChecked);
                    }
                });

        this.syncTextClipboardCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Text clipboard sync is stored as a permission, not as a config value.
                        // The file clipboard row is updated right away, so its enabled state
                        // follows this checkbox without waiting for the next refresh.
                        JniAdExt.setPermissionBool(
                                SettingKey.KEY_FRONTEND_CLIPBOARD,
                                isChecked);
                        updateClipboardOptions(isChecked);
                    }
                });

        this.syncFileClipboardCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The file clipboard permission is written on its own. Disabling its row
                        // through updateClipboardOptions does not change the stored value.
                        JniAdExt.setPermissionBool(
                                SettingKey.KEY_FRONTEND_CLIPBOARD_FILES,
                                isChecked);
                    }
                });

        this.touchModeMouseRadio.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only the change to checked writes a value, and this listener then clears
                        // the touchpad radio, so the code itself keeps the two buttons exclusive.
                        // For example, tapping mouse while touchpad is checked stores the mouse
                        // value and clears touchpad. If touchpad's listener then sees false, it
                        // writes nothing, so the stored value is not overwritten.
                        if (isChecked) {
                            JniAdExt.setConfigInt(
                                    SettingKey.KEY_TOUCH_MODE,
                                    TouchMode.touch_mode_mouse.getValue());
                            ViewHelper.setCheckedState(touchModeTouchpadRadio, false);
                        }
                    }
                });

        this.touchModeTouchpadRadio.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // This mirrors the mouse listener. It stores the touchpad value, then
                        // clears the mouse radio, whose listener ignores the change to unchecked.
                        if (isChecked) {
                            JniAdExt.setConfigInt(
                                    SettingKey.KEY_TOUCH_MODE,
                                    TouchMode.touch_mode_touchpad.getValue());
                            ViewHelper.setCheckedState(touchModeMouseRadio, false);
                        }
                    }
                });

        this.autoTouchToTouchModeCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        JniAdExt.setConfigBool(
                                SettingKey.KEY_AUTOMATIC_TOUCH_TO_TOUCH_MODE,
                                isChecked);
                    }
                });

        this.injectMouseAsTouchCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The checkbox maps to TranslationMode: checked stores translate,
                        // unchecked stores none, both as the value from getValue. MainApplication
                        // is then told that the input settings changed.
                        JniAdExt.setConfigInt(
                                SettingKey.KEY_INJECT_MOUSE_AS_TOUCH,
                                (isChecked ? TranslationMode.translate : TranslationMode.none).getValue());
                        MainApplication.getInstance().onInputSettingsChanged();
                    }
                });

        // This loads stored values and lock states only after every view is bound and every
        // listener is set.
        refreshSettingStates();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // The fragment can outlive its view, for example on the back stack. Clearing these
        // references lets the old view hierarchy be freed.
        this.autoKeyboardDescription = null;
        this.autoKeyboardCheckBox = null;
        this.syncTextClipboardDescription = null;
        this.syncTextClipboardCheckBox = null;
        this.syncFileClipboardDescription = null;
        this.syncFileClipboardCheckBox = null;
        this.touchModeTitle = null;
        this.touchModeMouseDescription = null;
        this.touchModeMouseRadio = null;
        this.touchModeTouchpadDescription = null;
        this.touchModeTouchpadRadio = null;
        this.autoTouchToTouchModeDescription = null;
        this.autoTouchToTouchModeCheckBox = null;
        this.injectMouseAsTouchDescription = null;
        this.injectMouseAsTouchCheckBox = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Values and locks are read again each time the fragment resumes, so changes made while it
        // was paused are shown.
        refreshSettingStates();
    }

    /**
     * The file clipboard row is enabled only when text clipboard sync is on and the file key is
     * not locked. For example, with the text permission true and the file key locked, the result
     * is true && false, so the description and the checkbox are both disabled.
     */
    private void updateClipboardOptions(boolean clipboardEnabled) {

        boolean fileClipboardEnabled = !JniAdExt.isSettingLocked(SettingKey.KEY_FRONTEND_CLIPBOARD_FILES);

        ViewHelper.setViewEnabled(this.syncFileClipboardDescription, clipboardEnabled && fileClipboardEnabled);
        ViewHelper.setViewEnabled(this.syncFileClipboardCheckBox, clipboardEnabled && fileClipboardEnabled);
    }

    private void refreshSettingStates() {

        ViewHelper.setCheckedState(
                this.autoKeyboardCheckBox,
                JniAdExt.getConfigBool(
                        SettingKey.KEY_AUTOMATIC_KEYBOARD));
        // This stored permission is kept and passed to updateClipboardOptions further down, so the
        // file row depends on the stored value and not on the checkbox state.
        boolean clipboardEnabled = JniAdExt.getPermissionBool(
                SettingKey.KEY_FRONTEND_CLIPBOARD);
        ViewHelper.setCheckedState(
                this.syncTextClipboardCheckBox,
                clipboardEnabled);
        ViewHelper.setCheckedState(
                this.syncFileClipboardCheckBox,
                JniAdExt.getPermissionBool(SettingKey.KEY_FRONTEND_CLIPBOARD_FILES));
        // TouchModeFactory turns the stored int into a TouchMode. If the result is neither mouse
        // nor touchpad, both radios end up unchecked.
        TouchMode touchMode = TouchModeFactory.fromInt(
                JniAdExt.getConfigInt(
                        SettingKey.KEY_TOUCH_MODE));

        ViewHelper.setCheckedState(
                this.touchModeMouseRadio,
                touchMode == TouchMode.touch_mode_mouse);
        ViewHelper.setCheckedState(
                this.touchModeTouchpadRadio,
                touchMode == TouchMode.touch_mode_touchpad);
        ViewHelper.setCheckedState(
                this.autoTouchToTouchModeCheckBox,
                JniAdExt.getConfigBool(
                        SettingKey.KEY_AUTOMATIC_TOUCH_TO_TOUCH_MODE));
        // The box is checked only when the stored int maps to translate. Any other value leaves it
        // unchecked.
        ViewHelper.setCheckedState(
                this.injectMouseAsTouchCheckBox,
                TranslationMode.fromValue(
                        JniAdExt.getConfigInt(
                                SettingKey.KEY_INJECT_MOUSE_AS_TOUCH)) == TranslationMode.translate);

        // Each flag is true when its key is not locked. The matching description and control are
        // enabled together below, so a locked setting shows greyed text as well as a disabled
        // control.
        boolean settingAutoKeyboardNotLocked = !JniAdExt.isSettingLocked(
                SettingKey.KEY_AUTOMATIC_KEYBOARD);
        boolean settingClipboardNotLocked = !JniAdExt.isSettingLocked(
                SettingKey.KEY_FRONTEND_CLIPBOARD);
        boolean settingTouchModeNotLocked = !JniAdExt.isSettingLocked(
                SettingKey.KEY_TOUCH_MODE);
        boolean settingSyncTouchToTouchMode = !JniAdExt.isSettingLocked(
                SettingKey.KEY_AUTOMATIC_TOUCH_TO_TOUCH_MODE);
        boolean settingInjectMouseAsTouchNotLocked = !JniAdExt.isSettingLocked(SettingKey.KEY_INJECT_MOUSE_AS_TOUCH);

        ViewHelper.setViewEnabled(this.autoKeyboardDescription, settingAutoKeyboardNotLocked);
        ViewHelper.setViewEnabled(this.autoKeyboardCheckBox, settingAutoKeyboardNotLocked);
        ViewHelper.setViewEnabled(this.syncTextClipboardDescription, settingClipboardNotLocked);
        ViewHelper.setViewEnabled(this.syncTextClipboardCheckBox, settingClipboardNotLocked);
        // The file clipboard row is handled here and not with the others because it depends on two
        // conditions, the text clipboard permission and its own lock.
        updateClipboardOptions(clipboardEnabled);
        ViewHelper.setViewEnabled(this.touchModeMouseDescription, settingTouchModeNotLocked);
        ViewHelper.setViewEnabled(this.touchModeMouseRadio, settingTouchModeNotLocked);
        ViewHelper.setViewEnabled(this.touchModeTouchpadDescription, settingTouchModeNotLocked);
        ViewHelper.setViewEnabled(this.touchModeTouchpadRadio, settingTouchModeNotLocked);
        ViewHelper.setViewEnabled(this.autoTouchToTouchModeDescription, settingSyncTouchToTouchMode);
        ViewHelper.setViewEnabled(this.autoTouchToTouchModeCheckBox, settingSyncTouchToTouchMode);
        ViewHelper.setViewEnabled(this.injectMouseAsTouchDescription, settingInjectMouseAsTouchNotLocked);
        ViewHelper.setViewEnabled(this.injectMouseAsTouchCheckBox, settingInjectMouseAsTouchNotLocked);
    }
}

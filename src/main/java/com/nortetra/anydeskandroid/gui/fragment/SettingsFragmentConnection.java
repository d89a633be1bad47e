/*
 * Shows and edits the connection settings: the local listen port, direct connections, the proxy
 * mode, and the proxy server, port, authentication, user and password. All values are read from
 * and written to the native settings through JniAdExt. Checkboxes and radio buttons write as soon
 * as they change. The text rows open a DialogHelper dialog tagged with the setting's key string,
 * and its result comes back through onTextEntered. refreshViews fills every view from storage
 * while refreshingFromSettings is true, so guarded listeners skip their writes. Proxy changes are
 * followed by applyProxySettings. View fields exist only between onViewCreated and onDestroyView.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.DialogHelper;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import app.input.SettingKey;
import app.modes.ProxyMode;

/**
 * Implements TextInputDialog.ResultListener so the dialogs opened by the text rows can return
 * their entries through onTextEntered, matched by setting key.
 */
public class SettingsFragmentConnection extends Fragment implements TextInputDialog.ResultListener {

    /**
     * Used only to log entries rejected in onTextEntered because they are not a number or are out
     * of range.
     */
    private final Logging log = new Logging("SettingsFragmentConnection");

    /**
     * Created in onViewCreated from the child fragment manager, released and nulled in
     * onDestroyView; each click handler checks it for null before opening a dialog.
     */
    private DialogHelper settingEditor;

    // set while the views are filled from the stored settings, so the listeners do not write back
    private boolean refreshingFromSettings = false;

    private TextView miscTitle;

    /**
     * Rows edited through a dialog keep three views: the description, the displayed value, and the
     * clickable layout that opens the dialog and is disabled with the rest when the setting is
     * locked.
     */
    private TextView listenPortDescription;
    private TextView listenPortValue;
    private View listenPortLayout;

    private TextView allowDirectDescription;
    private CheckBox allowDirectCheckbox;

    private TextView proxyTitle;

    private TextView proxyModeOffDescription;
    private RadioButton proxyModeOffRadio;

    private TextView proxyModeAutoDescription;
    private RadioButton proxyModeAutoRadio;

    private TextView proxyModeManualDescription;
    private RadioButton proxyModeManualRadio;

    private TextView proxyServerDescription;
    private TextView proxyServerValue;
    private View proxyServerLayout;

    private TextView proxyPortDescription;
    private TextView proxyPortValue;
    private View proxyPortLayout;

    private TextView proxyAuthDescription;
    private CheckBox proxyAuthCheckbox;

    private TextView proxyUserDescription;
    private TextView proxyUserValue;
    private View proxyUserLayout;

    private TextView proxyPasswordDescription;
    private TextView proxyPasswordValue;
    private View proxyPasswordLayout;

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                   ViewGroup viewGroup,
                   Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_settings_connection, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Release the helper's fragment manager before dropping the reference, so it no longer
        // refers to the child fragment manager of a destroyed view.
        settingEditor.releaseFragmentManager();
        settingEditor = null;

        // Every view reference is cleared so the fragment does not keep the destroyed view
        // hierarchy alive; all are set again in the next onViewCreated.
        miscTitle = null;

        listenPortDescription = null;
        listenPortValue = null;
        listenPortLayout = null;

        allowDirectDescription = null;
        allowDirectCheckbox = null;

        proxyTitle = null;

        proxyModeOffDescription = null;
        proxyModeOffRadio = null;

        proxyModeAutoDescription = null;
        proxyModeAutoRadio = null;

        proxyModeManualDescription = null;
        proxyModeManualRadio = null;

        proxyServerDescription = null;
        proxyServerValue = null;
        proxyServerLayout = null;

        proxyPortDescription = null;
        proxyPortValue = null;
        proxyPortLayout = null;

        proxyAuthDescription = null;
        proxyAuthCheckbox = null;

        proxyUserDescription = null;
        proxyUserValue = null;
        proxyUserLayout = null;

        proxyPasswordDescription = null;
        proxyPasswordValue = null;
        proxyPasswordLayout = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refill on every resume so values and lock states that changed while the fragment was
        // paused are shown.
        refreshViews();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // The helper is bound to this fragment's child fragment manager and must exist before any
        // click listener below can open a dialog.
        settingEditor = new DialogHelper(getChildFragmentManager());

        miscTitle = (TextView) rootView.findViewById(R.id.settings_connection_title_misc);

        listenPortDescription = (TextView) rootView.findViewById(R.id.settings_connection_listen_port_description);
        listenPortValue = (TextView) rootView.findViewById(R.id.settings_connection_listen_port_value);
        listenPortLayout = rootView.findViewById(R.id.settings_connection_listen_port);

        allowDirectDescription = (TextView) rootView.findViewById(R.id.settings_connection_allow_direct_description);
        allowDirectCheckbox = (CheckBox) rootView.findViewById(R.id.settings_connection_allow_direct_checkbox);

        proxyTitle = (TextView) rootView.findViewById(R.id.settings_connection_title_proxy);

        proxyModeOffDescription = (TextView) rootView.findViewById(R.id.settings_connection_proxy_mode_off_description);
        proxyModeOffRadio = (RadioButton) rootView.findViewById(R.id.settings_connection_proxy_mode_off_radiobutton);

        proxyModeAutoDescription = (TextView) rootView.findViewById(R.id.settings_connection_proxy_mode_auto_description);
        proxyModeAutoRadio = (RadioButton) rootView.findViewById(R.id.settings_connection_proxy_mode_auto_radiobutton);

        proxyModeManualDescription = (TextView) rootView.findViewById(R.id.settings_connection_proxy_mode_manual_description);
        proxyModeManualRadio = (RadioButton) rootView.findViewById(R.id.settings_connection_proxy_mode_manual_radiobutton);

        proxyServerDescription = (TextView) rootView.findViewById(R.id.settings_connection_proxy_server_description);
        proxyServerValue = (TextView) rootView.findViewById(R.id.settings_connection_proxy_server_value);
        proxyServerLayout = rootView.findViewById(R.id.settings_connection_proxy_server);

        proxyPortDescription = (TextView) rootView.findViewById(R.id.settings_connection_proxy_port_description);
        proxyPortValue = (TextView) rootView.findViewById(R.id.settings_connection_proxy_port_value);
        proxyPortLayout = rootView.findViewById(R.id.settings_connection_proxy_port);

        proxyAuthDescription = (TextView) rootView.findViewById(R.id.settings_connection_proxy_auth_description);
        proxyAuthCheckbox = (CheckBox) rootView.findViewById(R.id.settings_connection_proxy_auth_checkbox);

        proxyUserDescription = (TextView) rootView.findViewById(R.id.settings_connection_proxy_user_description);
        proxyUserValue = (TextView) rootView.findViewById(R.id.settings_connection_proxy_user_value);
        proxyUserLayout = rootView.findViewById(R.id.settings_connection_proxy_user);

        proxyPasswordDescription = (TextView) rootView.findViewById(R.id.settings_connection_proxy_password_description);
        proxyPasswordValue = (TextView) rootView.findViewById(R.id.settings_connection_proxy_password_value);
        proxyPasswordLayout = rootView.findViewById(R.id.settings_connection_proxy_password);

        // Each row layout is paired with its checkbox or radio button through
        // ViewHelper.forwardFocus.
        ViewHelper.forwardFocus(rootView.findViewById(R.id.settings_connection_allow_direct_layout),
                allowDirectCheckbox);

        ViewHelper.forwardFocus(rootView.findViewById(R.id.settings_connection_proxy_mode_off_layout),
                proxyModeOffRadio);

        ViewHelper.forwardFocus(rootView.findViewById(R.id.settings_connection_proxy_mode_auto_layout),
                proxyModeAutoRadio);

        ViewHelper.forwardFocus(rootView.findViewById(R.id.settings_connection_proxy_mode_manual_layout),
                proxyModeManualRadio);

        ViewHelper.forwardFocus(rootView.findViewById(R.id.settings_connection_proxy_auth_layout),
                proxyAuthCheckbox);

        // set texts
        miscTitle.setText(JniAdExt.getString("ad.cfg.connection.general"));

        // The listen port label joins the label string and its hint with a single space.
        listenPortDescription.setText(
                JniAdExt.getString("ad.cfg.connection.general.local_port") +
                " " + JniAdExt.getString("ad.cfg.connection.general.local_port_hint"));

        allowDirectDescription.setText(JniAdExt.getString("ad.cfg.connection.direct"));

        proxyTitle.setText(JniAdExt.getString("ad.cfg.connection.proxy"));
        proxyModeOffDescription.setText(JniAdExt.getString("ad.cfg.connection.proxy.never_use"));
        proxyModeAutoDescription.setText(JniAdExt.getString("ad.cfg.connection.proxy.try_detect"));
        proxyModeManualDescription.setText(JniAdExt.getString("ad.cfg.connection.proxy.specific_server"));
        proxyServerDescription.setText(JniAdExt.getString("ad.cfg.connection.proxy.server"));
        proxyPortDescription.setText(JniAdExt.getString("ad.cfg.connection.proxy.port"));
        proxyAuthDescription.setText(JniAdExt.getString("ad.cfg.connection.proxy.auth.use"));
        proxyUserDescription.setText(JniAdExt.getString("ad.cfg.connection.proxy.auth.user"));
        proxyPasswordDescription.setText(JniAdExt.getString("ad.cfg.connection.proxy.auth.passwd"));

        // A stored listen port of 0 is offered in the dialog as the default port, the same way
        // refreshViews shows it; the entry is restricted to numeric input.
        listenPortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // settingEditor is null after onDestroyView has run, so a late click after that does nothing.
                if (settingEditor != null) {
                    SettingKey key = SettingKey.KEY_LISTEN_PORT;
                    int value = JniAdExt.getIntSetting(key);
                    // The key string passed here comes back as the key argument of onTextEntered,
                    // which uses it to choose the setting to store.
                    settingEditor.showTextSettingsDialog(JniAdExt.getString("ad.cfg.connection.general.local_port"),
                            key.getKey(),
                            "" + (value != 0 ? value : JniAdExt.getDefaultListenPort()),
                            InputType.TYPE_CLASS_NUMBER,
                            "");
                }
            }
        });

        // Writes the flag straight to storage with no applyProxySettings call, since this is not a
        // proxy setting.
        allowDirectCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JniAdExt.setBoolSetting(SettingKey.KEY_ALLOW_DIRECT, isChecked);
            }
        });

        // The three proxy radio buttons are kept exclusive by hand: checking one unchecks the
        // other two, and unchecked events are ignored. The others are unchecked before the refresh
        // guard, so the group stays consistent during refreshViews too.
        proxyModeOffRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    return;
                }
                ViewHelper.setCheckedState(proxyModeAutoRadio, false);
                ViewHelper.setCheckedState(proxyModeManualRadio, false);
                if (refreshingFromSettings) {
                    return;
                }
                SettingKey key = SettingKey.KEY_PROXY_MODE;
                int value = JniAdExt.getIntSetting(key);
                // Skipping a mode that is already stored means applyProxySettings runs only on a
                // real change; for example, refreshViews checking the stored mode never triggers a
                // write.
                if (value == ProxyMode.proxy_off.getCode()) {
                    return;
                }
                JniAdExt.setIntSetting(key, ProxyMode.proxy_off.getCode());
                JniAdExt.applyProxySettings();
            }
        });

        // Same pattern as the off button, for the auto-detect mode.
        proxyModeAutoRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    return;
                }
                ViewHelper.setCheckedState(proxyModeOffRadio, false);
                ViewHelper.setCheckedState(proxyModeManualRadio, false);
                if (refreshingFromSettings) {
                    return;
                }
                SettingKey key = SettingKey.KEY_PROXY_MODE;
                int value = JniAdExt.getIntSetting(key);
                if (value == ProxyMode.proxy_auto.getCode()) {
                    return;
                }
                JniAdExt.setIntSetting(key, ProxyMode.proxy_auto.getCode());
                JniAdExt.applyProxySettings();
            }
        });

        // Same pattern as the off button, for the manual proxy mode that the server, port and
        // authentication rows configure.
        proxyModeManualRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    return;
                }
                ViewHelper.setCheckedState(proxyModeOffRadio, false);
                ViewHelper.setCheckedState(proxyModeAutoRadio, false);
                if (refreshingFromSettings) {
                    return;
                }
                SettingKey key = SettingKey.KEY_PROXY_MODE;
                int value = JniAdExt.getIntSetting(key);
                if (value == ProxyMode.proxy_manual.getCode()) {
                    return;
                }
                JniAdExt.setIntSetting(key, ProxyMode.proxy_manual.getCode());
                JniAdExt.applyProxySettings();
            }
        });

        // The server dialog is prefilled with the stored address as plain text; the entry is
        // stored and applied in onTextEntered.
        proxyServerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingEditor != null) {
                    settingEditor.showTextSettingsDialog(
                            JniAdExt.getString("ad.cfg.connection.proxy.server"),
                            SettingKey.KEY_PROXY_ADDR.getKey(),
                            JniAdExt.getStringSetting(SettingKey.KEY_PROXY_ADDR),
                            InputType.TYPE_CLASS_TEXT,
                            "");
                }
            }
        });

        proxyPortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingEditor != null) {
                    SettingKey key = SettingKey.KEY_PROXY_PORT;
                    int value = JniAdExt.getIntSetting(key);
                    // Unlike the listen port, the proxy port is offered exactly as stored, so 0 is
                    // shown as 0.
                    settingEditor.showTextSettingsDialog(
                            JniAdExt.getString("ad.cfg.connection.proxy.port"),
                            key.getKey(),
                            "" + value,
                            InputType.TYPE_CLASS_NUMBER,
                            "");
                }
            }
        });

        // Both the refresh guard and the check against the stored value keep applyProxySettings
        // from running when the box only mirrors storage.
        proxyAuthCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (refreshingFromSettings) {
                    return;
                }
                SettingKey key = SettingKey.KEY_PROXY_AUTH;
                if (JniAdExt.getBoolSetting(key) == isChecked) {
                    return;
                }

                JniAdExt.setBoolSetting(key, isChecked);
                JniAdExt.applyProxySettings();
            }
        });

        proxyUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingEditor != null) {
                    settingEditor.showTextSettingsDialog(
                            JniAdExt.getString("ad.cfg.connection.proxy.auth.user"),
                            SettingKey.KEY_PROXY_USER.getKey(),
                            JniAdExt.getStringSetting(SettingKey.KEY_PROXY_USER),
                            InputType.TYPE_CLASS_TEXT,
                            "");
                }
            }
        });

        proxyPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingEditor != null) {
                    // The dialog is prefilled with the mask, not the stored password: "***" when a
                    // password exists, empty otherwise. onTextEntered treats an unchanged mask as
                    // keeping the stored value.
                    settingEditor.showTextSettingsDialog(JniAdExt.getString("ad.cfg.connection.proxy.auth.passwd"),
                            SettingKey.KEY_PROXY_PASS.getKey(),
                            maskedProxyPassword(),
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                            "");
                }
            }
        });

        // The first fill runs after all listeners are attached, so the refresh guard is what stops
        // them from writing back the values just loaded.
        refreshViews();
    }

    /**
     * Handles a dialog result by its key. Server, user and password are stored as text. Any other
     * key must parse as an integer and is then checked as a listen or proxy port. A null entry is
     * ignored.
     */
    @Override
    public void onTextEntered(String key, String enteredText) {

        if (enteredText == null) {
            return;
        }

        int value;

        // The label is updated through a main-thread post before the value is stored and the proxy
        // settings are applied.
        if (SettingKey.KEY_PROXY_ADDR.matches(key)) {
            setTextOnUiThread(proxyServerValue, enteredText);
            if (refreshingFromSettings) {
                return;
            }

            SettingKey settingKey = SettingKey.KEY_PROXY_ADDR;
            JniAdExt.setStringSetting(settingKey, enteredText);
            JniAdExt.applyProxySettings();

        } else if (SettingKey.KEY_PROXY_USER.matches(key)) {
            setTextOnUiThread(proxyUserValue, enteredText);
            if (refreshingFromSettings) {
                return;
            }

            SettingKey settingKey = SettingKey.KEY_PROXY_USER;
            JniAdExt.setStringSetting(settingKey, enteredText);
            JniAdExt.applyProxySettings();

        } else if (SettingKey.KEY_PROXY_PASS.matches(key)) {
            // The label shows only the mask: "***" for a non-empty entry, empty for an empty one.
            setTextOnUiThread(proxyPasswordValue, maybeMaskPassword(enteredText));
            if (refreshingFromSettings) {
                return;
            }

            // the unedited mask from the dialog keeps the stored password
            if (enteredText.length() > 0 && enteredText.equals(maskedProxyPassword())) {
                return;
            }

            // An empty entry reaches this point because the mask check needs a non-empty string,
            // so it is stored and replaces the stored password.
            SettingKey settingKey = SettingKey.KEY_PROXY_PASS;
            JniAdExt.setPasswordSetting(settingKey, enteredText);
            JniAdExt.applyProxySettings();

        } else {
            // Every remaining key is numeric. Text such as "80a" fails to parse, is logged, and
            // leaves storage untouched.
            try {
                value = Integer.parseInt(enteredText);
            } catch (NumberFormatException e) {
                log.d("invalid number in settings: " + enteredText);
                return;
            }

            if (SettingKey.KEY_LISTEN_PORT.matches(key)) {
                // Valid ports are 0 to 65535 (0xffff). For example, 70000 is rejected, while 0 is
                // accepted and then shown as the default port by refreshViews.
                if (value < 0 || value > 0xffff) {
                    log.d("invalid port number in settings: " + enteredText);
                    return;
                }

                // The listen port is written and its label updated only when the value differs
                // from storage; no proxy apply follows.
                if (value != JniAdExt.getIntSetting(SettingKey.KEY_LISTEN_PORT)) {
                    JniAdExt.setIntSetting(SettingKey.KEY_LISTEN_PORT, value);
                    setTextOnUiThread(listenPortValue, enteredText);
                }

            } else if (SettingKey.KEY_PROXY_PORT.matches(key)) {
                if (value < 0 || value > 0xffff) {
                    log.d("invalid port number in settings: " + enteredText);
                    return;
                }

                // The proxy port label is updated only when the entry differs from the stored
                // port, and only such a change is stored and applied.
                if (value != JniAdExt.getIntSetting(SettingKey.KEY_PROXY_PORT)) {
                    setTextOnUiThread(proxyPortValue, enteredText);

                    if (refreshingFromSettings) {
                        return;
                    }

                    SettingKey settingKey = SettingKey.KEY_PROXY_PORT;
                    if (JniAdExt.getIntSetting(settingKey) == value) {
                        return;
                    }
                    JniAdExt.setIntSetting(settingKey, value);
                    JniAdExt.applyProxySettings();
                }
            }
        }
    }

    /**
     * Fills every view from the stored settings and enables or disables each row by its lock
     * state. refreshingFromSettings is held true throughout so listeners fired by these setters do
     * not write back. This runs on view creation and again in onResume.
     */
    private void refreshViews() {

        // Must be set before any setter below, since the checked-state changes fire the listeners
        // synchronously.
        refreshingFromSettings = true;

        int value;
        boolean isEnabled;

        // a stored listen port of 0 is shown as the default port
        value = JniAdExt.getIntSetting(SettingKey.KEY_LISTEN_PORT);
        ViewHelper.setTextSafe(listenPortValue,
                "" + (value != 0 ? value : JniAdExt.getDefaultListenPort()));
        ViewHelper.setCheckedState(allowDirectCheckbox,
                JniAdExt.getBoolSetting(SettingKey.KEY_ALLOW_DIRECT));

        // At most one radio button ends up checked; a stored code that matches none of the three
        // ProxyMode values leaves all of them unchecked.
        value = JniAdExt.getIntSetting(SettingKey.KEY_PROXY_MODE);
        ViewHelper.setCheckedState(proxyModeOffRadio, value == ProxyMode.proxy_off.getCode());
        ViewHelper.setCheckedState(proxyModeAutoRadio, value == ProxyMode.proxy_auto.getCode());
        ViewHelper.setCheckedState(proxyModeManualRadio, value == ProxyMode.proxy_manual.getCode());

        ViewHelper.setTextSafe(proxyServerValue,
                JniAdExt.getStringSetting(SettingKey.KEY_PROXY_ADDR));
        // The proxy port is shown as stored, including 0, which matches the value its dialog
        // offers.
        ViewHelper.setTextSafe(proxyPortValue,
                "" + JniAdExt.getIntSetting(SettingKey.KEY_PROXY_PORT));

        ViewHelper.setCheckedState(proxyAuthCheckbox, JniAdExt.getBoolSetting(SettingKey.KEY_PROXY_AUTH));
        ViewHelper.setTextSafe(proxyUserValue, JniAdExt.getStringSetting(SettingKey.KEY_PROXY_USER));
        // Only the mask is ever displayed, so the stored password never appears in the view.
        ViewHelper.setTextSafe(proxyPasswordValue, maskedProxyPassword());

        // A locked setting disables its description, value and clickable row together, so a locked
        // row cannot open its dialog.
        isEnabled = !JniAdExt.isSettingLocked(SettingKey.KEY_LISTEN_PORT);
        ViewHelper.setViewEnabled(listenPortDescription, isEnabled);
        ViewHelper.setViewEnabled(listenPortValue, isEnabled);
        ViewHelper.setViewEnabled(listenPortLayout, isEnabled);

        isEnabled = !JniAdExt.isSettingLocked(SettingKey.KEY_ALLOW_DIRECT);
        ViewHelper.setViewEnabled(allowDirectDescription, isEnabled);
        ViewHelper.setViewEnabled(allowDirectCheckbox, isEnabled);

        // One lock on the proxy mode covers all three radio buttons and their descriptions.
        isEnabled = !JniAdExt.isSettingLocked(SettingKey.KEY_PROXY_MODE);
        ViewHelper.setViewEnabled(proxyModeOffDescription, isEnabled);
        ViewHelper.setViewEnabled(proxyModeOffRadio, isEnabled);
        ViewHelper.setViewEnabled(proxyModeAutoDescription, isEnabled);
        ViewHelper.setViewEnabled(proxyModeAutoRadio, isEnabled);
        ViewHelper.setViewEnabled(proxyModeManualDescription, isEnabled);
        ViewHelper.setViewEnabled(proxyModeManualRadio, isEnabled);

        isEnabled = !JniAdExt.isSettingLocked(SettingKey.KEY_PROXY_ADDR);
        ViewHelper.setViewEnabled(proxyServerDescription, isEnabled);
        ViewHelper.setViewEnabled(proxyServerValue, isEnabled);
        ViewHelper.setViewEnabled(proxyServerLayout, isEnabled);

        isEnabled = !JniAdExt.isSettingLocked(SettingKey.KEY_PROXY_PORT);
        ViewHelper.setViewEnabled(proxyPortDescription, isEnabled);
        ViewHelper.setViewEnabled(proxyPortValue, isEnabled);
        ViewHelper.setViewEnabled(proxyPortLayout, isEnabled);

        isEnabled = !JniAdExt.isSettingLocked(SettingKey.KEY_PROXY_AUTH);
        ViewHelper.setViewEnabled(proxyAuthDescription, isEnabled);
        ViewHelper.setViewEnabled(proxyAuthCheckbox, isEnabled);

        isEnabled = !JniAdExt.isSettingLocked(SettingKey.KEY_PROXY_USER);
        ViewHelper.setViewEnabled(proxyUserDescription, isEnabled);
        ViewHelper.setViewEnabled(proxyUserValue, isEnabled);
        ViewHelper.setViewEnabled(proxyUserLayout, isEnabled);

        isEnabled = !JniAdExt.isSettingLocked(SettingKey.KEY_PROXY_PASS);
        ViewHelper.setViewEnabled(proxyPasswordDescription, isEnabled);
        ViewHelper.setViewEnabled(proxyPasswordValue, isEnabled);
        ViewHelper.setViewEnabled(proxyPasswordLayout, isEnabled);

        // Cleared only at the end, so every listener fired during the refresh saw the flag set.
        refreshingFromSettings = false;
    }

    /**
     * Returns a fixed three-asterisk mask whatever the length, so the length is not revealed;
     * "secret" gives "***", while null or "" gives "".
     */
    private static String maybeMaskPassword(String rawPassword) {
        String maskedPassword = "";

        if (rawPassword != null && rawPassword.length() > 0) {
            maskedPassword = "***";
        }

        return maskedPassword;
    }

    /**
     * Reads the stored password on every call, so the dialog prefill, the label and the unchanged
     * check in onTextEntered all compare against the current value.
     */
    private static String maskedProxyPassword() {
        return maybeMaskPassword(JniAdExt.getStringSetting(SettingKey.KEY_PROXY_PASS));
    }

    /**
     * Posts to the main thread because onTextEntered may be called off it. The null check covers
     * views already cleared by onDestroyView before the post runs.
     */
    private void setTextOnUiThread(final TextView view, final String text) {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.setText(text);
                }
            }
        });
    }
}

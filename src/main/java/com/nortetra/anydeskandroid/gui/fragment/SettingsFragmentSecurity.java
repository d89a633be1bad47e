/*
 * Mirrors native security configuration values into the checkboxes and radio buttons of a settings
 * screen, and writes user changes back through JniAdExt. onViewCreated binds every view, sets
 * translated labels and installs listeners. The update* methods then read configuration, license
 * and lock state to set each control's checked, enabled and visibility state. The shared
 * suppressChanges flag stops listeners from writing while the code itself sets checked states,
 * including during view state restoration between onViewCreated and onViewStateRestored. While
 * resumed, the fragment listens for native setting changes, and it receives the results of the
 * two-factor, ACL list, text input and permission profile dialogs opened through its DialogHelper.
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

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.AuthResultCallback;
import com.nortetra.anydeskandroid.DialogHelper;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.PermissionProfile;
import com.nortetra.anydeskandroid.gui.UserTriggeredToast;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import java.util.Arrays;
import java.util.List;

import app.input.AdmOffFactory;
import app.input.InteractiveAccessFactory;
import app.input.KickoutFactory;
import app.input.LicenseFeatureMessage;
import app.input.LicenseKey;
import app.input.SettingKey;
import app.input.SettingsProtectionFactory;

import app.modes.AdminMode;
import app.modes.FileAttributeMode;
import app.modes.InteractionAllowance;
import app.modes.KickoutSetting;
import app.modes.SettingsProtection;

/**
 * The implemented interfaces make this fragment the callback target for its dialogs and for native
 * setting changes. onEnableConfirmed and onSettingsChanged lead to refreshFromCore, onSave to
 * updateAclList, onPermissionProfilesChanged to updatePermissionProfilesValue, onTextEntered to a
 * config write, and requestCreate to a toast.
 */
public class SettingsFragmentSecurity extends Fragment
        implements TwoFactorAuthDialog.Listener,
        AclListFragment.AclSaveListener,
        JniAdExt.SettingChangeListener,
        TextInputDialog.ResultListener,
        PermissionProfileDialog.Host {
    /**
     * Only onTextEntered logs through this, and only for input it rejects.
     */
    private final Logging logger = new Logging("SettingsFragmentSecurity");
    /**
     * Bound to this fragment at construction; every toast in this class, license notices and
     * confirmations alike, goes through it.
     */
    private final UserTriggeredToast userToast = new UserTriggeredToast(this);

    /**
     * Created in onViewCreated and set to null in onDestroyView, so each click handler and
     * applySettingsProtection copies it to a local and checks for null before opening a dialog.
     */
    private DialogHelper dialogHelper;
    // blocks the listeners while checked states are set programmatically
    private boolean suppressChanges = false;

    /**
     * Section containers that updateAllViews hides with GONE: the discovery group follows its own
     * feature flag and the other five follow the accept feature flag.
     */
    private View interactiveAccessGroup;
    private View permissionsGroup;
    private View aclGroup;
    private View discoveryGroup;
    private View autoDisconnectGroup;
    private View miscGroup; // misc group

    /**
     * The three interactive access options are separate radio buttons whose listeners uncheck the
     * other two by hand to keep a single selection.
     */
    private TextView allowAlwaysDescription;
    private RadioButton allowAlwaysRadio;
    private TextView allowRunningDescription;
    private RadioButton allowRunningRadio;
    private TextView allowNeverDescription;
    private RadioButton allowNeverRadio;

    /**
     * Hidden only when unattended access is on and no password is preset; see the end of
     * updatePermissionViews.
     */
    private TextView overridePasswordAlert;
    private TextView allowTokenDescription;
    private CheckBox allowTokenCheckbox;
    private TextView clearTokenText; // clear-token text
    private View clearTokenLayout; // clear-token layout
    private TextView twoFactorAuthDescription; // two-factor auth description
    /**
     * Its checked state comes from JniAdExt.isTwoFactorAuthEnabled rather than from a config key,
     * and checking it opens a dialog instead of writing a value.
     */
    private CheckBox twoFactorAuthCheckbox;
    private TextView savedLoginDescription; // saved-login description
    private CheckBox savedLoginCheckbox;
    private TextView shortTermDescription; // short-term description
    private CheckBox shortTermCheckbox;
    private View twoFactorAuthLayout; // two-factor auth layout
    private View savedLoginLayout; // saved-login layout
    private View shortTermLayout; // short-term layout
    private TextView enablePrevProfilesDescription; // enable previous session profiles description
    private CheckBox enablePrevProfilesCheckbox;
    private View enablePrevProfilesOverlay; // enable previous session profiles toast overlay
    private TextView clearPrevProfilesText; // clear previous session profiles
    private View clearPrevProfilesLayout; // clear previous session profiles layout
    private View clearPrevProfilesOverlay; // clear previous session profiles toast overlay
    private View permissionProfilesLayout; // permission profiles layout
    private TextView permissionProfilesDescription; // permission profiles description
    private TextView permissionProfilesValue; // permission profiles value

    /**
     * The list value shows the stored ACL entries sorted and joined with commas, refreshed by
     * updateAclList.
     */
    private TextView aclHint;
    private TextView aclEnabledDescription;
    private CheckBox aclEnabledCheckbox;
    private View aclListLayout;
    private TextView aclListDescription;
    private TextView aclListValue;

    private TextView discoveryEnabledDescription; // discovery enabled description
    private CheckBox discoveryEnabledCheckbox; // discovery enabled
    private TextView discoveryHiddenDescription; // discovery hidden description
    private CheckBox discoveryHiddenCheckbox; // discovery hidden

    /**
     * Shown checked only when the stored auto-disconnect mode is AdminMode adm_on; any other
     * stored mode shows unchecked.
     */
    private TextView autoDisconnectEnabledDescription;
    private CheckBox autoDisconnectEnabledCheckbox;
    private View autoDisconnectTimeoutLayout; // auto disconnect timeout layout
    private TextView autoDisconnectTimeoutDescription; // auto disconnect timeout description
    private TextView autoDisconnectTimeoutValue; // auto disconnect timeout value

    private TextView onlineStatusDescription; // online status receive description
    private CheckBox onlineStatusCheckbox; // online status receive
    private TextView kickoutDescription; // kickout description
    private CheckBox kickoutCheckbox; // kickout
    private TextView settingsProtectionDescription; // settings protection description
    private CheckBox settingsProtectionCheckbox; // settings protection

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching to the container; all binding happens in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_settings_security, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set first, so the listeners installed below stay inert through updateAllViews and the
        // framework's restoration of saved view state; onViewStateRestored clears the flag.
        suppressChanges = true;
        super.onViewCreated(view, savedInstanceState);
        // Built on the child fragment manager, so the dialogs it shows belong to this fragment;
        // onDestroyView releases it.
        dialogHelper = new DialogHelper(getChildFragmentManager());

        interactiveAccessGroup = view.findViewById(R.id.settings_group_security_interactive_access);
        permissionsGroup = view.findViewById(R.id.settings_group_security_permissions);
        aclGroup = view.findViewById(R.id.settings_group_security_acl);
        discoveryGroup = view.findViewById(R.id.settings_group_security_discovery);
        autoDisconnectGroup = view.findViewById(R.id.settings_group_security_auto_disconnect);
        miscGroup = view.findViewById(R.id.settings_group_security_misc);

        TextView interactive_access_title = view.findViewById(R.id.settings_security_title_interactive_access);
        allowAlwaysDescription = view.findViewById(R.id.settings_security_interactive_access_allow_always_description);
        allowAlwaysRadio = view.findViewById(R.id.settings_security_interactive_access_allow_always_radiobutton);
        allowRunningDescription = view.findViewById(R.id.settings_security_interactive_access_allow_running_description);
        allowRunningRadio = view.findViewById(R.id.settings_security_interactive_access_allow_running_radiobutton);
        allowNeverDescription = view.findViewById(R.id.settings_security_interactive_access_allow_never_description);
        allowNeverRadio = view.findViewById(R.id.settings_security_interactive_access_allow_never_radiobutton);

        // The same pattern repeats in every section below: the row layout forwards focus to its
        // control.
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_security_interactive_access_allow_always_layout), allowAlwaysRadio);
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_security_interactive_access_allow_running_layout), allowRunningRadio);
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_security_interactive_access_allow_never_layout), allowNeverRadio);

        // Labels come from the native translation table by key, not from Android string resources.
        interactive_access_title.setText(JniAdExt.translate("ad.cfg.sec.access_mode"));
        allowAlwaysDescription.setText(JniAdExt.translate("ad.cfg.sec.access_mode.allow_always"));
        allowRunningDescription.setText(JniAdExt.translate("ad.cfg.sec.access_mode.allow_running"));
        allowNeverDescription.setText(JniAdExt.translate("ad.cfg.sec.access_mode.allow_never"));

        // Only the button that turns on acts; the false events raised when a sibling is unchecked
        // fall through the if and write nothing.
        allowAlwaysRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (suppressChanges) return;
                if (b) {
                    // The order is: store the mode code, apply it natively, clear the two other
                    // buttons, then notify the application, which therefore sees the applied mode.
                    JniAdExt.setConfigInt(SettingKey.KEY_INTERACTIVE_ACCESS, InteractionAllowance.ia_allow_always.getCode());
                    JniAdExt.applyAccessMode();
                    allowRunningRadio.setChecked(false);
                    allowNeverRadio.setChecked(false);
                    MainApplication.getInstance().onAccessModeChanged();
                }
            }
        });
        // Same sequence as the allow-always listener, for the allow-running mode.
        allowRunningRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (suppressChanges) return;
                if (b) {
                    JniAdExt.setConfigInt(SettingKey.KEY_INTERACTIVE_ACCESS, InteractionAllowance.ia_allow_running.getCode());
                    JniAdExt.applyAccessMode();
                    allowAlwaysRadio.setChecked(false);
                    allowNeverRadio.setChecked(false);
                    MainApplication.getInstance().onAccessModeChanged();
                }
            }
        });
        // Same sequence for the never mode; updateInteractiveAccessViews also checks this button
        // whenever login is disabled.
        allowNeverRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (suppressChanges) return;
                if (b) {
                    JniAdExt.setConfigInt(SettingKey.KEY_INTERACTIVE_ACCESS, InteractionAllowance.ia_allow_never.getCode());
                    JniAdExt.applyAccessMode();
                    allowAlwaysRadio.setChecked(false);
                    allowRunningRadio.setChecked(false);
                    MainApplication.getInstance().onAccessModeChanged();
                }
            }
        });

        TextView permissions_title = view.findViewById(R.id.settings_security_title_permissions);
        overridePasswordAlert = view.findViewById(R.id.settings_security_unattended_access_alert_override_passwd);
        allowTokenDescription = view.findViewById(R.id.settings_security_unattended_access_allow_token_description);
        allowTokenCheckbox = view.findViewById(R.id.settings_security_unattended_access_allow_token_checkbox);
        clearTokenText = view.findViewById(R.id.settings_security_unattended_access_clear_token);
        clearTokenLayout = view.findViewById(R.id.settings_security_unattended_access_clear_token_layout);
        twoFactorAuthDescription = view.findViewById(R.id.settings_security_unattended_access_two_factor_auth_description);
        twoFactorAuthCheckbox = view.findViewById(R.id.settings_security_unattended_access_two_factor_auth_checkbox);
        savedLoginDescription = view.findViewById(R.id.settings_security_unattended_access_two_factor_auth_saved_login_description);
        savedLoginCheckbox = view.findViewById(R.id.settings_security_unattended_access_two_factor_auth_saved_login_checkbox);
        shortTermDescription = view.findViewById(R.id.settings_security_unattended_access_two_factor_auth_short_term_description);
        shortTermCheckbox = view.findViewById(R.id.settings_security_unattended_access_two_factor_auth_short_term_checkbox);
        twoFactorAuthLayout = view.findViewById(R.id.settings_security_unattended_access_two_factor_auth_layout);
        savedLoginLayout = view.findViewById(R.id.settings_security_unattended_access_two_factor_auth_saved_login_layout);
        shortTermLayout = view.findViewById(R.id.settings_security_unattended_access_two_factor_auth_short_term_layout);
        enablePrevProfilesDescription = view.findViewById(R.id.settings_security_permission_profiles_enable_previous_session_profiles_description);
        enablePrevProfilesCheckbox = view.findViewById(R.id.settings_security_permission_profiles_enable_previous_session_profiles_checkbox);
        enablePrevProfilesOverlay = view.findViewById(R.id.settings_security_permission_profiles_enable_previous_session_profiles_toast_overlay);
        clearPrevProfilesText = view.findViewById(R.id.settings_security_permission_profiles_clear_previous_session_profiles);
        clearPrevProfilesLayout = view.findViewById(R.id.settings_security_permission_profiles_clear_previous_session_profiles_layout);
        clearPrevProfilesOverlay = view.findViewById(R.id.settings_security_permission_profiles_clear_previous_session_profiles_toast_overlay);
        permissionProfilesLayout = view.findViewById(R.id.settings_security_permission_profiles_layout);
        permissionProfilesDescription = view.findViewById(R.id.settings_security_permission_profiles_description);
        permissionProfilesValue = view.findViewById(R.id.settings_security_permission_profiles_value);

        ViewHelper.forwardFocus(view.findViewById(R.id.settings_security_unattended_access_allow_token_layout), allowTokenCheckbox);
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_security_unattended_access_two_factor_auth_layout), twoFactorAuthCheckbox);
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_security_unattended_access_two_factor_auth_saved_login_layout), savedLoginCheckbox);
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_security_unattended_access_two_factor_auth_short_term_layout), shortTermCheckbox);
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_security_permission_profiles_enable_previous_session_profiles_layout), enablePrevProfilesCheckbox);

        permissions_title.setText(JniAdExt.translate("ad.cfg.sec.perm.permissions"));
        overridePasswordAlert.setText(JniAdExt.translate("ad.connect.share.password_preset"));
        allowTokenDescription.setText(JniAdExt.translate("ad.cfg.sec.auto_logon.allow_token"));
        clearTokenText.setText(JniAdExt.translate("ad.cfg.sec.auto_logon.clear_token"));
        twoFactorAuthDescription.setText(JniAdExt.translate("ad.cfg.sec.two_factor_auth.enable"));
        savedLoginDescription.setText(JniAdExt.translate("ad.cfg.sec.two_factor_auth.permanent_token"));
        shortTermDescription.setText(JniAdExt.translate("ad.cfg.sec.two_factor_auth.volatile_token"));
        enablePrevProfilesDescription.setText(JniAdExt.translate("ad.cfg.sec.enable_prev_profiles"));
        clearPrevProfilesText.setText(JniAdExt.translate("ad.cfg.sec.clear_prev_profiles"));
        permissionProfilesDescription.setText(JniAdExt.translate("ad.cfg.sec.perm.permission_profiles"));

        allowTokenCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressChanges) return;
                // Writes the checkbox state directly; the enabled state of this row depends only
                // on the unattended flag and the key's lock, so no refresh is needed here.
                JniAdExt.setConfigBool(SettingKey.KEY_ALLOW_TOKEN, isChecked);
            }
        });

        // A click rather than a checked change, so it is not gated by suppressChanges; it clears
        // stored tokens natively and confirms with a toast.
        clearTokenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JniAdExt.clearTokens();
                userToast.showToast(requireContext(), JniAdExt.translate("ad.cfg.sec.auto_logon.clear_token.done"));
            }
        });

        twoFactorAuthCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressChanges) return;
                // Checking writes nothing itself: the dialog opens in enable mode, and the
                // resulting core state is read back in onEnableConfirmed through refreshFromCore.
                // Unchecking disables two-factor directly by passing null.
                if (isChecked) {
                    DialogHelper helper = dialogHelper;
                    if (helper != null) {
                        helper.showTwoFactorAuthSettingsDialog(true);
                    }
                } else {
                    JniAdExt.setTwoFactorAuth(null);
                }
                // Runs in both branches and re-reads the core state. The saved-login and
                // short-term rows are enabled only while two-factor is on, so they follow the
                // change.
                updatePermissionViews();
            }
        });

        savedLoginCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressChanges) return;
                // Read-modify-write of the shared flag word, so the short-term bit and any other
                // bits survive. Example: with the permanent bit P and some other bit Q both set,
                // unchecking stores flags & ~P, which keeps Q.
                SettingKey key = SettingKey.KEY_TWO_FACTOR_AUTH_FLAGS;
                int flags = JniAdExt.getConfigInt(key);
                int saved_login_flag = FileAttributeMode.tfaf_force_permanent.getValue();

                if (isChecked) {
                    // OR sets only this bit, so checking an already set bit stores the same value.
                    flags |= saved_login_flag;
                } else {
                    flags &= ~saved_login_flag;
                }

                JniAdExt.setConfigInt(key, flags);
            }
        });

        shortTermCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressChanges) return;
                // Same read-modify-write as saved login, on the volatile bit of the same key. Both
                // boxes can be set at once because each one changes only its own bit.
                SettingKey key = SettingKey.KEY_TWO_FACTOR_AUTH_FLAGS;
                int flags = JniAdExt.getConfigInt(key);
                int short_term_flag = FileAttributeMode.tfaf_force_volatile.getValue();

                if (isChecked) {
                    flags |= short_term_flag;
                } else {
                    flags &= ~short_term_flag;
                }

                JniAdExt.setConfigInt(key, flags);
            }
        });

        enablePrevProfilesCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressChanges) return;
                // Uses the flag setter, unlike the boolean settings here; updatePermissionViews
                // reads it back with getConfigFlag.
                JniAdExt.setConfigFlag(SettingKey.KEY_PERM_PROFILES_ENABLE_PREVIOUS_SESSION, isChecked);
            }
        });
        // The overlay sits over the enable row. updatePermissionViews shows it only when the
        // license lacks the previous-session profiles feature and the setting is not locked, so a
        // tap there still gets a response.
        enablePrevProfilesOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The license is checked again at tap time; when the feature is present the tap
                // does nothing.
                boolean allowed = JniAdExt.getLicenseBool(LicenseKey.KEY_LICENSE_FEATURE_PREVIOUS_SESSION_PROFILES);
                if (!allowed) {
                    userToast.showToast(requireContext(), JniAdExt.translate("ad.account.license.feature_not_allowed.needs_review_by_legal.android"));
                }
            }
        });
        // Clears the profiles natively and confirms with a toast; updatePermissionViews enables
        // this row only when the license has the feature.
        clearPrevProfilesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JniAdExt.clearPreviousSessionProfiles();
                userToast.showToast(requireContext(), JniAdExt.translate("ad.cfg.sec.clear_prev_profiles.done"));
            }
        });
        // Visible whenever the license lacks the feature and shows the same notice as the enable
        // overlay.
        clearPrevProfilesOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean allowed = JniAdExt.getLicenseBool(LicenseKey.KEY_LICENSE_FEATURE_PREVIOUS_SESSION_PROFILES);
                if (!allowed) {
                    userToast.showToast(requireContext(), JniAdExt.translate("ad.account.license.feature_not_allowed.needs_review_by_legal.android"));
                }
            }
        });
        // Opens the permission profile dialog with this fragment as host, which receives
        // requestCreate and onPermissionProfilesChanged.
        permissionProfilesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper helper = dialogHelper;
                if (helper != null) {
                    helper.showPermissionProfileSettingsDialog();
                }
            }
        });

        TextView acl_title = view.findViewById(R.id.settings_security_title_acl);
        aclHint = view.findViewById(R.id.settings_security_hint_acl);
        aclEnabledDescription = view.findViewById(R.id.settings_security_acl_enabled_description);
        aclEnabledCheckbox = view.findViewById(R.id.settings_security_acl_enabled_checkbox);
        aclListLayout = view.findViewById(R.id.settings_security_acl_list_layout);
        aclListDescription = view.findViewById(R.id.settings_security_acl_list_description);
        aclListValue = view.findViewById(R.id.settings_security_acl_list_value);

        ViewHelper.forwardFocus(view.findViewById(R.id.settings_security_acl_enabled_layout), aclEnabledCheckbox);

        acl_title.setText(JniAdExt.translate("ad.cfg.sec.acl"));
        aclHint.setText(JniAdExt.translate("ad.cfg.sec.acl.hint"));
        aclEnabledDescription.setText(JniAdExt.translate("ad.cfg.sec.acl.restrict_access"));
        // The list row reuses the section title key as its label.
        aclListDescription.setText(JniAdExt.translate("ad.cfg.sec.acl"));

        aclEnabledCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressChanges) return;
                // Stores only the enabled flag; the list itself is written in onSave.
                JniAdExt.setConfigBool(SettingKey.KEY_ACL_ENABLED, isChecked);
            }
        });
        // Opens with the currently stored list; the edited list returns through onSave.
        aclListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper helper = dialogHelper;
                if (helper != null) {
                    helper.showAclListSettingsDialog(JniAdExt.getConfigStringList(SettingKey.KEY_ACL_LIST));
                }
            }
        });

        TextView discovery_title = view.findViewById(R.id.settings_security_title_discovery);
        discoveryEnabledDescription = view.findViewById(R.id.settings_security_discovery_enabled_description);
        discoveryEnabledCheckbox = view.findViewById(R.id.settings_security_discovery_enabled_checkbox);
        discoveryHiddenDescription = view.findViewById(R.id.settings_security_discovery_hidden_description);
        discoveryHiddenCheckbox = view.findViewById(R.id.settings_security_discovery_hidden_checkbox);

        ViewHelper.forwardFocus(view.findViewById(R.id.settings_security_discovery_enabled_layout), discoveryEnabledCheckbox);
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_security_discovery_hidden_layout), discoveryHiddenCheckbox);

        discovery_title.setText(JniAdExt.translate("ad.cfg.sec.discovery.title"));
        discoveryEnabledDescription.setText(JniAdExt.translate("ad.cfg.sec.discovery.enabled"));
        discoveryHiddenDescription.setText(JniAdExt.translate("ad.cfg.sec.discovery.hidden"));

        // Both discovery boxes write plain booleans; updateAllViews hides the whole group when the
        // discovery feature flag is off.
        discoveryEnabledCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressChanges) return;
                JniAdExt.setConfigBool(SettingKey.KEY_DISCOVERY_ENABLED, isChecked);
            }
        });
        discoveryHiddenCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressChanges) return;
                JniAdExt.setConfigBool(SettingKey.KEY_DISCOVERY_HIDDEN, isChecked);
            }
        });

        TextView auto_disconnect_title = view.findViewById(R.id.settings_security_title_auto_disconnect);
        autoDisconnectEnabledDescription = view.findViewById(R.id.settings_security_auto_disconnect_enabled_description);
        autoDisconnectEnabledCheckbox = view.findViewById(R.id.settings_security_auto_disconnect_enabled_checkbox);
        autoDisconnectTimeoutLayout = view.findViewById(R.id.settings_security_auto_disconnect_timeout_layout);
        autoDisconnectTimeoutDescription = view.findViewById(R.id.settings_security_auto_disconnect_timeout_description);
        autoDisconnectTimeoutValue = view.findViewById(R.id.settings_security_auto_disconnect_timeout_value);

        ViewHelper.forwardFocus(view.findViewById(R.id.settings_security_auto_disconnect_enabled_layout), autoDisconnectEnabledCheckbox);

        auto_disconnect_title.setText(JniAdExt.translate("ad.cfg.sec.auto_disconnect.title"));
        autoDisconnectEnabledDescription.setText(JniAdExt.translate("ad.cfg.sec.auto_disconnect.enable"));
        autoDisconnectTimeoutDescription.setText(JniAdExt.translate("ad.cfg.sec.auto_disconnect.timeout"));

        autoDisconnectEnabledCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressChanges) return;
                // Maps the box to the AdminMode values adm_on and adm_off; on read-back only
                // adm_on counts as checked.
                JniAdExt.setConfigInt(SettingKey.KEY_AUTO_DISCONNECT_MODE, (isChecked ? AdminMode.adm_on : AdminMode.adm_off).getValue());
            }
        });
        autoDisconnectTimeoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper helper = dialogHelper;
                if (helper != null) {
                    SettingKey key = SettingKey.KEY_AUTO_DISCONNECT_TIMEOUT;
                    // The stored value is in seconds and the dialog works in minutes. Integer
                    // division drops the remainder: 600 seconds shows "10", and 90 seconds shows
                    // "1".
                    int minutes = JniAdExt.getConfigInt(key) / 60;
                    // onTextEntered matches its key argument against this same SettingKey before
                    // storing anything.
                    helper.showTextSettingsDialog(JniAdExt.translate("ad.cfg.sec.auto_disconnect.timeout"), key.getName(), "" + minutes, 2, "");
                }
            }
        });

        TextView misc_title = view.findViewById(R.id.settings_security_title_misc);
        onlineStatusDescription = view.findViewById(R.id.settings_security_misc_online_status_receive_description);
        onlineStatusCheckbox = view.findViewById(R.id.settings_security_misc_online_status_receive_checkbox);
        kickoutDescription = view.findViewById(R.id.settings_security_misc_kickout_description);
        kickoutCheckbox = view.findViewById(R.id.settings_security_misc_kickout_checkbox);
        settingsProtectionDescription = view.findViewById(R.id.settings_security_misc_settings_protection_description);
        settingsProtectionCheckbox = view.findViewById(R.id.settings_security_misc_settings_protection_checkbox);

        ViewHelper.forwardFocus(view.findViewById(R.id.settings_security_misc_online_status_receive_layout), onlineStatusCheckbox);
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_security_misc_kickout_layout), kickoutCheckbox);
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_security_misc_setttings_protection_layout), settingsProtectionCheckbox);

        misc_title.setText(JniAdExt.translate("ad.cfg.misc"));
        onlineStatusDescription.setText(JniAdExt.translate("ad.cfg.sec.online_status.receive"));
        kickoutDescription.setText(JniAdExt.translate("ad.cfg.sec.misc.kickout"));
        settingsProtectionDescription.setText(JniAdExt.translate("ad.cfg.sec.misc.settings_protection"));

        onlineStatusCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressChanges) return;
                // Written with the flag setter and read back with getConfigFlag in
                // updateMiscViews.
                JniAdExt.setConfigFlag(SettingKey.KEY_ONLINE_STATUS_RECEIVE, isChecked);
            }
        });
        kickoutCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressChanges) return;
                // Stores a KickoutSetting value; updateMiscViews shows the box checked only for
                // kickout_enabled.
                JniAdExt.setConfigInt(SettingKey.KEY_KICKOUT, (isChecked ? KickoutSetting.kickout_enabled : KickoutSetting.kickout_disabled).getValue());
            }
        });
        settingsProtectionCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressChanges) return;
                // Enabling goes through applySettingsProtection, which asks for authentication and
                // may uncheck the box again. Disabling stores none at once, without
                // authentication.
                if (isChecked) {
                    applySettingsProtection();
                } else {
                    JniAdExt.setConfigInt(SettingKey.KEY_SETTINGS_PROTECTION, SettingsProtection.settings_protection_none.getValue());
                }
            }
        });

        // Fills every view from the current config while suppressChanges is still true, so nothing
        // is written back.
        updateAllViews();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The framework restores saved view state after onViewCreated and before this call.
        // Enabling the listeners only here keeps restored checked states from being written to the
        // configuration.
        suppressChanges = false;
    }

    /**
     * Turns settings protection on only after a successful authentication. With no authentication
     * method available, it stores none, explains why in a dialog and unchecks the box. Otherwise
     * the callback stores device-or-biometric on success, leaves the stored value untouched on
     * failure, and sets the box to the outcome.
     */
    private void applySettingsProtection() {
        boolean allowed = MainApplication.getInstance().isAuthenticationAvailable();

        if (!allowed) {
            JniAdExt.setConfigInt(SettingKey.KEY_SETTINGS_PROTECTION, SettingsProtection.settings_protection_none.getValue());
            DialogHelper helper = dialogHelper;
            if (helper != null) {
                helper.showGenericMsgDialog(0, JniAdExt.translate("ad.cfg.sec.misc.settings_protection.unavail.title"), JniAdExt.translate("ad.cfg.sec.misc.settings_protection.unavail.msg"), null, false, JniAdExt.translate("ad.dlg.ok"), null);
            }
            // The previous flag is saved and restored rather than reset to false. This runs both
            // from a listener, where the flag is false, and from refreshFromCore, so each caller
            // keeps its own state.
            boolean oldSuppress = suppressChanges;
            suppressChanges = true;
            // Null once onDestroyView has run.
            if (settingsProtectionCheckbox != null) {
                settingsProtectionCheckbox.setChecked(false);
            }
            suppressChanges = oldSuppress;
            return;
        }

        // The result can arrive after the view is gone, so the callback checks the checkbox for
        // null and does not touch dialogHelper.
        MainApplication.getInstance().requireBiometricAuth(new AuthResultCallback() {
            @Override
            public void onAuthResult(boolean success) {
                if (success) {
                    JniAdExt.setConfigInt(SettingKey.KEY_SETTINGS_PROTECTION, SettingsProtection.settings_protection_device_or_biometric.getValue());
                }
                // On failure setChecked(false) undoes the user's tap without re-entering the
                // listener, which would otherwise start applySettingsProtection again.
                boolean oldSuppress = suppressChanges;
                suppressChanges = true;
                if (settingsProtectionCheckbox != null) {
                    settingsProtectionCheckbox.setChecked(success);
                }
                suppressChanges = oldSuppress;
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Setting-change callbacks are received only while resumed, paired with removal in
        // onPause; updateAllViews then picks up changes made while paused.
        JniAdExt.addListener(this);
        updateAllViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        JniAdExt.removeListener(this);
    }

    @Override
    public void requestCreate() {
        // The host does not create a profile here; it answers with the license message about the
        // number of custom permission profiles.
        userToast.showToast(requireContext(), JniAdExt.getLicenseFeatureMessage(LicenseFeatureMessage.LICENSE_FEATURE_AMOUNT_OF_CUSTOM_PERM_PROFILES));
    }

    @Override
    public void onPermissionProfilesChanged() {
        // Handed to AppUtils.runOnMainThread because the update sets view text and the callback
        // comes from the dialog side.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                updatePermissionProfilesValue();
            }
        });
    }

    @Override
    public void onEnableConfirmed() {
        // The two-factor dialog confirmed enabling; the result is read back from the core rather
        // than assumed.
        refreshFromCore();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Assumes onViewCreated has run. The helper is released before its reference is dropped.
        dialogHelper.releaseFragmentManager();
        dialogHelper = null;

        // Every view reference is dropped so the fragment holds nothing of the destroyed
        // hierarchy. Callbacks arriving later then find null, which the null checks in
        // applySettingsProtection, updatePermissionProfilesValue and updateAclList handle.
        allowAlwaysDescription = null;
        allowAlwaysRadio = null;
        allowRunningDescription = null;
        allowRunningRadio = null;
        allowNeverDescription = null;
        allowNeverRadio = null;

        overridePasswordAlert = null;
        allowTokenDescription = null;
        allowTokenCheckbox = null;
        clearTokenText = null;
        clearTokenLayout = null;
        twoFactorAuthDescription = null;
        twoFactorAuthCheckbox = null;
        savedLoginDescription = null;
        savedLoginCheckbox = null;
        shortTermDescription = null;
        shortTermCheckbox = null;
        twoFactorAuthLayout = null;
        savedLoginLayout = null;
        shortTermLayout = null;
        enablePrevProfilesDescription = null;
        enablePrevProfilesCheckbox = null;
        enablePrevProfilesOverlay = null;
        clearPrevProfilesText = null;
        clearPrevProfilesLayout = null;
        clearPrevProfilesOverlay = null;
        permissionProfilesLayout = null;
        permissionProfilesDescription = null;
        permissionProfilesValue = null;

        aclHint = null;
        aclEnabledDescription = null;
        aclEnabledCheckbox = null;
        aclListLayout = null;
        aclListDescription = null;
        aclListValue = null;

        autoDisconnectEnabledDescription = null;
        autoDisconnectEnabledCheckbox = null;
        autoDisconnectTimeoutLayout = null;
        autoDisconnectTimeoutDescription = null;
        autoDisconnectTimeoutValue = null;

        discoveryEnabledDescription = null;
        discoveryEnabledCheckbox = null;
        discoveryHiddenDescription = null;
        discoveryHiddenCheckbox = null;

        onlineStatusDescription = null;
        onlineStatusCheckbox = null;
        kickoutDescription = null;
        kickoutCheckbox = null;
        settingsProtectionDescription = null;
        settingsProtectionCheckbox = null;

        interactiveAccessGroup = null;
        permissionsGroup = null;
        aclGroup = null;
        discoveryGroup = null;
        autoDisconnectGroup = null;
        miscGroup = null;
    }

    /**
     * Syncs the two-factor checkbox and the permission section with the core state. When
     * two-factor is on but settings protection is still none, it starts the settings protection
     * flow. Reached from the dialog and from native setting callbacks, so it runs through
     * AppUtils.runOnMainThread.
     */
    private void refreshFromCore() {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                boolean core_enabled = JniAdExt.isTwoFactorAuthEnabled();
                if (twoFactorAuthCheckbox != null) {
                    // Sets the box from the core value under suppression, so the two-factor
                    // listener neither opens the dialog nor disables two-factor; the earlier flag
                    // value is restored afterwards.
                    boolean old = suppressChanges;
                    suppressChanges = true;
                    twoFactorAuthCheckbox.setChecked(core_enabled);
                    suppressChanges = old;
                }
                updatePermissionViews();
                // Example: the core reports two-factor enabled and the stored protection is none,
                // so applySettingsProtection either asks for authentication or, with none
                // available, shows the unavailable dialog.
                if (core_enabled && SettingsProtectionFactory.fromInt(JniAdExt.getConfigInt(SettingKey.KEY_SETTINGS_PROTECTION)) == SettingsProtection.settings_protection_none) {
                    applySettingsProtection();
                }
            }
        });
    }

    @Override
    public void onSettingsChanged() {
        // Any native setting change takes the same path, which refreshes only the
        // permission-related views, not the whole screen.
        refreshFromCore();
    }

    @Override
    public void onSave(List<String> entries) {
        JniAdExt.setConfigStringList(SettingKey.KEY_ACL_LIST, entries, "true");

        SettingKey trigger_key = SettingKey.KEY_ACL_TRIGGER;
        // Flipping the trigger makes its stored value change on every save, even when the list is
        // identical.
        JniAdExt.setConfigBool(trigger_key, !JniAdExt.getConfigBool(trigger_key));

        // The list text is refreshed only after both writes.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                updateAclList();
            }
        });
    }

    @Override
    public void onTextEntered(String key, final String enteredValue) {
        // A null value is ignored.
        if (enteredValue == null) return;
        int timeout = 0;
        try {
            // Non-numeric input such as "abc" or "1.5" is logged and dropped, leaving the config
            // unchanged.
            timeout = Integer.parseInt(enteredValue);
        } catch (NumberFormatException e) {
            logger.error("invalid number in settings: " + enteredValue);
            return;
        }

        SettingKey auto_disconnect_timeout = SettingKey.KEY_AUTO_DISCONNECT_TIMEOUT;
        // Only the auto-disconnect timeout key is handled; a parsed value for any other key is
        // ignored.
        if (auto_disconnect_timeout.matches(key)) {
            // Zero and negative minutes, such as "0" or "-5", are logged and rejected.
            if (timeout <= 0) {
                logger.error("invalid timeout in settings: " + enteredValue);
                return;
            }
            // the stored timeout is in seconds, the entered one in minutes
            if (timeout * 60 != JniAdExt.getConfigInt(auto_disconnect_timeout)) {
                // Example: "15" stores 900 seconds. If 900 is already stored, nothing is written
                // and the label keeps its text.
                JniAdExt.setConfigInt(auto_disconnect_timeout, timeout * 60);
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The label shows the text as typed: "015" stores 900 and displays "015"
                        // until updateAutoDisconnectViews renders it as "15".
                        ViewHelper.setTextSafe(autoDisconnectTimeoutValue, enteredValue);
                    }
                });
            }
        }
    }

    /**
     * The ACL checkbox and the list row are enabled independently, each only while its own key is
     * not locked.
     */
    private void updateAclViews() {
        ViewHelper.setCheckedState(aclEnabledCheckbox, JniAdExt.getConfigBool(SettingKey.KEY_ACL_ENABLED));
        updateAclList();

        boolean acl_allowed = !JniAdExt.isConfigLocked(SettingKey.KEY_ACL_ENABLED);
        boolean list_allowed = !JniAdExt.isConfigLocked(SettingKey.KEY_ACL_LIST);

        ViewHelper.setViewEnabled(aclEnabledDescription, acl_allowed);
        ViewHelper.setViewEnabled(aclEnabledCheckbox, acl_allowed);
        ViewHelper.setViewEnabled(aclListDescription, list_allowed);
        ViewHelper.setViewEnabled(aclListValue, list_allowed);
        ViewHelper.setViewEnabled(aclListLayout, list_allowed);
    }

    /**
     * Refreshes every section, then sets group visibility: discovery follows KEY_FEATURE_DISCOVERY
     * and the five other groups follow KEY_FEATURE_ACCEPT. Example: accept off with discovery on
     * leaves only the discovery group visible.
     */
    private void updateAllViews() {
        updateInteractiveAccessViews();
        updatePermissionViews();
        updateAclViews();
        updateDiscoveryViews();
        updateAutoDisconnectViews();
        updateMiscViews();

        boolean feature_accept_visible = JniAdExt.getConfigBool(SettingKey.KEY_FEATURE_ACCEPT);
        ViewHelper.setViewVisibility(interactiveAccessGroup, feature_accept_visible ? View.VISIBLE : View.GONE);
        ViewHelper.setViewVisibility(permissionsGroup, feature_accept_visible ? View.VISIBLE : View.GONE);
        ViewHelper.setViewVisibility(aclGroup, feature_accept_visible ? View.VISIBLE : View.GONE);
        ViewHelper.setViewVisibility(autoDisconnectGroup, feature_accept_visible ? View.VISIBLE : View.GONE);
        ViewHelper.setViewVisibility(miscGroup, feature_accept_visible ? View.VISIBLE : View.GONE);

        boolean discovery_visible = JniAdExt.getConfigBool(SettingKey.KEY_FEATURE_DISCOVERY);
        ViewHelper.setViewVisibility(discoveryGroup, discovery_visible ? View.VISIBLE : View.GONE);
    }

    private void updateInteractiveAccessViews() {
        // A disabled login overrides the stored mode.
        boolean login_enabled = JniAdExt.getConfigBool(SettingKey.KEY_LOGIN_ENABLED);
        InteractionAllowance mode = InteractiveAccessFactory.fromInt(JniAdExt.getConfigInt(SettingKey.KEY_INTERACTIVE_ACCESS));

        // Example: mode allow_always with login disabled checks only the never button; with login
        // enabled it checks only allow-always.
        ViewHelper.setCheckedState(allowAlwaysRadio, mode == InteractionAllowance.ia_allow_always && login_enabled);
        ViewHelper.setCheckedState(allowRunningRadio, mode == InteractionAllowance.ia_allow_running && login_enabled);
        ViewHelper.setCheckedState(allowNeverRadio, mode == InteractionAllowance.ia_allow_never || !login_enabled);

        // One lock covers all six controls of the section.
        boolean allowed = !JniAdExt.isConfigLocked(SettingKey.KEY_INTERACTIVE_ACCESS);
        ViewHelper.setViewEnabled(allowAlwaysDescription, allowed);
        ViewHelper.setViewEnabled(allowAlwaysRadio, allowed);
        ViewHelper.setViewEnabled(allowRunningDescription, allowed);
        ViewHelper.setViewEnabled(allowRunningRadio, allowed);
        ViewHelper.setViewEnabled(allowNeverDescription, allowed);
        ViewHelper.setViewEnabled(allowNeverRadio, allowed);
    }

    /**
     * Reads core, config and license state once, then sets the checked, visibility and enabled
     * states of the whole permission section.
     */
    private void updatePermissionViews() {
        boolean core_enabled = JniAdExt.isTwoFactorAuthEnabled();
        int token_flags = JniAdExt.getConfigInt(SettingKey.KEY_TWO_FACTOR_AUTH_FLAGS);
        boolean has_tfa_feature = JniAdExt.getConfigBool(SettingKey.KEY_FEATURE_TWO_FACTOR_AUTH);
        boolean has_prev_profiles = JniAdExt.getLicenseBool(LicenseKey.KEY_LICENSE_FEATURE_PREVIOUS_SESSION_PROFILES);
        // True when the enable-previous-profiles setting is locked; the checks below use it
        // negated.
        boolean prev_profiles_allowed = JniAdExt.isConfigLocked(SettingKey.KEY_PERM_PROFILES_ENABLE_PREVIOUS_SESSION);

        ViewHelper.setCheckedState(allowTokenCheckbox, JniAdExt.getConfigBool(SettingKey.KEY_ALLOW_TOKEN));
        ViewHelper.setCheckedState(twoFactorAuthCheckbox, core_enabled);
        // Each box tests its own bit in the shared flag word, so both can show checked at once.
        ViewHelper.setCheckedState(savedLoginCheckbox, AppUtils.hasIntFlags(token_flags, FileAttributeMode.tfaf_force_permanent.getValue()));
        ViewHelper.setCheckedState(shortTermCheckbox, AppUtils.hasIntFlags(token_flags, FileAttributeMode.tfaf_force_volatile.getValue()));
        // Without the license feature the box shows unchecked even when the flag is stored.
        ViewHelper.setCheckedState(enablePrevProfilesCheckbox, has_prev_profiles && JniAdExt.getConfigFlag(SettingKey.KEY_PERM_PROFILES_ENABLE_PREVIOUS_SESSION));

        // The profile summary is refreshed as part of every permission refresh.
        updatePermissionProfilesValue();

        // Without the two-factor feature flag the three rows are hidden entirely, not just
        // disabled.
        ViewHelper.setViewVisibility(twoFactorAuthLayout, has_tfa_feature ? View.VISIBLE : View.GONE);
        ViewHelper.setViewVisibility(savedLoginLayout, has_tfa_feature ? View.VISIBLE : View.GONE);
        ViewHelper.setViewVisibility(shortTermLayout, has_tfa_feature ? View.VISIBLE : View.GONE);

        boolean unattended = JniAdExt.getConfigBool(SettingKey.KEY_FEATURE_UNATTENDED);
        // The token row requires unattended access and an unlocked key; clear_token_enabled
        // requires unattended access and the two-factor feature; tfa_enabled requires unattended
        // access and two-factor turned on in the core.
        boolean allow_token_enabled = unattended && !JniAdExt.isConfigLocked(SettingKey.KEY_ALLOW_TOKEN);
        boolean clear_token_enabled = unattended && has_tfa_feature;
        boolean tfa_enabled = unattended && core_enabled;
        // The enable row is usable only with the license feature and an unlocked setting; its
        // overlay shows only without the feature and with an unlocked setting.
        boolean prev_profiles_visible = has_prev_profiles && !prev_profiles_allowed;
        boolean clear_prev_profiles_visible = !has_prev_profiles && !prev_profiles_allowed;
        ViewHelper.setViewEnabled(allowTokenDescription, allow_token_enabled);
        ViewHelper.setViewEnabled(allowTokenCheckbox, allow_token_enabled);
        ViewHelper.setViewEnabled(clearTokenText, allow_token_enabled);
        ViewHelper.setViewEnabled(clearTokenLayout, allow_token_enabled);
        // The two-factor toggle's enabled state comes from clear_token_enabled, that is,
        // unattended access plus the two-factor feature.
        ViewHelper.setViewEnabled(twoFactorAuthDescription, clear_token_enabled);
        ViewHelper.setViewEnabled(twoFactorAuthCheckbox, clear_token_enabled);
        ViewHelper.setViewEnabled(savedLoginDescription, tfa_enabled);
        ViewHelper.setViewEnabled(savedLoginCheckbox, tfa_enabled);
        ViewHelper.setViewEnabled(shortTermDescription, tfa_enabled);
        ViewHelper.setViewEnabled(shortTermCheckbox, tfa_enabled);
        ViewHelper.setViewEnabled(enablePrevProfilesDescription, prev_profiles_visible);
        ViewHelper.setViewEnabled(enablePrevProfilesCheckbox, prev_profiles_visible);

        // The clear row is enabled by the license feature alone, regardless of locks.
        ViewHelper.setViewEnabled(clearPrevProfilesText, has_prev_profiles);
        ViewHelper.setViewEnabled(clearPrevProfilesLayout, has_prev_profiles);

        ViewHelper.setViewVisibility(enablePrevProfilesOverlay, clear_prev_profiles_visible ? View.VISIBLE : View.GONE);
        // The clear overlay is the inverse of the license feature: visible exactly when the clear
        // row is disabled.
        ViewHelper.setViewVisibility(clearPrevProfilesOverlay, has_prev_profiles ? View.GONE : View.VISIBLE);
        boolean password_preset = JniAdExt.isPasswordPreset();
        boolean hide_unattended_only = unattended && !password_preset;
        // Example: unattended on without a preset password hides the alert; unattended off, or a
        // preset password, shows it.
        ViewHelper.setViewVisibility(overridePasswordAlert, hide_unattended_only ? View.GONE : View.VISIBLE);

    }

    /**
     * Joins the titles of enabled profiles with ", ". With A and C enabled and B disabled it shows
     * "A, C", and with no profile enabled the text is empty. The null guard covers calls posted
     * after onDestroyView.
     */
    private void updatePermissionProfilesValue() {
        if (permissionProfilesValue == null) return;
        PermissionProfile[] profiles = JniAdExt.getPermissionProfiles();
        StringBuilder builder = new StringBuilder();

        for (PermissionProfile profile : profiles) {
            if (profile.enabled) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(profile.title);
            }
        }

        permissionProfilesValue.setText(builder.toString());
    }

    private void updateAclList() {
        // The same guard as above, since onSave posts this call to run later.
        if (aclListValue == null) return;
        String[] entries = JniAdExt.getConfigStringList(SettingKey.KEY_ACL_LIST);
        // Sorts in natural String order, in which uppercase comes before lowercase: "b", "A", "a"
        // shows as "A, a, b".
        Arrays.sort(entries);
        StringBuilder builder = new StringBuilder();

        for (String entry : entries) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(entry);
        }
        aclListValue.setText(builder.toString());
    }

    /**
     * Checked state comes from the two booleans, and each control is enabled only while its own
     * key is unlocked.
     */
    private void updateDiscoveryViews() {
        ViewHelper.setCheckedState(discoveryEnabledCheckbox, JniAdExt.getConfigBool(SettingKey.KEY_DISCOVERY_ENABLED));
        ViewHelper.setCheckedState(discoveryHiddenCheckbox, JniAdExt.getConfigBool(SettingKey.KEY_DISCOVERY_HIDDEN));

        boolean discovery_enabled = !JniAdExt.isConfigLocked(SettingKey.KEY_DISCOVERY_ENABLED);
        boolean discovery_hidden = !JniAdExt.isConfigLocked(SettingKey.KEY_DISCOVERY_HIDDEN);

        ViewHelper.setViewEnabled(discoveryEnabledDescription, discovery_enabled);
        ViewHelper.setViewEnabled(discoveryEnabledCheckbox, discovery_enabled);
        ViewHelper.setViewEnabled(discoveryHiddenDescription, discovery_hidden);
        ViewHelper.setViewEnabled(discoveryHiddenCheckbox, discovery_hidden);
    }

    private void updateAutoDisconnectViews() {
        ViewHelper.setCheckedState(autoDisconnectEnabledCheckbox, AdmOffFactory.fromInt(JniAdExt.getConfigInt(SettingKey.KEY_AUTO_DISCONNECT_MODE)) == AdminMode.adm_on);
        // Shown in whole minutes; 125 seconds shows "2".
        ViewHelper.setTextSafe(autoDisconnectTimeoutValue, "" + JniAdExt.getConfigInt(SettingKey.KEY_AUTO_DISCONNECT_TIMEOUT) / 60);

        // Any nonzero license value disables both controls, whatever the locks say; with zero,
        // each control also needs its own key unlocked.
        boolean auto_disconnect_visible = JniAdExt.getLicenseInt(LicenseKey.KEY_LICENSE_INFO_AUTO_DISCONNECT_TIMER) == 0;
        boolean auto_disconnect_allowed = auto_disconnect_visible && !JniAdExt.isConfigLocked(SettingKey.KEY_AUTO_DISCONNECT_MODE);
        boolean auto_disconnect_timeout_allowed = auto_disconnect_visible && !JniAdExt.isConfigLocked(SettingKey.KEY_AUTO_DISCONNECT_TIMEOUT);

        ViewHelper.setViewEnabled(autoDisconnectEnabledDescription, auto_disconnect_allowed);
        ViewHelper.setViewEnabled(autoDisconnectEnabledCheckbox, auto_disconnect_allowed);
        ViewHelper.setViewEnabled(autoDisconnectTimeoutDescription, auto_disconnect_timeout_allowed);
        ViewHelper.setViewEnabled(autoDisconnectTimeoutLayout, auto_disconnect_timeout_allowed);
        ViewHelper.setViewEnabled(autoDisconnectTimeoutValue, auto_disconnect_timeout_allowed);
    }

    /**
     * Each misc control is enabled only while its own key is unlocked.
     */
    private void updateMiscViews() {
        ViewHelper.setCheckedState(onlineStatusCheckbox, JniAdExt.getConfigFlag(SettingKey.KEY_ONLINE_STATUS_RECEIVE));
        ViewHelper.setCheckedState(kickoutCheckbox, KickoutFactory.fromInt(JniAdExt.getConfigInt(SettingKey.KEY_KICKOUT)) == KickoutSetting.kickout_enabled);
        // Checked for any stored protection mode other than none.
        ViewHelper.setCheckedState(settingsProtectionCheckbox, SettingsProtectionFactory.fromInt(JniAdExt.getConfigInt(SettingKey.KEY_SETTINGS_PROTECTION)) != SettingsProtection.settings_protection_none);

        boolean online_status_enabled = !JniAdExt.isConfigLocked(SettingKey.KEY_ONLINE_STATUS_RECEIVE);
        boolean kickout_enabled = !JniAdExt.isConfigLocked(SettingKey.KEY_KICKOUT);
        boolean settings_protection_enabled = !JniAdExt.isConfigLocked(SettingKey.KEY_SETTINGS_PROTECTION);

        ViewHelper.setViewEnabled(onlineStatusDescription, online_status_enabled);
        ViewHelper.setViewEnabled(onlineStatusCheckbox, online_status_enabled);
        ViewHelper.setViewEnabled(kickoutDescription, kickout_enabled);
        ViewHelper.setViewEnabled(kickoutCheckbox, kickout_enabled);
        ViewHelper.setViewEnabled(settingsProtectionDescription, settings_protection_enabled);
        ViewHelper.setViewEnabled(settingsProtectionCheckbox, settings_protection_enabled);
    }

}

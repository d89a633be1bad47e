/*
 * Shows one named permission profile from the native settings layer in a dialog and lets the user
 * edit it: whether it is enabled, its unattended access and password, and one row per privacy
 * feature. The profile name travels in the arguments and the saved state. onCreateDialog builds
 * the views through bindViews, which fills permissionRows, indexed by feature code. User changes
 * go straight to JniAdExt setters, and the views are repainted from a fresh profile snapshot by
 * refreshAll or the narrower update methods, also in response to onSettingChanged. The shared
 * suppressListeners flag is raised during every programmatic repaint so that setChecked calls made
 * there are not written back as user edits.
 */
package app.dialog;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.AudioPermissionHelper;
import com.nortetra.anydeskandroid.DialogHelper;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.PermissionProfile;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.PermissionIcon;
import com.nortetra.anydeskandroid.gui.element.PermissionIconBase;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import app.input.SettingKey;
import app.modes.PrivacyFeature;

public class PermissionProfileEditFragment extends BaseDialogFragment implements PasswordDialog.PasswordCallback, JniAdExt.SettingChangeListener {

    /**
     * Used only by requestOverlayPermission, both for its own log line and as the logger handed to
     * AndroidUtils.openOverlaySettings.
     */
    private final Logging logger = new Logging("SettingsDialogFragmentPermissionProfileEdit");

    /**
     * While true, every check and click listener in this class returns without writing. bindViews
     * sets it and onResume clears it. Each update method saves and restores the old value, so a
     * nested call such as refreshAll calling updateProfileState does not lower it too early.
     */
    private boolean suppressListeners = false;

    /**
     * Built on the child fragment manager in onCreate and used to open the password and
     * unattended-access dialogs. It is released and nulled in onDestroy, which the password click
     * handler and checkMediaPermission check for.
     */
    private DialogHelper profileController;

    private TextView mainTitleView;
    private TextView enabledDescriptionView;
    private TextView unattendedActiveDescriptionView;
    private TextView unattendedPasswordView;

    private CheckBox enabledCheckBox;
    private CheckBox unattendedActiveCheckBox;

    private View unattendedGroupView;
    private View unattendedPasswordLayout;
    private View fileManagerLayout;
    private View tcpTunnelLayout;
    private View vpnLayout;
    private View recordLayout;

    /**
     * Latest snapshot found by reloadProfile. It is null when no profile id matches profileName,
     * and every update method then shows everything as unchecked and disabled.
     */
    private PermissionProfile profile;
    /**
     * Never null between onCreate and onDestroy, because a missing name is turned into an empty
     * string in both newInstance and onCreate.
     */
    private String profileName;

    // unchecks the audio row when the helper calls back
    private final AudioPermissionHelper stateHelper = new AudioPermissionHelper(this, () -> {
        // The check box is tested because onDestroy clears row views. Unchecking fires
        // onAudioCheckedChanged, which writes pf_audio as false and passes false to
        // applyAudioTransmit unless suppression is on.
        if (this.permissionRows[PrivacyFeature.pf_audio.getCode()].checkBox != null) {
            this.permissionRows[PrivacyFeature.pf_audio.getCode()].checkBox.setChecked(false);
        }
    });

    /**
     * A null name is stored as an empty string, so onCreate always finds a value under the key.
     */
    public static PermissionProfileEditFragment newInstance(String name) {
        PermissionProfileEditFragment fragment = new PermissionProfileEditFragment();
        Bundle bd = new Bundle(); bd.putString("skey_pp_name", name!=null?name:""); fragment.setArguments(bd); return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        // Reads the name from whatever bundle resolveArgs returns. Registering for setting changes
        // here is paired with unregistering in onDestroy.
        super.onCreate(savedInstanceState); profileName = resolveArgs(savedInstanceState).getString("skey_pp_name"); if (profileName==null) profileName=""; profileController = new DialogHelper(this.getChildFragmentManager()); JniAdExt.registerSettingChangeListener(this);
    }

    /**
     * Mirrors onCreate by unregistering the setting listener and releasing the dialog helper. It
     * then drops every view reference, including the views inside each permission row.
     */
    @Override public void onDestroy() { super.onDestroy(); JniAdExt.unregisterSettingChangeListener(this); if (profileController!=null) profileController.releaseFragmentManager(); profileController = null; profileName=null;
        unattendedGroupView = mainTitleView = enabledDescriptionView = unattendedActiveDescriptionView = unattendedPasswordView = null; enabledCheckBox=null; unattendedActiveCheckBox=null; unattendedPasswordLayout=null; fileManagerLayout=null; tcpTunnelLayout=null; vpnLayout=null; recordLayout=null;
        for (PermissionRow row: permissionRows) if (row!=null) row.clearViews();
    }

    @Override public void onResume()
    {
        super.onResume();
        // Lowering suppression only here means user edits are written only once the fragment is
        // resumed. refreshAll then repaints from current native state under its own suppression
        // and restores false afterwards.
        suppressListeners = false;
        refreshAll();
    }

    @Override
    public void onSaveInstanceState(Bundle args) {
        super.onSaveInstanceState(args);
        args.putString("skey_pp_name", profileName);
    }

    /**
     * A null password means no password was chosen, so nothing is written. The profile is reloaded
     * in either case, and the unattended views and the app-wide notification are posted through
     * AndroidUtils.runOnMainThread.
     */
    @Override public void onPasswordResult(String password)
    {
        if (password != null)
        {
            // Stores the password for this profile, and applySettings commits it.
            JniAdExt.setPermissionProfilePassword(profileName, password);
            JniAdExt.applySettings();
        }

        reloadProfile();

        AndroidUtils.runOnMainThread(() ->
        {
            updateUnattendedState();
            MainApplication.getInstance().onUnattendedAccessChanged();
        });
    }

    /**
     * A fresh PermissionToggleListener does the pf_audio write and runs its own suppression check.
     * The audio helper is told only about changes made by the user.
     */
    private void onAudioCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        new PermissionToggleListener(PrivacyFeature.pf_audio).onCheckedChanged(buttonView, isChecked);
        if (suppressListeners) return;
        stateHelper.applyAudioTransmit(isChecked, this);
    }
    /**
     * The new state is the opposite of what the icon shows, for example granted becomes false, and
     * it goes to the helper before the click listener writes. That listener computes its own flip
     * from profile.isGranted, not from the icon.
     */
    private void onAudioClicked(View view) {
        if (!suppressListeners) {
            boolean newState = !((PermissionIconBase) view).isPermissionGranted();
            stateHelper.applyAudioTransmit(newState, this);
        }
        new PermissionRowClickListener(PrivacyFeature.pf_audio).onClick(view);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity context = getActivity();
        // Without an activity a plain base dialog is returned and bindViews never runs, so
        // permissionRows stays unset.
        if (context == null) return super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(JniAdExt.getLocalizedString("ad.cfg.sec.perm.permission_profile"));
        LayoutInflater inflater = context.getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_dialog_permission_profile, null);
        bindViews(view);
        builder.setView(view);
        // The Close button needs no handler because every change is written as soon as it is made.
        builder.setPositiveButton(JniAdExt.getLocalizedString("ad.cfg.close"), (dialog, which) -> {});
        Dialog d = builder.create();
        // Taps outside the dialog do not close it, so only the button or back can dismiss it.
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    @Override
    public void onSettingChanged() { AndroidUtils.runOnMainThread(() -> { reloadProfile(); refreshAll(); }); }

    /**
     * Linear scan by id with no break, so if two profiles share the id the later one wins. A null
     * list leaves profile null, and the dialog then shows an empty, disabled profile.
     */
    private void reloadProfile() { PermissionProfile[] profiles = JniAdExt.getPermissionProfiles(); profile=null; if (profiles!=null) for (PermissionProfile p: profiles) if (profileName.equals(p.id)) { profile=p; } }

    private void refreshAll()
    {
        boolean oldSuppress = this.suppressListeners;
        this.suppressListeners = true;
        reloadProfile();
        updateProfileState();
        updateUnattendedState();
        updatePermissionRows();
        // The whole unattended group is hidden when the unattended feature setting is off.
        int groupVisibility = JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_UNATTENDED)? View.VISIBLE : View.GONE;
        ViewHelper.setViewVisibility(unattendedGroupView, groupVisibility);
        this.suppressListeners = oldSuppress;
    }

    private void updateProfileState()
    {
        boolean oldSuppress = this.suppressListeners;
        this.suppressListeners = true;
        // Example: enabled false gives an unchecked box, and a null profile gives an unchecked,
        // disabled box.
        boolean profileActivated = (profile!=null && profile.enabled);
        // The title is always prefixed, and the name part is empty when no profile matched.
        ViewHelper.setTextSafe(mainTitleView, JniAdExt.getLocalizedString("ad.cfg.sec.perm.profile") + ": " + (profile!=null ? profile.title : ""));
        ViewHelper.setCheckedState(enabledCheckBox, profileActivated);
        // The box and its label can be changed only when a profile exists and enabledLocked is
        // false; a locked profile still shows its real enabled state.
        boolean enabled = (profile==null || profile.enabledLocked);
        enabled = !enabled;
        ViewHelper.setViewEnabled(enabledDescriptionView, enabled);
        ViewHelper.setViewEnabled(enabledCheckBox, enabled);
        this.suppressListeners = oldSuppress;
    }

    private void updateUnattendedState()
    {
        boolean oldSuppress = this.suppressListeners;
        this.suppressListeners = true;
        // unattendedAccess drives the check state, while unattendedAccessLocked, held here as
        // unattendedActive, blocks editing.
        boolean unattendedEnabled = (profile!=null && profile.unattendedAccess);
        boolean unattendedActive = (profile!=null && profile.unattendedAccessLocked);
        ViewHelper.setCheckedState(unattendedActiveCheckBox, unattendedEnabled);
        boolean unattendedFeatureEnabled = JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_UNATTENDED);
        // Only enabled state changes here, not visibility. Feature on and not locked: the check
        // box is usable, and the password row is usable only if unattendedAccess is true. Locked
        // or feature off: everything is disabled.
        boolean unattendedSettingsVisible = unattendedFeatureEnabled && !unattendedActive;
        boolean unattendedSettingsEnabled = unattendedFeatureEnabled && !unattendedActive && unattendedEnabled;
        ViewHelper.setViewEnabled(unattendedActiveDescriptionView, unattendedSettingsVisible);
        ViewHelper.setViewEnabled(unattendedActiveCheckBox, unattendedSettingsVisible);
        ViewHelper.setViewEnabled(unattendedPasswordView, unattendedSettingsEnabled);
        ViewHelper.setViewEnabled(unattendedPasswordLayout, unattendedSettingsEnabled);
        this.suppressListeners = oldSuppress;
    }

    private void updatePermissionRows()
    {
        boolean oldSuppress = this.suppressListeners; this.suppressListeners = true;
        // Rows for codes that bindViews never bound stay null and are skipped. Each bound row
        // reads the same snapshot.
        for (PermissionRow row: this.permissionRows) if (row!=null) row.updateRow(this.profile);
        {
            // These four feature rows are still updated above but hidden here when their global
            // feature setting is off.
            boolean enabled = JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_FILEMANAGER); ViewHelper.setViewVisibility(this.fileManagerLayout, enabled? View.VISIBLE : View.GONE);
            enabled = JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_TCP_TUNNELING); ViewHelper.setViewVisibility(this.tcpTunnelLayout, enabled? View.VISIBLE : View.GONE);
            enabled = JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_VPN); ViewHelper.setViewVisibility(this.vpnLayout, enabled? View.VISIBLE : View.GONE);
            enabled = JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_SESSION_RECORDING); ViewHelper.setViewVisibility(this.recordLayout, enabled? View.VISIBLE : View.GONE);
        }
        // Runs after the generic loop so its extra clipboard condition overrides the enabled state
        // that updateRow gave the clipboard-files row.
        updateClipboardFilesRow();
        this.suppressListeners = oldSuppress;
    }

    // clipboard files can only be edited while the clipboard permission is granted
    private void updateClipboardFilesRow()
    {
        boolean oldSuppress = this.suppressListeners;
        this.suppressListeners = true;
        boolean clipboardGranted = (profile!=null && profile.isGranted(PrivacyFeature.pf_clipboard));
        // Example: clipboard not granted but clipboard files editable. updateRow enabled the row,
        // and this turns it off and shows the icon as locked.
        boolean enabled = (profile!=null && profile.isEditable(PrivacyFeature.pf_clipboard_files) && clipboardGranted);
        // Read without a null check, so this relies on bindViews having bound the
        // pf_clipboard_files row.
        PermissionRow row = permissionRows[PrivacyFeature.pf_clipboard_files.getCode()];
        ViewHelper.setViewEnabled(row.description, enabled);
        ViewHelper.setViewEnabled(row.checkBox, enabled);
        ViewHelper.setItemPermissionLocked(row.icon, !enabled);
        ViewHelper.setViewEnabled(row.icon, enabled);
        this.suppressListeners = oldSuppress;
    }

    /**
     * Binds a row with the default listeners, which write the checked value and flip on an icon
     * click.
     */
    private void bindPermissionRow(PrivacyFeature permission, PermissionIcon permissionIcon, TextView description, CheckBox checkBox, View layout, String text) {
        bindPermissionRowWithListeners(permission, permissionIcon, description, checkBox, layout, text, new PermissionToggleListener(permission), new PermissionRowClickListener(permission));
    }

    private void bindPermissionRowWithListeners(PrivacyFeature permission, PermissionIcon permissionIcon, TextView description, CheckBox checkBox, View layout, String text,
            CompoundButton.OnCheckedChangeListener checkedListener, View.OnClickListener clickListener) {
        PermissionRow row = new PermissionRow();
        row.permission = permission;
        row.icon = permissionIcon;
        row.description = description;
        row.checkBox = checkBox;
        // Stored under the feature code, so each code must be below pf_feature_count, the size of
        // the array.
        permissionRows[permission.getCode()] = row;
        ViewHelper.forwardFocus(layout, row.checkBox);
        // Label text is set once here; updateRow changes only the enabled state.
        row.description.setText(text);
        row.checkBox.setOnCheckedChangeListener(checkedListener);
        row.icon.setOnClickListener(clickListener);
    }

    /**
     * Writes the new checked value for one feature. It does not reload profile itself, so the
     * snapshot changes only when reloadProfile next runs.
     */
    private class PermissionToggleListener implements CompoundButton.OnCheckedChangeListener {
        private final PrivacyFeature permission;
        public PermissionToggleListener(PrivacyFeature permission) { this.permission=permission; }
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (suppressListeners) return;
            // A locked feature is never written even if the box was toggled.
            if (!profile.isEditable(permission)) return;
            JniAdExt.setPermissionProfileFeature(profileName, permission, isChecked);
        }
    }

    /**
     * An icon click flips the feature based on the profile snapshot rather than the check box. For
     * example, granted gives a write of false. The box is not touched here and follows on the next
     * repaint.
     */
    private class PermissionRowClickListener implements View.OnClickListener {
        private final PrivacyFeature permission;
        public PermissionRowClickListener(PrivacyFeature permission) { this.permission=permission; }
        @Override
        public void onClick(View v) {
            if (suppressListeners) return;
            // A missing or locked profile ignores the click.
            if (profile == null || !profile.isEditable(permission)) return;
            JniAdExt.setPermissionProfileFeature(profileName, permission, !profile.isGranted(permission));
        }
    }

    private void bindViews(View view) {
        // Suppression stays on through binding and the refreshAll at the end so that programmatic
        // check changes made while filling the views are not written back; onResume turns it off.
        suppressListeners = true;

        // The view lookups must finish before any listener or refresh below touches these fields.
        unattendedGroupView = view.findViewById(R.id.settings_group_security_pp_unattended_access);
        mainTitleView = view.findViewById(R.id.settings_security_pp_main_title);
        enabledDescriptionView = view.findViewById(R.id.settings_security_pp_enabled_descriiption);
        enabledCheckBox = view.findViewById(R.id.settings_security_pp_enabled_checkbox);
        unattendedActiveDescriptionView = view.findViewById(R.id.settings_security_pp_unattended_access_active_description);
        unattendedActiveCheckBox = view.findViewById(R.id.settings_security_pp_unattended_access_active_checkbox);
        unattendedPasswordView = view.findViewById(R.id.settings_security_pp_unattended_access_passwd);
        unattendedPasswordLayout = view.findViewById(R.id.settings_security_pp_unattended_access_passwd_layout);

        ViewHelper.forwardFocus(view.findViewById(R.id.settings_security_pp_enabled_layout), enabledCheckBox);
        ViewHelper.forwardFocus(view.findViewById(R.id.settings_security_pp_unattended_access_active_layout), unattendedActiveCheckBox);

        enabledDescriptionView.setText(JniAdExt.getLocalizedString("ad.cfg.sec.perm.profile_enabled"));

        unattendedActiveDescriptionView.setText(JniAdExt.getLocalizedString("ad.cfg.sec.access.active"));

        unattendedPasswordView.setText(JniAdExt.getLocalizedString("ad.connect.share.set_passwd"));

        // After writing, only the profile header is repainted; the permission rows are left as
        // they are.
        enabledCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (suppressListeners) return;
            JniAdExt.setPermissionProfileEnabled(profileName, isChecked);
            reloadProfile();
            updateProfileState();
        });

        unattendedActiveCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if (suppressListeners) return;
            // Checking the box writes no unattended setting directly; it asks for the overlay
            // permission and opens the password dialog, whose result arrives in onPasswordResult.
            if (isChecked)
            {
                requestOverlayPermission();
                checkMediaPermission();
            }
            else
            {
                // Unchecking writes an empty password and commits it at once.
                JniAdExt.setPermissionProfilePassword(profileName, "");
                JniAdExt.applySettings();
                // Only the password label is disabled here; the password layout keeps its state
                // until updateUnattendedState runs again.
                unattendedPasswordView.setEnabled(false);
            }
            // The application is notified in both branches.
            MainApplication.getInstance().onUnattendedAccessChanged();
        });

        // Opens the password dialog; after onDestroy the helper is null and the click does
        // nothing.
        unattendedPasswordLayout.setOnClickListener(view1 -> {
            if (profileController != null) {
                profileController.showPasswdSettingsDialog();
            }
        });

        TextView permissionsTitle = view.findViewById(R.id.settings_security_pp_permissions_title);
        TextView permissionsHintView = view.findViewById(R.id.settings_security_pp_permissions_hint);

        // Permissions
        this.permissionRows = new PermissionRow[PrivacyFeature.pf_feature_count.getCode()];
        // Audio is the one row with its own listeners, which add the audio helper call around the
        // normal write.
        bindPermissionRowWithListeners(PrivacyFeature.pf_audio,
                view.findViewById(R.id.settings_security_pp_permissions_audio_icon),
                view.findViewById(R.id.settings_security_pp_permissions_audio_description),
                view.findViewById(R.id.settings_security_pp_permissions_audio_checkbox),
                view.findViewById(R.id.settings_security_pp_permissions_audio_layout),
                JniAdExt.getLocalizedString("ad.cfg.sec.perm.audio"),
                this::onAudioCheckedChanged,
                this::onAudioClicked);
        bindPermissionRow(PrivacyFeature.pf_input,
                view.findViewById(R.id.settings_security_pp_permissions_ctrl_icon),
                view.findViewById(R.id.settings_security_pp_permissions_ctrl_description),
                view.findViewById(R.id.settings_security_pp_permissions_ctrl_checkbox),
                view.findViewById(R.id.settings_security_pp_permissions_ctrl_layout),
                JniAdExt.getLocalizedString("ad.cfg.sec.perm.ctrl"));
        bindPermissionRow(PrivacyFeature.pf_mouse_pointer,
                view.findViewById(R.id.settings_security_pp_permissions_show_pointer_icon),
                view.findViewById(R.id.settings_security_pp_permissions_show_pointer_description),
                view.findViewById(R.id.settings_security_pp_permissions_show_pointer_checkbox),
                view.findViewById(R.id.settings_security_pp_permissions_show_pointer_layout),
                JniAdExt.getLocalizedString("ad.cfg.sec.perm.user_pointer"));
        bindPermissionRow(PrivacyFeature.pf_clipboard,
                view.findViewById(R.id.settings_security_pp_permissions_clipbrd_icon),
                view.findViewById(R.id.settings_security_pp_permissions_clipbrd_description),
                view.findViewById(R.id.settings_security_pp_permissions_clipbrd_checkbox),
                view.findViewById(R.id.settings_security_pp_permissions_clipbrd_layout),
                JniAdExt.getLocalizedString("ad.cfg.sec.perm.clipbrd"));
        bindPermissionRow(PrivacyFeature.pf_clipboard_files,
                view.findViewById(R.id.settings_security_pp_permissions_clipbrd_files_icon),
                view.findViewById(R.id.settings_security_pp_permissions_clipbrd_files_description),
                view.findViewById(R.id.settings_security_pp_permissions_clipbrd_files_checkbox),
                view.findViewById(R.id.settings_security_pp_permissions_clipbrd_files_layout),
                JniAdExt.getLocalizedString("ad.cfg.sec.perm.clipbrd.files"));
        // The layouts of the four feature-gated rows are kept in fields so updatePermissionRows
        // can hide them.
        fileManagerLayout = view.findViewById(R.id.settings_security_pp_permissions_file_manager_layout);
        bindPermissionRow(PrivacyFeature.pf_file_manager,
                view.findViewById(R.id.settings_security_pp_permissions_file_manager_icon),
                view.findViewById(R.id.settings_security_pp_permissions_file_manager_description),
                view.findViewById(R.id.settings_security_pp_permissions_file_manager_checkbox),
                fileManagerLayout,
                JniAdExt.getLocalizedString("ad.cfg.sec.perm.file_manager"));
        bindPermissionRow(PrivacyFeature.pf_sysinfo,
                view.findViewById(R.id.settings_security_pp_permissions_sysinfo_icon),
                view.findViewById(R.id.settings_security_pp_permissions_sysinfo_description),
                view.findViewById(R.id.settings_security_pp_permissions_sysinfo_checkbox),
                view.findViewById(R.id.settings_security_pp_permissions_sysinfo_layout),
                JniAdExt.getLocalizedString("ad.cfg.sec.perm.sysinfo"));
        tcpTunnelLayout = view.findViewById(R.id.settings_security_pp_permissions_tcp_tunnel_layout);
        bindPermissionRow(PrivacyFeature.pf_tcp_tunnel,
                view.findViewById(R.id.settings_security_pp_permissions_tcp_tunnel_icon),
                view.findViewById(R.id.settings_security_pp_permissions_tcp_tunnel_description),
                view.findViewById(R.id.settings_security_pp_permissions_tcp_tunnel_checkbox),
                tcpTunnelLayout,
                JniAdExt.getLocalizedString("ad.cfg.sec.perm.tcp_tunnel"));
        vpnLayout = view.findViewById(R.id.settings_security_pp_permissions_vpn_layout);
        bindPermissionRow(PrivacyFeature.pf_vpn,
                view.findViewById(R.id.settings_security_pp_permissions_vpn_icon),
                view.findViewById(R.id.settings_security_pp_permissions_vpn_description),
                view.findViewById(R.id.settings_security_pp_permissions_vpn_checkbox),
                vpnLayout,
                JniAdExt.getLocalizedString("ad.cfg.sec.perm.vpn"));
        recordLayout = view.findViewById(R.id.settings_security_pp_permissions_record_layout);
        bindPermissionRow(PrivacyFeature.pf_record_session,
                view.findViewById(R.id.settings_security_pp_permissions_record_icon),
                view.findViewById(R.id.settings_security_pp_permissions_record_description),
                view.findViewById(R.id.settings_security_pp_permissions_record_checkbox),
                recordLayout,
                JniAdExt.getLocalizedString("ad.accept.auth.record_session"));

        permissionsTitle.setText(JniAdExt.getLocalizedString("ad.cfg.sec.perm.permissions"));

        permissionsHintView.setText(JniAdExt.getLocalizedString("ad.cfg.sec.perm.hint"));

        // Runs while suppression is still on, so the initial check states are not written back;
        // refreshAll restores the flag to true.
        refreshAll();
    }

    private void checkMediaPermission()
    {
        // opens the password dialog, then on Q and newer asks for unattended access if screen capture is not allowed
        if (profileController == null)
            return;
        // The password dialog is shown first in every case where the helper exists, before any
        // version check.
        profileController.showPasswdSettingsDialog();

        final MainApplication app = MainApplication.getInstance();

        app.notifyAOPMResult();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // No unattended-access dialog is shown when the application reports that info as
            // disabled.
            if (app.isUnattendedInfoDisabled())
                return;

            final AppOpsManager appOps = (AppOpsManager) this.requireActivity().getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null)
                return;

            // Any mode other than MODE_ALLOWED, such as MODE_DEFAULT or MODE_IGNORED, leads to the
            // unattended-access dialog.
            final int mode = appOps.unsafeCheckOp(AppOpsManager.OPSTR_PROJECT_MEDIA, Binder.getCallingUid(), this.requireContext().getPackageName());
            if (mode != AppOpsManager.MODE_ALLOWED)
                profileController.showUnattendedAccessDialog();
        }
    }

    private void requestOverlayPermission()
    {
        // Continues only on Q or newer when the app may not yet draw over other apps.
        if (!AndroidUtils.isQOrNewer() || Settings.canDrawOverlays(this.requireActivity()))
            return;

        logger.info("requesting permission to draw over other apps");

        String msg;
        // The toast text depends on whether the overlay settings screen could be opened. It is
        // shown with the application context.
        if (AndroidUtils.openOverlaySettings(this.requireActivity(), logger))
            msg = JniAdExt.getLocalizedString("ad.msg.permission_overlay.uaccess.android");
        else
            msg = JniAdExt.getLocalizedString("ad.msg.overlay_failed.uaccess.android");
        Context appCtx = this.requireActivity().getApplicationContext();
        AndroidUtils.showLongToast(appCtx, msg);
    }

    /**
     * Views of one feature row. The feature itself survives clearViews, so only the view
     * references are dropped on destroy.
     */
    private static class PermissionRow {
        PrivacyFeature permission;
        PermissionIcon icon;
        TextView description;
        CheckBox checkBox;

        void clearViews() {
            this.icon=null; this.description=null; this.checkBox=null;
        }

        void updateRow(PermissionProfile profile) {
            // Checked and the icon's granted look both follow isGranted. Enabled follows
            // isEditable, and the icon lock is its inverse, so a null profile gives an unchecked,
            // disabled, locked row.
            boolean checked = (profile!=null && profile.isGranted(this.permission));
            ViewHelper.setCheckedState(this.checkBox, checked);
            ViewHelper.setItemPermissionGranted(this.icon, checked);
            boolean enabled = (profile!=null && profile.isEditable(this.permission));
            ViewHelper.setViewEnabled(this.description, enabled);
            ViewHelper.setViewEnabled(this.checkBox, enabled);
            ViewHelper.setItemPermissionLocked(this.icon, !enabled);
        }
    }

    /**
     * Created in bindViews with one slot per feature code; it stays null until then.
     */
    private PermissionRow[] permissionRows;

}

/*
 * Backs a spinner of permission profiles. The collapsed view shows the chosen profile's title with
 * a no-switch marker and a password marker. Each drop-down row adds a radio button, checked only
 * at selectedIndex, and up to ten permission icons. For each icon, the profile decides whether it
 * is granted and the shared permission values passed to isAllowed decide whether it is locked. The
 * session type, and for four features also a boolean setting, decides whether the icon appears at
 * all. Rows are recycled, so every state is written again on each call.
 */
package com.nortetra.anydeskandroid.gui.element;

import static app.modes.PrivacyFeature.pf_audio;
import static app.modes.PrivacyFeature.pf_clipboard;
import static app.modes.PrivacyFeature.pf_clipboard_files;
import static app.modes.PrivacyFeature.pf_file_manager;
import static app.modes.PrivacyFeature.pf_input;
import static app.modes.PrivacyFeature.pf_mouse_pointer;
import static app.modes.PrivacyFeature.pf_record_session;
import static app.modes.PrivacyFeature.pf_sysinfo;
import static app.modes.PrivacyFeature.pf_tcp_tunnel;
import static app.modes.PrivacyFeature.pf_vpn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nortetra.anydeskandroid.PermissionProfile;
import com.nortetra.anydeskandroid.SessionInfo;
import com.nortetra.anydeskandroid.SessionType;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import java.util.ArrayList;

import app.input.SettingKey;

public class PermissionProfileAdapter extends ArrayAdapter<PermissionProfile> {
    /**
     * Position whose radio button is checked. It starts at 0 and is not tied to the spinner's own
     * selection, so callers keep the two in step through setSelectedIndex.
     */
    private int selectedIndex;
    private final SessionInfo permissionConfig;
    private final SessionType featureChecker;

    public PermissionProfileAdapter(Context context, ArrayList<PermissionProfile> profiles, SessionInfo pc, SessionType fc) {
        // Resource id 0 is passed because getView and getDropDownView inflate their own layouts
        // and never use the base adapter's resource.
        super(context, 0, profiles);
        this.permissionConfig = pc;
        this.featureChecker = fc;
        this.selectedIndex = 0;
    }

    /**
     * Redraws only on a real change; setting the current index again triggers nothing.
     */
    public void setSelectedIndex(int index) {
        if (index != selectedIndex) {
            selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A recycled row can still show another profile's state, which is why each icon's granted,
        // locked and visibility values are set again below on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.permission_profile_item_with_permissions, parent, false);
        }

        RadioButton radioButton = convertView.findViewById(R.id.permission_profile_item_wp_radiobutton);

        View iconNoSwitch = convertView.findViewById(R.id.permission_profile_item_wp_icon_no_switch);
        View iconHasPasswd = convertView.findViewById(R.id.permission_profile_item_wp_icon_has_passwd);

        TextView text = convertView.findViewById(R.id.permission_profile_item_wp_text);

        PermissionIconSmall iconAudio = convertView.findViewById(R.id.permission_profile_item_wp_audio_icon);
        PermissionIconSmall iconCtrl = convertView.findViewById(R.id.permission_profile_item_wp_ctrl_icon);
        PermissionIconSmall iconShowPointer = convertView.findViewById(R.id.permission_profile_item_wp_show_pointer_icon);
        PermissionIconSmall iconClipbrd = convertView.findViewById(R.id.permission_profile_item_wp_clipbrd_icon);
        PermissionIconSmall iconClipbrdFiles = convertView.findViewById(R.id.permission_profile_item_wp_clipbrd_files_icon);
        PermissionIconSmall iconFileManager = convertView.findViewById(R.id.permission_profile_item_wp_file_manager_icon);
        PermissionIconSmall iconSysinfo = convertView.findViewById(R.id.permission_profile_item_wp_sysinfo_icon);
        PermissionIconSmall iconTcpTunnel = convertView.findViewById(R.id.permission_profile_item_wp_tcp_tunnel_icon);
        PermissionIconSmall iconVpn = convertView.findViewById(R.id.permission_profile_item_wp_vpn_icon);
        PermissionIconSmall iconRecord = convertView.findViewById(R.id.permission_profile_item_wp_record_icon);

        PermissionProfile profile = getItem(position);

        if (profile != null) {
            text.setText(profile.title);
        }
        radioButton.setChecked(position == selectedIndex);

        // Granted depends on the profile alone and sets how each icon is drawn; a null profile
        // counts as granting nothing.
        boolean grantedPermissionAudio = (profile != null && profile.isGranted(pf_audio));
        boolean grantedPermissionCtrl = (profile != null && profile.isGranted(pf_input));
        boolean grantedPermissionShowPointer = (profile != null && profile.isGranted(pf_mouse_pointer));
        boolean grantedPermissionClipbrd = (profile != null && profile.isGranted(pf_clipboard));
        boolean grantedPermissionClipbrdFiles = (profile != null && profile.isGranted(pf_clipboard_files));
        boolean grantedPermissionFileManager = (profile != null && profile.isGranted(pf_file_manager));
        boolean grantedPermissionSysinfo = (profile != null && profile.isGranted(pf_sysinfo));
        boolean grantedPermissionTcpTunnel = (profile != null && profile.isGranted(pf_tcp_tunnel));
        boolean grantedPermissionVpn = (profile != null && profile.isGranted(pf_vpn));
        boolean grantedPermissionRecord = (profile != null && profile.isGranted(pf_record_session));

        ViewHelper.setItemPermissionGranted(iconAudio, grantedPermissionAudio);
        ViewHelper.setItemPermissionGranted(iconCtrl, grantedPermissionCtrl);
        ViewHelper.setItemPermissionGranted(iconShowPointer, grantedPermissionShowPointer);
        ViewHelper.setItemPermissionGranted(iconClipbrd, grantedPermissionClipbrd);
        ViewHelper.setItemPermissionGranted(iconClipbrdFiles, grantedPermissionClipbrdFiles);
        ViewHelper.setItemPermissionGranted(iconFileManager, grantedPermissionFileManager);
        ViewHelper.setItemPermissionGranted(iconSysinfo, grantedPermissionSysinfo);
        ViewHelper.setItemPermissionGranted(iconTcpTunnel, grantedPermissionTcpTunnel);
        ViewHelper.setItemPermissionGranted(iconVpn, grantedPermissionVpn);
        ViewHelper.setItemPermissionGranted(iconRecord, grantedPermissionRecord);

        // Allowed also consults permissionConfig.permissionValues. An icon whose feature is not
        // allowed is locked, and a null profile locks every icon.
        boolean hasPermissionAudio = (profile != null && profile.isAllowed(pf_audio, permissionConfig.permissionValues));
        boolean hasPermissionCtrl = (profile != null && profile.isAllowed(pf_input, permissionConfig.permissionValues));
        boolean hasPermissionShowPointer = (profile != null && profile.isAllowed(pf_mouse_pointer, permissionConfig.permissionValues));
        boolean hasPermissionClipbrd = (profile != null && profile.isAllowed(pf_clipboard, permissionConfig.permissionValues));
        boolean hasPermissionClipbrdFiles = (profile != null && profile.isAllowed(pf_clipboard_files, permissionConfig.permissionValues));
        boolean hasPermissionFileManager = (profile != null && profile.isAllowed(pf_file_manager, permissionConfig.permissionValues));
        boolean hasPermissionSysinfo = (profile != null && profile.isAllowed(pf_sysinfo, permissionConfig.permissionValues));
        boolean hasPermissionTcpTunnel = (profile != null && profile.isAllowed(pf_tcp_tunnel, permissionConfig.permissionValues));
        boolean hasPermissionVpn = (profile != null && profile.isAllowed(pf_vpn, permissionConfig.permissionValues));
        boolean hasPermissionRecord = (profile != null && profile.isAllowed(pf_record_session, permissionConfig.permissionValues));

        ViewHelper.setItemPermissionLocked(iconAudio, !hasPermissionAudio);
        ViewHelper.setItemPermissionLocked(iconCtrl, !hasPermissionCtrl);
        ViewHelper.setItemPermissionLocked(iconShowPointer, !hasPermissionShowPointer);
        ViewHelper.setItemPermissionLocked(iconClipbrd, !hasPermissionClipbrd);
        ViewHelper.setItemPermissionLocked(iconClipbrdFiles, !hasPermissionClipbrdFiles);
        ViewHelper.setItemPermissionLocked(iconFileManager, !hasPermissionFileManager);
        ViewHelper.setItemPermissionLocked(iconSysinfo, !hasPermissionSysinfo);
        ViewHelper.setItemPermissionLocked(iconTcpTunnel, !hasPermissionTcpTunnel);
        ViewHelper.setItemPermissionLocked(iconVpn, !hasPermissionVpn);
        ViewHelper.setItemPermissionLocked(iconRecord, !hasPermissionRecord);

        // INVISIBLE rather than GONE keeps the markers' space, so titles stay aligned whether or
        // not a marker shows.
        int ins = ((profile != null) && !profile.switchable) ? View.VISIBLE : View.INVISIBLE;
        int hp = ((profile != null) && profile.hasPassword) ? View.VISIBLE : View.INVISIBLE;

        // Feature icons use GONE, which drops unsupported features from the row entirely. File
        // manager, TCP tunnel, VPN and session recording also need their feature setting switched
        // on, and that setting is read again for each row.
        int fa = featureChecker.allowsProfile(pf_audio) ? View.VISIBLE : View.GONE;
        int fc = featureChecker.allowsProfile(pf_input) ? View.VISIBLE : View.GONE;
        int spo = featureChecker.allowsProfile(pf_mouse_pointer) ? View.VISIBLE : View.GONE;
        int fcb = featureChecker.allowsProfile(pf_clipboard) ? View.VISIBLE : View.GONE;
        int fcbf = featureChecker.allowsProfile(pf_clipboard_files) ? View.VISIBLE : View.GONE;
        int fm = (featureChecker.allowsProfile(pf_file_manager) && JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_FILEMANAGER)) ? View.VISIBLE : View.GONE;
        int ss = featureChecker.allowsProfile(pf_sysinfo) ? View.VISIBLE : View.GONE;
        int ssshm = (featureChecker.allowsProfile(pf_tcp_tunnel) && JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_TCP_TUNNELING)) ? View.VISIBLE : View.GONE;
        int ssvpn = (featureChecker.allowsProfile(pf_vpn) && JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_VPN)) ? View.VISIBLE : View.GONE;
        int sr = (featureChecker.allowsProfile(pf_record_session) && JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_SESSION_RECORDING)) ? View.VISIBLE : View.GONE;

        ViewHelper.setViewVisibility(iconNoSwitch, ins);
        ViewHelper.setViewVisibility(iconHasPasswd, hp);
        ViewHelper.setViewVisibility(iconAudio, fa);
        ViewHelper.setViewVisibility(iconCtrl, fc);
        ViewHelper.setViewVisibility(iconShowPointer, spo);
        ViewHelper.setViewVisibility(iconClipbrd, fcb);
        ViewHelper.setViewVisibility(iconClipbrdFiles, fcbf);
        ViewHelper.setViewVisibility(iconFileManager, fm);
        ViewHelper.setViewVisibility(iconSysinfo, ss);
        ViewHelper.setViewVisibility(iconTcpTunnel, ssshm);
        ViewHelper.setViewVisibility(iconVpn, ssvpn);
        ViewHelper.setViewVisibility(iconRecord, sr);

        // Clipboard files depend on the clipboard permission as well.
        ViewHelper.setItemPermissionGranted(iconClipbrdFiles, grantedPermissionClipbrd && grantedPermissionClipbrdFiles);
        ViewHelper.setItemPermissionLocked(iconClipbrdFiles, !hasPermissionClipbrdFiles);
        // These calls come after the generic ones above so that they are not overwritten. Example:
        // clipboard not granted, while clipboard files are granted and allowed, gives a files icon
        // drawn as not granted and disabled, though not locked.
        ViewHelper.setViewEnabled(iconClipbrdFiles, grantedPermissionClipbrd && hasPermissionClipbrdFiles);

        return convertView;
    }

    /**
     * The collapsed spinner view shows only the title and the two markers; the permission icons
     * appear only in the drop-down rows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.permission_profile_item_selected_with_permissions, parent, false);
        }

        View iconNoSwitch = convertView.findViewById(R.id.permission_profile_item_selected_wp_icon_no_switch);
        View iconHasPasswd = convertView.findViewById(R.id.permission_profile_item_selected_wp_icon_has_passwd);

        TextView text = convertView.findViewById(R.id.permission_profile_item_selected_wp_text);

        PermissionProfile profile = getItem(position);

        if (profile != null) {
            text.setText(profile.title);
        }

        int ins = ((profile != null) && !profile.switchable) ? View.VISIBLE : View.INVISIBLE;
        int hp = ((profile != null) && profile.hasPassword) ? View.VISIBLE : View.INVISIBLE;

        ViewHelper.setViewVisibility(iconNoSwitch, ins);
        ViewHelper.setViewVisibility(iconHasPasswd, hp);

        return convertView;
    }
}

package com.nortetra.anydeskandroid.gui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import app.dialog.PasswordDialog;
import app.dialog.PermissionProfileEditFragment;
import app.input.SettingKey;
import app.modes.AutoMonitorMode;
import app.modes.InteractionAllowance;
import app.modes.PrivacyFeature;
import app.modes.SettingsProtection;
import com.google.android.material.navigation.NavigationView;
import com.nortetra.anydeskandroid.LaunchApp;
import com.nortetra.anydeskandroid.PermissionProfile;
import com.nortetra.anydeskandroid.gui.fragment.AclListFragment;
import com.nortetra.anydeskandroid.gui.fragment.AliasFragment;
import com.nortetra.anydeskandroid.gui.fragment.PermissionProfileDialog;
import com.nortetra.anydeskandroid.gui.fragment.SettingsCategoryFragment;
import com.nortetra.anydeskandroid.gui.fragment.SettingsFragmentConnection;
import com.nortetra.anydeskandroid.gui.fragment.SettingsFragmentGeneral;
import com.nortetra.anydeskandroid.gui.fragment.SettingsFragmentSecurity;
import com.nortetra.anydeskandroid.gui.fragment.TextInputDialog;
import com.nortetra.anydeskandroid.gui.fragment.TwoFactorAuthDialog;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

/** The settings hub and its pages, reached from the drawer's "Settings" item. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    // ---------------------------------------------------------------------------------------------
    // Steps a user takes
    // ---------------------------------------------------------------------------------------------

    private static FragmentActivity start() throws Exception {
        FragmentActivity a = (FragmentActivity) LaunchApp.start().get();
        settle();
        return a;
    }

    private static void settle() throws InterruptedException {
        LaunchApp.settle();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        LaunchApp.settle();
    }

    private static int destination(FragmentActivity a) {
        return Navigation.findNavController(a, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    private static void openSettings(FragmentActivity a) throws InterruptedException {
        Menu drawer = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.nav_settings).isVisible());
        assertTrue(drawer.performIdentifierAction(R.id.nav_settings, 0));
        settle();
    }

    private static void back(FragmentActivity a) throws InterruptedException {
        Navigation.findNavController(a, R.id.nav_host_fragment).popBackStack();
        settle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static <T extends Fragment> T find(FragmentActivity a, Class<T> type) {
        return find(a.getSupportFragmentManager(), type);
    }

    private static ListView categories(FragmentActivity a) {
        return find(a, SettingsCategoryFragment.class).getListView();
    }

    private static List<String> categoryTitles(FragmentActivity a) {
        ListView list = categories(a);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(list.getAdapter().getItem(i).toString());
        }
        return titles;
    }

    private static void openCategory(FragmentActivity a, String titleKey) throws InterruptedException {
        ListView list = categories(a);
        int position = categoryTitles(a).indexOf(JniAdExt.getString(titleKey));
        assertTrue(titleKey, position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    private static void click(View v) throws InterruptedException {
        assertTrue(v.isEnabled());
        v.performClick();
        settle();
    }

    private static void type(View adEditText, String text) throws InterruptedException {
        EditText input = firstOf(adEditText, EditText.class);
        input.setText(text);
        settle();
    }

    private static <T extends View> T firstOf(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = firstOf(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void allOf(View root, Class<? extends View> type, List<View> out) {
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            out.add(root);
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                allOf(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
    }

    private static AlertDialog dialog(DialogFragment f) {
        return (AlertDialog) f.getDialog();
    }

    private static void press(DialogFragment f, int which) throws InterruptedException {
        Button b = dialog(f).getButton(which);
        assertTrue(b.isEnabled());
        b.performClick();
        settle();
    }

    private static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static FragmentActivity openSecurityPage() throws Exception {
        FragmentActivity a = start();
        openSettings(a);
        openCategory(a, "ad.cfg.sec.title");
        assertNotNull(find(a, SettingsFragmentSecurity.class));
        return a;
    }

    private static PermissionProfile profile(String id) {
        for (PermissionProfile p : JniAdExt.getPermissionProfiles()) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // The hub lists the categories the switches allow; each page opens; protection asks first
    // ---------------------------------------------------------------------------------------------

    @Test
    public void hubListsCategoriesAndEachPageOpens() throws Exception {
        FragmentActivity a = start();
        openSettings(a);
        assertEquals(R.id.settingsFragment, destination(a));
        String[][] pages = {
                {"ad.cfg.connection.general", "" + R.id.settingsFragmentGeneralWrapper},
                {"ad.cfg.sec.title", "" + R.id.settingsFragmentSecurityWrapper},
                {"ad.cfg.priv.title", "" + R.id.settingsFragmentPrivacyWrapper},
                {"ad.cfg.input.title", "" + R.id.settingsFragmentInputWrapper},
                {"ad.cfg.video.title", "" + R.id.settingsFragmentVideoWrapper},
                {"ad.cfg.audio.title", "" + R.id.settingsFragmentAudioWrapper},
                {"ad.cfg.vpn.title", "" + R.id.settingsFragmentVpnWrapper},
                {"ad.cfg.connection.title", "" + R.id.settingsFragmentConnectionWrapper},
                {"ad.cfg.ft.title", "" + R.id.settingsFragmentFileTransferWrapper},
                {"ad.cfg.recording.title", "" + R.id.settingsFragmentRecordingWrapper}};
        List<String> expected = new ArrayList<>();
        for (String[] p : pages) {
            expected.add(JniAdExt.getString(p[0]));
        }
        assertEquals(expected, categoryTitles(a));
        for (String[] p : pages) {
            openCategory(a, p[0]);
            assertEquals(p[0], Integer.parseInt(p[1]), destination(a));
            back(a);
        }
    }

    @Test
    public void hubHidesCategoriesWhoseSwitchIsOff() throws Exception {
        JniAdExt.setBoolSetting(SettingKey.KEY_CFG_ENABLE_VPN, false);
        JniAdExt.setBoolSetting(SettingKey.KEY_FEATURE_CONNECT, false);
        FragmentActivity a = start();
        openSettings(a);
        List<String> titles = categoryTitles(a);
        assertFalse(titles.contains(JniAdExt.getString("ad.cfg.vpn.title")));
        // input, video and file transfer need connecting; audio and recording still come with login
        assertFalse(titles.contains(JniAdExt.getString("ad.cfg.input.title")));
        assertFalse(titles.contains(JniAdExt.getString("ad.cfg.ft.title")));
        assertTrue(titles.contains(JniAdExt.getString("ad.cfg.audio.title")));
        assertTrue(titles.contains(JniAdExt.getString("ad.cfg.recording.title")));
    }

    @Test
    public void protectedSettingsOpenOnlyAfterAuthentication() throws Exception {
        JniAdExt.setConfigInt(SettingKey.KEY_SETTINGS_PROTECTION,
                SettingsProtection.settings_protection_device_or_biometric.getValue());
        FragmentActivity a = start();
        openSettings(a); // no screen lock on the device: nothing to ask with, settings stay shut
        assertEquals(R.id.mainFragment, destination(a));

        KeyguardManager km = (KeyguardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(km).setIsDeviceSecure(true);
        openSettings(a);
        assertEquals(R.id.mainFragment, destination(a)); // asking
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(5, "cancelled");
        settle();
        assertEquals(R.id.mainFragment, destination(a));
        openSettings(a);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        settle();
        assertEquals(R.id.settingsFragment, destination(a));
    }

    @Test
    public void settingsProtectionStaysOffWithoutAScreenLock() throws Exception {
        FragmentActivity a = openSecurityPage();
        CheckBox protection = a.findViewById(R.id.settings_security_misc_settings_protection_checkbox);
        click(protection);
        assertFalse(protection.isChecked());
        assertEquals(SettingsProtection.settings_protection_none.getValue(),
                JniAdExt.getIntSetting(SettingKey.KEY_SETTINGS_PROTECTION));
    }

    // ---------------------------------------------------------------------------------------------
    // Controls write through JniAdExt and show the stored value again; locked ones disabled
    // ---------------------------------------------------------------------------------------------

    private static final String[] PAGES_WITH_BOXES = {"ad.cfg.connection.general", "ad.cfg.priv.title",
            "ad.cfg.input.title", "ad.cfg.video.title", "ad.cfg.audio.title", "ad.cfg.vpn.title",
            "ad.cfg.connection.title", "ad.cfg.ft.title"};

    private static List<View> checkables(FragmentActivity a) {
        List<View> boxes = new ArrayList<>();
        allOf(a.findViewById(R.id.nav_host_fragment), CompoundButton.class, boxes);
        return boxes;
    }

    @Test
    public void everyPageStoresItsSwitchesAndShowsThemAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FragmentActivity a = start();
        openSettings(a);
        for (String page : PAGES_WITH_BOXES) {
            openCategory(a, page);
            List<View> boxes = checkables(a);
            assertFalse(page, boxes.isEmpty());
            CompoundButton box = null;
            int index = -1;
            for (int i = 0; i < boxes.size() && box == null; i++) {
                if (boxes.get(i).isEnabled() && !(boxes.get(i) instanceof RadioButton)) {
                    box = (CompoundButton) boxes.get(i);
                    index = i;
                }
            }
            assertNotNull(page, box);
            boolean before = box.isChecked();
            box.performClick();
            settle();
            back(a);
            openCategory(a, page); // a new page reads the stored values
            assertEquals(page, !before, ((CompoundButton) checkables(a).get(index)).isChecked());
            back(a);
        }
        openCategory(a, "ad.cfg.recording.title"); // recording needs the licence: its switches stay off
        for (View box : checkables(a)) {
            assertFalse(box.isEnabled());
        }
    }

    @Test
    public void deniedMicrophoneTurnsAudioTransmissionOff() throws Exception {
        FragmentActivity a = start();
        openSettings(a);
        openCategory(a, "ad.cfg.audio.title");
        CheckBox transmission = a.findViewById(R.id.settings_audio_transmission_checkbox);
        click(transmission);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);

        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        settle();
        assertFalse(transmission.isChecked());
        assertEquals(AutoMonitorMode.atm_inactive.getValue(), JniAdExt.getIntSetting(SettingKey.KEY_AUDIO_TRANSMIT_MODE));
    }

    @Test
    public void connectionPageStoresProxySettings() throws Exception {
        FragmentActivity a = start();
        openSettings(a);
        openCategory(a, "ad.cfg.connection.title");
        click(a.findViewById(R.id.settings_connection_proxy_mode_manual_radiobutton));
        String[][] texts = {{"" + R.id.settings_connection_proxy_server, "proxy.example.com"},
                {"" + R.id.settings_connection_proxy_port, "3128"}};
        for (String[] t : texts) {
            click(a.findViewById(Integer.parseInt(t[0])));
            TextInputDialog input = find(a, TextInputDialog.class);
            type(dialog(input).findViewById(R.id.settings_dialog_text_input), t[1]);
            press(input, DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals("proxy.example.com", JniAdExt.getStringSetting(SettingKey.KEY_PROXY_ADDR));
        assertEquals(3128, JniAdExt.getIntSetting(SettingKey.KEY_PROXY_PORT));
        back(a);
        openCategory(a, "ad.cfg.connection.title");
        assertTrue(((RadioButton) a.findViewById(R.id.settings_connection_proxy_mode_manual_radiobutton)).isChecked());
        assertEquals("proxy.example.com",
                ((TextView) a.findViewById(R.id.settings_connection_proxy_server_value)).getText().toString());
        assertEquals("3128", ((TextView) a.findViewById(R.id.settings_connection_proxy_port_value)).getText().toString());

        // the password dialog shows a mask: confirming it unedited keeps the password
        click(a.findViewById(R.id.settings_connection_proxy_auth_checkbox));
        for (String typed : new String[] {"s3cret", null}) {
            click(a.findViewById(R.id.settings_connection_proxy_password));
            TextInputDialog input = find(a, TextInputDialog.class);
            if (typed != null) {
                type(dialog(input).findViewById(R.id.settings_dialog_text_input), typed);
            }
            press(input, DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals("s3cret", JniAdExt.getStringSetting(SettingKey.KEY_PROXY_PASS));
    }

    @Test
    public void settingsLockedByPolicyAreDisabled() throws Exception {
        JniAdExt.setGroupPolicies(new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(Arrays.asList(SettingKey.KEY_INTERACTIVE_ACCESS.getName())),
                new ArrayList<>(Arrays.asList("" + InteractionAllowance.ia_allow_never.getCode())));
        FragmentActivity a = openSecurityPage();
        RadioButton always = a.findViewById(R.id.settings_security_interactive_access_allow_always_radiobutton);
        assertFalse(always.isEnabled());
        assertTrue(((RadioButton) a.findViewById(
                R.id.settings_security_interactive_access_allow_never_radiobutton)).isChecked());
        assertTrue(((CheckBox) a.findViewById(R.id.settings_security_acl_enabled_checkbox)).isEnabled());
    }

    // ---------------------------------------------------------------------------------------------
    // Alias
    // ---------------------------------------------------------------------------------------------

    @Test
    public void aliasInSettingsIsBehindTheLicence() throws Exception {
        FragmentActivity a = start();
        openSettings(a);
        openCategory(a, "ad.cfg.connection.general");
        assertNotNull(find(a, SettingsFragmentGeneral.class));
        assertFalse(a.findViewById(R.id.settings_general_alias).isEnabled());
        a.findViewById(R.id.settings_general_alias_toast_overlay).performClick();
        settle();
        assertEquals(JniAdExt.getLicenseFeatureMessage(app.input.LicenseFeatureMessage.LICENSE_FEATURE_ALIAS),
                latestToast());
        assertNull(find(a, AliasFragment.class));
    }

    /** The home screen's own-address menu (long press), as AppCompat shows it in a popup window. */
    private static void ownAddressMenu(FragmentActivity a, int itemId) throws InterruptedException {
        assertTrue(a.findViewById(R.id.own_addr).performLongClick());
        settle();
        popupItem(itemId);
    }

    private static void typeAlias(AliasFragment d, String alias) throws InterruptedException {
        type(d.getDialog().findViewById(R.id.dialog_alias_input), alias);
        waitForAliasQuery();
    }

    private static boolean shown(AliasFragment d, int id) {
        return d.getDialog().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aliasQueriedAndClaimedFromTheOwnAddress() throws Exception {
        FragmentActivity a = start();
        long cid = JniAdExt.getOwnCid();
        ownAddressMenu(a, R.id.context_own_addr_setup_alias);
        AliasFragment d = find(a, AliasFragment.class);
        assertNotNull(d);
        Button claim = d.getDialog().findViewById(R.id.dialog_alias_btn_pos);

        typeAlias(d, "maple.team"); // listed as taken by another device
        assertTrue(shown(d, R.id.dialog_alias_state_taken));
        assertFalse(claim.isEnabled());
        typeAlias(d, "my pc");
        assertTrue(shown(d, R.id.dialog_alias_state_invalid));
        typeAlias(d, "lantern-42");
        assertTrue(shown(d, R.id.dialog_alias_state_available));
        click(claim);

        assertEquals("lantern-42@ad", JniAdExt.getStringSetting(SettingKey.KEY_ALIAS));
        assertFalse(d.isAdded() && d.getDialog() != null && d.getDialog().isShowing());
        TextView own = a.findViewById(R.id.own_addr);
        assertEquals("lantern-42@ad", own.getText().toString());
        ownAddressMenu(a, R.id.context_own_addr_show_alias_id); // the ID is still there on request
        assertEquals(Long.toString(cid), own.getText().toString().replace(" ", ""));
    }

    private static void waitForAliasQuery() throws InterruptedException {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100)); // the dialog waits 1 s after typing
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && "aliasHT".equals(t.getName()) && t.isAlive()) {
                shadowOf(((HandlerThread) t).getLooper()).idle();
            }
        }
        settle();
    }

    // ---------------------------------------------------------------------------------------------
    // Security
    // ---------------------------------------------------------------------------------------------

    @Test
    public void interactiveAccessModeIsStored() throws Exception {
        FragmentActivity a = openSecurityPage();
        click(a.findViewById(R.id.settings_security_interactive_access_allow_running_radiobutton));
        assertEquals(InteractionAllowance.ia_allow_running.getCode(),
                JniAdExt.getConfigInt(SettingKey.KEY_INTERACTIVE_ACCESS));
        assertFalse(((RadioButton) a.findViewById(
                R.id.settings_security_interactive_access_allow_always_radiobutton)).isChecked());
    }

    private static PermissionProfileDialog openProfiles(FragmentActivity a) throws InterruptedException {
        click(a.findViewById(R.id.settings_security_permission_profiles_layout));
        PermissionProfileDialog d = find(a, PermissionProfileDialog.class);
        assertNotNull(d);
        return d;
    }

    private static PermissionProfileEditFragment openProfile(FragmentActivity a, String id) throws InterruptedException {
        PermissionProfileDialog d = openProfiles(a);
        RecyclerView list = dialog(d).findViewById(R.id.dialog_permission_profile_list_items_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        int position = -1;
        for (int i = 0; i < JniAdExt.getPermissionProfiles().length; i++) {
            if (JniAdExt.getPermissionProfiles()[i].id.equals(id)) {
                position = i;
            }
        }
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
        PermissionProfileEditFragment edit = find(a, PermissionProfileEditFragment.class);
        assertNotNull(edit);
        return edit;
    }

    @Test
    public void permissionProfileEditedEnabledAndGivenAPassword() throws Exception {
        FragmentActivity a = openSecurityPage();
        TextView value = a.findViewById(R.id.settings_security_permission_profiles_value);
        assertEquals("Default, Full access, Screen sharing", value.getText().toString());
        PermissionProfileEditFragment edit = openProfile(a, "default");
        AlertDialog d = dialog(edit);

        CheckBox clipboard = d.findViewById(R.id.settings_security_pp_permissions_clipbrd_checkbox);
        assertTrue(clipboard.isChecked());
        click(clipboard);
        assertFalse(profile("default").isGranted(PrivacyFeature.pf_clipboard));
        assertFalse(clipboard.isChecked());

        click(d.findViewById(R.id.settings_security_pp_enabled_checkbox));
        assertFalse(profile("default").enabled);
        assertEquals("Full access, Screen sharing", value.getText().toString());

        click(d.findViewById(R.id.settings_security_pp_unattended_access_active_checkbox));
        PasswordDialog pwd = find(a, PasswordDialog.class);
        assertNotNull(pwd);
        AlertDialog pd = dialog(pwd);
        TextView state = pd.findViewById(R.id.settings_dialog_passwd_state);
        type(pd.findViewById(R.id.settings_dialog_passwd_input), "abcdefgh");
        type(pd.findViewById(R.id.settings_dialog_passwd_input_confirm), "abcdefgh");
        assertEquals(JniAdExt.getString("ad.cfg.sec.strength.weak"), state.getText().toString());
        assertFalse(pd.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        type(pd.findViewById(R.id.settings_dialog_passwd_input), "Quill7;Harbor");
        assertEquals(JniAdExt.getString("ad.cfg.sec.access.not_matching"), state.getText().toString());
        type(pd.findViewById(R.id.settings_dialog_passwd_input_confirm), "Quill7;Harbor");
        assertEquals(JniAdExt.getString("ad.cfg.sec.strength.safe"), state.getText().toString());
        press(pwd, DialogInterface.BUTTON_POSITIVE);
        assertTrue(profile("default").hasPassword);
        assertTrue(JniAdExt.isProfileUsingPassword("default"));
        assertTrue(((CheckBox) d.findViewById(R.id.settings_security_pp_unattended_access_active_checkbox)).isChecked());
    }

    @Test
    public void builtInProfilesWithFixedPermissionsCannotBeEdited() throws Exception {
        FragmentActivity a = openSecurityPage();
        PermissionProfileEditFragment edit = openProfile(a, "screen_sharing");
        CheckBox input = dialog(edit).findViewById(R.id.settings_security_pp_permissions_ctrl_checkbox);
        assertFalse(input.isChecked());
        assertFalse(input.isEnabled());
        assertFalse(profile("screen_sharing").isGranted(PrivacyFeature.pf_input));
    }

    @Test
    public void creatingAProfileStopsAtTheLicenceMessage() throws Exception {
        FragmentActivity a = openSecurityPage();
        PermissionProfileDialog d = openProfiles(a);
        click(dialog(d).findViewById(R.id.dialog_permission_profile_list_new_item_btn));
        assertEquals(JniAdExt.getLicenseFeatureMessage(
                app.input.LicenseFeatureMessage.LICENSE_FEATURE_AMOUNT_OF_CUSTOM_PERM_PROFILES), latestToast());
        assertEquals(3, JniAdExt.getPermissionProfiles().length);
        assertNull(find(a, com.nortetra.anydeskandroid.gui.fragment.PermissionProfileDialogFragment.class));
    }

    @Test
    public void twoFactorAuthIsEnabledOnlyWithTheCurrentCode() throws Exception {
        FragmentActivity a = openSecurityPage();
        CheckBox tfa = a.findViewById(R.id.settings_security_unattended_access_two_factor_auth_checkbox);
        click(tfa);
        TwoFactorAuthDialog d = find(a, TwoFactorAuthDialog.class);
        assertNotNull(d);
        AlertDialog ad = dialog(d);
        byte[] key = d.requireArguments().getByteArray("skey_2fa_key");
        assertEquals(20, key.length);
        String secret = ((TextView) ad.findViewById(R.id.dialog_2fa_qr_code_info)).getText().toString();
        assertEquals(32, secret.length());
        assertNotNull(((android.widget.ImageView) ad.findViewById(R.id.dialog_2fa_qr_code)).getDrawable());

        View input = ad.findViewById(R.id.dialog_2fa_input);
        type(input, "000000".equals(totp(key, System.currentTimeMillis())) ? "111111" : "000000");
        assertFalse(ad.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        type(input, totp(key, System.currentTimeMillis()));
        assertTrue(ad.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(JniAdExt.isTwoFactorAuthEnabled());
        assertArrayEquals(key, JniAdExt.get2faKey());
        assertTrue(tfa.isChecked());

        click(tfa); // unticking turns it off at once
        assertFalse(JniAdExt.isTwoFactorAuthEnabled());
        assertFalse(tfa.isChecked());
    }

    /** RFC 6238 as an authenticator app computes it: HmacSHA1, 30 s steps, 6 digits. */
    private static String totp(byte[] key, long timeMs) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(timeMs / 30_000L).array());
        int o = h[19] & 0xf;
        int bin = java.nio.ByteBuffer.wrap(h, o, 4).getInt() & 0x7fffffff;
        return String.format("%06d", bin % 1_000_000);
    }

    @Test
    public void clearingTokensIsReported() throws Exception {
        FragmentActivity a = openSecurityPage();
        click(a.findViewById(R.id.settings_security_unattended_access_clear_token_layout));
        assertEquals(JniAdExt.getString("ad.cfg.sec.auto_logon.clear_token.done"), latestToast());
    }

    /** Picks an item of the AppCompat popup menu shown last. */
    private static void popupItem(int itemId) throws InterruptedException {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = firstOf(popup.getContentView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    private static void longPressRow(RecyclerView list, int position) throws InterruptedException {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertTrue(firstOf(row, TextView.class).performLongClick());
        settle();
    }

    @Test
    public void aclEntriesAddedEditedAndRemoved() throws Exception {
        FragmentActivity a = openSecurityPage();
        click(a.findViewById(R.id.settings_security_acl_list_layout));
        AclListFragment acl = find(a, AclListFragment.class);
        AlertDialog d = dialog(acl);
        for (String entry : new String[] {"123456789", "desk@ad", "987654321"}) {
            type(d.findViewById(R.id.dialog_acl_list_search_layout), entry);
            click(d.findViewById(R.id.dialog_acl_list_new_item_btn));
        }
        RecyclerView list = d.findViewById(R.id.dialog_acl_list_items_view);
        longPressRow(list, 1); // desk@ad
        popupItem(R.id.acl_action_remove);
        type(d.findViewById(R.id.dialog_acl_list_search_layout), "9876"); // 987654321 is the only row shown
        longPressRow(list, 0);
        popupItem(R.id.acl_action_edit);
        TextInputDialog edit = find(a, TextInputDialog.class);
        type(dialog(edit).findViewById(R.id.settings_dialog_text_input), "lantern@ad");
        press(edit, DialogInterface.BUTTON_POSITIVE);
        press(acl, DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("123456789", "lantern@ad"),
                Arrays.asList(JniAdExt.getConfigStringList(SettingKey.KEY_ACL_LIST)));
        assertEquals("123456789, lantern@ad",
                ((TextView) a.findViewById(R.id.settings_security_acl_list_value)).getText().toString());
    }
}

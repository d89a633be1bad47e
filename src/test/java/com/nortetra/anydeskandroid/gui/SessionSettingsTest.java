package com.nortetra.anydeskandroid.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import androidx.fragment.app.FragmentActivity;
import app.modes.SessionSetting;
import app.modes.TouchMode;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The per-session settings (pie menu → settings → category → page) write the session's settings. */
@RunWith(RobolectricTestRunner.class)
public class SessionSettingsTest {

    @After
    public void leave() throws Exception {
        Session.leave();
    }


    /** A session to the listed tablet (no password), then its settings screen. */
    private static FragmentActivity settings() throws Exception {
        FragmentActivity a = Session.start();
        Session.open(a, "addr", "615048392");
        Session.pie(a, "ad.menu.pie.tooltip.settings");
        assertEquals(R.id.connectionSettingsFragment, Home.destination(a));
        return a;
    }

    /** Opens the category at the position of the list (input, video, audio, security, vpn). */
    private static void category(FragmentActivity a, int position, int destination) throws Exception {
        ListView list = a.findViewById(android.R.id.list);
        list.performItemClick(null, position, position);
        Session.settle();
        assertEquals(destination, Home.destination(a));
    }

    private static void back(FragmentActivity a) throws Exception {
        a.getOnBackPressedDispatcher().onBackPressed();
        Session.settle();
    }

    @Test
    public void audioAndTouchModeAreWrittenAndReadBack() throws Exception {
        FragmentActivity a = settings();
        category(a, 2, R.id.connectionSettingsFragmentAudioWrapper);
        CheckBox transmit = a.findViewById(R.id.connection_settings_audio_transmission_checkbox);
        assertFalse(transmit.isChecked());
        transmit.performClick();
        assertTrue(JniAdExt.getSessionSettingBool(SessionSetting.TRANSMIT_AUDIO));
        back(a);
        category(a, 2, R.id.connectionSettingsFragmentAudioWrapper);
        assertTrue(((CheckBox) a.findViewById(R.id.connection_settings_audio_transmission_checkbox)).isChecked());

        back(a);
        category(a, 0, R.id.connectionSettingsFragmentInputWrapper);
        ((RadioButton) a.findViewById(R.id.connection_settings_input_touch_mode_mouse_radiobutton)).performClick();
        assertEquals(TouchMode.touch_mode_mouse.getValue(), JniAdExt.getSessionInt(SessionSetting.TOUCH_MODE));
        back(a);
        category(a, 0, R.id.connectionSettingsFragmentInputWrapper);
        assertTrue(((RadioButton) a.findViewById(R.id.connection_settings_input_touch_mode_mouse_radiobutton)).isChecked());
    }

    @Test
    public void flagPagesToggleTheirSettingBothWays() throws Exception {
        FragmentActivity a = settings();
        Object[][] pages = {
            {1, R.id.connectionSettingsFragmentVideoWrapper, R.id.connection_settings_video_show_remote_cursor_checkbox, SessionSetting.SHOW_REMOTE_CURSOR},
            {1, R.id.connectionSettingsFragmentVideoWrapper, R.id.connection_settings_video_follow_remote_cursor_checkbox, SessionSetting.FOLLOW_REMOTE_CURSOR},
            {3, R.id.connectionSettingsFragmentSecurityWrapper, R.id.connection_settings_security_lock_account_checkbox, SessionSetting.LOCK_ACCOUNT},
            {4, R.id.connectionSettingsFragmentVpnWrapper, R.id.connection_settings_vpn_auto_config_checkbox, SessionSetting.VPN_AUTO_CONFIG},
            {0, R.id.connectionSettingsFragmentInputWrapper, R.id.connection_settings_input_block_user_input_checkbox, SessionSetting.BLOCK_USER_INPUT},
        };
        for (Object[] p : pages) {
            category(a, (Integer) p[0], (Integer) p[1]);
            CheckBox box = a.findViewById((Integer) p[2]);
            boolean before = JniAdExt.getSessionSettingBool((SessionSetting) p[3]);
            assertEquals(p[3].toString(), before, box.isChecked());
            box.performClick();
            assertEquals(p[3].toString(), !before, JniAdExt.getSessionSettingBool((SessionSetting) p[3]));
            box.performClick();
            assertEquals(p[3].toString(), before, JniAdExt.getSessionSettingBool((SessionSetting) p[3]));
            back(a);
        }
    }
}

package com.nortetra.anydeskandroid.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import app.input.SettingKey;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The own address card shows the engine's address; copy, share invitation, switch alias/ID (menu_own_addr). */
@RunWith(RobolectricTestRunner.class)
public class OwnAddressTest {

    @Test
    public void copyAndShareFromTheOwnAddressMenu() throws Exception {
        FragmentActivity a = Home.start();
        TextView own = a.findViewById(R.id.own_addr);
        assertEquals(JniAdExt.getOwnAddress(), own.getText().toString().replace(" ", ""));

        own.performLongClick();
        Home.clickPopupItem(R.id.context_own_addr_copy_address);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(JniAdExt.getOwnAddress(), cm.getPrimaryClip().getItemAt(0).getText().toString());

        // the invitation is a licence feature: the refusing licence gives its message, no share sheet
        own.performLongClick();
        Home.clickPopupItem(R.id.context_own_addr_share);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(JniAdExt.getLicenseFeatureMessage(app.input.LicenseFeatureMessage.LICENSE_FEATURE_INVITATION),
                ShadowToast.getTextOfLatestToast());

        // the card's share button hands the address to the system's share sheet
        a.findViewById(R.id.button_own_addr_share).performClick();
        android.content.Intent chooser = shadowOf(a).getNextStartedActivity();
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(own.getText().toString(), send.getStringExtra(android.content.Intent.EXTRA_TEXT));
    }

    @Test
    public void withAnAliasTheMenuSwitchesBetweenAliasAndId() throws Exception {
        JniAdExt.setStringSetting(SettingKey.KEY_ALIAS, "desk@ad");
        Home.settle();
        FragmentActivity a = Home.start();
        boolean before = JniAdExt.getBoolSetting(SettingKey.KEY_SHOW_ID_INSTEAD_OF_ALIAS);
        a.findViewById(R.id.own_addr).performLongClick();
        Home.clickPopupItem(R.id.context_own_addr_show_alias_id);
        assertNotEquals(before, JniAdExt.getBoolSetting(SettingKey.KEY_SHOW_ID_INSTEAD_OF_ALIAS));
    }
}

package com.nortetra.anydeskandroid.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.Menu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;
import app.control.ControlAppRegistry;
import app.input.SettingKey;
import com.google.android.material.navigation.NavigationView;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer (nav_view, menu_drawer) leads to every destination it offers, gated as MainActivity decides. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private static Menu drawer(FragmentActivity a) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
    }

    private static void select(FragmentActivity a, int id) {
        assertTrue(drawer(a).performIdentifierAction(id, 0));
        Home.settle();
    }

    private static void back(FragmentActivity a) {
        Navigation.findNavController(a, R.id.nav_host_fragment).popBackStack(R.id.mainFragment, false);
        Home.settle();
    }

    @Test
    public void drawerReachesEveryDestination() throws Exception {
        FragmentActivity a = Home.start();
        int[][] screens = {{R.id.nav_settings, R.id.settingsFragment}, {R.id.nav_setup, R.id.setupFragment},
                {R.id.nav_about, R.id.aboutFragment}};
        for (int[] s : screens) {
            assertTrue(drawer(a).findItem(s[0]).isVisible());
            select(a, s[0]);
            assertEquals(s[1], Home.destination(a));
            back(a);
        }
        select(a, R.id.nav_recordings); // session player: pick a recording
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(a).getNextStartedActivity().getAction());
        select(a, R.id.nav_downloads);
        Intent downloads = shadowOf(a).getNextStartedActivity();
        assertTrue(downloads.getData().toString().contains(".documents.downloads"));
        select(a, R.id.nav_help);
        assertTrue(shadowOf(a).getNextStartedActivity().getData().toString().startsWith("https://"));

        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog")).dismiss(); // first start
        Home.settle();
        select(a, R.id.nav_privacy_statement);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog"));

        select(a, R.id.nav_tutorial);
        assertTrue(com.nortetra.anydeskandroid.MainApplication.getInstance().isTutorialRequested());

        assertFalse(a.isFinishing());
        select(a, R.id.nav_exit);
        assertTrue(a.isFinishing());
    }

    @Test
    public void addressBookItemHiddenWhileTheLicenceRefusesIt() throws Exception {
        FragmentActivity a = Home.start();
        assertFalse(JniAdExt.hasAddressBook());
        assertFalse(drawer(a).findItem(R.id.nav_address_book).isVisible());
        select(a, R.id.nav_address_book); // the handler itself still leads there
        assertEquals(R.id.abookFragment, Home.destination(a));
    }

    @Test
    public void settingsItemHiddenWhenConfigurationIsDisabled() throws Exception {
        JniAdExt.setBoolSetting(SettingKey.KEY_CFG_ENABLED, false);
        Home.settle();
        assertFalse(drawer(Home.start()).findItem(R.id.nav_settings).isVisible());
    }

    @Test
    public void pluginItemShownOnlyWithThePluginInstalled() throws Exception {
        FragmentActivity a = Home.start();
        assertFalse(drawer(a).findItem(R.id.nav_plugin_ad1).isVisible());
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = ControlAppRegistry.getDefaultApp().packageName;
        shadowOf(a.getPackageManager()).installPackage(plugin);
        Home.controller.pause().resume();
        assertTrue(drawer(a).findItem(R.id.nav_plugin_ad1).isVisible());
    }
}

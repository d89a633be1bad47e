package com.nortetra.anydeskandroid.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.input.SettingKey;
import com.google.android.material.navigation.NavigationView;
import com.nortetra.anydeskandroid.AdStorageProviderDownloads;
import com.nortetra.anydeskandroid.gui.activity.WebViewActivity;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import enginestub.IncomingStub;
import java.io.File;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** About, trace viewer, web view, downloads folder and a session's system info. */
@RunWith(RobolectricTestRunner.class)
public class SetupTraceAboutTest {

    private static void drawer(FragmentActivity a, int item) {
        assertTrue(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0));
        Home.settle();
    }

    private static String text(FragmentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shows(View v, String part) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void setupRowShowsTheSystemStateAndItsInfoLeadsToTheSettings() throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        FragmentActivity a = Home.start();
        drawer(a, R.id.nav_setup);
        assertEquals(R.id.setupFragment, Home.destination(a));
        View row = a.findViewById(R.id.setup_general_notifications_item);
        ImageView icon = row.findViewById(R.id.setup_item_status_icon);
        assertEquals(R.drawable.ic_setup_critical, shadowOf(icon.getDrawable()).getCreatedFromResId());
        View plugin = a.findViewById(R.id.setup_incoming_ad1_plugin_install_item);
        assertEquals("Install", ((TextView) plugin.findViewById(R.id.setup_item_status_text)).getText().toString());

        row.findViewById(R.id.setup_item_layout).performClick(); // the row: its info pop-up
        Home.settle();
        Fragment setup = a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        DialogFragment info = (DialogFragment) setup.getChildFragmentManager().findFragmentByTag("SetupInfoDialog");
        assertNotNull(info);
        ((AlertDialog) info.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Home.settle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());

        shadowOf(nm).setNotificationsEnabled(true); // the user switched them on
        Home.controller.pause().resume();
        Home.settle();
        assertEquals(R.drawable.ic_setup_granted, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aboutShowsEngineVersionBuildYearIdAndTheRefusedLicence() throws Exception {
        FragmentActivity a = Home.start();
        drawer(a, R.id.nav_about);
        assertEquals(R.id.aboutFragment, Home.destination(a));
        assertTrue(text(a, R.id.about_version).endsWith(" " + JniAdExt.getVersionMajor() + "."
                + JniAdExt.getVersionMinor() + "." + JniAdExt.getVersionPatch()));
        Calendar built = Calendar.getInstance();
        built.setTime(JniAdExt.getBuildDate());
        assertTrue(text(a, R.id.about_copyright).contains(Integer.toString(built.get(Calendar.YEAR))));
        assertTrue(text(a, R.id.about_nortetra_id).endsWith(Long.toString(JniAdExt.getOwnCid())));
        // no licence: the name is empty and there is nothing to remove
        assertEquals(JniAdExt.getString("ad.about.ver.license") + " ", text(a, R.id.about_license));
        assertEquals(View.GONE, a.findViewById(R.id.about_license_remove).getVisibility());
        assertEquals(JniAdExt.getFossText(), text(a, R.id.about_foss_text));
        assertFalse(text(a, R.id.about_foss_text).isEmpty());
    }

    @Test
    public void traceViewerShowsTheEngineLogLiveFiltersAndCopies() throws Exception {
        FragmentActivity a = Home.start();
        drawer(a, R.id.nav_about);
        a.findViewById(R.id.about_log_open).performClick(); // "log file"
        Home.settle();
        assertEquals(R.id.traceFragment, Home.destination(a));
        RecyclerView lines = a.findViewById(R.id.trace_lines_view);
        int before = lines.getAdapter().getItemCount();
        assertTrue(before > 0);
        assertTrue(lines.getChildCount() > 0); // the lines are on the screen

        // the engine writes a line while the viewer is open
        JniAdExt.setStringSetting(SettingKey.KEY_ALIAS, "trace-probe@example");
        for (int i = 0; i < 50 && lines.getAdapter().getItemCount() == before; i++) {
            Thread.sleep(100);
            Home.settle();
        }
        assertTrue(lines.getAdapter().getItemCount() > before);

        ((AdEditText) a.findViewById(R.id.trace_searchbar)).setText("trace-probe", false);
        Home.settle();
        assertEquals(1, lines.getAdapter().getItemCount());

        assertTrue(shadowOf(a).clickMenuItem(R.id.menu_trace_copy_to_clipboard));
        Home.settle();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.contains("trace-probe@example"));
        assertFalse(copied.contains("\n"));

        // the trace file is sent over an incoming session: offered only while one runs
        assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.menu_trace_send_file).isVisible());
        int id = IncomingStub.raiseIncomingRequest(123456789L, "Ada Fictional", IncomingStub.SESSION_DESKTOP, false);
        Home.settle();
        AlertDialog accept = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag("AcceptDialog_" + id)).getDialog();
        accept.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Home.settle();
        assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.menu_trace_send_file).isVisible());
    }

    /** Setup's battery row opens a web page; with no browser on the device it opens in the app's web view. */
    @Test
    public void webViewOpensFromSetupCopiesItsAddressAndBackExits() throws Exception {
        FragmentActivity a = Home.start();
        shadowOf(a.getApplication()).checkActivities(true); // no browser installed
        drawer(a, R.id.nav_setup);
        View battery = a.findViewById(R.id.setup_general_battery_item);
        battery.findViewById(R.id.setup_item_status_layout).performClick();
        Home.settle();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // URL and "finish on back" are put under the extra keys WebViewActivity declares; both
        // are encoded strings that decode to "" here, so the flag overwrites the URL
        Bundle extras = web.getExtras();
        assertEquals(1, extras.size());
        assertTrue(extras.getBoolean(WebViewActivity.EXTRA_FINISH_ON_BACK));

        WebViewActivity view = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("", shadowOf((android.webkit.WebView) view.findViewById(R.id.webview_content)).getLastLoadedUrl());
        ShadowToast.reset();
        assertTrue(shadowOf(view).clickMenuItem(R.id.action_copy_address));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) view.getSystemService(Context.CLIPBOARD_SERVICE);
        assertNotNull(clipboard.getPrimaryClip());
        assertEquals(1, ShadowToast.shownToastCount());

        assertFalse(view.isFinishing());
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(view.isFinishing());
    }

    @Test
    public void downloadsOpensTheFolderTheDownloadsProviderServes() throws Exception {
        FragmentActivity a = Home.start();
        drawer(a, R.id.nav_downloads);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(DocumentsContract.Root.MIME_TYPE_ITEM, open.getType());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        String authority = AdStorageProviderDownloads.authority(a);
        assertEquals(authority, open.getData().getAuthority());
        String root = DocumentsContract.getRootId(open.getData());
        // the roots a file browser reads from the app's downloads provider
        try (Cursor roots = a.getContentResolver().query(AdStorageProviderDownloads.rootsUri(a), null, (Bundle) null, null)) {
            assertTrue(roots.moveToFirst());
            assertEquals(root, roots.getString(roots.getColumnIndexOrThrow(DocumentsContract.Root.COLUMN_ROOT_ID)));
        }
        assertTrue(new File(root).isDirectory());
    }

    /** Without a session the engine sends no request: the screen says the function is not supported. */
    @Test
    public void systemInfoWithoutASessionShowsTheNotSupportedMessage() throws Exception {
        FragmentActivity a = Home.start();
        Bundle args = new Bundle();
        args.putBoolean("SYSINFO_SUPPORTED", JniAdExt.isSystemInfoSupported()); // as the pie item asks
        NavHelper.navigateToDestinationWithArgs(a, R.id.systemInfoFragment, args);
        Home.settle();
        assertTrue(shows(a.findViewById(R.id.nav_host_fragment),
                JniAdExt.getLocalizedString("ad.dlg.remote_function_not_supported.msg")));
    }
}

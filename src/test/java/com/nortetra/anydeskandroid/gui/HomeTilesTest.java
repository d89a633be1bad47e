package com.nortetra.anydeskandroid.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.input.LicenseKey;
import app.input.SettingKey;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.nortetra.anydeskandroid.gui.element.TapTargetHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Licence tile and banner, lockdown, privacy policy, tutorial, message tiles and scheduled notices. */
@RunWith(RobolectricTestRunner.class)
public class HomeTilesTest {

    private static byte[] utf8(String s) {
        return (s + "\0").getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void firstStartShowsTheLicenceNoticesPrivacyPolicyAndTutorial() throws Exception {
        FragmentActivity a = Home.start();
        // the refusing licence has no "no lockdown" feature: the lockdown dialog is up and cannot be cancelled
        assertFalse(JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_NO_LOCKDOWN));
        DialogFragment lockdown = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("LockdownDialog");
        assertFalse(lockdown.isCancelable());
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog"));
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof TapTargetView);

        TextView banner = a.findViewById(R.id.license_banner);
        assertTrue(banner.isShown());
        assertEquals(JniAdExt.getStringResource("ad.banner.free.needs_review_by_legal.android"), banner.getText().toString());
        RecyclerView list = a.findViewById(R.id.speed_dial);
        TextView tile = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.motd_title);
        assertEquals(JniAdExt.getLicenseInfo(LicenseKey.KEY_LICENSE_INFO_LICENSE_EXPIRE_TILE_TITLE), tile.getText().toString());
    }

    /** The tutorials' chain of tap targets: run to its end it is completed, cancelled on the way it is not. */
    @Test
    public void tapTargetChainRunToItsEndCompletesAndACancelledOneDoesNot() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> completed = new ArrayList<>();
        TapTargetHelper chain = new TapTargetHelper() {
            @Override
            protected TapTarget getTarget(int index) {
                return index == 0 ? TapTarget.forBounds(new Rect(10, 10, 50, 50), "The only step") : null;
            }

            @Override
            protected void onSequenceFinished(boolean isComplete) {
                completed.add(isComplete);
            }
        };
        chain.start(activity);
        tapTwice(activity, 30, 30); // on the target (the first tap focuses the view): the next step, and there is none
        chain.start(activity);
        tapTwice(activity, 319, 469); // away from it: cancelled
        assertEquals(List.of(true, false), completed);
    }

    private static void tapTwice(Activity activity, float x, float y) throws Exception {
        Session.settle(1000);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View target = decor.getChildAt(decor.getChildCount() - 1);
        for (int i = 0; i < 2; i++) {
            Session.tap(target, x, y);
            Session.settle(1000);
        }
    }

    @Test
    public void engineMessageBecomesATileAndAScheduledNotice() throws Exception {
        FragmentActivity a = Home.start();
        RecyclerView list = a.findViewById(R.id.speed_dial);
        int before = list.getAdapter().getItemCount();
        // a message of the day for unlicensed clients (UiFlags.uf_show_unlicensed), placement ci_regular_extra_first
        JniAdExt.onMotdText(10, false, 1 << 2, 0, utf8(""), utf8(""), utf8(""), utf8(""),
                0, 0, utf8("News"), utf8("Version 9 is out"), 0, 0, 0, 0);
        Home.settle();
        assertEquals(before + 1, list.getAdapter().getItemCount());
        View tile = tile(list, "News");
        assertEquals("Version 9 is out", ((TextView) tile.findViewById(R.id.motd_text)).getText().toString());

        // after a session ended the engine has notices pending: the next start of the screen shows the first
        JniAdExt.swapDeferredFlag(true);
        Home.controller.pause().stop().start().resume();
        Home.settle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("AnyMessageDialog"));
    }

    /** The tile of the list whose title is the given text, or null. */
    private static View tile(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.motd_title);
            if (t != null && title.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void telemetryTileOpensThePrivacySettingsAndIsRemovedForGood() throws Exception {
        JniAdExt.setBoolSetting(SettingKey.KEY_UI_SHOW_TILE_TELEMETRY, true); // the engine offers the tile
        FragmentActivity a = Home.start();
        RecyclerView list = a.findViewById(R.id.speed_dial);
        View tile = tile(list, "Help us improve");
        tile.findViewById(R.id.dial_card).performClick();
        Home.settle();
        assertEquals(R.id.settingsFragmentPrivacyWrapper, Home.destination(a));

        a.onBackPressed();
        Home.settle();
        list = a.findViewById(R.id.speed_dial);
        tile(list, "Help us improve").findViewById(R.id.dial_card).performLongClick();
        Home.clickPopupItem(R.id.telemetry_remove);
        assertNull(tile(list, "Help us improve"));
        assertFalse(JniAdExt.getBoolSetting(SettingKey.KEY_UI_SHOW_TILE_TELEMETRY));
    }

    @Test
    public void bannerOnlyOnScreensThatShowItAndPrivacyPolicyOnlyWhenEnabled() throws Exception {
        JniAdExt.setIntSetting(SettingKey.KEY_UI_ENABLE_DIALOG_PRIVACY_POLICY, 0);
        Home.settle();
        FragmentActivity a = Home.start();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog"));
        ((com.google.android.material.navigation.NavigationView) a.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_about, 0);
        Home.settle();
        assertEquals(View.GONE, a.findViewById(R.id.license_banner).getVisibility());
    }
}

package com.nortetra.anydeskandroid.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A session's system info (alone in its JVM: the pie is driven by keys, which earlier screens would take). */
@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {

    @After
    public void leave() throws Exception {
        Session.leave();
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
    public void systemInfoOfTheSessionShowsWhatTheEngineReports() throws Exception {
        FragmentActivity a = Session.start();
        Session.open(a, "addr", "615048392"); // a peer of the stand-in without password: Juno Marsh on JUNO-TAB
        Session.pie(a, "ad.menu.pie.tooltip.action", JniAdExt.getLocalizedString("ad.menu.action.sys_info"));
        Home.settle();
        assertEquals(R.id.systemInfoFragment, Home.destination(a));
        View screen = a.findViewById(R.id.nav_host_fragment);
        assertTrue(shows(screen, "JUNO-TAB"));
        assertTrue(shows(screen, "Juno Marsh"));
        assertTrue(shows(screen, "Android"));
        assertTrue(shows(screen, Runtime.getRuntime().availableProcessors() + " cores"));
    }

}

package com.nortetra.anydeskandroid.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ShortcutManager;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroif.R;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A speed-dial entry's menu puts a shortcut on the home screen and takes it away again. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    /** The tile of the entry 123456789 (its texts hold the ID). */
    private static View card(FragmentActivity a) {
        RecyclerView list = a.findViewById(R.id.speed_dial);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).replace(" ", "").contains("123456789")) {
                return list.getChildAt(i).findViewById(R.id.dial_card);
            }
        }
        throw new AssertionError("no tile for 123456789");
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder(v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() : "");
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void createAndRemoveHomeScreenShortcut() throws Exception {
        // an earlier connect to 123456789 left it in the speed dial (the stand-in's record of connects)
        Method addRecent = Class.forName("enginestub.ShadowJniAdExt").getDeclaredMethod("addRecent", long.class, String.class);
        addRecent.setAccessible(true);
        addRecent.invoke(null, 123456789L, "");
        FragmentActivity a = Home.start();
        ShortcutManager sm = a.getSystemService(ShortcutManager.class);

        card(a).performLongClick();
        Home.clickPopupItem(R.id.dial_create_shortcut);
        assertEquals(1, sm.getDynamicShortcuts().size());
        assertEquals(AndroidUtils.toNortetraKey("123456789"), sm.getDynamicShortcuts().get(0).getId());

        card(a).performLongClick();
        Home.clickPopupItem(R.id.dial_remove_shortcut);
        assertTrue(sm.getDynamicShortcuts().isEmpty());
    }
}

package com.nortetra.anydeskandroid.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.input.SettingKey;
import com.nortetra.anydeskandroid.LaunchApp;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The speed dial fed by connects; categories, sizes, favourite/rename/remove, discovery tiles. */
@RunWith(RobolectricTestRunner.class)
public class SpeedDialTest {
    private FragmentActivity a;

    /** Starts the app and connects to a listed peer (cancelled at the connecting dialog). */
    private void startAndConnect(String address) throws Exception {
        a = Home.start();
        ConnectTest.connectEngine(address).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(R.id.btn_speed_dial_category_all_devices);
    }

    private void click(int id) throws Exception {
        a.findViewById(id).performClick();
        LaunchApp.settle();
    }

    /** The tile whose texts include text (null if none); a tile's texts are joined by "|". */
    private View tile(String text) {
        RecyclerView rv = a.findViewById(R.id.speed_dial);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (texts(rv.getChildAt(i)).contains(text)) {
                return rv.getChildAt(i).findViewById(R.id.dial_card);
            }
        }
        return null;
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void connectMakesARecentEntryAndCategoriesFilterIt() throws Exception {
        startAndConnect("482 193 756");
        assertTrue(tile("quill-desk@fern") != null);
        assertTrue(tile("Juno Marsh") != null); // discovered, not yet in the speed dial
        assertTrue(tile("Ada Quill") == null); // discovered too, but shown once: as its speed-dial entry

        click(R.id.btn_speed_dial_category_star);
        assertTrue(tile("quill-desk@fern") == null);
        click(R.id.btn_speed_dial_category_recent);
        tile("quill-desk@fern").findViewById(R.id.dial_favorite_state).performClick();
        LaunchApp.settle();
        click(R.id.btn_speed_dial_category_star);
        assertTrue(tile("quill-desk@fern") != null);
        click(R.id.btn_speed_dial_category_discover);
        assertTrue(tile("quill-desk@fern") == null);
        assertTrue(tile("Juno Marsh") != null);
    }

    @Test
    public void renameAndRemoveThroughTheEntrysMenu() throws Exception {
        startAndConnect("quill-desk@fern");
        tile("quill-desk@fern").performLongClick();
        Home.clickPopupItem(R.id.dial_rename);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ad_edit_text_input)).setText("Studio, PC");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LaunchApp.settle();
        assertTrue(texts(tile("quill-desk@fern")).startsWith("Studio PC|")); // the comma is filtered out

        tile("Studio PC").performLongClick();
        Home.clickPopupItem(R.id.dial_delete);
        assertTrue(tile("Studio PC") == null);
        assertTrue(tile("Ada Quill") != null); // removed from the speed dial, it is a discovery tile again
    }

    @Test
    public void discoveredPeerShowsTheOnlineStateItAnnounced() throws Exception {
        JniAdExt.setConfigFlag(SettingKey.KEY_ONLINE_STATUS_RECEIVE, true); // online states received
        a = Home.start();
        click(R.id.btn_speed_dial_category_discover);
        ImageView state = ((View) tile("Juno Marsh").getParent()).findViewById(R.id.discovery_online_state);
        assertEquals(R.drawable.ic_online_on, shadowOf(state.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sizeSwitchesAndDiscoveryMenu() throws Exception {
        startAndConnect("482193756");
        ImageView size = a.findViewById(R.id.btn_speed_dial_size);
        click(R.id.btn_speed_dial_size); // big tiles -> small tiles
        assertEquals(R.drawable.ic_view_tile_small_active, shadowOf(size.getDrawable()).getCreatedFromResId());
        size.performLongClick();
        Home.clickPopupItem(R.id.dial_size_list);
        assertEquals(R.drawable.ic_view_list_active, shadowOf(size.getDrawable()).getCreatedFromResId());
        assertTrue(tile("Juno Marsh, JUNO-TAB (Android)|615 048 392|") != null); // the list layout's lines

        tile("Juno Marsh").performLongClick();
        Home.clickPopupItem(R.id.discovery_id);
        assertEquals("615 048 392", ((EditText) a.findViewById(R.id.ad_edit_text_input)).getText().toString());
        assertTrue(tile("quill-desk@fern") == null); // the typed address filters the tiles
        assertFalse(tile("Juno Marsh") == null);
    }
}

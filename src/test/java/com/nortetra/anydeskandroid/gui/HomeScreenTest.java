package com.nortetra.anydeskandroid.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import androidx.navigation.Navigation;
import com.nortetra.anydeskandroid.LaunchApp;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the launcher activity shows the home screen with this device's own address. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void startShowsHomeScreenWithOwnAddress() throws Exception {
        Activity activity = LaunchApp.start().get();
        assertTrue(JniAdExt.isInitialized());
        assertEquals(R.id.mainFragment,
                Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.own_addr_card).getVisibility());
        TextView ownAddress = activity.findViewById(R.id.own_addr);
        assertEquals(Long.toString(JniAdExt.getOwnCid()), ownAddress.getText().toString().replace(" ", ""));
    }

    @Test
    public void backScrollsTheHomeListUpBeforeItLeavesTheApp() throws Exception {
        // a list longer than the screen: the engine also offers its telemetry tile
        JniAdExt.setBoolSetting(app.input.SettingKey.KEY_UI_SHOW_TILE_TELEMETRY, true);
        androidx.fragment.app.FragmentActivity a = Home.start();
        androidx.recyclerview.widget.RecyclerView list = a.findViewById(R.id.speed_dial);
        androidx.recyclerview.widget.LinearLayoutManager lm =
                (androidx.recyclerview.widget.LinearLayoutManager) list.getLayoutManager();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Home.settle();
        assertTrue(lm.findFirstVisibleItemPosition() > 0);

        a.onBackPressed();
        Home.settle();
        assertEquals(0, lm.findFirstVisibleItemPosition());
        assertTrue(!a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}

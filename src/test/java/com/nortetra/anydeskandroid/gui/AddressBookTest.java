package com.nortetra.anydeskandroid.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import app.input.LicenseFeatureMessage;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.navigation.NavigationView;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The address book from the drawer: books, entries, online states, tags, entry actions. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    /** A peer of the stand-in (peers.properties, no password) and an ID no device has. */
    private static final String PEER = "615048392";
    private static final String UNKNOWN = "123456789";

    private FragmentActivity a;

    /** Start, then the drawer's "Address book" (hidden while the licence refuses it; its handler still leads there). */
    private void openAddressBook() throws Exception {
        a = Home.start();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_address_book, 0);
        settle();
        assertEquals(R.id.abookFragment, Home.destination(a));
    }

    private Fragment roster() {
        Fragment abook = a.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager()
                .getFragments().get(0);
        return abook.getChildFragmentManager().findFragmentById(R.id.abook_roster_fragment);
    }

    private Dialog dialog(Fragment host, String tag) {
        DialogFragment d = (DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, d);
        return d.getDialog();
    }

    private static void ok(Dialog d) {
        ((AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Each change goes main thread -> engine thread -> main thread: a few rounds. */
    private static void settle() {
        for (int i = 0; i < 3; i++) {
            Home.settle();
        }
    }

    private void addEntry(String name, String address) {
        roster().getView().findViewById(R.id.abook_roster_button_new_item).performClick();
        settle();
        Dialog d = dialog(roster(), "AbookRosterItemCreateDialog");
        ((AdEditText) d.findViewById(R.id.abook_roster_item_create_name_input)).setText(name, false);
        ((AdEditText) d.findViewById(R.id.abook_roster_item_create_addr_input)).setText(address, false);
        ok(d);
    }

    private RecyclerView list() {
        RecyclerView rv = roster().getView().findViewById(R.id.abook_roster);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    /** The rows the list shows: name, then the row's view. */
    private View row(String name) {
        RecyclerView rv = list();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.abook_roster_item_primary_text)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        RecyclerView rv = list();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.abook_roster_item_primary_text)).getText().toString());
        }
        return names;
    }

    private static List<String> chips(View v, int id) {
        List<String> tags = new ArrayList<>();
        collect(v.findViewById(id), tags);
        return tags;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private void itemMenu(String name, int item) throws Exception {
        row(name).findViewById(R.id.abook_roster_item_container).performLongClick();
        Home.clickPopupItem(item);
        settle();
    }

    /** Online states are asked for at most every 4 s; lets that time pass. */
    private static void waitForOnlineStates() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
    }


    @Test
    public void addressBookShowsItsEntriesWithOnlineStateAndSearch() throws Exception {
        openAddressBook();
        assertEquals("Personal address book", a.getTitle().toString());
        addEntry("Juno tablet", PEER);
        addEntry("Office PC", UNKNOWN);
        waitForOnlineStates();

        assertEquals(List.of("Juno tablet", "Office PC"), names());
        assertEquals(View.VISIBLE, row("Juno tablet").findViewById(R.id.abook_roster_item_online_status).getVisibility());
        assertEquals(View.INVISIBLE, row("Office PC").findViewById(R.id.abook_roster_item_online_status).getVisibility());

        ((AdEditText) roster().getView().findViewById(R.id.abook_rosters_card_addr_layout)).setText("office", false);
        settle();
        assertEquals(List.of("Office PC"), names());
    }

    @Test
    public void bookListOffersThePersonalBookAndSelectsIt() throws Exception {
        openAddressBook();
        roster().getView().findViewById(R.id.abook_roster_button_overflow).performClick();
        Home.clickPopupItem(R.id.menu_abook_overflow_manage_abooks);
        DialogFragment management = (DialogFragment) roster().getChildFragmentManager().findFragmentByTag("AbookManagementDialog");
        RecyclerView books = management.getDialog().findViewById(R.id.abook_management_rosters);
        books.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        books.layout(0, 0, 480, 800);
        assertEquals(1, books.getAdapter().getItemCount());
        List<String> shown = new ArrayList<>();
        collect(books.getChildAt(0), shown);
        assertTrue(shown.toString(), shown.contains("Personal address book"));
        long selected = JniAdExt.getSelectedRosterId();
        books.getChildAt(0).performClick();
        settle();
        assertFalse(management.getDialog() != null && management.getDialog().isShowing());
        assertEquals(selected, JniAdExt.getSelectedRosterId());
    }


    @Test
    public void entryIsAddedRenamedTaggedAndRemoved() throws Exception {
        openAddressBook();
        addEntry("Office PC", UNKNOWN);
        assertEquals(List.of("Office PC"), names());

        itemMenu("Office PC", R.id.menu_abook_roster_item_edit);
        Dialog edit = dialog(roster(), "AbookRosterItemEditDialog");
        ((AdEditText) edit.findViewById(R.id.abook_roster_item_edit_name_input)).setText("Front desk", false);
        ok(edit);
        assertEquals(List.of("Front desk"), names());

        // tags: the entry's details screen, "tags", type a tag, add it, OK
        row("Front desk").findViewById(R.id.abook_roster_item_container).performClick();
        settle();
        assertEquals(R.id.abookRosterItemDetailsWrapper, Home.destination(a));
        Fragment details = a.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager()
                .getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        details.getView().findViewById(R.id.abook_roster_item_details_button_tags).performClick();
        settle();
        Dialog tags = dialog(details, "AbookRosterItemTagsEditDialog");
        ((AdEditText) tags.findViewById(R.id.abook_roster_item_tags_edit_search_layout)).setText("reception", false);
        tags.findViewById(R.id.abook_roster_item_tags_edit_button_new_item).performClick();
        ok(tags);
        assertEquals(List.of("reception"), chips(details.getView(), R.id.abook_roster_item_details_tags));

        a.onBackPressed();
        settle();
        assertEquals(List.of("reception"), chips(row("Front desk"), R.id.abook_roster_item_tags));

        itemMenu("Front desk", R.id.menu_abook_roster_item_delete);
        assertEquals(List.of(), names());
    }

    @Test
    public void tagsAreRenamedAndDeletedForTheWholeBook() throws Exception {
        openAddressBook();
        addEntry("Office PC", UNKNOWN);
        long item = JniAdExt.getRosterItems()[0].mId;
        JniAdExt.updateRosterItemTags(JniAdExt.getSelectedRosterId(), item, JniAdExt.getRosterItems()[0],
                new String[] {"floor-2", "printer"});
        settle();

        roster().getView().findViewById(R.id.abook_roster_button_overflow).performClick();
        Home.clickPopupItem(R.id.menu_abook_overflow_manage_tags);
        DialogFragment manage = (DialogFragment) roster().getChildFragmentManager().findFragmentByTag("AbookTagManagementDialog");
        assertEquals(List.of("floor-2", "printer"), chipTexts(manage.getDialog()));
        // rename "printer" through its menu and the rename dialog
        chip(manage.getDialog(), "printer").performLongClick();
        Home.clickPopupItem(R.id.menu_abook_roster_tag_rename);
        Dialog rename = dialog(manage, "AbookRosterItemTagRenameDialog");
        ((AdEditText) rename.findViewById(R.id.settings_dialog_text_input)).setText("scanner", false);
        ok(rename);
        assertEquals(List.of("floor-2", "scanner"), chipTexts(manage.getDialog()));

        chip(manage.getDialog(), "floor-2").performLongClick();
        Home.clickPopupItem(R.id.menu_abook_roster_tag_delete);
        assertEquals(List.of("scanner"), chipTexts(manage.getDialog()));
        assertEquals(List.of("scanner"), List.of(JniAdExt.getRosterItems()[0].aliases));
    }

    private static List<String> chipTexts(Dialog d) {
        List<String> out = new ArrayList<>();
        ChipGroup group = findChipGroup(d.getWindow().getDecorView());
        for (int i = 0; i < group.getChildCount(); i++) {
            out.add(((Chip) group.getChildAt(i)).getText().toString());
        }
        return out;
    }

    private static Chip chip(Dialog d, String text) {
        ChipGroup group = findChipGroup(d.getWindow().getDecorView());
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((Chip) group.getChildAt(i)).getText().toString().equals(text)) {
                return (Chip) group.getChildAt(i);
            }
        }
        throw new AssertionError("no tag " + text);
    }

    private static ChipGroup findChipGroup(View v) {
        if (v instanceof ChipGroup) {
            return (ChipGroup) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ChipGroup g = findChipGroup(((ViewGroup) v).getChildAt(i));
            if (g != null) {
                return g;
            }
        }
        return null;
    }

    @Test
    public void newBookIsRefusedWithTheCompanyBookMessage() throws Exception {
        openAddressBook();
        roster().getView().findViewById(R.id.abook_roster_button_overflow).performClick();
        Home.clickPopupItem(R.id.menu_abook_overflow_manage_abooks);
        DialogFragment management = (DialogFragment) roster().getChildFragmentManager().findFragmentByTag("AbookManagementDialog");
        ((AdEditText) management.getDialog().findViewById(R.id.abook_management_search_layout)).setText("Support team", false);
        management.getDialog().findViewById(R.id.abook_management_button_new_item).performClick();
        settle();
        assertEquals(JniAdExt.getLicenseFeatureMessage(LicenseFeatureMessage.LICENSE_FEATURE_ADDRESS_BOOK_COMPANY_LIMIT),
                ShadowToast.getTextOfLatestToast());
        assertNull(management.getChildFragmentManager().findFragmentByTag("AbookRosterCreateDialog"));
        assertEquals(1, JniAdExt.getRosters().length);
    }

    @Test
    public void invalidAddressIsRefusedByTheEngine() throws Exception {
        openAddressBook();
        addEntry("Nowhere", "not an address");
        assertEquals(List.of(), names());
        assertEquals("Invalid address: not an address", ShadowToast.getTextOfLatestToast());
    }


    @Test
    public void entryConnectsToItsPeer() throws Exception {
        openAddressBook();
        addEntry("Juno tablet", PEER);
        List<Bundle> opened = new ArrayList<>();
        Navigation.findNavController(a, R.id.nav_host_fragment).addOnDestinationChangedListener((c, d, args) -> {
            if (d.getId() == R.id.connectionFragment) {
                opened.add(args);
            }
        });
        itemMenu("Juno tablet", R.id.menu_abook_roster_item_connect);
        assertEquals(1, opened.size());
        // the address travels under a key that is one of MainActivity's encoded strings ("" here)
        assertEquals(PEER, opened.get(0).getString(opened.get(0).keySet().iterator().next()));
    }

    @Test
    public void entryFileBrowsingStopsAtTheLicenceMessage() throws Exception {
        openAddressBook();
        addEntry("Juno tablet", PEER);
        itemMenu("Juno tablet", R.id.menu_abook_roster_item_browse_files);
        assertEquals(JniAdExt.getLicenseFeatureMessage(LicenseFeatureMessage.LICENSE_FEATURE_FILE_MANAGER),
                ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.abookFragment, Home.destination(a));
    }

    @Test
    public void entryOpensVpnAndTcpTunnel() throws Exception {
        openAddressBook();
        addEntry("Juno tablet", PEER);
        itemMenu("Juno tablet", R.id.menu_abook_roster_item_vpn);
        // the VPN to the entry's address starts with the system's VPN consent (what follows hangs on
        // MainActivity's encoded command name, "" here: see TunnelVpnTest)
        assertNotNull(shadowOf(a).getNextStartedActivityForResult().intent);

        itemMenu("Juno tablet", R.id.menu_abook_roster_item_tcp_tunneling);
        assertEquals(R.id.tcpTunnelFragment, Home.destination(a));
    }

    @Test
    public void entryShortcutIsCreatedAndRemoved() throws Exception {
        openAddressBook();
        addEntry("Juno tablet", PEER);
        ShortcutManager shortcuts = a.getSystemService(ShortcutManager.class);
        itemMenu("Juno tablet", R.id.menu_abook_roster_item_create_shortcut);
        assertEquals(1, shortcuts.getDynamicShortcuts().size());
        assertEquals("Juno tablet", shortcuts.getDynamicShortcuts().get(0).getShortLabel().toString());
        itemMenu("Juno tablet", R.id.menu_abook_roster_item_remove_shortcut);
        assertEquals(0, shortcuts.getDynamicShortcuts().size());
    }
}

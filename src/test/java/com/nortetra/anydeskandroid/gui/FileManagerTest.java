package com.nortetra.anydeskandroid.gui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.nortetra.anydeskandroid.FileManagerProgressService;
import com.nortetra.anydeskandroid.LaunchApp;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.TransferItem;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroid.gui.fragment.FileManagerFileListFragment;
import com.nortetra.anydeskandroid.gui.fragment.FileManagerFragment;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import app.input.LicenseFeatureMessage;
import app.modes.TaskState;
import app.session.FileManagerViewModel;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The file manager. The licence is always refused, so from the app's start (the home
 * address bar's "browse files", FileManagerFragment opened for an address) each job ends at the
 * licence message. FileManagerFragment itself runs that check before it connects, so the file
 * manager's own screens are tested past it the way FileManagerFragment.connect leaves things when
 * the check passes: the engine browses the address, the transfer state is busy, and the app's
 * NavHelper opens R.id.fileManagerFragment (without an address, as MainFragment's "show" button).
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private static final String PEER = "123456789";

    private FragmentActivity activity;

    // ---------------------------------------------------------------------------------------------
    // From the app's start: the licence message
    // ---------------------------------------------------------------------------------------------

    @Test
    public void addressBarBrowseFilesShowsLicenceMessage() throws Exception {
        start();
        AdEditText address = activity.findViewById(R.id.ad_addr_input_container);
        address.setText(PEER, false);
        activity.findViewById(R.id.button_addr_action_overflow).performClick();
        clickPopupItem(R.id.context_addr_action_browse_files);

        assertEquals(licenceMessage(), ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.mainFragment, Home.destination(activity));
        assertEquals("", viewModel().getPath(false)); // the engine was never asked to browse
    }

    @Test
    public void fileManagerOpenedForAnAddressShowsLicenceMessageAndLeaves() throws Exception {
        start();
        Bundle args = new Bundle();
        args.putString("addr", PEER);
        NavHelper.navigateToDestinationWithArgs(activity, R.id.fileManagerFragment, args);
        settle();

        assertEquals(licenceMessage(), ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.mainFragment, Home.destination(activity));
        assertEquals("", viewModel().getPath(false));
    }

    // ---------------------------------------------------------------------------------------------
    // Past the licence check
    // ---------------------------------------------------------------------------------------------

    @Test
    public void browseBothSidesIntoFoldersUpHomeAndRefresh() throws Exception {
        File localFile = write(localHome(), "holiday-plan.txt", "day one: beach");
        openFileManager();

        assertTrue(rowNames().contains(localFile.getName()));
        switchSide();
        assertEquals(List.of("Documents", "Pictures", "readme.txt", ".settings"), rowNames());
        TextView size = row("readme.txt").findViewById(R.id.filemanager_roster_item_details_size);
        assertEquals(new File(remoteRoot(), "readme.txt").length() + " B",
                size.getText().toString().replaceAll("[^\\x20-\\x7e]", ""));

        click(row("Documents"));
        assertEquals("/Documents", viewModel().getPath(false));
        assertEquals(List.of("..", "Reports", "notes.txt"), rowNames());

        click(row("..")); // up: the breadcrumb's parent
        assertEquals("/", viewModel().getPath(false));

        click(row("Documents"));
        click(row("Reports"));
        listView().findViewById(R.id.filemanager_home).performClick();
        settle();
        assertEquals("/", viewModel().getPath(false));

        write(remoteRoot(), "added-later.txt", "x");
        overflow(R.id.menu_filemanager_overflow_refresh);
        assertTrue(rowNames().contains("added-later.txt"));
    }

    @Test
    public void uploadShowsProgressNotificationAndCancelClearsTheList() throws Exception {
        write(localHome(), "photo.jpg", "0123456789".repeat(20_000));
        openFileManager();

        select("photo.jpg");
        listView().findViewById(R.id.filemanager_snackbar_button_selectdest).performClick(); // to the remote side
        settle();
        listView().findViewById(R.id.filemanager_snackbar_button_transfer).performClick();
        settle();

        File copied = new File(remoteRoot(), "photo.jpg");
        assertEquals(200_000, copied.length());
        assertTrue(rowNames().contains("photo.jpg"));
        TransferItem item = viewModel().getTransfers().get(0);
        assertEquals(TaskState.finished.getCode(), item.state);
        assertEquals(1f, item.getProgress(), 0f);

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FileManagerProgressService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("iscomplete", false));

        fileManager().requireView().findViewById(R.id.filemanager_toolbar_history).performClick();
        settle();
        assertEquals(R.id.fileManagerProgressListFragmentWrapper, Home.destination(activity));
        RecyclerView progress = activity.findViewById(R.id.filemanager_progress);
        layout(progress);
        TextView title = progress.getChildAt(0).findViewById(R.id.filemanager_progress_item_details_title);
        assertEquals(normalize(localHome()), title.getText().toString().replaceAll("[^\\x20-\\x7e]", ""));
        progress.getChildAt(0).findViewById(R.id.filemanager_progress_item_icon_close).performClick();
        settle();
        assertTrue(viewModel().getTransfers().isEmpty());
    }

    @Test
    public void newFolderRenameAndDeleteChangeTheRemoteFolder() throws Exception {
        openFileManager();
        switchSide();

        overflow(R.id.menu_filemanager_overflow_dir_create);
        Dialog create = ShadowDialog.getLatestDialog();
        AdEditText name = create.findViewById(R.id.settings_dialog_text_input);
        name.setText("Documents", false); // taken: OK is off
        settle();
        assertFalse(button(create, DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("Music", false);
        settle();
        button(create, DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(new File(remoteRoot(), "Music").isDirectory());
        assertTrue(rowNames().contains("Music"));

        itemMenu("readme.txt", R.id.menu_filemanager_roster_item_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((AdEditText) rename.findViewById(R.id.settings_dialog_text_input)).setText("about.txt", false);
        settle();
        button(rename, DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(new File(remoteRoot(), "about.txt").isFile());
        assertFalse(new File(remoteRoot(), "readme.txt").exists());
        assertTrue(rowNames().contains("about.txt"));
        assertFalse(rowNames().contains("readme.txt"));

        itemMenu("Documents", R.id.menu_filemanager_roster_item_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        button(confirm, DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(new File(remoteRoot(), "Documents").exists());
        assertFalse(rowNames().contains("Documents"));
    }

    @Test
    public void sortFilterAndFolderProperties() throws Exception {
        openFileManager();
        switchSide();

        overflow(R.id.menu_filemanager_overflow_sort);
        Dialog sort = ShadowDialog.getLatestDialog();
        sort.findViewById(R.id.dialog_filemanager_sort_order).performClick(); // descending
        button(sort, DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(List.of("Pictures", "Documents", ".settings", "readme.txt"), rowNames());

        overflow(R.id.menu_filemanager_overflow_search);
        ((AdEditText) listView().findViewById(R.id.filemanager_ad_edit_text)).setText("ME", false);
        settle();
        assertEquals(List.of("Documents", "readme.txt"), rowNames());
        ((AdEditText) listView().findViewById(R.id.filemanager_ad_edit_text)).setText("", false);
        settle();
        assertEquals(4, rowNames().size());

        itemMenu("Documents", R.id.menu_filemanager_roster_item_properties);
        Dialog properties = ShadowDialog.getLatestDialog();
        TextView counts = properties.findViewById(R.id.dialog_filemanager_properties_counts);
        TextView size = properties.findViewById(R.id.dialog_filemanager_properties_size);
        assertEquals("2 files, 1 folders", counts.getText().toString().replaceAll("[^\\x20-\\x7e]", ""));
        long bytes = new File(remoteRoot(), "Documents/notes.txt").length()
                + new File(remoteRoot(), "Documents/Reports/summary.csv").length();
        assertEquals(bytes + " B", size.getText().toString().replaceAll("[^\\x20-\\x7e]", ""));
    }

    @Test
    public void conflictsAskBeforeOverwritingAndMerging() throws Exception {
        write(localHome(), "readme.txt", "the local readme");
        new File(localHome(), "Documents").mkdirs();
        write(localHome(), "Documents/new.txt", "new");
        openFileManager();

        select("readme.txt");
        select("Documents");
        listView().findViewById(R.id.filemanager_snackbar_button_selectdest).performClick();
        settle();
        listView().findViewById(R.id.filemanager_snackbar_button_transfer).performClick();
        settle();

        Dialog dirConflict = ShadowDialog.getLatestDialog(); // Documents comes first
        assertEquals(TaskState.conflict.getCode(), viewModel().getTransfers().get(0).state);
        button(dirConflict, DialogInterface.BUTTON_POSITIVE).performClick(); // merge
        settle();
        assertTrue(new File(remoteRoot(), "Documents/new.txt").isFile());
        assertTrue(new File(remoteRoot(), "Documents/notes.txt").isFile());

        Dialog fileConflict = ShadowDialog.getLatestDialog();
        assertTrue(fileConflict != dirConflict);
        button(fileConflict, DialogInterface.BUTTON_NEUTRAL).performClick(); // skip
        settle();
        assertEquals("Files of the stand-in remote device.\n", read(new File(remoteRoot(), "readme.txt")));
        assertEquals(TaskState.finished.getCode(), viewModel().getTransfers().get(0).state);

        // now from the remote side (active after the upload) back down, overwriting this time
        select("readme.txt");
        listView().findViewById(R.id.filemanager_snackbar_button_selectdest).performClick();
        settle();
        listView().findViewById(R.id.filemanager_snackbar_button_transfer).performClick();
        settle();
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Files of the stand-in remote device.\n", read(new File(localHome(), "readme.txt")));
    }

    // ---------------------------------------------------------------------------------------------
    // Steps
    // ---------------------------------------------------------------------------------------------

    private void start() throws Exception {
        activity = (FragmentActivity) LaunchApp.start().get();
        settle();
    }

    /** What FileManagerFragment.connect does once its checks pass, then the app's navigation. */
    private void openFileManager() throws Exception {
        start();
        JniAdExt.connectTo(PEER);
        viewModel().setBusy(true);
        NavHelper.navigateToDestination(activity, R.id.fileManagerFragment);
        settle();
        assertEquals(R.id.fileManagerFragment, Home.destination(activity));
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            LaunchApp.settle();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static String licenceMessage() {
        return JniAdExt.getLicenseFeatureMessage(LicenseFeatureMessage.LICENSE_FEATURE_FILE_MANAGER);
    }

    private static FileManagerViewModel viewModel() {
        return MainApplication.getInstance().getTransferState();
    }

    private FileManagerFragment fileManager() {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return (FileManagerFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private View listView() {
        Fragment list = fileManager().getChildFragmentManager().findFragmentById(R.id.filemanager_filelist_fragment);
        assertTrue(list instanceof FileManagerFileListFragment);
        return list.requireView();
    }

    private void switchSide() throws InterruptedException {
        listView().findViewById(R.id.file_transfer_card_attrs_tab_remote)
                .findViewById(R.id.filemanager_attrs_layout).performClick();
        settle();
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    private RecyclerView roster() {
        RecyclerView r = listView().findViewById(R.id.filemanager_roster);
        layout(r);
        return r;
    }

    private List<String> rowNames() {
        RecyclerView r = roster();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < r.getChildCount(); i++) {
            TextView t = r.getChildAt(i).findViewById(R.id.filemanager_roster_item_details_name);
            names.add(t.getText().toString().replaceAll("[^\\x20-\\x7e]", "")); // without bidi marks
        }
        return names;
    }

    private View row(String name) {
        RecyclerView r = roster();
        List<String> names = rowNames();
        assertTrue(name + " in " + names, names.contains(name));
        return r.getChildAt(names.indexOf(name));
    }

    private void click(View row) throws InterruptedException {
        row.findViewById(R.id.filemanager_roster_item_container).performClick();
        settle();
    }

    private void select(String name) throws InterruptedException {
        CheckBox box = row(name).findViewById(R.id.filemanager_roster_item_checkbox);
        box.performClick();
        settle();
    }

    private void overflow(int item) throws InterruptedException {
        listView().findViewById(R.id.file_transfer_card_overflow).performClick();
        clickPopupItem(item);
    }

    private void itemMenu(String name, int item) throws InterruptedException {
        row(name).findViewById(R.id.filemanager_roster_item_container).performLongClick();
        clickPopupItem(item);
    }

    /** Taps a shown item of the popup menu (androidx PopupMenu: a list in a PopupWindow). */
    private static void clickPopupItem(int id) throws InterruptedException {
        shadowOf(getMainLooper()).idle();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window != null && window.isShowing());
        ListView list = listIn(window.getContentView());
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == id) {
                list.performItemClick(null, i, adapter.getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("menu item not shown: " + id);
    }

    private static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listIn(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    private static Button button(Dialog d, int which) {
        Button b = d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        assertNotNull(b);
        return b;
    }

    @SuppressWarnings("deprecation")
    private static File localHome() {
        File home = Environment.getExternalStorageDirectory();
        home.mkdirs();
        return home;
    }

    private static File remoteRoot() {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "remote-files");
    }

    private static String normalize(File f) {
        return f.getAbsolutePath().replaceAll("/+", "/");
    }

    private static File write(File dir, String name, String text) throws IOException {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}

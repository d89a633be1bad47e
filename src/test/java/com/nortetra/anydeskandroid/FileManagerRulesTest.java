package com.nortetra.anydeskandroid;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import app.input.SettingKey;
import app.modes.FileAttributes;
import app.modes.SortOrder;
import app.modes.TaskState;
import app.session.FileManagerViewModel;
import com.nortetra.anydeskandroid.gui.element.PathAdapter;
import com.nortetra.jni.JniAdExt;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The listing, sorting, filter and progress rules behind the file manager's screens. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerRulesTest {

    private static final int DIR = FileAttributes.attr_directory.getCode();

    private static FileEntry entry(String name, int attributes, long size) {
        return new FileEntry(false, name, name, "/home", 0, attributes, size, "", 0L);
    }

    private static List<String> sorted(FileComparator cmp, SortOrder order, FileEntry... entries) {
        List<FileEntry> list = new ArrayList<>(Arrays.asList(entries));
        list.sort((a, b) -> cmp.compare(a, b, order));
        List<String> names = new ArrayList<>();
        for (FileEntry e : list) {
            names.add(e.fileName);
        }
        return names;
    }

    @Test
    public void sortKeepsParentThenFoldersFirstAndOrdersByKey() {
        FileEntry[] entries = {entry("b-2.txt", 0, 5), entry("Zeta", DIR, 0), entry("..", DIR, 0),
                entry("B1.txt", 0, 50), entry("alpha", DIR, 0)};

        // names compare without case and without anything but letters and digits
        assertEquals(List.of("..", "alpha", "Zeta", "B1.txt", "b-2.txt"),
                sorted(FileComparator.NAME, SortOrder.so_ascending, entries));
        assertEquals(List.of("..", "Zeta", "alpha", "b-2.txt", "B1.txt"),
                sorted(FileComparator.NAME, SortOrder.so_descending, entries));
        // folders have no size: they keep name order
        assertEquals(List.of("..", "alpha", "Zeta", "b-2.txt", "B1.txt"),
                sorted(FileComparator.SIZE, SortOrder.so_ascending, entries));
        assertEquals(List.of("..", "Zeta", "alpha", "B1.txt", "b-2.txt"),
                sorted(FileComparator.SIZE, SortOrder.so_descending, entries));
    }

    /** Counts how the list tells its owner about a changed filter. */
    private static final class Recording extends FilterableList<FileEntry> {
        final ArrayList<FileEntry> all = new ArrayList<>();
        int narrowed;
        int reloaded;

        @Override
        public void onItemsChanged() {
            narrowed++;
        }

        @Override
        public void onFilterReset() {
            reloaded++;
            clear();
            addFiltered(all);
        }

        List<String> names() {
            List<String> n = new ArrayList<>();
            for (FileEntry e : getItems()) {
                n.add(e.fileName);
            }
            return n;
        }
    }

    @Test
    public void filterNarrowsInPlaceAndReloadsWhenWidened() {
        Recording list = new Recording();
        list.all.addAll(List.of(entry("readme.txt", 0, 1), entry("Documents", DIR, 0), entry("notes.txt", 0, 1)));
        list.addAll(list.all);

        list.setFilter("T");
        assertEquals(List.of("readme.txt", "Documents", "notes.txt"), list.names());
        list.setFilter("Te");
        assertEquals(List.of("notes.txt"), list.names());
        assertEquals(0, list.reloaded); // an extended filter only narrows

        list.setFilter("me");
        assertEquals(1, list.reloaded); // not an extension: rebuilt from all entries
        assertEquals(List.of("readme.txt", "Documents"), list.names());

        list.setFilter("txt  read"); // every word must match
        assertEquals(List.of("readme.txt"), list.names());

        list.setFilter("");
        assertEquals(3, list.names().size());
    }

    @Test
    public void parentFolderEntryFollowsItsSettingWhateverTheFilter() {
        FileEntry parent = entry("..", DIR, 0);
        assertTrue(parent.matchesFilter(new String[] {"nothing-like-it"}));
        assertFalse(entry("notes.txt", 0, 1).matchesFilter(new String[] {"nothing-like-it"}));

        JniAdExt.setConfigBool(SettingKey.KEY_FILES_ENABLE_PARENT_FOLDER, false);
        assertFalse(parent.matchesFilter(new String[] {"x"}));
        assertTrue(parent.matchesFilter(new String[] {""})); // an empty word filters nothing
    }

    @Test
    public void breadcrumbParentPath() {
        PathAdapter path = new PathAdapter(new ArrayList<>());
        path.setPath("/home//user/docs");
        assertEquals(4, path.getItemCount());
        assertEquals("/home/user", path.getParentPath());
        path.setPath("/home/user/");
        assertEquals("/home", path.getParentPath());
        path.setPath("/home");
        assertEquals("", path.getParentPath()); // the root prefix
        path.setPath("/");
        assertEquals("/", path.getParentPath());
    }

    private static TransferItem transfer(int id, TaskState state, long size, long done, float progress) {
        return new TransferItem(id, state.getCode(), 2, size, done, 1, 0, 0, progress, "/src", "/dst", "f");
    }

    private static FileManagerViewModel.TransferProgress progressOf(FileManagerViewModel vm) {
        shadowOf(getMainLooper()).idle();
        return vm.transferProgressLive.getValue();
    }

    @Test
    public void transferStatesAndOverallProgress() {
        assertEquals(1f, transfer(1, TaskState.cancelled, 100, 10, 0.1f).getProgress(), 0f);
        assertEquals(1f, transfer(1, TaskState.failed, 100, 10, 0.1f).getProgress(), 0f);
        assertEquals(0.1f, transfer(1, TaskState.running, 100, 10, 0.1f).getProgress(), 0f);
        assertTrue(transfer(1, TaskState.conflict, 100, 0, 0f).isPending());
        assertFalse(transfer(1, TaskState.conflict, 100, 0, 0f).isDone());
        assertTrue(transfer(1, TaskState.cancelled, 100, 0, 0f).isDone());

        Context context = RuntimeEnvironment.getApplication();
        FileManagerViewModel vm = new FileManagerViewModel(context.getSharedPreferences("fm-rules", 0));
        assertEquals(FileManagerViewModel.ProgressStatus.EMPTY, progressOf(vm).status);

        vm.putTransfer(transfer(1, TaskState.conflict, 300, 0, 0f));
        assertEquals(FileManagerViewModel.ProgressStatus.WAITING, progressOf(vm).status);

        vm.putTransfer(transfer(2, TaskState.running, 100, 75, 0.75f));
        vm.putTransfer(transfer(3, TaskState.finished, 50, 50, 1f)); // done ones do not count
        FileManagerViewModel.TransferProgress p = progressOf(vm);
        assertEquals(FileManagerViewModel.ProgressStatus.ACTIVE, p.status);
        assertEquals(75f / 400f, p.progress, 1e-6);
        assertFalse(p.isComplete());

        vm.putTransfer(transfer(3, TaskState.running, 50, 10, 0.2f)); // a finished one stays finished
        assertEquals(75f / 400f, progressOf(vm).progress, 1e-6);

        vm.removeTransfer(1);
        vm.removeTransfer(2);
        assertTrue(progressOf(vm).isComplete());
    }

    @Test
    public void nameAvailabilityInTheCurrentFolder() {
        FileManagerViewModel vm = new FileManagerViewModel(
                RuntimeEnvironment.getApplication().getSharedPreferences("fm-rules", 0));
        vm.replaceItems(false, new ArrayList<>(List.of(entry("Notes", DIR, 0), entry("a.txt", 0, 1))));

        assertFalse(vm.isNameAvailable(false, "notes")); // taken, whatever the case
        assertFalse(vm.isNameAvailable(false, "A.TXT"));
        assertFalse(vm.isNameAvailable(false, "."));
        assertFalse(vm.isNameAvailable(false, ""));
        assertTrue(vm.isNameAvailable(false, "Music"));
        assertTrue(vm.isNameAvailable(true, "notes")); // the other side's folder is another folder
    }
}

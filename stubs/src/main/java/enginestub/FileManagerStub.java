/*
 * Stand-in for the engine's file manager (the jniFileManager* / jniBrowseFiles natives of JniAdExt).
 * The local side is this device's real file system (home: the shared storage directory). The remote
 * side is a folder of this machine: the system property enginestub.fm.remoteRoot, or by default
 * <app cache dir>/remote-files, which is created with a few sample files. Remote paths are shown
 * rooted at "/" (that folder). Listing, new folder, rename, delete (after the engine's confirm
 * dialog), transfers (with progress and the conflict dialogs) and properties change and read these
 * folders and report through the fm_* and showFileManager* callbacks of JniAdExt.
 */
package enginestub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;

final class FileManagerStub {

    static final String REMOTE_ROOT_PROPERTY = "enginestub.fm.remoteRoot";

    // IoStatus codes (app.modes.IoStatus)
    static final int IO_OK = 0;
    static final int IO_NO_SUCH_DIRECTORY = 2;
    static final int IO_FILE_NOT_FOUND = 3;
    static final int IO_ACCESS_DENIED = 4;
    static final int IO_INVALID_PARAMETER = 5;
    static final int IO_ALREADY_EXISTS = 10;
    // FileAttributes / FileSystemFlags bits (app.modes)
    private static final int ATTR_DIRECTORY = 0x2;
    private static final int ATTR_READONLY = 0x8;
    private static final int ATTR_HIDDEN = 0x10;
    private static final int WRITE_TIME_VALID = 0x40;
    private static final int SIZE_VALID = 0x80;
    // TaskState codes (app.modes.TaskState)
    static final int TS_STARTING = 0;
    static final int TS_RUNNING = 2;
    static final int TS_CONFLICT = 3;
    static final int TS_FINISHED = 4;
    static final int TS_FAILED = 5;
    static final int TS_CANCELLED = 6;
    // TransferType codes (app.modes.TransferType)
    static final int T_DOWNLOAD = 1;
    static final int T_UPLOAD = 2;
    static final int T_DELETE = 3;
    // Answers (app.modes.ClipboardSetting: cs_keep/cs_copy; DataSanitizeMode: ds_erase)
    static final int ANSWER_KEEP = 1;
    static final int ANSWER_COPY = 2;
    static final int DS_ERASE = 2;

    private static final int CHUNK = 64 * 1024;

    private static final Object LOCK = new Object();

    private static boolean open;
    private static String address = "";
    private static String localPath = "";
    private static String remotePath = "/";
    private static int nextId = 1;
    private static final Map<Integer, Transfer> transfers = new LinkedHashMap<>();
    private static final Map<Integer, Delete> deletes = new LinkedHashMap<>();
    /** Conflict dialog id -> the transfer that waits for its answer. */
    private static final Map<Integer, Transfer> conflicts = new LinkedHashMap<>();
    private static boolean deleteAnswerSaved;

    private FileManagerStub() {
    }

    static void clear() {
        synchronized (LOCK) {
            open = false;
            address = "";
            localPath = "";
            remotePath = "/";
            nextId = 1;
            transfers.clear();
            deletes.clear();
            conflicts.clear();
            deleteAnswerSaved = false;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Folders and paths
    // ---------------------------------------------------------------------------------------------

    @SuppressWarnings("deprecation")
    static File localHome() {
        File home = android.os.Environment.getExternalStorageDirectory();
        home.mkdirs();
        return home;
    }

    static File remoteRoot() {
        String configured = System.getProperty(REMOTE_ROOT_PROPERTY);
        File root = configured != null && !configured.isEmpty() ? new File(configured)
                : new File(RuntimeEnvironment.getApplication().getCacheDir(), "remote-files");
        if (!root.exists() && root.mkdirs()) {
            writeSamples(root);
        }
        return root;
    }

    /** A few files a remote desktop might hold; only made when the folder is new. */
    private static void writeSamples(File root) {
        try {
            new File(root, "Documents/Reports").mkdirs();
            new File(root, "Pictures").mkdirs();
            write(new File(root, "readme.txt"), "Files of the stand-in remote device.\n");
            write(new File(root, "Documents/notes.txt"), "Shopping: bread, apples, tea.\n");
            write(new File(root, "Documents/Reports/summary.csv"), "month,visits\njanuary,42\nfebruary,37\n");
            write(new File(root, ".settings"), "theme=dark\n");
        } catch (IOException e) {
            ShadowJniAdExt.trace("warning", "file manager: cannot write sample files: " + e);
        }
    }

    private static void write(File f, String text) throws IOException {
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Collapses "//", "." and ".."; "" is the root. Never goes above "/". */
    static String normalize(String path) {
        Deque<String> parts = new ArrayDeque<>();
        for (String p : path.split("/")) {
            if (p.isEmpty() || p.equals(".")) {
                continue;
            }
            if (p.equals("..")) {
                parts.pollLast();
            } else {
                parts.addLast(p);
            }
        }
        return parts.isEmpty() ? "/" : "/" + String.join("/", parts);
    }

    private static File fileOf(boolean local, String path) {
        String p = normalize(path);
        if (local) {
            return new File(p);
        }
        return p.equals("/") ? remoteRoot() : new File(remoteRoot(), p.substring(1));
    }

    private static String pathOf(boolean local) {
        return local ? localPath : remotePath;
    }

    private static String side(boolean local) {
        return local ? "local" : "remote";
    }

    /** A name of the current folder; null for names that would leave it. */
    private static File child(boolean local, String name) {
        if (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains("/")) {
            return null;
        }
        return new File(fileOf(local, pathOf(local)), name);
    }

    // ---------------------------------------------------------------------------------------------
    // Listings
    // ---------------------------------------------------------------------------------------------

    static String sizeText(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            ++unit;
        }
        return String.format(Locale.ROOT, "%.1f %s", value, units[unit]);
    }

    /** The file's owner as the file system names it ("" where it names none). */
    private static String owner(File f) {
        try {
            return java.nio.file.Files.getOwner(f.toPath()).getName();
        } catch (IOException | UnsupportedOperationException e) {
            return "";
        }
    }

    private static int attributes(File f) {
        int a = f.isDirectory() ? ATTR_DIRECTORY : 0;
        if (f.getName().startsWith(".")) {
            a |= ATTR_HIDDEN;
        }
        if (!f.canWrite()) {
            a |= ATTR_READONLY;
        }
        return a;
    }

    private static int validFlags(File f) {
        return f.isDirectory() ? WRITE_TIME_VALID : WRITE_TIME_VALID | SIZE_VALID;
    }

    /** Engine times are microseconds (FileManagerViewModel.formatDate divides by 1000). */
    private static long time(File f) {
        return f.lastModified() * 1000L;
    }

    private static void list(boolean local) {
        String path;
        synchronized (LOCK) {
            path = pathOf(local);
        }
        File dir = fileOf(local, path);
        File[] children = dir.listFiles();
        if (!dir.isDirectory() || children == null) {
            ShadowJniAdExt.trace("warning", "file manager: cannot list " + side(local) + " " + path);
            ShadowJniAdExt.callback("fm_new_list_failure", new Class<?>[] {boolean.class, byte[].class, int.class},
                    local, ShadowJniAdExt.bytes(path), dir.exists() ? IO_ACCESS_DENIED : IO_NO_SUCH_DIRECTORY);
            return;
        }
        Arrays.sort(children);
        List<String> names = new ArrayList<>();
        List<String> owners = new ArrayList<>();
        int n = children.length + (path.equals("/") ? 0 : 1);
        int[] flags = new int[n];
        int[] attrs = new int[n];
        long[] sizes = new long[n];
        long[] times = new long[n];
        int i = 0;
        if (!path.equals("/")) {
            names.add("..");
            owners.add("");
            attrs[i] = ATTR_DIRECTORY;
            times[i] = time(dir);
            flags[i++] = WRITE_TIME_VALID;
        }
        for (File f : children) {
            names.add(f.getName());
            owners.add(owner(f));
            flags[i] = validFlags(f);
            attrs[i] = attributes(f);
            sizes[i] = f.isDirectory() ? 0 : f.length();
            times[i++] = time(f);
        }
        byte[] encoded = ShadowJniAdExt.bytes(ShadowJniAdExt.encodeList(names));
        ShadowJniAdExt.trace("info", "file manager: " + side(local) + " " + path + ", " + children.length + " entries");
        ShadowJniAdExt.callback("fm_new_list_success", new Class<?>[] {boolean.class, byte[].class, int.class,
                byte[].class, byte[].class, int[].class, int[].class, long[].class, byte[].class, long[].class},
                local, ShadowJniAdExt.bytes(path), IO_OK, encoded, encoded, flags, attrs, sizes,
                ShadowJniAdExt.bytes(ShadowJniAdExt.encodeList(owners)), times);
    }

    private static final Class<?>[] FILE_ENTRY = {boolean.class, byte[].class, byte[].class, byte[].class,
            int.class, int.class, long.class, byte[].class, long.class};

    /** fm_add_file / fm_update_file: the entry as FileEntry takes it. */
    private static void reportEntry(String callback, boolean local, String path, File f) {
        byte[] name = ShadowJniAdExt.bytes(f.getName());
        ShadowJniAdExt.callback(callback, FILE_ENTRY, local, name, name, ShadowJniAdExt.bytes(path),
                validFlags(f), attributes(f), f.isDirectory() ? 0L : f.length(),
                ShadowJniAdExt.bytes(owner(f)), time(f));
    }

    private static void reportRemoved(boolean local, String path, String name) {
        ShadowJniAdExt.callback("fm_remove_file", new Class<?>[] {boolean.class, byte[].class, byte[].class},
                local, ShadowJniAdExt.bytes(name), ShadowJniAdExt.bytes(path));
    }

    private static void error(int code, String text) {
        ShadowJniAdExt.trace("warning", "file manager: " + text + " (io status " + code + ")");
        ShadowJniAdExt.callback("fm_show_file_error", new Class<?>[] {int.class}, code);
    }

    // ---------------------------------------------------------------------------------------------
    // Natives
    // ---------------------------------------------------------------------------------------------

    /** Opens the file manager on an address: both sides at their home folder. */
    static void browse(String addr) {
        if (!ShadowJniAdExt.isAddress(addr.trim())) {
            ShadowJniAdExt.trace("warning", "file manager: invalid address '" + addr + "'");
            return;
        }
        String home = normalize(localHome().getAbsolutePath());
        remoteRoot();
        synchronized (LOCK) {
            open = true;
            address = addr.trim();
            localPath = home;
            remotePath = "/";
        }
        ShadowJniAdExt.trace("info", "file manager: browsing " + addr + " (remote folder " + remoteRoot() + ")");
        ShadowJniAdExt.callback("fm_remote_perm", new Class<?>[] {boolean.class}, true);
        list(true);
        list(false);
    }

    /** The file manager channel of a running session: lists again where the user was. */
    static void browseOngoing() {
        boolean wasOpen;
        synchronized (LOCK) {
            wasOpen = open;
        }
        if (!wasOpen) {
            ShadowJniAdExt.trace("warning", "file manager: no session to browse files of");
            return;
        }
        list(true);
        list(false);
    }

    private static boolean isOpen(String what) {
        synchronized (LOCK) {
            if (!open) {
                ShadowJniAdExt.trace("warning", "file manager: " + what + " ignored, not browsing");
            }
            return open;
        }
    }

    static void changePath(boolean local, String path) {
        if (!isOpen("change path")) {
            return;
        }
        String p = normalize(path);
        synchronized (LOCK) {
            if (local) {
                localPath = p;
            } else {
                remotePath = p;
            }
        }
        list(local);
    }

    static void home(boolean local) {
        if (!isOpen("home")) {
            return;
        }
        changePath(local, local ? localHome().getAbsolutePath() : "/");
    }

    static void refresh(boolean local) {
        if (isOpen("refresh")) {
            list(local);
        }
    }

    static void createFolder(boolean local, String name) {
        if (!isOpen("new folder")) {
            return;
        }
        File f = child(local, name);
        if (f == null) {
            error(IO_INVALID_PARAMETER, "invalid folder name '" + name + "'");
        } else if (f.exists()) {
            error(IO_ALREADY_EXISTS, f + " exists");
        } else if (!f.mkdir()) {
            error(IO_ACCESS_DENIED, "cannot create " + f);
        } else {
            ShadowJniAdExt.trace("info", "file manager: created " + side(local) + " folder " + name);
            reportEntry("fm_add_file", local, pathOf(local), f);
        }
    }

    static void rename(boolean local, String oldName, String newName) {
        if (!isOpen("rename")) {
            return;
        }
        File from = child(local, oldName);
        File to = child(local, newName);
        if (from == null || to == null) {
            error(IO_INVALID_PARAMETER, "invalid name '" + oldName + "' -> '" + newName + "'");
        } else if (!from.exists()) {
            error(IO_FILE_NOT_FOUND, from + " not found");
        } else if (to.exists() && !from.getName().equalsIgnoreCase(to.getName())) {
            error(IO_ALREADY_EXISTS, to + " exists");
        } else if (!from.renameTo(to)) {
            error(IO_ACCESS_DENIED, "cannot rename " + from);
        } else {
            ShadowJniAdExt.trace("info", "file manager: renamed " + side(local) + " " + oldName + " to " + newName);
            String path = pathOf(local);
            reportRemoved(local, path, oldName);
            reportEntry("fm_add_file", local, path, to);
        }
    }

    // ---- delete: asks first (showFileManagerDelConfirmDialog), then erases ----

    static final class Delete {
        final boolean local;
        final String path;
        final List<String> names;

        Delete(boolean local, String path, List<String> names) {
            this.local = local;
            this.path = path;
            this.names = names;
        }
    }

    static void delete(boolean local, List<String> names) {
        if (!isOpen("delete") || names.isEmpty()) {
            return;
        }
        int id;
        boolean ask;
        synchronized (LOCK) {
            id = nextId++;
            deletes.put(id, new Delete(local, pathOf(local), names));
            ask = !deleteAnswerSaved;
        }
        if (!ask) {
            resolveDelete(id, DS_ERASE, true);
            return;
        }
        ShadowJniAdExt.trace("info", "file manager: confirm deleting " + names.size() + " " + side(local) + " item(s)");
        ShadowJniAdExt.callback("showFileManagerDelConfirmDialog", new Class<?>[] {int.class, int.class, int.class,
                byte[].class}, T_DELETE, id, names.size(), ShadowJniAdExt.bytes(names.get(0)));
    }

    static void cancelDelete(int id) {
        synchronized (LOCK) {
            deletes.remove(id);
        }
        ShadowJniAdExt.trace("info", "file manager: delete " + id + " cancelled");
    }

    static void resolveDelete(int id, int mode, boolean saveAnswer) {
        Delete d;
        synchronized (LOCK) {
            d = deletes.remove(id);
            if (d != null && saveAnswer && mode == DS_ERASE) {
                deleteAnswerSaved = true;
            }
        }
        if (d == null) {
            return;
        }
        if (mode != DS_ERASE) {
            ShadowJniAdExt.trace("info", "file manager: delete " + id + " kept the files");
            return;
        }
        File dir = fileOf(d.local, d.path);
        Transfer op = new Transfer(id, T_DELETE, d.local, d.path, d.path, d.names);
        for (String name : d.names) {
            op.measure(new File(dir, name));
        }
        synchronized (LOCK) {
            transfers.put(id, op);
        }
        op.report(TS_STARTING);
        for (String name : d.names) {
            File f = name.contains("/") ? null : new File(dir, name);
            if (f == null || !f.exists()) {
                op.errors++;
                continue;
            }
            long before = op.total(f);
            if (erase(f)) {
                op.done += before;
                reportRemoved(d.local, d.path, name);
            } else {
                op.errors++;
            }
        }
        op.report(op.errors == 0 ? TS_FINISHED : TS_FAILED);
        ShadowJniAdExt.trace("info", "file manager: deleted " + d.names + " in " + side(d.local) + " " + d.path);
    }

    private static boolean erase(File f) {
        File[] children = f.isDirectory() ? f.listFiles() : null;
        if (children != null) {
            for (File c : children) {
                erase(c);
            }
        }
        return f.delete();
    }

    // ---- transfers: copy the names of one side's folder into the other side's folder ----

    static final class Transfer {
        final int id;
        final int type;
        final boolean fromLocal;
        final String sourcePath;
        final String targetPath;
        final List<String> names;
        int next;
        int state = TS_STARTING;
        long size;
        long done;
        int files;
        int errors;
        /** The saved answer of "apply to all", per kind (file, folder); 0 = ask. */
        int fileAnswer;
        int dirAnswer;
        /** The conflict dialog this transfer waits for; 0 = none. */
        int conflictId;

        Transfer(int id, int type, boolean fromLocal, String sourcePath, String targetPath, List<String> names) {
            this.id = id;
            this.type = type;
            this.fromLocal = fromLocal;
            this.sourcePath = sourcePath;
            this.targetPath = targetPath;
            this.names = names;
        }

        long total(File f) {
            File[] children = f.isDirectory() ? f.listFiles() : null;
            if (children == null) {
                return f.isFile() ? f.length() : 0;
            }
            long sum = 0;
            for (File c : children) {
                sum += total(c);
            }
            return sum;
        }

        void measure(File f) {
            File[] children = f.isDirectory() ? f.listFiles() : null;
            if (children == null) {
                if (f.isFile()) {
                    size += f.length();
                    files++;
                }
                return;
            }
            for (File c : children) {
                measure(c);
            }
        }

        void report(int newState) {
            state = newState;
            float progress = newState == TS_FINISHED ? 1f : size == 0 ? 0f : (float) done / (float) size;
            ShadowJniAdExt.callback("fm_update_file_op_progress", new Class<?>[] {int.class, byte.class, byte.class,
                    long.class, long.class, int.class, int.class, int.class, double.class, byte[].class,
                    byte[].class, byte[].class},
                    id, (byte) newState, (byte) type, size, done, files, errors, errors == 0 ? IO_OK : IO_ACCESS_DENIED,
                    (double) progress, ShadowJniAdExt.bytes(sourcePath), ShadowJniAdExt.bytes(targetPath),
                    ShadowJniAdExt.bytes(names.isEmpty() ? "" : names.get(0)));
        }
    }

    static void transfer(boolean fromLocal, List<String> names) {
        if (!isOpen("transfer") || names.isEmpty()) {
            return;
        }
        Transfer t;
        synchronized (LOCK) {
            t = new Transfer(nextId++, fromLocal ? T_UPLOAD : T_DOWNLOAD, fromLocal, pathOf(fromLocal),
                    pathOf(!fromLocal), new ArrayList<>(names));
            transfers.put(t.id, t);
        }
        File src = fileOf(fromLocal, t.sourcePath);
        for (String name : names) {
            t.measure(new File(src, name));
        }
        ShadowJniAdExt.trace("info", "file manager: transfer " + t.id + " of " + names + " from " + side(fromLocal)
                + " " + t.sourcePath + " to " + side(!fromLocal) + " " + t.targetPath);
        t.report(TS_STARTING);
        proceed(t);
    }

    /** Copies the remaining names; stops at a conflict until its dialog is answered. */
    private static void proceed(Transfer t) {
        File src = fileOf(t.fromLocal, t.sourcePath);
        File dst = fileOf(!t.fromLocal, t.targetPath);
        while (t.next < t.names.size()) {
            String name = t.names.get(t.next);
            File from = new File(src, name);
            File to = new File(dst, name);
            if (name.contains("/") || !from.exists()) {
                t.errors++;
                t.next++;
                continue;
            }
            if (to.exists()) {
                boolean dirs = from.isDirectory() && to.isDirectory();
                int answer = dirs ? t.dirAnswer : t.fileAnswer;
                if (answer == 0) {
                    askConflict(t, from, to, dirs);
                    return;
                }
                t.next++;
                if (answer == ANSWER_COPY) {
                    copyTop(t, from, to, true);
                } else {
                    t.done += t.total(from);
                }
                continue;
            }
            t.next++;
            copyTop(t, from, to, false);
        }
        t.report(t.errors == 0 ? TS_FINISHED : TS_FAILED);
        ShadowJniAdExt.trace("info", "file manager: transfer " + t.id + (t.errors == 0 ? " finished" : " failed"));
    }

    private static void askConflict(Transfer t, File from, File to, boolean dirs) {
        int dialogId;
        synchronized (LOCK) {
            dialogId = nextId++;
            conflicts.put(dialogId, t);
        }
        t.conflictId = dialogId;
        t.report(TS_CONFLICT);
        String srcPath = normalize(t.sourcePath + "/" + from.getName());
        String dstPath = normalize(t.targetPath + "/" + to.getName());
        ShadowJniAdExt.trace("info", "file manager: transfer " + t.id + " conflict at " + dstPath);
        if (dirs) {
            ShadowJniAdExt.callback("showFileManagerDirConflictDialog", new Class<?>[] {int.class, int.class, long.class,
                    byte[].class, long.class, byte[].class}, t.type, dialogId, time(from),
                    ShadowJniAdExt.bytes(srcPath), time(to), ShadowJniAdExt.bytes(dstPath));
        } else {
            ShadowJniAdExt.callback("showFileManagerFileConflictDialog", new Class<?>[] {int.class, int.class, long.class,
                    byte[].class, long.class, byte[].class, long.class, long.class, byte[].class}, t.type, dialogId,
                    from.length(), ShadowJniAdExt.bytes(srcPath), to.length(), ShadowJniAdExt.bytes(dstPath),
                    time(from), time(to), ShadowJniAdExt.bytes(from.getName()));
        }
    }

    /** The answer to a conflict dialog: cs_copy overwrites (merges folders), cs_keep skips. */
    static void resolveConflict(int dialogId, int answer, boolean applyToAll) {
        Transfer t;
        synchronized (LOCK) {
            t = conflicts.remove(dialogId);
            if (t != null && !transfers.containsKey(t.id)) {
                t = null; // removed from the progress list meanwhile
            }
        }
        if (t == null || t.conflictId != dialogId) {
            return;
        }
        t.conflictId = 0;
        String name = t.names.get(t.next);
        File from = new File(fileOf(t.fromLocal, t.sourcePath), name);
        File to = new File(fileOf(!t.fromLocal, t.targetPath), name);
        boolean dirs = from.isDirectory() && to.isDirectory();
        if (applyToAll) {
            if (dirs) {
                t.dirAnswer = answer;
            } else {
                t.fileAnswer = answer;
            }
        }
        t.next++;
        ShadowJniAdExt.trace("info", "file manager: transfer " + t.id + " conflict at " + name + ": "
                + (answer == ANSWER_COPY ? "overwrite" : "skip") + (applyToAll ? " (all)" : ""));
        t.report(TS_RUNNING);
        if (answer == ANSWER_COPY) {
            copyTop(t, from, to, true);
        } else {
            t.done += t.total(from);
        }
        proceed(t);
    }

    static void cancelConflict(int dialogId) {
        Transfer t;
        synchronized (LOCK) {
            t = conflicts.remove(dialogId);
        }
        if (t != null && t.conflictId == dialogId) {
            t.conflictId = 0;
            t.report(TS_CANCELLED);
            ShadowJniAdExt.trace("info", "file manager: transfer " + t.id + " cancelled in its conflict dialog");
        }
    }

    /** Copies one selected name and tells the target side's listing when it shows that folder. */
    private static void copyTop(Transfer t, File from, File to, boolean existed) {
        try {
            copy(t, from, to);
        } catch (IOException e) {
            t.errors++;
            ShadowJniAdExt.trace("warning", "file manager: copy " + from + " failed: " + e);
        }
        boolean targetShown;
        synchronized (LOCK) {
            targetShown = normalize(pathOf(!t.fromLocal)).equals(normalize(t.targetPath));
        }
        if (targetShown && to.exists()) {
            reportEntry(existed ? "fm_update_file" : "fm_add_file", !t.fromLocal, t.targetPath, to);
        }
    }

    private static void copy(Transfer t, File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.isDirectory() && !to.mkdirs()) {
                throw new IOException("cannot create " + to);
            }
            File[] children = from.listFiles();
            if (children != null) {
                Arrays.sort(children);
                for (File c : children) {
                    copy(t, c, new File(to, c.getName()));
                }
            }
            return;
        }
        byte[] buf = new byte[CHUNK];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                t.done += n;
                t.report(TS_RUNNING);
            }
        }
        to.setLastModified(from.lastModified());
    }

    /** The close button of a progress item: a running transfer stops, a finished one is dropped. */
    static void removeProgressItem(int id) {
        Transfer t;
        synchronized (LOCK) {
            t = transfers.remove(id);
            if (t != null && t.conflictId != 0) {
                conflicts.remove(t.conflictId);
            }
        }
        if (t != null) {
            boolean running = t.state != TS_FINISHED && t.state != TS_FAILED && t.state != TS_CANCELLED;
            if (running) {
                t.state = TS_CANCELLED;
                t.next = t.names.size();
            }
            ShadowJniAdExt.trace("info", "file manager: progress item " + id + (running ? " cancelled" : " removed"));
        }
    }

    // ---- properties: counts and size of the selected names ----

    static void properties(boolean local, List<String> names) {
        if (!isOpen("properties")) {
            return;
        }
        File dir = fileOf(local, pathOf(local));
        int[] counts = new int[2]; // files, folders
        long[] size = new long[1];
        for (String name : names) {
            File f = name.contains("/") ? null : new File(dir, name);
            if (f == null || !f.exists()) {
                ShadowJniAdExt.callback("fm_properties_failure", new Class<?>[] {boolean.class, int.class}, local,
                        IO_FILE_NOT_FOUND);
                return;
            }
            if (f.isDirectory()) {
                count(f, counts, size);
            } else {
                counts[0]++;
                size[0] += f.length();
            }
        }
        ShadowJniAdExt.trace("info", "file manager: properties of " + names + ": " + counts[0] + " files, "
                + counts[1] + " folders, " + size[0] + " bytes");
        ShadowJniAdExt.callback("fm_properties_success", new Class<?>[] {boolean.class, int.class, int.class,
                byte[].class, int.class}, local, counts[0], counts[1], ShadowJniAdExt.bytes(sizeText(size[0])), IO_OK);
    }

    /** What a folder holds: its files and folders, all levels down (not the folder itself). */
    private static void count(File dir, int[] counts, long[] size) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File c : children) {
            if (c.isDirectory()) {
                counts[1]++;
                count(c, counts, size);
            } else {
                counts[0]++;
                size[0] += c.length();
            }
        }
    }
}

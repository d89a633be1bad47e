/*
 * Stand-in for the engine's address book (part of the native engine `adext` behind
 * com.nortetra.jni.JniAdExt), called from ShadowJniAdExt. There is no address-book server: the
 * books, their entries and the entries' tags are kept here as the user makes them.
 *
 * Books: a personal book exists from the first open of the address book on; company books come
 * only from the licence, which refuses them. One book is selected; entries and tags are those of
 * the selected book. Each change is reported as the engine does, through the abook_* callbacks.
 *
 * Online states: of the monitored IDs, this device's own ID and the peers of peers.properties (the
 * devices the stand-in can connect to) are online; every other ID is reported offline.
 */
package enginestub;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

final class AbookStub {

    private AbookStub() {
    }

    /** Name the engine gives the personal book. */
    static final String PERSONAL_BOOK_NAME = "Personal address book";
    /** PersonalRosterFeature.rf_personal_roster. */
    private static final int FLAG_PERSONAL = 1;
    /** RosterType codes: rt_personal, rt_company. */
    private static final int TYPE_PERSONAL = 1;
    private static final int TYPE_COMPANY = 2;
    /** OnlineStatus codes: os_offline, os_online. */
    private static final byte OFFLINE = 1;
    private static final byte ONLINE = 2;

    static final class Entry {
        final long id;
        long cid;
        String alias = "";
        String hostname = "";
        String name;
        String comment;
        final List<String> tags = new ArrayList<>();

        Entry(long id, String name, String comment) {
            this.id = id;
            this.name = name;
            this.comment = comment;
        }
    }

    static final class Book {
        final long id;
        final String name;
        final int flags;
        final List<Entry> entries = new ArrayList<>();

        Book(long id, String name, int flags) {
            this.id = id;
            this.name = name;
            this.flags = flags;
        }
    }

    private static final List<Book> books = new ArrayList<>();
    private static long selectedBook;
    private static long nextId = 1;
    private static boolean open;

    private static final Object LOCK = new Object();

    static void clear() {
        synchronized (LOCK) {
            books.clear();
            selectedBook = 0;
            nextId = 1;
            open = false;
        }
    }

    private static Book book(long id) {
        for (Book b : books) {
            if (b.id == id) {
                return b;
            }
        }
        return null;
    }

    private static Entry entry(Book b, long id) {
        for (Entry e : b.entries) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    // ---- callbacks into JniAdExt -----------------------------------------------------------------

    private static void rosterListChanged() {
        ShadowJniAdExt.callback("abook_on_roster_list_client_update", new Class<?>[0]);
    }

    private static void itemListChanged() {
        ShadowJniAdExt.callback("abook_on_roster_item_list_client_update", new Class<?>[0]);
    }

    private static void tagListChanged() {
        ShadowJniAdExt.callback("abook_on_roster_tag_list_client_update", new Class<?>[0]);
    }

    private static void message(String text) {
        ShadowJniAdExt.trace("warning", "address book: " + text);
        ShadowJniAdExt.callback("abook_show_message", new Class<?>[] {int.class, byte[].class}, 0,
                ShadowJniAdExt.bytes(text));
    }

    // ---- opening and books -----------------------------------------------------------------------

    /** The first open makes the personal book and selects it. */
    static void openBook() {
        synchronized (LOCK) {
            open = true;
            if (books.isEmpty()) {
                books.add(new Book(nextId++, PERSONAL_BOOK_NAME, FLAG_PERSONAL));
            }
            if (book(selectedBook) == null) {
                selectedBook = books.get(0).id;
            }
        }
        ShadowJniAdExt.trace("info", "address book opened");
        rosterListChanged();
        itemListChanged();
    }

    static void closeBook() {
        synchronized (LOCK) {
            open = false;
        }
        ShadowJniAdExt.trace("info", "address book closed");
    }

    static com.nortetra.anydeskandroid.Roster[] rosters() {
        synchronized (LOCK) {
            com.nortetra.anydeskandroid.Roster[] result = new com.nortetra.anydeskandroid.Roster[books.size()];
            for (int i = 0; i < result.length; i++) {
                Book b = books.get(i);
                result[i] = new com.nortetra.anydeskandroid.Roster(b.id, ShadowJniAdExt.bytes(b.name), b.flags);
            }
            return result;
        }
    }

    static long selectedId() {
        synchronized (LOCK) {
            return book(selectedBook) == null ? 0L : selectedBook;
        }
    }

    /** RosterType of the selected book; 0 (rt_unknown) while none is selected. */
    static int selectedType() {
        synchronized (LOCK) {
            Book b = book(selectedBook);
            if (b == null) {
                return 0;
            }
            return (b.flags & FLAG_PERSONAL) != 0 ? TYPE_PERSONAL : TYPE_COMPANY;
        }
    }

    static void select(long id) {
        synchronized (LOCK) {
            if (book(id) == null) {
                ShadowJniAdExt.trace("warning", "address book: no book " + id + " to select");
                return;
            }
            selectedBook = id;
        }
        ShadowJniAdExt.trace("info", "address book " + id + " selected");
        ShadowJniAdExt.callback("abook_on_roster_selected", new Class<?>[0]);
        itemListChanged();
    }

    // ---- entries ---------------------------------------------------------------------------------

    static com.nortetra.anydeskandroid.RosterItem[] items() {
        synchronized (LOCK) {
            Book b = book(selectedBook);
            if (b == null) {
                return new com.nortetra.anydeskandroid.RosterItem[0];
            }
            com.nortetra.anydeskandroid.RosterItem[] result = new com.nortetra.anydeskandroid.RosterItem[b.entries.size()];
            for (int i = 0; i < result.length; i++) {
                Entry e = b.entries.get(i);
                // (colour 1, colour 2, ID, entry id, host name, alias, name, image path, comment, tags)
                result[i] = new com.nortetra.anydeskandroid.RosterItem(colour(e, 0), colour(e, 1), e.cid, e.id,
                        ShadowJniAdExt.bytes(e.hostname), ShadowJniAdExt.bytes(e.alias),
                        ShadowJniAdExt.bytes(e.name), ShadowJniAdExt.bytes(""), ShadowJniAdExt.bytes(e.comment),
                        ShadowJniAdExt.bytes(ShadowJniAdExt.encodeList(e.tags)));
            }
            return result;
        }
    }

    /** The tile colours of an entry follow from its address, as they do for speed-dial tiles. */
    private static int colour(Entry e, int which) {
        int h = (e.cid != 0 ? Long.toString(e.cid) : e.alias + e.hostname).hashCode();
        int rgb = which == 0 ? h & 0x7F7F7F : (h >>> 8) & 0x7F7F7F;
        return 0xFF000000 | rgb;
    }

    /** Fills ID, alias or host name from an address; false when it is none of them. */
    private static boolean setAddress(Entry e, String address) {
        String a = address.trim();
        if (!ShadowJniAdExt.isAddress(a)) {
            return false;
        }
        String compact = a.replaceAll("\\s+", "");
        e.cid = 0;
        e.alias = "";
        e.hostname = "";
        if (compact.matches("[0-9]+")) {
            e.cid = Long.parseLong(compact);
        } else if (a.indexOf('@') >= 0) {
            e.alias = a;
        } else {
            e.hostname = a;
        }
        return true;
    }

    static void addItem(long bookId, String name, String address, String comment) {
        boolean added = false;
        synchronized (LOCK) {
            Book b = book(bookId);
            if (b == null) {
                ShadowJniAdExt.trace("warning", "address book: no book " + bookId);
                return;
            }
            Entry e = new Entry(nextId, name, comment);
            if (setAddress(e, address)) {
                nextId++;
                b.entries.add(e);
                added = true;
            }
        }
        if (!added) {
            message("Invalid address: " + address);
            return;
        }
        ShadowJniAdExt.trace("info", "address book: entry " + address + " added");
        itemListChanged();
    }

    static void updateItem(long bookId, long itemId, long cid, String hostname, String alias, String name,
            String comment) {
        synchronized (LOCK) {
            Book b = book(bookId);
            Entry e = b == null ? null : entry(b, itemId);
            if (e == null) {
                ShadowJniAdExt.trace("warning", "address book: no entry " + itemId + " in book " + bookId);
                return;
            }
            e.cid = cid;
            e.hostname = hostname;
            e.alias = alias;
            e.name = name;
            e.comment = comment;
        }
        ShadowJniAdExt.trace("info", "address book: entry " + itemId + " changed");
        itemListChanged();
    }

    static void deleteItem(long bookId, long itemId) {
        synchronized (LOCK) {
            Book b = book(bookId);
            Entry e = b == null ? null : entry(b, itemId);
            if (e == null) {
                ShadowJniAdExt.trace("warning", "address book: no entry " + itemId + " in book " + bookId);
                return;
            }
            b.entries.remove(e);
        }
        ShadowJniAdExt.trace("info", "address book: entry " + itemId + " removed");
        itemListChanged();
        tagListChanged();
    }

    // ---- tags ------------------------------------------------------------------------------------

    /** All tags of the selected book, sorted. */
    static List<String> tags() {
        synchronized (LOCK) {
            TreeSet<String> all = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            Book b = book(selectedBook);
            if (b != null) {
                for (Entry e : b.entries) {
                    all.addAll(e.tags);
                }
            }
            return new ArrayList<>(all);
        }
    }

    static void updateItemTags(long bookId, long itemId, List<String> removed, List<String> added) {
        synchronized (LOCK) {
            Book b = book(bookId);
            Entry e = b == null ? null : entry(b, itemId);
            if (e == null) {
                ShadowJniAdExt.trace("warning", "address book: no entry " + itemId + " in book " + bookId);
                return;
            }
            e.tags.removeAll(removed);
            for (String t : added) {
                String tag = t.trim();
                if (!tag.isEmpty() && !e.tags.contains(tag)) {
                    e.tags.add(tag);
                }
            }
        }
        ShadowJniAdExt.trace("info", "address book: tags of entry " + itemId + " changed");
        itemListChanged();
        tagListChanged();
    }

    static void renameTag(long bookId, String tag, String to) {
        synchronized (LOCK) {
            Book b = book(bookId);
            if (b == null || to.trim().isEmpty()) {
                return;
            }
            for (Entry e : b.entries) {
                int i = e.tags.indexOf(tag);
                if (i >= 0) {
                    e.tags.remove(i);
                    if (!e.tags.contains(to.trim())) {
                        e.tags.add(i, to.trim());
                    }
                }
            }
        }
        ShadowJniAdExt.trace("info", "address book: tag " + tag + " renamed to " + to);
        itemListChanged();
        tagListChanged();
    }

    static void deleteTag(long bookId, String tag) {
        synchronized (LOCK) {
            Book b = book(bookId);
            if (b == null) {
                return;
            }
            for (Entry e : b.entries) {
                e.tags.remove(tag);
            }
        }
        ShadowJniAdExt.trace("info", "address book: tag " + tag + " removed");
        itemListChanged();
        tagListChanged();
    }

    // ---- online states ---------------------------------------------------------------------------

    /** Reports the state of every monitored ID; an empty list ends monitoring. */
    static void monitor(long[] ids) {
        if (ids == null || ids.length == 0) {
            ShadowJniAdExt.trace("info", "online states: monitoring stopped");
            return;
        }
        long own = ShadowJniAdExt.jniGetOwnCid();
        java.util.Set<String> peers = ShadowJniAdExt.loadTable("peers.properties").stringPropertyNames();
        byte[] states = new byte[ids.length];
        for (int i = 0; i < ids.length; i++) {
            states[i] = ids[i] != 0 && (ids[i] == own || peers.contains(Long.toString(ids[i]))) ? ONLINE : OFFLINE;
        }
        ShadowJniAdExt.trace("info", "online states: " + ids.length + " IDs monitored");
        ShadowJniAdExt.callback("onOnlineStatesChanged", new Class<?>[] {long[].class, byte[].class}, ids, states);
    }
}

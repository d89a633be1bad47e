/*
 * Orders file-list entries by one sort key: the parent link comes first, then directories before
 * files, then the key itself. so_descending reverses only the key comparison, never this grouping.
 */
package com.nortetra.anydeskandroid;

import app.modes.SortOrder;

public enum FileComparator {
    NAME {
        @Override
        public int compareSameKind(FileEntry f1, FileEntry f2, SortOrder order) {
            // Compares lowercased names after removing every non-alphanumeric character, so
            // "My-File.txt" and "myfile.txt" compare equal.
            return direction(order) * f1.fileName.toLowerCase().replaceAll("[^a-zA-Z0-9]", "").compareTo(f2.fileName.toLowerCase().replaceAll("[^a-zA-Z0-9]", ""));
        }
    },
    SIZE {
        @Override
        public int compareSameKind(FileEntry f1, FileEntry f2, SortOrder order) {
            // compare has already separated directories from files, so a directory here means both
            // are directories, and they sort by name.
            if (f1.isDirectory()) {
                return FileComparator.NAME.compareSameKind(f1, f2, order);
            }
            return direction(order) * Long.compare(f1.size, f2.size);
        }
    },
    LASTMODIFIED {
        @Override
        public int compareSameKind(FileEntry f1, FileEntry f2, SortOrder order) {
            return direction(order) * Long.compare(f1.writeTime, f2.writeTime);
        }
    };

    // Always put ParentLink on top of list
    public int compare(FileEntry f1, FileEntry f2, SortOrder order) {
        // If both entries are parent links, this still returns -1.
        if (f1.isParentLink()) {
            return -1;
        }
        if (f2.isParentLink()) {
            return 1;
        }

        // Directories rank ahead of files whatever the sort order.
        int t1 = f1.isDirectory() ? 1 : 0;
        int t2 = f2.isDirectory() ? 1 : 0;
        if (t1 > t2) {
            return -1;
        } else if (t1 < t2) {
            return 1;
        }

        return compareSameKind(f1, f2, order);
    }

    private static int direction(SortOrder order) {
        return order == SortOrder.so_descending ? -1 : 1;
    }

    public abstract int compareSameKind(FileEntry f1, FileEntry f2, SortOrder order);

    public static FileComparator defaultOrder() {
        return NAME;
    }
}

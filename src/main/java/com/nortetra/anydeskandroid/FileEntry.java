/*
 * Holds one row of a file listing: fixed name, path, size, owner and time fields plus two bit
 * masks, and a selection flag and list index that can change and are guarded by the object's
 * monitor. Bit tests on the masks tell whether the entry is a directory or hidden and whether its
 * size and write time are valid. matchesFilter checks the display name against a list of filter
 * words.
 */
package com.nortetra.anydeskandroid;

import android.text.TextUtils;

import com.nortetra.jni.JniAdExt;

import app.input.SettingKey;
import app.modes.FileAttributes;
import app.modes.FileSystemFlags;

public class FileEntry implements FileFilter {

    private boolean selected = false;
    private long index = -1;
    private boolean indexAssigned = false;

    public final boolean isLink;
    public final String fileName;
    public final String displayName;
    public final String parentPath;
    private final int validFlags;
    private final int attributes;
    public final long size;
    public final String owner;
    public final long writeTime;

    public FileEntry(boolean isLink, String fileName, String displayName, String parentPath, int validFlags, int attributes, long size, String owner, long writeTime) {
        this.isLink = isLink;
        this.fileName = fileName;
        this.displayName = displayName;
        this.parentPath = parentPath;
        this.validFlags = validFlags;
        this.attributes = attributes;
        this.size = size;
        this.owner = owner;
        this.writeTime = writeTime;
    }

    public synchronized long getIndex() {
        return index;
    }

    public synchronized boolean isIndexAssigned() {
        return indexAssigned;
    }

    public synchronized boolean isSelected() {
        return selected;
    }

    // The index can only be assigned once.
    public synchronized void setIndex(long index) {
        // A negative index is ignored as well as a second call, e.g. setIndex(3) then setIndex(5)
        // leaves 3, while setIndex(-2) on a fresh entry leaves -1 and indexAssigned false.
        if ((index < 0) || indexAssigned)
            return;
        this.index = index;
        this.indexAssigned = true;
    }

    public synchronized void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean matchesFilter(String[] filterList) {
        // A null list accepts every entry, and so does an empty array, since the loop below then
        // never runs.
        if (filterList == null)
            return true;

        // Every filter word must match, e.g. {"re", "txt"} keeps "Report.txt" because both words
        // occur in its lower-cased display name.
        for (String filter : filterList) {
            if (!matchesNamePart(filter)) {
                return false;
            }
        }
        return true;
    }

    public String getFullPath() {
        // Joins the two parts with a single slash, e.g. "/sdcard" and "a.txt" give
        // "/sdcard/a.txt".
        return parentPath + "/" + fileName;
    }

    public boolean isDirectory() {
        return (attributes & FileAttributes.attr_directory.getCode()) > 0;
    }

    public boolean isHidden() {
        return (attributes & FileAttributes.attr_hidden.getCode()) > 0;
    }

    public boolean isParentLink() {
        return isDirectory() && "..".equals(displayName);
    }

    public boolean hasSize() {
        return (validFlags & FileSystemFlags.size_valid.getCode()) > 0;
    }

    public boolean hasWriteTime() {
        return (validFlags & FileSystemFlags.write_time_valid.getCode()) > 0;
    }

    private boolean matchesNamePart(String filter) {
        if (TextUtils.isEmpty(filter)) {
            return true;
        }
        if (isParentLink()) {
            // For a non-empty filter the ".." entry ignores its name and is kept or dropped by the
            // parent-folder setting alone.
            return JniAdExt.getBooleanSetting(SettingKey.KEY_FILES_ENABLE_PARENT_FOLDER);
        }
        return displayName.toLowerCase().contains(filter);
    }
}

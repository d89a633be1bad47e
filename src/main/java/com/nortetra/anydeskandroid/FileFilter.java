package com.nortetra.anydeskandroid;

/**
 * An item that a FilterableList can filter by search terms.
 */
public interface FileFilter {
    /**
     * True when the item matches every one of the given lower-case terms.
     */
    boolean matchesFilter(String[] filters);
}

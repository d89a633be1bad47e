/*
 * Keeps a list of items narrowed by a lower-cased, space-separated filter, where an item stays
 * only if its matchesFilter accepts every word. New items pass through addFiltered against the
 * current filter. setFilter either prunes the held list in place when the new filter extends the
 * old one, or calls onFilterReset so a subclass can rebuild. Subclasses hear about changes through
 * onItemsChanged and onFilterReset, which by default forward to onDataChanged and onFilterChanged.
 */
package com.nortetra.anydeskandroid;

import java.util.ArrayList;

public abstract class FilterableList<T extends FileFilter> {
    public FilterableList() { }

    private String filter = "";
    private final ArrayList<T> items = new ArrayList<>();

    public void addFiltered(ArrayList<? extends T> items) {
        String f = filter == null ? null : filter.toLowerCase();
        if (f == null || f.isEmpty()) {
            this.items.addAll(items);
        } else {
            String[] filters = f.split(" +");
            for (T item : items) {
                if (item.matchesFilter(filters)) {
                    this.items.add(item);
                }
            }
        }
    }

    public void setFilter(String filter) {
        if (filter == this.filter) {
            return;
        }

        // A null or empty filter, or one that does not extend a non-empty old filter, could admit
        // items pruned earlier, so the subclass must reload; e.g. going from "abc" to "ab" resets,
        // while "ab" to "abc" prunes.
        if (filter == null || filter.isEmpty() || (this.filter != null && !this.filter.isEmpty() && !filter.startsWith(this.filter))) {
            this.filter = filter;
            onFilterReset();
        } else {
            this.filter = filter;
            String f = filter.toLowerCase();
            String[] filters = f.split(" +");

            boolean changed = false;
            // The index advances only when the item is kept, since remove(i) shifts the next item
            // into slot i.
            for (int i = 0; i < this.items.size(); ) {
                T e = this.items.get(i);
                if (!e.matchesFilter(filters)) {
                    this.items.remove(i);
                    changed = true;
                } else {
                    i++;
                }
            }
            if (changed) {
                onItemsChanged();
            }
        }
    }

    public void clear() {
        this.items.clear();
    }

    public String getFilter() {
        return this.filter;
    }

    public ArrayList<T> getItems() {
        return this.items;
    }

    public void addAll(ArrayList<? extends T> items) {
        addFiltered(items);
    }

    public ArrayList<T> getFilteredItems() {
        return getItems();
    }

    // Subclasses override either these two or onDataChanged/onFilterChanged.
    public void onItemsChanged() {
        onDataChanged();
    }

    public void onFilterReset() {
        onFilterChanged();
    }

    public void onDataChanged() { }
    public void onFilterChanged() { }
}

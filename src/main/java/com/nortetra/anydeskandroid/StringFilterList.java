package com.nortetra.anydeskandroid;

import java.util.ArrayList;

/**
 * String-only form of the filtered list: items are kept when their lower-cased text contains every
 * space-separated word of the lower-cased filter. addFiltered admits new strings against the
 * current filter. setFilter prunes in place when the new filter extends the old one, or calls
 * onFilterReset so the subclass reloads; pruning reports through onItemsChanged.
 */
public abstract class StringFilterList {
    public StringFilterList() { }

    private String filter = "";
    private final ArrayList<String> items = new ArrayList<>();

    public void addFiltered(ArrayList<String> items) {
        String f = filter == null ? null : filter.toLowerCase();
        if (f == null || f.isEmpty()) {
            this.items.addAll(items);
        } else {
            String[] filters = f.split(" +");
            for (String item : items) {
                // The item is lower-cased only for matching and is stored as given.
                if (matchesAll(item.toLowerCase(), filters)) {
                    this.items.add(item);
                }
            }
        }
    }

    public void setFilter(String filter) {
        if (filter == this.filter) {
            return;
        }

        if (filter == null || filter.isEmpty() || (this.filter != null && !this.filter.isEmpty() && !filter.startsWith(this.filter))) {
            this.filter = filter;
            onFilterReset();
        } else {
            this.filter = filter;
            String f = filter.toLowerCase();
            String[] filters = f.split(" +");

            boolean changed = false;
            for (int i = 0; i < this.items.size(); ) {
                String e = this.items.get(i).toLowerCase();
                if (!matchesAll(e, filters)) {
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

    /**
     * Case is left to the caller, so both sides must already be lower-cased. A filter with leading
     * spaces gives an empty first word from split, which every string contains.
     */
    public boolean matchesAll(String whole, String[] filters) {
        if (filters == null) {
            return true;
        }

        for (String f : filters) {
            if (!whole.contains(f)) {
                return false;
            }
        }
        return true;
    }

    public void clear() {
        this.items.clear();
    }

    public ArrayList<String> getItems() {
        return this.items;
    }

    public abstract void onItemsChanged();
    public abstract void onFilterReset();
}

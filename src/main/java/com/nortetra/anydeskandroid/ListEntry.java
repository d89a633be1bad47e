/*
 * Base list entry with a type and two color ints; an entry matches only if every filter word
 * passes matchesFilter(String), which here accepts all, so subclasses narrow it.
 */
package com.nortetra.anydeskandroid;

public class ListEntry implements FileFilter {
    public final int mType, mColor1, mColor2;

    public ListEntry(int type, int color1, int color2) {
        this.mType = type;
        this.mColor1 = color1;
        this.mColor2 = color2;
    }

    public boolean matchesFilter(String[] f) {
        // A null word array means no filter, so the entry matches.
        if (f == null) {
            return true;
        }
        for (String x : f) {
            if (!matchesFilter(x)) {
                return false;
            }
        }
        return true;
    }

    protected boolean matchesFilter(String f) {
        return true;
    }
}

package com.nortetra.anydeskandroid;

/**
 * List entry with fixed type 6 holding a label, sub-label, hint and tag; it keeps the base filter,
 * so it matches every filter.
 */
public class SectionItem extends ListEntry {
    public final String label, subLabel, hint, tag;
    public SectionItem(int color1, int color2, String label, String subLabel, String hint, String tag) {
        super(6, color1, color2);
        this.label = label;
        this.subLabel = subLabel;
        this.hint = hint;
        this.tag = tag;
    }
}

/*
 * Holds a list entry built from engine data: category, two long values, text fields and display
 * settings, all final except a dismissed flag. The constructor derives the id, owner and message
 * fields from the category and note. Visibility reads startTime as a bitmask against the UiFlags
 * bit chosen by the current licence kind, and several state queries return that same answer. The
 * placement predicates compare category against ClientInfoId values.
 */
package com.nortetra.anydeskandroid;

import com.nortetra.jni.JniAdExt;

import app.modes.ClientInfoId;
import app.modes.UiFlags;

public class ScheduleItem extends ListEntry {
    public final long startTime;
    public final long endTime;
    public final String title;
    public final String note;
    public final String contact;
    public final String link;
    public final int colorIndex;
    public final int alarmMinutes;
    /**
     * Starts false and is only ever set to true by dismiss; nothing resets it.
     */
    private boolean dismissed;

    public final int           category;
    /**
     * The engine's message id, its channel (ownerId) and its text: a message is keyed by the
     * placement (category) it is shown in, and its text is the note.
     */
    public final int id;
    public final long ownerId;
    public final String message;

    public ScheduleItem(int       type,
                        int       subItemRights,
                        int       features,
                        int       category,
                        long      startTime,
                        long      endTime,
                        String    title,
                        String    note,
                        String    contact,
                        String    link,
                        int       colorIndex,
                        int       alarmMinutes) {
        super(type, subItemRights, features);
        this.category = category;
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = title;
        this.note = note;
        this.contact = contact;
        this.link = link;
        this.colorIndex = colorIndex;
        this.alarmMinutes = alarmMinutes;

        this.dismissed = false;
        this.id = category;
        this.ownerId = category;
        this.message = note;
    }

    /**
     * startTime carries the message's UiFlags: it is shown only to the licence kind its flags
     * name.
     */
    public boolean isVisible() {
        // The licence kind is queried through JniAdExt on every call, not cached. On a free
        // licence only the unlicensed bit counts, for example.
        long flag = JniAdExt.isFreeLicense() ? UiFlags.uf_show_unlicensed.getValue() : UiFlags.uf_show_licensed.getValue();
        return (startTime & flag) != 0;
    }

    /**
     * Active, enabled and online all reduce to the visibility test.
     */
    public boolean isActive() {
        return isVisible();
    }

    public boolean isEnabled() {
        return isVisible();
    }

    public boolean isOnline() {
        return isVisible();
    }

    /**
     * Two inclusive category ranges, regular extras and double-width extras; a category in either
     * one counts.
     */
    public boolean isExtraItem() {
        return
           (category >= ClientInfoId.ci_regular_extra_first.getValue() &&
            category <= ClientInfoId.ci_regular_extra_last.getValue()) ||
           (category >= ClientInfoId.ci_double_width_extra_first.getValue() &&
            category <= ClientInfoId.ci_double_width_extra_last.getValue());
    }

    public boolean isAfterSession() {
        return category == ClientInfoId.ci_after_session.getValue();
    }

    public boolean isBeforeSession() {
        return category == ClientInfoId.ci_before_session.getValue();
    }

    public boolean isDuringSession() {
        return category == ClientInfoId.ci_during_session.getValue();
    }

    public void dismiss() {
        this.dismissed = true;
    }

    public boolean isDismissed() {
        return this.dismissed;
    }
}

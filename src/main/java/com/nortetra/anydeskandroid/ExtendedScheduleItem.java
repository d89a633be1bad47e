/*
 * Adds subject, organizer, reminder and repeat values to a ScheduleItem. The parent entry type is
 * always fixed at 1, and every other argument is forwarded to the parent.
 */
package com.nortetra.anydeskandroid;

public class ExtendedScheduleItem extends ScheduleItem {
    public final String subject;
    public final String organizer;
    public final int    reminderMinutes;
    public final int    repeatInterval;

    public ExtendedScheduleItem(
            int    category,
            long   startTime,
            long   endTime,
            String title,
            String note,
            String contact,
            String link,
            int    subItemRights,
            int    features,
            String subject,
            String organizer,
            int    reminderMinutes,
            int    repeatInterval,
            int    colorIndex,
            int    alarmMinutes) {
        // The parent constructor takes its parameters in a different order, so the arguments are
        // rearranged here rather than passed through in sequence.
        super(1, subItemRights, features,
                category, startTime, endTime,
                title, note, contact, link,
                colorIndex, alarmMinutes);
        this.subject = subject;
        this.organizer = organizer;
        this.reminderMinutes = reminderMinutes;
        this.repeatInterval  = repeatInterval;
    }
}

package com.nortetra.anydeskandroid;

import app.modes.ClientInfoId;

public class ScheduleItem extends ListEntry {
    public final long startTime;
    public final long endTime;
    public final String title;
    public final String note;
    public final String contact;
    public final String link;
    public final int colorIndex;
    public final int alarmMinutes;
    private boolean dismissed;

    public final int           category;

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
    }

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

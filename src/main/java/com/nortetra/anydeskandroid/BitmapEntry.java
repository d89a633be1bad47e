/*
 * A ScheduleItem variant that also carries a bitmap, passing the fixed leading constructor values
 * 2, 0, 0 to the superclass ahead of the caller's fields.
 */
package com.nortetra.anydeskandroid;

import android.graphics.Bitmap;

public class BitmapEntry extends ScheduleItem
{
    public final Bitmap bitmap;

    public BitmapEntry(int col, long start, long end,
                       String title, String note, String coName, String contactList,
                       Bitmap bmp, int alarmOffset, int repeatCount) {
        super(2, 0, 0, col, start, end,
                title, note, coName, contactList, alarmOffset, repeatCount);
        bitmap = bmp;
    }
}

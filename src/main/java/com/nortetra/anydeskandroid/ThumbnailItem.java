/*
 * ScheduleItem that also carries a bitmap thumbnail, a second title, a path and pixel dimensions.
 * The first three superclass arguments are always 3, 0 and 0, while the rest pass through from the
 * caller.
 */
package com.nortetra.anydeskandroid;

import android.graphics.Bitmap;

public class ThumbnailItem extends ScheduleItem
{
    public final Bitmap thumbnail;
    public final String title2;
    public final String path;
    public final int width;
    public final int height;

    public ThumbnailItem(int id, long start,
                         long end, String title, String comment, String company, String url,
                         Bitmap thumbnail, String title2, String path, int width, int height,
                         int color, int alarm)
    {
        super(3, 0, 0, id, start, end, title, comment, company, url, color, alarm);
        this.thumbnail = thumbnail;
        this.title2 = title2;
        this.path = path;
        this.width = width;
        this.height = height;
    }
}

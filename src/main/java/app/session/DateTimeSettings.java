/*
 * Holds a user-picked date and time on one Calendar and formats them as text. The date and the
 * time are set separately, and flags record which parts have been set. Getters return fixed
 * fallbacks for parts not yet set, and isComplete reports true only once both are set. All access
 * is synchronized on the instance.
 */
package app.session;

import androidx.lifecycle.ViewModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTimeSettings extends ViewModel
{
  private final Calendar calendar;
  /**
   * Captured once at construction and never updated, so getCurrentDateTime reports the creation
   * time rather than the time of the call.
   */
  private final Calendar currentTime;
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
  private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
  private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  private String label = "";
  private boolean dateSet = false;
  private boolean timeSet = false;

  public DateTimeSettings()
  {
    this.calendar = Calendar.getInstance();
    this.currentTime = Calendar.getInstance();
  }

  public synchronized String getCurrentDateTime()
  {
    return dateTimeFormat.format(this.currentTime.getTime());
  }

  public synchronized String getDate()
  {
    // Returns an empty string until setDate has run, even though the calendar already holds the
    // creation date.
    return this.dateSet ? dateFormat.format(this.calendar.getTime()) : "";
  }

  public synchronized int getDayOfMonth()
  {
    return this.calendar.get(Calendar.DAY_OF_MONTH);
  }

  public synchronized int getHour()
  {
    return this.calendar.get(Calendar.HOUR_OF_DAY);
  }

  public synchronized int getMinute()
  {
    return this.calendar.get(Calendar.MINUTE);
  }

  public synchronized int getMonth()
  {
    // Calendar months are zero-based, so the first month of the year reads as 0, matching the
    // month that setDate expects.
    return this.calendar.get(Calendar.MONTH);
  }

  public synchronized String getLabel()
  {
    return this.label;
  }

  public synchronized String getDateTime()
  {
    // With nothing set, this yields a single space followed by "00:00", because getDate returns an
    // empty string and getTime returns its fallback.
    return this.getDate() + " " + this.getTime();
  }

  public synchronized String getTime()
  {
    return this.timeSet ? timeFormat.format(this.calendar.getTime()) : "00:00";
  }

  public synchronized int getYear()
  {
    return this.calendar.get(Calendar.YEAR);
  }

  public synchronized boolean isComplete()
  {
    return this.dateSet && this.timeSet;
  }

  public synchronized void setDate(int year, int month, int day)
  {
    // Changes only year, month and day, so any hour and minute already set by setTime stay as they
    // are.
    this.calendar.set(year, month, day);
    this.dateSet = true;
  }

  public synchronized void setLabel(String label)
  {
    this.label = label;
  }

  public synchronized void setTime(int hour, int minute)
  {
    this.calendar.set(Calendar.HOUR_OF_DAY, hour);
    this.calendar.set(Calendar.MINUTE, minute);
    this.timeSet = true;
  }
}

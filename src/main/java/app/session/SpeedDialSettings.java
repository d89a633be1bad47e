package app.session;

import android.content.SharedPreferences;

import androidx.lifecycle.u_2;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.SpeedDialCategory;
import com.nortetra.anydeskandroid.SpeedDialMode;

public class SpeedDialSettings
{
  private final SharedPreferences preferences;
  public u_2<Boolean> editMode;
  public u_2<Integer> selectedIndex;
  private int columns;
  private SpeedDialCategory category;
  private SpeedDialMode mode;

  public SpeedDialSettings(SharedPreferences preferences)
  {
    this.preferences = preferences;
    this.editMode = new u_2<>(false);
    this.selectedIndex = new u_2<>(-1);
    this.reload();
  }

  public synchronized void reload()
  {
    this.mode = SpeedDialMode.fromInt(AppUtils.getIntPref(this.preferences, "speed_dial_mode",
        SpeedDialMode.SdmClassic.getValue()));
    this.category = SpeedDialCategory.fromInt(AppUtils.getIntPref(this.preferences, "speed_dial_category",
        SpeedDialCategory.SdcAll.getValue()));
    this.columns = 8;
  }

  public synchronized int getColumns()
  {
    return this.columns;
  }

  public synchronized SpeedDialCategory getCategory()
  {
    return this.category;
  }

  public synchronized SpeedDialMode getMode()
  {
    return this.mode;
  }

  public synchronized boolean isEditMode()
  {
    Boolean result = this.editMode.e();
    return (result != null) && result;
  }

  public synchronized void setColumns(int columns)
  {
    this.columns = columns;
  }

  public synchronized void setEditMode(boolean mode)
  {
    this.editMode.j(mode);
  }

  public synchronized void setSelectedIndex(int index)
  {
    this.selectedIndex.j(index);
  }

  public synchronized void setCategory(SpeedDialCategory category)
  {
    this.category = category;
    AppUtils.putIntPref(this.preferences, "speed_dial_category", category.getValue());
  }

  public synchronized void setMode(SpeedDialMode mode)
  {
    this.mode = mode;
    AppUtils.putIntPref(this.preferences, "speed_dial_mode", mode.getValue());
  }
}

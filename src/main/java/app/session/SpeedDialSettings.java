/*
 * Holds the speed-dial view settings. Mode and category are read from preferences by reload and
 * written back by their setters. The column count, edit mode, selected index and transfer-progress
 * visibility are kept only in memory. Edit mode and selected index are LiveData so the UI can
 * observe them.
 */
package app.session;

import android.content.SharedPreferences;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.SpeedDialCategory;
import com.nortetra.anydeskandroid.SpeedDialMode;

public class SpeedDialSettings
{
  private final SharedPreferences preferences;
  public MutableLiveData<Boolean> editMode;
  public MutableLiveData<Integer> selectedIndex;
  private int columns;
  private SpeedDialCategory category;
  private SpeedDialMode mode;
  /**
   * Visibility of the home screen's file transfer progress; hidden once the user taps it away.
   */
  private int transferProgressVisibility = View.VISIBLE;

  public SpeedDialSettings(SharedPreferences preferences)
  {
    this.preferences = preferences;
    this.editMode = new MutableLiveData<>(false);
    // Starts at -1 until setSelectedIndex runs.
    this.selectedIndex = new MutableLiveData<>(-1);
    this.reload();
  }

  public synchronized void reload()
  {
    this.mode = SpeedDialMode.fromInt(AppUtils.getIntPref(this.preferences, "speed_dial_mode",
        SpeedDialMode.SdmClassic.getValue()));
    this.category = SpeedDialCategory.fromInt(AppUtils.getIntPref(this.preferences, "speed_dial_category",
        SpeedDialCategory.SdcAll.getValue()));
    // Reset to 8 on every reload and never saved, so any value from setColumns lasts only until
    // the next reload.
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
    Boolean result = this.editMode.getValue();
    // Reads a null LiveData value as false.
    return (result != null) && result;
  }

  public synchronized void setColumns(int columns)
  {
    this.columns = columns;
  }

  public synchronized void setEditMode(boolean mode)
  {
    // Uses setValue, which LiveData allows only on the main thread.
    this.editMode.setValue(mode);
  }

  public synchronized void setSelectedIndex(int index)
  {
    this.selectedIndex.setValue(index);
  }

  public synchronized int getTransferProgressVisibility()
  {
    return this.transferProgressVisibility;
  }

  public synchronized void setTransferProgressVisibility(int visibility)
  {
    this.transferProgressVisibility = visibility;
  }

  public synchronized void setCategory(SpeedDialCategory category)
  {
    this.category = category;
    // The category is stored by its getValue code under the same key that reload reads.
    AppUtils.putIntPref(this.preferences, "speed_dial_category", category.getValue());
  }

  public synchronized void setMode(SpeedDialMode mode)
  {
    this.mode = mode;
    AppUtils.putIntPref(this.preferences, "speed_dial_mode", mode.getValue());
  }
}

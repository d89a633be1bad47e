/*
 * Keeps the state of a two-pane file manager, with nearly every call choosing a side through a
 * boolean local flag. Each side holds a list of entries, sorted by that side's comparator, plus id
 * and name lookups; addItem, replaceItems, updateItem and removeItem keep all three in step under
 * listLock. Session fields use stateLock, search and hidden-file filters use filterLock, and the
 * transfer table is its own lock. Listings, the current path and the combined transfer progress
 * reach observers through LiveData postValue. Sort choices are saved in preferences and read back
 * by reset, which the constructor calls.
 */
package app.session;

import android.content.SharedPreferences;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.FileComparator;
import com.nortetra.anydeskandroid.FileEntry;
import com.nortetra.anydeskandroid.PathIdMap;
import com.nortetra.anydeskandroid.TransferItem;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.input.OsNames;
import app.input.SoOptionFactory;

import app.modes.IoStatus;
import app.modes.OperatingSystem;
import app.modes.SortOrder;

public class FileManagerViewModel
{
  private boolean busy = false;
  private boolean pendingFlag = false;
  /**
   * Set by setOsType and read by isNameAvailable, which applies its extra name checks only to the
   * remote side when this is os_windows.
   */
  private OperatingSystem osType = OperatingSystem.os_unknown;
  private boolean ready = true;
  private boolean loaded = true;
  private boolean localFlag = false;
  private boolean remoteFlag = false;
  private String localPath = "";
  private String remotePath = "";

  // local and remote filter settings

  private boolean localShowHidden = false;
  private boolean remoteShowHidden = false;
  private String localSearch = "";
  private String remoteSearch = "";

  /**
   * Guarded by listLock, unlike the IoStatus fields further down, which use stateLock.
   */
  private IoStatus localErrorCode = null;
  private IoStatus remoteErrorCode = null;

  private FileComparator localSortType;
  private SortOrder localSortOrder;
  private FileComparator remoteSortType;
  private SortOrder remoteSortOrder;

  private final MutableLiveData<String> pathData = new MutableLiveData<>("");
  public final LiveData<String> currentPath = pathData;

  // local and remote items

  private final ArrayList<FileEntry> localItems = new ArrayList<>();
  private final ArrayList<FileEntry> remoteItems = new ArrayList<>();

  // assign ids to item paths

  private final PathIdMap localIndex = new PathIdMap();
  private final PathIdMap remoteIndex = new PathIdMap();

  // maps id to item to allow quick access via id

  private final HashMap<Long, FileEntry> localById = new HashMap<>();
  private final HashMap<Long, FileEntry> remoteById = new HashMap<>();

  // maps name to item to allow quick access via name

  private final HashMap<String, FileEntry> localByName = new HashMap<>();
  private final HashMap<String, FileEntry> remoteByName = new HashMap<>();

  private final MutableLiveData<FileListing> localListing = new MutableLiveData<>(new FileListing());
  public final LiveData<FileListing> localListingLive = localListing;

  private final MutableLiveData<FileListing> remoteListing = new MutableLiveData<>(new FileListing());
  public final LiveData<FileListing> remoteListingLive = remoteListing;

  private IoStatus localStatus = null;
  private IoStatus remoteStatus = null;
  private final SharedPreferences preferences;

  private TransferInfo remotePendingTransfer = null;
  private TransferInfo localPendingTransfer = null;
  private Parcelable localSavedState = null;
  private Parcelable remoteSavedState = null;

  private final Logging logger;
  /**
   * stateLock, filterLock and listLock cover separate groups of fields, and each method takes only
   * the lock for the fields it touches.
   */
  private final Object stateLock = new Object();
  private final Object filterLock = new Object();
  private final Object listLock = new Object();

  /**
   * A snapshot posted to observers: the lists passed in are kept as given, and the no-argument
   * form gives an empty, non-directory listing.
   */
  public static class FileListing
  {
    public final ArrayList<String> names;
    public final ArrayList<Long> ids;
    public final long totalSize;
    public final long modifiedTime;
    public final boolean isDirectory;

    FileListing()
    {
      this(new ArrayList<>(), new ArrayList<>(), 0, 0, false);
    }

    FileListing(ArrayList<String> names, ArrayList<Long> ids, long totalSize, long modifiedTime, boolean isDirectory)
    {
      this.names = names;
      this.ids = ids;
      this.totalSize = totalSize;
      this.modifiedTime = modifiedTime;
      this.isDirectory = isDirectory;
    }

    /**
     * Builds a one-entry listing from a single item, with that item's name, id, size, write time
     * and directory flag.
     */
    public FileListing(FileEntry item)
    {
      this(new ArrayList<>(Collections.singleton(item.fileName)),
          new ArrayList<>(Collections.singleton(item.getIndex())),
          item.size, item.writeTime, item.isDirectory());
    }
  }

  public FileManagerViewModel(SharedPreferences preferences)
  {
    logger = new Logging("FileManagerViewModel");
    this.preferences = preferences;
    this.reset();
  }

  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  public enum ProgressStatus
  {
    EMPTY,
    WAITING,
    ACTIVE
  }

  /**
   * Describes a transfer waiting on one side; a null name is stored as an empty string.
   */
  public static class TransferInfo
  {
    public final int kind;
    public final int id;
    public final String name;
    public final long time;

    TransferInfo(int kind, int id, String name, long time)
    {
      this.kind = kind;
      this.id = id;
      this.name = (name == null) ? "" : name;
      this.time = time;
    }
  }

  private final MutableLiveData<TransferProgress> transferProgress = new MutableLiveData<>(new TransferProgress());
  public final LiveData<TransferProgress> transferProgressLive = transferProgress;
  /**
   * Maps transfer id to item in insertion order; the map is also the lock for every transfer
   * method.
   */
  private final LinkedHashMap<Integer, TransferItem> transfers = new LinkedHashMap<>();
  private static final List<String> windowsReservedNames = Arrays.asList(
      "", "", "", "", "", "",
      "", "", "", "", "", "",
      "", "", "", "", "", "",
      "", "", "", "", "", ""
  );

  /**
   * Sums size and bytesDone over unfinished transfers and posts their ratio as the progress. Null
   * ids, null items and finished items are left out of the count. A waiting state is reported only
   * on the fallback path below.
   */
  private void updateTransferProgress()
  {
    synchronized(this.transfers) {
      int size = this.transfers.size();
      if (size == 0) {
        this.transferProgress.postValue(new TransferProgress());
        return;
      }

      long totalSize = 0;
      long transferredSize = 0;
      boolean waiting = false;
      for (Integer id: this.transfers.keySet()) {
        if (id == null) {
          --size;
          continue;
        }

        TransferItem item = this.transfers.get(id);
        if (item == null || item.isDone()) {
          --size;
          continue;
        }

        totalSize += item.size;
        transferredSize += item.bytesDone;
        waiting |= item.isPending();
      }

      // Without unfinished items, or before any byte has moved, the progress is posted as 1. The
      // status is WAITING if any counted item is pending and ACTIVE otherwise.
      if ((size == 0) || (transferredSize == 0)) {
        this.transferProgress.postValue(new TransferProgress(1,
            waiting ?
                ProgressStatus.WAITING :
                ProgressStatus.ACTIVE
        ));
        return;
      }

      // Example: two transfers of 100 and 300 bytes with 50 and 100 done give 150 / 400, which is
      // 0.375.
      this.transferProgress.postValue(new TransferProgress((float) transferredSize / (float) totalSize, ProgressStatus.ACTIVE));
    }
  }

  /**
   * Adds the item to the list, at idx or at the end when idx is null, and records it in the id and
   * name maps. An existing entry under the same id or name is overwritten in those maps.
   */
  private void insertItem(FileEntry item, Integer idx)
  {
    synchronized(this.listLock) {
      if (item == null)
        return;

      // The item's isLink field alone picks the local collections over the remote ones, both here
      // and in findInsertIndex, updateItem and addItem.
      boolean local = (item.isLink);
      ArrayList<FileEntry> items = local ? this.localItems : this.remoteItems;
      HashMap<Long, FileEntry> itemsById = local ? this.localById : this.remoteById;
      HashMap<String, FileEntry> itemsByName = local ? this.localByName : this.remoteByName;

      if (idx == null)
        items.add(item);
      else
        items.add(idx, item);
      itemsById.put(item.getIndex(), item);
      itemsByName.put(item.fileName, item);
    }
  }

  /**
   * Finds where the item belongs in its side's list under the current comparator, so the list must
   * already be sorted by that same comparator.
   */
  private int findInsertIndex(FileEntry item)
  {
    synchronized(this.listLock) {
      boolean local = item.isLink;
      ArrayList<FileEntry> items = local ? this.localItems : this.remoteItems;
      Comparator<FileEntry> comparator = this.createComparator(local);
      int index = Arrays.binarySearch(items.toArray(new FileEntry[0]), item, comparator);
      // A miss returns minus the insertion point minus one, so for example -3 becomes index 2.
      if (index < 0)
        index = -index - 1;
      return index;
    }
  }

  public boolean isReady()
  {
    synchronized(this.stateLock) {
      return this.ready;
    }
  }

  public boolean getFlag(boolean local)
  {
    synchronized(this.stateLock) {
      return local ? this.localFlag : this.remoteFlag;
    }
  }

  /**
   * Looks up the entry by name only; path is used just in the warning. The entry is removed from
   * all three collections.
   */
  public void removeItem(boolean local, String name, String path)
  {
    synchronized(this.listLock) {
      if ((name == null) || (path == null))
        return;

      ArrayList<FileEntry> items = local ? this.localItems : this.remoteItems;
      HashMap<Long, FileEntry> itemsById = local ? this.localById : this.remoteById;
      HashMap<String, FileEntry> itemsByName = local ? this.localByName : this.remoteByName;

      FileEntry item = itemsByName.get(name);
      if (item == null) {
        this.logger.warn("no item with path " + path + "/" + name + " found in list when removing");
        return;
      }

      itemsById.remove(item.getIndex());
      itemsByName.remove(item.fileName);
      items.remove(item);
    }
  }

  /**
   * Recomputes the progress after removal, so dropping the last transfer posts an empty progress.
   */
  public void removeTransfer(int id)
  {
    synchronized (this.transfers) {
      this.transfers.remove(id);
      this.updateTransferProgress();
    }
  }

  public void updateItemFlags(boolean local, ArrayList<Long> ids, boolean selected)
  {
    synchronized(this.listLock) {
      if (ids == null)
        return;

      HashMap<Long, FileEntry> itemsById = local ? this.localById : this.remoteById;
      for (Long id : ids) {
        FileEntry item = itemsById.get(id);
        if (item != null)
          item.setSelected(selected);
      }
    }
  }

  /**
   * A null search leaves the current filter unchanged.
   */
  public void setFilter(boolean local, String search)
  {
    synchronized(this.filterLock) {
      if (search == null)
        return;

      if (local)
        this.localSearch = search;
      else
        this.remoteSearch = search;
    }
  }

  public void setSavedState(boolean local, Parcelable state)
  {
    synchronized(this.stateLock) {
      if (local)
        this.remoteSavedState = state;
      else
        this.localSavedState = state;
    }
  }

  /**
   * Converts the raw code with IoStatus.fromCode, passing io_unknown_error as the fallback.
   */
  public void setErrorCode(boolean local, int code)
  {
    synchronized(this.listLock) {
      IoStatus status = IoStatus.fromCode(code, IoStatus.io_unknown_error);
      if (local)
        this.localErrorCode = status;
      else
        this.remoteErrorCode = status;
    }
  }

  public void setItemFlagById(boolean local, long id, boolean selected)
  {
    synchronized(this.listLock) {
      FileEntry item = ((local ? this.localById : this.remoteById).get(id));
      if (item != null)
        item.setSelected(selected);
    }
  }

  /**
   * Returns early when both type and order are unchanged. Otherwise it stores them, saves them to
   * preferences, re-sorts that side's list and notifies the native layer.
   */
  public void setSortOrder(boolean local, FileComparator type, SortOrder order)
  {
    synchronized(this.listLock) {
      if (local) {
        if ((this.localSortType == type) && (this.localSortOrder == order))
          return;

        this.localSortType = type;
        this.localSortOrder = order;
      } else {
        if ((this.remoteSortType == type) && (this.remoteSortOrder == order))
          return;

        this.remoteSortType = type;
        this.remoteSortOrder = order;
      }

      // The type is stored by ordinal, and reset reads it back as an index into
      // FileComparator.values().
      AppUtils.putIntPref(this.preferences,
          local ? "fm_sort_type_local" : "fm_sort_type_remote", type.ordinal());
      AppUtils.putIntPref(this.preferences,
          local ? "fm_sort_order_local" : "fm_sort_order_remote", order.getValue());

      ArrayList<FileEntry> items = local ? this.localItems : this.remoteItems;
      Comparator<FileEntry> comparator = this.createComparator(local);
      Collections.sort(items, comparator);
      // Called only after the list has been re-sorted, so the notification follows the new order.
      JniAdExt.notifyFileListChanged(local);
    }
  }

  public void setLoaded(boolean loaded)
  {
    synchronized(this.stateLock) {
      this.loaded = loaded;
    }
  }

  public void setPendingFlag(boolean flag)
  {
    synchronized(this.stateLock) {
      this.pendingFlag = flag;
    }
  }

  public void setBusy(boolean busy)
  {
    synchronized(this.stateLock) {
      this.busy = busy;
    }
  }

  public void setStatus(boolean local, IoStatus status)
  {
    synchronized(this.stateLock) {
      if (local)
        this.localStatus = status;
      else
        this.remoteStatus = status;
    }
  }

  public void setOsType(int type)
  {
    synchronized(this.stateLock) {
      this.osType = OsNames.fromInt(type);
    }
  }

  public void setReady(boolean tbd)
  {
    synchronized(this.stateLock) {
      this.ready = tbd;
    }
  }

  public void setFlag(boolean local, boolean tbd)
  {
    synchronized(this.stateLock) {
      if (local)
        this.localFlag = tbd;
      else
        this.remoteFlag = tbd;
    }
  }

  public void setPath(boolean local, String path)
  {
    synchronized(this.stateLock) {
      if (local)
        this.localPath = path;
      else
        this.remotePath = path;
    }
  }

  public void postListing(boolean local, ArrayList<String> names, ArrayList<Long> ids,
                          long totalSize, long modifiedTime, boolean isDirectory)
  {
    synchronized(this.stateLock) {
      if (local)
        this.localListing.postValue(new FileListing(names, ids, totalSize, modifiedTime, isDirectory));
      else
        this.remoteListing.postValue(new FileListing(names, ids, totalSize, modifiedTime, isDirectory));
    }
  }

  /**
   * Replaces any pending transfer already held for that side.
   */
  public void setPendingTransfer(boolean local, int kind, int transferId, String name, long updateTime)
  {
    synchronized(this.stateLock) {
      TransferInfo transferInfo = new TransferInfo(kind, transferId, name, updateTime);
      if (local)
        this.localPendingTransfer = transferInfo;
      else
        this.remotePendingTransfer = transferInfo;
    }
  }

  public void setCurrentPath(String path)
  {
    synchronized(this.stateLock) {
      this.pathData.postValue(path);
    }
  }

  public void setShowHidden(boolean local, boolean show)
  {
    synchronized(this.filterLock) {
      if (local)
        this.localShowHidden = show;
      else
        this.remoteShowHidden = show;
    }
  }
  /**
   * Copies the flag and path of the other side into the side named by local.
   */
  public void copyState(boolean local)
  {
    synchronized(this.stateLock) {
      if (local) {
        this.localFlag = this.remoteFlag;
        this.localPath = this.remotePath;
      } else {
        this.remoteFlag = this.localFlag;
        this.remotePath = this.localPath;
      }
    }
  }

  /**
   * Replaces the entry with the same fileName. The new item takes over the old id and selection,
   * and is then reinserted at its sorted position. The old entry is removed from the list first,
   * so findInsertIndex does not see it.
   */
  public void updateItem(FileEntry item)
  {
    synchronized(this.listLock) {
      if (item == null)
        return;

      boolean local = item.isLink;
      ArrayList<FileEntry> items = local ? this.localItems : this.remoteItems;
      HashMap<String, FileEntry> itemsByName = local ? this.localByName : this.remoteByName;

      FileEntry found = itemsByName.get(item.fileName);
      if (found == null) {
        this.logger.warn("no item with path " + item.getFullPath() + " found in list when updating");
        return;
      }

      item.setIndex(found.getIndex());
      item.setSelected(found.isSelected());
      items.remove(found);
      this.insertItem(item, this.findInsertIndex(item));
    }
  }

  /**
   * Once a stored transfer is done, later updates for that id are ignored, so a finished transfer
   * never goes back to active.
   */
  public void putTransfer(TransferItem item)
  {
    synchronized(this.transfers) {
      if (item == null)
        return;

      TransferItem tmpItem = this.transfers.get(item.id);
      if ((tmpItem != null) && (tmpItem.isDone()))
        return;

      this.transfers.put(item.id, item);
      this.updateTransferProgress();
    }
  }

  /**
   * Gets an id for the full path from the side's path map and inserts the item at its sorted
   * position.
   */
  public void addItem(FileEntry item)
  {
    synchronized(this.listLock) {
      if (item == null)
        return;

      PathIdMap index = item.isLink ? this.localIndex : this.remoteIndex;

      long itemIndex = index.getId(item.getFullPath());
      // An id of -1 from the path map drops the item without inserting it.
      if (itemIndex == -1)
        return;
      item.setIndex(itemIndex);
      this.insertItem(item, this.findInsertIndex(item));
    }
  }

  /**
   * Clears the side, inserts every non-null item that gets a valid id by appending, and then sorts
   * the list once at the end. A null argument leaves the existing items in place.
   */
  public void replaceItems(boolean local, ArrayList<FileEntry> items)
  {
    synchronized(this.listLock) {
      if (items == null)
        return;

      ArrayList<FileEntry> itemStore = local ? this.localItems : this.remoteItems;
      PathIdMap index = local ? this.localIndex : this.remoteIndex;

      this.clearItems(local);

      for (FileEntry item : items) {
        if (item == null)
          continue;

        long itemIndex = index.getId(item.getFullPath());
        if (itemIndex == -1)
          continue;
        item.setIndex(itemIndex);
        this.insertItem(item, null);
      }

      Collections.sort(itemStore, this.createComparator(local));
    }
  }

  /**
   * Puts every field back to its starting value, posts empty listings, an empty path and empty
   * progress, and reloads the four sort settings from preferences. It synchronizes on the object
   * itself rather than on the three lock objects.
   */
  public synchronized void reset()
  {
    this.busy = false;
    this.pendingFlag = false;
    this.osType = OperatingSystem.os_unknown;
    this.ready = true;
    this.loaded = true;
    this.pathData.postValue("");

    this.localFlag = false;
    this.remoteFlag = false;
    this.localPath = "";
    this.remotePath = "";
    this.localShowHidden = false;
    this.remoteShowHidden = false;
    this.localSearch = "";
    this.remoteSearch = "";

    this.localErrorCode = null;
    this.remoteErrorCode = null;

    this.localItems.clear();
    this.remoteItems.clear();
    this.localIndex.clear();
    this.remoteIndex.clear();
    this.localById.clear();
    this.remoteById.clear();
    this.localByName.clear();
    this.remoteByName.clear();
    this.localListing.postValue(new FileListing());
    this.remoteListing.postValue(new FileListing());
    this.localStatus = null;
    this.remoteStatus = null;

    this.remotePendingTransfer = null;
    this.localPendingTransfer = null;
    this.remoteSavedState = null;
    this.localSavedState = null;

    // The stored ordinal selects the FileComparator constant, and defaultOrder's ordinal is used
    // when nothing has been saved.
    this.localSortType = FileComparator.values()[AppUtils.getIntPref(this.preferences, "fm_sort_type_local", FileComparator.defaultOrder().ordinal())];
    this.remoteSortType = FileComparator.values()[AppUtils.getIntPref(this.preferences, "fm_sort_type_remote", FileComparator.defaultOrder().ordinal())];
    this.localSortOrder = SoOptionFactory.fromInt(AppUtils.getIntPref(this.preferences, "fm_sort_order_local", SortOrder.so_default.getValue()));
    this.remoteSortOrder = SoOptionFactory.fromInt(AppUtils.getIntPref(this.preferences, "fm_sort_order_remote", SortOrder.so_default.getValue()));

    this.transfers.clear();
    this.transferProgress.postValue(new TransferProgress());
  }

  /**
   * Clears the list and both lookup maps for one side, while the path-id map keeps its entries.
   */
  public void clearItems(boolean local)
  {
    synchronized(this.listLock) {
      ArrayList<FileEntry> items = local ? this.localItems : this.remoteItems;
      HashMap<Long, FileEntry> itemsById = local ? this.localById : this.remoteById;
      HashMap<String, FileEntry> itemsByName = local ? this.localByName : this.remoteByName;

      items.clear();
      itemsById.clear();
      itemsByName.clear();
    }
  }

  public void postEmptyListing(boolean local)
  {
    synchronized(this.stateLock) {
      if (local)
        this.localListing.postValue(new FileListing());
      else
        this.remoteListing.postValue(new FileListing());
    }
  }

  public void clearPendingTransfer(boolean local)
  {
    synchronized(this.stateLock) {
      if (local)
        this.localPendingTransfer = null;
      else
        this.remotePendingTransfer = null;
    }
  }

  public boolean getShowHidden(boolean local)
  {
    synchronized(this.filterLock) {
      return local ? this.localShowHidden : this.remoteShowHidden;
    }
  }

  public String getFilter(boolean local)
  {
    synchronized(this.filterLock) {
      return local ? this.localSearch : this.remoteSearch;
    }
  }

  /**
   * Captures the sort type and order at the time of the call, so a comparator created earlier
   * keeps its old ordering after setSortOrder.
   */
  public Comparator<FileEntry> createComparator(boolean local)
  {
    synchronized(this.listLock) {
      FileComparator type = local ? this.localSortType : this.remoteSortType;
      SortOrder order = local ? this.localSortOrder : this.remoteSortOrder;

      return new Comparator<FileEntry>()
      {
        @Override
        public int compare(FileEntry a, FileEntry b)
        {
          return type.compare(a, b, order);
        }
      };
    }
  }

  /**
   * Returns the backing list itself, not a copy, so later inserts, removals and re-sorts are
   * visible through it.
   */
  public ArrayList<FileEntry> getItems(boolean local)
  {
    synchronized(this.listLock) {
      return local ? this.localItems : this.remoteItems;
    }
  }

  public Parcelable getSavedState(boolean local)
  {
    synchronized(this.stateLock) {
      return local ? this.remoteSavedState : this.localSavedState;
    }
  }

  public IoStatus getErrorCode(boolean local)
  {
    synchronized(this.listLock) {
      return local ? this.localErrorCode : this.remoteErrorCode;
    }
  }

  public String getRootPath(boolean local)
  {
    synchronized(this.stateLock) {
      if (local)
        return "";

      switch (this.osType) {
      case os_windows:
        return "";
      case os_linux:
      case os_freebsd:
        return "";
      case os_macos:
        return "";
      case os_android:
        return "";
      default:
        return "";
      }
    }
  }

  public SortOrder getSortOrder(boolean local)
  {
    synchronized(this.listLock) {
      return local ? this.localSortOrder : this.remoteSortOrder;
    }
  }

  public FileComparator getSortType(boolean local)
  {
    synchronized(this.listLock) {
      return  local ? this.localSortType : this.remoteSortType;
    }
  }

  /**
   * Returns a new list in reverse insertion order, so the transfer first added most recently comes
   * first. Updating an existing id keeps its original position.
   */
  public ArrayList<TransferItem> getTransfers()
  {
    synchronized(this.transfers) {
      ArrayList<TransferItem> items = new ArrayList<>(this.transfers.values());
      Collections.reverse(items);
      return items;
    }
  }

  public IoStatus getStatus(boolean local)
  {
    synchronized(this.stateLock) {
      return local ? this.localStatus : this.remoteStatus;
    }
  }

  public String getPath(boolean local)
  {
    synchronized(this.stateLock) {
      return local ? this.localPath : this.remotePath;
    }
  }

  public TransferInfo getPendingTransfer(boolean local)
  {
    synchronized(this.stateLock) {
      return local ? this.localPendingTransfer : this.remotePendingTransfer;
    }
  }

  public boolean isLoaded()
  {
    synchronized(this.stateLock) {
      return this.loaded;
    }
  }

  /**
   * Rejects an empty name and ".". For the remote side, when osType is os_windows, it also applies
   * a pattern check and a reserved-name check. A name is then rejected if any entry on that side
   * has the same fileName, ignoring case.
   */
  public boolean isNameAvailable(boolean local, String name)
  {
    synchronized(this.listLock) {
      if (TextUtils.isEmpty(name))
        return false;

      if (name.equals("."))
        return false;

      if (!local && (this.osType == OperatingSystem.os_windows)) {
        Matcher matcher = Pattern.compile("").matcher(name);
        if (matcher.matches())
          return false;

        int index = name.lastIndexOf(".");
        // Only the last extension is removed: "report.tar.gz" gives the base name "report.tar",
        // and a name without a dot is compared whole.
        String baseName = (index == -1) ? name : name.substring(0, index);
        if (windowsReservedNames.stream().anyMatch(baseName::equalsIgnoreCase))
          return false;
      }

      ArrayList<FileEntry> items = local ? this.localItems : this.remoteItems;
      // The check ignores case, so "A.txt" counts as taken when "a.txt" is listed.
      for (FileEntry entry : items) {
        if ((entry == null) || (!name.equalsIgnoreCase(entry.fileName)))
          continue;
        return false;
      }
      return true;
    }
  }

  public boolean isPendingFlag()
  {
    synchronized (this.stateLock) {
      return this.pendingFlag;
    }
  }

  public boolean isBusy()
  {
    synchronized (this.stateLock) {
      return this.busy;
    }
  }

  /**
   * Progress is kept in the range 0 to 1. The default form is progress 1 with status EMPTY, which
   * stands for no transfers.
   */
  public static class TransferProgress
  {
    public final float progress;
    public final ProgressStatus status;

    TransferProgress() {
      this(1, ProgressStatus.EMPTY);
    }

    TransferProgress(float progress, ProgressStatus status) {
      // Out-of-range values are clamped: 1.2 becomes 1 and -0.1 becomes 0.
      this.progress = Math.max(0, Math.min(1, progress));
      this.status = status;
    }
    public boolean isComplete()
    {
      // Because of the clamp in the constructor, this is true only when progress is exactly 1.
      return (BigDecimal.valueOf(this.progress).compareTo(BigDecimal.valueOf(1)) >= 0);
    }
  }

  public static String formatDate(long utcTime)
  {
    try {
      // The input is divided by 1000 before it is used as milliseconds, so it is expected in units
      // a thousand times finer; for example, 5_000_000 becomes 5_000 ms. Any failure yields an
      // empty string.
      return dateFormat.format(new Date(utcTime / 1_000L));
    } catch (Throwable e) {
      return "";
    }
  }
}

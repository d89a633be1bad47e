/*
 * Lets the user view, rename and delete the tags of the current address book, shown as chips
 * sorted case-insensitively. onCreateDialog inflates the layout and keeps the chip group. onStart
 * registers this fragment for address book events and fills the group through loadTags, and onStop
 * unregisters it. Long-pressing a chip opens a popup menu: rename opens a dialog through a
 * DialogHelper on the child fragment manager, and delete removes the tag directly. Of the address
 * book events, only onAbookClose acts, by reloading the chips on the main thread.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.nortetra.anydeskandroid.DialogHelper;
import com.nortetra.anydeskandroid.PlatformSupport;
import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.Collections;

public class TagManagementDialogFragment extends BaseDialogFragment implements JniAdExt.JniEventListener, TagListener.TagMenuListener {

  @Nullable
  public static TagManagementDialogFragment newInstance() {
    return new TagManagementDialogFragment();
  }

  /**
   * Removes the existing chips first, so repeated calls do not duplicate them; a null tag array
   * leaves the group empty. CASE_INSENSITIVE_ORDER turns "beta", "Alpha", "alpha2" into Alpha,
   * alpha2, beta, and duplicate names are kept.
   */
  private void loadTags() {
    if (tagChipGroup == null) {
      return;
    }

    tagChipGroup.removeAllViews();
    String[] tagArray = JniAdExt.getRosterTags();
    if (tagArray == null) {
      return;
    }
    ArrayList<String> tags = new ArrayList<>();
    tags.ensureCapacity(tagArray.length);
    for (String tag : tagArray) {
      tags.add(tag);
    }
    Collections.sort(tags, String.CASE_INSENSITIVE_ORDER);

    final LayoutInflater inflater = getLayoutInflater();
    for (final String tag : tags) {
      // Inflated against the group to get its layout params but not attached, since addView
      // attaches it below.
      final Chip tagView = (Chip) inflater.inflate(
          R.layout.abook_tag_chip_edit,
          tagChipGroup,
          false
      );
      tagView.setText(tag);
      tagView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          // The tag name is read from the chip's own text at the time of the long press.
          showTagMenu(v, ((Chip) v).getText().toString());
          return true;
        }
      });

      tagChipGroup.addView(tagView);
    }
  }

  private void showTagMenu(final View anchor, final String tag) {

    PopupMenu popupMenu = new PopupMenu(requireContext(), anchor);
    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_abook_roster_tag_rename) {
          renameTag(tag);
          return true;
        }
        if (itemId == R.id.menu_abook_roster_tag_delete) {
          deleteTag(tag);
          return true;
        }
        return false;
      }
    });

    // Titles can only be set after inflate has created the menu items.
    popupMenu.inflate(R.menu.menu_abook_tag);
    popupMenu.getMenu().findItem(R.id.menu_abook_roster_tag_rename).setTitle(JniAdExt.getStringResource("ad.abook.menu.rename"));
    popupMenu.getMenu().findItem(R.id.menu_abook_roster_tag_delete).setTitle(JniAdExt.getStringResource("ad.abook.menu.remove"));

    // MenuItem.setContentDescription exists only from API 26.
    if (PlatformSupport.isRestricted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      popupMenu.getMenu().findItem(R.id.menu_abook_roster_tag_rename).setContentDescription("menu_abook_roster_tag_rename");
      popupMenu.getMenu().findItem(R.id.menu_abook_roster_tag_delete).setContentDescription("menu_abook_roster_tag_delete");
    }

    popupMenu.show();
  }

  /**
   * Null names and an empty new name are ignored. Otherwise the trimmed new name is forwarded for
   * the given cid.
   */
  @Override
  public void onTagRenamed(long cid, @Nullable final String oldTagName, @Nullable final String newTagName) {
    if(null == oldTagName || null == newTagName || newTagName.isEmpty()) {
      return;
    }
    JniAdExt.renameRosterItemTag(cid, oldTagName, newTagName.trim());
  }

  @Nullable
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    final Activity activity = requireActivity();
    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    final LayoutInflater inflater = activity.getLayoutInflater();
    // One helper exists per dialog instance. It is released in onDestroy.
    this.tagManager = new DialogHelper(getChildFragmentManager());

    builder.setTitle(JniAdExt.getStringResource("ad.abook.item.menu.manage_tags"));

    final View dialogView = inflater.inflate(R.layout.fragment_abook_tag_management, null);
    // onStart runs after the dialog is created, so loadTags finds this group already set.
    tagChipGroup = dialogView.findViewById(R.id.abook_tag_management_tags);

    builder.setView(dialogView);
    builder.setNegativeButton(JniAdExt.getStringResource("ad.abook.close"), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        Dialog dialogInterface = getDialog();
        if (dialogInterface != null) {
          dialogInterface.cancel();
        }
      }
    });
    final AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(true);

    return dialog;
  }

  /**
   * Releases the helper's fragment manager and drops the chip group, so later calls to renameTag
   * or loadTags find them null and return early.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (tagManager != null) {
      tagManager.releaseFragmentManager();
      tagManager = null;
    }
    tagChipGroup = null;
  }

  @Nullable
  private DialogHelper tagManager;

  @Nullable
  private ChipGroup tagChipGroup;

  private void renameTag(final String currentName) {
    if (tagManager == null) {
      return;
    }

    // Targets whichever address book is current at the time of the menu click.
    tagManager.showAbookRosterItemTagRenameDialog(JniAdExt.getAbookId(), currentName);
  }

  private void deleteTag(final String name) {
    JniAdExt.deleteRosterItemTag(JniAdExt.getAbookId(), name);
  }

  /**
   * Registration here is paired with removal in onStop, so address book events arrive only while
   * the dialog is started.
   */
  @Override
  public void onStart() {
    super.onStart();

    JniAdExt.addAbookListener(this);
    loadTags();
  }

  @Override
  public void onStop() {
    super.onStop();

    JniAdExt.removeAbookListener(this);
  }

  /**
   * Only the closing of the address book triggers a chip refresh; these other events are ignored.
   */
  @Override
  public void onAbookOpen() {

  }

  @Override
  public void onAbookReload() {

  }

  @Override
  public void onAbookChanged() {

  }

  @Override
  public void onAbookClose() {
    AndroidUtils.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        loadTags();
      }
    });
  }

  @Override
  public void onAbookCid(long l) {

  }

  @Override
  public void onAbookCids(long[] cids) {

  }

  @Override
  public void onAbookSync() {

  }
}

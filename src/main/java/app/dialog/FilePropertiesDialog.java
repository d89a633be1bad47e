/*
 * Shows the properties of a file-manager selection on the local or remote side, filled from the
 * shared transfer view model and kept current while the dialog is resumed. onCreate restores the
 * side, the first path and the title flag, and fetches the view model from the application.
 * onCreateDialog inflates and binds the view. From onResume to onPause the fragment is the JNI
 * connection listener: each local or remote change for its own side is posted to the main thread
 * and re-runs refreshProperties. Scroll and layout changes both update the top and bottom scroll
 * hints, and closing by button or by cancel tells the native side to close the properties.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.BidiFormatter;

import app.input.FileErrorMessages;
import app.modes.IoStatus;
import app.session.FileManagerViewModel;
import app.netinfo.AppSettings;

import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.ListenerScrollView;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public class FilePropertiesDialog extends BaseDialogFragment implements JniAdExt.ConnectionListener, ListenerScrollView.ScrollListener {

  private final Logging logger = new Logging("FileManagerFilePropertiesDialogFragment");
  /**
   * Minimum distance in pixels before a scroll hint shows; set in onCreateDialog from 25dp.
   */
  private int hintThresholdPx;

  private String firstPath;
  /**
   * Selects the side for the status lookup, the pending transfer, the change filter and the
   * closeFileProperties call.
   */
  private boolean isLocal;
  private boolean ellipsizeTitle;

  private ListenerScrollView scrollView;
  private View topScrollHint;
  private View bottomScrollHint;
  private View propertiesLayout;

  private TextView countsText;
  private CircularProgressIndicator progressIndicator;
  private LinearLayout contentsLayout;

  private TextView sizeText;

  private LinearLayout writeTimeContainer;
  private TextView writeTimeText;

  private FileManagerViewModel viewModel;

  /**
   * Recomputes the hints when the content resizes, for example after refreshProperties fills in
   * the text. That changes the scroll range without any scroll event.
   */
  private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
    @Override
    public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
      updateScrollHints(scrollView);
    }
  };

  private void updateScrollHints(ListenerScrollView scrollView) {
    if (scrollView == null) {
      return;
    }

    int scrollOffset = scrollView.getScrollY();
    // Takes the last child as the content. With no children, getChildAt(-1) returns null and the
    // hints are left as they are.
    View contentView = scrollView.getChildAt(scrollView.getChildCount() - 1);
    if (contentView == null) {
      return;
    }

    // Space still hidden below the visible area. Example: content bottom 1000, height 400, scrollY
    // 550 gives 50; with a 75 px threshold the bottom hint hides and the top hint shows, because
    // 550 ≥ 75.
    int distanceToEnd = contentView.getBottom() - (scrollView.getHeight() + scrollOffset);

    // show top scroll hint if scrolled by at least the threshold
    ViewHelper.setViewVisibility(topScrollHint, scrollOffset < hintThresholdPx ? View.INVISIBLE : View.VISIBLE);

    // show bottom scroll hint if at least the threshold remains below the visible area
    ViewHelper.setViewVisibility(bottomScrollHint, distanceToEnd < hintThresholdPx ? View.INVISIBLE : View.VISIBLE);
  }

  /**
   * INVISIBLE rather than GONE keeps the contents' space, so the dialog does not shrink while
   * waiting.
   */
  private void showProgress() {
    ViewHelper.setViewVisibility(progressIndicator, View.VISIBLE);
    ViewHelper.setViewVisibility(contentsLayout, View.INVISIBLE);
  }

  public static FilePropertiesDialog newInstance(boolean aIsLocal, String aFirstPath, boolean aEllipsizeTitle) {
    FilePropertiesDialog dlg = new FilePropertiesDialog();

    Bundle args = new Bundle();
    args.putBoolean("skey_is_local", aIsLocal);
    args.putString("skey_first_path", aFirstPath);
    args.putBoolean("skey_ellipsize_title", aEllipsizeTitle);
    dlg.setArguments(args);

    return dlg;
  }

  private void bindViews(View rootView){
    if (rootView == null){
      return;
    }

    scrollView = rootView.findViewById(R.id.dialog_filemanager_properties_scroll_view);
    propertiesLayout = rootView.findViewById(R.id.dialog_filemanager_properties_layout);

    countsText = rootView.findViewById(R.id.dialog_filemanager_properties_counts);
    progressIndicator = rootView.findViewById(R.id.dialog_filemanager_properties_indicator);
    contentsLayout = rootView.findViewById(R.id.dialog_filemanager_properties_contents);

    TextView sizeTitleText = rootView.findViewById(R.id.dialog_filemanager_properties_size_container_title);
    sizeText = rootView.findViewById(R.id.dialog_filemanager_properties_size);

    writeTimeContainer = rootView.findViewById(R.id.dialog_filemanager_properties_writetime_container);
    TextView writeTimeTitleText = rootView.findViewById(R.id.dialog_filemanager_properties_writetime_container_title);
    writeTimeText = rootView.findViewById(R.id.dialog_filemanager_properties_writetime);

    topScrollHint = rootView.findViewById(R.id.dialog_filemanager_properties_scroll_hint_top);
    bottomScrollHint = rootView.findViewById(R.id.dialog_filemanager_properties_scroll_hint_bottom);

    // The counts line shows a wait message until refreshProperties replaces it with counts or an
    // error.
    ViewHelper.setTextSafe(countsText, JniAdExt.translate("ad.dlg.file.property.please_wait"));
    ViewHelper.setTextSafe(sizeTitleText, JniAdExt.translate("ad.dlg.file.property.size"));
    ViewHelper.setTextSafe(writeTimeTitleText, JniAdExt.translate("ad.dlg.file.property.wtime"));

    // Both listeners are removed again in onDestroyView.
    scrollView.setListener(this);
    propertiesLayout.addOnLayoutChangeListener(layoutChangeListener);
  }

  /**
   * Picks one of four states: no view model shows progress, an error status shows a message, no
   * pending transfer shows progress, and otherwise the transfer info is filled in.
   */
  private void refreshProperties() {
    if (viewModel == null) {
      showProgress();
      return;
    }
    IoStatus status = viewModel.getStatus(isLocal);
    // A null status is treated like io_ok and falls through to the transfer lookup.
    if (status != null && status != IoStatus.io_ok) {
      // view model has an error status, inform the user about it
      ViewHelper.setViewVisibility(progressIndicator, View.GONE);
      ViewHelper.setViewVisibility(contentsLayout, View.INVISIBLE);
      // The error text reuses the counts line; the indicator goes GONE so it does not keep
      // spinning beside the message.
      ViewHelper.setTextSafe(countsText, FileErrorMessages.getErrorMessage(status.getCode()));
      return;
    }

    FileManagerViewModel.TransferInfo info = viewModel.getPendingTransfer(isLocal);
    if (info == null) {
      showProgress();
      return;
    }

    // display the transfer info in the dialog
    ViewHelper.setViewVisibility(progressIndicator, View.GONE);
    ViewHelper.setViewVisibility(contentsLayout, View.VISIBLE);

    // display contents of selected directory(s)
    ViewHelper.setTextSafe(countsText, BidiFormatter.getInstance().unicodeWrap(String.format(JniAdExt.translate("ad.dlg.file.property.num_files_folders"), info.kind, info.id)));

    ViewHelper.setTextSafe(sizeText, BidiFormatter.getInstance().unicodeWrap(info.name));
    // The write-time row shows only when info.id ≤ 0 and info.kind ≤ 1. For example, kind 1 with
    // id 0 shows it, while kind 2 or id 1 hides it.
    ViewHelper.setViewVisibility(writeTimeContainer, (info.id > 0 || info.kind > 1) ? View.GONE : View.VISIBLE);
    ViewHelper.setTextSafe(writeTimeText, BidiFormatter.getInstance().unicodeWrap(FileManagerViewModel.formatDate(info.time)));
  }

  // OVERRIDDEN METHOD

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = resolveArgs(savedInstanceState);

    isLocal = args.getBoolean("skey_is_local");
    firstPath = args.getString("skey_first_path");
    ellipsizeTitle = args.getBoolean("skey_ellipsize_title");

    // A null path becomes empty, so the title format and the saved state get "" instead of "null".
    if (firstPath == null) {
      firstPath = "";
    }

    viewModel = MainApplication.getInstance().getTransferState();
    if (viewModel == null) {
      logger.explode("no view model");
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Listeners are removed before the fields are cleared, so the released views no longer call
    // back into this fragment.
    scrollView.setListener(null);
    propertiesLayout.removeOnLayoutChangeListener(layoutChangeListener);

    // unbind
    scrollView = null;
    propertiesLayout = null;

    countsText = null;
    progressIndicator = null;
    contentsLayout = null;

    sizeText = null;

    writeTimeContainer = null;
    writeTimeText = null;

    topScrollHint = null;
    bottomScrollHint = null;

    // With the view model cleared, any later refreshProperties shows only the progress state.
    viewModel = null;
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putBoolean("skey_is_local", isLocal);
    outState.putString("skey_first_path", firstPath);
    outState.putBoolean("skey_ellipsize_title", ellipsizeTitle);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Registered only while resumed; onPause clears it, so change notifications stop while paused.
    JniAdExt.setConnectionListener(this);

    // An immediate refresh picks up any change that happened while no listener was set.
    refreshProperties();
  }

  @Override
  public void onPause() {
    super.onPause();
    JniAdExt.setConnectionListener(null);
  }

  @Override
  public void onCancel(@NonNull DialogInterface dialog) {
    // A back press closes the native properties for this side, the same as the Close button.
    super.onCancel(dialog);

    // close the file properties in jni
    JniAdExt.closeFileProperties(isLocal);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // construct the dialog title
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    String title;

    if (ellipsizeTitle) {
      // The translated template receives firstPath, and ", ..." is appended after it when
      // ellipsizeTitle is set.
      title = String.format(JniAdExt.translate("ad.dlg.file.property.long_title"), firstPath) + ", ...";
    } else {
      title = String.format(JniAdExt.translate("ad.dlg.file.property.long_title"), firstPath);
    }
    builder.setTitle(title);

    // Converts 25dp to pixels as dpi × 25 / 160. For example, 480 dpi gives 75 px, and 420 dpi
    // gives 65.625, which the cast truncates to 65.
    int threshold = (int) (AppSettings.getDensityDpi() * 25.0f / 160.0f); // 25dp
    hintThresholdPx = threshold;

    // create the dialog view
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View v = inflater.inflate(R.layout.fragment_dialog_filemanager_properties, null);
    bindViews(v);

    builder.setView(v);

    // construct the Close button
    builder.setPositiveButton(JniAdExt.translate("ad.cfg.close"), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // The positive button dismisses without calling onCancel, so it has to close the native
        // properties itself.
        JniAdExt.closeFileProperties(isLocal);
      }
    });

    Dialog dialog = builder.create();

    // Keep the dialog open when a touch goes outside the dialog window.
    dialog.setCanceledOnTouchOutside(false);

    return dialog;
  }

  // OVERRIDDEN METHOD

  @Override
  public void onScrolled(ListenerScrollView aScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    // Each scroll re-evaluates both hints against the new offset.
    updateScrollHints(aScrollView);
  }

  // OVERRIDDEN METHOD

  @Override
  public void onLocalChanged(final boolean aIsLocal) {
    // The notification may arrive off the main thread, so the refresh, which touches views, is
    // posted there.
    AndroidUtils.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        // Only a change on this dialog's side triggers a refresh.
        if (isLocal == aIsLocal) {
          refreshProperties();
        }
      }
    });
  }


  // OVERRIDDEN METHOD

  @Override
  public void onRemoteChanged(final boolean aIsLocal) {
    AndroidUtils.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        // Same side filter as onLocalChanged; a change on the other side leaves the dialog as it
        // is.
        if (isLocal == aIsLocal) {
          refreshProperties();
        }
      }
    });
  }

}

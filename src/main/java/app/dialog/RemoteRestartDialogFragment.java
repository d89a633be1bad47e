/*
 * Asks for confirmation before restarting the remote side of a session, with two radio buttons
 * choosing a normal or a safe-mode restart. newInstance passes the remote address and session
 * index as arguments. onCreate reads them back and onSaveInstanceState writes them out again, so
 * onCreateDialog can still put the address into the warning text after the fragment is recreated.
 * On OK, the checked radio decides which RestartMode is passed to JniAdExt.onRemoteRestart. Top
 * and bottom hint views are toggled by updateScrollHints on every scroll and on every layout
 * change of the content. onDestroy unregisters both listeners and clears the view fields.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.ListenerScrollView;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import app.netinfo.AppSettings;
import app.modes.RestartMode;

public class RemoteRestartDialogFragment extends BaseDialogFragment implements ListenerScrollView.ScrollListener {

  private final Logging LOG = new Logging("AcceptDialogFragment");

  @NonNull
  public static RemoteRestartDialogFragment newInstance(final int sessionIdx, final String remoteAddr) {
    RemoteRestartDialogFragment frag = new RemoteRestartDialogFragment();
    Bundle args = new Bundle();
    args.putInt("skey_session_idx", sessionIdx);
    args.putString("skey_remote_addr", remoteAddr);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onScrolled(@Nullable ListenerScrollView scrollView,
                         int scrollX,
                         int scrollY,
                         int oldScrollX,
                         int oldScrollY) {
      updateScrollHints(scrollView);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reads the keys written by newInstance and onSaveInstanceState.
    Bundle args = resolveArgs(savedInstanceState);
    // A missing key yields 0 for the index and null for the address, which are Bundle's defaults.
    sessionIdx = args.getInt("skey_session_idx");
    remoteAddress = args.getString("skey_remote_addr");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    scrollView.setListener(null);
    contentView.removeOnLayoutChangeListener(layoutChangeListener);

    dialogView = null;

    scrollView = null;
    contentView = null;
    normalRadio = null;
    safeModeRadio = null;

    topScrollHint = null;
    bottomScrollHint = null;
  }

  /**
   * Uses the same keys as newInstance, so onCreate reads them back the same way after recreation.
   */
  @Override
  public void onSaveInstanceState(@NonNull final Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("skey_session_idx", sessionIdx);
    outState.putString("skey_remote_addr", remoteAddress);
  }

  /**
   * Threshold example: an effective ydpi of 480 gives 480 * 25 / 160 = 75 px.
   */
  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    // 25dp converted to pixels
    this.scrollThreshold = (int) (AppSettings.getEffectiveYdpi() * 25.0F / 160.0F);

    final Activity activity = getActivity();
    // Without an activity, the superclass dialog is returned and bindViews never runs, so the view
    // fields stay null.
    if (activity == null) {
      return super.onCreateDialog(savedInstanceState);
    }

    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    LayoutInflater inflater = activity.getLayoutInflater();
    // Kept in a field until onDestroy clears it.
    dialogView = inflater.inflate(R.layout.fragment_dialog_remote_restart, null);

    bindViews(dialogView);

    builder.setView(dialogView);
    builder.setTitle(JniAdExt.getStringResource("ad.dlg.restart.title"));
    builder.setIcon(R.drawable.ic_dialog_restart);
    // The dialog dismisses itself after this click, once the restart request has been made.
    builder.setPositiveButton(JniAdExt.getStringResource("ad.dlg.ok"), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        restartRemote();
      }
    });
    // Calling cancel rather than dismiss runs the fragment's cancel handling, the same path an
    // outside touch takes.
    builder.setNegativeButton(JniAdExt.getStringResource("ad.dlg.cancel"), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        Dialog dialogInterface = getDialog();
        if (dialogInterface != null)
          dialogInterface.cancel();
      }
    });

    final AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

  /**
   * Safe mode is used only when its radio is checked. Any other state, including the default set
   * in bindViews, sends restart_normal.
   */
  private void restartRemote() {
    JniAdExt.onRemoteRestart(safeModeRadio.isChecked() ? RestartMode.restart_safemode : RestartMode.restart_normal);
  }

  /**
   * None of these lookups is null-checked, so the layout must contain every id used here.
   */
  private void bindViews(final View dialogRoot) {
    scrollView = dialogRoot.findViewById(R.id.dialog_remote_restart_scroll_view);
    contentView = dialogRoot.findViewById(R.id.dialog_remote_restart_layout);

    TextView message = (TextView) dialogRoot.findViewById(R.id.dialog_remote_restart_msg);
    TextView titleRadio = (TextView) dialogRoot.findViewById(R.id.dialog_remote_restart_radio_title);

    normalRadio = dialogRoot.findViewById(R.id.dialog_remote_restart_radio_button_normal);
    safeModeRadio = dialogRoot.findViewById(R.id.dialog_remote_restart_radio_button_safe);

    topScrollHint = dialogRoot.findViewById(R.id.dialog_remote_restart_scroll_hint_top);
    bottomScrollHint = dialogRoot.findViewById(R.id.dialog_remote_restart_scroll_hint_bottom);

    // The warning text is a format string into which the remote address is inserted; a null
    // address prints as "null".
    message.setText(String.format(JniAdExt.getStringResource("ad.dlg.restart.warning_text"), remoteAddress));
    titleRadio.setText(JniAdExt.getStringResource("ad.dlg.restart.message_text"));
    normalRadio.setText(JniAdExt.getStringResource("ad.dlg.restart.normal"));
    safeModeRadio.setText(JniAdExt.getStringResource("ad.dlg.restart.safemode"));
    
    scrollView.setListener(this);
    contentView.addOnLayoutChangeListener(layoutChangeListener);
    // Normal restart is preselected, so restartRemote has a defined choice if the user only
    // presses OK.
    normalRadio.setChecked(true);
  }

  @Nullable
  private View dialogView;

  private int sessionIdx;
  private String remoteAddress;

  @Nullable
  private ListenerScrollView scrollView;

  @Nullable
  private View contentView;

  private int scrollThreshold;

  @Nullable
  private RadioButton normalRadio;

  @Nullable
  private RadioButton safeModeRadio;

  @Nullable
  private View topScrollHint;

  @Nullable
  private View bottomScrollHint;

  /**
   * At scrollY 0 the top hint is hidden. If the content's bottom is 300 px below the viewport and
   * the threshold is 75, dY is 300, so the bottom hint shows.
   */
  private void updateScrollHints(@Nullable final ListenerScrollView scrollView) {
    if (scrollView == null) {
      return;
    }

    final int scrollY = scrollView.getScrollY();
    final View wrappedView = scrollView.getChildAt(scrollView.getChildCount() - 1);
    if (wrappedView == null) {
      return;
    }

    final int dY = wrappedView.getBottom() - (scrollView.getHeight() + scrollY);

    ViewHelper.setViewVisibility(this.topScrollHint, scrollY < this.scrollThreshold ?
        View.INVISIBLE :
        View.VISIBLE);

    ViewHelper.setViewVisibility(this.bottomScrollHint, dY >= this.scrollThreshold ?
        View.VISIBLE :
        View.INVISIBLE);
  }

  /**
   * Re-evaluates the hints whenever the content's layout changes, such as when longer text makes
   * it taller. The field is read at call time and is null after onDestroy.
   */
  private final View.OnLayoutChangeListener layoutChangeListener =
      new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v,
                                   int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
          updateScrollHints(scrollView);
        }
      };

}

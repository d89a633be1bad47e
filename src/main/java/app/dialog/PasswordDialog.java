/*
 * Lets the user type a password twice, rates it while typing and passes the result to the parent
 * fragment, which must implement PasswordCallback. Each text change in either field runs
 * updatePasswordState. That method sets a status message and enables OK only for matching,
 * non-empty, unused passwords of at least medium strength. The typed values are saved in
 * onSaveInstanceState and put back into the fields once, in onStart. Scroll and layout events
 * drive a top and a bottom hint that appear when content lies beyond the visible part of the
 * scroll view.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroid.gui.element.ListenerScrollView;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.netinfo.AppSettings;

public class PasswordDialog extends BaseDialogFragment implements ListenerScrollView.ScrollListener
{
  private ListenerScrollView scrollView;
  private View contentLayout;
  private AdEditText passwordInput;
  private AdEditText confirmInput;
  private TextView stateText;
  private Button positiveButton;
  private View topHint;
  private View bottomHint;

  private PasswordCallback callback;
  /**
   * These hold the text to put into the fields at the next onStart, and are set to null once
   * applied.
   */
  private String initialPassword;
  private String initialConfirm;

  /**
   * The scroll distance in pixels beyond which a hint is shown, computed in onCreateDialog.
   */
  private int scrollThreshold;
  private String notMatchingMessage;
  private String alreadyInUseMessage;
  private String mediumMessage;
  private String safeMessage;
  private String weakMessage;

  /**
   * Enter acts only while OK is enabled; it dismisses the dialog, reports the password and returns
   * true, and otherwise it returns false.
   */
  private final AdEditText.TextListener textListener = new AdEditText.TextListener()
  {
    @Override
    public boolean onSubmit(String text)
    {
      if ((positiveButton != null) && positiveButton.isEnabled()) {
        Dialog dialog = getDialog();
        if (dialog != null) {
          dialog.dismiss();
        }
        submitPassword();
        return true;
      }
      return false;
    }

    @Override
    public void onTextChanged(String text)
    {
      updatePasswordState();
    }
  };

  /**
   * A change in the content's size can change whether anything lies below the visible area, so the
   * hints are recomputed on every layout change.
   */
  private final android.view.View.OnLayoutChangeListener layoutListener = new android.view.View.OnLayoutChangeListener()
  {
    @Override
    public void onLayoutChange(
        View v,
        int left,
        int top,
        int right,
        int bottom,
        int oldLeft,
        int oldTop,
        int oldRight,
        int oldBottom)
    {
      updateScrollHints(scrollView);
    }
  };

  /**
   * Both fields start empty; onCreate reads the same keys, so after recreation the saved text is
   * used instead.
   */
  public static PasswordDialog newInstance()
  {
    PasswordDialog dialog = new PasswordDialog();
    Bundle args = new Bundle();
    args.putString("skey_settings_passwd", "");
    args.putString("skey_settings_passwd_confirm", "");
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The cast throws ClassCastException if the parent fragment does not implement
    // PasswordCallback, and requireParentFragment throws IllegalStateException when there is no
    // parent.
    callback = (PasswordCallback) requireParentFragment();
    Bundle args = resolveArgs(savedInstanceState);
    initialPassword = args.getString("skey_settings_passwd");
    if (initialPassword == null) {
      initialPassword = "";
    }
    initialConfirm = args.getString("skey_settings_passwd_confirm");
    if (initialConfirm == null) {
      initialConfirm = "";
    }
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Both listeners are detached and the inputs released before the fields are nulled; with
    // callback null, a later submitPassword or onCancel reports nothing.
    scrollView.setListener(null);
    contentLayout.removeOnLayoutChangeListener(layoutListener);
    passwordInput.release();
    confirmInput.release();
    callback = null;
    scrollView = null;
    contentLayout = null;
    passwordInput = null;
    confirmInput = null;
    stateText = null;
    positiveButton = null;
    topHint = null;
    bottomHint = null;
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // getTextOrEmpty stores empty strings when the inputs are gone.
    outState.putString("skey_settings_passwd", getTextOrEmpty(passwordInput));
    outState.putString("skey_settings_passwd_confirm", getTextOrEmpty(confirmInput));
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // The restored text is applied only once, because a later onStart would otherwise overwrite
    // text typed since.
    if ((passwordInput != null) && (initialPassword != null)) {
      passwordInput.setTextWithSelection(initialPassword, false);
      initialPassword = null;
    }
    if ((confirmInput != null) && (initialConfirm != null)) {
      confirmInput.setTextWithSelection(initialConfirm, false);
      initialConfirm = null;
    }
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    super.onCancel(dialog);
    // A cancel reports null, which differs from any submitted value, since getTextOrEmpty never
    // returns null.
    if (callback != null) {
      callback.onPasswordResult(null);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle arg0)
  {
    Activity activity = requireActivity();
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
    dialogBuilder.setTitle(JniAdExt.getString("ad.connect.share.set_passwd"));

    // 25dp converted to pixels
    scrollThreshold = (int) (25.0F * AppSettings.getDensityDpi() / 160.0F);
    // The threshold above works out to 25 * 320 / 160 = 50 pixels on a 320 dpi screen.
    View dialogContent = activity.getLayoutInflater().inflate(R.layout.fragment_dialog_passwd, null);

    scrollView = (ListenerScrollView) dialogContent.findViewById(R.id.settings_dialog_passwd_scroll_view);
    contentLayout = dialogContent.findViewById(R.id.settings_dialog_passwd_layout);

    TextView passwordTitle = (TextView) dialogContent.findViewById(R.id.settings_dialog_passwd_input_title);
    passwordInput = (AdEditText) dialogContent.findViewById(R.id.settings_dialog_passwd_input);
    TextView confirmTitle = (TextView) dialogContent.findViewById(R.id.settings_dialog_passwd_input_confirm_title);
    confirmInput = (AdEditText) dialogContent.findViewById(R.id.settings_dialog_passwd_input_confirm);
    stateText = (TextView) dialogContent.findViewById(R.id.settings_dialog_passwd_state);
    topHint = dialogContent.findViewById(R.id.settings_dialog_passwd_scroll_hint_top);
    bottomHint = dialogContent.findViewById(R.id.settings_dialog_passwd_scroll_hint_bottom);

    // The messages are looked up once per dialog creation and reused on every text change.
    notMatchingMessage = JniAdExt.getString("ad.cfg.sec.access.not_matching");
    alreadyInUseMessage = JniAdExt.getString("ad.cfg.sec.strength.already_in_use");
    mediumMessage = JniAdExt.getString("ad.cfg.sec.strength.medium");
    safeMessage = JniAdExt.getString("ad.cfg.sec.strength.safe");
    weakMessage = JniAdExt.getString("ad.cfg.sec.strength.weak");

    passwordTitle.setText(JniAdExt.getString("ad.cfg.sec.access.passwd"));
    confirmTitle.setText(JniAdExt.getString("ad.cfg.sec.access.conf_passwd"));

    passwordInput.setTextListener(textListener);
    confirmInput.setTextListener(textListener);
    scrollView.setListener(this);
    contentLayout.addOnLayoutChangeListener(layoutListener);
    dialogBuilder.setView(dialogContent);

    // OK keeps the builder's default behaviour, so the dialog closes on click and then the
    // password is reported.
    dialogBuilder.setPositiveButton(JniAdExt.getString("ad.dlg.ok"), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        submitPassword();
      }
    });
    // This calls cancel rather than dismiss, so onCancel runs and reports null to the callback.
    dialogBuilder.setNegativeButton(JniAdExt.getString("ad.dlg.cancel"), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        Dialog currentDialog = getDialog();
        if (currentDialog != null) {
          currentDialog.cancel();
        }
      }
    });

    AlertDialog dialog = dialogBuilder.create();
    dialog.setCanceledOnTouchOutside(false);
    dialog.setOnShowListener(new DialogInterface.OnShowListener()
    {
      @Override
      public void onShow(DialogInterface dialog)
      {
        AlertDialog alertDialog = (AlertDialog) dialog;
        // The OK button exists only after show, so its first enabled state is set here; before
        // that, updatePasswordState changes only the message.
        positiveButton = alertDialog.getButton(-1);
        updatePasswordState();
      }
    });

    return dialog;
  }

  private void updatePasswordState()
  {
    String passwd = getTextOrEmpty(passwordInput);
    String confirmation = getTextOrEmpty(confirmInput);
    // The strength and in-use checks use the longer of the two texts, so "abc" and "abcd" rates
    // "abcd"; when the lengths are equal, the confirmation is used.
    String strengthSource = passwd.length() > confirmation.length() ? passwd : confirmation;
    boolean match = passwd.equals(confirmation);
    boolean submit = (!passwd.isEmpty()) && (!confirmation.isEmpty());
    // 0 or less is weak, 1 is medium, 2 or more is safe
    int strength = JniAdExt.getPwdStrengthLevel(strengthSource);
    boolean alreadyInUse = JniAdExt.isPasswordInUse(strengthSource);

    TextView messageView = stateText;
    Button okButton = positiveButton;
    // The checks run in order: a mismatch is reported only once both fields have text, then an
    // in-use password, then strength. For example, "abc" with an empty confirmation skips the
    // mismatch and shows an in-use or strength message with OK disabled.
    if ((submit) && (!match)) {
      if (messageView != null) {
        messageView.setText(notMatchingMessage);
      }
      if (okButton != null) {
        okButton.setEnabled(false);
      }
      return;
    }
    if (alreadyInUse) {
      if (messageView != null) {
        messageView.setText(alreadyInUseMessage);
      }
      if (okButton != null) {
        okButton.setEnabled(false);
      }
      return;
    }
    // Safe and medium passwords enable OK only when both fields are filled, and filled fields have
    // already been found to match above.
    if (strength >= 2) {
      if (messageView != null) {
        messageView.setText(safeMessage);
      }
      if (okButton != null) {
        okButton.setEnabled(submit);
      }
      return;
    }
    // A weak password keeps OK disabled even when both fields match.
    if (strength <= 0) {
      if (messageView != null) {
        messageView.setText(weakMessage);
      }
      if (okButton != null) {
        okButton.setEnabled(false);
      }
      return;
    }
    if (messageView != null) {
      messageView.setText(mediumMessage);
    }
    if (okButton != null) {
      okButton.setEnabled(submit);
    }
  }

  /**
   * Only the first field's text is passed on; the confirmation serves only for checking.
   */
  private void submitPassword()
  {
    if (callback != null) {
      callback.onPasswordResult(getTextOrEmpty(passwordInput));
    }
  }

  @Override
  public void onScrolled(ListenerScrollView listener, int x, int y, int oldX, int oldY)
  {
    updateScrollHints(listener);
  }

  /**
   * The parameter shadows the field, so onScrolled works on the view that actually scrolled.
   */
  private void updateScrollHints(ListenerScrollView scrollView)
  {
    if (scrollView == null) {
      return;
    }

    int scrollY = scrollView.getScrollY();
    // The last child is taken as the scrolled content, and bottomDiff is how many pixels of it lie
    // below the visible area.
    View child = scrollView.getChildAt(scrollView.getChildCount() - 1);
    if (child == null) {
      return;
    }

    int bottomDiff = child.getBottom() - (scrollView.getHeight() + scrollY);
    // 4 is View.INVISIBLE and 0 is View.VISIBLE, so the hints keep their space. With a 50 px
    // threshold, scrollY 30 hides the top hint, and content ending 120 px below the view shows the
    // bottom hint.
    ViewHelper.setViewVisibility(topHint, scrollY < scrollThreshold ? 4 : 0);
    ViewHelper.setViewVisibility(bottomHint, bottomDiff >= scrollThreshold ? 0 : 4);
  }

  private static String getTextOrEmpty(AdEditText input)
  {
    String text = input == null ? null : input.getText();
    return text == null ? "" : text;
  }

  public interface PasswordCallback
  {
    /**
     * Receives the first field's text when OK or Enter submits, or null when the dialog is
     * cancelled.
     */
    void onPasswordResult(String passwd);
  }
}

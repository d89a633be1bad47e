/*
 * Asks for a one-time password during account login, sends it with JniAdExt.sendAccountOtp and
 * then shows a progress state. The typed code and a waiting flag are kept in fields. onCreate
 * restores them and onSaveInstanceState saves them, so a recreated dialog comes back in the same
 * state. onCreateDialog binds the views, and the dialog's show listener takes both buttons and
 * applies updateUiState. The login button is enabled only when the dialog is not waiting and the
 * input is not blank. onDestroyView drops all view references, and the helpers check them for
 * null.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public class OtpDialog extends BaseDialogFragment
{
  private final Logging logger = new Logging("AccountOtpDialogFragment");
  private CircularProgressIndicator progressIndicator;
  private LinearLayout inputLayout;
  private AdEditText otpInput;
  private Button positiveButton;
  private Button negativeButton;
  private String otp;
  private boolean waitingState;
  /**
   * Enter submits only while the login button is enabled, so a blank code or a waiting dialog
   * ignores it; the method returns true in both cases.
   */
  private final AdEditText.TextListener inputListener = new AdEditText.TextListener()
  {
    @Override
    public boolean onSubmit(String text)
    {
      if ((positiveButton != null) && positiveButton.isEnabled()) {
        submitOtp();
      }
      return true;
    }

    @Override
    public void onTextChanged(String text)
    {
      updateSubmitButton(text);
    }
  };

  /**
   * Starts with an empty code and not waiting; onCreate reads these same keys.
   */
  public static OtpDialog newInstance()
  {
    OtpDialog dialog = new OtpDialog();
    Bundle args = new Bundle();
    args.putString("skey_num_otp", "");
    args.putBoolean("skey_is_in_wait_state", false);
    dialog.setArguments(args);
    return dialog;
  }

  /**
   * Does nothing before the views are bound or after onDestroyView has cleared them.
   */
  private void submitOtp()
  {
    if (otpInput == null) {
      return;
    }

    String input = otpInput.getText();
    if (input == null) {
      return;
    }

    // The waiting flag is set before sending, so the input, back button and login button are
    // already disabled during the request; the code goes out trimmed, so " 123456 " is sent as
    // "123456".
    waitingState = true;
    updateUiState();
    JniAdExt.sendAccountOtp(input.trim());
  }

  private void bindViews(View view)
  {
    if (view == null) {
      return;
    }

    progressIndicator = (CircularProgressIndicator) view.findViewById(R.id.dialog_account_otp_progressindicator);
    inputLayout = (LinearLayout) view.findViewById(R.id.dialog_account_otp_layout);
    TextView messageView = (TextView) view.findViewById(R.id.dialog_account_otp_message);
    otpInput = (AdEditText) view.findViewById(R.id.dialog_account_otp_input);

    ViewHelper.setTextSafe(messageView, JniAdExt.getString("ad.account.otp.password"));
    // Puts the restored code back into the field; onCreate has already turned a missing code into
    // an empty string.
    otpInput.setTextWithSelection(otp, false);
    otpInput.setTextListener(inputListener);
  }

  // While waiting for the result, input and back button are disabled and a progress indicator is shown
  private void updateUiState()
  {
    ViewHelper.setViewEnabled(otpInput, !waitingState);
    // 0 is View.VISIBLE and 8 is View.GONE, so outside the waiting state the indicator takes no
    // space, while the input area is dimmed to half opacity during the wait.
    ViewHelper.setViewVisibility(progressIndicator, waitingState ? 0 : 8);
    ViewHelper.setViewAlpha(inputLayout, waitingState ? 0.5F : 1.0F);
    ViewHelper.setViewEnabled(negativeButton, !waitingState);
    // The login button depends on both the waiting flag and the current text, so it is recomputed
    // after each state change.
    refreshState();
  }

  private void refreshState()
  {
    if (otpInput != null) {
      updateSubmitButton(otpInput.getText());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle args = resolveArgs(savedInstanceState);
    otp = args.getString("skey_num_otp");
    if (otp == null) {
      otp = "";
    }
    waitingState = args.getBoolean("skey_is_in_wait_state");
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // The input is released and every view field is cleared, so a later refreshState or submitOtp
    // finds null and returns early.
    if (otpInput != null) {
      otpInput.release();
    }
    progressIndicator = null;
    inputLayout = null;
    otpInput = null;
    positiveButton = null;
    negativeButton = null;
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Without the dialog view, the code read in onCreate is saved.
    String currentOtp = otpInput != null ? otpInput.getText() : otp;
    outState.putString("skey_num_otp", currentOtp == null ? "" : currentOtp);
    // Because the waiting flag is saved, a dialog recreated in the middle of a request stays
    // disabled and keeps showing the progress indicator.
    outState.putBoolean("skey_is_in_wait_state", waitingState);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
    builder.setTitle(JniAdExt.getString("ad.account.otp.title"));

    View view = requireActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_account_otp, null);
    bindViews(view);
    builder.setView(view);

    // Click handlers are set on show so the dialog is not dismissed automatically
    builder.setPositiveButton(JniAdExt.getString("ad.account.login.login"), null);
    builder.setNegativeButton(JniAdExt.getString("ad.account.login.back"), null);

    AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false);
    dialog.setOnShowListener(new DialogInterface.OnShowListener()
    {
      @Override
      public void onShow(DialogInterface dialogInterface)
      {
        AlertDialog alertDialog = (AlertDialog) dialogInterface;
        // -1 is DialogInterface.BUTTON_POSITIVE; its listener is replaced after show, so a click
        // no longer closes the dialog and the waiting state can be shown.
        positiveButton = alertDialog.getButton(-1);
        if (positiveButton != null) {
          positiveButton.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View view)
            {
              submitOtp();
            }
          });
        }
        // -2 is BUTTON_NEGATIVE; it calls cancel rather than dismiss, so the dialog's cancel path
        // runs.
        negativeButton = alertDialog.getButton(-2);
        if (negativeButton != null) {
          negativeButton.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View view)
            {
              Dialog currentDialog = getDialog();
              if (currentDialog != null) {
                currentDialog.cancel();
              }
            }
          });
        }
        // The buttons exist only once the dialog is shown, so the waiting state and the login
        // button's enabled state are first applied here.
        updateUiState();
      }
    });

    return dialog;
  }

  /**
   * Whitespace-only text counts as blank, which matches the trim done before sending.
   */
  private static boolean isNotBlank(String text)
  {
    return (text != null) && (!text.trim().isEmpty());
  }

  private void updateSubmitButton(String text)
  {
    // For example, the text "12" while not waiting enables the button, but "  " or any text during
    // the wait disables it.
    ViewHelper.setViewEnabled(positiveButton, (!waitingState) && isNotBlank(text));
  }
}

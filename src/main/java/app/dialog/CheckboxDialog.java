/*
 * Shows a modal alert with a title, a message, an optional checkbox and up to two buttons, and
 * reports the outcome and the checkbox state to the hosting context. newInstance packs the
 * settings into fragment arguments. onCreate reads them back through resolveArgs, using the same
 * keys that onSaveInstanceState writes, so a toggled checkbox survives recreation. onCreateDialog
 * builds the view and the buttons. The positive button reports through onPositive, while the
 * negative button and the back press both reach onCancel and then onCancelled.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroif.R;

public class CheckboxDialog extends BaseDialogFragment {

  /**
   * Contract the attaching context must implement to get results, since onAttach obtains the
   * callback by casting that context.
   */
  public interface Callback {
    /**
     * The host's handler for a dismissed dialog is setFlagEnabled.
     */
    default void onCancelled(int iDlgType, boolean bCheckBoxState) {
      setFlagEnabled(iDlgType, bCheckBoxState);
    }

    /**
     * Both this and onPositive receive the id given to newInstance and the checkbox state at the
     * moment of the action.
     */
    void setFlagEnabled(int iDlgType, boolean bCheckBoxState);

    void onPositive(int iDlgType, boolean bCheckBoxState);
  }

  private String title;
  private String message;
  /**
   * Passed back unchanged in every callback; the value 4 also selects the critical icon in
   * onCreateDialog.
   */
  private int dialogType;
  private String checkboxDesc;
  private String positiveText;
  private String negativeText;
  /**
   * Starts at the initial-state argument. The checkbox listener updates it only when a description
   * is shown; otherwise it keeps the initial value, which is still reported to the callback.
   */
  private boolean checked;
  private CheckboxDialog.Callback callback;

  /**
   * A host that does not implement Callback, or one already detached, gets no notification.
   */
  private void notifyCancelled() {
    if (callback != null) {
      callback.onCancelled(dialogType, checked);
    }
  }

  private void notifyPositive() {
    if (callback != null) {
      callback.onPositive(dialogType, checked);
    }
  }

  public static CheckboxDialog newInstance(
      int iDialogId,
      String sTitle,
      String sMessage,
      String sCheckboxDescription,
      boolean bCheckboxInitialState,
      String positiveText,
      String negativeText) {

    CheckboxDialog dlg = new CheckboxDialog();

    Bundle args = new Bundle();
    args.putInt("skey_type", iDialogId);
    args.putString("skey_title", sTitle);
    args.putString("skey_msg", sMessage);
    args.putString("skey_checkbox_desc", sCheckboxDescription);
    args.putBoolean("skey_checkbox_state", bCheckboxInitialState);
    args.putString("skey_pos_btn", positiveText);
    args.putString("skey_neg_btn", negativeText);
    dlg.setArguments(args);

    return dlg;
  }

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
    try {
      // The cast throws ClassCastException when the host does not implement Callback; null then
      // silences notifications instead of crashing the attach.
      this.callback = (CheckboxDialog.Callback) activity;
    } catch (ClassCastException e) {
      this.callback = null;
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // obtain the arguments
    Bundle args = resolveArgs(savedInstanceState);

    dialogType = args.getInt("skey_type");
    title = args.getString("skey_title");
    message = args.getString("skey_msg");
    checkboxDesc = args.getString("skey_checkbox_desc");
    checked = args.getBoolean("skey_checkbox_state");
    positiveText = args.getString("skey_pos_btn");
    negativeText = args.getString("skey_neg_btn");
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Drops the reference so a detached host is neither called nor kept reachable from this
    // fragment.
    this.callback = null;
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);

    // Uses the same keys as newInstance, so onCreate can read whichever bundle resolveArgs returns
    // in the same way.
    outState.putInt("skey_type", dialogType);
    outState.putString("skey_title", title);
    outState.putString("skey_msg", message);
    outState.putString("skey_checkbox_desc", checkboxDesc);
    outState.putBoolean("skey_checkbox_state", checked);
    outState.putString("skey_pos_btn", positiveText);
    outState.putString("skey_neg_btn", negativeText);
  }

  @Override
  public void onCancel(@NonNull DialogInterface dialog) {
    super.onCancel(dialog);
    // Reached both for the back press and for the negative button, which calls cancel() on the
    // dialog.
    notifyCancelled();
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    Activity activity = getActivity();

    // create and bind the view for the dialog
    LayoutInflater inflater = activity.getLayoutInflater();
    View v = inflater.inflate(R.layout.fragment_checkbox_dialog, null);

    View checkboxContainer = v.findViewById(R.id.checkbox_dialog_container);
    CheckBox checkBox = v.findViewById(R.id.checkbox_dialog_checkbox);
    TextView descTextView = v.findViewById(R.id.checkbox_dialog_checkbox_description);

    // A null or empty description hides the whole checkbox row with GONE, which removes its space
    // from the layout.
    if (checkboxDesc != null && !checkboxDesc.isEmpty()) {
      // set the description of the checkbox
      descTextView.setText(checkboxDesc);

      // set the initial state of the checkbox
      checkBox.setChecked(checked);

      // listen for any changes done to the checkbox
      checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          // Stored in the field so later callbacks and onSaveInstanceState see the user's latest
          // choice.
          CheckboxDialog.this.checked = isChecked;
        }
      });

      checkboxContainer.setVisibility(View.VISIBLE);
    } else {
      checkboxContainer.setVisibility(View.GONE);
    }

    // construct a builder for the message dialog
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // Only type 4 gets an icon; every other type has none.
    if (dialogType == 4) {
      // use critical icon
      builder.setIcon(R.drawable.ic_setup_critical);
    }
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setView(v);

    // A null or empty label leaves the positive button out.
    if (positiveText != null && !positiveText.isEmpty()) {
      // add the positive button
      builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          CheckboxDialog.this.notifyPositive();
        }
      });
    }

    // A null or empty label leaves the negative button out; with both labels empty, only the back
    // press closes the dialog.
    if (negativeText != null && !negativeText.isEmpty()) {
      // add the negative button, which cancels the dialog
      builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          // Cancelling rather than dismissing goes through onCancel, so the host gets onCancelled
          // with the current state. getDialog can return null, which the check covers.
          Dialog dialog1 = CheckboxDialog.this.getDialog();
          if (dialog1 != null) {
            dialog1.cancel();
          }
        }
      });
    }

    Dialog dialog = builder.create();

    // Keep the dialog open when a touch goes outside the dialog window.
    dialog.setCanceledOnTouchOutside(false);

    return dialog;
  }
}

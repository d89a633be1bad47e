/*
 * Shows a waiting dialog while an OAuth sign-in runs, with one back button and a title that can
 * carry the provider name. The provider string goes from newInstance through the fragment
 * arguments into onCreate. onSaveInstanceState writes it back under the same key, so a recreated
 * dialog keeps its title. The back button and cancelling the dialog both call
 * JniAdExt.cancelOAuth, so leaving the dialog either way aborts the pending sign-in.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

public class OAuthWaitingDialog extends BaseDialogFragment
{
  private final Logging logger = new Logging("AccountOAuthWaitingDialogFragment");
  private String provider;

  /**
   * Stores the provider under skey_oauth_provider, the key that onCreate reads and
   * onSaveInstanceState rewrites.
   */
  public static OAuthWaitingDialog newInstance(String provider)
  {
    OAuthWaitingDialog dialog = new OAuthWaitingDialog();
    Bundle args = new Bundle();
    args.putString("skey_oauth_provider", provider);
    dialog.setArguments(args);
    return dialog;
  }

  private void fillMessage(View view)
  {
    if (view == null) {
      return;
    }
    TextView messageView = (TextView) view.findViewById(R.id.dialog_account_oauth_waiting_message);
    ViewHelper.setTextSafe(messageView, JniAdExt.getString("ad.account.oauth.waiting"));
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle args = resolveArgs(savedInstanceState);
    this.provider = args.getString("skey_oauth_provider");
    // A missing provider becomes an empty string, so onCreateDialog can test it with
    // TextUtils.isEmpty and the title gets no empty parentheses.
    if (this.provider == null) {
      this.provider = "";
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putString("skey_oauth_provider", this.provider);
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    // Cancelling the dialog aborts the OAuth flow, the same as the back button does through its
    // own listener.
    super.onCancel(dialog);
    JniAdExt.cancelOAuth();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
    builder.setIcon(R.drawable.ic_dialog_key_red);

    // Title shows the provider name in parentheses when one is known
    StringBuilder title = new StringBuilder();
    title.append(JniAdExt.getString("ad.account.oauth.title"));
    // With provider "Example" the title becomes the title text followed by " (Example)", while an
    // empty provider leaves only the title text.
    if (!TextUtils.isEmpty(this.provider)) {
      title.append(" (");
      title.append(this.provider);
      title.append(")");
    }
    builder.setTitle(title.toString());

    View view = requireActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_account_oauth_waiting, null);
    fillMessage(view);
    builder.setView(view);

    builder.setPositiveButton(JniAdExt.getString("ad.account.login.back"), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        JniAdExt.cancelOAuth();
      }
    });

    AlertDialog dialog = builder.create();
    // A touch outside the dialog does not cancel it, so the wait ends through the back button or a
    // cancel that reaches onCancel.
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }
}

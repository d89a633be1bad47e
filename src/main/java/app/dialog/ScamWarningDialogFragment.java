/*
 * Warns the user before a session is accepted and keeps the accept button disabled during a
 * countdown, 10 seconds at first, with the remaining seconds appended to its label. Each tick
 * writes the remaining time into timerMillis. onSaveInstanceState stores that value and onCreate
 * reads it back, so a recreated dialog resumes from the last tick instead of starting over.
 * ScamShowListener starts the countdown each time the dialog is shown, cancelling any timer
 * already running, and onDestroy cancels it too. Cancelling through the cancel button or the back
 * key reaches onCancel, which reports the session index to the host activity through
 * ScamWarningListener.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

public class ScamWarningDialogFragment extends BaseDialogFragment {

  @NonNull
  public static ScamWarningDialogFragment newInstance(final int sessionIdx) {
    ScamWarningDialogFragment frag = new ScamWarningDialogFragment();

    Bundle args = new Bundle();
    args.putInt("skey_scam_session_idx", sessionIdx);
    // Initial countdown length in milliseconds; a saved state replaces it with the time left at
    // the last tick.
    args.putLong("skey_scam_timer_millis", 10000L);
    frag.setArguments(args);

    return frag;
  }

  /**
   * Set from the host in onAttach and cleared in onDetach; onCancel skips the callback while it is
   * null.
   */
  @Nullable
  ScamWarningListener listener;

  private int sessionIdx;

  /**
   * Remaining countdown time in milliseconds. The timer writes it on each tick, and it is saved
   * with the instance state.
   */
  long timerMillis;

  @Nullable
  CountDownTimer timer;

  @Nullable
  private View warningView;

  /**
   * The host context must implement ScamWarningListener, otherwise the cast throws
   * ClassCastException.
   */
  @Override
  public void onAttach(@Nullable Context context) {
    super.onAttach(context);
    listener = (ScamWarningListener) context;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = resolveArgs(savedInstanceState);
    sessionIdx = args.getInt("skey_scam_session_idx");
    timerMillis = args.getLong("skey_scam_timer_millis");
  }

  /**
   * Stops further ticks, so the timer no longer writes to the button or to this fragment.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (timer != null) {
      timer.cancel();
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  @Override
  public void onSaveInstanceState(@NonNull final Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("skey_scam_session_idx", sessionIdx);
    outState.putLong("skey_scam_timer_millis", timerMillis);
  }

  /**
   * Runs for the cancel button, which calls cancel, and for the back key. Outside touches are
   * disabled below, and the accept button only dismisses, so accepting never reports a
   * cancellation.
   */
  @Override
  public void onCancel(final DialogInterface dialog) {
    super.onCancel(dialog);
    if(listener != null) {
      listener.onScamWarningCancelled(sessionIdx);
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    final Activity activity = requireActivity();
    final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.ScamWarningDialogTheme);

    builder.setTitle(JniAdExt.getStringResource("ad.accept.warn.title"));

    LayoutInflater inflater = activity.getLayoutInflater();
    final View dialogView = inflater.inflate(R.layout.fragment_scam_warning_dialog, null);
    bindViews(dialogView);
    this.warningView = dialogView;
    builder.setView(dialogView);
    // The handler is empty, but the dialog still dismisses on click, and that does not go through
    // onCancel.
    builder.setPositiveButton(JniAdExt.getStringResource("ad.accept.warn.btn"),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

          }
        });
    builder.setNegativeButton(JniAdExt.getStringResource("ad.dlg.cancel"), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        Dialog dialogInterface = getDialog();
        if (dialogInterface != null)
          dialogInterface.cancel();
      }
    });

    final AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false);
    dialog.setOnShowListener(new ScamShowListener(this));
    return dialog;
  }

  class ScamShowListener implements DialogInterface.OnShowListener {

    @NonNull
    final ScamWarningDialogFragment fragment;

    ScamShowListener(final ScamWarningDialogFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onShow(final DialogInterface dialogInterface) {
      final AlertDialog alertDialog = (AlertDialog) dialogInterface;
      final Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
      if (button != null) {
        button.setEnabled(false);

        final FragmentActivity context = fragment.getActivity();
        if (context != null) {
          button.setTextColor(
              AndroidUtils.getColor(context, R.color.colorScamWarningPositiveButtonDisabled)
          );
        }

        // Captured before any countdown suffix is added, so each tick and the finish can rebuild
        // or restore the plain label.
        final CharSequence buttonTextOriginal = button.getText();

        // Without this, a repeated show would leave two timers writing to the same button.
        if (fragment.timer != null) {
          fragment.timer.cancel();
        }

        // Counts down from the saved remaining time and ticks every 200 ms. start returns the
        // timer itself, so the field holds the running instance.
        fragment.timer = new ButtonCountdownTimer(
            this,
            fragment.timerMillis,
            200,
            button,
            buttonTextOriginal,
            context
        ).start();
      }
    }

    class ButtonCountdownTimer extends CountDownTimer {

      @NonNull
      final ScamShowListener listener;

      @NonNull
      final Button button;

      @NonNull
      final CharSequence text;

      @Nullable
      final FragmentActivity context;

      ButtonCountdownTimer(
          final ScamShowListener listener,
          long millisInFuture,
          long countDownInterval,
          @NonNull final Button button,
          @NonNull final CharSequence text,
          @Nullable final FragmentActivity context
      ) {
        super(millisInFuture, countDownInterval);

        this.listener = listener;
        this.button = button;
        this.text = text;
        this.context = context;
      }

      /**
       * Saves progress into the fragment before posting the label update to the main thread.
       */
      @Override
      public void onTick(long millisUntilFinished) {
        listener.fragment.timerMillis = millisUntilFinished;
        AndroidUtils.runOnMainThread(new TickRunnable(this, millisUntilFinished));
      }

      class TickRunnable implements Runnable {

        @NonNull
        final ButtonCountdownTimer timer;

        final long millis;

        TickRunnable(@NonNull final ButtonCountdownTimer timer, final long millis) {
          this.timer = timer;
          this.millis = millis;
        }

        @Override
        public void run() {
          // Rounds up to whole seconds. 9801 ms gives (9801 + 999) / 1000 = 10 and 1 ms gives 1,
          // so the label never shows 0 while the button is still disabled.
          final long seconds = (millis + 999) / 1000;
          final String buttonText = String.valueOf(timer.text) + " (" + seconds + ")";

          timer.button.setText(buttonText);
        }

      }

      /**
       * On the main thread, restores the captured label, enables the button and, if an activity
       * was available, switches to the enabled colour.
       */
      @Override
      public void onFinish() {
        AndroidUtils.runOnMainThread(new FinishRunnable(this));
      }

      class FinishRunnable implements Runnable {

        @NonNull
        final ButtonCountdownTimer timer;

        FinishRunnable(@NonNull final ButtonCountdownTimer timer) {
          this.timer = timer;
        }

        @Override
        public void run() {
          timer.button.setText(timer.text);
          timer.button.setEnabled(true);

          if (timer.context != null) {
            timer.button.setTextColor(
                AndroidUtils.getColor(timer.context, R.color.colorScamWarningPositiveButtonEnabled)
            );
          }

        }

      }
    }

  }

  /**
   * Each view is set only if its lookup succeeds, so a missing id leaves just that part unfilled.
   */
  private void bindViews(@Nullable final View dialogRoot) {
    if (dialogRoot == null) {
      return;
    }

    final TextView tvDialogWarningMsg = (TextView) dialogRoot.findViewById(R.id.scam_warning_dialog_message);
    if (tvDialogWarningMsg != null) {
      tvDialogWarningMsg.setText(JniAdExt.getStringResource("ad.accept.warn.msg"));
    }

    final TextView tvDialogWarningLinkBtn = (TextView) dialogRoot.findViewById(R.id.scam_warning_dialog_link);
    if (tvDialogWarningLinkBtn != null) {
      tvDialogWarningLinkBtn.setText(AndroidUtils.fromHtml("<u>" + JniAdExt.getStringResource("ad.accept.warn.link") + "</u>"));
      // The link URL is looked up again on every click.
      tvDialogWarningLinkBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          AndroidUtils.openWebPage(getContext(), JniAdExt.getUrlResource("ad.accept.warn.link.href"));
        }
      });
    }

  }

  /**
   * Implemented by the host activity. Overriding onScamWarningCancelled replaces the default call
   * to setZFlag.
   */
  public interface ScamWarningListener {
    /**
     * The host rejects the session in setZFlag.
     */
    default void onScamWarningCancelled(final int sessionIdx) {
      setZFlag(sessionIdx);
    }

    void setZFlag(int sessionIdx);
  }

}

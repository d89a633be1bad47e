/*
 * Shows a message fetched from JniAdExt.getAnyMessages for a channel in a dialog with an optional
 * title, text and image, plus a countdown progress bar that keeps the close control hidden until
 * it runs out. newInstance reports the show event and stores the channel id, an optional address
 * and the clamped countdown length in the arguments. onCreate reads them back and loads the first
 * message. onCreateDialog builds the view through populateView, refits image dialogs on layout
 * changes and starts a CountDownTimer when the dialog is shown; two runnables then drive the bar
 * and the close state. onSaveInstanceState keeps the remaining time, and onDestroyView cancels the
 * timer and drops view references.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.BitmapEntry;
import com.nortetra.anydeskandroid.ExtendedScheduleItem;
import com.nortetra.anydeskandroid.ScheduleItem;
import com.nortetra.anydeskandroid.ThumbnailItem;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import app.modes.ClientInfoId;
import app.modes.InviteEvent;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import java.util.ArrayList;

public class AnyMessageDialogFragment extends BaseDialogFragment {
    private final Logging log = new Logging("AnyMessageDialogFragment");
    private ScheduleItem message;
    private View dialogView;
    private FrameLayout dialogFrame;
    private ProgressBar progressBar;
    private FrameLayout closeClickableArea;
    private ImageView closeButton;
    private CountDownTimer countDownTimer;
    /**
     * Gates the close controls through updateButtons; set false when a countdown starts on show
     * and true when it ends or when there is no countdown.
     */
    private boolean countdownFinished;
    /**
     * Optional address from the two-argument newInstance; null otherwise, and used only when a
     * close click maps the channel id to ci_before_session.
     */
    private String connectAddr;
    private long channelId;
    /**
     * Last visible display frame the dialog was fitted to, so the layout listener refits only when
     * one of its four edges changes.
     */
    private Rect lastVisibleFrame;
    /**
     * Full countdown length recomputed in onCreate; it is the divisor of the progress fraction,
     * and a countdown only starts when it is above zero.
     */
    private long totalMillis;
    /**
     * Time left on the countdown; read from the arguments, updated on every tick and saved with
     * instance state so a recreated dialog resumes instead of restarting.
     */
    private long remainingMillis;

    /**
     * Does nothing when mainControl is null; otherwise hands the address, possibly null, to its
     * setSubtitle.
     */
    private void connectToAddress(String conAddr) {
        if(mainControl!=null)
            mainControl.setSubtitle(conAddr);
    }

    public static AnyMessageDialogFragment newInstance(ScheduleItem item) {
        // The show event is reported in the factory, not in a lifecycle callback, so recreating
        // the fragment from saved state does not report it again.
        JniAdExt.reportAnyMessageEvent(item.category, InviteEvent.evt_show);
        AnyMessageDialogFragment dialogFragment=new AnyMessageDialogFragment();
        Bundle args=new Bundle();
        args.putLong("skey_motd_channel_id", item.category);
        // colorIndex is read as seconds and clamped to 0 to 40 s: 12 gives 12000 ms, 90 gives
        // 40000 and a negative value gives 0, which later means no countdown.
        args.putLong("skey_motd_timer_remaining_millis", dialogFragment.clampMillis((long) item.colorIndex * 1000, 0, 40000L));
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    public static AnyMessageDialogFragment newInstance(ScheduleItem item, String connectAddr) {
        AnyMessageDialogFragment dialogFragment=newInstance(item);
        Bundle bundle=dialogFragment.getArguments();
        if(bundle!=null) {
            // The address joins the same arguments, so onCreate and onSaveInstanceState carry it
            // with the channel id and timer.
            bundle.putString("skey_motd_CONNECT_ADDR", connectAddr);
        }
        return dialogFragment;
    }

    /**
     * Title and text must be non-null because isEmpty is called on them; onCreateDialog turns
     * nulls into empty strings before calling this.
     */
    private void populateView(View view, String title, String text, Bitmap bitmap, int titleTextColor, int textTextColor, int gradientColor1, int gradientColor2, String actionURL) {
        if(view==null)
            return;

        dialogFrame=view.findViewById(R.id.motd_dialog_frame);
        closeButton=view.findViewById(R.id.motd_dialog_close_top_right);
        closeClickableArea=view.findViewById(R.id.motd_dialog_close_clickable_area);
        progressBar=view.findViewById(R.id.motd_dialog_progress_bar);
        TextView titleView=view.findViewById(R.id.motd_dialog_title);
        TextView textView=view.findViewById(R.id.motd_dialog_text);
        ImageView imageView=view.findViewById(R.id.motd_dialog_image);

        // Focus swaps the clickable area's padding between two dimension resources, changing its
        // size while focused.
        closeClickableArea.setOnFocusChangeListener((v, hasFocus) -> {
            int paddingId = hasFocus ? R.dimen.motd_dialog_close_clickable_area_focused_padding :
                    R.dimen.motd_dialog_close_clickable_area_unfocused_padding;
            int padding = AndroidUtils.getDimensionPx(getContext(), paddingId);
            v.setPadding(padding, padding, padding, padding);
        });

        closeClickableArea.setOnClickListener(v -> {
            // The channel id is narrowed to int and looked up; only ci_before_session calls
            // connectToAddress, and an unknown id or any other value just dismisses.
            ClientInfoId ci_id=ClientInfoId.fromValue((int)channelId, null);
            if (ci_id!=null) {
                switch (ci_id) {
                    case ci_before_session:
                        connectToAddress(connectAddr);
                        break;
                    default:
                        break;
                }
            }
            dismiss();
        });

        // The frame opens the link only for a non-empty URL; otherwise it gets no click handler.
        if(actionURL!=null && !actionURL.isEmpty()) {
            dialogFrame.setOnClickListener(v -> AndroidUtils.openUrl(getActivity(), actionURL));
        }

        titleView.setText(title);
        textView.setText(text);

        // Without a bitmap the frame gets a gradient background; with one the image view shows it
        // and the frame keeps its inflated background.
        if(bitmap==null) {
            dialogFrame.setBackground(AndroidUtils.createGradientDrawable(gradientColor1, gradientColor2));
        } else {
            imageView.setImageBitmap(bitmap);
        }

        titleView.setTextColor(titleTextColor);
        textView.setTextColor(textTextColor);
        titleView.setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
        textView.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        imageView.setVisibility(bitmap==null ? View.GONE : View.VISIBLE);
    }

    // The close button stays hidden and disabled until the countdown has finished.
    private void updateButtons() {
        ImageView closeButton=this.closeButton;
        View closeClickableArea=this.closeClickableArea;
        // Skips when the views are gone, as after onDestroyView cleared these references.
        if(closeButton==null || closeClickableArea==null)
            return;

        if(this.countdownFinished) {
            closeButton.setVisibility(View.VISIBLE);
            closeClickableArea.setEnabled(true);
        } else {
            closeButton.setVisibility(View.GONE);
            closeClickableArea.setEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three keys read here are those written by newInstance and onSaveInstanceState.
        Bundle args=resolveArgs(savedInstanceState);
        this.connectAddr=args.getString("skey_motd_CONNECT_ADDR");
        this.channelId=args.getLong("skey_motd_channel_id");
        this.remainingMillis=args.getLong("skey_motd_timer_remaining_millis");
        ArrayList<ScheduleItem> items= JniAdExt.getAnyMessages(this.channelId);
        // With no message the fragment dismisses and returns early, leaving message null so
        // onCreateDialog falls back to the base dialog.
        if(items.isEmpty()) {
            log.info("Failed to get anyMessage from channel "+this.channelId);
            dismiss();
            return;
        }
        this.message=items.get(0);
        // Uses the same clamp as newInstance, so on first creation it equals remainingMillis and
        // the bar starts at 0 percent.
        this.totalMillis=clampMillis((long) this.message .colorIndex * 1000, 0, 40000L);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is cancelled first so no further ticks post progress updates after the views
        // are released.
        if(this.countDownTimer!=null) {
            this.countDownTimer.cancel();
            this.countDownTimer=null;
        }
        this.dialogView=null;
        this.progressBar=null;
        this.closeButton=null;
        // Listeners are detached before the references are dropped because they reference this
        // fragment.
        if(this.closeClickableArea!=null) {
            this.closeClickableArea.setOnFocusChangeListener(null);
            this.closeClickableArea.setOnClickListener(null);
            this.closeClickableArea=null;
        }
        if(this.dialogFrame!=null) {
            this.dialogFrame.setOnClickListener(null);
            this.dialogFrame=null;
        }
        this.message=null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("skey_motd_CONNECT_ADDR", this.connectAddr);
        outState.putLong("skey_motd_channel_id", this.channelId);
        // Saving the remaining time rather than the original length lets a recreated dialog
        // continue where the countdown stopped.
        outState.putLong("skey_motd_timer_remaining_millis", this.remainingMillis);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(this.message==null)
            return super.onCreateDialog(savedInstanceState);
        String title=null;
        String text=null;
        String actionURL=this.message.link;
        int thumbnailWidthPx=0;
        int thumbnailHeightPx=0;
        int titleTextColor=0;
        int textTextColor=0;
        int gradientColor1=0;
        int gradientColor2=0;
        Bitmap thumbnail=null;

        // The numeric type picks which subclass the message is cast to and which fields fill
        // title, text and image; any other value leaves them all null, and null title and text
        // become empty.
        switch(this.message.mType) {
            case 1: {
                ExtendedScheduleItem extendedItem=(ExtendedScheduleItem)message;
                title=extendedItem.subject;
                text=extendedItem.organizer;
                thumbnailWidthPx=extendedItem.reminderMinutes;
                thumbnailHeightPx=extendedItem.repeatInterval;
                titleTextColor=extendedItem.mColor1;
                textTextColor=extendedItem.mColor2;
                break;
            }
            case 2: {
                BitmapEntry bitmapEntry=(BitmapEntry)message;
                thumbnail=bitmapEntry.bitmap;
                break;
            }
            case 3: {
                ThumbnailItem thumbnailItem=(ThumbnailItem)message;
                title=thumbnailItem.title2;
                text=thumbnailItem.path;
                thumbnail=thumbnailItem.thumbnail;
                thumbnailWidthPx=thumbnailItem.width;
                thumbnailHeightPx=thumbnailItem.height;
                break;
            }
        }

        if(title==null) {
            title="";
        }
        if(text==null) {
            text="";
        }

        Activity activity=requireActivity();
        AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(activity);
        this.dialogView=activity.getLayoutInflater().inflate(R.layout.fragment_anymessage_dialog, null);
        populateView(this.dialogView, title, text, thumbnail, titleTextColor, textTextColor, gradientColor1, gradientColor2, actionURL);
        dialogBuilder.setView(this.dialogView);
        final Dialog dialog=dialogBuilder.create();

        // Only image dialogs are resized: each global layout pass reads the window's visible frame
        // and refits the dialog to the bitmap when that frame has changed.
        if(thumbnail!=null) {
            final Bitmap fixedSizeBitmap=thumbnail;
            this.dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect visibleDisplayFrame=new Rect();
                    AnyMessageDialogFragment.this.dialogView.getWindowVisibleDisplayFrame(visibleDisplayFrame);
                    // Comparing all four edges keeps fitDialogToBitmap from running on layout
                    // passes where the visible frame is unchanged.
                    if(AnyMessageDialogFragment.this.lastVisibleFrame==null
                            || visibleDisplayFrame.top!=AnyMessageDialogFragment.this.lastVisibleFrame.top
                            || visibleDisplayFrame.bottom!=AnyMessageDialogFragment.this.lastVisibleFrame.bottom
                            || visibleDisplayFrame.left!=AnyMessageDialogFragment.this.lastVisibleFrame.left
                            || visibleDisplayFrame.right!=AnyMessageDialogFragment.this.lastVisibleFrame.right) {
                        AnyMessageDialogFragment.this.lastVisibleFrame=visibleDisplayFrame;
                        ViewHelper.fitDialogToBitmap(dialog, fixedSizeBitmap, visibleDisplayFrame);
                    }
                }
            });
        }

        // Touches outside do not cancel the dialog, so the countdown cannot be skipped by tapping
        // past it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface ownerDialog) {
                ProgressBar progressBar=AnyMessageDialogFragment.this.progressBar;
                // A countdown runs only with a positive total and a bound progress bar; otherwise
                // the bar is shown full and close is enabled at once.
                if (AnyMessageDialogFragment.this.totalMillis > 0 && progressBar!=null) {
                    AnyMessageDialogFragment.this.countdownFinished = false;
                    AnyMessageDialogFragment.this.updateButtons();

                    // A timer from an earlier show is cancelled so two timers never write
                    // remainingMillis at the same time.
                    if (AnyMessageDialogFragment.this.countDownTimer != null) {
                        AnyMessageDialogFragment.this.countDownTimer.cancel();
                    }

                    // Starts from remainingMillis, not totalMillis, so a restored dialog resumes;
                    // ticks arrive every 200 ms.
                    AnyMessageDialogFragment.this.countDownTimer = new CountDownTimer(AnyMessageDialogFragment.this.remainingMillis, 200) {
                        public void onTick(long millisUntilFinished) {
                            AnyMessageDialogFragment.this.remainingMillis=millisUntilFinished;
                            // The shared runnable reads the remainingMillis just stored, so each
                            // tick recomputes the bar from the latest value.
                            AndroidUtils.runOnMainThread(AnyMessageDialogFragment.this.updateProgressRunnable);
                        }

                        public void onFinish() {
                            AndroidUtils.runOnMainThread(AnyMessageDialogFragment.this.finishProgressRunnable);
                        }
                    }.start();
                } else {
                    if(progressBar!=null) {
                        progressBar.setProgress(100);
                    }
                    AnyMessageDialogFragment.this.countdownFinished = true;
                    AnyMessageDialogFragment.this.updateButtons();
                }
            }
        });

        dialog.show();

        return dialog;
    }

    private final Runnable updateProgressRunnable=new Runnable() {
        @Override
        public void run() {
            ProgressBar progressBar=AnyMessageDialogFragment.this.progressBar;
            if(progressBar==null)
                return;

            // Elapsed share as a percent: with totalMillis 10000 and remainingMillis 4000 this is
            // (10000 - 4000) * 100.0 / 10000 = 60.
            int progress=(int)((AnyMessageDialogFragment.this.totalMillis -AnyMessageDialogFragment.this.remainingMillis)*100.0/AnyMessageDialogFragment.this.totalMillis);
            progressBar.setProgress(progress);
        }
    };

    private final Runnable finishProgressRunnable=new Runnable() {
        @Override
        public void run() {
            ProgressBar progressBar=AnyMessageDialogFragment.this.progressBar;
            if(progressBar==null)
                return;

            // Forces 100 percent because the last tick can leave the bar short of full, then shows
            // and enables close.
            progressBar.setProgress(100);
            AnyMessageDialogFragment.this.countdownFinished=true;
            AnyMessageDialogFragment.this.updateButtons();
        }
    };

    /**
     * Clamps into the range from lower to upper: with 0 and 40000, 55000 becomes 40000 and -3000
     * becomes 0; lower must not exceed upper.
     */
    private long clampMillis(long millis, long clampedLowerBound, long clampedUpperBound) {
        return Math.min(clampedUpperBound, Math.max(clampedLowerBound, millis));
    }

}

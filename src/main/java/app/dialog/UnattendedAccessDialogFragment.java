/*
 * Shows an information dialog about unattended access, with a help-center link and a
 * don't-show-again check box. The check box state is written to MainApplication when the dialog
 * closes through OK or by being cancelled, so either path records the choice. bindViews fills the
 * texts from JniAdExt string resources and registers the scroll and layout listeners, and
 * onDestroy unregisters them. Scroll hints above and below the content appear or hide depending on
 * how far the content is scrolled from each end.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.ListenerScrollView;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.netinfo.AppSettings;

public class UnattendedAccessDialogFragment
    extends BaseDialogFragment
    implements ListenerScrollView.ScrollListener {

    /**
     * Scrolled child whose layout changes trigger a hint update.
     */
    private View content;
    private ListenerScrollView scrollView;
    private View scrollHintTop;
    private View scrollHintBottom;
    /**
     * Pixel distance from either end beyond which a hint shows. Example: at 480 dpi, 25 * 480 /
     * 160 = 75 px.
     */
    private int hintThreshold;

    private final View.OnLayoutChangeListener layoutChangeListener =
            new View.OnLayoutChangeListener()
            {

                @Override
                public void onLayoutChange(View v, int l, int t,
                                           int r, int b,
                                           int oldL, int oldT,
                                           int oldR, int oldB)
                {
                    updateScrollHints(scrollView);
                }
            };

    /**
     * Example: content bottom 900, view height 500 and scrollY 0 give offsetToBottom 400, so with
     * a threshold of 75 the top hint is hidden and the bottom hint shown.
     */
    private void updateScrollHints(ListenerScrollView scrollView) {
        if (scrollView == null) {
            return;
        }

        int scrollY = scrollView.getScrollY();
        View childView = scrollView.getChildAt(scrollView.getChildCount() - 1);
        if (childView == null) {
            return;
        }

        int offsetToBottom = childView.getBottom() - (scrollView.getHeight() + scrollY);

        ViewHelper.setViewVisibility(scrollHintTop, scrollY < hintThreshold ? View.INVISIBLE : View.VISIBLE);
        ViewHelper.setViewVisibility(scrollHintBottom, offsetToBottom < hintThreshold ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Reads the check box from the dialog's own view tree, so it does nothing once the dialog is
     * gone. Otherwise the stored flag is overwritten with the current state, including false.
     */
    private void saveDontShowAgain() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        CheckBox checkBox = dialog.findViewById(R.id.unattended_access_info_dialog_disable_checkbox);
        MainApplication.getInstance().setUnattendedAccessInfoDisabled(checkBox.isChecked());
    }

    private void bindViews(View view) {
        scrollView = view.findViewById(R.id.unattended_access_dialog_scroll_view);
        content = view.findViewById(R.id.unattended_access_dialog_content);
        scrollHintTop = view.findViewById(R.id.unattended_access_dialog_scroll_hint_top);
        scrollHintBottom = view.findViewById(R.id.unattended_access_dialog_scroll_hint_bottom);

        TextView message = view.findViewById(R.id.unattended_access_dialog_message);
        TextView helpLink = view.findViewById(R.id.unattended_access_dialog_help_center_link);
        TextView dontShowAgain = view.findViewById(R.id.unattended_access_info_dialog_disable_checkbox_description);

        ViewHelper.setTextSafe(message, JniAdExt.getStringResource("ad.cfg.sec.access.info"));
        // The link text is wrapped in an underline tag and parsed as HTML so it looks like a link.
        // Tapping it opens the page from the URL resource through AndroidUtils.openWebPage.
        ViewHelper.setTextSafe(helpLink, AndroidUtils.fromHtml("<u>" + JniAdExt.getStringResource("ad.cfg.sec.access.info_link") + "</u>"));
        ViewHelper.setTextSafe(dontShowAgain, JniAdExt.getStringResource("ad.gen.dont_show_again"));

        ViewHelper.setViewClickListener(helpLink, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidUtils.openWebPage(getContext(), JniAdExt.getUrlResource("ad.cfg.sec.access.info_link.href"));
            }
        });

        // Both listeners registered here are removed in onDestroy.
        scrollView.setListener(this);
        content.addOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Requires bindViews to have run, since these views are used without null checks.
        scrollView.setListener(null);
        content.removeOnLayoutChangeListener(layoutChangeListener);

        scrollView = null;
        content = null;
        scrollHintTop = null;
        scrollHintBottom = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Closing with the back key still records the check box.
        saveDontShowAgain();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = requireActivity();
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        // scroll hint threshold: 25 dp in pixels
        hintThreshold = (int) (25.0f * AppSettings.getEffectiveYdpi() / 160.0f);

        View view = layoutInflater.inflate(R.layout.fragment_unattended_access_dialog, null);
        // hintThreshold is already assigned above, so any hint update triggered by these listeners
        // uses it.
        bindViews(view);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(JniAdExt.getStringResource("ad.cfg.sec.access"));
        builder.setView(view);
        // OK only saves. The button closes the dialog without calling onCancel, which is why both
        // paths save.
        builder.setPositiveButton(JniAdExt.getStringResource("ad.dlg.ok"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveDontShowAgain();
                    }
                });

        AlertDialog dialog = builder.create();
        // Outside touches are ignored, so the dialog closes only through OK or the back key.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * No arguments are needed because nothing is read back in onCreate.
     */
    public static UnattendedAccessDialogFragment newInstance() {
        return new UnattendedAccessDialogFragment();
    }

    @Override
    public void onScrolled(ListenerScrollView view, int x, int y, int oldX, int oldY) {
        updateScrollHints(view);
    }
}

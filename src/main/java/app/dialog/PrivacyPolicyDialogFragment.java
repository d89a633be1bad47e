/*
 * Shows a dialog with the privacy text, an imprint link and a privacy policy link inside a scroll
 * view. Pressing the positive button records acceptance by storing true under
 * "privacy_statement_shown". onCreateDialog computes the scroll threshold, inflates the layout and
 * calls bindViews. bindViews fills the view fields, registers this fragment as the scroll listener
 * and adds a layout listener to the content. Both listeners lead to updateScrollHints, which shows
 * or hides the top and bottom hint views. For the language codes zh-cn, zh and zh-sg, a reject
 * button stores false and ends the process, and onDestroy unregisters both listeners.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.ListenerScrollView;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.netinfo.AppSettings;

public class PrivacyPolicyDialogFragment extends BaseDialogFragment implements ListenerScrollView.ScrollListener {

  @NonNull
  public static PrivacyPolicyDialogFragment newInstance() {
    return new PrivacyPolicyDialogFragment();
  }

  @Override
  public void onScrolled(@Nullable ListenerScrollView scrollView,
                         int scrollX,
                         int scrollY,
                         int oldScrollX,
                         int oldScrollY) {
    updateScrollHints(scrollView);
  }

  /**
   * The threshold is how far, in pixels, the viewport must be from either end of the content
   * before that end's hint shows. For example, an effective ydpi of 320 gives 320 * 25 / 160 = 50
   * px, truncated by the int cast.
   */
  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
    // 25dp converted to pixels
    this.scrollThreshold = (int) (AppSettings.getEffectiveYdpi() * 25.0F / 160.0F);

    final Activity activity = requireActivity();

    LayoutInflater inflater = activity.getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.fragment_privacy_policy_dialog, null);

    // Must run before the dialog is shown, because the listeners it registers read the fields it
    // assigns.
    bindViews(dialogView);

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    builder.setTitle(JniAdExt.getStringResource("ad.about.ver.privacy"));
    builder.setView(dialogView);

    builder.setPositiveButton(JniAdExt.getStringResource("ad.about.ver.privacy.agree"),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            SharedPreferences prefs = MainApplication.getInstance().getPrefs();
            // The dialog closes itself after this handler, so only the preference write is needed
            // here.
            AndroidUtils.putBooleanPref(prefs, "privacy_statement_shown", true);
          }
        });

    if (isChineseLocale()) {
      builder.setNegativeButton(JniAdExt.getStringResource("ad.about.ver.privacy.reject"), null);
    }

    final AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false);
    if (isChineseLocale()) {
      // The negative button exists only once the dialog is shown, so its listener is swapped in
      // here. A View listener replaces the dialog's own click handling, so the null builder
      // listener never runs and the dialog is not dismissed before the process exits.
      dialog.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialogInterface) {
          Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
          button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              SharedPreferences prefs = MainApplication.getInstance().getPrefs();
              AndroidUtils.putBooleanPref(prefs, "privacy_statement_shown", false);
              System.exit(0);
            }
          });
        }
      });
    }
    return dialog;
  }

  @Nullable
  private View contentView;

  @Nullable
  private ListenerScrollView scrollView;

  @Nullable
  private View topScrollHint;

  @Nullable
  private View bottomScrollHint;

  private int scrollThreshold;

  /**
   * A null root returns before any field is set, which leaves every view field null.
   */
  private void bindViews(final View dialogRoot) {
    if (dialogRoot == null) {
      return;
    }

    scrollView = (ListenerScrollView) dialogRoot.findViewById(R.id.privacy_policy_dialog_scroll_view);
    contentView = dialogRoot.findViewById(R.id.privacy_policy_dialog_content);

    topScrollHint = dialogRoot.findViewById(R.id.privacy_policy_dialog_scroll_hint_top);
    bottomScrollHint = dialogRoot.findViewById(R.id.privacy_policy_dialog_scroll_hint_bottom);

    final TextView message = (TextView) dialogRoot.findViewById(R.id.privacy_policy_dialog_message);
    final TextView imprint = (TextView) dialogRoot.findViewById(R.id.privacy_policy_dialog_imprint_link);
    final TextView privacyPolicy = (TextView) dialogRoot.findViewById(R.id.privacy_policy_dialog_privacy_policy_link);

    ViewHelper.setTextSafe(message, JniAdExt.getStringResource("ad.about.ver.privacy.msg"));
    ViewHelper.setTextSafe(imprint, AndroidUtils.fromHtml("<u>" + JniAdExt.getStringResource("ad.link.imprint") + "</u>"));
    ViewHelper.setTextSafe(privacyPolicy, AndroidUtils.fromHtml("<u>" + JniAdExt.getStringResource("ad.about.ver.privacy.learn_more") + "</u>"));

    ViewHelper.setViewClickListener(
        imprint,
        (final View v) -> AndroidUtils.openWebPage(getContext(), JniAdExt.getUrlResource("ad.link.imprint.href"))
    );

    ViewHelper.setViewClickListener(
        privacyPolicy,
        (final View v) -> AndroidUtils.openWebPage(getContext(), JniAdExt.getUrlResource("ad.about.ver.privacy.href"))
    );

    // Hints update both when the user scrolls and when the content resizes, for example after the
    // texts above are set.
    scrollView.setListener(this);
    contentView.addOnLayoutChangeListener(layoutChangeListener);
  }

  /**
   * Removes the same listener instance that bindViews added, then drops the view references held
   * by the fragment.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    scrollView.setListener(null);
    contentView.removeOnLayoutChangeListener(layoutChangeListener);

    scrollView = null;
    contentView = null;
    topScrollHint = null;
    bottomScrollHint = null;
  }

  /**
   * dY is how far the content's bottom lies below the visible area. With a child bottom of 1000, a
   * view height of 400, scrollY 560 and a threshold of 50, dY is 40, so the bottom hint hides. The
   * top hint shows because 560 is at least 50.
   */
  private void updateScrollHints(final @Nullable ListenerScrollView scrollView) {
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
   * Kept in a field so the same instance can be removed in onDestroy. It reads the scrollView
   * field at call time, and that field is null after onDestroy, so later calls return early.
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

  /**
   * Compares exactly and case-sensitively against three codes, so any other value, such as
   * "zh-tw", gives false.
   */
  private boolean isChineseLocale() {
    String language = JniAdExt.getAdLanguage();

    if (language.equals("zh-cn") || language.equals("zh") || language.equals("zh-sg")) {
      return true;
    }

    return false;
  }

}

/*
 * Shows a license banner in a TextView whose text and visibility follow the license banner type
 * reported by JniAdExt. The caller's flag from setVisible is combined with that type, so the
 * banner appears only when the flag is set and the type is not bt_none. setTextView binds the view
 * and refreshes both text and visibility at once, so a flag set earlier takes effect as soon as a
 * view exists. showCountdown replaces the text with the free-license message followed by a
 * formatted disconnect countdown.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.view.View;
import android.widget.TextView;

import com.nortetra.jni.JniAdExt;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import app.modes.LicenseStatus;

public class AdBannerController
{
    public void setVisible(boolean visible)
    {
        this.visible = visible;
        updateVisibility();
    }
    public void setTextView(TextView view)
    {
        textView = view;
        updateText();
        updateVisibility();
    }
    public void updateText()
    {
        String adBannerText;
        LicenseStatus status = JniAdExt.getLicenseBannerType();
        // The expired and expires-soon texts are chosen by type; every other type, bt_none
        // included, gets the free text, which stays hidden for bt_none.
        if (status.equals(LicenseStatus.bt_expired)) {
            adBannerText = JniAdExt.getStringResource("ad.banner.expired.needs_review_by_legal.android");
        } else if (status.equals(LicenseStatus.bt_expires_soon)) {
            adBannerText = JniAdExt.getStringResource("ad.banner.expires.needs_review_by_legal.android");
        } else {
            adBannerText = JniAdExt.getStringResource("ad.banner.free.needs_review_by_legal.android");
        }
        ViewHelper.setTextSafe(textView, adBannerText);
    }
    public void updateVisibility()
    {
        // The license type is read again on each call, so a change in the native state shows up on
        // the next refresh without calling setVisible.
        int newVisibility = visible && !JniAdExt.getLicenseBannerType().equals(LicenseStatus.bt_none) ? View.VISIBLE : View.GONE;
        ViewHelper.setViewVisibility(textView, newVisibility);
    }

    public void showCountdown(int countdown) {
        String unit;
        int tmpCountdown;
        // The shown value is one more than the whole units left. For example, 125 seconds gives
        // 125 / 60 = 2, shown as 3 minutes, and 0 seconds is shown as 1 second.
        if (countdown >= 60) {
            int minutes = countdown / 60;
            unit = JniAdExt.getStringResource("ad.status.app.status_bar.minutes");
            tmpCountdown = minutes + 1;
        } else {
            unit = JniAdExt.getStringResource("ad.status.app.status_bar.seconds");
            tmpCountdown = countdown + 1;
        }

        String formatString = JniAdExt.getStringResource("ad.banner.disconnect_countdown.needs_review_by_legal.android");
        // The format string receives the number first and the unit second.
        String action = String.format(formatString, tmpCountdown, unit);
        String text = JniAdExt.getStringResource("ad.banner.free.needs_review_by_legal.android") + " " + action;
        ViewHelper.setTextSafe(textView, text);
        updateVisibility();
    }


    /**
     * Stays null until setTextView is called.
     */
    private TextView textView = null;
    private boolean visible = false;
}

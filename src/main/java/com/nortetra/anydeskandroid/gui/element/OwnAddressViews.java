/*
 * Keeps two parallel copies of the own-address card, one inside each of two layouts, and drives
 * them as one. Every setter writes the same text, listener, tint or visibility to both copies, so
 * whichever layout selectPrimary leaves visible already shows the current state. The constructor
 * looks up each child view by id inside each layout once and caches the results in paired fields.
 * The address and setup-icon getters return the copy in the layout the primary flag selects.
 * clear() detaches the listeners first and then drops every cached view, after which the getters
 * return null or an empty string.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.BidiFormatter;

import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;

public class OwnAddressViews {
    private LinearLayout firstLayout;
    private LinearLayout secondLayout;

    private TextView firstTitle;
    private TextView secondTitle;

    private AutoResizeTextView firstAddress;
    private AutoResizeTextView secondAddress;

    private View firstPasswordContainer;
    private View secondPasswordContainer;

    private TextView firstPasswordMessage;
    private TextView secondPasswordMessage;

    private View firstHelpButton;
    private View secondHelpButton;

    private View firstSetPasswordButton;
    private View secondSetPasswordButton;

    private View firstShareButton;
    private View secondShareButton;

    private ImageView firstSetupIcon;
    private ImageView secondSetupIcon;

    /**
     * Selects which copy the getters return. It starts true, so before any selectPrimary call the
     * getters report the first layout's views even if that layout is hidden.
     */
    private boolean primary = true;

    public OwnAddressViews(LinearLayout layoutPrimary, LinearLayout layoutSecondary) {
        bindViews(layoutPrimary, layoutSecondary);
    }

    /**
     * A null layout is accepted here: each find helper then returns null, which leaves every field
     * for that side null.
     */
    private void bindViews(LinearLayout layoutPrimary, LinearLayout layoutSecondary) {
        firstLayout = layoutPrimary;
        secondLayout = layoutSecondary;

        firstTitle = findTitle(firstLayout);
        secondTitle = findTitle(secondLayout);

        firstAddress = findAddress(firstLayout);
        secondAddress = findAddress(secondLayout);

        firstPasswordContainer = findPasswordContainer(firstLayout);
        secondPasswordContainer = findPasswordContainer(secondLayout);

        firstPasswordMessage = findPasswordMessage(firstLayout);
        secondPasswordMessage = findPasswordMessage(secondLayout);

        firstHelpButton = findHelpButton(firstLayout);
        secondHelpButton = findHelpButton(secondLayout);

        firstSetPasswordButton = findSetPasswordButton(firstLayout);
        secondSetPasswordButton = findSetPasswordButton(secondLayout);

        firstShareButton = findShareButton(firstLayout);
        secondShareButton = findShareButton(secondLayout);

        firstSetupIcon = findSetupIcon(firstLayout);
        secondSetupIcon = findSetupIcon(secondLayout);
    }

    public void setSetupClickListener(View.OnClickListener l) {
        ViewHelper.setViewClickListener(firstSetupIcon, l);
        ViewHelper.setViewClickListener(secondSetupIcon, l);
    }

    public void setSetupContentDescription(String description) {
        ViewHelper.setTooltipText(firstSetupIcon, description);
        ViewHelper.setTooltipText(secondSetupIcon, description);
    }

    public void setSetupVisibility(int visibility) {
        ViewHelper.setViewVisibility(firstSetupIcon, visibility);
        ViewHelper.setViewVisibility(secondSetupIcon, visibility);
    }

    /**
     * Changes the activated state of both share buttons, not their visibility or their enabled
     * state.
     */
    public void setShareEnabled(boolean enabled) {
        ViewHelper.setViewActivated(firstShareButton, enabled);
        ViewHelper.setViewActivated(secondShareButton, enabled);
    }

    public void setShareClickListener(View.OnClickListener l) {
        ViewHelper.setViewClickListener(firstShareButton, l);
        ViewHelper.setViewClickListener(secondShareButton, l);
    }

    public void setShareContentDescription(String description) {
        ViewHelper.setTooltipText(firstShareButton, description);
        ViewHelper.setTooltipText(secondShareButton, description);
    }

    public void setTitle(String title) {
        ViewHelper.setTextSafe(firstTitle, title);
        ViewHelper.setTextSafe(secondTitle, title);
    }

    /**
     * Sets the address text on both copies and then marks both share buttons activated; the share
     * buttons' visibility is not changed here.
     */
    public void setAddressAndShowShare(String address) {
        setAddress(address);
        setShareEnabled(true);
    }

    /**
     * Afterwards exactly one layout is visible: true shows the first and hides the second, and
     * false does the reverse. GONE means the hidden card takes no space in the parent. The getters
     * follow the same flag.
     */
    public void selectPrimary(boolean primary) {
        this.primary = primary;
        ViewHelper.setViewVisibility(firstLayout, primary ? View.VISIBLE : View.GONE);
        ViewHelper.setViewVisibility(secondLayout, this.primary ? View.GONE : View.VISIBLE);
    }

    public void clearSetupIcon() {
        ViewHelper.clearImageTint(firstSetupIcon);
        ViewHelper.clearImageTint(secondSetupIcon);
    }

    /**
     * Listeners are detached before the fields are nulled because the setters reach the views only
     * through those fields; after the nulling below they could no longer reach them. The primary
     * flag is kept as it was.
     */
    public void clear() {
        setAddressClickListener(null);
        setAddressLongClickListener(null);

        setHelpClickListener(null);
        setSetPasswordClickListener(null);

        setShareClickListener(null);
        setSetupClickListener(null);

        firstLayout = null;
        secondLayout = null;

        firstTitle = null;
        secondTitle = null;

        firstAddress = null;
        secondAddress = null;

        firstPasswordContainer = null;
        secondPasswordContainer = null;

        firstPasswordMessage = null;
        secondPasswordMessage = null;

        firstHelpButton = null;
        secondHelpButton = null;

        firstSetPasswordButton = null;
        secondSetPasswordButton = null;

        firstShareButton = null;
        secondShareButton = null;

        firstSetupIcon = null;
        secondSetupIcon = null;
    }

    /**
     * Reads the copy the primary flag selects. It returns an empty string after clear() or when
     * that layout's address view was not found. The text is exactly what setAddress stored, so it
     * may carry the directional marks added by unicodeWrap.
     */
    public String getAddressText() {
        AutoResizeTextView address = getActiveAddress();
        return address == null ? "" : address.getText().toString();
    }

    public AutoResizeTextView getActiveAddress() {
        return primary ? firstAddress : secondAddress;
    }

    /**
     * unicodeWrap wraps the address so that it keeps its own text direction inside a layout of the
     * opposite direction. Both copies get the same wrapped text.
     */
    public void setAddress(String address) {
        ViewHelper.setTextSafe(firstAddress, BidiFormatter.getInstance().unicodeWrap(address));
        ViewHelper.setTextSafe(secondAddress, BidiFormatter.getInstance().unicodeWrap(address));
    }

    /**
     * The relay state's colour, as the text colour of both address views.
     */
    public void setRelayColor(int color) {
        ViewHelper.setTextColorSafe(firstAddress, color);
        ViewHelper.setTextColorSafe(secondAddress, color);
    }

    public void setAddressClickListener(View.OnClickListener clickListener) {
        ViewHelper.setViewClickListener(firstAddress, clickListener);
        ViewHelper.setViewClickListener(secondAddress, clickListener);
    }

    public void setAddressLongClickListener(View.OnLongClickListener longClickListener) {
        ViewHelper.setViewLongClickListener(firstAddress, longClickListener);
        ViewHelper.setViewLongClickListener(secondAddress, longClickListener);
    }

    public void setHelpClickListener(View.OnClickListener l) {
        ViewHelper.setViewClickListener(firstHelpButton, l);
        ViewHelper.setViewClickListener(secondHelpButton, l);
    }

    /**
     * Sets the help buttons' tooltip text, not their content description.
     */
    public void setHelpContentDescription(String contentDescription) {
        ViewHelper.setTooltipText(firstHelpButton, contentDescription);
        ViewHelper.setTooltipText(secondHelpButton, contentDescription);
    }

    public void setPasswordMessage(String message) {
        ViewHelper.setTextSafe(firstPasswordMessage, message);
        ViewHelper.setTextSafe(secondPasswordMessage, message);
    }

    /**
     * Shows or hides the container around the password message in both layouts; the message text
     * itself is set separately by setPasswordMessage.
     */
    public void setPasswordContainerVisibility(int visibility) {
        ViewHelper.setViewVisibility(firstPasswordContainer, visibility);
        ViewHelper.setViewVisibility(secondPasswordContainer, visibility);
    }

    public void setSetPasswordClickListener(View.OnClickListener l) {
        ViewHelper.setViewClickListener(firstSetPasswordButton, l);
        ViewHelper.setViewClickListener(secondSetPasswordButton, l);
    }

    public void setSetPasswordContentDescription(String description) {
        ViewHelper.setTooltipText(firstSetPasswordButton, description);
        ViewHelper.setTooltipText(secondSetPasswordButton, description);
    }

    public void setSetPasswordVisibility(int visibility) {
        ViewHelper.setViewVisibility(firstSetPasswordButton, visibility);
        ViewHelper.setViewVisibility(secondSetPasswordButton, visibility);
    }

    public void setSetupIconColor(int color) {
        ViewHelper.tintImage(firstSetupIcon, color);
        ViewHelper.tintImage(secondSetupIcon, color);
    }

    /**
     * Returns the setup icon of the layout the primary flag selects, so it follows selectPrimary
     * like getActiveAddress.
     */
    public ImageView getActiveIcon() {
        return primary ? firstSetupIcon : secondSetupIcon;
    }

    /**
     * Each find helper returns null for a null layout, and findViewById also yields null when the
     * id is absent, so every cached field may end up null.
     */
    private TextView findTitle(LinearLayout layout) {
        if (layout == null) {
            return null;
        }
        return layout.findViewById(R.id.own_addr_card_title);
    }

    private AutoResizeTextView findAddress(LinearLayout layout) {
        if (layout == null) {
            return null;
        }
        return layout.findViewById(R.id.own_addr);
    }

    private View findPasswordContainer(LinearLayout layout) {
        if (layout == null) {
            return null;
        }
        return layout.findViewById(R.id.own_addr_card_override_password_msg_container);
    }

    private TextView findPasswordMessage(LinearLayout layout) {
        if (layout == null) {
            return null;
        }
        return layout.findViewById(R.id.own_addr_card_override_password_msg);
    }

    private View findHelpButton(LinearLayout layout) {
        if (layout == null) {
            return null;
        }
        return layout.findViewById(R.id.button_own_addr_help);
    }

    private View findSetPasswordButton(LinearLayout layout) {
        if (layout == null) {
            return null;
        }
        return layout.findViewById(R.id.button_own_addr_set_password);
    }

    private View findShareButton(LinearLayout layout) {
        if (layout == null) {
            return null;
        }
        return layout.findViewById(R.id.button_own_addr_share);
    }

    private ImageView findSetupIcon(LinearLayout layout) {
        if (layout == null) {
            return null;
        }
        return layout.findViewById(R.id.button_own_addr_setup);
    }
}

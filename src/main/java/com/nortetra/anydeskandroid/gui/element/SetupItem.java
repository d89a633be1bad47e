/*
 * A settings row built by inflating the setup_item layout into itself: a title, an optional
 * description, a separator and a status area that shows either an icon or a text. XML attributes
 * set the texts, the critical, hasStatus and icon-mode flags, the padding and the separator
 * indent, then draw the initial denied status. Callers later report the outcome through
 * showIconStatus or showTextStatus, which read the flags stored on the instance, so setCritical
 * and setHasStatus only take effect on the next such call. clearViews drops every child reference,
 * after which the setters pass null views to ViewHelper.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.BidiFormatter;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jnilib.Logging;

public class SetupItem extends LinearLayout
{

    private final Logging logger = new Logging( "SetupItem" );

    // ------------------------------------------------------------------------

    //layout
    private ViewGroup layout;
    private ViewGroup statusLayout;

    //descriptions
    private TextView titleView;
    private TextView descriptionView;

    //status icon/text
    private ImageView statusIcon;
    private TextView statusText;

    //misc
    private View separator;

    //whether a denied status is shown as critical
    private boolean critical;

    //whether the item is granted
    private boolean granted = false;

    //has status
    private boolean hasStatus;

    //status icon instead of text
    private boolean hasIconStatus;

    // ------------------------------------------------------------------------

    public SetupItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(attrs,0);
    }

    // ------------------------------------------------------------------------

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        // Inflation must come first; every findViewById below relies on the children it adds under
        // this LinearLayout.
        inflate(getContext(), R.layout.setup_item, this);

        layout = findViewById(R.id.setup_item_layout);

        titleView = findViewById(R.id.setup_item_title);
        descriptionView = findViewById(R.id.setup_item_description);

        statusLayout = findViewById(R.id.setup_item_status_layout);
        statusIcon = findViewById(R.id.setup_item_status_icon);
        statusText = findViewById(R.id.setup_item_status_text);

        separator = findViewById(R.id.setup_item_separator);

        if( attrs != null ) {
            try {
                TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SetupItem, defStyleAttr, 0);
                setTitle(a.getString(7));
                setDescription(a.getString(5));
                // The three flags default to true and must be stored before the status is drawn
                // below, because both show methods read them.
                critical = a.getBoolean(1, true);
                hasStatus = a.getBoolean(0, true);
                hasIconStatus = a.getBoolean(2, true);
                String statusTextStr = a.getString(6);
                // granted is still false here, so the item starts in the denied state: the
                // critical icon, or the status text read from index 6.
                if (hasIconStatus)
                    showIconStatus(granted);
                else
                    showTextStatus(granted, statusTextStr);
                // Example: paddingLevel 2 with a setup_item_padding of 8 px gives a start padding
                // of 16 px and 8 px on the other three sides.
                int paddingLevel = a.getInteger(3,1);
                int indendLevel = a.getInteger(4,0);

                int padding = AppUtils.dimenToPx(getResources(), R.dimen.setup_item_padding);
                if (layout != null) {
                    layout.setPaddingRelative(paddingLevel * padding, padding, padding,padding);
                }
                setIndent(indendLevel);
                a.recycle();
            } catch (Throwable ex) {
                // A failure here is logged and swallowed, so whatever was applied before it stays
                // and construction still completes.
                logger.explode("exception while processing attrs",ex);
            }
        }

    }

    // ------------------------------------------------------------------------

    public void clearViews() {

        // After this, isLayoutEnabled returns false, setIndent returns early and the other setters
        // hand null views to ViewHelper.
        layout = null;

        //descriptions
        titleView = null;
        descriptionView = null;

        //status icon/text
        statusLayout = null;
        statusIcon = null;
        statusText = null;

        //misc
        separator=null;
    }

    // ------------------------------------------------------------------------

    public void setIndent(int count) {
        if(separator==null) return;
        // The separator's parent must be a ConstraintLayout; other layout params would make this
        // cast throw.
        ConstraintLayout.LayoutParams params=(ConstraintLayout.LayoutParams) separator.getLayoutParams();
        int padding = AppUtils.dimenToPx(getResources(), R.dimen.setup_item_padding);
        // The start margin grows linearly: count 3 with a padding of 8 px gives a 24 px margin.
        params.setMarginStart(count*padding);
        separator.setLayoutParams(params);
    }

    // ------------------------------------------------------------------------

    public boolean isLayoutEnabled() {
        if( layout == null ) return false;
        return layout.isEnabled();
    }

    // ------------------------------------------------------------------------

    public void showIconStatus(boolean granted) {
        // The flag is recorded even when nothing is drawn, so it always holds the last reported
        // outcome.
        this.granted = granted;

        if (!hasStatus) {
            ViewHelper.setViewVisibility(statusIcon,View.GONE);
            ViewHelper.setViewVisibility(statusText,View.GONE);
            return;
        }

        // In text mode this call changes nothing beyond the stored flag; showTextStatus handles
        // that mode.
        if (!hasIconStatus)
            return;

        int icon = granted?R.drawable.ic_setup_granted:R.drawable.ic_setup_critical;

        ViewHelper.setImageResourceSafe(statusIcon,icon);
        // Three outcomes: granted shows the plain granted icon, denied and critical shows the
        // untinted critical icon, denied and non-critical tints that icon in the warning color.
        if( granted || critical )
            ViewHelper.clearImageTint(statusIcon);
        else
            ViewHelper.tintImage(statusIcon,AppUtils.getColor(getContext(),R.color.colorSetupStatusWarning));
        ViewHelper.setViewVisibility(statusText,View.GONE);
        ViewHelper.setViewVisibility(statusIcon,View.VISIBLE);
    }

    // ------------------------------------------------------------------------

    public void showTextStatus(boolean granted, String statusText) {
        this.granted = granted;

        if (!hasStatus) {
            ViewHelper.setViewVisibility(statusIcon,View.GONE);
            ViewHelper.setViewVisibility(this.statusText,View.GONE);
            return;
        }

        // The mirror of showIconStatus: in icon mode only the flag is stored.
        if (hasIconStatus)
            return;

        // When granted, the statusText argument is ignored and the granted icon replaces the text;
        // when denied, the text is wrapped for bidirectional display and colored by criticality.
        if (granted) {
            ViewHelper.setImageResourceSafe(statusIcon,R.drawable.ic_setup_granted);
        } else {
            ViewHelper.setTextSafe(this.statusText,
                                   BidiFormatter.getInstance().unicodeWrap(statusText));
            ViewHelper.setTextColorSafe(this.statusText,
                                        AppUtils.getColor(getContext(),
                                                          critical
                                                          ?R.color.colorPrimary
                                                          :R.color.colorSetupStatusWarning));
        }
        ViewHelper.setViewVisibility(statusIcon,granted ? View.VISIBLE:View.GONE);
        ViewHelper.setViewVisibility(this.statusText,granted ? View.GONE:View.VISIBLE);
    }

    // ------------------------------------------------------------------------

    @Override
    public void setAlpha(float alpha) {
        // Alpha goes to the main layout and the status area instead of the row itself, so children
        // outside these two groups keep their opacity.
        ViewHelper.setViewAlpha(layout,alpha);
        ViewHelper.setViewAlpha(statusLayout,alpha);
    }

    // ------------------------------------------------------------------------

    public void setDescription(String description) {
        ViewHelper.setTextSafe(descriptionView,
                BidiFormatter.getInstance().unicodeWrap(description));
        // TextUtils.isEmpty is true for both null and an empty string, so either one hides the
        // description line.
        ViewHelper.setViewVisibility(descriptionView, TextUtils.isEmpty(description)
                ?View.GONE:View.VISIBLE);
    }

    // ------------------------------------------------------------------------

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling the row also enables its two clickable areas, the main layout and the status
        // area.
        super.setEnabled(enabled);

        setLayoutEnabled(enabled);
        setStatusEnabled(enabled);
    }

    // ------------------------------------------------------------------------

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    // ------------------------------------------------------------------------

    public void setHasStatus(boolean hasStatus) {
        this.hasStatus=hasStatus;
    }

    // ------------------------------------------------------------------------

    public void setLayoutEnabled(boolean enabled) {
        ViewHelper.setViewEnabled(layout,enabled);
    }

    // ------------------------------------------------------------------------

    public void setLayoutOnClickListener(OnClickListener onClickListener) {
        ViewHelper.setViewClickListener(layout,onClickListener);
    }

    // ------------------------------------------------------------------------

    public void setStatusEnabled(boolean enabled) {
        ViewHelper.setViewEnabled(statusLayout,enabled);
    }

    // ------------------------------------------------------------------------

    public void setStatusOnClickListener(OnClickListener onClickListener) {
        ViewHelper.setViewClickListener(statusLayout,onClickListener);
    }

    // ------------------------------------------------------------------------

    public void setTitle(String title) {
        ViewHelper.setTextSafe(titleView,
                BidiFormatter.getInstance().unicodeWrap(title));
    }
}

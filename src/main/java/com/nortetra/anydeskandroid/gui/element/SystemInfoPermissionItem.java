/*
 * A row pairing an icon with a value text, built by inflating system_info_permission_item into
 * this LinearLayout. The icon comes from an XML attribute at construction, the text is set later
 * through setText, and setActive switches both between their normal and disabled colors.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jnilib.Logging;

public class SystemInfoPermissionItem extends LinearLayout
{

    private final Logging logger = new Logging( "SystemInfoPermissionItem" );

    // ------------------------------------------------------------------------

    private TextView valueView;
    private ImageView icon;

    // ------------------------------------------------------------------------

    public SystemInfoPermissionItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(attrs,0);
    }

    // ------------------------------------------------------------------------

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        // Inflation must come before the two lookups below, which find children it adds.
        inflate(getContext(), R.layout.system_info_permission_item, this);

        icon = findViewById(R.id.system_info_perm_item_icon);
        valueView = findViewById(R.id.system_info_perm_item_value);

        if( attrs != null ) {
            try {
                TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SystemInfoPermissionItem, defStyleAttr, 0);
                Drawable drawable = a.getDrawable(0);
                // A missing icon attribute only logs a warning and leaves the icon view untouched.
                if (drawable != null)
                    ViewHelper.setImageDrawableSafe(icon,drawable);
                else
                    logger.warn("no icon set");
                a.recycle();
            } catch (Throwable ex) {
                // Any failure reading attributes is logged and swallowed, so construction still
                // completes.
                logger.explode("exception while processing attrs",ex);
            }
        }
    }

    // ------------------------------------------------------------------------

    public void setActive(boolean active) {
        // Active clears the tint and gives the text the normal icon color; inactive tints the icon
        // and colors the text with the same disabled color, so both always match.
        if( active ) {
            ViewHelper.clearImageTint(icon);
            ViewHelper.setTextColorSafe(valueView, AppUtils.getColor(getContext(),
                    R.color.colorSystemInfoIcon));
        } else {
            int color=AppUtils.getColor(getContext(),R.color.colorSystemInfoIconDisabled);
            ViewHelper.tintImage(icon,color);
            ViewHelper.setTextColorSafe(valueView, color);
        }
    }

    // ------------------------------------------------------------------------

    public void setText(CharSequence text) {
        ViewHelper.setTextSafe(valueView,text);
    }

}

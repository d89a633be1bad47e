/*
 * Builds a permission icon as a compound view: a subclass supplies the layout, which is inflated
 * into this frame, and the icon drawable comes from the view's XML attributes. Two flags, whether
 * the permission is granted and whether the view is enabled, together pick one of four tint
 * colours, and updateIconColor runs again whenever either flag changes. Locking disables the view
 * and shows a badge.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jnilib.Logging;

public abstract class PermissionIconBase extends FrameLayout {
    private final Logging logger = new Logging("PermissionIcon");
    private View layoutContainer;
    private ImageView iconImage;
    private ImageView badgeImage;
    private int grantedEnabledColor;
    private int grantedDisabledColor;
    private int defaultEnabledColor;
    private int defaultDisabledColor;
    private boolean enabled;

    private boolean permissionGranted;

    public PermissionIconBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    /**
     * getLayoutId is called here, during construction, so an override runs before the subclass's
     * own fields are set and must not depend on them. The inflated layout must contain the three
     * ids looked up below.
     */
    private void init(AttributeSet attrs, int defStyle) {
        permissionGranted = false;
        enabled = false;

        // These colours are resolved once. The first two apply when the permission is granted and
        // the last two when it is not.
        grantedEnabledColor = AppUtils.getColor(getContext(), R.color.colorPermissionIconGrantedEnabled);
        grantedDisabledColor = AppUtils.getColor(getContext(), R.color.colorPermissionIconGrantedDisabled);
        defaultEnabledColor = AppUtils.getColor(getContext(), R.color.colorSettingsCategoryText);
        defaultDisabledColor = AppUtils.getColor(getContext(), R.color.colorSettingsCategoryTextDisabled);

        View.inflate(getContext(), getLayoutId(), this);
        layoutContainer = findViewById(R.id.permission_icon_layout);
        iconImage = findViewById(R.id.permission_icon_image);
        badgeImage = findViewById(R.id.permission_icon_badge);

        if (attrs != null) {
            try {
                TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.PermissionIcon, defStyle, 0);

                Drawable icon = styledAttrs.getDrawable(0);
                if (icon != null) {
                    ViewHelper.setImageDrawableSafe(iconImage, icon);
                } else {
                    logger.warn("no icon set");
                }

                styledAttrs.recycle();
            } catch (Throwable throwable) {
                logger.explode("exception while processing attrs", throwable);
            }
        }
    }

    /**
     * Example: granted but disabled gives grantedDisabledColor; not granted but enabled gives
     * defaultEnabledColor.
     */
    private void updateIconColor() {
        int color;
        if (permissionGranted) {
            color = enabled ? grantedEnabledColor : grantedDisabledColor;
        } else {
            color = enabled ? defaultEnabledColor : defaultDisabledColor;
        }
        ViewHelper.tintImage(iconImage, color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;
        ViewHelper.setViewEnabled(iconImage, enabled);
        updateIconColor();
    }

    public void setPermissionGranted(boolean granted) {
        permissionGranted = granted;
        // A granted icon gets the primary colour as its background; otherwise the background is 0,
        // the fully transparent colour int.
        ViewHelper.setViewBackgroundColor(iconImage, granted ?
                AppUtils.getColor(getContext(), R.color.colorPrimary) : 0);
        updateIconColor();
    }

    /**
     * Locking disables the icon and shows the badge. Unlocking enables it again and makes the
     * badge INVISIBLE, so the badge keeps its space. Either way it replaces the state from any
     * earlier setEnabled call.
     */
    public void setPermissionLocked(boolean locked) {
        setEnabled(!locked);
        ViewHelper.setViewVisibility(badgeImage, locked ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isPermissionGranted() {
        return permissionGranted;
    }

    abstract int getLayoutId();
}

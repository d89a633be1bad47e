/*
 * Base view for a strip holding a directory label and a count badge. A subclass picks the layout,
 * which is inflated into this ConstraintLayout during construction, and the two child views are
 * then found by id. The setters hand the possibly null fields to ViewHelper, and clearViews drops
 * both references.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;

public abstract class FileAttributesView extends ConstraintLayout
{
    @Nullable
    private TextView dirText;

    @Nullable
    private TextView badgeText;

    public FileAttributesView(@NonNull final Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // getLayoutId runs from the base constructor, before subclass fields are initialised, so
        // it must not depend on them.
        initViews();
    }

    private void initViews()
    {
        inflate(getContext(), getLayoutId(), this);
        dirText = findViewById(R.id.filemanager_attrs_dir);
        badgeText = findViewById(R.id.filemanager_attrs_badge);
    }

    public void clearViews()
    {
        dirText = null;
        badgeText = null;
    }

    public void setBadge(final int i)
    {
        // Clamps negatives to 0: 5 shows "5", 150 shows "99+", and 0 or -3 hides the badge.
        final int h = Math.max(0, i);
        ViewHelper.setTextSafe(badgeText, h > 99 ? "99+" : String.valueOf(h));
        ViewHelper.setViewVisibility(badgeText, h <= 0 ? View.GONE : View.VISIBLE);
    }

    @LayoutRes
    protected abstract int getLayoutId();

    public void setDir(@NonNull final String dir)
    {
        ViewHelper.setTextSafe(dirText, dir);
    }

    public void setTextColor(@ColorInt final int color)
    {
        ViewHelper.setTextColorSafe(dirText, color);
    }
}

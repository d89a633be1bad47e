/*
 * A FileAttributesView variant on the filemanager_attrs_tab layout whose inner ConstraintLayout
 * can be enabled, disabled and given a click listener. XML attributes read at construction set the
 * initial enabled state, the directory passed to setDir and an optional text color. clearViews
 * detaches the listener and then drops the layout reference, after which setLayoutOnClickListener
 * does nothing.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jnilib.Logging;

public class FileManagerAttrsTab extends FileAttributesView
{

    private final Logging logger = new Logging("FileManagerAttrsTab");

    private ConstraintLayout layout;

    // ------------------------------------------------------------------------

    public FileManagerAttrsTab(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(attrs,0);
    }

    // ------------------------------------------------------------------------

    private void applyAttributes(AttributeSet attrs, int defStyleAttr) {
        // The layout must be looked up first, because setLayoutEnabled below acts on this field.
        layout = (ConstraintLayout) findViewById(R.id.filemanager_attrs_layout);

        if( attrs != null ) {
            try {
                TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FileManagerAttrsTab, defStyleAttr, 0);
                // Index 2 defaults to enabled when the attribute is absent.
                setLayoutEnabled(a.getBoolean(2, true));
                setDir(a.getString(0));
                TypedValue value = new TypedValue();
                if (a.getValue(1, value)) {
                    // Only a color value is applied; a value of any other type, such as a string,
                    // is skipped and the text color is left as it is.
                    if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                        setTextColor(value.data);
                    }
                }
                a.recycle();
            } catch (Throwable ex) {
                // Any failure while reading attributes is logged and swallowed, so the view is
                // still constructed.
                logger.explode("exception while processing attrs",ex);
            }
        }
    }

    // ------------------------------------------------------------------------

    @Override
    public void clearViews() {
        super.clearViews();

        // The listener is detached before the reference is dropped, since afterwards
        // setLayoutOnClickListener returns early and could no longer reach the layout.
        setLayoutOnClickListener(null);

        layout = null;
    }

    // ------------------------------------------------------------------------

    public void setLayoutOnClickListener(OnClickListener onClickListener) {
        if( layout == null )
            return;

        layout.setOnClickListener(onClickListener);
    }

    // ------------------------------------------------------------------------

    @Override
    protected int getLayoutId() {
        return R.layout.filemanager_attrs_tab;
    }

    // ------------------------------------------------------------------------

    public void setLayoutEnabled(boolean enabled) {
        ViewHelper.setViewEnabled(layout,enabled);
    }

}

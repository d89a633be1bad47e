/*
 * A FileAttributesView variant that supplies the filemanager_attrs_detailed layout and also holds
 * one text view for an address, filled through setAddr. The address view is looked up right after
 * the superclass constructor returns, and clearViews drops it after the superclass clears its own
 * views.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;

public class FileManagerAttrsDetailed extends FileAttributesView
{

    private TextView addressView;

    // ------------------------------------------------------------------------

    public FileManagerAttrsDetailed(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    // ------------------------------------------------------------------------

    @Override
    public void clearViews() {
        super.clearViews();

        addressView = null;
    }

    // ------------------------------------------------------------------------

    private void initViews() {
        addressView = (TextView) findViewById(R.id.filemanager_attrs_addr);
    }

    // ------------------------------------------------------------------------

    @Override
    protected int getLayoutId() {
        return R.layout.filemanager_attrs_detailed;
    }

    // ------------------------------------------------------------------------

    public void setAddr(String addr) {
        // After clearViews the view reference is null, and that null is what gets passed to
        // ViewHelper.setTextSafe.
        ViewHelper.setTextSafe(addressView,addr);
    }

}

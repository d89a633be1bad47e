/*
 * A PermissionIconBase variant whose only difference is returning the permission_icon layout
 * resource from getLayoutId.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.content.Context;
import android.util.AttributeSet;

import com.nortetra.anydeskandroif.R;

public class PermissionIcon extends PermissionIconBase
{

    public PermissionIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ------------------------------------------------------------------------

    @Override
    public int getLayoutId() {
        return R.layout.permission_icon;
    }

}

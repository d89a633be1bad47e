/*
 * Like the regular permission icon, except that its one override, getLayoutId, returns the
 * permission_icon_small layout resource.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.content.Context;
import android.util.AttributeSet;

import com.nortetra.anydeskandroif.R;

public class PermissionIconSmall extends PermissionIconBase
{

    public PermissionIconSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ------------------------------------------------------------------------

    @Override
    public int getLayoutId() {
        return R.layout.permission_icon_small;
    }

}

/*
 * Builds a system-information section: addInfoBlock adds a header with an icon and a title to the
 * parent, then adds one key/value row per item directly after it in the same parent.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nortetra.anydeskandroid.SystemInfo;
import com.nortetra.anydeskandroif.R;

import java.util.ArrayList;

public class SystemInfoBlock extends LinearLayout {
    /**
     * Private, so blocks are created only through addInfoBlock; the layout is inflated into this
     * view.
     */
    private SystemInfoBlock(int iconResource, String title, Context context) {
        super(context);

        // Inflate XML Layout
        final View root = View.inflate(context, R.layout.system_info_block, this);

        ImageView imageView = root.findViewById(R.id.system_info_block_icon);
        imageView.setImageResource(iconResource);

        TextView subHeader = root.findViewById(R.id.system_info_block_title);
        subHeader.setText(title);
    }

    public static void addInfoBlock(ViewGroup parent, int iconResourceId, String title, ArrayList<SystemInfo.InfoItem> items, Context context) {
        SystemInfoBlock block = new SystemInfoBlock(iconResourceId, title, context);
        // Rows become siblings of the header inside parent rather than children of the block; an
        // empty items list adds only the header.
        parent.addView(block);

        for (final SystemInfo.InfoItem item : items) {
            parent.addView(new SystemInfoRow(context, item));
        }
    }

    private static class SystemInfoRow extends TableRow {
        public SystemInfoRow(Context context, final SystemInfo.InfoItem item) {
            super(context);

            // Inflate XML Layout
            final View root = View.inflate(context, R.layout.system_info_block_item, this);

            TextView keyTextView = root.findViewById(R.id.system_info_block_item_key);
            TextView valueTextView = root.findViewById(R.id.system_info_block_item_value);

            keyTextView.setText(item.label);

            // An empty value shows a localized not-available text in the disabled color instead of
            // leaving a blank cell.
            if (item.value.isEmpty()) {
                valueTextView.setText(com.nortetra.jni.JniAdExt.getLocalizedString("ad.sys_info.not_available"));
                valueTextView.setTextColor(androidx.core.content.ContextCompat.getColor(context,
                        R.color.colorSettingsCategoryTextDisabled));
            } else {
                valueTextView.setText(item.value);
            }
        }
    }
}

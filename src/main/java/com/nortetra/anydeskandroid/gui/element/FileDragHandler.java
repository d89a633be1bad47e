package com.nortetra.anydeskandroid.gui.element;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter of the settings category lists: one activatable row per category with its icon and
 * title.
 */
public class FileDragHandler extends ArrayAdapter<SettingsCategoryItem> {

	public FileDragHandler(Context context) {
		super(context, android.R.layout.simple_list_item_activated_1);
	}

	public void setItems(List<? extends SettingsCategoryItem> items) {
		clear();
		addAll(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row text is the item's title (its toString); the icon is set beside it.
		TextView row = (TextView) super.getView(position, convertView, parent);
		SettingsCategoryItem item = getItem(position);
		if (item != null) {
			row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconRes, 0, 0, 0);
			row.setCompoundDrawablePadding(row.getPaddingStart());
		}
		return row;
	}
}

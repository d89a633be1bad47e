package com.nortetra.anydeskandroid.gui.element;

/**
 * One entry of a settings category list: the page class shown in a details pane and the
 * navigation destination used when there is no details pane.
 */
public class SettingsCategoryItem {
	public final String key;
	public final int iconRes;
	public final String title;
	public final Class<?> fragmentClass;
	public final int destinationId;

	public SettingsCategoryItem(String key, int iconRes, String title, Class<?> fragmentClass, int destinationId) {
		this.key = key;
		this.iconRes = iconRes;
		this.title = title;
		this.fragmentClass = fragmentClass;
		this.destinationId = destinationId;
	}

	@Override
	public String toString() {
		return title;
	}
}

package cn.zalradex.popmenu;

import android.graphics.drawable.Drawable;

import cn.zalradex.data.ModeType.POPMENU_BUTTON_TYPE;

/**
 * One row of a PopupMenu: the button type it reports when chosen, its text and its icon.
 */
public class MenuItem {
	private POPMENU_BUTTON_TYPE itemId;
	int titleRes;
	Drawable icon;

	MenuItem(POPMENU_BUTTON_TYPE itemId, int titleRes) {
		this.itemId = itemId;
		this.titleRes = titleRes;
	}

	/**
	 * Returns this item, so the call can be chained after PopupMenu.add.
	 */
	public MenuItem setIcon(Drawable icon) {
		this.icon = icon;
		return this;
	}

	public POPMENU_BUTTON_TYPE getItemId() {
		return itemId;
	}
}

package com.newland.mtype.module.common.lcd.menu;

/**
 * The top of a menu tree (not itself sent).
 */
public class MenuRoot extends Menu {

	public MenuRoot(Menu... subMenu) {
		super(null, null, subMenu);
	}

	@Override
	public boolean isRoot() {
		return true;
	}
}

package com.newland.mtype.module.common.lcd.menu;

import java.util.Arrays;
import java.util.List;

/**
 * A menu entry shown by the device: its name, its code (eCode, up to 5 characters) and its sub-menus.
 */
public class Menu {
	private final String eCode;
	private final String menuName;
	private final List<Menu> subMenu;

	public Menu(String eCode, String menuName, Menu... subMenu) {
		this.eCode = eCode;
		this.menuName = menuName;
		this.subMenu = Arrays.asList(subMenu);
	}

	public boolean isRoot() {
		return false;
	}

	public boolean isLeaf() {
		return subMenu.isEmpty();
	}

	public String getECode() {
		return eCode;
	}

	public String getMenuName() {
		return menuName;
	}

	public List<Menu> getSubMenu() {
		return subMenu;
	}
}

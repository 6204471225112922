/*
 * Width, height and ScreenType are set once by the constructor and not range-checked, so zero or
 * negative sizes are kept as given.
 */
package com.newland.mtype.module.common.lcd;

/**
 * The screen's size in pixels and its type.
 */
public class LCDClass {
	private final int width;
	private final int height;
	private final ScreenType screenType;

	public LCDClass(int width, int height, ScreenType screenType) {
		this.width = width;
		this.height = height;
		this.screenType = screenType;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public ScreenType getScreenType() {
		return screenType;
	}
}

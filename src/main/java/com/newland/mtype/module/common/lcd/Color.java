package com.newland.mtype.module.common.lcd;

/**
 * A screen colour, its 2-byte value (RGB 565).
 */
public class Color {
	private final int value;

	public Color(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}

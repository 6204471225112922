/*
 * Start Point, width, height, FilledType and Color are fixed at construction without checks, so
 * nulls and non-positive sizes pass through unchanged.
 */
package com.newland.mtype.module.common.lcd;

/**
 * A rectangle to draw on the screen.
 */
public class PicRectangle {
	private final Point startPoint;
	private final int width;
	private final int height;
	private final FilledType filledType;
	/**
	 * ColorConverter writes a Color as its int value through the Int codec, so only that value is
	 * encoded.
	 */
	private final Color color;

	public PicRectangle(Point startPoint, int width, int height, FilledType filledType, Color color) {
		this.startPoint = startPoint;
		this.width = width;
		this.height = height;
		this.filledType = filledType;
		this.color = color;
	}

	public Point getStartPoint() {
		return startPoint;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public FilledType getFilledType() {
		return filledType;
	}

	public Color getColor() {
		return color;
	}
}

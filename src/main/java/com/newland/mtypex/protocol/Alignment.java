package com.newland.mtypex.protocol;

/**
 * The side a fixed-length field is padded on.
 */
public enum Alignment {
	LEFT, RIGHT
}

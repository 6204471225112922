package com.newland.mtypex.protocol;

/**
 * The side a fixed-length field is padded on.
 */
public enum PadDirection {
	/**
	 * ordinal() follows declaration order; LEFT is 0 and RIGHT is 1.
	 */
	LEFT, RIGHT
}

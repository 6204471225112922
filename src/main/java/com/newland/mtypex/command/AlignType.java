package com.newland.mtypex.command;

/**
 * The side a fixed-length field is padded on.
 */
public enum AlignType {
	LEFT, RIGHT
}

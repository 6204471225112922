package com.newland.mtypex.instruction;

/**
 * The side a fixed-length field is padded on.
 */
public enum FieldAlignment {
	LEFT, RIGHT
}

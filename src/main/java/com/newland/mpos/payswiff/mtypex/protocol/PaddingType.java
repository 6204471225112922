package com.newland.mpos.payswiff.mtypex.protocol;

/**
 * The side a fixed-length field is padded on.
 */
public enum PaddingType {
	LEFT, RIGHT
}

package com.newland.mpos.payswiff.mtypex.model;

/**
 * Two outcomes only; adding a constant shifts nothing before it but changes every switch over this
 * type.
 */
public enum ResponseState {
	SUCCESS, FAILED
}

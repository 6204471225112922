/*
 * Has the same constants as mtype's KeyManageType, but is a separate type, so values of the two
 * are not interchangeable.
 */
package com.newland.mpos.payswiff.mtype.module.common.pin;

public enum PinManageType {
	MKSK, DUKPT
}

/*
 * Two constants; an ordinal-mapped codec would send codes in this order.
 */
package com.newland.mtype.module.common.printer;

public enum LiteralType {
	CHINESE, WESTERN
}

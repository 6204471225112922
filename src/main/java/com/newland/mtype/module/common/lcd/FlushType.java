package com.newland.mtype.module.common.lcd;

/**
 * In the order of the commands' code tables; where the files give only a code, the name is the code.
 */
public enum FlushType {
	/**
	 * Reordering breaks the link between each constant and its code-table row.
	 */
	MODE_0, MODE_1
}

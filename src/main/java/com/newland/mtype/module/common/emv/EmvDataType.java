package com.newland.mtype.module.common.emv;

/**
 * In the order of the commands' code tables; where the files give only a code, the name is the code.
 */
public enum EmvDataType {
	/**
	 * Keep this order: position, not name, ties each constant to its row in the code table.
	 */
	TYPE_1, TYPE_2
}

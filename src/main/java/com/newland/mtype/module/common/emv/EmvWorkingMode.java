package com.newland.mtype.module.common.emv;

/**
 * In the order of the commands' code tables; where the files give only a code, the name is the code.
 */
public enum EmvWorkingMode {
	/**
	 * Keep this order: MODE_0 is position 0, MODE_2 position 2, matching the table.
	 */
	MODE_0, MODE_1, MODE_2
}

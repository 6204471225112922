package com.newland.mtype.module.common.lcd;

/**
 * In the order of the commands' code tables; where the files give only a code, the name is the code.
 */
public enum LoadMenuResult {
	/**
	 * SUCCESS sits first; the other names carry their codes, listed in table order.
	 */
	SUCCESS, RESULT_FF, RESULT_FE, RESULT_FD
}

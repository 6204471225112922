package com.newland.mtype.module.common.pin;

/**
 * In the order of the commands' code tables; where the files give only a code, the name is the code.
 */
public enum LoadPKResultCode {
	/**
	 * Table order, not numeric: SUCCESS first, then the codes as the table lists them.
	 */
	SUCCESS, RESULT_02, RESULT_41, RESULT_42, RESULT_43, RESULT_44, RESULT_45
}

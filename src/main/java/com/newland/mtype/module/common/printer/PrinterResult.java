package com.newland.mtype.module.common.printer;

/**
 * In the order of the commands' code tables; where the files give only a code, the name is the code.
 */
public enum PrinterResult {
	/**
	 * Table order, not code order: RESULT_41 to RESULT_43 follow RESULT_80, and RESULT_35 comes
	 * last.
	 */
	SUCCESS, RESULT_01, RESULT_02, RESULT_04, RESULT_08, RESULT_40, RESULT_80, RESULT_41, RESULT_42, RESULT_43, RESULT_35
}

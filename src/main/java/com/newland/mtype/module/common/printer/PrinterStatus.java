package com.newland.mtype.module.common.printer;

/**
 * In the order of the commands' code tables; where the files give only a code, the name is the code.
 */
public enum PrinterStatus {
	/**
	 * NORMAL is ordinal 0 and STATUS_80 ordinal 4, in table order.
	 */
	NORMAL, STATUS_04, STATUS_08, STATUS_40, STATUS_80
}

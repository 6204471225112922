package com.newland.mtype.module.common.printer;

/**
 * In the order of the commands' code tables; where the files give only a code, the name is the code.
 */
public enum WordStockType {
	/**
	 * Keep this order so each stock lines up with its code-table row.
	 */
	STOCK_1, STOCK_2
}

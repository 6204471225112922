package com.newland.mtype.module.common.pin;

/**
 * In the order of the commands' code tables; where the files give only a code, the name is the code.
 */
public enum LoadPKType {
	/**
	 * Three rows; TYPE_FF is the table's last entry and ordinal 2.
	 */
	TYPE_02, TYPE_04, TYPE_FF
}

package com.newland.mtype.module.common.pin;

/**
 * In the order of the commands' code tables; where the files give only a code, the name is the code.
 */
public enum KekUsingType {
	/**
	 * The table jumps from 07 to 11, so TYPE_11 sits at ordinal 7 while its name reads 11.
	 */
	TYPE_01, TYPE_02, TYPE_03, TYPE_04, TYPE_05, TYPE_06, TYPE_07, TYPE_11, TYPE_12, TYPE_13, TYPE_14, TYPE_15, TYPE_16, TYPE_17
}

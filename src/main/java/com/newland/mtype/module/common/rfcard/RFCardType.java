package com.newland.mtype.module.common.rfcard;

/**
 * In the order of the commands' code tables; where the files give only a code, the name is the code.
 */
public enum RFCardType {
	TYPE_0A, TYPE_0B, TYPE_0C
}

/*
 * KeyManageTypeCodec builds its enum mapping for these constants with the codes 0x00 and 0x01.
 */
package com.newland.mtype.module.common.pin;

public enum KeyManageType {
	MKSK, DUKPT
}

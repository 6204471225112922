/*
 * A FieldCodec.EnumMapping fixed to KeyManageType, built with the one-byte codes 0x00 and 0x01.
 */
package com.newland.me.cmd.codec;

import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtypex.protocol.FieldCodec;

public class KeyManageTypeCodec extends FieldCodec.EnumMapping {

	public KeyManageTypeCodec() {
		super(KeyManageType.class, new byte[][] { { 0x00 }, { 0x01 } });
	}
}

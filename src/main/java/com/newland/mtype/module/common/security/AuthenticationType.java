/*
 * Two constants; FieldCodec.EnumMapping would send codes[0] or codes[1].
 */
package com.newland.mtype.module.common.security;

public enum AuthenticationType {
	MAKE_DATA, CHECK_DATA
}

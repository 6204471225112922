/*
 * Five constants; under FieldCodec.EnumMapping the ordinal selects the wire code.
 */
package com.newland.mtype.module.common.pin;

public enum AccountInputType {
	USE_ACCOUNT, USE_ACCT_HASH, UNUSE_ACCOUNT, THREE_DIMENSIONS, PINBLOCK
}

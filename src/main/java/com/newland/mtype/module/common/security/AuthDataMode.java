/*
 * Three constants; the declaration order matters to ordinal-based code tables.
 */
package com.newland.mtype.module.common.security;

public enum AuthDataMode {
	ECB_TDES, PUBLIC_KEY, PRIVATE_KEY
}

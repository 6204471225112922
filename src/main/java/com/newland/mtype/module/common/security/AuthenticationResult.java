package com.newland.mtype.module.common.security;

/**
 * Holds only the ResultCode table and has no instance state.
 */
public class AuthenticationResult {

	/** In the order of the commands' code tables; where the files give only a code, the name is the code. */
	public enum ResultCode {
		SUCCESS, RESULT_02, RESULT_41, RESULT_43, RESULT_45, RESULT_47
	}
}

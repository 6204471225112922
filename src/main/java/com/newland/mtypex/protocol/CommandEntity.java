package com.newland.mtypex.protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Command code and response class of a command (read by com.newland.mtypex.protocol.Packer).
 */
@Retention(RUNTIME)
@Target(TYPE)
public @interface CommandEntity {
	byte[] code();

	Class<?> responseClass();
}

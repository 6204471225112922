/*
 * Marks a field for runtime reflection with its index, length limits, pad character, alignment and
 * FieldCodec class.
 */
package com.newland.mpos.payswiff.mtypex.protocol;

import com.newland.mtypex.protocol.FieldCodec;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * A field of a command or response (read by com.newland.mtypex.protocol.Packer).
 */
@Retention(RUNTIME)
@Target(FIELD)
public @interface CommandField {
	String name() default "";
	/**
	 * index and maxLen have no defaults, so every use must set them, along with codec.
	 */
	int index();
	int maxLen();
	int minLen() default 0;
	int padChar() default 0;
	Alignment align() default Alignment.LEFT;
	Class<? extends FieldCodec> codec();
}

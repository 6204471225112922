/*
 * Runtime field annotation whose only required members are index and maxLen. The lengths, the
 * padding value and the alignment default to 0 or LEFT.
 */
package com.newland.mtypex.instruction;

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
public @interface InstructionField {
	String name() default "";
	int index();
	int maxLen();
	int minLen() default 0;
	int fixLen() default 0;
	int fixedLen() default 0;
	/**
	 * codec and encoder both default to FieldCodec.class itself, so a use that sets neither names
	 * no concrete codec.
	 */
	Class<? extends FieldCodec> codec() default FieldCodec.class;
	Class<? extends FieldCodec> encoder() default FieldCodec.class;
	int padding() default 0;
	FieldAlignment alignment() default FieldAlignment.LEFT;
}

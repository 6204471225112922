/*
 * Runtime field annotation carrying an index, a maximum and a fixed length, a FieldCodec class
 * named serializer, and a PaddingType side.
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
public @interface InstructionField {
	String name() default "";
	int index();
	/**
	 * Only name, fixedLength and padding have defaults; every use must give index, maxLength and
	 * serializer.
	 */
	int maxLength();
	int fixedLength() default 0;
	Class<? extends FieldCodec> serializer();
	PaddingType padding() default PaddingType.LEFT;
}

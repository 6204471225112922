package com.newland.mtypex.instruction;

import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.TYPE;

/**
 * Marks a response class.
 */
@Target(TYPE)
public @interface ResponseEntry {
}

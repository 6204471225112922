/*
 * Adds nothing to the mtypex AbstractCommand; subclasses inherit its behaviour unchanged.
 */
package com.newland.mpos.payswiff.mtypex.command;

public abstract class AbstractCommand extends com.newland.mtypex.command.AbstractCommand {
}

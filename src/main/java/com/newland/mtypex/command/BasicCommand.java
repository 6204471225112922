/*
 * An AbstractCommand subclass with no members, so it behaves the same as its parent.
 */
package com.newland.mtypex.command;

public abstract class BasicCommand extends AbstractCommand {
}

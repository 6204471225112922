/*
 * Extends AbstractCommand in this package without adding any members.
 */
package com.newland.mtypex.command;

public abstract class BaseCommand extends AbstractCommand {
}

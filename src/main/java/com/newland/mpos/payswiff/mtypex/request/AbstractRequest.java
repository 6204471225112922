/*
 * Extends the mtypex AbstractCommand with no members of its own.
 */
package com.newland.mpos.payswiff.mtypex.request;

import com.newland.mtypex.command.AbstractCommand;

public abstract class AbstractRequest extends AbstractCommand {
}

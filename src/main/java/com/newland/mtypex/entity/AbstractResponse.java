/*
 * Extends the protocol CommandResponse with no members of its own.
 */
package com.newland.mtypex.entity;

import com.newland.mtypex.protocol.CommandResponse;

public abstract class AbstractResponse extends CommandResponse {
}

/*
 * Extends CommandResponse with no members, so it behaves the same under this package.
 */
package com.newland.mpos.payswiff.mtypex.annotation;

import com.newland.mtypex.protocol.CommandResponse;

public abstract class AbstractResponse extends CommandResponse {
}

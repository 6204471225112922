/*
 * Extends this package's CommandResponse without adding members.
 */
package com.newland.mtypex.protocol;

public abstract class AbstractResponse extends CommandResponse {
}

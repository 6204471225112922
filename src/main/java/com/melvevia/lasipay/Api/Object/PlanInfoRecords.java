/*
 * Declares no fields or methods, so it only gives a type name to use.
 */
package com.melvevia.lasipay.Api.Object;

public class PlanInfoRecords {
}

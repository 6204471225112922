/*
 * Declares no fields; being Serializable, it can be put in an intent extra.
 */
package com.melvevia.lasipay.Api.Object;

import java.io.Serializable;

public class PlanDataDetails implements Serializable {
}

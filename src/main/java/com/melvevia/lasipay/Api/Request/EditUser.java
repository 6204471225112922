/*
 * Declares no fields or methods: an empty request type.
 */
package com.melvevia.lasipay.Api.Request;

public class EditUser {
}

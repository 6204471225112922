/*
 * Holds a gateway id, pg string and numeric pgType; fields lack setters, so only same-package code
 * assigns them.
 */
package com.melvevia.lasipay.Api.Object;

public class PaymentGatewayType {
    int id;
    String pg;
    int pgType;

    public int getId() {
        return id;
    }

    public String getPg() {
        return pg;
    }

    public int getPgType() {
        return pgType;
    }
}

/*
 * Status code and description; without setters, only reflection or same-package code sets them.
 */
package com.melvevia.lasipay.Api.Object;

public class PlanInfoRPRecords {

    int status;
    String desc;

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }
}

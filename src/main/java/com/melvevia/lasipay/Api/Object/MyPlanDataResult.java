/*
 * Wraps a plan lookup reply: a numeric status and one PlanInfoRecords object, bound by Gson to the
 * keys status and records.
 */
package com.melvevia.lasipay.Api.Object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyPlanDataResult {

    @SerializedName("status")
    @Expose
    int status;
    @SerializedName("records")
    @Expose
    private PlanInfoRecords records;

    public int getStatus() {
        return status;
    }

    public PlanInfoRecords getRecords() {
        return records;
    }
}

/*
 * Groups plan details under a type label, bound by Gson to the keys pType and pDetails.
 */
package com.melvevia.lasipay.Api.Object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PlanTypes implements Serializable {

    @SerializedName("pType")
    @Expose
    private String pType;
    /**
     * Java serialization of a PlanTypes succeeds only if every element in this list is itself
     * serializable.
     */
    @SerializedName("pDetails")
    @Expose
    private ArrayList<PlanDataDetails> pDetails;

    public String getpType() {
        return pType;
    }

    public ArrayList<PlanDataDetails> getpDetails() {
        return pDetails;
    }
}

/*
 * Holds an offer's amount and description text plus commission and log fields, all as Strings read
 * by Gson, so a JSON number such as 199 is kept as the text "199".
 */
package com.melvevia.lasipay.Api.Object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ROfferObject implements Serializable {
    @Expose
    @SerializedName(value = "rs",alternate = {"price","amount"})
    private String rs;
    @Expose
    @SerializedName(value = "desc",alternate = {"ofrtext","description"})
    private String desc;

    @Expose
    @SerializedName("commissionUnit")
    private String commissionUnit;

    @Expose
    @SerializedName("logdesc")
    private String logdesc;

    @Expose
    @SerializedName("commissionAmount")
    private String commissionAmount;

    public String getRs() {
        return rs;
    }

    public String getDesc() {
        return desc;
    }

    public String getCommissionUnit() {
        return commissionUnit;
    }

    public String getLogdesc() {
        return logdesc;
    }

    public String getCommissionAmount() {
        return commissionAmount;
    }
}

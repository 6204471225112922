package com.seldeto.emoneylib.Object;

import java.io.Serializable;

// The outlet's micro-ATM account (SDK detail) the caller hands to MAA: merchant id, password, mobile, super merchant
public class SD implements Serializable {
    private String apiOutletID, apiOutletPassword, apiOutletMob, apiPartnerID;

    public String getApiOutletID() {
        return apiOutletID;
    }

    public String getApiOutletPassword() {
        return apiOutletPassword;
    }

    public String getApiOutletMob() {
        return apiOutletMob;
    }

    public String getApiPartnerID() {
        return apiPartnerID;
    }
}

/*
 * Read-only holder for two flag-and-amount pairs: commType with commission, and rCommType with
 * rCommission. The package-private fields have no setters.
 */
package com.melvevia.lasipay.Api.Object;

public class CommissionDisplay {
    boolean commType;
    double commission;

    boolean rCommType;
    double rCommission;

    public double getCommission() {
        return commission;
    }

    public boolean isCommType() {
        return commType;
    }

    public double getrCommission() {
        return rCommission;
    }

    public boolean isrCommType() {
        return rCommType;
    }
}

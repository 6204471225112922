package com.seldeto.emoneylib.Object;

// Body of SDK/InitiateMiniBank: the user (id, PIN) and outlet starting a cash withdrawal / deposit of amount
public class IMBReq {
    private int userID, outletID, partnerID;
    private String pin, serviceType, sdkType, amount;

    public IMBReq(int userID, String pin, int outletID, int partnerID, String serviceType, String sdkType, String amount) {
        this.userID = userID;
        this.pin = pin;
        this.outletID = outletID;
        this.partnerID = partnerID;
        this.serviceType = serviceType;
        this.sdkType = sdkType;
        this.amount = amount;
    }
}

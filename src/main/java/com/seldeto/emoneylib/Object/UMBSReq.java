package com.seldeto.emoneylib.Object;

// Body of SDK/UpdateMiniBankStatus: the card result of the outlet's transaction tid (status 2 success, 3 failed)
public class UMBSReq {
    private String cardNum, bankName, vendorID, remark, tid;
    private int status, outletID;

    public UMBSReq(String cardNum, String bankName, String vendorID, int status, String remark, int outletID, String tid) {
        this.cardNum = cardNum;
        this.bankName = bankName;
        this.vendorID = vendorID;
        this.status = status;
        this.remark = remark;
        this.outletID = outletID;
        this.tid = tid;
    }
}

/*
 * Builds sender details through four constructors, each setting a different subset of fields and
 * leaving the rest null: mobile only; mobile and otp; mobile, otp and sid; or the full profile
 * without sid.
 */
package com.melvevia.lasipay.Api.Object;

public class SenderObject {
    /**
     * Only this field has a getter and setter; the other private fields can be read from outside
     * only by reflection.
     */
    private String MobileNo;

    private String name;
    private String lastName;
    private String pincode;
    private String address;
    private String otp;
    private String sid;
    private String dob;

    public SenderObject(String mobileNo, String name, String lastName, String pincode, String address, String otp, String dob) {
        MobileNo = mobileNo;
        this.name = name;
        this.lastName = lastName;
        this.pincode = pincode;
        this.address = address;
        this.otp = otp;
        this.dob = dob;
    }

    public SenderObject(String mobileNo, String otp) {
        MobileNo = mobileNo;
        this.otp = otp;
    }

    public SenderObject(String mobileNo, String otp, String sid) {
        MobileNo = mobileNo;
        this.otp = otp;
        this.sid = sid;
    }

    public SenderObject(String mobileNo) {
        MobileNo = mobileNo;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }
}

/*
 * Holds the parameters of a heavy-refresh call: an order id, circle, package, language and account
 * number, each set once through the constructor.
 */
package com.melvevia.lasipay.Api.Request;

public class HeavyrefreshRequest {
    /**
     * The empty-string default is overwritten by the constructor, so it holds whatever the caller
     * passes, including null.
     */
    public String accountNo = "";
    private String oid;
    private String circleID;
    private String packageID;
    private String language;

    public HeavyrefreshRequest(String oid, String circleID, String packageID, String language, String accountNo) {
        this.oid = oid;
        this.circleID = circleID;
        this.packageID = packageID;
        this.language = language;
        this.accountNo = accountNo;
    }
}

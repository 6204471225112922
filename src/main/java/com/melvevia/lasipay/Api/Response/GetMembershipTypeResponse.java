/*
 * Maps the membership-type lookup response, read by Gson from keys such as statuscode, memberTypes
 * and msg. The getters only expose the parsed values and nothing here checks them.
 */
package com.melvevia.lasipay.Api.Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melvevia.lasipay.Api.Object.MemberTypes;

import java.util.ArrayList;

public class GetMembershipTypeResponse {
    @Expose
    @SerializedName("statuscode")
    public int statuscode;
    @Expose
    @SerializedName("isVersionValid")
    private boolean isVersionValid;
    @Expose
    @SerializedName("memberTypes")
    private ArrayList<MemberTypes> memberTypes;
    @Expose
    @SerializedName("isAppValid")
    private boolean isAppValid;
    @Expose
    @SerializedName("msg")
    public String msg;

    public int getStatuscode() {
        return statuscode;
    }

    public boolean isVersionValid() {
        return isVersionValid;
    }

    public ArrayList<MemberTypes> getMemberTypes() {
        return memberTypes;
    }

    public boolean isAppValid() {
        return isAppValid;
    }

    public String getMsg() {
        return msg;
    }
}

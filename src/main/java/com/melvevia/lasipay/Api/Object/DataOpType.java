/*
 * Holds the operation types sent by the server and builds fixed, client-side menus of
 * AssignedOpType entries. Each builder method returns a new list in a set order, so callers can
 * change it freely. Most entries pass true for both trailing booleans. Only the entry with id 105
 * takes its two flags from the caller. An "\n" inside a title places a line break in that label.
 */
package com.melvevia.lasipay.Api.Object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DataOpType {
    @SerializedName("assignedOpTypes")
    @Expose
    private ArrayList<AssignedOpType> assignedOpTypes = null;

    public ArrayList<AssignedOpType> getAssignedOpTypes() {
        return assignedOpTypes;
    }

    /**
     * The list always starts with 101. The 105 entry is added second only when isDmtEnable is
     * true, and it then takes isDMTActive and isDMTServiceActive as its flags. For example,
     * passing false yields 10 entries, while true yields 11 with 105 at index 1.
     */
    public ArrayList<AssignedOpType> getOtherReportSeriveOptions(boolean isDmtEnable,boolean isDMTActive,boolean isDMTServiceActive) {
        ArrayList<AssignedOpType> reportSerive = new ArrayList<>();
        reportSerive.add(new AssignedOpType(101, "Recharge Report", true, true));
        if(isDmtEnable) {
            reportSerive.add(new AssignedOpType(105, "DMT Report", isDMTActive, isDMTServiceActive));
        }
        reportSerive.add(new AssignedOpType(120, "AEPS Report", true, true));
        reportSerive.add(new AssignedOpType(118, "Specific Recharge\nReport", true, true));
        reportSerive.add(new AssignedOpType(102, "Ledger Report", true, true));
        reportSerive.add(new AssignedOpType(103, "Fund Order Report", true, true));
        reportSerive.add(new AssignedOpType(104, "Complaint Report", true, true));
        reportSerive.add(new AssignedOpType(107, "Fund Debit Credit", true, true));
        reportSerive.add(new AssignedOpType(108, "User Daybook", true, true));
        reportSerive.add(new AssignedOpType(114, "W2R Report", true, true));
        reportSerive.add(new AssignedOpType(115, "Daybook DMT", true, true));

        return reportSerive;
    }

    /**
     * Same ids, order and 105 rule as getOtherReportSeriveOptions. The one difference is that the
     * 118 title here has no line break.
     */
    public ArrayList<AssignedOpType> getRetailerReportOptions(boolean isDmtEnable,boolean isDMTActive,boolean isDMTServiceActive) {
        ArrayList<AssignedOpType> reportSerive = new ArrayList<>();
        reportSerive.add(new AssignedOpType(101, "Recharge Report", true, true));
        if(isDmtEnable) {
            reportSerive.add(new AssignedOpType(105, "DMT Report", isDMTActive, isDMTServiceActive));
        }
        reportSerive.add(new AssignedOpType(120, "AEPS Report", true, true));
        reportSerive.add(new AssignedOpType(118, "Specific Recharge Report", true, true));
        reportSerive.add(new AssignedOpType(102, "Ledger Report", true, true));
        reportSerive.add(new AssignedOpType(103, "Fund Order Report", true, true));
        reportSerive.add(new AssignedOpType(104, "Complaint Report", true, true));
        reportSerive.add(new AssignedOpType(107, "Fund Debit Credit", true, true));
        reportSerive.add(new AssignedOpType(108, "User Daybook", true, true));
        reportSerive.add(new AssignedOpType(114, "W2R Report", true, true));
        reportSerive.add(new AssignedOpType(115, "Daybook DMT", true, true));

        return reportSerive;
    }

    /**
     * Returns a one-entry list holding id 123.
     */
    public ArrayList<AssignedOpType> getSendMoneyOptions() {
        ArrayList<AssignedOpType> reportSerive = new ArrayList<>();

        reportSerive.add(new AssignedOpType(123, "AEPS Settlement", true, true));
        return reportSerive;
    }

    /**
     * Three entries in fixed order: 116, 121, then 113.
     */
    public ArrayList<AssignedOpType> getUtilityRetailerOptions() {
        ArrayList<AssignedOpType> reportSerive = new ArrayList<>();

        reportSerive.add(new AssignedOpType(116, "Call Back\nRequest", true, true));
        reportSerive.add(new AssignedOpType(121, "Upgrade\nPackage", true, true));
        reportSerive.add(new AssignedOpType(113, "Commission\nSlab", true, true));

        return reportSerive;
    }

    public ArrayList<AssignedOpType> getUtilityFOSOptions() {
        ArrayList<AssignedOpType> reportSerive = new ArrayList<>();
        // Id 128 is a separate id from 102, even though both carry a "Ledger Report" title.
        reportSerive.add(new AssignedOpType(112, "Users List", true, true));
        reportSerive.add(new AssignedOpType(128, "Ledger\nReport", true, true));
        reportSerive.add(new AssignedOpType(129, "Areas", true, true));
        return reportSerive;
    }

    /**
     * Eight entries. Ids 112, 113 and 116 also appear in other builders here; for 113 and 116 the
     * labels are written differently.
     */
    public ArrayList<AssignedOpType> getUtilityOtherOptions() {
        ArrayList<AssignedOpType> reportSerive = new ArrayList<>();
        reportSerive.add(new AssignedOpType(112, "Users List", true, true));
        reportSerive.add(new AssignedOpType(109, "Fund Order", true, true));
        reportSerive.add(new AssignedOpType(113, "Commission Slab", true, true));
        reportSerive.add(new AssignedOpType(111, "Create\nUser", true, true));
        reportSerive.add(new AssignedOpType(124, "Create FOS\nUser", true, true));
        reportSerive.add(new AssignedOpType(116, "Call Back\nRequest", true, true));
        reportSerive.add(new AssignedOpType(126, "Account Statement\nCollection", true, true));
        reportSerive.add(new AssignedOpType(127, "Account Statement\nChannel", true, true));
        return reportSerive;
    }
}

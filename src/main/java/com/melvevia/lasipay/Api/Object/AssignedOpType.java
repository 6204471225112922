package com.melvevia.lasipay.Api.Object;

// A service (operator type) assigned to the user: its id, name and whether it is active for the user and in service
public class AssignedOpType {
    int serviceID;
    String name;
    boolean isActive;
    boolean isServiceActive;

    public AssignedOpType(int serviceID, String name, boolean isActive, boolean isServiceActive) {
        this.serviceID = serviceID;
        this.name = name;
        this.isActive = isActive;
        this.isServiceActive = isServiceActive;
    }
}

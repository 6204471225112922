/*
 * Holds one service assignment: its id, its name and two activity flags, all set once by the
 * constructor, with no getters or setters.
 */
package com.melvevia.lasipay.Api.Object;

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

/*
 * Mutable bean for one number-series row, holding IDs for the series and its circle plus the
 * number and circle name as text; it has no annotations, so a reflective binder must use the field
 * names as keys.
 */
package com.melvevia.lasipay.Api.Object;

public class NumberList {

    private int oid;
    private int circleID;
    private int circleCode;
    private int series;
    /**
     * Kept as a String, so leading zeros and long digit runs survive where an int would drop or
     * overflow them.
     */
    private String number;
    private String circle;

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public int getCircleID() {
        return circleID;
    }

    public void setCircleID(int circleID) {
        this.circleID = circleID;
    }

    public int getSeries() {
        return series;
    }

    public void setSeries(int series) {
        this.series = series;
    }

    public int getCircleCode() {
        return circleCode;
    }

    public void setCircleCode(int circleCode) {
        this.circleCode = circleCode;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCircle() {
        return circle;
    }

    public void setCircle(String circle) {
        this.circle = circle;
    }
}

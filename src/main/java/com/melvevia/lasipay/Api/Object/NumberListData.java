package com.melvevia.lasipay.Api.Object;

import java.util.ArrayList;

/**
 * Groups three lookup lists for numbers, operators and circles; with no setters or constructor,
 * they are filled only by reflection or same-package code and stay null until then.
 */
public class NumberListData {

    ArrayList<NumberList> numSeries;
    ArrayList<OperatorList> operators;
    ArrayList<CircleList> cirlces;

    public ArrayList<NumberList> getNumSeries() {
        return numSeries;
    }

    public ArrayList<OperatorList> getOperators() {
        return operators;
    }

    public ArrayList<CircleList> getCirlces() {
        return cirlces;
    }
}

/*
 * Carries a list of PidDataParam entries; param starts null, and the setter stores the caller's
 * list itself rather than a copy.
 */
package com.melvevia.lasipay.Api.Object;

import java.util.List;

public class PidDataAdditionalInfo {
    public List<PidDataParam> param = null;

    public List<PidDataParam> getParam() {
        return param;
    }

    public void setParam(List<PidDataParam> param) {
        this.param = param;
    }
}
